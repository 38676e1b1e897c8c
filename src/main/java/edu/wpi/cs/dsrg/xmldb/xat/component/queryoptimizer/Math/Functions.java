package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.Math;

import java.math.BigDecimal;

public class Functions {

	/**
	 * Truncates the number to two decimal places.
	 * @param _num
	 * @return
	 */
	public static double round (double _num) {
		// BigDecimal.valueOf(double) uses the shortest decimal form of the value, so a double stored
		// just below 2.47 stays 2.47.
		BigDecimal temp = BigDecimal.valueOf (_num);
		// ROUND_DOWN truncates toward zero: 2.469 gives 2.46 and -2.469 gives -2.46.
		temp = temp.setScale(2,BigDecimal.ROUND_DOWN);
		return temp.doubleValue();
	}
	
	/**
	 * This method will return a random double number which is usable for my purpose, which is all number is not 0
	 * @return
	 */
	public static double random () {
		// Math.random() is in [0,1), so retrying on exactly 0.0 leaves a result in (0,1).
		double result = Math.random();
		if (Double.compare(result,0.0)!=0)
			return result;
		else
			return random();
	}
}
