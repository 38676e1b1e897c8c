/*
 * Works out which columns or variables each XAT operator reads, and returns them as a set of
 * names. visit(XATNode) hands the node's operator to the overload for its type, and both dispatch
 * methods return an empty set. Operators built on expressions collect column references from their
 * condition tree through expressionConsumed. GroupBy also gathers what every node of its nested
 * tree consumes, through aggregateConsumed. Navigation operators whose entry step is not a
 * variable return null instead of a set.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.schemacleanup;

import edu.wpi.cs.dsrg.xmldb.xat.common.expression.BinExpression;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.Expression;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.TerminalExpression;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.UniExpression;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.ColumnName;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.Expose;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.FOR;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.Merge;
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
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NavigationStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.VarStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.InheritableVisitor;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.HashSet;
import java.util.Set;

public class ConsumedVisitor extends InheritableVisitor {

    public ConsumedVisitor(){
    }


    /**
     * Traverse the subtree from the current XATNode
     *
     */

    private Set aggregateConsumed(XATNode node){
        // Unions this node's own consumed set with those of every descendant, depth first. A null
        // own set, as from a navigation entry that is not a variable, is skipped.
        Set s = new HashSet();
        Set own = (Set)visit(node);
        if(own!=null) s.addAll(own);

        XATNode[] children = node.getOpChildren();
        for(int i=0;i<children.length;i++)
             s.addAll(aggregateConsumed(children[i]));

        return s;
    }

    public Object dispatch(){
        return new HashSet();
    }

    public Object dispatch(Object o){
        return new HashSet();
    }

    private Set expressionConsumed(Expression e){
        // Walks the expression tree. A binary node unions both sides, so a column $a on the left
        // and a non-column terminal on the right gives {$a}. A unary node passes its operand
        // through, a terminal of another type gives an empty set, and any other expression class
        // gives null.
        if (e instanceof BinExpression){
                 BinExpression be = (BinExpression)e;
                 Set s = new HashSet(expressionConsumed(be.getLeft()));
                 s.addAll(expressionConsumed(be.getRight()));
                 return s;
        }else if (e instanceof UniExpression){
                 return expressionConsumed(((UniExpression)e).getExpression());
        }else if (e instanceof TerminalExpression){
                 // type 2 marks a column reference
                 if(((TerminalExpression)e).getType()==2){
                    ColumnName cn = (ColumnName)((TerminalExpression)e).getValue();
                    return oneElementSet(cn.getColumnName());
                 }else return new HashSet();
        }else return null;

    }

    private  Set oneElementSet(Object o){
        Set s = new HashSet();
        s.add(o);
        return s;
    }

    public Object visit(Expose e){
        return oneElementSet(e.getColumnName());
    }

    public Object visit(FOR f){
        // Only the first of the FOR's column names counts as consumed.
        return  oneElementSet(f.getColumnNames()[0]);
    }

    public Object visit(Function f){
        Object[] o = f.getParams();
        Set s = new HashSet();
        // A column-name parameter adds its name, and an expression parameter adds every column it
        // references. Parameters of any other type are ignored.
        for(int i=0;i<o.length;i++){

            if(o[i] instanceof ColumnName)
                s.add(((ColumnName)o[i]).getColumnName());

            else if(o[i] instanceof Expression)
                   s.addAll(expressionConsumed((Expression)o[i]));

        }
        return s;
    }

    public Object visit(Merge m){
        // Merge consumes no named column at this level, and neither do Source, SQLStmt,
        // CartesianProduct, Intersection, OuterUnion, Union, Aggregate and Composer below.
        Set s = new HashSet();
        return s;
    }

    public Object visit(NameColumn nc){
        return oneElementSet(nc.getOriginalColumnName());
    }

    public Object visit(Source s){
        return new HashSet();
    }

    public Object visit(SQLStmt sqlstmt){
        return new HashSet();
    }

    public Object visit(CartesianProduct cp){
        return new HashSet();
    }

    public Object visit(Distinct d){
        return oneElementSet(d.getInputColumnName());
    }

    public Object visit(GroupBy gb){
        Set s = new HashSet();
        String[] strings = gb.getColumnNames();
        // Grouping columns are consumed directly. Every column consumed anywhere in the nested
        // tree is also attributed to the GroupBy, so a nested node reading $x adds $x here.
        for(int i=0;i<strings.length;i++){
            s.add(strings[i]);
        }

        XATTree tree = gb.getXATTree();
        s.addAll(aggregateConsumed(tree.getRoot()));

        return s;
    }

    public Object visit(Intersection i){
        return new HashSet();
    }

    public Object visit(Join j){
        // Returns the columns named in the join condition, or null if expressionConsumed does not
        // handle the condition's expression class.
        return expressionConsumed(j.getExpression());
    }

    public Object visit(OrderBy ob){
        String[] columns = ob.getColumnNames();
        Set s = new HashSet();
        for(int i=0;i<columns.length;i++)
            s.add(columns[i]);
        return s;
    }

    public Object visit(OuterUnion ou){
        return new HashSet();
    }

    public Object visit(Project p){
        String[] columns = p.getColumnNames();
        Set s = new HashSet();
        for(int i=0;i<columns.length;i++)
            s.add(columns[i]);
        return s;
    }

    public Object visit(Select s){
        // Same rule as Join, applied to the selection predicate.
        return expressionConsumed(s.getExpression());
    }

    public Object visit(Union u){
        return new HashSet();
    }

    public Object visit(Aggregate a){
        return new HashSet();
    }

    public Object visit(Composer comp){
        return new HashSet();
    }

    public Object visit(NavCollection n){

        // Only the first entry step is inspected. A VarStep yields its step value as the one
        // consumed name, and any other step yields null, which aggregateConsumed and
        // CompleteSchemaVisitor check for.
        NavigationStep ns = n.getEntryPoint()[0];

        if(ns instanceof VarStep)
            return oneElementSet(ns.getStepValue());
        else
            return null;

    }

    public Object visit(edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.NavUnnest n){

        // Same rule as NavCollection.
        NavigationStep ns = n.getEntryPoint()[0];

        if(ns instanceof VarStep)
            return oneElementSet(ns.getStepValue());
        else
            return null;

    }

    public Object visit(Tagger t){
        // Every column name used by the tagging pattern is consumed.
        String[] names = t.getPattern().getColumnNames();
        Set s = new HashSet();
        for(int i=0;i<names.length;i++)
            s.add(names[i]);
        return s;
    }

    public Object visit(XMLUnion xu){
        // Each listed column is consumed, and duplicate names collapse in the set.
        String[] columns = xu.getColumnNames();
        Set s = new HashSet();
        for(int i=0;i<columns.length;i++)
            s.add(columns[i]);
        return s;
    }

    public Object visit(XATNode node){
        // Hands the node's operator to visit, so the operator-specific overload computes the set.
        return visit(node.getOperator());
    }

    public static boolean isDebug(){
        // Debug is on when DEBUG_SchemaCleanUp is set to any value; the value itself is not read.
        if(System.getProperty("DEBUG_SchemaCleanUp")!=null){
            return true;
        }else return false;
    }
}
