package edu.wpi.cs.dsrg.xmldb.xat.component.sqlgeneration;

import edu.wpi.cs.dsrg.utils.BindingTable;
import edu.wpi.cs.dsrg.xmldb.xat.common.exception.SQLNoStatementExists;

/**
 * Abstract query class that SQL generation will translate a XAT expression.
 *
 */
public abstract class IncrementalQuery {
	/**
	 * BindingTable contains map that maps from ,
	 * xmlvalue -> variable name
	 * sqlcolumn -> variable name
	 */
	public BindingTable variableTable;

	/**
	 * Constructor for the IncrementalQuery
	 *
	 */
	public IncrementalQuery() {
	}

	/**
	 * Constructor for the IncrementalQuery
	 *
	 */
	public IncrementalQuery(BindingTable varTable) {
		// The table is kept by reference, so it is shared with the caller.
		variableTable = varTable;
	}

	/**
	 * Add a clause to the query
	 * 1) Mainly add string to your collection.
	 *
	 * @param fragment
	 */
	public abstract void addClause(QueryFragment fragment);

	/**
	 * Generate query string represents query string.
	 *
	 * @return String
	 */
	public abstract String getStatement() throws SQLNoStatementExists;

	/**
	 * Getter methods for the bindingtable that contains mapping
	 * from variablename to xmlevlaue . Class key,values.
	 * 
	 * @return BindingTable
	 */
	public BindingTable getVariableTable() {
		// This is null if the no-argument constructor was used and no table was set.
		return variableTable;
	}

	/**
	 * Initializes the incremental query
	 */
	public abstract void initialize();

	/**
	 * Setter methods for the variableTable
	 * 
	 * @param newVariableTable
	 *
	 */
	public void setVariableTable(BindingTable newVariableTable) {
		// Replacing the table affects later lookups, such as those made by createOrder.
		this.variableTable = newVariableTable;
	}

}
