/*
 * Integer codes for moving-object classes, with helpers that map raw ints to a code and codes to
 * readable names.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.enums;

/**
 * Object class type enumeration for Moving Objects.
 */
public class ClassType {
	public final static int NA = 0;
	public final static int Person = 1;
	public final static int Car = 2;
	public final static int Truck = 3;
	public final static int PoliceCar = 4;
	public final static int Ambulance = 5;
	public final static int Firefighter = 6;
	
	/**
	 * Values 1 to 6 map to themselves; any other value, including negatives or 7, falls back to NA
	 * (0).
	 */
	public static int FromIntToEnum(int intValue) {
		int rc = NA;
		
		if (intValue == 1) {
			rc = Person;
		} else if (intValue == 2) {
			rc = Car;
		} else if (intValue == 3) {
			rc = Truck;
		} else if (intValue == 4) {
			rc = PoliceCar;
		} else if (intValue == 5) {
			rc = Ambulance;
		} else if (intValue == 6) {
			rc = Firefighter;
		}

		return rc;
	}
	
	/**
	 * Gives the constant's name prefixed with the class, e.g. 4 gives "ClassType.PoliceCar";
	 * unknown codes give "ClassType.NA".
	 */
	public static String FromEnumToString(int intValue) {
		String rc = "ClassType.NA";
		
		if (intValue == 1) {
			rc = "ClassType.Person";
		} else if (intValue == 2) {
			rc = "ClassType.Car";
		} else if (intValue == 3) {
			rc = "ClassType.Truck";
		} else if (intValue == 4) {
			rc = "ClassType.PoliceCar";
		} else if (intValue == 5) {
			rc = "ClassType.Ambulance";
		} else if (intValue == 6) {
			rc = "ClassType.Firefighter";		
		}

		return rc;
	}
}
