package edu.wpi.cs.dsrg.xmldb.xat.common.operator.updateoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

/**
 * Represents the rename update operation, which is used to change the names of elements and attributes <br>
 *
 */
public class RenameImp
        extends UpdateOperatorImp
        implements Rename {

    /**
     * The new name.
     */
    String name;

    /**
     * Default Constructor
     * 
     * @param xnodInit
     */
    public RenameImp(XATNode xnodInit) {
        // No constructor sets name, so getName returns null until setName is called.
        super(xnodInit);
    }

    /**
     * Constructor with a context and a variable.
     * 
     * @param xnodInit
     * @param contextInit
     * @param variableInit
     */
    public RenameImp(XATNode xnodInit, String contextInit, String variableInit) {
        super(xnodInit);
        context = contextInit;
        this.variable = variableInit;
    }

    /**
     * Get the new name.
     * 
     * @return The name.
     */
    public String getName() {
        return name;
    }

    /**
     * Set the new name.
     */
    public void setName(String newName) {
        this.name = newName;
    }
}
