package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.XATMultiQueueWindowStreamOperator;

/**
 * Contract for motion operators with a left and a right input, each backed by its own
 * OperatorState; initState creates those states and run holds the main loop.
 */
public interface IMotionGenericOperatorInterface extends XATMultiQueueWindowStreamOperator
{
	// creates the states objects of the current operator and assigns a unique state id to them.
    public void initState(String debug);

    /**
     * Runs the main loop of the operator.
     * This method needs to be overwritten.
     */
    public boolean run();

    /**
     * Gets the left state
     */
    public OperatorState getLeftState();

    /**
     * Get the size of the left state
     * @return	The tuple size
     */
    public int getLeftStateSize();

    /**
     * Gets the right state
     */
    public OperatorState getRightState();

    /**
     * Get the size of the right state
     * @return	The tuple size
     */
    public int getRightStateSize();
}
