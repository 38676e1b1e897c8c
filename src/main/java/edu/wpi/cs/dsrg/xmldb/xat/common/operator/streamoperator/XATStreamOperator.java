package edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueException;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * 
 * General interface for operators that participate in a
 * stream query execution plan.  
 *
 */
public interface XATStreamOperator 
extends XATOperator {

	//////////////////
  // constants //
  //////////////////
	
	/**
	 * Output FULL_TUPLE in the comparison strings.
	 */
	static final String FULL_TUPLE = "FULL_TUPLE";
	/**
	 * Output SUB_TUPLE in the comparison strings.
	 */
	static final String SUB_TUPLE = "SUB_TUPLE";
  
	
	
	//////////////////
  // Methods //
  //////////////////
	
	/* General Query Plan Methods */ 

  boolean getDebug();

  /**
   * The full output position matrix, with one row per output queue, indexed as described for
   * getOutputPositions(int).
   */
  int[][] getOutputPositions();
	/**
	 * Get the output position mapping for a specific output queue.
	 * 
	 * @param i 	Specifies the output queue.
	 * @return The output positions are a two dimensional matrix.
	 * The index of the first dimension corresponds to the
	 * index of the output queue (assuming "multiple outputs" operator).
   *
	 * The index of the second dimension is the index of an output column,
	 * and its value is the index of the input column that output column
	 * is taken from.
   */
	int[] getOutputPositions(int i);
	
	/**
	 * Adds an input queue to this operator.
	 * @param input Specifies the input queue.
	 * @exception XATQueueException A queue exception.
	 */
  void addInputQueue(XATQueue input) 
  throws XATQueueException;
		
  /**
   * Add a new input queue at a specific position
   *    of the List input queues. 
   * @param queue The new queue gets added to the input queues.
   * @param position A integer between 0 and Nr of input queues
   */
  void addInputQueue(XATQueue queue, int position)
  throws XATQueueException;
  
  /**
   * Adds the i-th output queue to this operator. 
   * Use only if the Operator allows multiple outputs.
   * 
   * @exception XATQueueException A queue exception.
   */
  void addOutputQueue(int i)
  throws XATQueueException;
  
  void addNewOutputQueue()
  throws XATQueueException;
  
  /**
   * Deletes all the data from this operators queues.
   */
  void clearAllTuples();

  /**
   * Cleans all the old data with respect to the given timeStampCleanFrom.
   * @param timeStampCleanFrom timestamp from which to clean
   * @return true if successful
   */
  boolean cleanAccumulatedTuples(long timeStampCleanFrom);
  
  /**
   * Cleans all the data in the operators queues.
   * @return true if successful.
   */
  boolean cleanAllAccumulatedTuples();
	

  /**
   * Method for stateful operators:
   * compares the state of this operator to the
   * supplied operator. Normally used 
   * while traversing a tree with 
   * operators with the same id.
   * @return true if matched. 
   */
  boolean matchStates(XATStreamOperator newop);
	
	/**
	 * Returns true if there is a state somewhere in the tree,
	 * which can be computed during the match of the states.
	 */
	boolean hasUnmatchedState();
	
	/**
	 * Iterates through the nodes of the tree 
	 * to compute the unmatched states.
	 * @return true on success.
	 */
	boolean recomputeUnmatchedState();
  
  /**
   * Sets the state's ID to the given int.
   * @return the next unused id
   */
  int setStateID(int nxtID);

  /**
   * Lets you know if both operators contain same inputs/outputs/schemas
   * and have same operator id AND have match states.
   * @see #matchStates(XATStreamOperator)
   */
  boolean equals(XATStreamOperator xatso);
	
	/**
	 * @return The input queue to the operator.
	 */
	XATQueue getInputQueue();

  /**
	 * @param i Get the ith input queue.  0 is the this queue.  1 means the
	 * next queue up the tree, towards the leaves.
	 * @return The ith input queue to the operator.
   */
	XATQueue getInputQueue(int i);
  
	XATQueue getInputQueue(String context);
	
	/**
	 * For addInputQueue(queue, position), valid positions run from 0 up to this count.
	 */
	int getInputQueueCount();
  
  /**
   * This table is keyed by the child index given to addOutputQueueIdFromChildren.
   * getOutputQueueIdFromChild returns the list of output ids recorded for one such child.
   */
  Hashtable getOutputQueueIdFromChildren();
  
  ArrayList getOutputQueueIdFromChild(int child);
  
  void addOutputQueueIdFromChildren(int child, int outputIdFromChild);
  
  /**
   * This removes every recorded child-to-output-id entry. getOutputQueueIdFromChildren then has
   * nothing to report until ids are added again.
   */
  public void clearOutputQueueIdsFromChildren();

  /**
   * @param i One greater than the highest index of input queue for this
   * operator.
   * @return The i-th previous input queue.
   */
  XATQueue getNthInputQueue(int i);
  
  /**
   * @return The position of the given queue among the input queues.
   */
  int getInputQueuePosition(XATQueue queue);
  
  /**
   * @see edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue
   * @return an Iterator over the input <code>XATQueues</code>.
   */
  public Iterator getInputQueues();
	/**
	* Get the i-th previous state.  This is independent of which input queue
	* that this state derives from.  This is accomplished by getting at
	* the each operator's state.length.  getState(0) returns for each operator
	* the state of the operator.
	* <p>To visualize this, please note that each operator may
	* have 0 or more input queues, and only 1 output queue.
	* @param  i instance of the FROM clause to access
	* @return OperatorState the state of that operator
	*/
  public OperatorState getNthState(int i);
  
  /**
   * @return The identifier of this operator instance in a plan.
   */
  int getObjectID();
	
	/**
	 * Returns the operator id.
	 * @return The operators id.
	 */
	int getOperatorID();
	
	/**
	 * @return the output queue 
   */
	XATQueue getOutputQueue();

	/**
	* Returns the output queue at the given position.
	* @param i index, if there are multiple outputs
	* @see #getOutputQueueCount()
	* @return the output queue at position i
	*/
	XATQueue getOutputQueue(int i);
	
	/**
	 * This count bounds the index accepted by getOutputQueue(int).
	 */
	int getOutputQueueCount();
  
	/**
	 * Returns the number of output queues that this operator has.
	 * @return The number of output queues for multiple output operators.
	 */
  int getNumberOfOutputQueue();
  
  void setNumberOfOutputQueue(int i);
  
  Iterator getOutputQueues();
	
	/** 
   * <I><B>Note:</B> This method returns a reference to the OperatorState 
   * array for the operator.  This method should never be used to 
   * externally alter an operator's state!</I> 
   * <p> To get the ith previous state, use getNthState(i), NOT by 
   * incrementing
	 * i by -1 (since the state is overloaded and depends on the number of input
	 * queues) and use with operatorState.get(i).
   * @return reference to the array of states for this operator
	 */
	OperatorState[] getState();

	/**
	 * A method of the query plan
	 * @return the size of the state array.
	 */
	int getStateSize();
	
	/**
	 * @responsibility operator (should return true if stateful operator, e.g. join)
	 * @return true if this operator has a state. False if not.
	 */
	boolean hasState();
	
	/**
	 * Does some initialization of the operator.
	 * Initialized must return for any operator that does not use it.
	 */
	void init();
	
	/**
	 * @return true if the operator can process tuples.
	 * A false condition prevents to processing of tuples.
	 * This method avoids processing of an operator, if
	 * not all of its children contain tuples.
	 * Leaf Operators always return true.
	 * 
	 */
	boolean isActive();
	
	/**
	 * XATSingleQueueStreamOperatorImp sets this to true only after a non-empty input schema was
	 * seen and output positions were computed. Callers can check it to decide whether init() must
	 * run again.
	 */
	boolean hasInit();
	
	boolean isBoxOperator();

	boolean isChanged();
	
	boolean isOldBoxLeaf();
	
	boolean isRunning();
	
	/**
	 * Method that replaces the input queue oldQ with newQ. Used while moving operators through
	 * queues.
	 * @param oldQ
	 * @param newQ
	 */
	void replaceInputQueue(XATQueue oldQ, XATQueue newQ);
	
 /**
  * Run the operator; the implementation of run depends on the type of operator
  * and some contextual information.
  * @return true if successful
  * @throws Exception general exception
  */
  boolean run() 
  throws Exception;
	
	/**
	 * This pairs with isActive: when isActive is false, the operator's tuples are not processed.
	 */
	void setActive(boolean a);
	
	/**
	 * init() implementations call this once schemas and output positions are in place. Until then,
	 * hasInit reports false.
	 */
	void setHasInit(boolean hasinit);
	
	void setAsNewBoxRoot();

	void setAsOldBoxLeaf();
	
	void setAsOldBoxRoot();
	
	void setAsOldOperator();
	
	void setBoxOperator(boolean b);
	
	void setChanged(boolean b);
	
	void setDebug(boolean b);
  
  /**
   * Set one of this operator's input queues, based on existing queues, if any.
   * New queues, when needed, will be added to the input queues.
   */
  void setInputQueue(XATQueue v) 
  throws XATQueueException;

	/**
	* Adds the state st to this operator at index position i.
	* @param st state to add
	* @param i position to index and add
	*/
	void setNthState(OperatorState st, int i);
  
  void setNumberOfPossibleOutputs();
 
  void setOperatorID(int id);
  
  /**
   * Like the input queue setters, this may throw XATQueueException when the queue cannot be
   * attached.
   */
  void setOutputQueue(XATQueue v)
    throws XATQueueException;
  
  void setRunning(boolean b);
	
	/**
	 * Sets the operator state.
	 * @param sta the OperatorState.
	 */
	void setState(OperatorState[] sta);
	
	/**
	 * @return A short String representation of the operator 
	 * containing the most important parts, like id and output schema.
	 * If the name is empty, toString will be called instead.
	 */
	String toShortString();
  
  String toToolTipString();
	
	/**
	 * Sets the output positions.
	 * @param i The number of the output queue
	 * @param op The output positions. The indizes represent the output positions.
	 * See getOutputPositions as well.
	 */
	void setOutputPositions(int i, int[] op) ;
	
	/**
	 * Sets all the output positions for this operator.
	 * @param op The output positions.
	 */
  void setOutputPositions(int[][] op);

  /** @method clearStatus:**/
  void clearStatus();

  /** @method getCurrentStatus: return status String **/
  String getCurrentStatus();

  /**
   * These transition flags are separate from isActive. They are read here and changed only through
   * setNewlyActivated and setNewlyDeactivated.
   */
  boolean isNewlyActivated();

  boolean isNewlyDeactivated();

  void setNewlyActivated(boolean _newlyActivated);

  void setNewlyDeactivated(boolean _newlyDeactivated);

  /** @method processSyncTuple
   * If an operator has a sync tuple on its input queue, it should be
   * processed by this method. An operator knows that it has a sync
   * tuple after it has matched its state. The default behaviour of
   * this method is to simply forward the sync tuple to every output
   * queue.
   * The behavious of this method may be re-defined in subclasses to
   * support outer-joins, aggregations, etc. **/
  void processSyncTuple();

  /** @method setIsSynced:
   * Tells the operator that all the tuples that preceed its plan's
   * sync tuple have been processed, so the plan is correct. This
   * method should be called only by the sync operator. **/
  void setIsSynced( boolean _isSynced );

  /**
   * This reports the flag given to setIsSynced, which the sync operator sets once the tuples
   * preceding the plan's sync tuple are processed.
   */
  boolean getIsSynced();

  void setIsSubPlanOperator( boolean b );

	void setIsSubPlanRootOperator(boolean b);

  boolean getIsSubPlanOperator();
  
  public void removeInputQueue(int i);
  
  public void removeInputQueue(XATQueue queue);
  
  public void removeOutputQueue(XATQueue queue);
  
  public void removeOutputQueue(int i);
  
  /**
   * toShortString uses this name; when the name is empty, toShortString calls toString instead.
   */
  void setOPName(String OPName);
  
  String getOPName();
}
