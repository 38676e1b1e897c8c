/*
 * Publishes the maximum heap the JVM will try to use, in mebibytes, as a decimal string.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.calculators;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsObject;

public class MaxMemoryCalculator extends StatisticsObject{
	public MaxMemoryCalculator() {
	}

	public MaxMemoryCalculator(String name,XATQueryObject queryObject) {
		super(name,queryObject);
	}

	public void calculateNewValue(){
		Runtime rt = Runtime.getRuntime();
		// For example, a 268435456-byte limit yields 256.0.
		double maxMem = rt.maxMemory()/(1024.0*1024.0);
		this.setPropertyValue(maxMem+"");
	}

}
