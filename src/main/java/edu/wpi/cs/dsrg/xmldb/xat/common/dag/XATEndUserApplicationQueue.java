package edu.wpi.cs.dsrg.xmldb.xat.common.dag;

import java.util.List;

/**
 * The XATEndUserApplication queue is used as a sink that records timing
 * information of the tuples it receives.  Only timing information
 * is kept.
 */
public interface XATEndUserApplicationQueue extends XATQueue {
  /**
   * Adds a group of new tuples to the queue.  The tuples are appended.
   *
   * @param tuple the tuples to add
   * @param requester the entity that requested the enqueuing action
   */ 
  public void enqueue(XATTuple[] tuple, Object requester);

  /**
   * Adds a new tuple to the queue.  The tuple is appended.
   *
   * @param tuple the tuple to enqueue
   * @param requester the entity that requested the enqueuing action
   */ 
  public void enqueue(XATTuple tuple, Object requester);

  /**
   * Adds a group of new tuples to the queue.  The tuples are appended.
   *
   * @param tuple the tuples to add
   * @param requester the entity that requested the enqueuing action
   */ 
  public void enqueue(List tuple, Object requester);

  /**
   * Gets the size of the queue.
   * @return the number of tuples in the queue
   */
  public int getQueueSize();

  /**
   * Gets the size of the queue to the requestor
   * @param requester the entity that is requesting the information
   * @return the number of tuples in the queue for the requestor
   */
  public int getQueueSize(Object requester);

  /**
   * Peeks at n entries without advancing the queue.
   *
   * @param n the number of entries to peek at
   * @param requester the entity that requested the peek action
   * @return the peeked entries
   */
  public List peekN(int n, Object requester);

  /**
   * Removes all tuples from the queue.
   */
  public void removeAllTuples();
}
