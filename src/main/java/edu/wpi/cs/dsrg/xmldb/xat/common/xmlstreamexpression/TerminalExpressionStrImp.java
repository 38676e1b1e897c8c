/*
 * Leaf node of a stream expression tree that holds a string, number, boolean or column name,
 * together with a type code saying which. Every constructor sets the type and value and then
 * stores a shallow copy of itself as the untrue expression. For a column name, eval reads a cell
 * from one tuple of the input list, at a queue and column position set beforehand through the two
 * position setters, and turns numeric text into a Long or Double. The column collectors report
 * this node only when it holds a column name.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.xmlstreamexpression;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATTableColumnNoExistException;
import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATTableEmptyException;
import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATTableOutOfRangeException;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.Expression;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.TerminalExpression;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.ColumnName;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.List;
import java.util.Vector;

import org.w3c.dom.Node;

public class TerminalExpressionStrImp extends ExpressionStrImp implements TerminalExpressionStr {

	Object value;
	public int iType;
	/**
	 * Both positions default to 0, so until they are set eval reads the first cell of the first
	 * tuple.
	 */
	protected int iColumnPosition = 0;
	protected int iQueuePosition = 0;

	public TerminalExpressionStrImp(double dValue) {
		iType = DOUBLE;
		value = new Double(dValue);
		// The copy is taken before untrueExpression is assigned, so the copy's own untrue
		// expression is still the null left by the base constructor.
		untrueExpression = (TerminalExpressionStrImp) clone();
	}

	public TerminalExpressionStrImp(Expression expr) {
		iType = ((TerminalExpression) expr).getType();
		value = ((TerminalExpression) expr).getValue();
		untrueExpression = (TerminalExpressionStrImp) clone();
	}
	
	public TerminalExpressionStrImp(TerminalExpression expression) {
		iType = expression.getType();
		value = expression.getValue();
		
		untrueExpression = (TerminalExpressionStrImp) clone();
	}

	public TerminalExpressionStrImp(ColumnName cnValue) {
		iType = NAME;
		value = cnValue;
		untrueExpression = (TerminalExpressionStrImp) clone();
	}

	public TerminalExpressionStrImp(Boolean bValue) {
		iType = BOOL;
		value = bValue;
		untrueExpression = (TerminalExpressionStrImp) clone();
	}

	public TerminalExpressionStrImp(Double dValue) {
		iType = DOUBLE;
		value = dValue;
		untrueExpression = (TerminalExpressionStrImp) clone();
	}

	public TerminalExpressionStrImp(String sValue) {
		iType = STRING;
		value = sValue;
		untrueExpression = (TerminalExpressionStrImp) clone();
	}

	public TerminalExpressionStrImp(boolean bValue) {
		iType = BOOL;
		value = new Boolean(bValue);
		untrueExpression = (TerminalExpressionStrImp) clone();
	}

	public ExpressionStr createExpressionStr(Expression expr) {
		return new TerminalExpressionStrImp(expr);
	}

	public Object eval(XATOperator xopOper, int[] iPositions) {
		return null;
	}

	/**
	 * @param tuples -- "value" is a ColumnName and should get value from tuples.
	 */
	public Object eval(List tuples, XATStreamOperator op) {
		// A STRING comes back trimmed, a DOUBLE unchanged, and BOOL or any unknown code gives
		// null.
		switch (iType) {
		case STRING:
			return getValue().toString().trim();
		case DOUBLE:
			return getValue();
		case NAME: {
			//Get meta-data information from xatnode
			op.getNode().getOpChildren();
			
			//Get the value of the bindInTuple
			Object value = ((XATTuple) tuples.get(iQueuePosition)).getCell(iColumnPosition);
			// Text is tried as a Long first and then as a Double, so "42" gives Long 42, "4.5"
			// gives Double 4.5 and "abc" is returned as the original string.
			if (value instanceof String) {
				String strValue = (String) value;
				Long lngValue = null;
				Double dblValue = null;
				try {
					lngValue = new Long(strValue);
					return lngValue;
				} catch (NumberFormatException e) {
					try {
						dblValue = new Double(strValue);
						return dblValue;
					} catch (NumberFormatException e1) {
						return value;
					}
				}
			} else if (value instanceof Node) {
				// A DOM node is handed back as its toString text rather than as the node itself.
				return value.toString();
			} else {
				return value;
			}
		}
		case BOOL:
			return null;
		default:
			return null;
		} // switch
	} // eval

	/**
	 * Resolves the column by name instead of by preset positions: the output queue schema of each
	 * child operator is searched, and tuple i is read for child i. If no child yields a value, the
	 * NAME case falls through into the BOOL case and returns null.
	 */
	public Object evalBak(List tuples, XATStreamOperator op){
		switch (iType) {
		case STRING:
			return getValue().toString().trim();
		case DOUBLE:
			return getValue();
		case NAME: {
			//Get meta-data information from xatnode
			XATNode xn = op.getNode();
			XATNode[] children = xn.getOpChildren();
			
			String sColumnName = ((ColumnName) value).getColumnName();
			String sTableName = ((ColumnName) value).getTableName();
			
			// Without a table name, the first child whose schema holds the column supplies the
			// value; a missing column, an out-of-range position or an empty queue moves on to the
			// next child.
			if (sTableName == null) { // ColumnName doesn't contain table name 
				for (int i = 0; i < children.length; i++) {
					XATQueue inputQueue = (XATQueue) children[i].getOperator().getOutputDataSource();
					try {
						XATQueueSchema queueSchema = inputQueue.getSchema();
						//get the value of the column
						int iColumnPosition = queueSchema.getPos(sColumnName);
						
						//Get value from the construct tuple if possible 
						Object value = ((XATTuple) tuples.get(i)).getCell(iColumnPosition);
						if (value instanceof String) {
							String strValue = (String) value;
							Long lngValue = null;
							Double dblValue = null;
							try {
								lngValue = new Long(strValue);
								return lngValue;
							} catch (NumberFormatException e) {
								try {
									dblValue = new Double(strValue);
									return dblValue;
								} catch (NumberFormatException e1) {
									return value;
								}
							}
						} else if (value instanceof Node) {
							return value.toString();
						} else {
							return value;
						}
					} catch (XATTableColumnNoExistException e) {
						//If the column doesn't exist in the left child 
						continue;
					} catch (XATTableOutOfRangeException e) {
						//If the iColumnPosition of the tuple out of range of the inputQueue 
						continue;
					} catch (XATTableEmptyException e) {
						//Empty table(queue) exception
						continue;		
					}
				} // end for
			} else{ // ColumnName contain table name
				for (int i = 0; i < children.length; i++) {
					XATQueue inputQueue = (XATQueue) children[i].getOperator().getOutputDataSource();
					// With a table name, only a child whose schema name matches is read, and here
					// a DOM node is returned as is, not as text.
					if(inputQueue.getSchema().getName().equals(sTableName)){
						try {
							//get the value of the column
							int iColumnPosition = inputQueue.getSchema().getPos(sColumnName);
							
							//Get value from the construct tuple if possible 
							Object value = ((XATTuple) tuples.get(i)).getCell(iColumnPosition);																	
							if (value instanceof String) {
								String strValue = (String) value;
								Long lngValue = null;
								Double dblValue = null;
								try {
									lngValue = new Long(strValue);
									return lngValue;
								} catch (NumberFormatException e) {
									try {
										dblValue = new Double(strValue);
										return dblValue;
									} catch (NumberFormatException e1) {
										return value;
									}
								}
							} else {
								return value;
							}
						} catch (XATTableColumnNoExistException e) {
							//should not happen
							continue;
						} catch (XATTableOutOfRangeException e) {
							//can't happen
							continue;
						} catch (XATTableEmptyException e) {
							//Empty table(queue) exception
							continue;		
						}
					}
				}
			}
		}
		case BOOL:
			return null;
		default:
			return null;
		} // switch
	}
	
	public Vector getTerminalColumnExprs() {
		Vector results = new Vector();
		
		// A new vector is built on each call; it holds this node only when the value is a column
		// name and is empty otherwise.
		if (value instanceof ColumnName) {
			results.add(this);
		}

		return results;
	}
	
	public Vector getTerminalColumnNames() {
		// Cached on first call; only the column part of the name is kept, without any table name.
		if (terminalColumnNames == null) {
			terminalColumnNames = new Vector();			
			if (value instanceof ColumnName) {
				terminalColumnNames.add(((ColumnName)value).getColumnName());
			} 
		}
		return terminalColumnNames;
	}
	
	public int getType() {
		return iType;
	}

	public Object getValue() {
		return value;
	}
	
	public void setIColumnPosition(int newIColumnPosition) {
		iColumnPosition = newIColumnPosition;
	}
	
	public void setIQueuePosition(int newIQueuePosition) {
		iQueuePosition = newIQueuePosition;
	}

	/**
	 * Changes only the tag and leaves the stored value as it was, unlike the setValue methods,
	 * which set both.
	 */
	public void setType(int type) {
		iType = type;
	}

	public void setValue(double dValue) {
		iType = DOUBLE;
		value = new Double(dValue);
	}

	public void setValue(ColumnName cnValue) {
		iType = NAME;
		value = cnValue;
	}

	public void setValue(String sValue) {
		iType = STRING;
		value = sValue;
	}

	public void setValue(boolean bValue) {
		iType = BOOL;
		value = new Boolean(bValue);
	}

	public String toString() {
		// Strings are wrapped in double quotes, numbers and column names use their own text, and a
		// BOOL shows as "Terminal(3)".
		switch (iType) {
		case STRING:
			return new StringBuilder().append("\"").append(value).append("\"").toString();
		case DOUBLE:
		case NAME:
			return value.toString();
		default:
			return new StringBuilder().append("Terminal(").append(Integer.toString(iType)).append(")").toString();
		}
	}
}
