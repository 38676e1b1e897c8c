package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.rangeoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.Time;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.hash.DoubleKeyHash;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.MotionGenericOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorStateImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

/**
 * All motion range operators should extend this abstract class
 * <p>
 * Moving objects and queries are kept in hashes
 *
 */
public abstract class MotionRangeQueryOperator extends MotionGenericOperator
{
	// stores the buckets
	protected DoubleKeyHash	objectsHash = new DoubleKeyHash();
	protected DoubleKeyHash queriesHash = new DoubleKeyHash();
	Time currentTime;

	/**
	 * Creates new instance
	 * @param node
	 */
	public MotionRangeQueryOperator(XATNode node)
	{
		super(node);
		
		//Initializes time interval to 1
		executionIterationCount = 1;
		
		
		// A window of 4 time units. MotionRadiusClusterOperator.run overwrites it with 10.
		delta = 4;
		
	}

	/**
	 * Creates the states; the passed state type is ignored and
	 * in-memory hashes are used
	 * @param statetype
	 */
	public void initState(String statetype)
	{
		//ASSUME ONLY RAM AND NO DISK
		String statetypeMovingObjects = "edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.hash.DoubleKeyHash";
		String statetypeMovingQueries = "edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.hash.DoubleKeyHash";

		//create the data states
		try
		{
			//create the left and right states
			states = new OperatorStateImp[2];
			// statetype is ignored. Index 0 holds moving objects and index 1 holds queries; both
			// replace the hashes from the field initializers. If creation fails, the trace is
			// printed and the states may be left incomplete.
			states [0] = (DoubleKeyHash)Class.forName(statetypeMovingObjects)
					.newInstance();
			states [1] = (DoubleKeyHash)Class.forName(statetypeMovingQueries)
					.newInstance();

			states[0].setOperator(this);
			states[1].setOperator(this);
			
			objectsHash = (DoubleKeyHash) states[0];
			queriesHash = (DoubleKeyHash) states[1];
			
			currentTime = new Time();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * These accessors need initState to have run first.
	 */
	public OperatorState getLeftState() {return states[0];}
	public int getLeftStateSize() {return states[0].getStateSize();}
	public OperatorState getRightState() {return states[1];}
	public int getRightStateSize() {return states[1].getStateSize();}
	@Override
	public int getStateSize() {
		return states[0].getStateSize()+states[1].getStateSize();
	}

	/**
	 * Does not change any state
	 * @return always true
	 */
	public boolean recomputeUnmatchedState()
	{
		boolean returnvalue = true;
		return returnvalue;
	}

	/**
	 * a state could be matched or unmatched, return true if we have at least 1 unmatch state
	 * @return true or false
	 */
	public boolean hasUnmatchedState()
	{
		// Before initState runs, no state counts as unmatched.
		if (states == null) return false; //all states are fully matched
		for (int i = 0; i< states.length; i++)
		{
			if (!states[i].isMatched()) return true;
		}
		return false;
	}
}
