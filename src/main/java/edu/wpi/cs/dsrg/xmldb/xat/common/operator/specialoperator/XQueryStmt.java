/*
 * Special operator exposing a getter and setter for one statement string.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator;

public interface XQueryStmt extends SpecialOperator {
    public String getStmt();

    public void setStmt(String s);
}
