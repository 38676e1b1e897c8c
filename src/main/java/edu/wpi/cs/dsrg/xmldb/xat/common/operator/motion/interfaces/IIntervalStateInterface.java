package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.interfaces;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.PositionSpt2D;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.Time;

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
	
	//get the id of the object or query the interval state belongs to
	public int GetID();
	//get the number of reports received in the current interval
	public int GetIntervalReportNumber();
	//get the start time of the current interval
	public Time GetIntervalStartTime();
	//get the end time of the current interval
	public Time GetIntervalEndTime();
	//set the number of reports received in the current interval
	public void SetIntervalReportNumber(int newIntervalReportNumber);
}
