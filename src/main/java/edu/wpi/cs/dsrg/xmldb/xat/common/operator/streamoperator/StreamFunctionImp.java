/*
 * Holds the state and accessors shared by the stream aggregate functions and declares the
 * evaluation methods each subclass supplies. Subclasses set initialValue, currentValue and
 * funcName in their constructors. Callers choose the tuple cell through setAttrPos before
 * evaluating, since the cell reads in the subclasses use attrPos. currentValue is the running
 * result that increment and decrement update, and setCurrentValue replaces it directly.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;

import java.io.Serializable;

public abstract class StreamFunctionImp
    implements StreamFunction, Serializable {
  double initialValue;
  double currentValue;
  String funcName;
  /**
   * Only stored and returned here; the subclasses find cells through attrPos, not through this
   * name.
   */
  String attrName;
  /**
   * Index of the cell the subclasses read from each tuple; it stays 0 until setAttrPos is called.
   */
  int attrPos;

  public StreamFunctionImp() {
  }

  public String getAttrName() {
    return attrName;
  }

  public void setAttrName(String attrName) {
    this.attrName = attrName;
  }

  public int getAttrPos() {
    return this.attrPos;
  }

  public void setAttrPos(int aPos) {
    this.attrPos = aPos;
  }

  public abstract double evaluateDouble(XATTuple[] tuples);

  public abstract double evaluateDouble(XATTuple[] tuples, double currentVal,
                                        int currentNumTuples);

  public abstract double evaluateDouble(XATTuple[] tuples, int startIndex,
                                        int endIndex);

  public abstract XATDataValue evaluate(XATTuple[] tuples);

  public abstract XATDataValue evaluate(XATTuple[] tuples, double currentVal,
                                        int currentNumTuples);

  public abstract XATDataValue evaluate(XATTuple[] tuples, int startIndex,
                                        int endIndex);

  public abstract void increment(XATTuple[] tuples);

  public abstract void decrement(XATTuple[] tuples);

  public double getCurrentValue() {
    return this.currentValue;
  }

  public void setCurrentValue(double newValue) {
    this.currentValue = newValue;
  }

  public String getFuncName() {
    return this.funcName;
  }

  public void setFuncName(String funcName) {
    this.funcName = funcName;
  }

  public double getInitialValue() {
    return this.initialValue;
  }

  public void setInitialValue(double initValue) {
    this.initialValue = initValue;
  }
}
