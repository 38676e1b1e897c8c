package edu.wpi.cs.dsrg.xmldb.xat.common.operator.updateoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATNodeDoesNotExistException;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATTable;

/**
 * The interface for Replace operator.
 */
public interface Replace extends UpdateOperator {

    /**
     * Paramters for Replace Function.
     */
    static final int NEW_ATTRIBUTE = 0;
    /**
     * These codes are used by ReplaceImp.updateFunction. That field starts at 2, which has no
     * constant here and equals Insert.UNKNOWN, until a constructor or setter assigns a code.
     */
    static final int NEW_REF = 1;

    /**
     * The PCDATAContent of the update.
     * 
     * @return PCDATAContent
     */
    public String getPCDATAContent();

    /**
     * Return the right table (pair of replace point and new element.
     * 
     * @return XATTable representation of the right table
     * @throws XATNodeDoesNotExistException
     */
    public XATTable getRight() throws XATNodeDoesNotExistException;

    /**
     * Returns the arguments of the update function.
     */
    public String[] getFuncArgs();

    /**
     * Get the replacing variable.
     * 
     * @return ReplacingVariable
     */
    public String getReplacingVariable();

    /**
     * Returns the Update Function type.
     * 
     * @return int representation of the type
     */
    public int getUpdateFunction();

    /**
     * Set the arguments of the update function.
     * 
     * @param funcArgs String array of arguments
     */
    public void setFuncArgs(String[] funcArgs);

    /**
     * Set the content of the replaced element.
     * 
     * @param pcdata The PCDATAContent to set.
     */
    public void setPCDATAContent(String pcdata);

    /**
     * Set the replacing Variable.
     * 
     * @param repVar The ReplacingVariable to set.
     */
    public void setReplacingVariable(String repVar);

    /**
     * Set the type of the update operation.
     * 
     * @param updateFunc The updateFunction to set.
     */
    public void setUpdateFunction(int updateFunc);

}
