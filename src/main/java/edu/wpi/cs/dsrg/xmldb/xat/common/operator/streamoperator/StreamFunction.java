/*
 * Declares the contract for an aggregate function used by StreamAggregateOperatorImp, whose init
 * copies the column name at getAttrPos into setAttrName and names the output column
 * getFuncName_getAttrName.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;

/** Encapsulate an incremental window aggregate function.
 * 
 * <p>Each function is better combined with an argument (specifying
 * the name and the position of the underlying attribute). 
 *
 */
public interface StreamFunction
{
    public String getAttrName();
    public void setAttrName(String name);

    public String getFuncName();
    public void setFuncName(String name);
    
    /**
     * Index into the input schema's column names; init reads that array at this position with no
     * range check.
     */
    public int getAttrPos();
    public void setAttrPos(int pos);
    
    /**
     * Each result is offered as a plain double or an XATDataValue, computed over a whole tuple
     * array, an index range, or a previous value plus a change count.
     */
    public double evaluateDouble(XATTuple [] state);
    public double evaluateDouble(XATTuple [] state, double prev, int change);
    public double evaluateDouble(XATTuple [] state, int startIndex, int endIndex);
    
    public XATDataValue evaluate(XATTuple [] state);
    public XATDataValue evaluate(XATTuple [] state, double prev, int change);
    public XATDataValue evaluate(XATTuple [] state, int startIndex, int endIndex);
    
    public double getCurrentValue();
    public void setCurrentValue(double currentValue);
    
    public double getInitialValue();
    public void setInitialValue(double initialValue);

    public void increment(XATTuple [] state);
    public void decrement(XATTuple [] state);
}
