package edu.wpi.cs.dsrg.xmldb.xat.component.sqlgeneration;

import edu.wpi.cs.dsrg.utils.BindingTable;
import edu.wpi.cs.dsrg.xmldb.xat.common.exception.SQLNoStatementExists;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.regexp.RE;

/**
 * Class incrementally creates an SQL query statement
 */
public class IncrementalSQL extends IncrementalQuery {
	/**
	 * Each vector holds one clause kind. addClause fills them and getStatement reads them in a
	 * fixed order.
	 */
	protected Vector select = new Vector();

	/**
	 * toColName appends position conditions here, and getStatement emits them after the outer
	 * WHERE.
	 */
	protected String positionFrag;

	protected Vector from = new Vector();

	protected Vector where = new Vector();

	protected Vector groupBy = new Vector();

	protected Vector orderBy = new Vector();

	protected Vector distinct = new Vector();
	
	protected Vector function = new Vector();
	
	/**
	 * These are the type values accepted by createOrder. Only SINGLESTEPORDER adds a partition by.
	 */
	public static int MULTISTEPORDER=0;
	
	public static int SINGLESTEPORDER=1;

	/**
	 * Maps binding to table.column, or to an order marker. It is rebuilt on every getStatement
	 * call and read by createOrder and toColName.
	 */
	protected Hashtable renameHash;
	
	protected Hashtable tableColHash;
	
	/**
	 * IncrementalSQL constructor for the class
	 */
	public IncrementalSQL(BindingTable varTable) {
		super(varTable);
		this.positionFrag = new String();
	}

	/**
	 * @param fragment
	 */
	public void addClause(QueryFragment fragment) {
		// A clone is stored, not the caller's fragment. Types outside 0 to 6 are dropped without
		// notice.
		QueryFragment newFrag = (QueryFragment) fragment.clone();
		switch (newFrag.getClauseType()) {

		case 0: // select
			select.addElement(newFrag);
			break;

		case 1: // from
			// FROM entries are unique by binding. The first fragment with a binding is kept and
			// later ones are ignored.
			String newBinding = newFrag.getBinding();
			for (int i = 0; i < from.size(); i++) {
				QueryFragment q1 = (QueryFragment) from.elementAt(i);
				String oldBinding = q1.getBinding();
				// same binding already present
				if (oldBinding.equals(newBinding))
					return;
			}
			from.addElement(newFrag);
			break;

		case 2: // where
			where.addElement(newFrag);
			break;

		case 3: // group by
			groupBy.addElement(newFrag);
			break;

		case 4: // order by
			orderBy.addElement(newFrag);
			break;

		case 5: // distinct
			distinct.addElement(newFrag);
			break;
		case 6: // function
			function.addElement(newFrag);
			break;

		}
	}
	
	
	/**
	 * params must hold four ';'-separated tokens: path;state;context;aorn. StringTokenizer skips
	 * empty tokens, so an empty field shifts the rest, and fewer than four throws
	 * NoSuchElementException.
	 */
	public String createOrder(String params, int type)
	{
		StringTokenizer paramToks = new StringTokenizer(params, ";");
		
		String dxvPath =""; 
		String state = "";
		String context ="";
		String aorn ="";
		
		for (int m=0;m<=3;m++)
		{
			String tok = paramToks.nextToken();
			
			switch (m)
			{
				case 0:
					dxvPath = tok;
					break;
				case 1:
					state = tok;
					break;
				case 2:
					context = tok;
					break;
				case 3:
					aorn = tok;
					break;
			}
		}
		
		Vector conVec = new Vector();
		// conVec alternates entries: even indexes are partition contexts and odd ones are order
		// elements. For example, context "a:b" with path "c" gives [a,b,c]: partitions use a and
		// c, ordering uses b.
		if (state.startsWith("fully")) //if state === fully the context part should be ingonred.
		{
			conVec.add(context);
			conVec.add(dxvPath);	
		}
		else
		{	
			StringTokenizer contextToks = new StringTokenizer(context, ":");
			while (contextToks.hasMoreTokens())
			{
				conVec.add(contextToks.nextToken());
			}
			conVec.add(dxvPath);
		} 
		
		// Determines if Schema type is Numeric, if so, to_number function added.
		boolean tonumber = false;
		// Only "N" (case-insensitive, trimmed) makes the order values numeric.
		if (aorn.trim().equalsIgnoreCase("N"))
			tonumber =true;
		
		String contextVar = new String("");
		
		/** type is MULTISTEPORDER or SINGLESTEPORDER
		 *  if conVec.size() != 2, it impiles that there may be two or more tables within one context element
		 */
		boolean fewTables=false;
		String tableToMatch = new String();
		if (type == SINGLESTEPORDER)
		{
			/** every corresponding context element must be able to find a row_number from outer recusive SQL
				to perform partition_by.
			 */
			for (int o =0; o < conVec.size(); o=o+2) 
			{
				String element =  (String) conVec.elementAt(o);
				Vector keys = getVariableTable().getKeysByXMLValue("/SOURCE"+element); 		
				// Throws if no binding maps to "/SOURCE"+element. With several bindings, the first
				// one is used.
				String  innerConVar = (String) keys.elementAt(0);  /** outter bindingPos, if multi values, choose first J.T info */
				String val = (String)  renameHash.get(innerConVar);
				if (keys.size() > 1) /** multiple tables involved in here here table being used as context should be the table that 
				     			         variable has been refered. the value of variable has value as suffix part. */
				{
					fewTables=true;		
				    // The renamed value must contain a '.', otherwise substring throws. The text
				    // before it becomes the table that later order lookups prefer.
				    tableToMatch= val.substring(0, val.indexOf(".")); //setup table name to be matched
				}
				
				// Partition values are always wrapped in to_number, whatever aorn says.
				contextVar += " to_number("+val+"),";
			}
			if (!(contextVar.equals("")))contextVar =contextVar.substring(0,contextVar.length()-1); //kill last comma
		}
		
		// addup to string will be called on determing actual columns like "$a.lastname.data..."
		// or "$x".
		String orderVar = new String("");
		/** suring this phase, every orderby element must be bound to a outer variable. */
		for (int n =1; n < conVec.size(); n=n+2) // every node has a orderby element
		{
			String element =  (String) conVec.elementAt(n);
			String  innerConVar = new String();
			String val = new String();
			
			if(fewTables) 
			{
				Vector keys = getVariableTable().getKeysByXMLValue("/SOURCE"+element); 		
			    int j=0;
			    // the first binding whose column is in that table, else the last one
			    while (j < keys.size() && !(String.valueOf(renameHash.get(innerConVar)).startsWith(tableToMatch)))
			    {
					innerConVar = (String) keys.elementAt(j);
					j++;
			    }
			    val = (String) renameHash.get(innerConVar);
			}
			else 
			{
				innerConVar = getVariableTable().getKeyByXMLValue("/SOURCE"+element);
			    val = (String) renameHash.get(innerConVar);
			}
			
			if (tonumber)
			{
				orderVar += " to_number("+val+"),";
			}
		    else
			{
				orderVar += val+",";
			}
		}
		if (!(orderVar.equals("")))orderVar =orderVar.substring(0,orderVar.length()-1); //kill last comma
		
	    String selectMore = ", row_number() over ";
	    String partition = new String();
	    if (type == SINGLESTEPORDER) {
	        partition = " partition by "+contextVar;
	    } else partition = "";
	    String orderby = " order by "+orderVar+" ";
	    // The over( parenthesis is left open. getStatement closes it with ") \"binding\"".
	    String orderReturn = selectMore+" ("+partition+orderby;        
	
	    return orderReturn;
	}

	/**
	 * Base on the methods addClause(), build the SQL query statement
	 */
	public String getStatement() throws SQLNoStatementExists {
		// check to see there are at least one FROM and one SELECT
		if (from.size() == 0 || select.size() == 0)
			throw new SQLNoStatementExists();

		getVariableTable();

		String selectFrag = new String("");

		String fromFrag = new String("");

		String whereFrag = new String("");

		String groupbyFrag = new String("");

		String orderbyFrag = new String("");

		String sqlReturn = new String("");
		
		boolean pos = false;

		// Build select pieces
		selectFrag = new String("SELECT ");

		// Both maps and the position conditions are rebuilt here, before createOrder and toColName
		// read them.
		renameHash = new Hashtable();
		tableColHash = new Hashtable();
		positionFrag = new String();
		
		for (int i = 0; i < select.size(); i++) {
			QueryFragment s1 = (QueryFragment) select.elementAt(i);
			s1.getBinding();
			String selectName = s1.getName();

			boolean funLookUp = false; // used to see if select should be manipulated
			
			for (int k = 0; k < function.size(); k++) {
				QueryFragment f1 = (QueryFragment) function.elementAt(k);
				// Ordering functions are skipped here and handled after the WHERE part is built.
				if (f1.getName().toUpperCase().equals("SINGLESTEPORDER") || f1.getName().toUpperCase().equals("MULTISTEPORDER")) continue; //skip to find sum etc
				String params = f1.getParams();
			
				int lastIndex = selectName.lastIndexOf(".")+1;
				String columnName = selectName.substring(lastIndex, selectName.length());
				
				if (params.indexOf(columnName) > 0) {
					selectFrag += f1.getName().toUpperCase() + "(" + s1.getName() +
				 ") AS \"" + f1.getBinding() + "\", ";
					funLookUp = true;
				}
				renameHash.put(f1.getBinding(), s1.getName()); //stores original table.col name
				tableColHash.put(s1.getName(), f1.getBinding()); //stores original table.col name
			}				
			
			// A column is added as is unless a function already wrapped it, its name starts with
			// "\"s", or its binding already appears quoted in the select text.
			if (!funLookUp && !selectName.startsWith("\"s") &&
					selectFrag.indexOf("\"" + s1.getBinding() + "\"") < 0) { //does not include lookup
				selectFrag += s1.getName() + " AS \"" + s1.getBinding() + "\", ";
				renameHash.put(s1.getBinding(), s1.getName()); //stores original table.col name
				tableColHash.put(s1.getName(), s1.getBinding()); //stores original table.col name
			}
		}
		// kill last ", "
		selectFrag = selectFrag.substring(0, selectFrag.length() - 2);

		// Build from pieces
		fromFrag = " FROM ";
		for (int i = 0; i < from.size(); i++) {
			QueryFragment s1 = (QueryFragment) from.elementAt(i);
			fromFrag += s1.getName() + " \"" + s1.getBinding() + "\"" + ", ";
		}
		// kill last ", "
		fromFrag = fromFrag.substring(0, fromFrag.length() - 2);

		// Build where pieces
		if (where.size() > 0) {
			whereFrag = " WHERE ";
			for (int i = 0; i < where.size(); i++) {
				QueryFragment s1 = (QueryFragment) where.elementAt(i);
				String whereClause = s1.getName();
				// A condition is skipped when its text already occurs within the WHERE text.
				if (whereFrag.indexOf(s1.getName())<0)
					whereFrag += whereClause + " AND ";
			}
			// kill last "AND "
			
			whereFrag = whereFrag.substring(0, whereFrag.length() - 4);
		}
		
		
		// order inserted before group and order by to make sure that order by of the query does
		// not override order by 
		for (int k = 0; k < function.size(); k++) {
			QueryFragment f1 = (QueryFragment) function.elementAt(k);
			String params = f1.getParams();			
			// Wraps the select built so far plus row_number in a derived table aliased by the
			// function binding, placed before the existing FROM. The marker value sends later
			// references to this binding into positionFrag.
			if (f1.getName().equalsIgnoreCase("multisteporder")) { //createOrder has inner from and outter from. to keep consistency 
				pos = true;
				String newFromFrag = " FROM ("+selectFrag+createOrder(params, MULTISTEPORDER);
				newFromFrag += ") \""+f1.getBinding()+"\""+fromFrag;				
				fromFrag =newFromFrag;
				renameHash.put(f1.getBinding(), "multisteporder");
			} else if (f1.getName().equalsIgnoreCase("singlesteporder")) { 
				pos = true;
				String newFromFrag = " FROM ("+selectFrag+createOrder(params, SINGLESTEPORDER);
				newFromFrag += ") \""+f1.getBinding()+"\""+fromFrag;
				fromFrag =newFromFrag;
				renameHash.put(f1.getBinding(), "singlesteporder");
			}
		}
		
		// Build orderby pieces
		if (orderBy.size() > 0) {
			orderbyFrag = " ORDER BY ";
			for (int i = 0; i < orderBy.size(); i++) {
				QueryFragment s1 = (QueryFragment) orderBy.elementAt(i);
				orderbyFrag = orderbyFrag + s1.getName() + ", ";
			}
			// kill last ", "
			
			orderbyFrag = orderbyFrag.substring(0, orderbyFrag.length() - 2);
		}

		// Build groupby pieces
		if (groupBy.size() > 0) {
			groupbyFrag = " GROUP BY ";
			for (int i = 0; i < groupBy.size(); i++) {
				QueryFragment s1 = (QueryFragment) groupBy.elementAt(i);
				groupbyFrag = groupbyFrag + s1.getName() + ", ";
			}
			// kill last ", "
			
			groupbyFrag = groupbyFrag.substring(0, groupbyFrag.length() - 2);
		}
		// This must run after the loop above, so that order bindings already map to their markers.
		String myNewWhere = toColName(whereFrag);
		
		// Without ordering, the outer select lists aliases over a subquery. With ordering, real
		// column conditions go inside and position conditions go in the outer WHERE, if any.
		if (!pos) 
			sqlReturn = this.stripColumns(selectFrag) + " FROM ("+selectFrag+fromFrag+")"+whereFrag+ groupbyFrag + orderbyFrag;//strip to target collumns	
		else
			sqlReturn = this.stripColumns(selectFrag) + fromFrag + myNewWhere + ")" + (this.positionFrag.equals("") ? "" : " WHERE "+this.positionFrag) + groupbyFrag + orderbyFrag;
			
		return sqlReturn;
	}

	/**
	 * Initialized the incremental statement
	 */
	public void initialize() {
		// positionFrag, renameHash and tableColHash are not reset here.
		select = new Vector();
		from = new Vector();
		where = new Vector();
		groupBy = new Vector();
		orderBy = new Vector();
		distinct = new Vector();
		function = new Vector();
	}

	/**
	 * Method strips general table.column names to solely SELECT alaias
	 * e.g. store."item"."status" AS "$col1", becomes $col1
	 * 
	 * @param input
	 * @return String
	 */
	public String stripColumns(String input){
		String output = new String();
		// input must contain a double quote, otherwise substring(0, -1) throws. For example,
		// SELECT "t".a AS "$c1", "t".b AS "$c2" becomes SELECT "$c1", "$c2".
		String head = input.substring(0, input.indexOf("\""));
		String body = input.substring(input.indexOf("\""),input.length());
		try{
			while(body.length()>0){
			
				// Only aliases starting with '$' match. The first non-match ends the scan and
				// drops the rest.
				RE reg = new RE("\"\\$?[$a-zA-Z0-9_]*\".[a-zA-Z0-9_]* AS (\"\\$[a-zA-Z0-9_]*\")");
				boolean matched = reg.match(body);
	
				if(matched){
					String wholeMatch = reg.getParen(0);
					String column = reg.getParen(1);
					if(body.length()-wholeMatch.length()<=0) body="";
					else body = body.substring(wholeMatch.length()+2, body.length());
					output += column+", ";
				}
				else body="";
			}
		} catch(Exception e){e.printStackTrace();}
		if (!output.equals("")) output = output.substring(0, output.length()-2);
		
		output = head+output;
		return output;
	}

	/**
	 * Method strips the SELECT aliases, keeping solely the table.column names
	 * e.g. "item"."status" AS "$col1", becomes "item"."status"
	 * 
	 * @param input
	 * @return String
	 */
	public String stripRename(String input){
		String output = new String();
		String head = input.substring(0, input.indexOf("\""));
		String body = input.substring(input.indexOf("\""),input.length());
		try{
			while(body.length()>0){
				
				// Same scan as stripColumns, but underscores are not accepted in names.
				RE reg = new RE("(\"\\$?[$a-zA-Z0-9]*\".[a-zA-Z0-9]*) AS \"\\$[a-zA-Z0-9]*\"");
				boolean matched = reg.match(body);
				if(matched){
					String wholeMatch = reg.getParen(0);
					String column = reg.getParen(1);
					if(body.length()-wholeMatch.length()<=0) body="";
					else body = body.substring(wholeMatch.length()+2, body.length());
					output += column+", ";
				}
				else body="";
			}
		} catch(Exception e){e.printStackTrace();}
		if (!output.equals("")) output = output.substring(0, output.length()-2);
		output = head+output;
		return output;
	}

	/**
	 * Method outputs table.column equivalent from general s.t. SELECT alaias name
	 * e.g. $col1 , becomes store."item"."status" 
	 * 
	 * @param input
	 * @return String
	 */
	public String toColName(String input){
		// nothing quoted to translate, e.g. an empty where part
		if (input.indexOf("\"") < 0) return input;
		String output = new String();
		String head = input.substring(0, input.indexOf("\""));
		String body = input.substring(input.indexOf("\""),input.length());
		String bodyPiece = new String(); //hold the part after first match
				
		try{
			while(body.length()>0){
				RE reg = new RE("\"(\\$[a-zA-Z0-9]*)\"");
				boolean matched = reg.match(body) && reg.getParenStart(0) == 0;
				if(matched){
					String wholeMatch = reg.getParen(0);
 					String column = reg.getParen(1);
					// A binding missing from renameHash is kept as is.
					String tableCol = (String) this.renameHash.get(column);										
					if (tableCol == null) tableCol = wholeMatch;
					
					if(body.length()-wholeMatch.length()<=0) body="";
					else {
						body = body.substring(wholeMatch.length(), body.length());
						if (body.indexOf("\"")<0) //no more matches
						{
							bodyPiece=body; //end matching jump out of while loop
							body="";
						}
						else
						{
						     bodyPiece = body.substring(0, body.indexOf("\"")); //hold everything but \" part: e.g. ..><=.  dot position
						     body = body.substring(body.indexOf("\""), body.length()); // initializ body
					    }
					}
					if (tableCol.equals("singlesteporder") || tableCol.equals("multisteporder")) 
					{
						String positionFrag = this.positionFrag;
						this.positionFrag = positionFrag + "\"" + column+"\"" + bodyPiece;
					}
					else 
					{
						output += tableCol+bodyPiece;
					}
				}
				else
				{
					// A quote that opens no binding, e.g. one inside a literal, is kept as is up
					// to the next quote.
					int next = body.indexOf("\"", 1);
					if (next < 0) next = body.length();
					output += body.substring(0, next);
					body = body.substring(next, body.length());
				}
			}
		} catch(Exception e){e.printStackTrace();}
		// Drops a trailing AND left when the last conditions moved to positionFrag, and one left
		// in positionFrag when other conditions followed the last position condition.
		if (output.endsWith("AND ") || output.endsWith("AND")) {
			output = output.substring(0, output.lastIndexOf("AND"));
		}
		if (this.positionFrag.endsWith("AND ") || this.positionFrag.endsWith("AND")) {
			this.positionFrag = this.positionFrag.substring(0, this.positionFrag.lastIndexOf("AND"));
		}
		
		// With every condition moved to positionFrag, no inner WHERE is left.
		if (!output.equals("")) output = head+output;
		return output;
	}

	public String toString() {
		try {
			// This has the same side effects as getStatement, including rebuilding positionFrag.
			return getStatement();
		}
		catch (SQLNoStatementExists e1) {
			return super.toString();
		}
	}

}
