/*
 * Abstract base for data sources: cloning goes through a deep copy, the default properties give
 * TUPLE_COUNT the value "0", and the light-weight form is built from a fixed label, the runtime
 * class name and true.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.xatnode;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.LightWeightQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObjectImp;
import edu.wpi.cs.dsrg.xmldb.xat.raindrop.utils.DeepCopyMaker;

public abstract class XATDataSourceImp extends XATQueryObjectImp implements XATDataSource {

	/**
	 * get a deepclone of this object
	 *
	 * @return XATDataSource return a deepclone of this XATDataSourceImp object
	 */
	public XATDataSource deepCloneDataSource(){
		try {
			return (XATDataSource) DeepCopyMaker.makeDeepCopy(this);
		} catch(Exception e) {
			e.printStackTrace(System.err);
		}
		// Reached only when the copy throws, after the stack trace is printed; callers then get
		// null.
		return null;
	}


	@Override
	protected void setDefaultProperties() {
		addProperty("TUPLE_COUNT","0");
	}

	@Override
	public LightWeightQueryObject getLightWeightQueryObject() {
		return new LightWeightQueryObject("XATDataSourceImp",this.getClass().getName(),true);
	}
	
}
