/*
 * Base class giving default answers to the expression operations that stream expressions do not
 * use. The operator-based eval, column names, SQL generation and terminal lookups all return null,
 * and only the list-based eval is left abstract. It also stores the name exposed through getName
 * and setName.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.ColumnName;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.component.sqlgeneration.OperatorEvaluator;

import java.util.List;
import java.util.Vector;

/**
 * XAT Expression used in Convert Expression procedure
 */

public abstract class ExpressionStrImp implements ExpressionStr {


    /**
     * Set only by the Vector constructor; the getters below return null and do not read it.
     */
    protected Vector terminalColumnNames = null;

    protected String name = null;

    public ExpressionStrImp() {
    }

    /**
     * Always null here; subclasses that need operator-based evaluation override it.
     */
    public Object eval( XATOperator xopOper, int[] iPositions){
	return null;
    }

    public abstract Object eval( List tuples, XATStreamOperator op);
    
    public ColumnName[] getRelatedColumnNames(){
	return null;
    }

    /**
     * No SQL is produced at this level, so callers get null unless a subclass overrides it.
     */
    public String toSQL(OperatorEvaluator soe){
	return null;
    }

    
    public ExpressionStrImp(Vector terminalColNames){
    	terminalColumnNames = terminalColNames;
    }
    
    public Vector getTerminalColumnExprs() {
	return null;
    }

    public Vector getTerminalColumnNames() {
        return null;
    }
    
    public String getName(){
    	return name;
    }
    
    public void setName(String name){
    	this.name = name;
    }
}
