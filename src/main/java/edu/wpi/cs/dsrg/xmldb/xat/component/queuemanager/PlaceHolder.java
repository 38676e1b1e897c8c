/*
 * A mutable tuple count that starts at zero unless a starting count is given; the setter
 * overwrites it without any range check.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queuemanager;

/**
 * This class holds a number of tuples.
 */
public class PlaceHolder  {
    private int numTuples;
    public PlaceHolder() {
      numTuples=0;
    }
    public PlaceHolder(int numTuplesInit) {
      numTuples=numTuplesInit;
    }
    public int getNumTuples() {
      return numTuples;
    }
    public void setNumTuples(int num) {
      numTuples=num;
    }
}
