/*
 * Computes the arithmetic mean of one numeric cell, chosen by attrPos, over arrays of stream
 * tuples. The evaluate and evaluateDouble families give the same means. One returns a wrapped
 * Double and the other a raw double, and each can work over a whole array, over an inclusive index
 * range, or merged with a mean the caller already holds. increment and decrement instead change
 * the object's own running mean, which lives in currentValue together with its count in numTuples,
 * so the two fields are read and written as a pair.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;

public class StreamFunctionAvg
    extends StreamFunctionImp {
  /**
   * Number of tuples behind currentValue. It starts at 0, and in this class only increment and
   * decrement change it, while setCurrentValue from the base class leaves it as it is.
   */
  int numTuples = 0;

  public StreamFunctionAvg() {
    this.currentValue = 0.0;
    this.initialValue = 0.0;
    this.funcName = "AVG";
  }

  // full recompute
  public double evaluateDouble(XATTuple[] tuples) {
    // Sums the cell of every tuple and divides by the array length, so cells 2, 4L and 6.0 give
    // 12.0 / 3 = 4.0. A cell of any other type adds 0.0 but still counts in the length, and an
    // empty array gives 0.0 / 0, which is NaN.
    double result = 0.0;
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

      result += value;
    }
    result /= length;

    return result;
  }

  /**
   * Merges new tuples into a mean the caller already has by turning that mean back into a sum:
   * currentVal 4.0 over 3 tuples plus cells 10 and 2 gives (12 + 12) / (2 + 3) = 4.8. The object's
   * own currentValue and numTuples are neither read nor changed.
   */
  public double evaluateDouble(XATTuple[] tuples, double currentVal,
                               int currentNumTuples) {
    double result = 0.0;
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

      result += value;
    }

    double newResult = ( (result + (currentVal * currentNumTuples)) /
                        (length + currentNumTuples));
    return newResult;
  }

  /**
   * Averages only tuples[startIndex] through tuples[endIndex] with both ends included, so start 1
   * and end 3 divide by 3. With endIndex one below startIndex the loop is skipped and the result
   * is 0.0 / 0, which is NaN. Indices outside the array throw ArrayIndexOutOfBoundsException.
   */
  public double evaluateDouble(XATTuple[] tuples, int startIndex, int endIndex) {

    double result = 0.0;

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

      result += value;
    }
    result /= (endIndex - startIndex + 1);

    return result;
  }

  /**
   * Same mean as the one-argument evaluateDouble, wrapped as a Double in an XATDataValueImp.
   */
  public XATDataValue evaluate(XATTuple[] tuples) {
    double result = 0.0;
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

      result += value;
    }
    result /= length;

    XATDataValue newValue = new XATDataValueImp(new Double(result));
    return newValue;
  }

  /**
   * Same weighted merge as the matching evaluateDouble, returned as a wrapped Double.
   */
  public XATDataValue evaluate(XATTuple[] tuples, double currentVal,
                               int currentNumTuples) {
    double result = 0.0;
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

      result += value;
    }
    double newResult = ( (result + (currentVal * currentNumTuples)) /
                        (length + currentNumTuples));
    XATDataValue newValue = new XATDataValueImp(new Double(newResult));
    return newValue;
  }

  /**
   * Same inclusive-range mean as the matching evaluateDouble, returned as a wrapped Double.
   */
  public XATDataValue evaluate(XATTuple[] tuples, int startIndex, int endIndex) {
    double result = 0.0;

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

      result += value;
    }
    result /= (endIndex - startIndex + 1);
    XATDataValue newValue = new XATDataValueImp(new Double(result));
    return newValue;
  }

  // adds the tuples to the running average
  public void increment(XATTuple[] tuples) {
    double sum = 0.0;

    int length = tuples.length;

    // Unlike the evaluate methods, a cell that is not a Number throws ClassCastException here
    // instead of counting as 0.0.
    for (int i = 0; i < length; i++) {
      // Integer, Long and Double cells are read as doubles here, as in the evaluate methods.
      sum += ( (Number) tuples[i].getCell(this.attrPos).getValue()).doubleValue();
    }
    // The old sum is rebuilt from the old count, so this must run before numTuples grows. With
    // currentValue 4.0 over 3 tuples plus cells 10 and 2, the sum becomes 24.0, and 24.0 / 5 gives
    // 4.8.
    sum += (this.currentValue * this.numTuples);
    this.numTuples += length;
    this.currentValue = sum / this.numTuples;
  }

  // removes the tuples from the running average
  public void decrement(XATTuple[] tuples) {
    double sum = 0.0;

    int length = tuples.length;

    for (int i = 0; i < length; i++) {
      sum += ( (Number) tuples[i].getCell(this.attrPos).getValue()).doubleValue();
    }
    // Reverses increment: from 4.8 over 5 tuples, removing cells 10 and 2 leaves 24.0 - 12.0 =
    // 12.0 over 3, which is 4.0. The old count must be used before it is reduced. Removing every
    // counted tuple leaves numTuples at 0, and the division then yields NaN or an infinity.
    sum = (this.currentValue * this.numTuples) - sum;
    this.numTuples -= length;
    this.currentValue = sum / this.numTuples;
  }
}
