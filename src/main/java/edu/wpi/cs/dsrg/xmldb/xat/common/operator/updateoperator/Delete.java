/*
 * Marker type that adds no members to UpdateOperator; DeleteImp implements it.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.updateoperator;

public interface Delete extends UpdateOperator {

}
