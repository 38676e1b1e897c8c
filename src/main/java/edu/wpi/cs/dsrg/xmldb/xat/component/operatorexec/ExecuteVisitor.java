package edu.wpi.cs.dsrg.xmldb.xat.component.operatorexec;

import edu.wpi.cs.dsrg.xmldb.xat.raindrop.utils.DeepCopyMaker;
import edu.wpi.cs.dsrg.xmldb.xat.common.exception.ExecutionInvalidXATTreeException;
import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATException;
import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATNodeDoesNotExistException;
import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATTableColumnNoExistException;
import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATTableEmptyException;
import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATTableOutOfRangeException;
import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATTableSchemaNoMatchException;
import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATTableTupleNoMatchException;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.ColumnName;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.Expose;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.FOR;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.Merge;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.NameColumn;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.SQLStmt;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.Source;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.SourceImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.function.Function;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.CartesianProduct;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.CartesianProductImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.Difference;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.Distinct;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.GroupBy;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.Intersection;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.LeftOuterJoin;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.LeftSemiJoin;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.OrderBy;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.OuterUnion;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.Project;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.RightOuterJoin;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.RightSemiJoin;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.Select;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.ThetaJoin;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.Union;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Aggregate;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Composer;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.NavCollection;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.NavUnnest;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Tagger;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.XMLDifference;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.XMLIntersection;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.XMLUnion;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.AttStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.DescendantStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NavigationStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NodeStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.TextStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.VarStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.DOMPattern;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.ListPattern;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTreeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.InheritableVisitor;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataSource;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNodeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATTable;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATTableImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATValue;
import edu.wpi.cs.dsrg.xmldb.xat.testfiles.StatisticsGatheringVisitor;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

/**
 * Executes an XAT tree by visiting each operator bottom-up and computing its output table.
 */
public class ExecuteVisitor extends InheritableVisitor {

	// connection information
	String connection;

	String username, password;

	private class InvalidNavigationException extends Exception {
	    // nothing is needed inside;
	}

	/**
	 * Utility method to break down the input table, to a set of tables different in value of group-by column(s)
	 * @param cols
	 * @param xtbInput
	 * @return
	 * @throws XATException 
	 */
    Vector breakDown(String[] cols, XATTable xtbInput) throws XATException {
        // Rows are grouped by the string form of the vector of their group-by values, so values
        // that print alike fall into the same group. Example: keys A, B, A give two tables, one
        // with rows 1 and 3 and one with row 2.
        Hashtable groups = new Hashtable(); 
        Vector key = new Vector();
        // to break down the input table
        for(int i=0; i< xtbInput.getNumberOfTuples(); i++){
        	key = new Vector();
	        for (int j=0; j<cols.length; j++){
	            key.add(xtbInput.getValue(xtbInput.getColumnPosition(cols[j]),i+1));
	        }		    	
        	String keyvalue = key.toString();
	        if (groups.get(keyvalue) == null){
	            XATTable group = xtbInput.cloneSchema();
	            group.appendTuple(xtbInput.getTuple(i+1));
	            groups.put(keyvalue,group);
	        } else {
		        XATTable group = (XATTable)groups.get(keyvalue);
		        group.appendTuple(xtbInput.getTuple(i+1));
	        }
        }
        // The second pass emits each group once, at the position of its first row, so groups keep
        // the order in which their key first appears. An empty input gives an empty vector.
        Vector result=new Vector(); // result vector of xattable
        Hashtable exist = new Hashtable();
        // to give out these group-divided tables in the original order
        for (int i=0; i< xtbInput.getNumberOfTuples(); i++){
        	key = new Vector();
            for (int j=0; j<cols.length; j++){
            	key.add(xtbInput.getValue(xtbInput.getColumnPosition(cols[j]),i+1));
            }		    	
        	String keyvalue = key.toString();
            if (exist.get(keyvalue) == null){
                exist.put(keyvalue,keyvalue);
                result.add(groups.get(keyvalue));
            }
        }
        return result;
    }

	/**
	 * Returns a value less than 0 if the data in row iA is "less than" the data
	 * in row iB (in other words, row iA should be placed before row iB when
	 * sorted in ascending order). The comparison is done for columns in order
	 * until a non-zero comparison result is obtained. If all columns are
	 * compared, the return value will be "0", i.e. rows iA and iB are
	 * equivalent.
	 * 
	 * @param iA
	 *            row index
	 * @param iB
	 *            row index
	 * @param cols
	 *            array of column names to compare
	 * @param tab
	 *            the table containing the rows
	 * @throws XATException
	 *             errors during data access
	 */
	int compare(int iA, int iB, String[] cols, XATTable tab)
		throws XATException 
	{
		// Column positions are looked up once, and rows are 1-based. A null sorts before any
		// value. Two Integers compare numerically and other Number pairs by their double values.
		// Everything else compares by toString, so the strings "10" and "9" order as "10" before
		// "9".
		int result;
		int[] colPos = new int[cols.length];
		for (int i = 0; i < cols.length; i++) {
			colPos[i] = tab.getColumnPosition(cols[i]);
		}
		
		for (int i = 0; i < colPos.length; i++) {
			Object valA = tab.getValue(colPos[i], iA);
			Object valB = tab.getValue(colPos[i], iB);
			if (valA == null && valB == null) {
				result = 0;
			} else if (valA == null) {
				result = -1;
			} else if (valB == null) {
				result = 1;
			} else if ((valA instanceof Integer) && (valB instanceof Integer)) {
				result = ((Integer)valA).compareTo((Integer)valB);
			} else if ((valA instanceof Number) && (valB instanceof Number)) {
				double dA = ((Number)valA).doubleValue();
				double dB = ((Number)valB).doubleValue();
				result = (new Double(dA)).compareTo(new Double(dB));
			} else {
				result = valA.toString().compareTo(valB.toString());
			} 
			if (result != 0) return result;
		}
		return 0;
	}


    /**
     *
     * @param xtabOut
     * @param xtabOutColIndex
     * @param xtabIn
     * @param sourceStepVector
     * @param navVector
     * @param navVectorIndex
     */
    private void dfsPreOrder(XATTable xtabOut, int xtabOutColIndex,
                             XATTable xtabIn, Vector sourceStepVector,
                             Vector navVector, int navVectorIndex) {

        // Emits the output rows for input tuple navVectorIndex+1, whose navigation results are
        // navVector[navVectorIndex]. A null entry marks a tuple already emitted, so a tuple
        // reached through recursion is not written again when the loop in the NavUnnest visitor
        // comes to it.
        Vector vCollection = (Vector)(navVector.elementAt(navVectorIndex));
        if (vCollection == null) return;
        // An empty result still yields one output row: the input tuple with an empty value in the
        // output column. The unnest therefore keeps tuples that have no match.
        if (vCollection.size() == 0){
            // empty collection, clone the entire tuple
            // and insert an empty value
            Vector tuple = xtabIn.getTuple(navVectorIndex+1);
            xtabOut.appendTuple(tuple);
            xtabOut.updateValue(xtabOutColIndex, xtabOut.getNumberOfTuples(), new XATDataValueImp() );
            // null out the entries that are traversed before
            navVector.setElementAt(null,navVectorIndex);
            return;
        }
        if (vCollection.size() >= 1) {
            // clone the entire tuple with the last entry replaced
            // by the new target value
            Vector oldTuple = xtabIn.getTuple(navVectorIndex+1);
            //
            // code allows the sourceStep to match with many destination steps!
            //
            for (int j=0; j<vCollection.size(); j++) {
                // Each result gets its own copy of the input tuple before the output column of
                // that new row is set.
                Vector tuple = (Vector)oldTuple.clone();
                xtabOut.appendTuple(tuple);
                xtabOut.updateValue(xtabOutColIndex, xtabOut.getNumberOfTuples(),
                    new XATDataValueImp(vCollection.elementAt(j)) );

                for (int k=0; k<sourceStepVector.size(); k++){
                    if (k==navVectorIndex) continue; // ignore self
                    // This is a reference comparison. An input tuple whose value is the very node
                    // just produced is expanded right after it, which places nested results
                    // directly under their ancestor in pre-order. The tuple itself is skipped at k
                    // == navVectorIndex, because its entry is only nulled after the loop and
                    // recursing into it would never end.
                    if (((XATDataValueImp)(sourceStepVector.get(k))).getValue()
                        == vCollection.elementAt(j) &&
                        ((XATDataValueImp)(sourceStepVector.get(k))).getValue() !=
                        ((XATDataValueImp)(sourceStepVector.get(j))).getValue() ) {
                        dfsPreOrder(xtabOut, xtabOutColIndex,xtabIn, sourceStepVector, navVector, k );
                    }
                }
            }
            // null out the entries that are traversed before
            navVector.setElementAt(null,navVectorIndex);
            return;
        }
    }


    /**
     * Same walk as the table variant, but it only gathers the results into one flat list. An empty
     * or already used entry adds nothing.
     */
    private void dfsPreOrder(Vector result,
        Vector source, Vector resultVector, int index) {

        Vector vCollection = (Vector)(resultVector.elementAt(index));
        if (vCollection == null) return;
        if (vCollection.size() == 0){
            // empty collection, nothing to add
            return;
        }
        if (vCollection.size() >= 1) {
            //
            // code allows the sourceStep to match with many destination steps!
            //
            for (int j=0; j<vCollection.size(); j++) {
                result.add(vCollection.elementAt(j));
                for (int k=0; k<source.size(); k++){
                    if (k==index) continue; // ignore self
                    if (source.elementAt(k) == vCollection.elementAt(j) &&
                        source.elementAt(k) != source.elementAt(j) ) {
                        dfsPreOrder(result,source,resultVector, k );
                    }
                }
            }
            // null out the entries that are traversed before
            resultVector.setElementAt(null,index);
            return;
        }
    }


    /**
     * Adds node, then its element descendants in pre-order; text and other non-element children
     * are skipped. Example: <a><b/>x<c><d/></c></a> gives a, b, c, d.
     */
    private void dfsPreOrder(Vector result, Element node) {

        result.addElement(node);
        NodeList nlList = node.getChildNodes();
        if (nlList == null) {
            return;
        } else {
            for (int j=0;j<nlList.getLength();j++){
                if (nlList.item(j) instanceof Element){
                    dfsPreOrder(result, (Element)nlList.item(j));
                }
            }
        }
    }

	
	/**
	 * default constructor
	 */
    public ExecuteVisitor() {
    }

    /**
     * db is the JDBC URL used by the SQLStmt visitor.
     */
    public ExecuteVisitor(String db, String username, String password) {
    	connection = db;
    	this.username = username;
    	this.password = password;
    }

    /**
     * Fallbacks returned by visit(Object) when there is nothing to run or the reflective call
     * fails. They produce no output.
     */
    public Object dispatch() {
    	return null;
    } // dispatch

    public Object dispatch(Object obj) {
    	return null;
    } // dispatch

    public Object dispatch(Object obj1, Object obj2) {
    	return null;
    }

    /**
     * Executes an entire XATTree in the current thread
     *
     * @param xtree tree to execute
     * @return Result xattable of execution
     */
    public XATTable execute(XATTree xtree) {
    	visit(xtree);
    	return (XATTable)xtree.getRoot().getOperator().getOutputDataSource();
    }

    /**
     * Executes an entire XATTree in the current thread
     *
     * @param xtree tree to execute
     * @param input input table, attach as a source node to the tree
     * @return Result xattable of execution
     */
    public XATTable execute(XATTree xtree, XATTable input) {
        // The tuple source carrying input is appended to xtClone, not to xtree, and the output is
        // read from xtClone's root.
        XATTree xtClone = (XATTree)xtree.clone();
        XATNode sourceNode = new XATNodeImp();
        Source  sourceTmp = new SourceImp(sourceNode);
        sourceTmp.setType(3); // tuple source
        sourceNode.setOperator(sourceTmp);
        sourceTmp.setOutput(input);
        xtClone.appendXATNode(sourceNode);
    	visit(xtClone);
    	return (XATTable)xtClone.getRoot().getOperator().getOutputDataSource();
    }


    private Vector follow(Object source, NavigationStep[] destination) {
        // With no destination, the source itself is returned, a Vector spread into its members.
        // Otherwise navigation starts from a one-element list and applies the steps in order, each
        // step working on all results of the previous one.
        Vector result = new Vector();
        if (destination == null) {
            // need to return the original source
            if (source instanceof Vector) {
                result.addAll((Vector)source);
            }
            else {
                result.addElement(source);
            }
            return result;
        }
        // start from the beginning for each entry
        result.addElement(source);
        for (int i=0; i<destination.length;i++) {
            result = followStep(result, destination[i]);
        }
        return result;
    }

    /**
     * For a given node returns a list of pointers to the
     * respective children nodes
     * @param node
     * @param step
     * @return
     */
    Vector followOne(Object node, NavigationStep step) {
        // NodeStep and DescendantStep return DOM nodes; AttStep and TextStep return strings. A
        // String node, or a step that does not apply to the node's type, gives an empty list.
        Vector result = new Vector();
        String sStepValue = step.getStepValue();

        if (node instanceof Text) {
            if (step instanceof TextStep) {
                result.addElement(((Text)node).getNodeValue());
            }
        }
        else if (node instanceof Element) {
            if (step instanceof NodeStep) {

                String sNodeTest = sStepValue;
                NodeList nlList = ((Element)node).getChildNodes();
                for (int j=0;j<nlList.getLength();j++){
                    String sNodeName = nlList.item(j).getNodeName();
                    // "*" matches every child node, text nodes included, not only elements.
                    if (sNodeTest.equals("*")) {
                        result.addElement(nlList.item(j));
                    }
                    else if (sNodeTest.equals(sNodeName)) {
                        result.addElement(nlList.item(j));
                    }
                }
                return result;
            }
            else if (step instanceof AttStep) {
                String sAttTest = sStepValue;
                NamedNodeMap nmList = ((Element)node).getAttributes();
                // Attribute values are returned as strings, not as Attr nodes.
                for (int j=0; j<nmList.getLength();j++) {
                    String sAttName = nmList.item(j).getNodeName();
                    if (sAttTest.equals("*")) {
                        result.addElement(nmList.item(j).getNodeValue());
                    }
                    else if (sAttTest.equals(sAttName)) {
                        result.addElement(nmList.item(j).getNodeValue());
                    }
                }
                return result;
            }
            else if (step instanceof TextStep) {
                // Builds the string value of the element: its text children and, recursively, the
                // text of every other child, joined in document order. Example: <p>a<b>c</b>d</p>
                // gives "acd".
                String resultString = "";
                String sNodeTest = "#text";
                NodeList nlList = ((Element)node).getChildNodes();
                for (int j=0;j<nlList.getLength();j++){
                    String sNodeName = nlList.item(j).getNodeName();
                    if (sNodeTest.equals(sNodeName)) {
                        resultString += nlList.item(j).getNodeValue();
                    }
                    else {
                        resultString += (String)followOne(nlList.item(j),step).get(0);
                    }
                }
                result.addElement(resultString);
                return result;
            }
            else if (step instanceof DescendantStep) {
                // collect the node and all its element descendants in pre-order
                dfsPreOrder(result, (Element) node);
            }
            else {
                System.err.println("followOne:Sorry, this type ("+step.getClass().getName()+") of NavigationStep is not handled.");
            }
        }
        else if (node instanceof Attr) {
            if (step instanceof TextStep) {
                result.addElement(((Attr)node).getValue());
            }
        }
        else if (node instanceof Node) {
            if (step instanceof TextStep) {
                // A comment or processing instruction adds no text; any other node, e.g. an
                // entity reference, adds the text it holds.
                result.addElement(node instanceof Comment || node instanceof ProcessingInstruction ? "" : ((Node)node).getTextContent());
            }
        }
        else if (node instanceof Vector) {
            // follow the step from each member of the collection
            Vector collection = (Vector)node;
            // Each member is wrapped and converted to DOM first, and the results of all members
            // are joined in member order.
            for (int j=0; j<collection.size();j++) {
                XATDataValueImp data = new XATDataValueImp (collection.elementAt(j));
                result.addAll(followOne(data.convertToDOM(), step));
            }
            return result;
        }
        else if (node instanceof String) {
        }
        else {
            System.err.println("followOne:Sorry, this type ("+node.getClass().getName()+")" +
                " of value ("+node.toString()+")"+
                " is not handled.");
        }
        return result;
    }

	/**
	 * Internal recursive call that performs the Navigation one step
	 * @param source
	 * @param step
	 * @return
	 */
	private Vector followStep(Vector source, NavigationStep step) {
		Vector result = new Vector();
        // resultVector holds one result list per source entry, at the same index. dfsPreOrder then
        // joins them in pre-order and nulls each entry as it is used, so none is added twice.
        Vector resultVector = new Vector();

        step.getStepValue();
        for (int i=0; i<source.size();i++) {
            Object node = source.elementAt(i);
            resultVector.add(followOne(node,step) );
        }
        for (int i=0; i<resultVector.size();i++) {
            dfsPreOrder( result, source, resultVector,i);
        }
        return result;
	}
	/**
	 * 
	 * @return true, if will abort (stop) on exception
	 */
	public boolean isAbort() {
	    // Only whether the property is set counts, so -DAbortOnException=false still turns
	    // aborting on. The other flag methods work the same way.
	    if (System.getProperty("AbortOnException") != null) {
	        return true;
	    }
	    else {
	        return false;
	    }
	}
	/**
	 * 
	 * @return true, if turn on some debugging output messages
	 */
	public boolean isDebug() {
	    if (System.getProperty("DEBUG_ExecuteVisitor") != null) {    // for debugging, print more messages
	        return true;
	    }
	    else {
	        return false;
	    }
	}
	
	/**
	 * 
	 * @return true, if keep cloning the xattables when executing for real. 
	 */
	public boolean isKeepClone() {
	    if (System.getProperty("ExecuteVisitor_KeepClone") != null) {
	        return true;
	    }
	    else {
	        return false;
	    }
	}
	/**
	 * 
	 * @return true, show the intermediate table for investigation
	 */
	public boolean isShowTable() {
	    // Reversed sense: tables are shown unless DEBUG_ExecuteVisitor_NoXATTable is set, and they
	    // are printed only when debugging is on as well.
	    if (System.getProperty("DEBUG_ExecuteVisitor_NoXATTable") == null) {
	        return true;
	    }
	    else {
	        return false;
	    }
	}

    /**
     * A column of a table by 1-based position. getCell also takes a 1-based row.
     */
    static class ColumnRef {
        XATTable xtab;
        int index;
        
        public ColumnRef( XATTable xtab, int index) {
            this.xtab = xtab;
            this.index = index; 
        }
        public XATTable getTable() { return xtab; }
        public int getIndex() { return index; }
        public int countTuples() {
            return xtab.getNumberOfTuples();
        }
        public Object getCell(int row) throws XATTableEmptyException, XATTableOutOfRangeException {
            Object cellValue = xtab.getValue(index, row);
            return cellValue;
        }
    }

    /**
     * 
     * @param xnode
     * @param colname
     * @return The null if column cannot be found or a ColumnRef object
     */
    
    protected ColumnRef lookupColumn( XATNode xnode, String colname) {
        // The node must have exactly one child, and that child's output is searched. Positions are
        // 1-based, so a result of 0, or the -1 used for a missing column, yields null.
        XATNode[] children = xnode.getOpChildren();
        if( children.length != 1) { throw new RuntimeException( "Incorrect number of nodes for Tagger"); }
        XATTable xtab = (XATTable)children[0].getOperator().getOutputDataSource();
        int index;
        try {
            index = xtab.getColumnPosition( colname);
        } catch( XATTableColumnNoExistException xate) {
            index = -1;
        }
        return index > 0 ?  new ColumnRef( xtab, index) : null;
    }
	/**
	 * Find a match in the 'index' vector for the given object 'obj', using the String representation
	 * of the elements of 'index' and 'obj'
	 * @param index Vector of objects to find a match in
	 * @param obj Object to find a match for
	 * @return Matching object, from vector 'index', or null if no matching object found.
	 */
	Object match( Vector index, Object obj){
		// Elements match when their serialized forms are equal, Attr and Text nodes when their
		// toString forms are equal, and other objects by equals. The object returned comes from
		// index, not obj.
		if (obj == null) {
			return null;
		}

		for (int i = 0; i < index.size(); i++) {
			Object matchObj = index.elementAt(i);
			if( matchObj instanceof Element && obj instanceof Element) {
				String objStr = XATTableImp.elementToString((Element)obj);
				String matchStr = XATTableImp.elementToString((Element)matchObj);
				if (matchStr.equals(objStr)) {
					return matchObj;
				}
			} else if ( matchObj instanceof Attr && obj instanceof Attr
			    || matchObj instanceof Text && obj instanceof Text) {
			    if (matchObj.toString().equals(obj.toString())) {
			        return matchObj;
			    }
			} else {
				if (matchObj.equals(obj)) {
					return matchObj;
				}
			}
		}
		return null;
	}
    /**
     * Compares two tuples to see if they are equal
     * @param leftTuple Vector, The left tuple
     * @param rightTuple Vector, The right tuple
     * @param leftRightIndex Hashtable, map between the left tuple indices and right tuple indices
     * @return True if the tuples are equal, false otherwise
     */
    boolean matchTuple( Vector leftTuple, Vector rightTuple, Hashtable leftRightIndex){
        // The map holds 1-based positions as strings, left position to right position, so
        // {"2":"1"} compares left column 2 with right column 1. Cells are compared by their string
        // form. An empty map matches every pair of tuples, so inputs with no common column pair
        // every left row with every right row.
        if( leftTuple == null || rightTuple == null || leftRightIndex == null){
            return false;
        }

        for( Enumeration keys = leftRightIndex.keys(); keys.hasMoreElements();){
            String leftIndex = (String) keys.nextElement();

            Object leftValue = leftTuple.elementAt(Integer.parseInt(leftIndex) - 1);
            String rightIndex = (String) leftRightIndex.get(leftIndex);
            Object rightValue = rightTuple.elementAt(Integer.parseInt(rightIndex) - 1);
            // values are compared by their string form
            if (!leftValue.toString().equals(rightValue.toString())) {
            return false;
            }
        }

        return true;
    }
    /**
     * Merge a left tuple and a right tuple of values to one tuple
     * @param left Vector, The left tuple
     * @param right Vector, The right tuple
     * @param map map between the left tuple indices and right tuple indices
     * @return Vector, the merged Vector of the two tuples
     */
    Vector mergeTuple( Vector left, Vector right, Hashtable map) {
        Vector merged = new Vector();
        merged.addAll(left);
        for( int i = 0; i < right.size(); i++){
            // Hashtable.contains tests values, not keys, so this skips each right column whose
            // 1-based position is the right side of a common-column pair. Example: left [a,b],
            // right [b2,c] and map {"2":"1"} give [a,b,c]; the right copy of the shared column is
            // dropped.
            if( !map.contains( ( i + 1) + "")){
                merged.add( right.elementAt( i));
            }
        }

        return merged;
    }
	/**
	 * Utility function for a nest-one-column, given a table and the to-be-nested column
	 * The other columns, are treated as grouping columns. Tuples with same grouping columns
	 * have the nested column added to their value collections.
	 * @param col column to be nested
	 * @param table input table
	 * @return the result table with the given column been nested
	 */
	protected XATTable nest(String col, XATTable table) {
		XATTable result=new XATTableImp();

		// Every column other than col is a grouping column, keyed by the ids of its values, so
		// each cell must be an XATDataValue. With no other column, all rows form one group.
		// Example: rows (x,1), (x,2), (y,3) nesting the second column give (x,{1,2}) and (y,{3}).
		Hashtable hash = new Hashtable();

		Vector nestedcols=new Vector();
		nestedcols.add(col);
		String[] ncols = (String[])nestedcols.toArray(new String[0]);

		Vector colsV = (Vector)(table.getColNames()).clone();
		colsV.remove(col);
		String[] cols = (String[])colsV.toArray(new String[0]);

		Vector key = new Vector();
		// to break down the input table
		for(int i=0; i< table.getNumberOfTuples(); i++){
			key = new Vector();
			if ( cols.length > 0) {
				for (int j=0; j<cols.length; j++){
					key.add(((XATDataValue)table.getValue(table.getColumnPosition(cols[j]),i+1)).getId() );
				}
			} else {
				key.add("EMPTY_CONTEXT");
			}
			String keyvalue = key.toString();
			if (hash.get(keyvalue) == null){
				XATDataValue[] value = new XATDataValue[ncols.length];
				for (int ingb=0; ingb<ncols.length; ingb++){
					value[ingb]=new XATDataValueImp();
					value[ingb].add(table.getValue(table.getColumnPosition(
							ncols[ingb]),i+1));
				}
				hash.put(keyvalue,value);
			} else {
				XATDataValue[] value = (XATDataValue[])hash.get(keyvalue);
				for (int ingb=0; ingb<ncols.length; ingb++){
					value[ingb].add(table.getValue(table.getColumnPosition(
							ncols[ingb]),i+1));
				}
			}
		}		    	
		// filter the duplicated remained
		result = table.cloneSchema();

		// Only the first row of each group is kept, in first-appearance order. cursor is that
		// row's 1-based position in the result, where the nested column receives the collected
		// values.
		Hashtable exist = new Hashtable();
		int cursor=1;
		for (int i=0; i< table.getNumberOfTuples(); i++){
			key = new Vector();
			if ( cols.length > 0) {
				for (int j=0; j<cols.length; j++){
					key.add(((XATDataValue)table.getValue(table.getColumnPosition(cols[j]),i+1)).getId());
				}
			} else {
				key.add("EMPTY_CONTEXT");
			}
			String keyvalue = key.toString();
			if (exist.get(keyvalue) == null){
				exist.put(keyvalue,keyvalue);
				// first tuple of the group, with the nested columns replaced by the collected values
				result.appendTuple(table.getTuple(i+1));
				XATDataValue[] value = (XATDataValue[])hash.get(keyvalue);
				for (int ingb=0; ingb<ncols.length; ingb++){
					result.updateValue(result.getColumnPosition(ncols[ingb]),cursor, value[ingb]);
				}
				cursor++;
			}
		}

		return result;
	}

	void removeDuplicatedColumns( XATTable table) {
		// find duplicates by columnNames
		Hashtable dup = new Hashtable();    // Hashtable of stored columns
		Vector names = table.getColNames();
		// Keeps the first column of each name and deletes later ones, warning when their contents
		// differ by string form. i is stepped back after a deletion so the column moved into that
		// position is also checked.
		for (int i=0; i<names.size(); i++) {
			String name = (String)names.elementAt(i);
			Object result = dup.get(name);
			if (result != null) {   // duplicates found
				Vector columFirst = table.getColumn( table.getColumnPosition(name));
				Vector columSecond = table.getColumn( i + 1);
				if( !columFirst.toString().equals( columSecond.toString())) {
				    System.out.println("WARNING: ExecuteVisitor.removeDuplicatedColumns:: Dup Columns (" +
				            name + ") found, delete later one, but two columns content doesn't match exactly! Check the tree!");
				}
				table.deleteColumn(i+1);
				names.removeElementAt(i); // remove from the name list
				i--;
			} else {
				dup.put(names.elementAt(i), names.elementAt(i));
			}
		}
	}

	/**
	 * Removes duplicates rows from the XATTable
	 * @param inTable the table for which duplicates must be removed
	 * @return the input table, with duplicate rows removed in place
	 */
	private XATTable removeDuplicates(XATTable inTable)
	{
		// For each row, later rows equal to it by Vector.equals are deleted, keeping the first. j
		// and tupleCount are stepped back after a deletion so the row that moved up is not
		// skipped. Index and empty-table exceptions are only printed.
		XATTable table = inTable;
		int tupleCount = table.getNumberOfTuples();
		int tupCountTemp = tupleCount;

		try
		{
			for(int i = 1; i<=tupleCount; i++)
			{
				for(int j = i+1; j <= tupleCount; j++)
				{
					if(table.getTuple(i).equals(table.getTuple(j)))
					{
						table.deleteTuple(j);
						tupleCount--; j--;
					}
				}
			}
			return table;
		} catch (XATTableOutOfRangeException e) {
			e.printStackTrace();
		} catch (XATTableEmptyException e) {
			e.printStackTrace();
		}
		return table;
	}
	XATTable sharedOuterJoin( LeftOuterJoin loj, XATTable xtbLeft, XATTable xtbRight){
		 // Outer join on the columns shared by name. Every left row appears once per matching
		 // right row, or once padded when nothing matches. Example: left rows with keys 1 and 2
		 // against one right row with key 1 give a merged row for 1 and a padded row for 2.
		 XATTable xtbOutput =  new XATTableImp();
	        int iLeftTuples = xtbLeft.getNumberOfTuples();
	        int iRightTuples = xtbRight.getNumberOfTuples();
	        int iLeftColumns = xtbLeft.getNumberOfColumns();
	        int iRightColumns = xtbRight.getNumberOfColumns();
	        // Output schema is every left column, then the right columns whose name is not already
	        // on the left. Each shared name becomes a join condition, stored as left position to
	        // right position, both 1-based strings.
	        HashSet setLeftNames = new HashSet( xtbLeft.getColNames());
	        Hashtable hashCommonIndex = new Hashtable();

	        //copy left table column names
	        for (int i=1; i <= iLeftColumns; i++){
	            try {
	                xtbOutput.appendColumn(xtbLeft.getColumnName(i), new Vector());
	            } catch (XATTableTupleNoMatchException e) {
	                e.printStackTrace(System.err);
	            } catch (XATTableOutOfRangeException e) {
	                e.printStackTrace(System.err);
	            }
	        }

	        //copy right table column names, merging common left and right columns by name
	        for (int i=1; i <= iRightColumns; i++){
	            try {
	                if( !setLeftNames.contains( xtbRight.getColumnName( i))){
	                    xtbOutput.appendColumn(xtbRight.getColumnName( i), new Vector());
	                } else{
	                    hashCommonIndex.put( xtbLeft.getColumnPosition( xtbRight.getColumnName( i)) + "", i + "");
	                }
	            } catch (XATTableTupleNoMatchException e) {
	                e.printStackTrace(System.err);
	            } catch (XATTableOutOfRangeException e) {
	                e.printStackTrace(System.err);
	            }
	        }

	        //go through left tuples
	        for (int i=1; i <= iLeftTuples; i++){
	            boolean bFoundMatch = false;
	            //loop through right tuples
	            for (int j=1; j <= iRightTuples; j++){
                    Vector vLeft = xtbLeft.getTuple(i);
                    Vector vRight = xtbRight.getTuple(j);
                    if (matchTuple(vLeft, vRight, hashCommonIndex)) {
                        bFoundMatch = true;
                        try {
                            Vector vNewTuple = mergeTuple(vLeft, vRight, hashCommonIndex);
                            xtbOutput.appendTuple(vNewTuple);
                        } catch (XATTableEmptyException e) {
                            e.printStackTrace(System.err);
                        } catch (XATTableOutOfRangeException e) {
                            e.printStackTrace(System.err);
                        } catch (XATTableSchemaNoMatchException e) {
                            e.printStackTrace(System.err);
                        }
                    }
	                }

                if (!bFoundMatch) {
                    try {
                        Vector vNewTuple = new Vector(xtbLeft.getTuple(i));

                        XATNode lojNode = loj.getNode();
                        // find the nearest cartesian product below the join
                        XATNode cpNode = null;
                        // The search follows first children only, starting from the join's first
                        // child, and stops at the first CartesianProduct. A node without a first
                        // child ends the search.
                        XATNode iNode = (XATNode) lojNode.getChild(0);
                        while( iNode != null){
                            if( iNode.getOperator() instanceof CartesianProduct){
                                cpNode = iNode;
                                break;
                            } else {
                                try{
                                    iNode = (XATNode) iNode.getChild(0);
                                } catch( XATNodeDoesNotExistException e){
                                    iNode = null;
                                }
                            }
                        }

                        // For a left row with no match, a value is kept only if its column also
                        // appears in the output of the right child of the nearest CartesianProduct
                        // below the join. Every other left value is replaced by an empty value,
                        // and without such a product the whole left part becomes empty. The loop
                        // relies on the tuple positions lining up with xtbLeft.getColNames().
                        if( cpNode != null){
                            Vector beforeCPCol = ( (XATTable) ((XATNode) cpNode.getChild( 1)).getOperator().getOutputDataSource()).getColNames();
                            Vector afterCPCol =  xtbLeft.getColNames();
                            for( int i2 = 0; i2 < vNewTuple.size(); i2++){
                                if( !beforeCPCol.contains( (String) afterCPCol.elementAt( i2))){
                                    vNewTuple.remove( i2);
                                    vNewTuple.insertElementAt( new XATDataValueImp(), i2);
                                }
                            }
                        }
                        else{
                            for( int i2 = 0; i2 < vNewTuple.size(); i2++){
                                vNewTuple.remove( i2);
                                vNewTuple.insertElementAt( new XATDataValueImp(), i2);
                            }
                        }
                        // Pads with one empty value per right column not shared with the left.
                        // setSize then fixes the width to the output schema: 3 left columns, 2
                        // right columns and 1 shared column give 4.
                        for (int j = 0; j < iRightColumns - hashCommonIndex.size(); j++) {
                            vNewTuple.add(new XATDataValueImp());

                        }
                        vNewTuple.setSize(iLeftColumns + iRightColumns - hashCommonIndex.size());
                        xtbOutput.appendTuple(vNewTuple);
                    } catch (XATTableEmptyException e) {
                        e.printStackTrace(System.err);
                    } catch (XATTableOutOfRangeException e) {
                        e.printStackTrace(System.err);
                    } catch (XATTableSchemaNoMatchException e) {
                        e.printStackTrace(System.err);
                    }
                }
	        } // for each left tuple
	        return xtbOutput;
	}

    XATTable sharedOuterJoin( XATTable xtbLeft, XATTable xtbRight){
        // Same join as the variant above, except that an unmatched left row keeps all its own
        // values and only the right-only columns are padded. RightOuterJoin calls it with the
        // tables swapped, and Merge calls it to align tuple counts.
        XATTable xtbOutput =  new XATTableImp();
        int iLeftTuples = xtbLeft.getNumberOfTuples();
        int iRightTuples = xtbRight.getNumberOfTuples();
        int iLeftColumns = xtbLeft.getNumberOfColumns();
        int iRightColumns = xtbRight.getNumberOfColumns();
        HashSet setLeftNames = new HashSet( xtbLeft.getColNames());
        Hashtable hashCommonIndex = new Hashtable();

        //copy left table column names
        for (int i=1; i <= iLeftColumns; i++){
            try {
                xtbOutput.appendColumn(xtbLeft.getColumnName(i), new Vector());
            } catch (XATTableTupleNoMatchException e) {
                e.printStackTrace(System.err);
            } catch (XATTableOutOfRangeException e) {
                e.printStackTrace(System.err);
            }
        }

        //copy right table column names, merging common left and right columns by name
        for (int i=1; i <= iRightColumns; i++){
            try {
                if( !setLeftNames.contains( xtbRight.getColumnName( i))){
                    xtbOutput.appendColumn(xtbRight.getColumnName( i), new Vector());
                } else{
                    hashCommonIndex.put( xtbLeft.getColumnPosition( xtbRight.getColumnName( i)) + "", i + "");
                }
            } catch (XATTableTupleNoMatchException e) {
                e.printStackTrace(System.err);
            } catch (XATTableOutOfRangeException e) {
                e.printStackTrace(System.err);
            }
        }

        //go through left tuples
        for (int i=1; i <= iLeftTuples; i++){
            boolean bFoundMatch = false;
            //loop through right tuples
            for (int j=1; j <= iRightTuples; j++){
                Vector vLeft = xtbLeft.getTuple(i);
                Vector vRight = xtbRight.getTuple(j);
                if (matchTuple(vLeft, vRight, hashCommonIndex)) {
                    bFoundMatch = true;
                    try {
                        Vector vNewTuple = mergeTuple(vLeft, vRight, hashCommonIndex);
                        xtbOutput.appendTuple(vNewTuple);
                    } catch (XATTableEmptyException e) {
                        e.printStackTrace(System.err);
                    } catch (XATTableOutOfRangeException e) {
                        e.printStackTrace(System.err);
                    } catch (XATTableSchemaNoMatchException e) {
                        e.printStackTrace(System.err);
                    }
                }
            }

            if (!bFoundMatch) {
                try {
                    Vector vNewTuple = new Vector(xtbLeft.getTuple(i));
                    for (int j = 0; j < iRightColumns - hashCommonIndex.size(); j++) {
                        vNewTuple.add(new XATDataValueImp());

                    }
                    vNewTuple.setSize(iLeftColumns + iRightColumns - hashCommonIndex.size());
                    xtbOutput.appendTuple(vNewTuple);
                } catch (XATTableEmptyException e) {
                    e.printStackTrace(System.err);
                } catch (XATTableOutOfRangeException e) {
                    e.printStackTrace(System.err);
                } catch (XATTableSchemaNoMatchException e) {
                    e.printStackTrace(System.err);
                }
            }
        } // for each left tuple
        return xtbOutput;
    }
    /**
     * Uses the array <CODE>cols</CODE> as the sort columns to sort the table
     * <CODE>xtbInput</CODE>
     *
     * @param cols
     *            the array of column names to use for sorting
     * @param xtbInput
     *            table to be sorted
     * @param ascend
     *            if true, sort ascending, otherwise descending
     * @return A sorted XATTable with the rows ordered according to
     *        <CODE>cols</CODE>
     */
    XATTable sort(String[] cols, XATTable xtbInput, boolean ascend)
        throws XATException
    {
        // sorts in place, as swap changes the table itself
        XATTable xtbOutput = xtbInput;
        // In-place exchange sort. Row i is compared with every earlier row j and swapped whenever
        // it belongs before it, which leaves rows 1..i in order after step i. Each swap costs two
        // deletions and two insertions, so the work grows quadratically with the row count. The
        // input table itself is returned.
        for (int i = 1; i <= xtbOutput.getNumberOfTuples(); i++) {
            for (int j = 1; j < i; j++) {
				int direction = compare(i, j, cols, xtbOutput);
				if (ascend ? (direction < 0) : (direction > 0)) {
					swap(i, j, xtbOutput);
				}
            }
        }
        return xtbOutput;
    }

    /*
     * swap two tuples, based on indices iA and iB @param iA table index @param
     * iB table index
     */
    void swap(int iA, int iB, XATTable tab) throws XATException {
        // Both tuples are read before anything is deleted. Each deletion is followed by an insert
        // at the same position, so the other rows keep their positions. When the deleted row was
        // the last one, that position lies past the end and the tuple is appended instead.
        // Example: with 3 rows, swap(3,1) deletes row 3, and 3 == 2+1, so tupleB is appended.
        Vector tupleA = tab.getTuple(iA);
        Vector tupleB = tab.getTuple(iB);
        tab.deleteTuple(iA);
        if (iA == tab.getNumberOfTuples()+1) {
		tab.appendTuple(tupleB);
	} else {
		tab.insertTuple(iA, tupleB);
	}
        tab.deleteTuple(iB);
        if (iB == tab.getNumberOfTuples()+1) {
		tab.appendTuple(tupleA);
	} else {
		tab.insertTuple(iB, tupleA);
	}
    }

	/**
	 * Visits an Expose operator
	 * 
	 * @param exp
	 *            the Expose operator to be visited
	 * @return null
	 */
	public Object visit(Expose exp) throws ExecutionInvalidXATTreeException {
		XATTable xtbInput;
		try {
			xtbInput = (XATTable)exp.getPrimaryDataSource();
		} catch (XATNodeDoesNotExistException e) {
			throw new ExecutionInvalidXATTreeException();
		}
		// Deletes, in place, every input column whose name differs from the output column name. i
		// is stepped back after a deletion so the next column is not skipped. If no column has
		// that name, the result has no columns.
		for (int i = 1; i <= xtbInput.getNumberOfColumns(); i++) {
			String sColName = xtbInput.getColumnName(i);

			// remove columns that do not match the pre-determined column name
			// from the input table
			if (!sColName.equals((exp.getOutputColumnName()))) {
				xtbInput.deleteColumn(i);
				i--;
			}
		}
		exp.setOutput(xtbInput);
		return null;
	}

	/**
	 * Runs the FOR operator's subquery once per input tuple and concatenates the results
	 * 
	 * @param forop
	 *            the FOR operator to be visited
	 * @return null
	 */
	public Object visit(FOR forop) {
		XATTable xtbNewFor = new XATTableImp();
        // The subquery runs once per input tuple. A single source node is shared by all leaves of
        // the cloned subquery, and only its output is swapped between runs.
        try {
            XATTable xtbOrgFor = (XATTable) forop.getPrimaryDataSource();

            //get functions subtree
            XATTree subquery = forop.getXtreFunctions();
            XATTree subqueryclone = (XATTree) subquery.clone();
            StatisticsGatheringVisitor.addTempTree(subqueryclone);
            XATNode[] leaves = subqueryclone.getLeaves();
            int iLengthleaves = leaves.length;
            XATNode sourceNode = new XATNodeImp();    //append the source node to the subquery tree
            Source sourceTmp = new SourceImp(sourceNode);
            sourceTmp.setType(3); // tuple source
            sourceNode.setOperator(sourceTmp);

            // A leaf that is not a Source gets the tuple source as its child. A Source leaf is
            // replaced by a new CartesianProduct whose children are the tuple source and that
            // leaf, so the leaf's data is combined with the current tuple.
            for (int j = 0; j < iLengthleaves; j++) {
                XATNode leaf = leaves[j];
                if (!(leaf.getOperator() instanceof Source)) {
                    subqueryclone.addNode(sourceNode, leaf);
                    sourceNode.setParent(leaf);
                } else {
                    //add cartesian product node in between
                    XATNode xtnodeCP = new XATNodeImp();
                    CartesianProduct cp = new CartesianProductImp(xtnodeCP);
                    xtnodeCP.setOperator(cp);
                    subqueryclone.addNode(xtnodeCP, leaf.getParent());
                    subqueryclone.deleteNode(leaf);
                    subqueryclone.addNode(sourceNode, xtnodeCP);
                    subqueryclone.addNode(leaf, xtnodeCP);
                }
            }
            ExecuteVisitor exec = new ExecuteVisitor();
            // schema exists, but it doesn't have tuples: run the subquery
            // once on the empty table to obtain the output schema

            if (xtbOrgFor.getNumberOfTuples() == 0) {
                XATTable xtbSource = xtbOrgFor.cloneSchema();
                xtbSource.setName(xtbOrgFor.getName());
                sourceTmp.setOutput(xtbSource);
                exec.visit(subqueryclone);
                XATTable xtbTmp = (XATTable) subqueryclone.getRoot().getOperator().getOutputDataSource();
                xtbNewFor = xtbTmp.cloneSchema();
            }
            for (int i = 1; i <= xtbOrgFor.getNumberOfTuples(); i++) {
                // create a new table that contains the single tuple
                XATTable xtbSource = xtbOrgFor.cloneSchema();
                    xtbSource.appendTuple(xtbOrgFor.getTuple(i));
                xtbSource.setName(xtbOrgFor.getName());
                sourceTmp.setOutput(xtbSource);
                exec.visit(subqueryclone);

                XATTable xtbTmp = (XATTable) subqueryclone.getRoot().getOperator().getOutputDataSource();
                // The schema comes from the first run, and the results of later runs are appended
                // to it.
                if (i == 1) {
                    xtbNewFor = xtbTmp.cloneSchema();
                }
                ((XATTableImp) xtbNewFor).appendTable(xtbTmp);
            } // for

            if (xtbNewFor.getNumberOfTuples() == 0 && xtbOrgFor.getNumberOfTuples() > 0) {
                // no result although there were input tuples: build one tuple from the
                // tuple source below the FOR, filling missing columns with empty values
                XATTree tempTree = new XATTreeImp();
                tempTree.setRoot(forop.getNode());
                XATNode[] forleaves = tempTree.getLeaves();
                for( int k=0; k < forleaves.length; k++){
                    XATNode forleaf = forleaves[k];
                    if ( forleaf.getOperator() instanceof Source &&
                         ((Source)forleaf.getOperator()).getType() == 3) {
                        Source forsourceTmp = (Source)forleaf.getOperator();
                        XATTable forTmpTable = (XATTable)forsourceTmp.getOutputDataSource();
                        // Only the first tuple of the first tuple source found below the FOR node
                        // is used. Values are taken by column name.
                        Vector forsourceTmpTuple = forTmpTable.getTuple(1);
                        Vector extendedForSource = new Vector();

                        for (Iterator it = xtbNewFor.getColNames().iterator(); it.hasNext();) {
                            try {
                                int l = forTmpTable.getColumnPosition( (String) it.next());
                                extendedForSource.add( forsourceTmpTuple.get( l - 1));
                            } catch (XATTableColumnNoExistException e1) {
                                extendedForSource.add( new XATDataValueImp() );
                            }
                        }
                        xtbNewFor.appendTuple( extendedForSource);
                        break;
                    }
                } // for each FOR leaf
            } // if tuple numbers in FOR don't match
        } catch (XATException e) {
            // Errors are only printed. The output is still set to whatever was built, possibly an
            // empty table.
            e.printStackTrace(System.err);
        }

        forop.setOutput(xtbNewFor);
        return null;
    }

    public Object visit(Function func) {
        func.execute();
        return null;
    }

    public Object visit(Merge merIm) throws XATNodeDoesNotExistException, XATTableTupleNoMatchException {
        // The output is reset to an empty table first, so an exception leaving this method does
        // not leave an older output in place.
        merIm.setOutput(new XATTableImp());
        XATTable xtbOutput = (XATTable)merIm.getPrimaryDataSource();
        // Column-wise concatenation: the columns of each further input are appended after those
        // gathered so far, matched row by row by position. Duplicate column names are removed once
        // at the end, keeping the first.
        for (int i = 1; i < Array.getLength(merIm.getDataSources()); i++){
            int iTupleCount = xtbOutput.getNumberOfTuples();
            Vector outColNames = xtbOutput.getColNames();
            XATTable xtbInputPosDup = (XATTable)merIm.getDataSourceAt(i);

            XATTable xtbInput = xtbInputPosDup;
            int inputTupleCount = xtbInput.getNumberOfTuples();
            Vector inColNames = xtbInput.getColNames();

            // tuple counts differ: extend the input like an outer join
            if ( iTupleCount != inputTupleCount ) {

                // When the row counts differ, the input is first outer-joined with the right child
                // of the first CartesianProduct found along first children, starting at child i. A
                // CartesianProduct that is also a LeftOuterJoin is passed over. If no such product
                // exists, XATTableTupleNoMatchException is raised.
                XATNode mgNode = merIm.getNode();

            	XATNode cpNode = null;
                XATNode iNode = (XATNode) mgNode.getChild(i);
                while( iNode != null){
                    if( iNode.getOperator() instanceof CartesianProduct){
                        if( !( iNode.getOperator() instanceof LeftOuterJoin)){
                            cpNode = iNode;
                            break;
                        } else{
                            try{
                                iNode = (XATNode) iNode.getChild(0);
                            } catch( XATNodeDoesNotExistException e){
                                iNode = null;
                            }
                        }
                    } else {
                        try{
                            iNode = (XATNode) iNode.getChild(0);
                        } catch( XATNodeDoesNotExistException e){
                            iNode = null;
                        }
                    }
                }
                if( cpNode == null){
                    throw new XATTableTupleNoMatchException();
                }

                xtbInput = sharedOuterJoin( (XATTable) ((XATNode) cpNode.getChild( 1)).getOperator().getPrimaryDataSource(), xtbInput);
            }


            //and after extending the table we can then merge it to the output

            Vector totalColNames = new Vector();
            totalColNames.addAll(outColNames);
            totalColNames.addAll(inColNames);

            XATTable newXATMerge = new XATTableImp();
            newXATMerge.setName(xtbOutput.getName());
            try {
				//Get all get the columns copied over
				for(int n = 0; n < outColNames.size(); n++)
				{
					newXATMerge.appendColumn((String)totalColNames.elementAt(n), xtbOutput.getColumn(n+1));
				}
				for(int n = 0; n < inColNames.size(); n++)
				{
					newXATMerge.appendColumn((String)totalColNames.elementAt(n+outColNames.size()), xtbInput.getColumn(n+1));
				}
			} catch (XATTableOutOfRangeException e) {
				e.printStackTrace();
			} catch (XATTableTupleNoMatchException e) {
				e.printStackTrace();
			}
            xtbOutput = newXATMerge;
        }

        removeDuplicatedColumns(xtbOutput);
        merIm.setOutput(xtbOutput);
        return null;
    }


    /**
     * Changes the name of a column of a table
     *
     * @param nc
     *            name column operator to be visited
     * @return null
     */
    public Object visit(NameColumn nc) throws ExecutionInvalidXATTreeException {
		String sOrgColName = nc.getOriginalColumnName();
		String sNewColName = nc.getNewColumnName();
		XATTable xtbNameColumn = new XATTableImp();

		// Renames the column in the input table itself. A missing column leaves the table
		// unchanged, with a warning only in debug mode. The finally block sets the output even
		// when the exception is rethrown.
		try {
			//Do the following to get the xat table of the input operator hence the parent node
			xtbNameColumn = (XATTable)nc.getPrimaryDataSource();

			int i = 0;
			i = xtbNameColumn.getColumnPosition(sOrgColName);

			//Then do the following to change the column's name
			xtbNameColumn.setColumnName(sNewColName, i);
		} catch (XATTableOutOfRangeException e) {
			e.printStackTrace(System.err);
		} catch (XATTableColumnNoExistException e) {
            if( isDebug()) {
                System.err.println("Warning: Tree might generated wrong.");
            }
		} catch (XATNodeDoesNotExistException e) {
			throw new ExecutionInvalidXATTreeException();
		} finally {
			nc.setOutput(xtbNameColumn);
		}
		return null;
	}



    /**
	 * Visits an Source operator
	 * 
	 * @param s
	 *            the Source operator to be visited
	 * @return null
	 */
	public Object visit(Source s) {
		XATTable xtbOutput = new XATTableImp();
		String sDocument = "";

		Vector vColumn = new Vector();

		// Type 0 parses the file named by getName and outputs one row holding the document
		// element. If parsing fails, the column is empty and the table has no rows. Type 3 keeps
		// the output its creator set, as execute, FOR and GroupBy do. Types other than 0, 1 and 3
		// set no output.
		switch (s.getType())
		{
		case 0: // XML document
			try {
				DOMParser parser = new DOMParser();
				// Parser settings: build the full DOM rather than deferred nodes, keep going after
				// a fatal error, accept Java encoding names, and load no external entities or
				// external DTD.
				parser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
				parser.setFeature("http://apache.org/xml/features/continue-after-fatal-error", true);
				parser.setFeature("http://apache.org/xml/features/allow-java-encodings", true);
				parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
				parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

				parser.parse(s.getName());
				Document dDocument = parser.getDocument();
				Element e = dDocument.getDocumentElement();
				XATDataValueImp newVal = new XATDataValueImp(e);
				vColumn.add(newVal);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1: // constant
			XATDataValueImp newVal = new XATDataValueImp(sDocument);
			vColumn.add(newVal);
			break;
		case 3: // tuple source, just stay as that
		    return null;
		default:
			return null;
		}
		try {
			xtbOutput.appendColumn(s.getOutputColumnName(), vColumn);
		} catch (XATTableTupleNoMatchException xTTNM) {
		}
		s.setOutput(xtbOutput);
		return null;
	}

	/**
	 * Visits a SQLStmt operator
	 * <p>
	 * Get a JDBC connection to the database (as specified in constructor) and
	 * send the SQL string along to it. Read the results and put them into a
	 * XATTable, which will be the output for the SQLStatement operator.
	 * 
	 * @param sqlstmt
	 *            the SQLStmt operator to be visited
	 */
	public void visit(SQLStmt sqlstmt) {
		XATTable output = new XATTableImp();
		// Connects with the URL and credentials given to the constructor, opening a new connection
		// on every visit and closing it when done. Column names come from the result metadata, and
		// every value is read with getString, so all cells hold strings.
		String username = this.username;
		String passwd = this.password;
		ResultSet rs = null;
		Statement stmt = null;
		Connection con = null;
		/* Load the driver for the database connection */
		try
		{
			try {
				Class.forName ("oracle.jdbc.driver.OracleDriver");

			} catch (ClassNotFoundException cnfe) {
				System.out.println("fail to connect to Oracle");
				throw new RuntimeException("unable to load Oracle JDBC driver");
			}

			/* Get a connection entity to the database */
			con = DriverManager.getConnection(connection,	username, passwd);
		} catch (SQLException sqlex) {
			System.err.println("SQL Exception raised for SQL:"+sqlstmt.getStmt());
			sqlex.printStackTrace(System.err);
		}

		try {
			stmt = con.createStatement();
			/* Execute the actual query */
			rs = stmt.executeQuery(sqlstmt.getStmt());
		} catch (SQLException sqlex) {
			System.err.println("could not execute query " +sqlstmt.getStmt());
			sqlex.printStackTrace(System.err);
			closeQuietly(con);
		}

		/* Get the number of columns and their names for the result set
		 * from the returned MetaData
		 */
		ResultSetMetaData rsmd;
		int columnCount = 0;
		try {
			rsmd = rs.getMetaData();
			columnCount = rsmd.getColumnCount();

			for (int icol = 1; icol <= columnCount; icol++) {
				output.appendColumn(rsmd.getColumnName(icol));
			}
		} catch (SQLException sqlex) {
			closeQuietly(con);
			throw new RuntimeException("could not get metadata: " + sqlex.getMessage());
		}

		try {
			while (rs.next() != false) {
				// each tuple in the result set is vector of attribute
				// data (XATDataValue) objects
				Vector tuple = new Vector(columnCount);
				for (int i = 0; i < columnCount; i++) {
					tuple.add(new XATDataValueImp(rs.getString(i + 1)));
				}

				output.appendTuple(tuple);
			}
			// closing the statement also closes the result set
			stmt.close();
			con.close();
		} catch (SQLException sqlex) {
			closeQuietly(con);
			throw new RuntimeException("error reading results from "+ sqlstmt.getStmt() + ": " + sqlex);
		}

		sqlstmt.setOutput(output);
	}

	// A statement that fails closes its connection, which also closes the statement.
	private static void closeQuietly(Connection con) {
		try {
			con.close();
		} catch (SQLException closeex) {
		}
	}

    /**
     * Visits a CartesianProduct operator
     *
     * @param cp the CartesianProduct operator to be visited
     * @return null
     */
    public Object visit(CartesianProduct cp) throws XATNodeDoesNotExistException {
        // Set the output of the node
        XATTable xtbLeft = cp.getLeft();
        XATTable xtbRight = cp.getRight();
        XATTable xtbOutput = new XATTableImp();

        int iLeftTuples = xtbLeft.getNumberOfTuples();
        int iRightTuples = xtbRight.getNumberOfTuples();
        int iLeftColumns = xtbLeft.getNumberOfColumns();
        int iRightColumns = xtbRight.getNumberOfColumns();

        // copy left table column names
        for (int i = 1; i <= iLeftColumns; i++) {
            try {
                xtbOutput.appendColumn(xtbLeft.getColumnName(i), new Vector());
            } catch (XATTableTupleNoMatchException e) {
                e.printStackTrace();
            } catch (XATTableOutOfRangeException e) {
                e.printStackTrace();
            }
        }

        // copy right table column names
        for (int i = 1; i <= iRightColumns; i++) {
            try {
                    xtbOutput.appendColumn(xtbRight.getColumnName(i), new Vector());
            } catch (XATTableTupleNoMatchException e) {
                e.printStackTrace();
            } catch (XATTableOutOfRangeException e) {
                e.printStackTrace();
            }
        }

        // Pairs every left row with every right row, left rows outermost, so 2 left and 3 right
        // rows give 6 rows. A column name present on both sides is then kept once, with the left
        // values.
        for (int i = 1; i <= iLeftTuples; i++) {
            for (int j = 1; j <= iRightTuples; j++) {
                int iPosArray[] = {i, j};

                    try {
                        Vector vNewTuple = new Vector(xtbLeft.getTuple(i));
                        vNewTuple.addAll(xtbRight.getTuple(j));
                        xtbOutput.appendTuple(vNewTuple);
                    } catch (XATTableEmptyException e) {
                        e.printStackTrace();
                    } catch (XATTableOutOfRangeException e) {
                        e.printStackTrace();
                    } catch (XATTableSchemaNoMatchException e) {
                        e.printStackTrace();
                    }
            }
        }
        removeDuplicatedColumns(xtbOutput);
        cp.setOutput(xtbOutput);
        return null;
    }

	/**
	 * Takes a Difference operator and visits it
	 * 
	 * @param diff
	 *            the Difference operator to be visited
	 * @return the null pointer and the output is set to the difference of the
	 *         two input tables
	 */
	public Object visit(Difference diff) throws XATTableSchemaNoMatchException {
		XATTable xTabOutput = new XATTableImp();
		try {
			xTabOutput = (XATTable)diff.getPrimaryDataSource();
		} catch (XATNodeDoesNotExistException nm) {
			nm.printStackTrace();
		}
		XATTable[] xTabInputs = (XATTable[])diff.getDataSources();

		Vector vTup1 = new Vector();
		Vector vTup2 = new Vector();
		// The first input is the minuend. Every other input must have the same number of columns,
		// with the same names in the same positions. Tuples are compared with Vector.equals.
		int iColCount = xTabOutput.getNumberOfColumns();
		int iTupCount = xTabOutput.getNumberOfTuples();

		// loop around to check for the case of the op having more than 1 input
		for (int i = 1; i < xTabInputs.length; i++) {
			// If number of columns between the two input tables are
			// different then cant proceed
			if (xTabInputs[i].getNumberOfColumns() != iColCount)
				throw new XATTableSchemaNoMatchException();

			//Also check if the column names are matching. If not, throw exception
			try {
				for(int j = 1; j <= iColCount; j++)
				{
					String sColName1 = xTabOutput.getColumnName(j);
					String sColName2 = xTabInputs[i].getColumnName(j);
					if(!sColName1.equals(sColName2))
					{
						System.out.println(sColName1 + " " + sColName2);
						throw new XATTableSchemaNoMatchException();
					}
				}
			} catch (XATTableOutOfRangeException e) {
				e.printStackTrace();
			}

				//The non-matching tuples are stored in a new XAT Table
				//with the same schema as the input tables
				XATTable newXATDifference = new XATTableImp();

				newXATDifference.setName(xTabOutput.getName());

				//set column names
				for(int n = 1; n <= iColCount; n++)
				{
					try {
						newXATDifference.appendColumn(xTabOutput.getColumnName(n));
					} catch (XATTableTupleNoMatchException e) {
						e.printStackTrace();
					} catch (XATTableOutOfRangeException e) {
						e.printStackTrace();
					}
				}
				try {
					int iInTupCount = xTabInputs[i].getNumberOfTuples();
					// loop through the first table's tuples
					for (int k = 1; k <= iTupCount; k++) {
						// store this vector
						vTup1 = xTabOutput.getTuple(k);
						boolean bFound = false;

						// and compare this vector with all vectors of the second table
						for (int j = 1; j <= iInTupCount; j++) {
							vTup2 = xTabInputs[i].getTuple(j);

							if (vTup1.equals(vTup2)) {
								bFound = true;
								break; // get a new vector
							}
						}
						// no match in the second table, insert the vector into the new xat table
						if (!bFound) {
							newXATDifference.appendTuple(vTup1);
						}
					}
					} catch (XATTableOutOfRangeException or) {
						or.printStackTrace();
					} catch (XATTableEmptyException emp) {
						emp.printStackTrace();
					} catch (XATTableSchemaNoMatchException nm) {
						nm.printStackTrace();
					}

					//Put the difference into our original container
					XATTable newXATDifferenceNoDup = removeDuplicates(newXATDifference);
					xTabOutput = newXATDifferenceNoDup;
				}

				//output the set
				diff.setOutput(xTabOutput);
				return null;
			}

			/**
			 * Removes duplicate entries from the collections stored in the
			 * input column of the input table
			 *
			 * @param d
			 * @return null
			 */
			public Object visit(Distinct d) {
				XATTable table = new XATTableImp();

				try {
					table = (XATTable)d.getPrimaryDataSource();
				} catch (XATNodeDoesNotExistException e) {
					e.printStackTrace();
					return null;
				}
				int pos;
				Vector column;
				try {
					pos = table.getColumnPosition(d.getInputColumnName());
					column = table.getColumn(pos);
				} catch (XATTableColumnNoExistException e) {
					e.printStackTrace();
					return null;
				} catch (XATTableOutOfRangeException e) {
					e.printStackTrace();
					return null;
				}
				// Works on each cell's collection: a later member whose string form equals an
				// earlier one is removed, keeping the first. A cell that is not an XATDataValueImp
				// raises ClassCastException and is left as it is.
				for (int i = 0; i < column.size(); i++) {
					//accommodation for xpath collection types
					try{
						XATDataValueImp obj = (XATDataValueImp) column.elementAt(i);
						if (obj.convertToCollection() != null) {
							Vector v = obj.convertToCollection();
							for (int j = 0; j < v.size(); j++) {
								Object o = v.elementAt(j);
								if (o != null) {
									for (int k = j + 1; k < v.size(); k++) {
										if (o.toString().equals(v.elementAt(k).toString())) {
											v.remove(k);
											k--;
										}
									}
								}

							}
						}
					}catch(ClassCastException e)
					{
						// no problem if it's not a collection :)
					}
				}
				try {
					table.updateColumn(pos, column);
					d.setOutput(table);
				} catch (XATTableOutOfRangeException e) {
					e.printStackTrace();
				} catch (XATTableEmptyException e) {
					e.printStackTrace();
				} catch (XATTableTupleNoMatchException e) {
					e.printStackTrace();
				}
				return null;
			}

			/**
			 * Handles the group by operator by visiting and executing a clone
			 * of the operator's xatTree for each group
			 *
			 * @param gb
			 *            group by operator
			 * @return null
			 */
			public Object visit(GroupBy gb) throws ExecutionInvalidXATTreeException {
				XATTable xtbNewGroupby = new XATTableImp();
				try
				{
					XATTable xtbOrgGroupby = (XATTable) gb.getPrimaryDataSource();
					Vector groups = new Vector();

					// An empty input still forms one empty group, so the subquery runs once and
					// its schema reaches the output.
					if( xtbOrgGroupby.getNumberOfTuples() == 0 ) {
						XATTable group = xtbOrgGroupby.cloneSchema();
						groups.add( group);
					} else{
						groups = breakDown(gb.getColumnNames(), xtbOrgGroupby);
					}
					XATTree subquery = gb.getXATTree();
					for(int i=0; i< groups.size(); i++){
						XATTable group = (XATTable)groups.elementAt(i);
						group.setName(xtbOrgGroupby.getName());
						
						//get functions subtree
						XATTree subqueryclone = (XATTree)subquery.clone();
						StatisticsGatheringVisitor.addTempTree(subqueryclone);
						XATNode[] leaves = subqueryclone.getLeaves();
						XATNode sourceNode =  new XATNodeImp();
						Source sourceTmp = new SourceImp(sourceNode);
						sourceTmp.setOutput(group);
						sourceTmp.setType(3); // tuple source
						sourceNode.setOperator(sourceTmp);
						//attach the group as a source to every leaf of the subquery
						for(int j=0; j<leaves.length; j++){
							XATNode leaf = leaves[j];
							if (leaf.getOperator() instanceof Source) {
								XATNode cpNode = new XATNodeImp();
								new CartesianProductImp(cpNode);
								cpNode.addChild(sourceNode);
								sourceNode.setParent(cpNode);
								cpNode.addChild(leaf);
								cpNode.setParent(leaf.getParent());
								leaf.setParent(cpNode);
								cpNode.getParent().deleteChild(leaf);
								cpNode.getParent().addChild(cpNode);
							} else {
								subqueryclone.addNode(sourceNode,leaf);
								sourceNode.setParent(leaf);
							}
						}

						ExecuteVisitor exec = new ExecuteVisitor();
						exec.visit(subqueryclone);
						XATTable xtbTmp = (XATTable)subqueryclone.getRoot().getOperator().getOutputDataSource();
						if ( xtbTmp != null ) {
							// The schema comes from the first group, and a null result adds
							// nothing.
							if ( i==0 ){
								xtbNewGroupby = xtbTmp.cloneSchema();
							}
							xtbNewGroupby.appendTable(xtbTmp);
							if ( isDebug() && isShowTable()) {
								System.out.println("**"+xtbNewGroupby+"**");
							}
						}
					}
				} catch (XATException e) {
					// Any table or tree error from a group becomes an
					// ExecutionInvalidXATTreeException.
					throw new ExecutionInvalidXATTreeException();
				}
				xtbNewGroupby.setName("aftergroupby");
				gb.setOutput(xtbNewGroupby);
				return null;
			}

			/**
			 * Takes an Intersection operator and visits it
			 * 
			 * @param inter
			 *            the Intersection operator to be visited
			 * @return the null pointer and the intersection of the two input tables
			 *         is set as output
			 */
			public Object visit(Intersection inter) throws XATTableSchemaNoMatchException {
				XATTable xTabOutput = new XATTableImp();

				try {
					xTabOutput = (XATTable)inter.getPrimaryDataSource();
				} catch (XATNodeDoesNotExistException nm) {
					nm.printStackTrace();
				}

				XATTable[] xTabInputs = (XATTable[])inter.getDataSources();

				Vector vTup1 = new Vector();
				Vector vTup2 = new Vector();
				int iColCount = xTabOutput.getNumberOfColumns();
				int iTupCount = xTabOutput.getNumberOfTuples();

				// A first-input row is appended once for each equal row of the other input, and
				// removeDuplicates then leaves a single copy.
				for (int i = 1; i < xTabInputs.length; i++) {
					// if number of columns between the two input tables are
					// different then cant proceed
					if (xTabInputs[i].getNumberOfColumns() != iColCount)
						throw new XATTableSchemaNoMatchException();

					//Also check if the column names are matching. If not, throw exception
					try {
						for(int j = 1; j <= iColCount; j++)
						{
							String sColName1 = xTabOutput.getColumnName(j);
							String sColName2 = xTabInputs[i].getColumnName(j);
							if(!sColName1.equals(sColName2))
							{
								System.out.println(sColName1 + " " + sColName2);
								throw new XATTableSchemaNoMatchException();
							}
						}
					} catch (XATTableOutOfRangeException e) {
						e.printStackTrace();
					}

						//The matching tuples are stored in a new XAT Table
						//with the same schema as the input tables
						XATTable newXATIntersect = new XATTableImp();

						newXATIntersect.setName(xTabOutput.getName());

						//set column names
						for(int n = 1; n <= iColCount; n++)
						{
							try {
								newXATIntersect.appendColumn(xTabOutput.getColumnName(n));
							} catch (XATTableTupleNoMatchException e) {
								e.printStackTrace();
							} catch (XATTableOutOfRangeException e) {
								e.printStackTrace();
							}
						}
						try {
							// loop through the first table's tuples
							for (int k = 1; k <= iTupCount; k++) {
								// store this vector
								vTup1 = xTabOutput.getTuple(k);
								// and compare this vector with all vectors of the second table
								for (int j = 1; j <= xTabInputs[i].getNumberOfTuples(); j++) {
									vTup2 = xTabInputs[i].getTuple(j);
									// if the vectors match, insert into new xat table
									if (vTup1.equals(vTup2)) {
										newXATIntersect.appendTuple(vTup1);

									}
								}
							}
						} catch (XATTableOutOfRangeException or) {
							or.printStackTrace();
						} catch (XATTableEmptyException emp) {
							emp.printStackTrace();
						} catch (XATTableSchemaNoMatchException nm) {
							nm.printStackTrace();
						}

						//Put the intersection into our xTabOutput container
						XATTable newXATIntersectNoDup = removeDuplicates(newXATIntersect);
						xTabOutput = newXATIntersectNoDup;
					}

					inter.setOutput(xTabOutput);
					return null;
				}

	/**
	 * Visits a LeftOuterJoin operator
	 * 
	 * @param loj
	 *            the LeftOuterJoin operator to be visited
	 * @return null
	 */
			public Object visit(LeftOuterJoin loj) throws ExecutionInvalidXATTreeException {
				XATTable xtbLeft = loj.getLeft();
				XATTable xtbRight = loj.getRight();
				XATTable xtbOutput = sharedOuterJoin( loj, xtbLeft, xtbRight);
				loj.setOutput(xtbOutput);
				return null;
			}

			/**
			 * Left Semi Join: all tuples in the left table, that has a matching in the right table
			 * @param lsj Left Semi Join operator
			 * @return
			 */
			public Object visit(LeftSemiJoin lsj) {
				XATTable xtbLeft = new XATTableImp();
				XATTable xtbRight = new XATTableImp();
				// The left table is deep-cloned, so deleting rows does not alter the child's
				// output. A left row stays if some right row makes the expression true, evaluated
				// with {left row, right row}. The expression reads the children's outputs, so it is
				// given the row's position in the left child's output (iLeftRow), not in the clone.
				// After a deletion, i is stepped back so the next row of the clone is not skipped.
				xtbLeft = (XATTable)(lsj.getLeft().deepCloneDataSource());
				xtbRight = lsj.getRight();

				int iLeftTuples = xtbLeft.getNumberOfTuples();
				int iRightTuples = xtbRight.getNumberOfTuples();

				//go through left tuples
				int iLeftRow = 0;
				for( int i = 1; i <= iLeftTuples; i++){
					iLeftRow++;
					//go through right tuples
					int j = 1;
					for(; j <= iRightTuples; j++){
						//eval the expression
						int iPosArray[] = {iLeftRow, j};
						if( ( (XATDataValue) lsj.getExpression().eval(lsj, iPosArray)).convertToBoolean().booleanValue())
							break;
					}
					//if it was not found, delete tuple from left table and reset pointers in for loop
					if( j > iRightTuples)
					{
						try {
							xtbLeft.deleteTuple( i);
							i--;
							iLeftTuples--;
						} catch (XATTableOutOfRangeException e) {} //not going to happen, but just to be nice :)
						  catch (XATTableEmptyException e) {}
					}
				}
				lsj.setOutput( xtbLeft);
				return null;
			}

			/**
			 * Visits an OrderBy operator
			 * 
			 * @param ob
			 *            the OrderBy operator to be visited
			 * @return null
			 */
			public Object visit(OrderBy ob) throws XATNodeDoesNotExistException {
				XATTable sortedTab  = new XATTableImp();
				XATTable xtbOrgOrderby = new XATTableImp();
				try {
					xtbOrgOrderby = (XATTable)ob.getPrimaryDataSource();
				} catch (XATNodeDoesNotExistException e) {
					throw new XATNodeDoesNotExistException();
				}

				String[] sColNames = ob.getColumnNames();
				Array.getLength(sColNames);

				try {
					// Always ascending. If sorting fails, no output is set.
					sortedTab = sort(sColNames, xtbOrgOrderby, true);
				} catch (XATException e) {
					return null;
				}

				ob.setOutput(sortedTab);
				return null;
			}

			/**
			 * Visits an OuterUnion operator
			 * 
			 * @param ou
			 *            the OuterUnion operator to be visited
			 * @return null
			 */

			public Object visit(OuterUnion ou) throws XATNodeDoesNotExistException {
				XATTable xtbOutputPosDup = (XATTable)(ou.getPrimaryDataSource().deepCloneDataSource());
				XATTable xtbOutput = removeDuplicates(xtbOutputPosDup);
				
				for (int i = 1; i < Array.getLength(ou.getSources()); i++) {

					int iTupleCount = xtbOutput.getNumberOfTuples();
					Vector outColNames = xtbOutput.getColNames(); 

					XATTable xtbInputPosDup = ou.getSourceAt(i);
					XATTable xtbInput = removeDuplicates(xtbInputPosDup);

					int inputTupleCount = xtbInput.getNumberOfTuples();
					Vector inColNames = xtbInput.getColNames();

					//Getting all unique and all common columns 
					Vector comColNames = xtbOutput.getCommonColumnNames(xtbInput);
					Vector newColNames = xtbOutput.mergeColumnNames(xtbInput);
					xtbOutput.getUnCommonColumnNames(xtbInput);

					XATTable newXATUnion = new XATTableImp();


					newXATUnion.setName(xtbOutput.getName());

					//set column names for output table

					for(int n = 0; n < newColNames.size(); n++)
					{
						try {
							newXATUnion.appendColumn((String)newColNames.elementAt(n));
						} catch (XATTableTupleNoMatchException e) {
							e.printStackTrace();
						} 
					}
					try
					{	
						for (int c = 0; c < iTupleCount; c++){
							Vector newTuple1 = new Vector();
							Vector comTuple = new Vector();
							int tupleCurr = c+1; //tabCurrentTuple
							int tupleInCurr; // the input row that matches
							//get common values of the current tuple in the outputTable
							for(int b = 0; b < comColNames.size(); b++){
								comTuple.add( xtbOutput.getValue(xtbOutput.getColumnPosition((String)comColNames.elementAt(b)), tupleCurr)); 
							}
							newTuple1 = (Vector)comTuple.clone();
							boolean mismatchAdd = true;
							for (int d = 0; d < inputTupleCount; d++){
								Vector vecTupleNew = new Vector();
								for(int z = 0; z < comColNames.size(); z++){
									vecTupleNew.add( xtbInput.getValue(xtbInput.getColumnPosition((String)comColNames.elementAt(z)), d+1)); 
								}

								if (newTuple1.equals(vecTupleNew)){ 
									tupleInCurr = d + 1;
									for(int x = comColNames.size(); x < newColNames.size(); x++){
										int loc =outColNames.indexOf(newColNames.elementAt(x));
										if (loc != -1){ //checking for mismatch
											newTuple1.add( xtbOutput.getValue(xtbOutput.getColumnPosition((String)newColNames.elementAt(x)), tupleCurr));	
										}
									}

									for(int x = comColNames.size(); x < newColNames.size(); x++){
										int loc =inColNames.indexOf(newColNames.elementAt(x));
										if (loc != -1){ //checking for mismatch
											newTuple1.add( xtbInput.getValue(xtbInput.getColumnPosition((String)newColNames.elementAt(x)), tupleInCurr));	
										}
									}
									newXATUnion.appendTuple(newTuple1);
									newTuple1 = (Vector) comTuple.clone();
									// A matched input row is deleted so that the later pass, which
									// adds the remaining input rows, does not add it again; d steps
									// back so the row that moves up is compared next.
									xtbInput.deleteTuple(tupleInCurr);
									inputTupleCount = inputTupleCount - 1;
									d = d - 1;
									mismatchAdd = false;
								}
								else{
									//check if you add the non duplicates from here 
									for(int x = comColNames.size(); x < newColNames.size(); x++){
										int loc =outColNames.indexOf(newColNames.elementAt(x));
										if (loc != -1){ //have a mismatch
											newTuple1.add( xtbOutput.getValue(xtbOutput.getColumnPosition((String)newColNames.elementAt(x)), tupleCurr));	
										}
									}
									for(int x = comColNames.size(); x < newColNames.size(); x++){
										int loc =inColNames.indexOf(newColNames.elementAt(x));
										if (loc != -1){ //have a mismatch
											newTuple1.add(new XATDataValueImp());
										}

									}
									// An output row without a match is added only once, after the
									// last input row has been compared.
									if (mismatchAdd && d == inputTupleCount - 1){
										newXATUnion.appendTuple(newTuple1);
										mismatchAdd = false;
									}
									newTuple1 = (Vector) comTuple.clone();
								}
							}
							// With no input row left to compare, the output row is added with
							// empty input columns.
							if (mismatchAdd){
								for(int x = comColNames.size(); x < newColNames.size(); x++){
									if (outColNames.indexOf(newColNames.elementAt(x)) != -1)
										newTuple1.add( xtbOutput.getValue(xtbOutput.getColumnPosition((String)newColNames.elementAt(x)), tupleCurr));
									else
										newTuple1.add(new XATDataValueImp());
								}
								newXATUnion.appendTuple(newTuple1);
							}

						}
					}catch (XATTableEmptyException e) {
						e.printStackTrace();
					} catch (XATTableOutOfRangeException e) {
						e.printStackTrace();
					} catch (XATTableColumnNoExistException e) {
						e.printStackTrace();
					} catch (XATTableSchemaNoMatchException e) {
						e.printStackTrace();
					}

					//adding the remaining tuples of the inputTable to the newXATUnion
					try{
						for (int c = 0;c < inputTupleCount ; c++){
							int tupleInCurr = c+1;
							Vector newTuple1 = new Vector();
							for(int b = 0; b < comColNames.size(); b++){
								newTuple1.add( xtbInput.getValue(xtbInput.getColumnPosition((String)comColNames.elementAt(b)), tupleInCurr)); 
							}
							for(int x = comColNames.size(); x < newColNames.size(); x++){
								int loc =outColNames.indexOf(newColNames.elementAt(x));
								if (loc != -1){ //have a mismatch
									newTuple1.add( new XATDataValueImp());
								}
							}
							for(int x = comColNames.size(); x < newColNames.size(); x++){
								int loc =inColNames.indexOf(newColNames.elementAt(x));
								if (loc != -1){ //checking for mismatch
									newTuple1.add( xtbInput.getValue(xtbInput.getColumnPosition((String)newColNames.elementAt(x)), tupleInCurr));	
								}
							}
							newXATUnion.appendTuple(newTuple1);
						}
					}catch (XATTableColumnNoExistException e) {
						e.printStackTrace();
					} catch (XATTableSchemaNoMatchException e) {
						e.printStackTrace();
					}

					//Check for repetitive tuples (duplicate rows) and remove them!
					XATTable newXATUnionNoDup = removeDuplicates(newXATUnion);
					xtbOutput = newXATUnionNoDup;
				}
				//set the output of the OuterUnion operator
				ou.setOutput(xtbOutput);
				return null;

			} // OuterUnion

			public Object visit(Project p) throws XATNodeDoesNotExistException {
				XATTable xtbOutput = new XATTableImp();
				XATTable xtbInput = new XATTableImp();
				try {
					xtbInput = (XATTable)p.getPrimaryDataSource();
				} catch (XATNodeDoesNotExistException e) {
					throw new XATNodeDoesNotExistException();
				}
				String[] sColumnNames = p.getColumnNames();

				// Output columns follow the requested order. A name missing from the input is
				// skipped without notice.
				for (int i = 0; i < Array.getLength(sColumnNames); i++) {
					try {
						int iColumnPosition = xtbInput.getColumnPosition(sColumnNames[i]);
						xtbOutput.appendColumn(sColumnNames[i],
								xtbInput.getColumn(iColumnPosition));
					} catch (XATTableColumnNoExistException | XATTableOutOfRangeException | XATTableTupleNoMatchException e) {
					}
				}
				p.setOutput(xtbOutput);
				return null;
			}

			public Object visit(RightOuterJoin roj) throws XATNodeDoesNotExistException {
				XATTable xtbLeft = roj.getLeft();
				XATTable xtbRight = roj.getRight();
				// The arguments are swapped, so the right table's columns come first and every
				// right row is kept.
				XATTable xtbOutput = sharedOuterJoin( xtbRight, xtbLeft);
				roj.setOutput(xtbOutput);
				return null;
			}

            /**
             * @param rsj
             * @return
             * @throws XATNodeDoesNotExistException
             */
            public Object visit(RightSemiJoin rsj) throws XATNodeDoesNotExistException {
                XATTable xtbLeft = new XATTableImp();
                XATTable xtbRight = new XATTableImp();
                xtbLeft = (XATTable) (rsj.getLeft().deepCloneDataSource());
                xtbRight = rsj.getRight();

                int iLeftTuples = xtbLeft.getNumberOfTuples();
                int iRightTuples = xtbRight.getNumberOfTuples();

                //go through right tuples
                for (int i = 1; i <= iRightTuples; i++) {
                    //go through left tuples
                    int j = 1;
                    // Keeps each right row that some left row satisfies. The expression still
                    // receives the left row first, {left row, right row}. Rows are deleted from
                    // the right input table itself.
                    for (; j <= iLeftTuples; j++) {
                        //eval the expression
                        int iPosArray[] = {j, i};
                        if (((XATDataValue) rsj.getExpression().eval(rsj, iPosArray)).convertToBoolean().booleanValue())
                            break;
                    }
                    //if it was not found, delete tuple from right table and reset pointers in for loop
                    if (j > iLeftTuples) {
                        try {
                            xtbRight.deleteTuple(i);
                            i--;
                            iRightTuples--;
                        } catch (XATTableOutOfRangeException e) {} //not going to happen, but just to be nice :)
                          catch (XATTableEmptyException e) {}
                    }
                }
                rsj.setOutput(xtbRight);
                return null;
            }

            /**
			 * Visits an Select operator
			 * 
			 * @param s
			 *            the Select operator to be visited
			 * @return null
			 */
			public Object visit(Select s) throws XATNodeDoesNotExistException {
				XATTable xtbOutput = (XATTable)s.getPrimaryDataSource();

				int i = 1;
				// Deletes, in place, every row for which the expression is false. i advances only
				// when the row stays, since a deletion moves the next row into position i.
				while( i <= xtbOutput.getNumberOfTuples()){
					int[] iPosArray = { i };

					XATDataValue evalResults = (XATDataValue)(s.getExpression().eval(s, iPosArray));
					if( !evalResults.convertToBoolean() ) {
						try{
			                if( isDebug()) {
    							//produces additional debugging output
    							ColumnName[] cols = s.getExpression().getRelatedColumnNames();
    					        StringBuffer buffer = new StringBuffer();
                                for( int iCols = 0; iCols < cols.length; iCols++){
                                	buffer.append( cols[iCols] +":"+ xtbOutput.getValue( xtbOutput.getColumnPosition( cols[iCols].getColumnName()), i)+"|");
                                }
                                System.out.println( "Non match: " + buffer.toString());
			                }
							xtbOutput.deleteTuple(i);
						} catch (XATTableOutOfRangeException e) {
							//not going to happen, but just to be nice :)
						} catch (XATTableEmptyException e) {}
					} else {
						i++;
					}
				}
				s.setOutput(xtbOutput);

				return null;
			}

			/**
			 * Visits an ThetaJoin operator
			 * 
			 * @param tj
			 *            the ThetaJoin operator to be visited
			 * @return null
			 */
		    public Object visit(ThetaJoin tj) throws XATNodeDoesNotExistException {
		        XATTable xtbLeft = tj.getLeft();
		        XATTable xtbRight = tj.getRight();
		        XATTable xtbOutput = new XATTableImp();

		        int iLeftTuples = xtbLeft.getNumberOfTuples();
		        int iRightTuples = xtbRight.getNumberOfTuples();
		        int iLeftColumns = xtbLeft.getNumberOfColumns();
		        int iRightColumns = xtbRight.getNumberOfColumns();

		        // copy left table column names
		        for (int i = 1; i <= iLeftColumns; i++) {
		            try {
		                xtbOutput.appendColumn(xtbLeft.getColumnName(i), new Vector());
		            } catch (XATTableTupleNoMatchException e) {
		                e.printStackTrace();
		            } catch (XATTableOutOfRangeException e) {
		                e.printStackTrace();
		            }
		        }

		        // copy right table column names
		        for (int i = 1; i <= iRightColumns; i++) {
		            try {
		                xtbOutput.appendColumn(xtbRight.getColumnName(i), new Vector());
		            } catch (XATTableTupleNoMatchException e) {
		                e.printStackTrace();
		            } catch (XATTableOutOfRangeException e) {
		                e.printStackTrace();
		            }
		        }

		        // Only pairs for which the expression is true are kept, evaluated with positions
		        // {left row, right row}. Unlike CartesianProduct, columns with the same name are
		        // not merged.
		        for (int i = 1; i <= iLeftTuples; i++) {
		            for (int j = 1; j <= iRightTuples; j++) {
		                int iPosArray[] = {i, j};
		                if (((XATDataValue) tj.getExpression().eval(tj, iPosArray)).convertToBoolean().booleanValue()) {
		                    try {
		                        Vector vNewTuple = new Vector(xtbLeft.getTuple(i));
		                        vNewTuple.addAll(xtbRight.getTuple(j));

		                        xtbOutput.appendTuple(vNewTuple);
		                    } catch (XATTableEmptyException e) {
		                        e.printStackTrace();
		                    } catch (XATTableOutOfRangeException e) {
		                        e.printStackTrace();
		                    } catch (XATTableSchemaNoMatchException e) {
		                        e.printStackTrace();
		                    }
		                }
		            }
		        }
		        tj.setOutput(xtbOutput);
		        
		        return null;
            }

			/**
			 * Visits an Union operator
			 * 
			 * @param u
			 *            the Union operator to be visited
			 * @return null
			 */
			public Object visit(Union u) throws XATNodeDoesNotExistException, XATTableSchemaNoMatchException {

				XATTable xtbOutput = new XATTableImp();

				try {
					// the column count of the first table
					// determines the whole table structure
					xtbOutput = (XATTable)(u.getPrimaryDataSource().deepCloneDataSource());
				} catch (XATNodeDoesNotExistException e) {
					throw new XATNodeDoesNotExistException();
				}
				int iColumnCount = xtbOutput.getNumberOfColumns();

				// Every further input must match the first in column count and in column names by
				// position. The first table is deep-cloned, so appending does not alter the
				// child's output. Duplicate rows are removed at the end.
				for (int i = 1; i < Array.getLength(u.getSources()); i++) {
					//get the next table from the collection
					XATTable xtbInput = u.getSourceAt(i);
					int m = 0;
					if (xtbInput.getNumberOfColumns() != iColumnCount) {
						System.out.println("Incorrect tuple count");
						throw new XATTableSchemaNoMatchException();
					}
					//need to check the name of the columns too
					else
						for( m = 1; m <= iColumnCount; m++)
						{
							try {
								if(!(xtbInput.getColumnName(m).equals(xtbOutput.getColumnName(m))))
								{
									System.out.println("Incorrect column name match");
									throw new XATTableSchemaNoMatchException();
								}
							} catch (XATTableOutOfRangeException e) {
								e.printStackTrace();
							}
						}

					//if the number of columns match then lets append the tuples
					int iTupleCount = xtbInput.getNumberOfTuples();

					//copy all tuples
					for (int j = 1; j <= iTupleCount; j++) {
						try {
							xtbOutput.appendTuple(xtbInput.getTuple(j));
						} catch (XATTableEmptyException e) {
							e.printStackTrace();
						} catch (XATTableOutOfRangeException e) {
							e.printStackTrace();
						} catch (XATTableSchemaNoMatchException e) {
							e.printStackTrace();
						}
					}
				}
				//Check for repetitive tuples (duplicate rows) and remove them!
				removeDuplicates(xtbOutput);

				u.setOutput(xtbOutput);
				return null;
			}

			/**
			 * Visits an Aggregate operator and collapses every column of the input
			 * into a single tuple of collections
			 * 
			 * @param agg
			 *            the Aggregate operator to be visited
			 * @return null
			 */
			public Object visit(Aggregate agg) {
				XATTree xtrAggfunctions = agg.getXATTree();
				XATTable xTabInput = new XATTableImp();
				try {
					xTabInput = (XATTable)agg.getPrimaryDataSource();
				} catch (XATNodeDoesNotExistException e) {
					agg.setOutput(new XATTableImp());
					e.printStackTrace();
					return null;
				}

				// Collapses the input, in place, to one row in which each cell collects every
				// value of its column. Example: values 1, 1, 2 give {1,2}, or {1,1,2} in the
				// output column.
				if (xtrAggfunctions == null) {
					Vector newTuple = new Vector();
					for (int i = 1; i <= xTabInput.getNumberOfColumns(); i++) {
						try {
							XATDataValue value = new XATDataValueImp();
							String sColName = xTabInput.getColumnName(i);
							Vector vCol = xTabInput.getColumn(i);
							for (int j = 0; j < vCol.size(); j++) {
								value.add(vCol.elementAt(j));
							}

							// duplicates are kept in the aggregated output column
							if (!sColName.equals(agg.getOutputColumnName())) {
								value.removeDuplicates();
							}
							newTuple.add(value);
						} catch (XATTableOutOfRangeException xTabOOR) {
						}
					}
					try {
						xTabInput.deleteAllTuples();
						xTabInput.appendTuple( newTuple);
					} catch (XATTableSchemaNoMatchException e) {
					}
				} else {
				    System.err.println( "ERROR! Aggregate shouldn't have other aggregation functions.");
				}

				agg.setOutput(xTabInput);
				return null;
			}

	/**
	 * Visits a Composer Operator
	 * 
	 * @param comp
	 *            the operator to visit
	 */

	public void visit(Composer comp) {

		try {
			XATTable inputTable = (XATTable) comp.getPrimaryDataSource();
			// Columns 1..levels hold the grouping ids of each nesting level, and column levels+1
			// holds the tag name. After these, a column named type opens an element, one named
			// value closes the start tag and adds the content, and any other non-empty column
			// becomes an attribute. When a level's id differs from the previous row, its closing
			// tag is stacked and written before the next row's content. The whole document goes
			// into one new column, and any exception leaves the operator without output.
			int levels = comp.getLevel();
			int numRows = inputTable.getNumberOfTuples();
			int numCols = inputTable.getNumberOfColumns();
			Hashtable hash = new Hashtable();
			StringBuffer resultDoc = new StringBuffer();
			Stack tagStack = new Stack();

			for (int i = 1; i <= numRows; i++) {
				for (int j = 1; j <= numCols; j++) {
					String previousId = new String("");
					String currentId = new String("");
					try {
						currentId = ((XATDataValue) inputTable.getValue(j, i))
								.convertToString();
						if (i > 1) {
							previousId = ((XATDataValue) inputTable.getValue(j,
									i - 1)).convertToString();
						} else {
							previousId = new String("");
						}
					} catch (Exception e) {
						System.out
								.println("could not store id's for comparison\n"
										+ e);
					}

					if (j <= levels) {
						if (hash.containsKey(new Integer(j))
								&& !currentId.equals(previousId)) {
							tagStack.push("</" + hash.get(new Integer(j)) + ">");
							hash.remove(new Integer(j));
						}
						if (!hash.containsKey(new Integer(j))) {
							try {
								if (((XATDataValue) inputTable.getValue(j, i))
										.convertToString().length() != 0)
									hash.put(
											new Integer(j),
											((XATDataValue) inputTable
													.getValue(levels + 1, i))
													.convertToString());
							} catch (Exception e) {
								System.out.println(e);
							}
						}
					}// if level
					else {
						String colName = new String();
						if (j == levels + 1) {
							while (!tagStack.empty())
								resultDoc.append((String) tagStack.pop());
						}
						try {
							colName = inputTable.getColumnName(j);
						} catch (XATTableOutOfRangeException e) {
							System.out.println(e);
						}
						if (colName.equalsIgnoreCase("type")) {
							try {
								resultDoc.append("<"
										+ inputTable.getValue(j, i) + " ");
							} catch (Exception e) {
								System.out.println(e);
							}
						} else if (colName.equalsIgnoreCase("value")) {
							try {
								resultDoc.append(">"
										+ inputTable.getValue(j, i));
							} catch (Exception e) {
								System.out.println(e);
							}
						} else {
							try {
								if (((XATDataValue) inputTable.getValue(j, i))
										.convertToString() != "") {
									resultDoc
											.append(inputTable.getColumnName(j)
													+ "=");
									resultDoc.append("\"" + inputTable.getValue(j,i)+ "\"");
								}
							} catch (Exception e) {
								System.out.println(e);
							}
						}
					}
				}// for col

			}// for row
			// Tags still open after the last row are closed, deepest level first.
			for (int i = levels; i >= 1; i--) {
				if (hash.containsKey(new Integer(i))) {
					resultDoc.append("</" + hash.get(new Integer(i)) + ">");
				}
			}
			System.out.println("XML document: "+resultDoc.toString());
			Vector newCol = new Vector();
			newCol.add(resultDoc.toString());
			inputTable.appendColumn(comp.getOutputColumnName(), newCol);
			comp.setOutput(inputTable);
		} catch (Exception e) {
		}
	}

	/**
	 * Visits a NavCollection operator
	 * 
	 * @param n
	 *            the NavCollection operator to be visited
	 * @return null
	 */
	public Object visit(NavCollection n) throws ExecutionInvalidXATTreeException {
		try {
			String sBinding = n.getBinding();
			// The entry point must be a VarStep naming an input column. Each row's value becomes a
			// collection and is navigated. The whole result list goes into one cell of a new
			// column named by the binding, so the row count does not change. The input table is
			// extended in place.
			NavigationStep[] nsEntry = n.getEntryPoint(); // must be only one
			NavigationStep[] nsDestination = n.getDestination();

			// All entry paths start with VarStep($column)
			if (!(nsEntry[0] instanceof VarStep))
				throw new ExecutionInvalidXATTreeException(
						"Expecting Entry Point as a VarStep.");
			String sColumnName = nsEntry[0].getStepValue();

			XATTable xtabInput;
			try {
				xtabInput = (XATTable)n.getPrimaryDataSource();
			} catch (XATNodeDoesNotExistException e) {
				throw new ExecutionInvalidXATTreeException(
						"Missing Input Table.");
			}

			int iEntryCol = xtabInput.getColumnPosition(sColumnName);
			Vector inputColumn = xtabInput.getColumn(iEntryCol);
			Vector outputColumn = new Vector();
			String sOutputColumnName = sBinding;

			for (int i = 0; i < inputColumn.size(); i++) {
				XATDataValue value = (XATDataValue) inputColumn.elementAt(i);
				Vector collection = follow(value.convertToCollection(),
						nsDestination);
				outputColumn.addElement(collection);
			}

			xtabInput.appendColumn(sOutputColumnName);
			iEntryCol = xtabInput.getColumnPosition(sOutputColumnName);
			int iCursor = 1;
			for (int i = 0; i < outputColumn.size(); i++) {
                Vector vCollection = (Vector) outputColumn.elementAt(i);
                xtabInput.updateValue(iEntryCol, iCursor,
                                                new XATDataValueImp(vCollection));
				iCursor++;
			}

			n.setOutput(xtabInput);
		} catch (XATException e) {
			e.printStackTrace();
			throw new ExecutionInvalidXATTreeException(e.getMessage());
		}
		return null;
	}

	/**
	 * Visits a NavUnnest operator
	 * 
	 * @param n
	 *            the NavUnnest operator to be visited
	 * @return null
	 */
	public Object visit(NavUnnest n) throws ExecutionInvalidXATTreeException {
		XATTable xtabInput = new XATTableImp();
		XATTable xtabOutput = new XATTableImp();
		try {
            String sBinding = n.getBinding();
            NavigationStep[] nsEntry = n.getEntryPoint(); // must be only one
            NavigationStep[] nsDestination = n.getDestination();

            // All entry paths start with VarStep($column)
            if (!(nsEntry[0] instanceof VarStep)) {
                throw new ExecutionInvalidXATTreeException("Expecting Entry Point as a VarStep.");
            }
            String sColumnName = nsEntry[0].getStepValue();

            try {
                xtabInput = (XATTable) n.getPrimaryDataSource();
            } catch (XATNodeDoesNotExistException e) {
                throw new ExecutionInvalidXATTreeException("Missing Input Table.");
            }

            int iEntryCol = xtabInput.getColumnPosition(sColumnName);
            Vector inputColumn = xtabInput.getColumn(iEntryCol);
            Vector outputColumn = new Vector();
            String sOutputColumnName = sBinding;

            // Unnests, giving one output row per navigation result instead of one collection per
            // row. Without a destination, rows whose collection is empty are deleted from the
            // input first.
            for (int i = 0; i < inputColumn.size(); i++) {
                XATDataValue value = (XATDataValue) inputColumn.elementAt(i);
                // without destination, tuples with an empty collection are dropped
                if (nsDestination == null && value.convertToCollection().size() == 0) {
                        xtabInput.deleteTuple( i + 1);
                        i--;
                } else {
                    Vector collection = follow(value.convertToCollection(), nsDestination);
                    outputColumn.addElement(collection);
                }
            }

            xtabInput.appendColumn(sOutputColumnName);
            iEntryCol = xtabInput.getColumnPosition(sOutputColumnName);

            //this only works if nesting is Pre-Order-Depth-First !!!
            xtabOutput = xtabInput.cloneSchema();
            // One call per input row. Rows already emitted through recursion are skipped.
            for (int i = 0; i < outputColumn.size(); i++) {
				dfsPreOrder(xtabOutput,iEntryCol, xtabInput, inputColumn, outputColumn, i);
            }
           	n.setOutput(xtabOutput);
        } catch (XATException e) {
            e.printStackTrace(System.err);
            n.setOutput(xtabOutput);
            throw new ExecutionInvalidXATTreeException(e.getMessage());
        }
        return null;
    }

	/**
	 * Visits a Tagger operator
	 * 
	 * @param t
	 *            the Tagger operator to be visited
	 * @return null
	 */
	public Object visit(Tagger t) {
    	XATTable xtabInput = new XATTableImp();
		XATTable xtabOutput = new XATTableImp();
		try {
			xtabInput = (XATTable)t.getPrimaryDataSource();
			xtabOutput = xtabInput.cloneSchema();

			t.getNode();
			String sName = t.getOutputColumnName();
			xtabOutput.appendColumn(sName);

		} catch (XATException e) {
			e.printStackTrace();
		}

		Vector origTmpl = new Vector();
		// A ListPattern is used as it is, and a DOMPattern is first turned into one.
		if(t.getPattern() instanceof ListPattern){
			origTmpl=((ListPattern)t.getPattern()).getList();
		}
		//otherwise, create a listpattern from the dompattern
		if(t.getPattern() instanceof DOMPattern){
			ListPattern lp=((DOMPattern)t.getPattern()).toListPattern(
					((DOMPattern)t.getPattern()).getRoot());
			origTmpl=lp.getList();
		}

		  // new template vector which will contain
		  // ColumnRef's for ColumnName's and the original string
		  // for string literals
		  Vector template = new Vector(origTmpl.size());

		  // loop over each element of the template looking up
		  // all the column names
		  for( int i = 0; i < origTmpl.size(); i++ ) {
		      Object el = origTmpl.elementAt(i);
			    if( el instanceof String) {
			        // an inner string constant
			        template.add( el );
			    } else if( el instanceof ColumnName) {
			        // retrieve reference to the correct input column
			        ColumnRef cr = lookupColumn( t.getNode(), ((ColumnName)el).getColumnName());
			        if( cr == null) {
			        	throw new RuntimeException( "Cannot find column " + el.toString());
			        } else {
			        	template.add( cr );
			        }
			    } else {
			        throw new RuntimeException( "invalid list element " + el.toString());
			    }
		  }

		  // size of resulting table
		  int resColumnNum = xtabOutput.getNumberOfColumns();
		  int resTupleNum;
		  try {
		    resTupleNum =((XATTable)((XATNode) t.getNode().getChild(0)).
				  getOperator().getOutputDataSource()).getNumberOfTuples();
		  } catch( XATNodeDoesNotExistException xnodnee) {
		    throw new RuntimeException( xnodnee.toString());
		  }

		  // create an array of column references corresponding to
		  // the input data model
		  ColumnRef inputColRef[] = new ColumnRef[resColumnNum - 1];
		  // Every output column except the last must exist in the single child's output; the last
		  // is the new column.
		  for( int i = 1; i < resColumnNum; i++) {
		    try {
		    	inputColRef[i-1] = lookupColumn( t.getNode(), xtabOutput.getColumnName(i));
		      if( inputColRef[i-1] == null) {
		        throw new RuntimeException( "input dm does not have column: " + xtabOutput.getColumnName(i));
		      }
		    } catch( XATTableOutOfRangeException xtoore) {
		        throw new RuntimeException( xtoore.toString());
		    }
		  }

		  // the current tuple
		  Vector tuple = new Vector(resColumnNum);
		  tuple.setSize( resColumnNum);

		  // loop over each result tuple copying the passed through
		  // columns and writing out the new element into the last
		  // column
		  for( int i = 0; i < resTupleNum; i++) {
		    for( int j = 0; j < resColumnNum - 1; j++) {
				tuple.set(j, inputColRef[j].getCell(i+1));
			}

			// construct the new element
		    StringBuffer value = new StringBuffer();

		    for (Enumeration e = template.elements(); e.hasMoreElements();) {
		      Object o = e.nextElement();
		      if( o instanceof String) {
		        value.append( (String)o);
		      } else {
		        value.append( ((ColumnRef)o).getCell(i+1));
		      }
		    }

		    // append the value to the last column of tuple
		    tuple.set(resColumnNum-1, new XATDataValueImp(value.toString()));

		    // append the tuple to the table
		    xtabOutput.appendTuple(tuple);
		  }

		t.setOutput(xtabOutput);
		return null;

	}

	/**
	 * Visits an XMLDifference operator
	 * 
	 * @param xdiff
	 *            the XMLDifference operator to be visited
	 * @return null
	 */
	public Object visit(XMLDifference xdiff) throws XATNodeDoesNotExistException, XATTableSchemaNoMatchException {
		// The input is deep-cloned and deduplicated first, so the child's output is not changed.
		XATTable xtbOutputPosDup = (XATTable)(xdiff.getPrimaryDataSource().deepCloneDataSource());

		XATTable xtbOutput = removeDuplicates(xtbOutputPosDup);

		int iTupleCount = xtbOutput.getNumberOfTuples();
		Vector outColNames = xtbOutput.getColNames(); 
		//xtbOutput now is a table with two columns
		//We compare tuple by tuple and return the values of the first column
		//that do not appear in the second column

		int colCount = xtbOutput.getNumberOfColumns();

		//given that it's XMLDifference so number of columns = 2
		if(colCount != 2)
			throw new XATTableSchemaNoMatchException();

		// The output has both input columns plus a new one. For each row, the new cell holds the
		// members of the first column that are not found in the second. A scalar is treated as a
		// one-member collection. Example: {a,b,c} and {b} give {a,c}.
		String outColName = xdiff.getOutputColumnName();

		XATTable newXMLDifference = new XATTableImp();
		newXMLDifference.setName(xtbOutput.getName());

		for(int n = 0; n < outColNames.size(); n++)
		{
			try {
				newXMLDifference.appendColumn((String)outColNames.elementAt(n));
			} catch (XATTableTupleNoMatchException e) {
				e.printStackTrace();
			} 
		}
		try {
			newXMLDifference.appendColumn(outColName);
			for(int i = 1; i <= iTupleCount; i++)
			{
				Vector newTuple = xtbOutput.getTuple(i);

				Vector firstColVec = new Vector();
				Vector secondColVec = new Vector();
				Vector newCell = new Vector();
				Object firstColObj = null;
				Object secondColObj = null;

				if(newTuple.elementAt(0) instanceof Vector)
				{
					firstColVec = (Vector)newTuple.elementAt(0);
					//Distinct the vector before doing the difference
					firstColVec = XATTableImp.collectionDistinct(firstColVec);
					newCell.addAll(firstColVec);
				}
				else
				{
					firstColObj = newTuple.elementAt(0);
					newCell.addElement(firstColObj);	
				}
				if(newTuple.elementAt(1) instanceof Vector)
				{
					secondColVec = (Vector)newTuple.elementAt(1);
					//Distinct the vector before doing the difference
					secondColVec = XATTableImp.collectionDistinct(secondColVec);
				}
				else
				{
					secondColObj = newTuple.elementAt(1);
				}

				if(firstColObj == null)
				{
					for(int j = 0; j < firstColVec.size() && !newCell.isEmpty(); j++)
					{
						if(secondColObj == null)
						{
							for(int m = 0; m < secondColVec.size(); m++)
							{
								if(firstColVec.elementAt(j).equals(secondColVec.elementAt(m)))
									newCell.removeElement(firstColVec.elementAt(j));
								if(newCell.isEmpty())
									break;
							}	
						}
						else
						{
							if(firstColVec.elementAt(j).equals(secondColObj))
								newCell.removeElement(firstColVec.elementAt(j));
						}
						if(newCell.isEmpty())
							break;
					}
				}
				else
				{
					if(secondColObj == null)
					{
						for(int m = 0; m < secondColVec.size(); m++)
						{
							if(firstColObj.equals(secondColVec.elementAt(m)))
								newCell.removeElement(firstColObj);
							if(newCell.isEmpty())
								break;
						}
					}
					else
					{
						if(firstColObj.equals(secondColObj))
							newCell.removeElement(firstColObj);
					}
				}

				newTuple.add(newCell);
				newXMLDifference.appendTuple(newTuple);
			}

		} catch (XATTableTupleNoMatchException e) {
			e.printStackTrace();
		} catch (XATTableEmptyException e) {
			e.printStackTrace();
		} catch (XATTableOutOfRangeException e) {
			e.printStackTrace();
		} catch (XATTableSchemaNoMatchException e) {
			e.printStackTrace();
		}

		//Now attach the difference to xtbOutput container
		xtbOutput = newXMLDifference;
		xdiff.setOutput(xtbOutput);
		return null;
	}

	/**
	 * Visits an XMLIntersection operator
	 * 
	 * @param xintersect
	 *            the XMLIntersection operator to be visited
	 * @return null
	 */
	public Object visit(XMLIntersection xintersect) throws XATNodeDoesNotExistException, XATTableSchemaNoMatchException {
		
		XATTable xtbOutputPosDup = (XATTable)(xintersect.getPrimaryDataSource().deepCloneDataSource());

		XATTable xtbOutput = removeDuplicates(xtbOutputPosDup);

		int iTupleCount = xtbOutput.getNumberOfTuples();
		Vector outColNames = xtbOutput.getColNames(); 

		//xtbOutput now is a table with two columns
		//We compare tuple by tuple and return the values common to both columns

		int colCount = xtbOutput.getNumberOfColumns();

		//given that it's XMLIntersection so number of columns = 2
		if(colCount != 2)
			throw new XATTableSchemaNoMatchException();
		

		//the result is added as a new column named by the operator's OutputColumnName
		String outColName = xintersect.getOutputColumnName();

		XATTable newXMLIntersection = new XATTableImp();
		newXMLIntersection.setName(xtbOutput.getName());

		for(int n = 0; n < outColNames.size(); n++)
		{
			try {
				newXMLIntersection.appendColumn((String)outColNames.elementAt(n));
			} catch (XATTableTupleNoMatchException e) {
				e.printStackTrace();
			} 
		}
		try {
			newXMLIntersection.appendColumn(outColName);
			
			// Each row gets the members of the first column that equal a member of the second.
			// Both are made distinct first, so {a,b,c} and {b,c,d} give {b,c}.
			for(int i = 1; i <= iTupleCount; i++)
			{
				Vector newTuple = xtbOutput.getTuple(i);
				
				Vector firstColVec = new Vector();
				Vector secondColVec = new Vector();
				Vector newCell = new Vector();
				Object firstColObj = null;
				Object secondColObj = null;
				
				if(newTuple.elementAt(0) instanceof Vector)
				{
					firstColVec = (Vector)newTuple.elementAt(0);
					//Distinct the vector before doing the intersection
					firstColVec = XATTableImp.collectionDistinct(firstColVec);
				}
				else
				{
					firstColObj = newTuple.elementAt(0);
				}
				if(newTuple.elementAt(1) instanceof Vector)
				{
					secondColVec = (Vector)newTuple.elementAt(1);					
					//Distinct the vector before doing the intersection
					secondColVec = XATTableImp.collectionDistinct(secondColVec);
				}
				else
				{
					secondColObj = newTuple.elementAt(1);
				}
				
				if(firstColObj == null)
				{
					for(int j = 0; j < firstColVec.size(); j++)
					{						
						if(secondColObj == null)
						{
							for(int m = 0; m < secondColVec.size(); m++)
							{
								if(firstColVec.elementAt(j).equals(secondColVec.elementAt(m)))
									newCell.add(firstColVec.elementAt(j));
							}	
						}
						else
						{
							if(firstColVec.elementAt(j).equals(secondColObj))
								newCell.add(firstColVec.elementAt(j));
						}
					}
				}
				else
				{
					if(secondColObj == null)
					{
						for(int m = 0; m < secondColVec.size(); m++)
						{
							if(firstColObj.equals(secondColVec.elementAt(m)))
								newCell.add(firstColObj);
						}
					}
					else
					{
						if(firstColObj.equals(secondColObj))
							newCell.add(firstColObj);
					}
				}
				
				newTuple.add(newCell);
				newXMLIntersection.appendTuple(newTuple);
			}
		
		} catch (XATTableTupleNoMatchException e) {
			e.printStackTrace();
		} catch (XATTableEmptyException e) {
			e.printStackTrace();
		} catch (XATTableOutOfRangeException e) {
			e.printStackTrace();
		} catch (XATTableSchemaNoMatchException e) {
			e.printStackTrace();
		}

		//Now attach the intersection to xtbOutput container
		xtbOutput = newXMLIntersection;
		xintersect.setOutput(xtbOutput);
		return null;
	}

	/**
	 * Visits an XMLUnion operator
	 * 
	 * @param xun
	 *            the XMLUnion operator to be visited
	 * @return null
	 */
	public Object visit(XMLUnion xun) throws XATNodeDoesNotExistException {
		XATTable xtbOutput = (XATTable)xun.getPrimaryDataSource();
		int iTupleCount = xtbOutput.getNumberOfTuples();
		//for each tuple, the values of the union columns are collected into one new cell

		String[] unionColNames = xun.getColumnNames();
		xtbOutput.getNumberOfColumns();

		String outColName = xun.getOutputColumnName();
		//add the column with the output column name to our table
		try {
			xtbOutput.appendColumn(outColName);

			int outIndex = xtbOutput.getColumnPosition(outColName);
			// Adds, in place, a column whose cell in each row collects the values of the union
			// columns in the given order.
			for(int i = 1; i <= iTupleCount; i++)
			{
				XATDataValue newCell = new XATDataValueImp();

				for(int j = 0; j < unionColNames.length; j++)
				{
					XATValue value = xtbOutput.getValue(xtbOutput.getColumnPosition(unionColNames[j]), i);
					newCell.add(value);
				}
				xtbOutput.updateValue(outIndex, i, newCell);
			}
		} catch (XATTableTupleNoMatchException e) {
			e.printStackTrace();
		} catch (XATTableEmptyException e) {
			e.printStackTrace();
		} catch (XATTableOutOfRangeException e) {
			e.printStackTrace();
		} catch (XATTableSchemaNoMatchException e) {
			e.printStackTrace();
		}

		//Now attach the union to xtbOutput container
		xun.setOutput(xtbOutput);
		return null;
	}

	/**
	 * Runs the whole tree, starting from its root.
	 */
	public Object visit(XATTree tree) {
		return (visit(tree.getRoot()));
	}

	public Object visit(XATNode xnoObj) {
		// Post-order walk: all children run before this node's operator, which reads their
		// outputs.
		XATNode[] xnaChildren = xnoObj.getOpChildren();

		for (int i = 0; i < xnaChildren.length; i++) {
			// postfix
			visit(xnaChildren[i]);
		}

        if( isDebug()) {
        	System.out.println(xnoObj.getOperator());
		}

        // keep copies of the children outputs, so that executing this operator
        // does not change them
        Vector cloneXATTables = new Vector();
        // Select, Expose, NavCollection, Aggregate and other operators change their input table in
        // place. When the ExecuteVisitor_KeepClone property is set, deep copies of the child
        // outputs are taken first and put back afterwards, so a child's output reads the same
        // after its parent has run. A child without output is restored as an empty table.
        if(isKeepClone()) {
            for (int i = 0; i < xnaChildren.length; i++) {
                Object datasource = DeepCopyMaker.makeDeepCopy(xnaChildren[i].getOperator().getOutputDataSource());
                if( datasource != null) {
                    cloneXATTables.add( datasource);
                } else {
                    cloneXATTables.add( new XATTableImp());
                }
            }
        }

		visit(xnoObj.getOperator());

		if(isKeepClone()) {
	        for (int i = 0; i < xnaChildren.length; i++) {
	            xnaChildren[i].getOperator().setOutput((XATDataSource)cloneXATTables.elementAt(i));
	        }
		}

        if( isDebug() && isShowTable()){
			XATDataSource result = xnoObj.getOperator().getOutputDataSource();
			System.out.println(result);
		}
		return null;
	}

	public Object visit(Object object) {
		if (object == null) {
			return dispatch();
		}
		// Looks up, by the runtime class of object, the method to invoke reflectively. An
		// exception thrown inside it is printed. It ends the process with status 1 when the
		// AbortOnException property is set. Otherwise execution goes on with whatever output the
		// operator had.
		Method m = getMethod(object.getClass());
		try {
			return m.invoke(this, new Object[] { object });
		} catch (InvocationTargetException e) {
			e.getTargetException().printStackTrace();
			if(isAbort()) {
			    System.out.println( "System Abort!!!");
				System.exit(1);
			}
			return dispatch(object);
		} catch (IllegalAccessException e) {
			return dispatch(object);
		} catch (IllegalArgumentException e) {
			return dispatch(object);
		}
	}

}
