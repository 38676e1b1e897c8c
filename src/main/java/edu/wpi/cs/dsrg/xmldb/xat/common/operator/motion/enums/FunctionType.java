/*
 * Codes for motion-function kinds, with helpers mapping raw ints to codes and codes to names.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.enums;

/**
 * Function type enumeration for Motion Functions
 */
public class FunctionType {
	public final static int NA = 0;
	public final static int Linear = 1;
	public final static int CubicSpline = 2;
	
	public static int FromIntToEnum(int intValue) {
		int rc = NA;
		
		if (intValue == 1) {
			rc = Linear;
		} else if (intValue == 2) {
			rc = CubicSpline;
		}

		return rc;
	}
	
	/**
	 * E.g. 2 gives "FunctionType.CubicSpline"; any value other than 1 or 2 gives
	 * "FunctionType.NA".
	 */
	public static String FromEnumToString(int intValue) {
		String rc = "FunctionType.NA";
		
		if (intValue == 1) {
			rc = "FunctionType.Linear";
		} else if (intValue == 2) {
			rc = "FunctionType.CubicSpline";
		}

		return rc;
	}
}
