package edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATMultiQueueStreamOperator;

/**
 * A window stream operator with more than one input stream.
 * The window properties are kept per stream.
 *
 */
public interface XATMultiQueueWindowStreamOperator extends XATMultiQueueStreamOperator,
                     XATWindowStreamOperator{

  /**
   * streamID selects one input stream. Each stream has its own start point, window size and
   * increment.
   */
  long getStartPoint(int streamID);
  long getWindowSize(int streamID);
  long getIncrement(int streamID);

  /**
   * The arrays hold one entry per stream, indexed by streamID.
   */
  long[] getStartPointArray();
  long[] getWindowSizeArray();
  long[] getIncrementArray();

  void setStartPoint(long start, int streamID);
  void setWindowSize(long win, int streamID);
  void setIncrement(long inc, int streamID);

  void setStartPointArray(long[] a);
  void setWindowSizeArray(long[] a);
  void setIncrementArray(long[] a);

}
