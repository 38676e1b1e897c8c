package edu.wpi.cs.dsrg.xmldb.xat.common.expression;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.ColumnName;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.component.sqlgeneration.OperatorEvaluator;

public class UniMinusExpressionImp implements UniMinusExpression
{
	Expression eValue;
	
	public UniMinusExpressionImp( Expression exp )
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
	 * The child's result must be a data value that converts to a number. For example, 2.5 becomes
	 * a Double of -2.5. Any other result gives an empty XATDataValueImp.
	 */
	public Object eval( XATOperator xopOper, int[] iPositions )
	{
		try
		{
			// Evaluate the single expression, and return a negated number.
			return new XATDataValueImp( new Double(
					-( (XATDataValue) eValue.eval( xopOper, iPositions ) )
							.convertToDouble().doubleValue() ) );
		}
		catch ( ClassCastException | NullPointerException | NumberFormatException e )
		{
			return new XATDataValueImp();
		}
	}
	
	/**
	 * Always empty, so a negation adds nothing to generated SQL.
	 */
	public String toSQL(OperatorEvaluator soe)
	{
		return "";
	}
	
	public String toString()
	{
		return "-" + eValue.toString();
	}
}
