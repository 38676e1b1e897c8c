package edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.ColumnNameList;

/**
 * Represents the operator for merging two xml-like streams.
 * This class does not know anything about the schemas of streams;
 * its inputs are assumed to have the same schema.
 */
public interface XMLUnion extends ColumnNameList, XMLOperator
{

}
