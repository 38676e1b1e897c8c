/*
 * Marker interface for query-object values; declares no members of its own.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.xatnode;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;

public interface XATValue extends XATQueryObject{
  
}
