package edu.wpi.cs.dsrg.xmldb.xat.common.expression;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.ColumnName;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.Visitable;
import edu.wpi.cs.dsrg.xmldb.xat.component.sqlgeneration.OperatorEvaluator;

/**
 * 
 * This is a general interface for all kind of expressions
 */
public interface Expression extends Visitable
{
	/**
	 * Evaluate this expression within the context given by iPositions,
	 * which refer to xopOper's data source tables. XATDataValueImp is a container,
	 * which contains the Java object generated from this evaluation.
	 * 
	 * @param xopOper
	 * @param iPositions
	 * @return XATDataValue
	 */
	public Object eval( XATOperator xopOper, int[] iPositions );

	/**
	 * Return by order of appearence in the expression;
	 * 
	 * @return an array of ColumnNames
	 */
	public ColumnName[] getRelatedColumnNames();

	/**
	 * Generate an equivalent SQL fragment.
	 * 
	 * @param soe
	 *            provide context information
	 * @return String
	 */
	public String toSQL(OperatorEvaluator soe);
}
