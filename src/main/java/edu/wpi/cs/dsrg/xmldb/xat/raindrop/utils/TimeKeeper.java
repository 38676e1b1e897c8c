/*
 * Stopwatch that adds up running time across start/pause intervals and logs time and output size
 * pairs.
 */
package edu.wpi.cs.dsrg.xmldb.xat.raindrop.utils;

import java.util.Vector;

public class TimeKeeper {
  long lastStamp = 0;
  long lastStartRealTime = 0;

  Vector records = new Vector();

  public long getCurrentTime() {
    long lap = System.currentTimeMillis() - lastStartRealTime;
    return lastStamp + lap;
  }

  public Vector getRecords() {
    return records;
  }

  public void pause() {
    lastStamp += (System.currentTimeMillis() - lastStartRealTime);
  }

  public void record(int outputSize) {
    records.add(new Long(getCurrentTime()));
    // Each record adds two entries, a Long time followed by an Integer size, so records
    // alternates.
    records.add(new Integer(outputSize));
  }

  public void start() {
    lastStartRealTime = System.currentTimeMillis();
  }
}
