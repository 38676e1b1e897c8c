package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.interfaces;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.PositionSpt2D;

//interface required by the operators in order to store the interval state (when available)
public interface IIntervalStateInterface
{
	//get the value of the interval start stored in the state of the object
	public PositionSpt2D GetIntervalStartPosition();
	//get the value of the interval end stored in the state of the object
	public PositionSpt2D GetIntervalEndPosition();
	
	//set the value of the interval start to store in the state of the object
	public void SetIntervalStartPosition(PositionSpt2D position);
	//set the value of the interval end to store in the state of the object
	public void SetIntervalEndPosition(PositionSpt2D position);
}
