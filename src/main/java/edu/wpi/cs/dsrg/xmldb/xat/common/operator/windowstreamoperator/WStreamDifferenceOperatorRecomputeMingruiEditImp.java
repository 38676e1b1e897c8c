package edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueException;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTimeStampException;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleNegativeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.Iterator;
import java.util.ListIterator;

/**
 * The same windowed difference, but it can send either the full result of each window or only the
 * changes since the last close.
 */
public class WStreamDifferenceOperatorRecomputeMingruiEditImp extends WStreamSetOperatorImp {
	
	int flag=-1;
	private TuplesList leftQueueWindow= null;
	private TuplesList rightQueueWindow = null;
	private TuplesList outputQueueCache = null;
	/**
	 * Holds the changes from the latest window close only. A new list is built on every close
	 * after the first.
	 */
	private TuplesList outputQueueCacheDelta=null;
	/**
	 * false, the default, sends the change list on each close; true sends the whole cache.
	 */
	private boolean OutputModeFlag=false;
	private boolean InputModeFlag=true;
	private long start =0;
	private boolean started = false;

	public WStreamDifferenceOperatorRecomputeMingruiEditImp(XATNode init) {
		super(init);
	}
	

	@Override
	public boolean run() throws Exception {
		//TODO for multiple queues
		for (Iterator i = getInputQueues(); i.hasNext();) {
			XATQueue q = (XATQueue) i.next();
			XATQueueSchema inputSchema = q.getSchema();
			if (inputSchema == null) {
				return false;
			}
		} 

		if(getOutputQueue().getSchema()==null){
			init();
		}
		if(rightQueueWindow==null){
			rightQueueWindow = new TuplesList(getOutputQueue().getSchema(), "timestamp");
		}
		if(leftQueueWindow==null){
			leftQueueWindow = new TuplesList(getOutputQueue().getSchema(), "timestamp");
		}
		XATTuple newObj = null;
		long increment = super.getIncrement();
		long time_window = super.getWindowSize();
		while (true) {
			try {
				// dequeue from the queue with lower timestamp
				if (getLeftInputQueue().getQueueSize(this) == 0) {
					newObj = getRightInputQueue().dequeue(this);
					flag=1;
				} else if (getRightInputQueue().getQueueSize(this) == 0) {
					newObj = getLeftInputQueue().dequeue(this);
					flag=0;
				} else {
					// dequeue from whichever queue head has lower timestamp
					long leftTimeStamp = 0;
					long rightTimeStamp = 0; 
					leftTimeStamp = getLeftInputQueue().peek(this).getMinTimeStamp();
					rightTimeStamp = getRightInputQueue().peek(this).getMinTimeStamp();
					if (leftTimeStamp < rightTimeStamp) {
						newObj = getLeftInputQueue().dequeue(this);
						flag=0;
					} else {
						newObj = getRightInputQueue().dequeue(this);
						flag=1;
					}
				}

				if(!started){
					start=newObj.getMinTimeStamp();
					started=true;
				}
				if(newObj.getMinTimeStamp()>=start+ getWindowSize()){
					if(outputQueueCache==null){
						outputQueueCache = new TuplesList(getOutputQueue().getSchema(),"timestamp");
						ListIterator leftIt = leftQueueWindow.listIterator();
						while( leftIt.hasNext()) {
							XATTuple l =(XATTuple)leftIt.next();
							if(!rightQueueWindow.hasTuple(l)){
								outputQueueCache.addToEnd(l,true);
							}
						}
					}else{
						// Every change made to the cache below is also recorded here, so this list
						// and the cache stay in step.
						outputQueueCacheDelta = new TuplesList(getOutputQueue().getSchema(),"timestamp");
						
						ListIterator oldLeft = leftQueueWindow.listIterator();
						while( oldLeft.hasNext()) {
							XATTuple t =(XATTuple)oldLeft.next();
							// The windows are in timestamp order, so the scan stops at the first
							// tuple still inside the window.
							if(t.getMinTimeStamp() >= start){
								break;
							}
							if(leftQueueWindow.hasTupleGTETimestamp(t, start))
								continue;// if the left queue still has t, don't need to consider t any more.
							outputQueueCache.remove(t); //Remove the t, which have expired.

							// A removal from the cache appears in the change list as a copy
							// flagged negative.
							XATTupleNegativeImp tn=new XATTupleNegativeImp(t);
							tn.setNegativeFlag(true);
							outputQueueCacheDelta.addToEnd(tn);
						}  

						
						// Right tuples from start + window - increment onward remove their matches
						// from the output, and each removal is recorded as negative.
						ListIterator newRight = rightQueueWindow.listIteratorTimestamp(start+ time_window-increment);
						while( newRight.hasNext()) {
							XATTuple t =(XATTuple)newRight.next();
							outputQueueCache.remove(t);
                            
							XATTupleNegativeImp tn=new XATTupleNegativeImp(t);
							tn.setNegativeFlag(true);
							outputQueueCacheDelta.addToEnd(tn);
						} 

						ListIterator oldRight = rightQueueWindow.listIterator();
						while( oldRight.hasNext()) {
							XATTuple t =(XATTuple)oldRight.next();
							if(t.getMinTimeStamp() >= start){
								break;
							}
							if(rightQueueWindow.hasTupleGTETimestamp(t, start))
								continue;
							// An expired right tuple with no newer right copy no longer blocks its
							// match. The match is re-added if the left window still holds it, and
							// recorded with the negative flag false.
							if(!leftQueueWindow.hasTupleGTETimestamp(t, start))
								continue;
							outputQueueCache.addToEnd(t,true);
							XATTupleNegativeImp tn=new XATTupleNegativeImp(t);
							tn.setNegativeFlag(false);
							outputQueueCacheDelta.addToEnd(tn,true);
						}  

						// New left tuples without an equal right tuple at or after start are added
						// to the output and recorded as non-negative.
						ListIterator newLeft = leftQueueWindow.listIteratorTimestamp(start+ time_window-increment);
						while( newLeft.hasNext()) {
							XATTuple t =(XATTuple)newLeft.next();
							if(rightQueueWindow.hasTupleGTETimestamp(t, start))
								continue;
							outputQueueCache.addToEnd(t,true);
							XATTupleNegativeImp tn=new XATTupleNegativeImp(t);
							tn.setNegativeFlag(false);
							outputQueueCacheDelta.addToEnd(tn,true);
						} 

						// Expiry comes after the patches, because the patches look up the tuples
						// that are about to expire.
						leftQueueWindow.deleteStartToTimestamp(start);
						rightQueueWindow.deleteStartToTimestamp(start);
					}
					// The window moves by increment, so windows overlap when increment is smaller
					// than the window size.
					start = start+increment;
					TuplesList tempQueue=null;
					// The output mode is read at every close, so changing it takes effect at the
					// next close.
					if(this.isOutputModeFlag() || this.outputQueueCacheDelta==null){
						tempQueue=this.outputQueueCache;
					}else{
						tempQueue=this.outputQueueCacheDelta;
					}
					ListIterator cacheIt = tempQueue.listIterator();
					while(cacheIt.hasNext()){
						XATTuple t = (XATTuple) cacheIt.next();
						getOutputQueue().enqueue(t, this);
					}

				}
				//enqueue
				if(flag==0){// queue 0 is left queue
					// The tuple is stored only after any window close, so it is never part of the
					// window being closed.
					leftQueueWindow.addToEnd(newObj);
				}else if(flag==1){
					rightQueueWindow.addToEnd(newObj);
				}

			} 
			catch (XATQueueException e1) {
				// A queue exception ends this pass and returns true. A timestamp exception is
				// printed and the loop goes on.
				break;
			} catch (XATTimeStampException e2) {
				e2.printStackTrace();
			}

		}
		return true;
	}

	@Override
	public void init() {
		// Output schema is equal to just one of the input schemas
		getOutputQueue().setSchema(getLeftInputQueue().getSchema());
		// TODO: do we need do some more work on the output queue
	}

	// TODO for multiple queues

	@Override
	public synchronized void setLeftInputQueue(XATQueue newQueue)
		throws XATQueueException {
	
		super.setLeftInputQueue(newQueue);
	}
	
	@Override
	public synchronized void setLeftOutputQueue(XATQueue newQueue)
		throws XATQueueException {
		super.setLeftOutputQueue(newQueue);
	}
	
	@Override
	public String toToolTipString() {
		// TODO Display state information in popup window
		return "Set-Difference";
	}

	@Override
	public int getStateSize() {
		// TODO Send unmatchable state information and actual state information back and forth.
		return 0;
	}

	/*************** Section of functions that need testing and actual implementation ******************/ 

	@Override
	public boolean cleanAccumulatedTuples(long maxtimestamp){
		//TODO
		return true;
	}

	@Override
	public boolean cleanAllAccumulatedTuples(){
		//TODO
		return true;
	}

	@Override
	public boolean hasUnmatchedState() {
		// TODO. This function is used to generate an handle the MatchAndRecompute() state from stream plan tree.

		// In the operator, I need the keep a linked list to store the states that can be processed internally, and the states that cannot be processed internally.

		return false;
	}

	@Override
	public boolean matchStates(XATStreamOperator op) {
		// TODO. This function is to try match states of two different plans for 
		// the Match And Complement or Match and Recompute scheme.

		//Problem: What cont as "Match function?" True... the whole plan node can be migrated
		// or false, the plan nodes have to be recomputed or migrated as an input.

		return false;
	}

	@Override
	public boolean recomputeUnmatchedState(){
		//TODO
		return true;
	}

	/******************** End section: Section of functions that need testing and actual implementation **************************/ 


	/* Not implemented */
	@Override
	public int setStateID(int nextid) {
		return nextid;
	}

	/* Not implemented */
	@Override
	public boolean finalizeOperation(){
		return true;
	}


	public boolean isOutputModeFlag() {
		return OutputModeFlag;
	}


	/**
	 * true sends the whole cache at each window close; false sends only that close's changes.
	 */
	public void setOutputModeFlag(boolean outputModeFlag) {
		OutputModeFlag = outputModeFlag;
	}


	public boolean isInputModeFlag() {
		return InputModeFlag;
	}


	public void setInputModeFlag(boolean inputModeFlag) {
		InputModeFlag = inputModeFlag;
	}
	

}
