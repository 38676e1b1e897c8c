/*
 * Chooses an XATQueue implementation from the suffix of the DATA_MODEL system property, exiting
 * with status -1 otherwise; someFunc then adds a tuple to that queue.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.dag;

public class TypeCastTest {
  public static void main(String[] args) {
    XATTuple t = new XATTupleImp();
    XATQueue q;

    if (System.getProperty("DATA_MODEL").endsWith("XATMemoryQueueImp"))
      q = new XATMemoryQueueImp();
    else if (System.getProperty("DATA_MODEL").endsWith("XATPersistentQueueImp"))
      q = new XATPersistentQueueImp();
    else {
      System.out.println("!!! Error: Unknow type of DATA_MODEL !!!");
      System.exit(-1);
      return;
    }
  }

  public void someFunc(XATTuple t) {
    XATQueue q;

    if (System.getProperty("DATA_MODEL").endsWith("XATMemoryQueueImp"))
      q = new XATMemoryQueueImp();
    else if (System.getProperty("DATA_MODEL").endsWith("XATPersistentQueueImp"))
      q = new XATPersistentQueueImp();
    else {
      System.out.println("!!! Error: Unknow type of DATA_MODEL !!!");
      System.exit(-1);
      // Needed so q counts as definitely assigned at addTuple, since the compiler doesn't know
      // System.exit never returns.
      return;
    }

    // Throws ClassCastException for other XATTuple implementations.
    q.addTuple((XATTupleImp) t);
  }
}
