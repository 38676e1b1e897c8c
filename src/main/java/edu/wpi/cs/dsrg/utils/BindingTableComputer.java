/*
 * Builds a binding table for an XAT operator tree by walking it from the root with a visitor. Each
 * operator that produces a column records that column's value as navigation steps or a list
 * pattern, then visits its children. FOR and GroupBy first walk the nested tree they carry. Source
 * is a leaf and ends its branch. Any operator without its own visit records nothing but passes the
 * walk on to its children. Both fields are set by computeBindingTable, so the visits depend on it
 * being called first.
 */
package edu.wpi.cs.dsrg.utils;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.ColumnName;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.FOR;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.NameColumn;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.Source;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.function.Function;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.GroupBy;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.NavUnnest;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Navigate;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Tagger;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NavigationStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NavigationStepImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NodeStepImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.StringStepImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.VarStepImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.DOMPattern;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.ListPattern;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.InheritableVisitor;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.Vector;

/** 
 * Compute Binding Table
 */
public class BindingTableComputer extends InheritableVisitor
{
    /**
     * The outer tree being walked. Source looks up existing bindings in this tree's own binding
     * table. FOR and GroupBy use local variables for their nested trees, so this field stays the
     * outer tree even while a nested tree is walked.
     */
    private XATTree xat;
    /**
     * The table being filled. Each call to computeBindingTable replaces it, so a table returned
     * earlier is not changed by a later call.
     */
    private BindingTable bindingTable;

    /**
     * Compute the binding table from beginning
     */
    public BindingTable computeBindingTable(XATTree xatTree)
    {
        xat = xatTree;
        bindingTable = new BindingTable();

        // The walk records bindings top-down: a parent's column is recorded before the columns of
        // its children.
        visit(xat.getRoot().getOperator());

        return bindingTable;
    }

    /** for empty class */
    public Object dispatch()
    {
        return null;
    }

    /** Operators without their own visit: no binding is computed, only the children are visited */
    public Object dispatch(Object obj)
    {
	
		// Any value of this system property turns the message on.
		if(System.getProperty("DEBUG_BindingTableComputer")!=null)
	    	System.err.println("Dispatch!! BindingTable not computed for "+obj.getClass().toString());
	
        // The cast assumes every dispatched object is an operator. Recording nothing here still
        // lets the walk reach the operators below.
        XATOperator op = (XATOperator) obj;
        XATNode[] children = op.getNode().getOpChildren();
	
        for (int i = 0; i < children.length; i++) {
            visit(children[i].getOperator());
        }

        return null;
    }

    public Object visit(FOR forOp)
    {
        // step 1. visit the XATTre functions
        XATTree xat = forOp.getXtreFunctions();
        // The nested function tree is walked before the children, so its bindings are recorded
        // first.
        visit(xat.getRoot().getOperator());

        // step 2. compute others
        XATNode[] children = forOp.getNode().getOpChildren();
        for (int i = 0; i < children.length; i++) {
            visit(children[i].getOperator());
        }

        return null;
    }

    public Object visit(Function func)
    {
        Object[] params = func.getParams();
        NavigationStep[] steps = new NavigationStep[params.length];
        for (int i = 0; i < params.length; i++) {
            // Column references become variable steps and other parameters become literal string
            // steps. For example, params [column $a, "x"] give [VarStep($a), StringStep("x")].
            if (params[i] instanceof ColumnName) {
                steps[i] = new VarStepImp(((ColumnName) params[i]).getColumnName());
            } else {
                steps[i] = new StringStepImp(params[i].toString());
            }
        }

        bindingTable.updateVariableTable(func.getOutputColumnName(), steps);

        // step2. compute others
        XATNode[] children = func.getNode().getOpChildren();
        for (int i = 0; i < children.length; i++) {
            visit(children[i].getOperator());
        }

        return null;
    }

    public Object visit(NameColumn name)
    {
        String oldName = name.getOriginalColumnName();
        String newName = name.getNewColumnName();

        // A rename to the same name, or one with no original name, records nothing. Renaming $b to
        // $c records $c as a single variable step $b.
        if (oldName != null && !newName.equals(oldName)) {
            bindingTable.updateVariableTable(newName,
                    new NavigationStep[] { new VarStepImp(oldName), });
        }

        // step2. compute others
        XATNode[] children = name.getNode().getOpChildren();
        for (int i = 0; i < children.length; i++) {
            visit(children[i].getOperator());
        }

        return null;
    }

    public Object visit(Source source)
    {
        NavigationStep[] value = null;

        // A binding already present in the outer tree's table is reused. Otherwise the column is
        // bound to a single SOURCE node step.
        BindingTable btable = xat.getBindingTable();
        if (btable != null)
            value = btable.getVariableValue(source.getOutputColumnName());

        if (value == null)
            value = new NavigationStepImp[] { new NodeStepImp("SOURCE") };

        bindingTable.updateVariableTable(source.getOutputColumnName(), value);

        return null;
    }

    public Object visit(GroupBy groupby)
    {
        XATTree xat = groupby.getXATTree();

        // Unlike FOR, the nested tree is walked only when it has a root with an operator.
        if (xat.getRoot() != null && xat.getRoot().getOperator() != null)
            visit(xat.getRoot().getOperator());

        XATNode[] children = groupby.getNode().getOpChildren();
        for (int i = 0; i < children.length; i++) {
            visit(children[i].getOperator());
        }

        return null;
    }

    public Object visit(Navigate nav)
    {
        NavigationStep[] entrypoint = nav.getEntryPoint();
        NavigationStep[] destination = nav.getDestination();
        Vector value = new Vector();

        // The value is the entry-point steps followed by the destination steps. For example, entry
        // [a, b] and destination [c] give [a, b, c].
        for (int i = 0; i < entrypoint.length; i++)
            value.addElement(entrypoint[i]);

        if (destination != null) {
            for (int i = 0; i < destination.length; i++)
                value.addElement(destination[i]);

        } else {
            // With no destination, NavUnnest ends the path with an UNNEST node step. Any other
            // navigation only warns and records the entry point alone.
            if (nav instanceof NavUnnest) 
                value.addElement(new NodeStepImp("UNNEST"));
            else
                System.err.println("WARNING: Empty Destination. It might be used in NavUnnest.");
            
        }

        bindingTable.updateVariableTable(nav.getOutputColumnName(),
                (NavigationStep[]) value.toArray(new NavigationStep[0]));

        XATNode[] children = nav.getNode().getOpChildren();
        for (int i = 0; i < children.length; i++) {
            visit(children[i].getOperator());
        }

        return null;
    }

    public Object visit(Tagger tag)
    {
        ListPattern lp = null;
        // A DOM pattern is converted to a list pattern starting at its root, so the table always
        // stores a ListPattern for taggers.
        if (tag.getPattern() instanceof DOMPattern)
            lp = ((DOMPattern) tag.getPattern()).toListPattern(
					((DOMPattern)tag.getPattern()).getRoot());
        else
            lp = (ListPattern) tag.getPattern();

        bindingTable.updateVariableTable(tag.getOutputColumnName(), lp);

        // step2. compute others
        XATNode[] children = tag.getNode().getOpChildren();
        for (int i = 0; i < children.length; i++) {
            visit(children[i].getOperator());
        }

        return null;
    }
}
