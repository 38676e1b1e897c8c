/*
 * Integer codes selecting the x, y or time axis in GenericGrid.GetCellIndex.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.enums;

/**
 * Dimension type enumeration.
 */
public class DimensionType {
	public final static int x = 0;
	public final static int y = 1;
	public final static int t = 2;
}
