package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunct;

import java.util.ArrayList;

/**
 * Interface for punctuation that routes a ruster along its operator stack
 * 
 * @see edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunct
 * 
 */
public interface RoutingToken extends XATPunct {
		
	/**
	 * sets the punctuation type array and the operator stack
	 * 
	 * @param pTypeArray
	 *            punctuation type array.
	 * @param os
	 *            operator stack.
	 */
	public void setRTokenPunctTypeArray(int pTypeArray[], ArrayList<Integer> os);
	
	// get top operator
	public Integer getTopOperator();

	// get stack size
	public int OpStackSize();
	
	// pop top operator
	public void popTopOperator();
	
	// set operator stack
	public void setOpStackSize(ArrayList<Integer> os);

	// get operator stack
	public ArrayList<Integer> getOpStack();

	//get number of tuples in this ruster
	public int GetNumTuples();

	//set number of tuples in this ruster
	public void SetNumTuples(int t);
	
	//get the string of the operator stack
	public String getStackString();

	//return a copy of this object
	public RoutingToken CreateClone();
	
	//set the route id stored in this routing token
	public void SetRouteId(String routeIdVal);
	
	//retreive the route id from this rtoken
	public String GetRouteId();
	
	//retreive the stream id from this rtoken
	public String GetRTokenStreamId();
	//if this token represents exploration rusters
	public boolean GetIsExplorationRuster();
	/**
	 * RoutingTokenImp.CreateClone does not carry this flag over, so a clone starts with it false.
	 */
	public void SetIsExplorationRuster(boolean isExplorationRustertVal);
	
	//if this token represents a statistics ruster
	public boolean GetIsStatisticsRuster();
	/**
	 * Like the exploration flag, this is not copied by RoutingTokenImp.CreateClone.
	 */
	public void SetIsStatisticsRuster(boolean isStatisticsRusterVal);
}
