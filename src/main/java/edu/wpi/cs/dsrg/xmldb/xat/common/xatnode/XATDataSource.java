package edu.wpi.cs.dsrg.xmldb.xat.common.xatnode;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;

/**
 * A query object that can produce a deep copy of itself.
 */
public interface XATDataSource extends XATQueryObject {
	/**
	 * get a deepclone of this object
	 *
	 * @return XATDataSource return a deepclone of this XATDataSource object
	 */
	public XATDataSource deepCloneDataSource();
}
