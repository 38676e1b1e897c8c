package edu.wpi.cs.dsrg.xmldb.xat.common.operator.updateoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATNodeDoesNotExistException;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATTable;

/**
 * Implements the replace operator.
 */
public class ReplaceImp
        extends UpdateOperatorImp
        implements Replace {

    /**
     * The PCDATAContent
     */
    String PCDATAContent;

    /**
     * If replacing with variable, then the replacing variable
     */
    String replacingVariable;

    /**
     * The Type of Update function this will indicate what type of replcae the operator is doing simple function or
     * function with reference
     */
    protected int updateFunction = 2;

    /**
     * The arguments of the function
     */
    protected String[] funcArgs;

    /**
     * Default constructor.
     * 
     * @param xnodInit parent of this operator
     */
    public ReplaceImp(XATNode xnodInit) {
        super(xnodInit);
    }

    /**
     * Constructor with a context and a variable.
     * 
     * @param xnodInit parent
     * @param contextInit context
     * @param variableInit variable
     */
    public ReplaceImp(XATNode xnodInit, String contextInit, String variableInit) {
        super(xnodInit);
        context = contextInit;
        variable = variableInit;
        // The explicit null records that this operator has no replacing variable; the field would
        // be null without it as well.
        replacingVariable = null;
    }

    /**
     * Custom constructor with replacing variable.
     * 
     * @param xnodInit parent
     * @param contextInit context
     * @param variableInit variable to test predicate against
     * @param repVar variable to replace with
     */
    public ReplaceImp(XATNode xnodInit, String contextInit, String variableInit, String repVar) {
        super(xnodInit);
        context = contextInit;
        variable = variableInit;
        replacingVariable = repVar;
    }

    /**
     * Constructor with context, variable and update function parameters.
     * 
     * @param xnodInit
     * @param contextInit
     * @param variableInit
     * @param updateFunctionInit
     * @param params
     */
    public ReplaceImp(XATNode xnodInit, String contextInit, String variableInit, int updateFunctionInit, String[] params) {
        super(xnodInit);
        context = contextInit;
        variable = variableInit;
        // Only this constructor sets updateFunction and funcArgs; the others keep 2 and null. The
        // params array is stored without copying.
        this.updateFunction = updateFunctionInit;
        this.funcArgs = params;
    }


    /**
     * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.updateoperator.Replace#getPCDATAContent()
     */
    public String getPCDATAContent() {
        return PCDATAContent;
    }

    /**
     * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.updateoperator.Replace#getRight()
     * @return the right table
     */
    public XATTable getRight() throws XATNodeDoesNotExistException {
        try {
            // The right table comes from child 1 of the owning node. A missing child is rethrown
            // as a fresh XATNodeDoesNotExistException without the original as its cause.
            return ((XATNode) this.xnodOwner.getChild(1)).getOperator().getOutput();
        } catch (XATNodeDoesNotExistException e) {
            throw new XATNodeDoesNotExistException();
        }
    }

    /**
     * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.updateoperator.Replace#getUpdateFunction()
     */
    public int getUpdateFunction() {
        return updateFunction;
    }

    /**
     * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.updateoperator.Replace#getFuncArgs()
     */
    public String[] getFuncArgs() {
        // This returns the stored array itself, not a copy.
        return funcArgs;
    }

    /**
     * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.updateoperator.Replace#getReplacingVariable()
     */
    public String getReplacingVariable() {
        return replacingVariable;
    }


    /**
     * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.updateoperator.Replace#setFuncArgs(java.lang.String[])
     */
    public void setFuncArgs(String[] funArgs) {
        this.funcArgs = funArgs;
    }

    /**
     * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.updateoperator.Replace#setPCDATAContent(java.lang.String)
     */
    public void setPCDATAContent(String pcdata) {
        this.PCDATAContent = pcdata;
    }

    /**
     * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.updateoperator.Replace#setReplacingVariable(java.lang.String)
     */
    public void setReplacingVariable(String repVar) {
        this.replacingVariable = repVar;
    }

    /**
     * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.updateoperator.Replace#setUpdateFunction(int)
     */
    public void setUpdateFunction(int updateFunc) {
        updateFunction = updateFunc;
    }

}
