package edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunct;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunctImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStrImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.Vector;

public class StreamProjectFunctionOperatorImp extends StreamProjectOperatorImp
		implements StreamProjectFunctionOperator {
	
	ExpressionStr[] expression;
	
	public StreamProjectFunctionOperatorImp(XATNode init){
		super(init);
	}

	public ExpressionStr[] getExpression(){
		return this.expression;
	}

	public void setExpression(ExpressionStr[] expr){
		// Elements must be ExpressionStrImp instances, or storing them throws ArrayStoreException.
		expression = new ExpressionStrImp[expr.length];
		for(int i=0; i<expr.length; i++)
			expression[i] = expr[i];
	}
	
	public boolean run() throws Exception {
		if (!hasInit()){
			init();
			if (!hasInit()) return false;
		}
		
		// The property must parse as an int; a parse failure escapes run because it sits outside
		// the try.
		int howMany = Integer.parseInt(getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));
	
		XATTuple[] tuples;
		
		try{
		tuples = getInputQueue().dequeue(howMany,this);
		
		for (int i = 0; i < tuples.length; i ++){
			// a max timestamp of -1 marks a sync tuple
			if (tuples[i].getMaxTimeStamp() == -1L){
				processSyncTuple();
				continue;
			}
			Vector tupleList = new Vector();
		    tupleList.add(tuples[i]);
			// The retained columns come from the input with their timestamps; each expression's
			// value then fills its own column after them.
			XATTuple result = generateResultTuple(tuples[i]);
			if (tuples[i].getObjTypeID() != 0){
				// A punctuation keeps its retained columns and covers every value of an expression
				// column.
				XATPunct newPunct = new XATPunctImp(result.getArrayData());
				newPunct.setTimeStamp(result.getTimeStamp());
				newPunct.setMinTimeStamp(result.getMinTimeStamp());
				newPunct.setMaxTimeStamp(result.getMaxTimeStamp());
				int[] newPunctTypeArray = new int[numOutputColumns];
				for (int j = 0; j < numOutputColumns; j++){
					if (j < numOutputColumns - expression.length)
						newPunctTypeArray[j] = ((XATPunct)tuples[i]).getPunctType(outputPositions[0][j]);
					else {
						newPunctTypeArray[j] = XATPunct.ALL_VALUE;
						newPunct.setCell(j, new XATDataValueImp());
					}
				}
				newPunct.setPunctTypeArray(newPunctTypeArray);
				getOutputQueue().enqueue(newPunct,this);
				continue;
			}
			for (int j = 0; j < expression.length; j++)
				result.setCell(numOutputColumns - expression.length + j, new XATDataValueImp(expression[j].eval(tupleList, this)));
			getOutputQueue().enqueue(result,this);
	    }
		}
		
		catch (Exception e){
			// Dequeue and evaluation errors are printed and passed on to the caller.
			e.printStackTrace();
			throw e;
		}
		return true;
	}

	public void init(){
		XATQueueSchema inSchema = getInputQueue().getSchema();
		XATQueueSchema outSchema = getOutputQueue().getSchema();

		if (inSchema == null || inSchema.getLength() == 0) return;

		if (outSchema == null || outSchema.getLength() == 0){
			outSchema = new XATQueueSchema();
			outSchema.setName(getInputQueue().getSchema().getName());
			for (int i = 0; i < retainAttrNames.length; i ++){
				outSchema.addColumn(retainAttrNames[i]);
			}
			// expression must be set before init, since its length sizes the schema and the
			// position mapping.
			for (int i = 0; i < expression.length; i++)
				outSchema.addColumn(expression[i].getName());
			
			getOutputQueue().setSchema(outSchema);
		}
		
		Vector outColNames = getOutputQueue().getSchema().getColNames();
		int[] outputPos = new int[outColNames.size()];

		Vector inColNames = getInputQueue(0).getSchema().getColNames();
		
		// only the retained columns map to input positions; expression columns come last
		int numExpressions=expression.length;
		// Positions of the trailing expression columns stay 0: they take input column 0's
		// timestamp, and run puts the expression values in their cells.
		for (int i = 0; i < outColNames.size()-numExpressions; i++){
			Object outputCol = outColNames.get(i);
			outputPos[i] = inColNames.indexOf(outputCol);
		}
		setOutputPositions(0, outputPos);
		numOutputColumns = outputPos.length;

		//Initialization complete...
		setHasInit(true);
	}


}
