package edu.wpi.cs.dsrg.xmldb.xat.common.operator.updateoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATNodeDoesNotExistException;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATTable;

/**
 * Reperesent the insert update operation. <br>
 * 
 */
public class InsertImp
        extends UpdateOperatorImp
        implements Insert {

    /**
     * The relative variable used for comparison in order predicate
     */
    protected String relativeVariable;

    /**
     * The PCDATAContent of the update
     */
    protected String PCDATAContent;

    /**
     * The order predicate
     */
    protected int OrderPredicate;

    /**
     * The Type of Update function: used for update functions that contains references.
     */
    protected int updateFunction = UNKNOWN;

    /**
     * The arguments of the function
     */
    protected String[] funcArgs;

    /**
     * Default constructor.
     * 
     * @param xnodInit
     */
    public InsertImp(XATNode xnodInit) {
        super(xnodInit);
    }

    /**
     * Constructor with a context.
     * 
     * @param xnodInit
     * @param contextInit
     */
    public InsertImp(XATNode xnodInit, String contextInit) {
        super(xnodInit);
        context = contextInit;
    }

    /**
     * Constructor with a context, relative variable and order predicate.
     * 
     * @param xnodInit
     * @param contextInit
     * @param relativeVariableInit
     * @param order
     */
    public InsertImp(XATNode xnodInit, String contextInit, String relativeVariableInit, int order) {
        // Only the constructors taking an order set OrderPredicate. The others leave it at 0,
        // which equals BEFORE.
        super(xnodInit);
        context = contextInit;
        relativeVariable = relativeVariableInit;
        OrderPredicate = order;
    }

    /**
     * Constructor with a variable and context.
     * 
     * @param xnodInit
     * @param contextInit
     * @param variableInit
     */
    public InsertImp(XATNode xnodInit, String contextInit, String variableInit) {
        super(xnodInit);
        context = contextInit;
        variable = variableInit;
    }

    /**
     * Constructor with a variable, context and relative variable and order predicate.
     * 
     * @param xnodInit
     * @param contextInit
     * @param variableInit
     * @param relativeVariableInit
     * @param order
     */
    public InsertImp(XATNode xnodInit, String contextInit, String variableInit, String relativeVariableInit, int order) {
        super(xnodInit);
        context = contextInit;
        variable = variableInit;
        relativeVariable = relativeVariableInit;
        OrderPredicate = order;
    }

    /**
     * Constructor with context, update function type and arguments.
     * 
     * @param xnodInit
     * @param contextInit
     * @param updateFunctionInit
     * @param params
     */
    public InsertImp(XATNode xnodInit, String contextInit, int updateFunctionInit, String[] params) {
        // This is the only constructor that sets updateFunction; all others leave it UNKNOWN. The
        // params array is stored as given, so later changes by the caller show through
        // getFuncArgs.
        super(xnodInit);
        context = contextInit;
        updateFunction = updateFunctionInit;
        this.funcArgs = params;
    }

    /**
     * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.updateoperator.Insert#getOrderPredicate()
     * @return The orderPredicate.
     */
    public int getOrderPredicate() {
        return OrderPredicate;
    }

    /**
     * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.updateoperator.Insert#getPCDATAContent()
     * @return The pCDATAContent.
     */
    public String getPCDATAContent() {
        return PCDATAContent;
    }

    /**
     * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.updateoperator.Insert#getRight()
     * @return the table that contains the new node to insert and the pointer where to insert it
     */
    public XATTable getRight() throws XATNodeDoesNotExistException {
        try {
            // The right table is the output of child 1 of the owning node, so the owner must have
            // at least two children.
            return ((XATNode) this.xnodOwner.getChild(1)).getOperator().getOutput();
        } catch (XATNodeDoesNotExistException e) {
            // A new exception is thrown, so the original one's message and cause are not carried
            // along.
            throw new XATNodeDoesNotExistException();
        }
    }

    /**
     * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.updateoperator.Insert#getRelativeVariable()
     * @return The String representation of the relative variable
     */
    public String getRelativeVariable() {
        return relativeVariable;
    }

    /**
     * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.updateoperator.Insert#getUpdateFunction()
     * @return The update function type
     */
    public int getUpdateFunction() {
        return updateFunction;
    }

    /**
     * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.updateoperator.Insert#getFuncArgs()
     * @return funcArgs
     */
    public String[] getFuncArgs() {
        // This returns the stored array itself, so changes made by a caller alter this operator's
        // arguments.
        return funcArgs;
    }


    /**
     * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.updateoperator.Insert#setUpdateFunction(int)
     */
    public void setUpdateFunction(int updateFunc) {
        // There is no range check; values other than NEW_ATTRIBUTE, NEW_REF and UNKNOWN are stored
        // as given.
        updateFunction = updateFunc;
    }

    /**
     * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.updateoperator.Insert#setOrderPredicate(int)
     */
    public void setOrderPredicate(int newOrder) {
        this.OrderPredicate = newOrder;
    }

    /**
     * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.updateoperator.Insert#setPCDATAContent(java.lang.String)
     */
    public void setPCDATAContent(String pcdata) {
        this.PCDATAContent = pcdata;
    }

    /**
     * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.updateoperator.Insert#setRelativeVariable(java.lang.String)
     */
    public void setRelativeVariable(String relVar) {
        this.relativeVariable = relVar;
    }

    /**
     * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.updateoperator.Insert#setFuncArgs(java.lang.String[])
     */
    public void setFuncArgs(String[] funArgs) {
        this.funcArgs = funArgs;
    }

}
