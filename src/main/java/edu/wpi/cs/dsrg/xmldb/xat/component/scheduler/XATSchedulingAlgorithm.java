package edu.wpi.cs.dsrg.xmldb.xat.component.scheduler;

import java.io.Serializable;

/**
 * Scheduling algorithm configuration storage class
 * 
 */

public class XATSchedulingAlgorithm implements Serializable {

	/**
	 * Used as the category key for the scheduler and its statistics.
	 */
	String name;

	/**
	 * Loaded by Class.forName; it must name an XATScheduler with a public no-argument constructor.
	 */
	String className;

	/**
	 * Method getAlgorithmName.
	 * 
	 * @return String
	 */
	public String getAlgorithmName() {
		return name;
	}

	/**
	 * Method getAlgorithmClassName.
	 * 
	 * @return String
	 */
	public String getAlgorithmClassName() {
		return className;
	}

	/**
	 * Method setAlgorithmName.
	 * 
	 * @param inName
	 */
	public void setAlgorithmName(String inName) {
		name = inName;
	}

	/**
	 * Method setAlgorithmClassName.
	 * 
	 * @param inClassName
	 */
	public void setAlgorithmClassName(String inClassName) {
		className = inClassName;
	}

	@Override
	public String toString() {
		return "Alg:" + name + "->" + className;
	}

}
