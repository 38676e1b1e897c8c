package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;

import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.IOException;

/**
 * A stream that produces XATTuples read through a StreamTupleReader.
 */
public class XATStreamImp implements XATStream
{
   /**
   * The names of the input files.
   */
  private String[] fileName = null;


  /**
   * The flag to tell whether the stream is done.
   */
  private boolean streamEnded = false;

  private boolean endOfIntervals;

  /**
   * The name of the stream.
   */
  private String streamID;

  /**
   * The current timer.
   */
  private long currentTimeStamp = 0;

  /**
   * The runtime of the stream.
   */
  private long totalRunTime;

  /**
   * The debug flag.
   */
  private boolean debug = false;

  private StreamTupleReader tupleReader = null;
  private BufferedWriter out = null;

  private int streamNumber = -1;

  /**
   * Constructor to create a stream, given the stream name, the number of the
   * stream, the names of the input files and the reader that produces the tuples.
   *
   * @param streamName The name of the stream as used by the program.
   * @param streamNumber The number of the stream.
   * @param inputFileNames The names of the input files.
   * @param str The reader that produces the tuples.
   */
  public XATStreamImp(String streamName, int streamNumber,
      String[] inputFileNames, StreamTupleReader str) throws IOException
  {
    this.streamID = streamName;
    this.streamNumber = streamNumber;
    // Copies the names so the caller's array can change afterwards. A null array throws
    // NullPointerException.
    this.fileName = new String[inputFileNames.length];
    for(int i=0; i < inputFileNames.length; i++) {
      this.fileName[i] = inputFileNames[i];
    }
    tupleReader = str;
  }

  /**
   * Starts the stream.
   */
  public void startStream()
  {
    System.out.println("Starting the stream");
    System.out.println("Implement the start stream method this has not been implemented as yet");
  }

  /**
   * Returns the current timer of the stream.
   *
   * @return the timer of the stream
   */
  public long getCurrentTimeStamp()
  {
    return currentTimeStamp;
  }

  /**
   * @return the number of the stream
   */
  public int getStreamNumber() {
    return streamNumber;
  }

  /**
   * Returns the next XATTuple from the reader for the given global timer.
   * @param newGlobalTimer
   * @return the new tuple, or null if reading failed with a non-EOF error
   * @throws IOException when the stream has ended
   */
   public XATTuple makeNewTuple(long newGlobalTimer) throws IOException, RecordParseException
   {
    // An EOFException marks the stream ended and is rethrown. Any other IOException is swallowed
    // and null is returned, and RecordParseException propagates.
    XATTuple currentTuple = null;
    try
    {
      currentTuple = tupleReader.getNextTuple(newGlobalTimer);
    }
    catch (IOException e)
    {
      if (e instanceof EOFException)
      {
        streamEnded = true;
        throw e;
      }
    }

    return currentTuple;
  }

  /**
   * Sets the debug flag.
   *
   * @param flag the new value of the debug flag
   * @return the value of debug
   */
  public boolean setDebug(boolean flag)
  {
    debug = flag;
    return debug;
  }


  /**
   * @param currentTuple The tuple whose timestamp is set.
   * @param timeStamp The timestamp to set.
   */
  protected void setTupleTimeStamp(XATTuple currentTuple, long timeStamp)
  {
    currentTuple.setUniTimeStamp(timeStamp);
  }

  /**
   * Returns the simple class name followed by the hash code.
   */
  @Override
  public String toString()
  {

    String rs = new String();

    String sName = this.getClass().getName();
    int index = 0;

    // Scans back to the last '.'. If there is none, index ends at -1 and the full name is kept;
    // "a.b.XATStreamImp" yields "XATStreamImp" plus the hash code.
    for (index = sName.length() - 1; (index >= 0) && (sName.charAt(index) != '.'); index--);
    rs = sName.substring(index + 1) + " " + hashCode();

    return rs;

  }

  public void cleanup() {
    try {
      if (out != null) {
        out.close();
      }
    } catch(IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Becomes true only after makeNewTuple has met an EOFException.
   */
  public synchronized boolean isOver() {
    return streamEnded;
  }

  public String getStreamName() {
    return streamID;
  }

  /**
   * The schema comes from the reader, not from this stream.
   */
  public XATQueueSchema getXATSchema() {
    return tupleReader.getXATSchema();
  }
}
