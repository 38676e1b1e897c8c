/*
 * Holds a leaf value, which is a string, number, boolean or column name, with a tag saying which
 * kind it is. Evaluation wraps literals as data values and looks column names up in the output
 * tables of the operator node's children, reading the row that each child's entry in iPositions
 * selects. The same tag drives SQL and text rendering.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.expression;

import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATTableColumnNoExistException;
import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATTableEmptyException;
import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATTableOutOfRangeException;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.ColumnName;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATTable;
import edu.wpi.cs.dsrg.xmldb.xat.component.sqlgeneration.OperatorEvaluator;

public class TerminalExpressionImp implements TerminalExpression
{
	/**
	 * Every constructor and setValue overload sets the tag and value together; setType changes
	 * only the tag and leaves value as it was.
	 */
	int iType;
	Object value;

	public TerminalExpressionImp()
	{
	}

	public TerminalExpressionImp(double dValue)
	{
		iType = DOUBLE;
		value = new Double(dValue);
	}

	public TerminalExpressionImp(ColumnName cnValue)
	{
		iType = NAME;
		value = cnValue;
	}

	public TerminalExpressionImp( Boolean bValue)
	{
		iType = BOOL;
		value = bValue;
	}

	public TerminalExpressionImp( Double dValue)
	{
		iType = DOUBLE;
		value = dValue;
	}
	
	
	public TerminalExpressionImp(String sValue)
	{
		iType = STRING;
		value = sValue;
	}
	
	public TerminalExpressionImp(boolean bValue)
	{
		iType = BOOL;
		value = new Boolean(bValue);
	}

	/**
	 * BOOL is not a listed case, so a boolean literal falls through and evaluates to an empty
	 * XATDataValueImp.
	 */
	public Object eval( XATOperator xopOper, int[] iPositions )
	{
		XATNode xnode;
		switch ( iType )
		{
			case STRING:
			case DOUBLE:
				return new XATDataValueImp( getValue() );
			case NAME:
				xnode = xopOper.getNode();
				XATNode[] children = xnode.getOpChildren();
				String sColumnName = ( (ColumnName) this.value ).getColumnName();
				String sTableName = ( (ColumnName) this.value ).getTableName();
				XATTable xtabTable;
				int iColumnPosition = -1;
				int i;
				Object obj;
				// Children are searched in order, and iPositions[i] is the row for child i. A
				// missing column, out-of-range row or empty table is caught and the next child is
				// tried. For column price with no table, if child 0 lacks it and child 1 has it at
				// position 2, the result is child 1's value at column 2, row iPositions[1].
				if ( sTableName == null )
				{
					// No table given: take the first child table that has the column.
					for ( i = 0; i < children.length; i++ )
					{
						xtabTable = (XATTable) children[i].getOperator()
								.getOutputDataSource();
						try
						{
							iColumnPosition = xtabTable
									.getColumnPosition( sColumnName );
							obj = xtabTable.getValue( iColumnPosition,
									iPositions[i] );
							// The table cell's object is returned as stored, not wrapped in a new
							// XATDataValueImp.
							return obj;
						}
						catch ( XATTableColumnNoExistException
								| XATTableOutOfRangeException
								| XATTableEmptyException e )
						{

						}
					}
				}
				else
				{
					// Only children whose output table name equals the given name are tried; if
					// none yields a value, the loop ends and an empty data value is returned.
					for ( i = 0; i < children.length; i++ )
					{
						xtabTable = (XATTable) children[i].getOperator()
								.getOutputDataSource();
						if ( xtabTable.getName().equals( sTableName ) )
						{
							try
							{
								iColumnPosition = xtabTable
										.getColumnPosition( sColumnName );
								obj = xtabTable.getValue( iColumnPosition,
										iPositions[i] );
								return obj;
							}
							catch ( XATTableColumnNoExistException
									| XATTableOutOfRangeException
									| XATTableEmptyException e )
							{

							}
						}
					}
				}
				break;
		}
		return new XATDataValueImp();
	}

	public ColumnName[] getRelatedColumnNames()
	{
		if ( this.value instanceof ColumnName )
			return new ColumnName[] { (ColumnName) this.value };
		else
			return new ColumnName[] {};
	}

	public int getType()
	{
		return iType;
	}

	public Object getValue()
	{
		return value;
	}

	public void setType( int type )
	{
		iType = type;
	}

	public void setValue( double dValue )
	{
		iType = DOUBLE;
		value = new Double( dValue );
	}

	public void setValue( ColumnName cnValue )
	{
		iType = NAME;
		value = cnValue;
	}

	public void setValue( String sValue )
	{
		iType = STRING;
		value = sValue;
	}
	
	public void setValue( boolean bValue )
	{
		iType = BOOL;
		value = new Boolean( bValue );
	}
	
	
	/**
	 * A NAME becomes a double-quoted identifier, while BOOL and any other tag give an empty
	 * string.
	 */
	public String toSQL(OperatorEvaluator soe)
	{
		switch(iType)
		{
			case STRING:
				// Single quotes inside the literal are doubled.
				return "'" + String.valueOf(value).replace("'", "''") + "'";
			case DOUBLE:
				return value.toString();
			case NAME:
				return "\""+((ColumnName)value).toString() + "\"";
			default:
				return "";
		}
	}
	
	public String toString()
	{
		switch ( iType )
		{
			case STRING:
				return "\"" + value + "\"";
			case DOUBLE:
			case NAME:
				return value.toString();
			default:
				return "Terminal(" + Integer.toString( iType ) + ")";
		}
	}
}
