/*
 * Finds the largest value of one numeric cell, chosen by attrPos, across stream tuples. Every
 * evaluate and evaluateDouble variant runs the same scan, converting Integer, Long and Double
 * cells to double and keeping the larger of the running result and each value. The variants differ
 * only in the starting value, the index range, and whether the result is wrapped as a Double.
 * increment folds tuples into the running maximum in currentValue, while decrement leaves it
 * untouched.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;

public class StreamFunctionMax
    extends StreamFunctionImp {
  /**
   * -Double.MAX_VALUE is the smallest finite double, so any finite cell value replaces or equals
   * it, and it is also what an empty scan returns.
   */
  public StreamFunctionMax() {
    this.currentValue = -Double.MAX_VALUE;
    this.initialValue = -Double.MAX_VALUE;
    this.funcName = "MAX";
  }

  /**
   * Scans the whole array, so cells 3, 7L and 5.5 give 7.0. A cell of another type is compared as
   * 0.0, so all-negative cells plus one such cell give 0.0, and an empty array returns
   * -Double.MAX_VALUE.
   */
  public double evaluateDouble(XATTuple[] tuples) {
    double result = -Double.MAX_VALUE;

    int length = tuples.length;

    for (int i = 0; i < length; i++) {
      Object objValue = tuples[i].getCell(this.attrPos).getValue();
      double value = 0.0;
      if (objValue instanceof Integer) {
        value = ( (Integer) objValue).doubleValue();
      }
      else if (objValue instanceof Long) {
        value = ( (Long) objValue).doubleValue();
      }
      else if (objValue instanceof Double) {
        value = ( (Double) objValue);
      }

      result = ( (result > value) ? result : value);
    }

    return result;
  }

  /**
   * Continues from a maximum the caller already holds instead of -Double.MAX_VALUE, so currentVal
   * 9.0 with cells 3 and 7 stays 9.0. currentNumTuples is not used, and the object's currentValue
   * is neither read nor changed.
   */
  public double evaluateDouble(XATTuple[] tuples, double currentVal,
                               int currentNumTuples) {
    double result = currentVal;

    int length = tuples.length;

    for (int i = 0; i < length; i++) {
      Object objValue = tuples[i].getCell(this.attrPos).getValue();
      double value = 0.0;
      if (objValue instanceof Integer) {
        value = ( (Integer) objValue).doubleValue();
      }
      else if (objValue instanceof Long) {
        value = ( (Long) objValue).doubleValue();
      }
      else if (objValue instanceof Double) {
        value = ( (Double) objValue);
      }
      result = ( (result > value) ? result : value);
    }
    return result;
  }

  /**
   * Scans tuples[startIndex] through tuples[endIndex] with both ends included. If endIndex is
   * below startIndex, nothing is read and -Double.MAX_VALUE comes back.
   */
  public double evaluateDouble(XATTuple[] tuples, int startIndex, int endIndex) {
    double result = -Double.MAX_VALUE;
    int length = tuples.length;

    for (int i = startIndex; i <= endIndex; i++) {
      Object objValue = tuples[i].getCell(this.attrPos).getValue();
      double value = 0.0;
      if (objValue instanceof Integer) {
        value = ( (Integer) objValue).doubleValue();
      }
      else if (objValue instanceof Long) {
        value = ( (Long) objValue).doubleValue();
      }
      else if (objValue instanceof Double) {
        value = ( (Double) objValue);
      }
      result = ( (result > value) ? result : value);
    }

    return result;
  }

  /**
   * Same scan as the one-argument evaluateDouble, with the result wrapped as a Double in an
   * XATDataValueImp.
   */
  public XATDataValue evaluate(XATTuple[] tuples) {
    double result = -Double.MAX_VALUE;
    int length = tuples.length;

    for (int i = 0; i < length; i++) {
      Object objValue = tuples[i].getCell(this.attrPos).getValue();
      double value = 0.0;
      if (objValue instanceof Integer) {
        value = ( (Integer) objValue).doubleValue();
      }
      else if (objValue instanceof Long) {
        value = ( (Long) objValue).doubleValue();
      }
      else if (objValue instanceof Double) {
        value = ( (Double) objValue);
      }
      result = ( (result > value) ? result : value);
    }

    XATDataValue newValue = new XATDataValueImp(new Double(result));
    return newValue;
  }

  /**
   * Same merge from currentVal as the matching evaluateDouble, wrapped as a Double.
   */
  public XATDataValue evaluate(XATTuple[] tuples, double currentVal,
                               int currentNumTuples) {
    double result = currentVal;
    int length = tuples.length;

    for (int i = 0; i < length; i++) {
      Object objValue = tuples[i].getCell(this.attrPos).getValue();
      double value = 0.0;
      if (objValue instanceof Integer) {
        value = ( (Integer) objValue).doubleValue();
      }
      else if (objValue instanceof Long) {
        value = ( (Long) objValue).doubleValue();
      }
      else if (objValue instanceof Double) {
        value = ( (Double) objValue);
      }
      result = ( (result > value) ? result : value);
    }
    XATDataValue newValue = new XATDataValueImp(new Double(result));
    return newValue;
  }

  /**
   * Same inclusive-range scan as the matching evaluateDouble, wrapped as a Double.
   */
  public XATDataValue evaluate(XATTuple[] tuples, int startIndex, int endIndex) {
    double result = -Double.MAX_VALUE;
    int length = tuples.length;

    for (int i = startIndex; i <= endIndex; i++) {
      Object objValue = tuples[i].getCell(this.attrPos).getValue();
      double value = 0.0;
      if (objValue instanceof Integer) {
        value = ( (Integer) objValue).doubleValue();
      }
      else if (objValue instanceof Long) {
        value = ( (Long) objValue).doubleValue();
      }
      else if (objValue instanceof Double) {
        value = ( (Double) objValue);
      }
      result = ( (result > value) ? result : value);
    }

    XATDataValue newValue = new XATDataValueImp(new Double(result));
    return newValue;
  }

  /**
   * Raises currentValue in place: from -Double.MAX_VALUE, cells 4 and 2 leave 4.0, and a later
   * batch holding 6 moves it to 6.0. A cell that is not a Number throws ClassCastException here
   * rather than counting as 0.0.
   */
  public void increment(XATTuple[] tuples) {
    int length = tuples.length;

    for (int i = 0; i < length; i++) {
      // Integer, Long and Double cells are read as doubles here, as in the evaluate methods.
      double value = ( (Number) tuples[i].getCell(this.attrPos).getValue()).
          doubleValue();

      this.currentValue = ( (this.currentValue > value) ? this.currentValue :
                           value);
    }
  }

  /**
   * Does nothing, so currentValue can keep a maximum that came from tuples already removed, and
   * only setCurrentValue or a later larger value changes it.
   */
  public void decrement(XATTuple[] tuples) {
  }

}
