/*
 * Serves as an aggregate that computes nothing. Instead of a number, it gathers the raw cell
 * values at attrPos into an ArrayList and wraps that list as the result. Every numeric variant
 * returns 0.0, the merge variant returns null, and increment and decrement leave currentValue at
 * its default 0.0.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;

import java.util.ArrayList;

public class StreamFunctionNull
    extends StreamFunctionImp {
  public StreamFunctionNull() {
    this.funcName = "NULL";
  }

  public double evaluateDouble(XATTuple[] tuples) {
    return 0.0;
  }

  public double evaluateDouble(XATTuple[] tuples, double currentVal,
                               int currentNumTuples) {
    return 0.0;
  }

  public double evaluateDouble(XATTuple[] tuples, int startIndex, int endIndex) {

    return 0.0;
  }

  /**
   * Values are added unconverted and in tuple order, so the list holds one entry per tuple.
   */
  public XATDataValue evaluate(XATTuple[] tuples) {
    ArrayList valueList = new ArrayList();
    int length = tuples.length;

    for (int i = 0; i < length; i++) {
      valueList.add(tuples[i].getCell(this.attrPos).getValue());
    }

    XATDataValue result = new XATDataValueImp(valueList);
    return result;
  }

  public XATDataValue evaluate(XATTuple[] tuples, double currentVal,
                               int currentNumTuples) {
    return null;
  }

  /**
   * Collects tuples[startIndex] through tuples[endIndex] with both ends included, and a range with
   * endIndex below startIndex yields an empty list.
   */
  public XATDataValue evaluate(XATTuple[] tuples, int startIndex, int endIndex) {

    ArrayList valueList = new ArrayList();
    int length = tuples.length;

    for (int i = startIndex; i <= endIndex; i++) {
      valueList.add(tuples[i].getCell(this.attrPos).getValue());
    }

    XATDataValue result = new XATDataValueImp(valueList);
    return result;
  }

  public void increment(XATTuple[] tuples) {
  }

  public void decrement(XATTuple[] tuples) {
  }
}
