package edu.wpi.cs.dsrg.xmldb.xat.common.dag;

import java.util.ArrayList;
import java.util.List;

/**
 * This XATQueue implementation stores, instead of the tuples themselves, the
 * time each enqueued tuple took since its minimum timestamp.
 */
public class XATEndUserApplicationQueueImp extends XATMemoryQueueImp
implements XATEndUserApplicationQueue {
  /**
   * Holds one elapsed time in milliseconds per enqueued tuple; the tuples themselves are not kept.
   */
  private ArrayList timeStamps = new ArrayList();

  /**
   * Default Constructor
   */
  public XATEndUserApplicationQueueImp() {    
    super();
  }

  /**
   * Constructor with default customer
   * @param customer the default customer
   */
  public XATEndUserApplicationQueueImp(Object customer) {
    super(customer);
  }

  /**
   * Records the elapsed time of each of the given tuples.
   *
   * @param tuple the tuples to add
   * @param requester the entity that requested the enqueuing action
   */
  public synchronized void enqueue(XATTuple[] tuple, Object requester) {
    long now = System.currentTimeMillis();

    for (int i=0;i<tuple.length;i++) {
      // get the minimum timestamp to determine the difference
      long enterTime = tuple[i].getMinTimeStamp();
      // The time from the tuple's earliest timestamp to now: enqueued at 5000 with a minimum of
      // 4200, it records 800. The requester is not used.
      long difference = now - enterTime;
      timeStamps.add(new Long(difference));
    }  
  } 

  /**
   * Adds a new tuple to the queue.  The tuple is appended to the
   * queue.
   *
   * @param tuple the tuple to add
   * @param requester the entity that requested the enqueuing action
   */ 
  public synchronized void enqueue(XATTuple tuple, Object requester) {
    XATTuple[] array = new XATTuple[1];
    array[0] = tuple;
    enqueue(array, requester);
  }

  /**
   * Adds a group of new tuples to the queue.  The tuples are appended to the
   * queue.
   *
   * @param tuples the tuples to add
   * @param requester the entity that requested the enqueuing action
   */ 
  public synchronized void enqueue(List tuples, Object requester) {
    enqueue((XATTuple[])tuples.toArray(new XATTuple[0]), requester);
  }

  /**
   * Gets the size of the queue.
   *
   * @return the number of tuples in the queue
   */
  public synchronized int getQueueSize() {
    return timeStamps.size();
  }

  /**
   * Gets the size of the queue to the requester.
   *
   * @return the number of tuples in the queue
   */
  public synchronized int getQueueSize(Object requester) {
    // Counts the entries past this requester's cursor.
    return timeStamps.size() - getCursor(requester);
  }

  /**
   * Peeks the first n entries from the queue without advancing the cursor.
   *
   * @param number the number of entries to peek
   * @return the interval of entries
   */
  public synchronized List peekN(int number, Object customer) {
    // Reads from the first stored entry; customer is not used. Asking for more than are stored
    // throws XATQueueException.
    int cursor = 0;
    if (cursor + number > timeStamps.size())
      throw new XATQueueException("Not enough tuples to dequeue!");

    List result = new ArrayList(number);
    for (int i=0;i<number;i++)
      result.add(timeStamps.get(cursor+i));

    return result;	
  }

  /**
   * Removes all tuples from the queue.
   */
  public synchronized void removeAllTuples() {
    // Clears the recorded times; requester cursors are not touched here.
    timeStamps.clear();
  }
}
