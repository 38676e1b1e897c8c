/*
 * Combines two child expressions with logical OR, both for evaluation against an operator's
 * current row positions and for rendering as SQL or text. The two children sit in fields set by
 * the constructor or the setters, and each method passes its work on to both of them.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.expression;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.component.sqlgeneration.OperatorEvaluator;

public class BinORExpressionImp extends BinExpressionImp implements
		BinORExpression
{
	Expression eLeft, eRight;
	
	public BinORExpressionImp()
	{
		eLeft = null;
		eRight = null;
	}
	
	public BinORExpressionImp( Expression left, Expression right )
	{
		eLeft = left;
		eRight = right;
	}

	/**
	 * If either child's result is not an XATDataValue, the cast fails and the whole OR yields a
	 * false data value instead of an error.
	 */
	public Object eval( XATOperator xopOper, int[] iPositions )
	{
		boolean c1, c2, z;
		try
		{
			// Both children are evaluated; the result is true if either is true.
			c1 = ( (XATDataValue) eLeft.eval( xopOper, iPositions ) ).convertToBoolean();
			c2 = ( (XATDataValue) eRight.eval( xopOper, iPositions ) ).convertToBoolean();
			z = c1 || c2;
			return new XATDataValueImp( new Boolean( z ) );
		}
		catch ( ClassCastException e )
		{
			return new XATDataValueImp( Boolean.FALSE );
		}
	}

	public Expression getLeft()
	{
		return eLeft;
	}

	public Expression getRight()
	{
		return eRight;
	}

	public void setLeft( Expression left )
	{
		eLeft = left;
	}

	public void setRight( Expression right )
	{
		eRight = right;
	}
	
	public String toSQL(OperatorEvaluator soe)
	{
		return eLeft.toSQL(soe) + " OR " + eRight.toSQL(soe);
	}
	
	public String toString()
	{
		return "(" + eLeft.toString() + " OR " + eRight.toString() + ")";
	}
}
