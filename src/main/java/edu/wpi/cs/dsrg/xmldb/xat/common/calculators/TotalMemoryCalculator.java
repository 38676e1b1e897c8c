/*
 * Records the JVM's current total memory in megabytes.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.calculators;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsObject;

public class TotalMemoryCalculator extends StatisticsObject {
	
	public TotalMemoryCalculator(){
		
	}
	
	public TotalMemoryCalculator(String name, XATQueryObject queryObject){
		super(name, queryObject);
	}
	
	public void calculateNewValue(){
		Runtime rt = Runtime.getRuntime();
		// The 1024.0 forces floating-point division, so fractions survive; for example, 268435456
		// bytes gives "256.0".
		double totalMem = rt.totalMemory() / (1024*1024.0);
		
		setPropertyValue(totalMem + "");
	}
}
