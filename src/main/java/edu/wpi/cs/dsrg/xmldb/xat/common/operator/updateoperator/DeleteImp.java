package edu.wpi.cs.dsrg.xmldb.xat.common.operator.updateoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

/**
 * Represents a delete update operation. The delete includes a variable and a context.
 */
public class DeleteImp extends UpdateOperatorImp implements Delete {

    /**
     * Default constructor.
     * 
     * @param xnodInit The parent node.
     */
    public DeleteImp(XATNode xnodInit) {
        super(xnodInit);
    }

    /**
     * Constructor with a new context and a new variable.
     * 
     * @param xnodInit
     * @param contextInit
     * @param variableInit
     */
    public DeleteImp(XATNode xnodInit, String contextInit, String variableInit) {
        // Context and variable are written straight into the fields inherited from
        // UpdateOperatorImp.
        super(xnodInit);
        context = contextInit;
        variable = variableInit;
    }
}
