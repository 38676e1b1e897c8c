package edu.wpi.cs.dsrg.xmldb.xat.common.operator.updateoperator;

/**
 * The interface for Rename update operator.
 */
public interface Rename extends UpdateOperator {

    /**
     * Get the new name.
     */
    public String getName();

    /**
     * Sets the new name.
     */
    public void setName(String newName);

}
