/*
 * Keeps the ordered Column definitions of one named stream and turns delimited text records into
 * XAT tuples. parse trims a record and picks its kind from the leading tag: monitoring
 * punctuation, routing token, security punctuation, ordinary punctuation or, with no tag, a plain
 * tuple. Each kind goes to its own private builder, which asks each Column in order for a cell
 * value and, for punctuations, a punctuation type. All columns must be added before parsing,
 * because every value array is sized from columns.size() when parse runs. makeXATSchema and
 * getPosition expose the same column order.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunct;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunctImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.RoutingToken;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.RoutingTokenImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.selftuning.StqmPunctImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.security.AccessControlModel;
import edu.wpi.cs.dsrg.xmldb.xat.common.security.XATSecPunct;
import edu.wpi.cs.dsrg.xmldb.xat.common.security.XATSecPunctImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;

import java.util.ArrayList;
import java.util.Vector;

public class Schema{
    /**
     * In parse this three-character tag is tested before the two-character routing tag, since
     * every record starting with it also starts with the routing tag.
     */
    public static final String STQM_PUNCT_TAG = "@@@";
    public static final String RTOKEN_PUNCT_TAG = "@@";
    public static final String SEC_PUNCT_TAG = "%%";
    public static final String PUNCT_TAG = "##";

    /**
     * Column objects in record order; position i here is field i of every parsed record.
     */
    ArrayList columns = null;
    Object punctValue = null;
    String streamName;

    public Schema(String streamName){
        columns = new ArrayList();
        this.streamName = streamName;
    }


    
    public void addColumn(Column column)
    {
         columns.add(column);
    }

    public void addColumn(String columnName, String type)
    {
    	Column c= new Column(columnName, type);
    	columns.add(c);
    }

    /**
     * Needs exactly one value per column or throws IllegalArgumentException. For punctuations,
     * every column's punctuation type is computed first and stored on the tuple before any cell is
     * added.
     */
    private XATTuple makeTuple(String[] arrayValues, boolean punctuation) throws RecordParseException{

        if(arrayValues==null || arrayValues.length!=columns.size()){
            throw new IllegalArgumentException();
        }
        else{
            XATTuple xatTuple = null;
            if(punctuation){
                xatTuple = new XATPunctImp();
                int[] punctTypeArray = new int[arrayValues.length];
                for(int i=0;i<arrayValues.length;i++){
                	int punctType = ((Column)columns.get(i)).makePunctType(arrayValues[i]);
                    punctTypeArray[i] = punctType;
                }
                ((XATPunct)xatTuple).setPunctTypeArray(punctTypeArray);
            }
            else
            {
               xatTuple = new XATTupleImp();                  
            }
            // Cells are appended in column order, so cell i always belongs to column i.
            for(int i=0;i<arrayValues.length;i++){
                XATDataValue xatDataValue = ((Column)columns.get(i)).makeXATDataValue(arrayValues[i]);
                xatTuple.addCell(xatDataValue);
            }
            return xatTuple;
        }
    }
    
    /**
     * Builds a monitoring punctuation with cells only and no punctuation type array; arrayValues
     * must hold at least columns.size() entries, which parse ensures by filling missing fields
     * with empty strings.
     */
    private XATTuple makeStqmPunctuationTuple(String[] arrayValues) throws RecordParseException{
    	
        XATTuple xatTuple = new StqmPunctImp();
        for(int i = 0; i < columns.size(); i++){
            XATDataValue xatDataValue = ((Column)columns.get(i)).makeXATDataValue(arrayValues[i]);
            xatTuple.addCell(xatDataValue);
        }
        return xatTuple;
    }

    /**
     * Used to generate the Routing token punctuation
     * @param arrayValues, correspond to the values of the punctuation destined for downstream operators
     * @param operatorStack, correspond to the stack with the tags of downstream operators
     */
    private XATTuple makeRTokenPunctuationTuple(String[] arrayValues, ArrayList operatorStack) 
    throws RecordParseException
    {
        if(operatorStack == null){
            throw new IllegalArgumentException();
        }

        XATTuple xatTuple = null;
        
       // The routing token gets no cells; it carries only an int array of columns.size() zeros,
       // Java's default fill, together with the operator stack.
       xatTuple = new RoutingTokenImp();
       int[] punctTypeArray = new int[columns.size()];
       ((RoutingToken)(xatTuple)).setRTokenPunctTypeArray(punctTypeArray, operatorStack);
       return xatTuple;
    }
    
    /**
     * Parse for SRP are correspond to specific ids
     * The format of a security punctuation in a file is {SRP-ID}%% Client Alarm ...
     * @param arrayValues
     * @param acmValues
     * @return
     */
    private XATTuple makeSecurityPunctuationTuple(String[] arrayValues, AccessControlModel[] acmValues, String acmSign, 
    		boolean isImmutable) throws RecordParseException{
    
    	 // Same steps as the six-argument overload, except that a boolean immutability flag is
    	 // handed to the tuple instead of type, enforcement and timestamp strings; an arrayValues
    	 // shorter than the column count raises ArrayIndexOutOfBoundsException.
    	 if(arrayValues==null || acmValues==null){
             throw new IllegalArgumentException();
         }
         else{
             XATTuple xatTuple = null;
             xatTuple = new XATSecPunctImp();
             int[] punctTypeArray = new int[columns.size()];                
             
             for(int i=0;i<columns.size();i++){
             	int punctType = ((Column)columns.get(i)).makePunctType(arrayValues[i]);
                punctTypeArray[i] = punctType;
             }
             ((XATSecPunct)xatTuple).setSecPunctTypeArray(punctTypeArray, acmValues, acmSign, isImmutable);
             for(int i = 0 ;i < columns.size();i++){
                 XATDataValue xatDataValue = ((Column)columns.get(i)).makeXATDataValue(arrayValues[i]);
                 xatTuple.addCell(xatDataValue);
             }
             return xatTuple;
         }
    }

    /**
     * Parse for SRP are correspond to specific ids
     * The format of a security punctuation in a file is {SRP-ID}%% Client Alarm ...
     * @param arrayValues
     * @param acmValues
     * @return
     */
    private XATTuple makeSecurityPunctuationTuple(String[] arrayValues, AccessControlModel[] acmValues, String acmSign,
        String spType, String spEnforcement, String spTimestamp) throws RecordParseException{
    
        if(arrayValues==null || acmValues==null){
            throw new IllegalArgumentException();
        }
        else{
            XATTuple xatTuple = null;
            xatTuple = new XATSecPunctImp();
            int[] punctTypeArray = new int[columns.size()];
            
            // Types are derived per column and set before the cells are added, matching the order
            // used in makeTuple.
            for(int i=0;i<columns.size();i++){
                int punctType = ((Column)columns.get(i)).makePunctType(arrayValues[i]);
                punctTypeArray[i] = punctType;
            }
            ((XATSecPunct)xatTuple).setSecPunctTypeArray(punctTypeArray, acmValues, acmSign,spType,spEnforcement,spTimestamp);
            for(int i = 0 ;i < columns.size();i++){
                XATDataValue xatDataValue = ((Column)columns.get(i)).makeXATDataValue(arrayValues[i]);
                xatTuple.addCell(xatDataValue);
            }
            return xatTuple;
        }
    }

    public XATTuple parse(String record, String attrDelimeter) throws RecordParseException{
    	// Trimming first lets records with leading whitespace still be recognized by their tag.
    	record = record.trim();
    	// Always columns.size() long, so the length check in makeTuple passes for plain records
    	// and ordinary punctuations; fields the record lacks stay null.
    	String[] arrayStrings = new String[columns.size()];
    	MyTokenizer st = null;
    	String secDelimeter = Schema.SEC_PUNCT_TAG;
    	MyTokenizer stSec = null;
    	MyTokenizer stRouting = null;
    	
    	// It is either tuple, stqm punctuation, routing token or security punctuation
    	boolean punctuation = false;
    	boolean sec_punctuation = false;
    	boolean rtoken_punctuation = false;
    	boolean stqm_punctuation = false;
    	//Check if the record is a stqm monitoring information
		if(record.startsWith(Schema.STQM_PUNCT_TAG)){
			stqm_punctuation = true;
			// Drops the three tag characters; missing trailing fields become empty strings rather
			// than null.
			st = new MyTokenizer(record.substring(3, record.length()),attrDelimeter);
			arrayStrings = new String[columns.size()];
			for(int i = 0; i< columns.size();i++){
				if(st.hasMoreTokens()){
					arrayStrings[i]=st.nextToken().trim();
				}
				else{
					arrayStrings[i] = "";
				}
			}
			ArrayList srpFields = new ArrayList();
			
			return makeStqmPunctuationTuple(arrayStrings);
		}//Check if the record is a routing token information
		else if(record.startsWith(Schema.RTOKEN_PUNCT_TAG))
        {
        	rtoken_punctuation = true;
        	st = new MyTokenizer(record.substring(2, record.length()), attrDelimeter);
        	stSec = new MyTokenizer(record.substring(2, record.length()),secDelimeter);
        	stRouting = new MyTokenizer(record.substring(2, record.length()),secDelimeter);
        	arrayStrings = new String[columns.size()];
        	// Unlike the monitoring branch, a record with fewer fields than columns makes
        	// nextToken throw NoSuchElementException.
        	for(int i = 0; i< columns.size();i++){
        		arrayStrings[i]=st.nextToken().trim();
        	}
        	ArrayList operatorStack = new ArrayList();
        	return makeRTokenPunctuationTuple(arrayStrings, operatorStack);
        }
    	else if(record.startsWith(Schema.SEC_PUNCT_TAG)){
    		sec_punctuation = true;
    		// st reads the column values with the attribute delimiter, while stSec splits the same
    		// text on '%' characters. StringTokenizer treats "%%" as a set of delimiter
    		// characters, so each '%' separates sections and empty sections vanish.
    		st = new MyTokenizer(record.substring(2, record.length()),attrDelimeter);
    		stSec = new MyTokenizer(record.substring(2, record.length()),secDelimeter);
    		
    		arrayStrings = new String[columns.size()];
    		for(int i = 0; i< columns.size();i++){
    			arrayStrings[i]=st.nextToken().trim();
    		}
    		// Now we parse the security punctuation
    		// Its assumed that we receive the same requests with the same items
    		
    		String spType = "" ;
    		String spEnforcement = "";
    		String spTimestamp = "";
    		ArrayList srpFields = new ArrayList();
    		String srpSign = "+";
    		boolean isImmutable = true;
    		// Reads six '%'-separated sections in order: a discarded leading section, the
    		// punctuation type, the access control list, the sign, the enforcement value and the
    		// timestamp. Fewer sections make nextToken throw NoSuchElementException.
    		for(int i = 0; i < 6;i++){
    			//Skip the first token Client
    			if(i==0){
    				stSec.nextToken();
    			}
    			//Should be browse
    			else if(i==1){
    				spType  = stSec.nextToken().trim();
    			}
    			//Get the access control model
    			else if(i==2){
    				// dac:group1, dac:group2
					String spAccessControlModelsValues  = stSec.nextToken().trim();
					// Each list entry's prefix picks the model kind (1 for dac, 2 for mac, 3 for
					// frbac, 4 for fpbac) and is cut off before the name is stored, so dac:group1
					// becomes kind 1 with name group1; entries with any other prefix are dropped.
					MyTokenizer tempst = new MyTokenizer(spAccessControlModelsValues,attrDelimeter);
					//Parse the acm values
					int j=0;
					while(tempst.hasMoreTokens()){
						String currentACMValue = tempst.nextToken().trim();
						if(currentACMValue.startsWith("dac:")){
							srpFields.add(new AccessControlModel(1,currentACMValue.substring(4), streamName));	
						}else if(currentACMValue.startsWith("mac:")){
							srpFields.add(new AccessControlModel(2,currentACMValue.substring(4), streamName));
						}
						else if(currentACMValue.startsWith("frbac:")){
                                                        srpFields.add(new AccessControlModel(3,currentACMValue.substring(6), streamName));
                                                }
						else if(currentACMValue.startsWith("fpbac")){
                                                        srpFields.add(new AccessControlModel(4,currentACMValue.substring(6), streamName));
                                                }

						j++;
					}
    			}
    			else if(i==3){
    				//sign, either + or -
    				srpSign = stSec.nextToken().trim();
    			}
    			else if(i==4){
    				//Immutable or not
    				spEnforcement = stSec.nextToken().trim();
    			}
    			else if(i==5){
    				//Timestamp
    				spTimestamp = stSec.nextToken().trim();    			
    				// Every '|' is removed, so 1000| becomes 1000.
    				spTimestamp = spTimestamp.replace("|", "");
    			}
    		}
    		// Before exiting to parsing the ACMModels
    		AccessControlModel[] arrayAcmModels = new AccessControlModel[srpFields.size()];
    		for(int i=0; i< srpFields.size();i++){
    			arrayAcmModels[i] = (AccessControlModel) srpFields.get(i);   
    		}
    		return makeSecurityPunctuationTuple(arrayStrings, arrayAcmModels, srpSign,spType,spEnforcement,spTimestamp);
    		    		
    	}
    	else if(record.startsWith(Schema.PUNCT_TAG)){
    		punctuation = true;
    		// Ordinary punctuation: strip the two tag characters and fall through to the shared
    		// field loop below with punctuation set.
    		st = new MyTokenizer(record.substring(2, record.length()),attrDelimeter);
    	}
    	else{
    		// Untagged records are split whole.
    		st = new MyTokenizer(record.substring(0, record.length()),attrDelimeter);
    	}
    	
    	try{
	    	int i = 0;
	    	// Tokens fill slots from 0 upward; once i reaches the column count, the next store
	    	// throws ArrayIndexOutOfBoundsException, which ends the loop and drops the extra
	    	// tokens. For example, three columns and the record a,b,c,d keep a, b and c.
	    	while(st.hasMoreTokens()){
	    		arrayStrings[i] = st.nextToken().trim();
	    	   	i++;
	    	}
    	}catch(ArrayIndexOutOfBoundsException e){
    		// caught exception <numberoftokens> is less than <numberofactualtokens>
    	}
    	return makeTuple(arrayStrings, punctuation);
    }
    
    public ArrayList getColumns()
    {
        return columns;
    }
    
    /**
     * parses the given columnName and finds the positon of that column
     * @param columnName
     * @return position of the specified column
     */
    public int getPosition(String columnName){
    	// Exact, case-sensitive match by compareTo; when no column matches, the loop runs off the
    	// end and columns.size() is returned (for example 3 for a three-column schema), so callers
    	// must compare the result with the size.
    	int i=0;
    	while(i < columns.size() && ((Column)columns.get(i)).getColumnName().compareTo(columnName)!=0){
    		i++;
    	}
    	return i;
    }
    
    public XATQueueSchema makeXATSchema()
    {
        Vector vecColNames = new Vector();
        // Names are collected in column order, so position i in the queue schema matches
        // getPosition and cell i of parsed tuples.
        for (int i = 0; i < columns.size(); i++) {
            vecColNames.add(((Column)columns.get(i)).getColumnName());
        }
        
        XATQueueSchema schema = new XATQueueSchema(vecColNames);
        schema.setName(streamName);

        return schema;
    }
}
