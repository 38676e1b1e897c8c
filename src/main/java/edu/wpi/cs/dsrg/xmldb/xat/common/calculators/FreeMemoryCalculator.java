/*
 * Publishes the JVM's currently free heap memory, converted from bytes to mebibytes, as a decimal
 * string.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.calculators;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsObject;

public class FreeMemoryCalculator extends StatisticsObject{
	public FreeMemoryCalculator() {
	}

	public FreeMemoryCalculator(String name,XATQueryObject queryObject) {
		super(name,queryObject);
	}

	public void calculateNewValue(){
		Runtime rt = Runtime.getRuntime();
		// Dividing by 1024.0 squared forces floating-point division, so 3145728 bytes gives 3.0.
		double freeMem = rt.freeMemory()/(1024.0*1024.0);
		this.setPropertyValue(freeMem+"");
	}

}
