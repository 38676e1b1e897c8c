/*
 * Counts tuples for stream aggregation without reading any cell, so attrPos plays no part. The
 * evaluate family returns counts wrapped as Integer values, evaluateDouble returns the same counts
 * as doubles, and increment and decrement move the running count held in currentValue.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;

public class StreamFunctionCount
    extends StreamFunctionImp {
  public StreamFunctionCount() {
    this.currentValue = 0.0;
    this.initialValue = 0.0;
    this.funcName = "COUNT";
  }

  public double evaluateDouble(XATTuple[] tuples) {
    return tuples.length;
  }

  /**
   * Adds the new tuples to a count the caller supplies and ignores currentVal, so 3 tuples with
   * currentNumTuples 5 give 8.
   */
  public double evaluateDouble(XATTuple[] tuples, double currentVal,
                               int currentNumTuples) {
    int newResult = tuples.length + currentNumTuples;
    return newResult;
  }

  /**
   * Counts the inclusive range without touching the array, so start 2 and end 5 give 4 whatever
   * the array holds.
   */
  public double evaluateDouble(XATTuple[] tuples, int startIndex, int endIndex) {

    int result = endIndex - startIndex + 1;
    return result;
  }

  public XATDataValue evaluate(XATTuple[] tuples) {
    int result = tuples.length;
    XATDataValue newValue = new XATDataValueImp(new Integer(result));
    return newValue;
  }

  public XATDataValue evaluate(XATTuple[] tuples, double currentVal,
                               int currentNumTuples) {
    int newResult = tuples.length + currentNumTuples;
    XATDataValue newValue = new XATDataValueImp(new Integer(newResult));
    return newValue;
  }

  public XATDataValue evaluate(XATTuple[] tuples, int startIndex, int endIndex) {
    int result = endIndex - startIndex + 1;
    return new XATDataValueImp(new Integer(result));
  }

  public void increment(XATTuple[] tuples) {
    this.currentValue += tuples.length;
  }

  public void decrement(XATTuple[] tuples) {
    this.currentValue -= tuples.length;
  }
}
