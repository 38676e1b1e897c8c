/*
 * Operator that carries a name string and an integer type alongside the node it wraps. Both
 * setters store the new value and return the old one, and accept does nothing, so visitors are
 * never dispatched to it.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.Visitor;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

public class SourceImp extends XATOperatorImp implements Source {
    protected String sName;
    protected int iType;

    /**
     * Starts with type 0 and an empty name until the setters or the other constructor supply
     * values.
     */
    public SourceImp(XATNode xnodInit) {
        super(xnodInit);
        iType = 0;
        sName = "";
    }


    public SourceImp(XATNode xnodInit, String sNameInit, int iTypeInit) {
        super(xnodInit);
        iType = iTypeInit;
        sName = sNameInit;
    }

    public void accept(Visitor vstVisitor) {
        // Source operators are not dispatched to visitors
    }

    public String getName() {
        return sName;
    }


    public int getType() {
        return iType;
    }

    /**
     * Returns the previous name, so setName("b") on a source named "a" returns "a".
     */
    public String setName(String newName) {
        String sTemp = sName;
        sName = newName;
        return sTemp;
    }


    public int setType(int newType) {
        int iTemp = iType;
        iType = newType;
        return iTemp;
    }

    public String toString() {
        return ("Source (" + getOutputColumnName() + ")[type: " + iType + ", name: " + sName + "]");
    }
}
