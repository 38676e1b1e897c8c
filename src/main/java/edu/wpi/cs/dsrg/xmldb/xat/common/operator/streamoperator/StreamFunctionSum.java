/*
 * Sums one numeric column, picked by attrPos, over arrays of tuples. The evaluate and
 * evaluateDouble methods share one loop that widens each Integer, Long or Double cell to double
 * and adds it. The loop runs over the whole array, over the whole array on top of an earlier
 * total, or over an inclusive index range. evaluateDouble returns the raw double, and evaluate
 * wraps it in a data value. Separately, increment and decrement move the running total in
 * currentValue up and down by the cells of each batch.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;

public class StreamFunctionSum extends StreamFunctionImp {

	/**
	 * The running total and its reset value both start at zero. A group-by puts funcName before
	 * the attribute name in its output column, which gives a name such as SUM_price.
	 */
	public StreamFunctionSum() {
		currentValue = 0.0;
		initialValue = 0.0;
		funcName = "SUM";
	}

	public double evaluateDouble(XATTuple[] tuples) {
		double result = 0.0;
		int length = tuples.length;
		for (int i = 0; i < length; i++) {
			Object objValue = tuples[i].getCell(attrPos).getValue();
			double value = 0.0 ;
			// Any other cell value, including a String or null, adds 0. For example, cells 3
			// (Integer), 4 (Long) and 0.5 (Double) give 7.5.
			if(objValue instanceof Integer)  value = ((Integer) objValue).doubleValue();
			else if (objValue instanceof Long)	 value = ((Long) objValue).doubleValue();
			else if (objValue instanceof Double) value = ((Double) objValue).doubleValue();
			result = result + value;
		}
		return result;
	}
	
	/**
	 * Starts from currentVal instead of zero, so a total from earlier batches carries over:
	 * currentVal 10.0 plus cells 2 and 3 returns 15.0.
	 */
	public double evaluateDouble(XATTuple[] tuples, double currentVal, int currentNumTuples){
		double result = currentVal;
		int length = tuples.length;
		for (int i = 0; i < length; i++) {
			Object objValue = tuples[i].getCell(attrPos).getValue();
			double value = 0.0 ;
			if(objValue instanceof Integer)  value = ((Integer) objValue).doubleValue();
			else if (objValue instanceof Long)	 value = ((Long) objValue).doubleValue();
			else if (objValue instanceof Double) value = ((Double) objValue).doubleValue();
			result = result + value;
		}
		return result;
	}
	public double evaluateDouble(XATTuple[] tuples, int startIndex, int endIndex) {
		double result = 0.0;
		int length = tuples.length;
		// Both ends are inclusive, so startIndex 2 and endIndex 4 sum tuples 2, 3 and 4. endIndex
		// must be below tuples.length or the array access throws.
		for (int i = startIndex ; i <= endIndex; i++) {
			Object objValue = tuples[i].getCell(attrPos).getValue();
			double value = 0.0 ;
			if(objValue instanceof Integer)  value = ((Integer) objValue).doubleValue();
			else if (objValue instanceof Long)	 value = ((Long) objValue).doubleValue();
			else if (objValue instanceof Double) value = ((Double) objValue).doubleValue();
			result = result + value;
		}
		return result;
	}
	
	public XATDataValue evaluate(XATTuple[] tuples) {
		double result = 0.0;
		int length = tuples.length;
		for (int i = 0; i < length; i++) {
			Object objValue = tuples[i].getCell(attrPos).getValue();
			double value = 0.0 ;
			if(objValue instanceof Integer)  value = ((Integer) objValue).doubleValue();
			else if (objValue instanceof Long)	 value = ((Long) objValue).doubleValue();
			else if (objValue instanceof Double) value = ((Double) objValue).doubleValue();
			result = result + value;
		}//Sum should always be a double
		// Each call boxes the total into a new Double inside a new data value.
		XATDataValue  newValue = new XATDataValueImp(new Double(result));
		return newValue;
	}
	
	public XATDataValue evaluate(XATTuple[] tuples, double currentVal, int currentNumTuples){
		// Same accumulation as the evaluateDouble overload that takes currentVal, with the result
		// wrapped as a data value.
		double result = currentVal;
		int length = tuples.length;
		for (int i = 0; i < length; i++) {
			Object objValue = tuples[i].getCell(attrPos).getValue();
			double value = 0.0 ;
			if(objValue instanceof Integer)  value = ((Integer) objValue).doubleValue();
			else if (objValue instanceof Long)	 value = ((Long) objValue).doubleValue();
			else if (objValue instanceof Double) value = ((Double) objValue).doubleValue();
			result = result + value;
		}//Sum should always be a double
		XATDataValue  newValue = new XATDataValueImp(new Double(result));
		return newValue;
	}
	
	public XATDataValue evaluate(XATTuple[] tuples, int startIndex, int endIndex){
		double result = 0.0;
		int length = tuples.length;
		for (int i = startIndex; i <= endIndex; i++) {
			Object objValue = tuples[i].getCell(attrPos).getValue();
			double value = 0.0 ;
			if(objValue instanceof Integer)  value = ((Integer) objValue).doubleValue();
			else if (objValue instanceof Long)	 value = ((Long) objValue).doubleValue();
			else if (objValue instanceof Double) value = ((Double) objValue).doubleValue();
			result = result + value;
		}//Sum should always be a double
		XATDataValue  newValue = new XATDataValueImp(new Double(result));
		return newValue;
	}
	
	/**
	 * Reads Integer, Long and Double cells as doubles, as the evaluate methods do.
	 */
	public void increment(XATTuple[] tuples) {
		int length = tuples.length;
		for (int i = 0; i < length; i++) {
			// Each cell is cast to Number, so a non-numeric cell value throws ClassCastException
			// instead of adding 0. currentValue keeps the total from one call to the next.
			currentValue = currentValue + ((Number)tuples[i].getCell(attrPos).getValue()).doubleValue();
		}
	}
	
	/**
	 * Subtracts what increment would add for the same tuples; the same cell rule applies.
	 */
	public void decrement(XATTuple[] tuples) {
		int length = tuples.length;
		for (int i = 0; i < length; i++) {
			// Subtracting the same batch that was added brings currentValue back to its earlier
			// total, up to floating-point rounding.
			currentValue = currentValue - ((Number)tuples[i].getCell(attrPos).getValue()).doubleValue();
		}
	}
}
