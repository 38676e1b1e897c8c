/*
 * Codes for moving-query kinds, with helpers mapping raw ints to codes and codes to prefixed
 * names.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.enums;

/**
 * Moving Query type enumeration
 */
public class QueryType {
	public final static int NA = 0; //TODO add break 0 case
	public final static int Range = 1;
	public final static int Cluster = 2;
	public final static int Knn = 3;
	public final static int Position = 4;
	
	/**
	 * Values 1 to 4 map to themselves; 0, negatives and anything above 4 become NA.
	 */
	public static int FromIntToEnum(int intValue) {
		int rc = NA;
		
		if (intValue == 1) {
			rc = Range;
		} else if (intValue == 2) {
			rc = Cluster;
		} else if (intValue == 3) {
			rc = Knn;
		} else if (intValue == 4) {
			rc = Position;
		}

		return rc;
	}
	
	/**
	 * E.g. 3 gives "QueryType.Knn"; an unknown code gives "QueryType.NA".
	 */
	public static String FromEnumToString(int intValue) {
		String rc = "QueryType.NA";
		
		if (intValue == 1) {
			rc = "QueryType.Range";
		} else if (intValue == 2) {
			rc = "QueryType.Cluster";
		} else if (intValue == 3) {
			rc = "QueryType.Knn";
		} else if (intValue == 4) {
			rc = "QueryType.Position";
		}

		return rc;
	}
}
