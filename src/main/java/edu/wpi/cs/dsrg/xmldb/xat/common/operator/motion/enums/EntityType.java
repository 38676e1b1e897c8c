/*
 * Codes telling an object from a query, with int-to-code and code-to-name helpers.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.enums;

/**
 * Entity type enumeration.
 */
public class EntityType {
	public final static int NA = 0;
	public final static int Object = 1;
	public final static int Query = 2;
	
	/**
	 * Only 1 and 2 are kept; every other value becomes NA (0).
	 */
	public static int FromIntToEnum(int intValue) {
		int rc = NA;
		
		if (intValue == 1) {
			rc = Object;
		} else if (intValue == 2) {
			rc = Query;
		}

		return rc;
	}
	
	public static String FromEnumToString(int intValue) {
		String rc = "EntityType.NA";
		
		if (intValue == 1) {
			rc = "EntityType.Object";
		} else if (intValue == 2) {
			rc = "EntityType.Query";
		}

		return rc;
	}
}
