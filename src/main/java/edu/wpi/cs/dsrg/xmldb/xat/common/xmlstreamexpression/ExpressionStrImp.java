/*
 * Base class for stream expression nodes that supplies default null results for evaluation, SQL
 * text and column lookups. It also holds the state subclasses share: the untrue expression and a
 * cached list of terminal column names. Its factory method maps each parsed Expression kind to the
 * matching stream node, and the composite node constructors call it on their children, so one call
 * converts a whole expression tree recursively.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.xmlstreamexpression;

import edu.wpi.cs.dsrg.xmldb.xat.common.expression.BinANDExpression;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.BinArithExpression;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.BinCOMPExpression;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.BinORExpression;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.Expression;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.TerminalExpression;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.UniMinusExpression;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.UniNotExpression;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.ColumnName;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.component.sqlgeneration.OperatorEvaluator;

import java.util.List;
import java.util.Vector;

public class ExpressionStrImp implements ExpressionStr {

	protected ExpressionStr untrueExpression;
	// Vector of column names
	protected Vector terminalColumnNames = null;
	
	/** 
	 * Default constructor 
	 */
	public ExpressionStrImp() {
		untrueExpression = null;
	}

    /**
     * Uses Object.clone, giving a shallow copy whose fields point at the same objects; if cloning
     * is refused it prints a message and returns null.
     */
    public Object clone() {
        Object o = null;
        try {
        	o = super.clone();
        }catch(CloneNotSupportedException e) {
            System.out.println("this object cann't clone");
        }
        return o;
    }
    
	public ExpressionStr createExpressionStr(Expression expr) {
		// Tests the expression against each known kind in turn and returns null for any other
		// kind, including a null argument, since instanceof is false for null.
		if (expr instanceof BinANDExpression)
			return new BinANDExpressionStrImp(expr);
		else if (expr instanceof BinArithExpression)
			return new BinArithExpressionStrImp(expr);
		else if (expr instanceof BinCOMPExpression)
			return new BinCOMPExpressionStrImp(expr);
		else if (expr instanceof BinORExpression)
			return new BinORExpressionStrImp(expr);
		else if (expr instanceof TerminalExpression)
			return new TerminalExpressionStrImp(expr);
		else if (expr instanceof UniMinusExpression)
			return new UniMinusExpressionStrImp(expr);
		else if (expr instanceof UniNotExpression)
			return new UniNotExpressionStrImp(expr);
		else
			return null;
	}

	public Object eval(XATOperator xopOper, int[] iPositions) {
		return null;
	}
	
	public Object eval(List tuples, XATStreamOperator op) {
		return null;
	}

	public ColumnName[] getRelatedColumnNames() {
		return null;
	}

	public String toSQL(OperatorEvaluator soe) {
		return null;
	}

	public Vector getTerminalColumnExprs() {
		return null;
	}
	
	public Vector getTerminalColumnNames() {
		return null;
	}

	/**
	 * This is the implement of getUntrueExpression that returns untrueExpression. 
	 */
	public ExpressionStr getUntrueExpression() {
		return untrueExpression;
	}
	
	public Vector getUntrueTerminalColumnNames() {
		// With no untrue expression recorded there are no names to report, so null is returned
		// rather than an empty vector.
		if (untrueExpression == null)
			return null;
		return untrueExpression.getTerminalColumnNames();
	}
	
	public void setUntrueExpression(ExpressionStr newUntrueExpression) {
		untrueExpression = newUntrueExpression;
	}
}
