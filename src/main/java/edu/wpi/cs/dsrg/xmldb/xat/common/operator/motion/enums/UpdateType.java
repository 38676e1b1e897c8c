/*
 * Codes for kinds of position update, parsed from strings or ints and turned back into names.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.enums;

/**
 * Update type enumeration.
 */
public class UpdateType {
	public final static int NA = 0;
	public final static int Newpoint = 1;
	public final static int Point = 2;
	public final static int DissappearPoint = 3;
	public final static int CalculatedPoint = 4;
	
	/**
	 * Matches case-insensitively against three words only, so "POINT" gives Point but
	 * "calculatedpoint" gives NA; strValue must not be null, since equalsIgnoreCase is called on
	 * it.
	 */
	public static int FromStringToEnum(String strValue) {
		int rc = NA;
		
		if (strValue.equalsIgnoreCase("newpoint")) {
			rc = Newpoint;
		} else if (strValue.equalsIgnoreCase("point")) {
			rc = Point;
		} else if (strValue.equalsIgnoreCase("disappearpoint")) {
			rc = DissappearPoint;
		}

		return rc;
	}
	
	/**
	 * Unlike the string parser, this also yields CalculatedPoint, from 4; values outside 1 to 4
	 * give NA.
	 */
	public static int FromIntToEnum(int intValue) {
		int rc = NA;
		
		if (intValue == 1) {
			rc = Newpoint;
		} else if (intValue == 2) {
			rc = Point;
		} else if (intValue == 3) {
			rc = DissappearPoint;
		} else if (intValue == 4) {
			rc = CalculatedPoint;
		}

		return rc;
	}
	
	public static String FromEnumToString(int intValue) {
		String rc = "UpdateType.NA";
		
		if (intValue == 1) {
			rc = "UpdateType.Newpoint";
		} else if (intValue == 2) {
			rc = "UpdateType.Point";
		} else if (intValue == 3) {
			rc = "UpdateType.DissappearPoint";
		} else if (intValue == 4) {
			rc = "UpdateType.CalculatedPoint";
		}

		return rc;
	}
}
