/*
 * Holds the per-operator clustering state for the SCUBA motion operators: two keyed states for
 * moving objects and moving queries, the cluster home map, the cluster storage and the cluster
 * grid. The home, storage and grid are the three structures the clustering helper updates together
 * for each object or query update. initState must run before the state accessors, because it
 * creates the states array, rebinds objectsHash and queriesHash to those states and creates
 * currentTime.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.Time;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.hash.DoubleKeyHash;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.MotionGenericOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorStateImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.HashMap;

public abstract class MotionSCUBAOperator extends MotionGenericOperator {

	protected HashMap objectsHash = new HashMap();

	protected HashMap queriesHash = new HashMap();
	
	protected MotionSCUBAClusterHome clusterHome = new MotionSCUBAClusterHome();
	
	protected MotionSCUBAClusterStorage clusterStorage = new MotionSCUBAClusterStorage();
	
	/**
	 * Static fields are initialised when the class loads, before any instance, so the grid reads
	 * their current values here. Changing them later affects only operators built afterwards.
	 */
	protected MotionSCUBAClusterGrid clusterGrid = new MotionSCUBAClusterGrid(
			MotionSCUBAClusterGridDimensionXCellCount,
			MotionSCUBAClusterGridDimensionYCellCount,
			MotionSCUBAClusterGridDimensionTCellCount);
	
	/**
	 * With the defaults, 1000 by 1000 by 1 grid cells.
	 */
	public static int MotionSCUBAClusterGridDimensionXCellCount = 1000;
	
	public static int MotionSCUBAClusterGridDimensionYCellCount = 1000;
	
	public static int MotionSCUBAClusterGridDimensionTCellCount = 1;
	
	//the CLUSTER DISTANCE threshold
	public static int MotionSCUBADistanceThreshold = 1000; 
	
	//the CLUSTER SPEED threshold
	public static int MotionSCUBASpeedThreshold = 500; 
	
	/**
	 * Stays null until initState runs.
	 */
	protected Time currentTime;
	
	public MotionSCUBAOperator(XATNode node) {
		super(node);

		// Sets two fields inherited from the parent operator: one execution iteration and a delta
		// of 1.
		executionIterationCount = 1;
		
		delta = 1;
	}

	/**
	 * The statetype argument is not read; both states are built by reflection from the same class
	 * name.
	 */
	public void initState(String statetype) {

		String statetypeMovingObjects = "edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.hash.DoubleKeyHash";
		String statetypeMovingQueries = "edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.hash.DoubleKeyHash";

		try {
			
			// Index 0 holds moving objects and index 1 holds moving queries, matching the left and
			// right accessors below.
			states = new OperatorStateImp[2];

			states[0] = (DoubleKeyHash) Class.forName(statetypeMovingObjects)
					.newInstance();
			states[1] = (DoubleKeyHash) Class.forName(statetypeMovingQueries)
					.newInstance();

			states[0].setOperator(this);
			states[1].setOperator(this);
			
			// These casts need the created state class to be a HashMap as well as an
			// OperatorStateImp. After the casts, objectsHash and queriesHash alias the two states.
			objectsHash = (HashMap)states[0];
			queriesHash = (HashMap)states[1];
			
			currentTime = new Time();

		} catch (Exception e) {
			// Any failure is only printed, so states can be left null or partly filled.
			e.printStackTrace();
		}
	}

	public OperatorState getLeftState() {
		return states[0];
	}

	public int getLeftStateSize() {
		return states[0].getStateSize();
	}

	public OperatorState getRightState() {
		return states[1];
	}

	public int getRightStateSize() {
		return states[1].getStateSize();
	}

	@Override
	public int getStateSize() {
		// Total size is the objects state plus the queries state.
		return states[0].getStateSize() + states[1].getStateSize();
	}

	public boolean recomputeUnmatchedState() {
		// Recomputes nothing and always reports success.
		boolean returnvalue = true;

		return returnvalue;
	}

	public boolean hasUnmatchedState() {
		// With no states there is nothing unmatched. Otherwise, true as soon as any state reports
		// it is not matched.
		if (states == null)
			return false;
		else {
			for (int i = 0; i < states.length; i++) {
				if (!states[i].isMatched())
					return true;
			}

			return false;
		}
	}
}
