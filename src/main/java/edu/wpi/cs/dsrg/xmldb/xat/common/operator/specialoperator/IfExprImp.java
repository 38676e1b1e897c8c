package edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.expression.Expression;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATMultiSourceOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

/**
 * This class implements the <code>IfExpr</code> interface.
 * 
 *  
 * @see XATOperatorImp
 * @see IfExpr
 */

public class IfExprImp extends XATMultiSourceOperatorImp implements IfExpr {
    /**
     * The condition and both branches stay null until their setters run; the constructor sets none
     * of them.
     */
    Expression ifE;
    XATTree thenE;
    XATTree elseE;

    /**
     * Creates an IfExprImp associated with the given XATNode
     * @param init
     */
    public IfExprImp(XATNode init) {
        // Sources come from the multi-source base; the IF parts are attached afterward through the
        // setters.
        super(init);
    }

    /**
     * This method returns the ELSE portion of the if statement
     */
    public XATTree getElseXAT() {
        return elseE;
    }

    /**
     * This method returns the IF boolean condition of the if statement
     */
    public Expression getIfExpr() {
        return ifE;
    }

    /**
     * This method returns the THEN portion of the if statement
     */
    public XATTree getThenXAT() {
        return thenE;
    }

    /**
     * This method sets the ELSE portion of the if statement
     * @param elseXAT
     */
    public void setElseXAT(XATTree elseXAT) {
        elseE = elseXAT;
    }

    /**
     * This method sets the IF boolean condition of the if statement
     * @param expr
     */
    public void setIfExpr(Expression expr) {
        ifE = expr;
    }

    /**
     * This method sets the THEN portion of the if statement
     */
    public void setThenXAT(XATTree thenXAT) {
        thenE = thenXAT;
    }


}
