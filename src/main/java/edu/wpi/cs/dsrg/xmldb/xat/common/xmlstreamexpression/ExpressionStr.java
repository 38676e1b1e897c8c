package edu.wpi.cs.dsrg.xmldb.xat.common.xmlstreamexpression;

import edu.wpi.cs.dsrg.xmldb.xat.common.expression.Expression;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.Visitable;

import java.util.List;
import java.util.Vector;

public interface ExpressionStr extends Visitable, Expression, Cloneable {
	
    /**
     * Made public so that callers outside the package can copy expressions.
     */
    public Object clone();

	/**
	 * This method is to eval the Expression for a tuple.
	 * 
	 * @param 	tuples	-- "tuples" is a list of XATTuple. 
	 */
	public Object eval(List tuples, XATStreamOperator op);
	
	/**
	 * Collects the terminal expressions whose value is a column name, left to right through the
	 * tree.
	 */
	public Vector getTerminalColumnExprs();
	public ExpressionStr getUntrueExpression();
	public Vector getTerminalColumnNames();
	/**
	 * Column names of the part that evaluated to false on the last eval. This is null when there
	 * is none.
	 */
	public Vector getUntrueTerminalColumnNames();
	public void setUntrueExpression(ExpressionStr untrueExpression);
}
