package edu.wpi.cs.dsrg.xmldb.xat.common.operator.updateoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATNodeDoesNotExistException;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATTable;

/**
 * The interface for Insert Operator. <br>
 * 
 */
public interface Insert extends UpdateOperator {

    /**
     * Insert update function types.
     */
    static final int NEW_ATTRIBUTE = 0;
    /**
     * These update function codes are stored in InsertImp.updateFunction, which starts as UNKNOWN
     * until a constructor or setter assigns a code.
     */
    static final int NEW_REF = 1;
    static final int UNKNOWN = 2;

    /**
     * Predicate types.
     */
    static final int BEFORE = 0;
    /**
     * Order predicate codes for getOrderPredicate. BEFORE and AFTER share the values 0 and 1 with
     * NEW_ATTRIBUTE and NEW_REF, so a value alone does not tell which group it belongs to.
     */
    static final int AFTER = 1;

    /**
     * The relative variable used for comparison in order predicate.
     * 
     * @return String The relative variable
     */
    public String getRelativeVariable();

    /**
     * The order predicate.
     * 
     * @return int The order predicate.
     */
    public int getOrderPredicate();

    /**
     * The PCDATAContent of the update.
     * 
     * @return String The PCDATAContent
     */
    public String getPCDATAContent();

    /**
     * Return the right table (pair of insersion point and new element).
     * 
     * @return XATTable A pair of insersion point and new element
     * @throws XATNodeDoesNotExistException
     */
    public XATTable getRight() throws XATNodeDoesNotExistException;

    /**
     * Returns the Update Function type.
     * 
     * @return int updateFunction
     */
    public int getUpdateFunction();

    /**
     * Returns the Functions arguments.
     * 
     * @return String[] funcArgs
     */
    public String[] getFuncArgs();

    /**
     * Set the arguments of the update function.
     * 
     * @param funcArgs
     */
    public void setFuncArgs(String[] funcArgs);

    /**
     * @param orderPredicate The orderPredicate to set.
     */
    public void setOrderPredicate(int orderPredicate);

    /**
     * Set the content of the inserted element
     * 
     * @param pCDATAContent The content of the inserted element.
     */
    public void setPCDATAContent(String pCDATAContent);

    /**
     * Set the variable that survives the insersion and we use it to
     * look for insersion point
     * 
     * @param relativeVariable
     */
    public void setRelativeVariable(String relativeVariable);

    /**
     * Set the type of the update operation.
     * 
     * @param updateFunction The update function to set.
     */
    public void setUpdateFunction(int updateFunction);

}
