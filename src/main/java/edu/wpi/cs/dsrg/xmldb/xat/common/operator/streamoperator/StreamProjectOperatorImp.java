/*
 * Projects each tuple of one input queue onto a list of retained columns. init builds the output
 * schema from the retained names when the output queue has none, then computes outputPositions,
 * which maps each output column to an input column. run calls init until the input schema is
 * available. It then hands sync markers to processSyncTuple, passes data tuples through
 * generateResultTuple, and rebuilds each punctuation column by column through the same mapping.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunct;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunctImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

public class StreamProjectOperatorImp extends XATSingleQueueStreamOperatorImp
		implements StreamProjectOperator {
	
	/**
	 * Input column names to keep; their count sets the width of each punctuation that run builds.
	 */
	String[] retainAttrNames;
	
	public StreamProjectOperatorImp(StreamProjectOperatorImp oldop, XATNode newnode) {
		super(oldop, newnode);
		String[] rAttrNames = oldop.getRetainAttrNames();
		// Copies into a new array, so later setRetainAttrName calls on either operator leave the
		// other's names unchanged.
		retainAttrNames = new String[rAttrNames.length];
		for (int i = 0; i < rAttrNames.length; i++)
			retainAttrNames[i] = rAttrNames[i];
	}
	
	public StreamProjectOperatorImp(XATNode init){
		super(init);
	}

	public String[] getRetainAttrNames(){
		return retainAttrNames;
	}

	public void setRetainAttrName(int pos, String newName){
		retainAttrNames[pos] = newName;
	}
	
	public void setRetainAttrNames(String[] attrs){
		// Keeps the caller's array itself, so later writes to that array show up here.
		retainAttrNames = attrs;
	}
	
	public boolean run() throws Exception {
		
		if (!hasInit()){
			init();
			// While no input schema exists, init leaves hasInit false, and run returns without
			// dequeuing; the next call tries again.
			if (!hasInit()) return false;
		}
		int numColumns = retainAttrNames.length;
		// The batch size comes from this property, and a non-integer value makes parseInt throw
		// NumberFormatException.
		int howMany = Integer.parseInt(getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));
		
		XATTuple[] tuples = getInputQueue().dequeue(howMany, this);
		
		for(int i=0; i<tuples.length; i++){
			XATTuple tuple = tuples[i];
			// a max timestamp of -1 marks a sync tuple
			if (tuple.getMaxTimeStamp() == -1L){
				processSyncTuple();
			}
			else if (tuple.getObjTypeID() == 0){
				getOutputQueue().enqueue(generateResultTuple(tuple),this);
			}
			else {
				//Punctuation Case
				XATPunct newPunct = new XATPunctImp(numColumns);
				long inputTimeStamp[] = tuple.getTimeStamp();
				long newTimeStamp[] = new long[numColumns];
				for (int j = 0; j < numColumns; j++){
					// If outputPositions[0] is {1, 3}, cell 0 takes input cell 1 with its
					// timestamp, and cell 1 takes input cell 3 with its timestamp.
					newPunct.setCell(j,tuple.getCell(outputPositions[0][j]));
					newTimeStamp[j] = inputTimeStamp[outputPositions[0][j]];
				}
				newPunct.setTimeStamp(newTimeStamp);
				// The minimum and maximum timestamps carry over whole from the input punctuation.
				newPunct.setMinTimeStamp(tuple.getMinTimeStamp());
				newPunct.setMaxTimeStamp(tuple.getMaxTimeStamp());
				int[] punctTypeArray = ((XATPunct)tuple).getPunctTypeArray();
				int[] newPunctTypeArray = new int[numColumns];
				for (int j = 0; j < numColumns; j++){
					// Punctuation types follow the same column mapping, so each kept column keeps
					// its type.
					newPunctTypeArray[j] = punctTypeArray[outputPositions[0][j]];
				}
				newPunct.setPunctTypeArray(newPunctTypeArray);
				getOutputQueue().enqueue(newPunct,this);
			}


		}
		// Also returns true when the dequeued batch is empty.
		return true;
	}

	public void init(){
		XATQueueSchema inSchema = getInputQueue().getSchema();
		if (inSchema == null || inSchema.getLength() == 0) return;

		XATQueueSchema outSchema = getOutputQueue().getSchema();
		// A nonempty output schema already on the queue is left unchanged.
		if (outSchema == null || outSchema.getLength() == 0){
			outSchema = new XATQueueSchema();
			outSchema.setName(getInputQueue().getSchema().getName());
			for (int i = 0; i < retainAttrNames.length; i ++){
				outSchema.addColumn(retainAttrNames[i]);
			}
			getOutputQueue().setSchema(outSchema);
		}
		
		computeOutputPositions();
		// numOutputColumns is taken from the length of the computed mapping.
		numOutputColumns = outputPositions[0].length;
		//Initialization complete...
		setHasInit(true);
	}
	
	public String toToolTipString() {
		return "Project";
	}
	
	/**
	 * This class holds no tuples of its own, and the state hooks below return fixed values.
	 */
	public boolean cleanAccumulatedTuples(long maxtimestamp){
		return false;
	}
	public boolean cleanAllAccumulatedTuples(){
		return false;
	}
	public boolean hasUnmatchedState(){
		return false;
	}
	public boolean matchStates(XATStreamOperator op){
		return false;
	}
	public boolean recomputeUnmatchedState(){
		return true;
	}
	public int setStateID(int nextid){
		return nextid;
	}

	public boolean finalizeOperation(){
		return true;
	}
}
