/*
 * Records one piece of a query plan for migration: the IDs of its input and output queues, its
 * operators and root operators, the root it had before migration, and where each state used to
 * live. Operators and root operators are each added together with their string ID, and duplicates
 * are skipped, so each object list and its ID list stay in step. The getters hand back the stored
 * collections themselves, so callers read and change the same objects that get serialized.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationcontroller;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

public class SubPlan implements Serializable
{
	/**
	 * Queue IDs are kept as strings in insertion order; addInputQID and addOutputQID skip an ID
	 * the list already contains, as judged by equals.
	 */
	ArrayList inputQueueIDs = new ArrayList();
	ArrayList outputQueueIDs = new ArrayList();
	/**
	 * operators and operatorIDs grow only together in addOperator, so index i in one matches index
	 * i in the other; an operator whose getObjectID is 42 is stored next to the string "42".
	 */
	ArrayList operators = new ArrayList();
	ArrayList rootOperators = new ArrayList();
	ArrayList operatorIDs = new ArrayList();
	ArrayList rootOperatorIDs = new ArrayList();
	/**
	 * Stays null until setOldRootOperator is called; nothing ties it to oldRootOperatorID, so the
	 * two can disagree.
	 */
	XATStreamOperator oldRootOperator; //before migration 
	/**
	 * Starts at 0, the int default, until setOldRootOperatorID is called.
	 */
	int oldRootOperatorID;
	

	// <state object ID, oldlocation> to be used in resumming query
	//this hashtable states the old locations of current operator's output queue, 
	// which is the input to the next level upstream operator
	Hashtable statesOldLocations = new Hashtable();			
	
	public void addInputQID(String id)
	{
		if (!inputQueueIDs.contains(id))
			inputQueueIDs.add(id);
	}
	
	public void addOutputQID(String id)
	{
		if (!outputQueueIDs.contains(id))
			outputQueueIDs.add(id);
	}
	
	public void addOperator(XATStreamOperator op)
	{
		if (!operators.contains(op))
		{
			operators.add(op);
			operatorIDs.add(Integer.toString(op.getObjectID()));
		}
	}
	
	public void addRootOperator(XATStreamOperator root)
	{
		if (!rootOperators.contains(root))
		{
			rootOperators.add(root);
			rootOperatorIDs.add(Integer.toString(root.getObjectID()));
		}
	}
	
	/**
	 * Adding directly to a returned list skips the duplicate check, and for operators it also
	 * breaks the alignment with operatorIDs.
	 */
	public ArrayList getInputQueueIDs()
	{
		return inputQueueIDs;
	}
	
	public ArrayList getOutputQueueIDs()
	{
		return outputQueueIDs;
	}
	
	public ArrayList getOperators()
	{
		return operators;
	}
	
	public ArrayList getRootOperators()
	{
		return rootOperators;
	}
	
	public ArrayList getOperatorIDs()
	{
		return operatorIDs;
	}
	
	public ArrayList getRootOperatorIDs()
	{
		return rootOperatorIDs;
	}
	
	public XATStreamOperator getOldRootOperator()
	{
		return oldRootOperator;
	}
	
	public void setOldRootOperator(XATStreamOperator oldrootop)
	{
		oldRootOperator = oldrootop;
	}
	
	public int getOldRootOperatorID()
	{
		return oldRootOperatorID;
	}
	
	public void setOldRootOperatorID(int id)
	{
		oldRootOperatorID = id;
	}
	
	public void setStateLocation(String stateID, XATStreamOperator op)
	{
		// put replaces any earlier location for the same stateID, so the last call wins.
		statesOldLocations.put(stateID, op);
	}
	
	public void setStateLocation(String stateID, Machine machine)
	{
		statesOldLocations.put(stateID, machine);
	}
	
	public Hashtable getStateLocationTable()
	{
		return statesOldLocations;
	}
	
	public String toString()
	{
		return "\n\n== subplan == \noperators: "+operators+"\nrootOperators: "+rootOperators +"\noldRootOperator:"+oldRootOperator;
	}
}
