package edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.ColumnNameListImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.Visitor;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATTable;

import java.util.Vector;

/**
 * This class implements the <code>FOR</code> interface.
 *
 *
 * @see XATOperatorImp
 * @see FOR
 */

public class FORImp extends ColumnNameListImp implements FOR {

    /** The XAT expressions for the functions.
     */
    protected XATTree xtreFunctions;

    /**
     * Constructor for FORImp.
     *
     * @param xnodInit
     */
    public FORImp(XATNode xnodInit) {
        // Functions start null. vColNames is replaced with an empty Vector after super runs.
        super(xnodInit);
        xtreFunctions = null;
        vColNames = new Vector();
    }

    /**
     * Constructor for FORImp.
     *
     * @param xnodInit
     */
    public FORImp(XATNode xnodInit, XATTree xtreFuncInit) {
        super(xnodInit);
        xtreFunctions = xtreFuncInit;
        vColNames = new Vector();
    }

    /**
     * @see Visitor#accept(Visitor)
     */
    public void accept(Visitor visitor) {
    }


    /**
     * This method returns the inner for table.
     */
    public XATTable getInnerSource() {

        // Always returns null, whatever the operator holds.
        return null;
    }

    /**
     * This method returns the outer for table.
     */
    public XATTable getOuterSource() {

        // Always returns null, like getInnerSource.
        return null;
    }

    /**
     * This method returns the XAT for the function body.
     */
    public XATTree getXtreFunctions() {
        return xtreFunctions;
    }

    /**
     * This method sets the XAT for the function body.
     */
    public void setXtreFunctions(XATTree xat) {
        xtreFunctions = xat;
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        StringBuffer result = new StringBuffer();
        String[] binding = null;
        binding = this.getColumnNames();
        // Only the first binding is printed. This throws unless getColumnNames returns at least
        // one entry.
        result.append(new StringBuilder("FOR[").append("binding: ").append(binding[0]).append("]:").append(getOutputColumnName()).toString());
        return result.toString();
    }
}
