/*
 * Negates the boolean result of a single child expression; it reports the child's column names as
 * its own, and toString prefixes NOT.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.expression;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.ColumnName;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.component.sqlgeneration.OperatorEvaluator;

public class UniNotExpressionImp implements UniNotExpression
{
	Expression eValue;
	
	public UniNotExpressionImp( Expression exp )
	{
		eValue = exp;
	}
	
	public Expression getExpression()
	{
		return eValue;
	}

	public ColumnName[] getRelatedColumnNames()
	{
		return eValue.getRelatedColumnNames();
	}

	public void setExpression( Expression exp )
	{
		eValue = exp;
	}
	
	/**
	 * A child result that is not an XATDataValue makes the cast fail, and the result is then
	 * false, not the negation of anything.
	 */
	public Object eval( XATOperator xopOper, int[] iPositions )
	{
		boolean value;
		try
		{
			// If the single expression returns true value, return false;
			// otherwise, return true.
			value = !((XATDataValue) eValue.eval( xopOper, iPositions ))
					.convertToBoolean();
			return new XATDataValueImp( new Boolean( value ) );
		}
		catch ( ClassCastException e )
		{
			return new XATDataValueImp( Boolean.FALSE );
		}
	}
	
	/**
	 * Gives no SQL fragment at all, whatever the child holds.
	 */
	public String toSQL(OperatorEvaluator soe)
	{
		return "";
	}
	
	public String toString()
	{
		return "NOT " + eValue.toString();
	}
}
