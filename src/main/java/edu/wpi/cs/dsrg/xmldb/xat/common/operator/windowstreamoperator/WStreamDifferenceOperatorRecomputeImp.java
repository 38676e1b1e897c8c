package edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueException;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTimeStampException;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.Iterator;
import java.util.ListIterator;

/**
 * Windowed set difference: the left tuples that have no equal tuple in the right window. The
 * result is kept in a cache and updated each time the window slides.
 */
public class WStreamDifferenceOperatorRecomputeImp extends WStreamSetOperatorImp {

	// marks which queue the current tuple came from: 0 is the left queue, 1 is the right queue
	int flag=-1;
	/**
	 * Both windows are kept in timestamp order. They are created lazily in run(), once the output
	 * schema exists, and both use that schema.
	 */
	private TuplesList leftQueueWindow= null;
	private TuplesList rightQueueWindow = null;
	/**
	 * Null until the first window close. The first close fills it from scratch, and later closes
	 * patch it in place.
	 */
	private TuplesList outputQueueCache = null;
	private long start =0;
	private boolean started = false;

	public WStreamDifferenceOperatorRecomputeImp(XATNode init) {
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
				// A window close is handled before the new tuple is stored.
				if(newObj.getMinTimeStamp()>=start+ getWindowSize()){
						if(outputQueueCache==null){
							   outputQueueCache = new TuplesList(getOutputQueue().getSchema(),"timestamp");
				           // First close: every left tuple with no equal tuple anywhere in the
				           // right window.
				           ListIterator leftIt = leftQueueWindow.listIterator();
				           while( leftIt.hasNext()) {
				        	   XATTuple l =(XATTuple)leftIt.next(); 
				        	   if(!rightQueueWindow.hasTuple(l)){
				        		  outputQueueCache.addToEnd(l,true);
				        	   }
				           }
						}else{
							   ListIterator oldLeft = leftQueueWindow.listIterator();
						       while( oldLeft.hasNext()) {
						    	  XATTuple t =(XATTuple)oldLeft.next();
						    	  // The windows are in timestamp order, so the scan stops at the
						    	  // first tuple still inside the window.
						    	  if(t.getMinTimeStamp() >= start){
									break;
								  }
						    	  if(leftQueueWindow.hasTupleGTETimestamp(t, start))
										continue;// if the left queue still has t, don't need to consider t any more.
								  outputQueueCache.remove(t); //Remove the t, which have expired.
							   }  

							   // Right tuples from start + window - increment onward remove their
							   // matches from the output. For example, window 10, increment 2 and
							   // start 20 give 28.
							   ListIterator newRight = rightQueueWindow.listIteratorTimestamp(start+ time_window-increment);
				        	   while( newRight.hasNext()) {
								XATTuple t =(XATTuple)newRight.next();
					        	outputQueueCache.remove(t);
							} 
							 
							// An expired right tuple with no newer right copy no longer blocks its
							// match, so the tuple goes back into the output if the left window
							// still holds it.
							ListIterator oldRight = rightQueueWindow.listIterator();
							while( oldRight.hasNext()) {
								XATTuple t =(XATTuple)oldRight.next();
								if(t.getMinTimeStamp() >= start){
									break;
								  }
								if(rightQueueWindow.hasTupleGTETimestamp(t, start))
									continue;
								if(!leftQueueWindow.hasTupleGTETimestamp(t, start))
									continue;
								outputQueueCache.addToEnd(t,true);
							}  
				        
							
							// New left tuples go into the output unless the right window holds an
							// equal tuple at or after start.
							ListIterator newLeft = leftQueueWindow.listIteratorTimestamp(start+ time_window-increment);
				        	   while( newLeft.hasNext()) {
								XATTuple t =(XATTuple)newLeft.next();
								if(rightQueueWindow.hasTupleGTETimestamp(t, start))
									continue;
					        	outputQueueCache.addToEnd(t,true);
							} 
							
				           
				           // Expiry comes after the patches, because the patches look up the
				           // tuples that are about to expire.
				           leftQueueWindow.deleteStartToTimestamp(start);
				           rightQueueWindow.deleteStartToTimestamp(start);
						}
						// The window moves by increment, not by window size, so windows overlap
						// when increment is smaller.
						start = start+increment;

					// The whole cache is enqueued on every close, so a tuple is sent again for
					// each window that contains it.
					ListIterator cacheIt = outputQueueCache.listIterator();
					while(cacheIt.hasNext()){
						   XATTuple t = (XATTuple) cacheIt.next();
						   getOutputQueue().enqueue(t, this);
				    }
				}
				//enqueue
				if(flag==0){// queue 0 is left queue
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
	
}
