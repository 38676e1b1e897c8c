/*
 * Marker for a projecting SQL operator described by a list of column names.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.ColumnNameList;

public interface Project extends SQLOperator, ColumnNameList {

}
