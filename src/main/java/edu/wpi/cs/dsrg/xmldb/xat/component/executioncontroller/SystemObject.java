package edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.LightWeightQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObjectImp;

import java.io.Serializable;

/**
 * <p>
 * Description: This class exists so we can better keep track of the
 * systems application.
 * </p>
 */

public class SystemObject extends XATQueryObjectImp implements Serializable {
	/**
	 * The name is never changed, so toString always returns "Default System".
	 */
	private String systemName = "Default System";

	public SystemObject() {

	}

	/**
	 * This function sets the default statistics that will be calculated in
	 * regards to this object.
	 */
	protected void setDefaultStatistics() {
		super.setDefaultStatistics();
		// The memory statistics are added on top of the parent's defaults.
		addStatistic("USED_MEMORY");
		addStatistic("FREE_MEMORY");
		addStatistic("TOTAL_MEMORY");
		addStatistic("MAX_MEMORY");
		addStatistic("USED_MEMORY_PERCENTAGE");
	}

	/**
	 * A convenience method that can be used to print out the system name.
	 * 
	 * @return String
	 */
	public String toString() {
		return systemName;
	}

	public LightWeightQueryObject getLightWeightQueryObject() {
		return new LightWeightQueryObject("SystemObject", getClass().getName(),
				true);
	}
}
