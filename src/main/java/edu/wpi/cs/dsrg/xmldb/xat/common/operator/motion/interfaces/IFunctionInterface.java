package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.interfaces;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.PositionSpt2D;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.Time;

//interface for the calculations done from time to points or vice versa
public interface IFunctionInterface
{
	//calculate position based on the argument time
	public PositionSpt2D Calculate(Time time);
	//calculate time based on the argument position
	public Time Calculate(PositionSpt2D position);
}
