/*
 * Holds a mutable two-dimensional point as a pair of double coordinates that can be read, replaced
 * or printed.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.clusteroperator;

public class Points
	{
		private double x;
 
		private double y;
 
		Points(double temp_x, double temp_y)
		{
			x = temp_x;
			y = temp_y;
		}

		/**
		 * Leaves both coordinates at 0.0 until the setters are called.
		 */
		Points()
		{
		}

		public double getX()
		{
			return x;
		}
 
		public double getY()
		{
			return y;
		}
 
		public void setX(double temp_x)
		{
			x = temp_x;
		}
 
		public void setY(double temp_y) 
		{
			y = temp_y;
		}
 
		/**
		 * Writes both coordinates to standard output on one line, comma-separated, e.g. 1.5,2.0.
		 */
		public void printCoord()
		{
			System.out.println(x + "," + y);
		}
	}
