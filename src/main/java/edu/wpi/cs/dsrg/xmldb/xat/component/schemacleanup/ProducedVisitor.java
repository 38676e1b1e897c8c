/*
 * Computes the set of column names that an operator node introduces into its output. Most
 * operators give an empty set or a one-element set holding their output column. Source reads
 * column names from its table output for types 1 and 3, and SQLStmt parses the select list of its
 * statement text. GroupBy merges the produced sets of every node in its embedded tree via
 * aggregateProduced. Each overload here returns a Set, which PCMVisitor casts straight into
 * SchemaCleanupNode.produced.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.schemacleanup;

import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATTableOutOfRangeException;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.Expose;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.FOR;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.NameColumn;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.SQLStmt;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.Source;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.function.Function;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.CartesianProduct;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.Distinct;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.GroupBy;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.Intersection;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.Join;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.OrderBy;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.OuterUnion;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.Project;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.Select;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.Union;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Aggregate;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Composer;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.NavCollection;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.NavUnnest;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Tagger;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.XMLUnion;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.VarStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.InheritableVisitor;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATTable;

import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

public class ProducedVisitor extends InheritableVisitor {  
    /**
     * Unions the node's own produced set with those of all its descendants, depth first. For
     * example, a root producing {x} over children producing {y} and {} yields {x, y}. The cast
     * relies on each visit result being a Set.
     */
    private Set aggregateProduced(XATNode node) {
        Set s= new HashSet((Set)visit(node));
        XATNode[] children=node.getOpChildren();
        for (int i=0;i<children.length;i++){  
           s.addAll(aggregateProduced(children[i]));
        }
        return s;
       
    }
    /**
     * Answers with an empty set, which keeps every result castable to Set and adds no columns.
     */
    public Object dispatch(){
        return new HashSet(); 
    }
    public Object dispatch(Object o){
        return new HashSet(); 
    }
     public static boolean isDebug(){
         if (System.getProperty("DEBUG_SchemaCleanUp")!=null)
            return true;
         else
            return false;
     }   
     private Set oneElementSet(Object o){
        Set hs=new HashSet();
        hs.add(o);
        return hs;
     }
	 public Object visit(Expose node){
	 	String sName = node.getColumnName();
		return oneElementSet(sName);
	 }
	 public Object visit(FOR node){
	 	return new HashSet();
	 }
	 public Object visit(Function node){
      String sName = node.getOutputColumnName();
      return oneElementSet(sName);
	 }
	 public Object visit(NameColumn node){
		String sName = node.getNewColumnName();
		return oneElementSet(sName);
	 }
	 public Object visit(Source node){
	 	switch (node.getType()) {
	 		/*sources whose output is a table: every column is produced*/
	 		case 1:
            case 3:
                Set s = new HashSet();
                // Columns are numbered from 1 up to getNumberOfColumns inclusive. A column that
                // throws XATTableOutOfRangeException is skipped, so the scan continues.
                XATTable table=(XATTable)node.getOutputDataSource();
                int cols=table.getNumberOfColumns();
                for(int i=1;i<=cols;i++)
                {
                   try{
                        s.add(table.getColumnName(i));
                   }
                   catch(XATTableOutOfRangeException exy){}
                }
                
                return s;
            // Every other source type produces only its single output column.
            default:
		 String sName = node.getOutputColumnName();
		 return oneElementSet(sName);
         }
     
                
    } 
	/**
	 * Derives column names from the SELECT list of the statement text. The text is lowercased
	 * first, so the returned names are lowercase, and it must contain "from" after the select
	 * list. Trace: SELECT t.id, t.name AS "Full" FROM t becomes the list t.id, t.name as "full",
	 * split on commas. The first item has no " as " and keeps the part after the dot, id. The
	 * second keeps the text after "as ", trimmed and unquoted, full. The result is {id, full}.
	 */
	public Object visit(SQLStmt node){
        Set s = new HashSet();
        String sql=node.getStmt().toLowerCase();
        // Drops the one character before "from" (normally a space); the next line drops the word
        // "select" and the one character after it.
        String selClause=sql.substring(0,sql.indexOf("from")-1);
        selClause=selClause.substring(new String("select").length()+1);
        /*handle distinct*/
        int dindex=-1;
        // A leading "distinct" is removed only when whitespace follows it. So a list starting with
        // distinctval keeps that name, because its ninth character is v.
        if((dindex=selClause.indexOf("distinct"))==0&&selClause.length()>8&&Character.isWhitespace(selClause.charAt(8)))
            selClause=selClause.substring(new String("distinct").length()+1); 
        
        StringTokenizer strtok=new StringTokenizer(selClause,",");
        Vector columns=new Vector();
        while(strtok.hasMoreTokens())
           columns.addElement(strtok.nextToken());
        
        for(int i=0;i<columns.size();i++){
           String element=columns.elementAt(i).toString();
           String colName=element;
           System.out.println(colName);
            // An alias takes priority. Without one, everything up to the first dot is treated as a
            // table qualifier and removed.
            int pos=element.indexOf(" as ");
            if(pos!=-1){
               // pos+1 skips the leading space; the next line skips "as" and the space after it.
               colName=element.substring(pos+1);
               colName=colName.substring(new String("as").length()+1);
            }   
            else
            {
                pos=colName.indexOf('.');
                if(pos!=-1)
                    colName=colName.substring(pos+1);
            }   
            colName=colName.trim();
            // Quotes are stripped only when they enclose the whole name. The debug print below
            // runs either way, since it is not inside this if.
            if(colName.length()>0&&colName.charAt(0)=='\"'&&colName.charAt(colName.length()-1)=='\"')
                colName=colName.substring(1,colName.length()-1);
                if(isDebug())
                    System.out.println("minus quotes "+colName);
            s.add(colName);
         }
         return s;
        
	 }
	 public Object visit(CartesianProduct node){
	 	return new HashSet();
	 }
	 public Object visit(Distinct node){
	 	return new HashSet();
	 }
	 /**
	  * A GroupBy produces every column produced anywhere in its embedded tree.
	  */
	 public Object visit(GroupBy node){
	 	XATTree tree=node.getXATTree();
	 	return aggregateProduced(tree.getRoot());
          
	 }
	 /**
	  * Set operations, joins, filters, orderings, projections and Aggregate add no new column.
	  */
	 public Object visit(Intersection node){    
        return new HashSet();
	 }
	 public Object visit(Join node){
        return new HashSet();
	 }
	 public Object visit(OrderBy node){
        return new HashSet();
	 }
	 public Object visit(OuterUnion node){
        return new HashSet();
	 }
	 public Object visit(Project node){
        return new HashSet();
	 }
	 public Object visit(Select node){
        return new HashSet();
	 }
	 public Object visit(Union node){
        return new HashSet();
	 }
	 public Object visit(Aggregate node){
        return new HashSet();
	 }
	 /**
	  * Composer, NavCollection, NavUnnest, Tagger and XMLUnion each produce only their named
	  * output column.
	  */
	 public Object visit(Composer node){
          String sName = node.getOutputColumnName();
          return oneElementSet(sName);
	 }
	 public Object visit(NavCollection node){
          String sName = node.getOutputColumnName();
          return oneElementSet(sName);
	 }
	 public Object visit(VarStep node){
        return new HashSet();
	 }
	 public Object visit(NavUnnest node){
          String sName = node.getOutputColumnName();
          return oneElementSet(sName);
	 }
	 public Object visit(Tagger node){
          return oneElementSet(node.getOutputColumnName());
	 }
	 public Object visit(XMLUnion node){
          return oneElementSet(node.getOutputColumnName());
	 }
     public Object visit(XATNode node){
          return visit(node.getOperator());
	 }
}
