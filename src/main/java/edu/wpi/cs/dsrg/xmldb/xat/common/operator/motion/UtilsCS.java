/*
 * Static tests on two MyPointCS values that compare their bits flags at indices 0 to 5.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion;

class UtilsCS {
	/**
	 * True when both points set the same flag at any index from 0 to 5, e.g. both with bits[2]
	 * set.
	 */
	public static boolean reject(MyPointCS p1, MyPointCS p2) {
		if ((p1.bits[0] && p2.bits[0]) || (p1.bits[1] && p2.bits[1])
				|| (p1.bits[2] && p2.bits[2])) {
			return true;
		}
		
		if ((p1.bits[3] && p2.bits[3]) || (p1.bits[4] && p2.bits[4])
				|| (p1.bits[5] && p2.bits[5])) {
			return true;
		}
		
		return false;
	}

	/**
	 * True only when neither point sets any of flags 0 to 5.
	 */
	public static boolean accept(MyPointCS p1, MyPointCS p2) {
		if (p1.bits[0] || p2.bits[0]) {
			return false;
		}
		if (p1.bits[1] || p2.bits[1]) {
			return false;
		}
		if (p1.bits[2] || p2.bits[2]) {
			return false;
		}
		if (p1.bits[3] || p2.bits[3]) {
			return false;
		}
		if (p1.bits[4] || p2.bits[4]) {
			return false;
		}
		if (p1.bits[5] || p2.bits[5]) {
			return false;
		}
		return true;
	}
}
