/*
 * Operator holding one XQuery statement string that can be read and replaced. accept does nothing,
 * so visitors skip it, and toString prints the statement inside brackets.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.Visitor;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

public class XQueryStmtImp
        extends XATOperatorImp
        implements XQueryStmt {

    protected String sXQueryStmt, sOrgColumnName;

    /**
     * Leaves the statement null, so toString yields "XQuery[null]" until setStmt is called.
     */
    public XQueryStmtImp(XATNode xnodInit) {
        super(xnodInit);
    }


    public XQueryStmtImp(XATNode xnodInit, String sXQueryStmtInit) {
        super(xnodInit);
        sXQueryStmt = sXQueryStmtInit;
    }

    public void accept(Visitor vstVisitor) {
        // XQuery statement operators are not dispatched to visitors
    }


    public String getStmt() {
        return sXQueryStmt;
    }

    public void setStmt(String newXQuery) {
        sXQueryStmt = newXQuery;
    }

    public String toString() {
        return ("XQuery[" + sXQueryStmt + "]");
    }

}
