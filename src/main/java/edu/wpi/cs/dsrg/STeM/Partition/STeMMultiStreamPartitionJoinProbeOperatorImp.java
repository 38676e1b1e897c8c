/*
 * Probes partitioned STeM state with tuples that arrive from an eddy, and sends the joined results
 * back out in batches. run() empties the input queue. Each batch opens with an EddyBatchTuple that
 * gives the batch size and the routing bits, and the rest of the batch is read as EddyTuples; if a
 * batch runs past the first dequeue, its remaining tuples come from a second dequeue. For each
 * tuple, the answer slots that have a configured STeM index are passed to
 * STeMPartitionData.ProbeMulti, together with index positions looked up in IndexPos. Results are
 * regrouped into new batches whose headers carry the updated done and ready bits, and a
 * per-partition count of active tuples is sent after them. run() reads STeMStreamData,
 * NumSTeMIndex, IndexPos, PreFilledPerStream and DataSTREAMId from the setters and does not create
 * them.
 */
package edu.wpi.cs.dsrg.STeM.Partition;

import edu.wpi.cs.dsrg.eddyBatch.datastructure.EddyActiveProcTuple;
import edu.wpi.cs.dsrg.eddyBatch.datastructure.EddyActiveProcTupleImp;
import edu.wpi.cs.dsrg.eddyBatch.datastructure.EddyBatchTuple;
import edu.wpi.cs.dsrg.eddyBatch.datastructure.EddyBatchTupleImp;
import edu.wpi.cs.dsrg.eddyBatch.datastructure.TupleQueue;
import edu.wpi.cs.dsrg.eddyBatch.datastructure.EddyTuple;
import edu.wpi.cs.dsrg.eddyBatch.datastructure.EddyTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.XATMultiQueueWindowStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.StringTokenizer;

public class STeMMultiStreamPartitionJoinProbeOperatorImp extends XATMultiQueueWindowStreamOperatorImp implements STeMMultiStreamPartitionJoinProbeOperator{

	public int windowSize;
	
	private boolean IsEddyOp=false;
	private boolean IsSelfTuning=false;
	/**
	 * Returned by GetLastUpdateTime; it stays at -999 until SetLastUpdateTime is called.
	 */
	long lastUpdateTime=-999;
	
	private STeMPartitionData STeMStreamData;
	/**
	 * Map from an id to the integers that SetNumTupleIndex parses from a whitespace-separated
	 * string; run() does not read it.
	 */
	private HashMap<Integer,ArrayList<Integer>> NumProbeTupleIndex;
	private int DataSTREAMId;
	/**
	 * Map from an answer slot to its index attribute list. A slot takes part in a probe only if it
	 * has an entry here, and the list is cloned for each probe.
	 */
	private HashMap<Integer,ArrayList<Integer>> NumSTeMIndex;
  	private ArrayList<ArrayList<Integer>> NumTupleIndexs;
    /**
     * Per-stream bits indexed by DataSTREAMId; the bits that are not yet marked done are added to
     * the ready set of each outgoing batch.
     */
    ArrayList<BitSet> PreFilledPerStream;
	private int STeMDataIndexArrayPos;
	private int QMeshOperatorID;
    int rusterSendOff;
    long startTime,endTime,numProcessedTuples; 
    /**
     * Maximum length of the output queue before run() flushes the current batch; defaults to 1000.
     */
    private int NumTupToProcessPerOp=1000;
    /**
     * Controls both the per-partition counting and the EddyActiveProcTuple that is enqueued at the
     * end of run().
     */
    private boolean bCountActiveProcTups=true;
    /**
     * Net change in active tuples per partition during one run(): minus one for each completed
     * search request, plus results-minus-one for each probe that yields results. It is recreated
     * at the start of each run().
     */
    private HashMap<Integer,Integer> PartitionProcTupCount;
    /**
     * Maps an index key, either one slot such as "2" or several slots joined by "-" such as "0-2",
     * to the index position passed to ProbeMulti.
     */
    HashMap<String,Integer> IndexPos;
    /**
     * Holds one attribute list per setHashKeyIndex call, in call order.
     */
    ArrayList<ArrayList<Integer>> HashKeyIndex;
    String outFile="EDDY_RESULTS.txt";
    
    // tracking search request execution time
    private boolean bTrackSearchRequestExecutionTime=false;
	
	public STeMMultiStreamPartitionJoinProbeOperatorImp(XATNode init) {
		super(init);
	}

	/**
	 * Empties the queued tuples, probes the STeM store for each one and emits the results; always
	 * returns true.
	 */
	@Override
	public boolean run() throws Exception {
		int totalNumberTupledEnq=0;			

		
		PartitionProcTupCount= new HashMap<Integer,Integer>(); 
		NumTupleIndexs=new ArrayList<ArrayList<Integer>>();
        boolean bFirstResult=true;
        TupleQueue q;
        BitSet dbs = null;
        BitSet rbs = null;
        BitSet CompleteJoinAttrib=null;
        q=null;
        XATQueue inputQueue = getInputQueue();
        // Takes the whole current queue in one call; numProcessedTuples keeps adding up across
        // calls.
        XATTuple[] tuples = inputQueue.dequeue(inputQueue.getQueueSize(), this);
        ArrayList<XATTuple> results; 
        numProcessedTuples+=tuples.length;

        ArrayList<Integer> HasIndex=null;
        
        results= new ArrayList<XATTuple>();

        int numInBatch=0; 
        int PartitionNum=0;
		int indxPos=-99;
        int numSearchRequestsCompleted=0;
        ArrayList<Integer> PosIndices=new ArrayList<Integer>();
        ArrayList<XATTuple> ProbingTuples;
		XATTuple[] tuplesUntilRToken=null;
		int extraTupleCounter=0;
        int i=-1;
        int tuplesToProcess=tuples.length;
        boolean bAlreadyDequeuedCutoffRusterTuples=false;

       // i starts at -1 and is tested before the increment, so the body runs for i = 0 ..
       // tuples.length. The passes with i equal to tuples.length only do work while a batch
       // is still open, taking that batch's tuples from a second dequeue.
       while (i++ < tuplesToProcess) { 
    	   XATTuple ReceivedTuple=null;
    	   ProbingTuples=new ArrayList<XATTuple>();
           if (i<tuplesToProcess) { //get tuple from inputQueue
        	   ReceivedTuple=tuples[i];
 
           }else if (numInBatch>0){ //get tuple from locally saved tuples from inputQueue
                  i--; // repeat this pass until every remaining tuple of the batch is processed
                  if(tuplesUntilRToken==null){ // on the first execution of this routing token, dequeue the number of tuples necessary
                	  tuplesUntilRToken=inputQueue.dequeue(numInBatch, this);
                	  extraTupleCounter=0;
                  } 
                  // Stops once the second dequeue returned nothing, or once every tuple it
                  // returned has been used.
                  if(tuplesUntilRToken==null || extraTupleCounter>=tuplesUntilRToken.length)
                	  break;
           }else{
                 break;
           }   	   
           
    	   EddyTuple et=null,net=null;
    	   EddyBatchTuple ebt=null;
           if(IsEddyOp){// pick the first tuple and dequeue the number of tuples in that batch from input queue          
        	  if (numInBatch==0){
                  //flush the previous batch
         		  bFirstResult=true;
        		  // The first tuple taken from q is the batch header, so its count is set to the
        		  // remaining queue length plus one for itself; for example, a header plus 4
        		  // tuples gives 5.
        		  if (q!=null && q.length()>0){
        			 EddyBatchTuple ebtOut= (EddyBatchTuple)q.dequeue();
        			 ebtOut.setNumberTuplesinBatch(q.length()+1);
        			 getOutputQueue().enqueue(ebtOut,this);
        		   	while (q.length()>0){
        		   		getOutputQueue().enqueue((XATTuple)q.dequeue(),this);
        		   	}
        		  }
        		  q=new TupleQueue();
        	      
            	  // A tuple that starts a batch is read as the EddyBatchTuple header. numInBatch
            	  // is then decremented once for every tuple of the batch, this one included, so
            	  // the next header is expected when it reaches zero.
            	  ebt=(EddyBatchTuple) tuples[i];
            	  numInBatch=ebt.getNumberTuplesinBatch();
                  et=new EddyTupleImp(ebt.getNumTuplesInAnswer(),ebt.getPartitionNumber());
                    et.setAnswer(ebt.getAnswer());
                  //set the BitSets
                  for (int h=0;h<EddyGetOpBitsPos().size();h++){
                	  ebt.ClearReadyBit(EddyGetOpBitsPos().get(h));
                      ebt.SetDoneBit(EddyGetOpBitsPos().get(h));
                  }
                    dbs=(BitSet)ebt.getDoneBitSet().getBits().clone();
                    rbs=(BitSet)ebt.getReadyBitSet().getBits().clone();
                    BitSet InvDone = (BitSet)dbs.clone();
                    // Flips bits 1 to the end and leaves bit 0 as it is, so InvDone marks the
                    // positions not yet done.
                    InvDone.flip( 1,dbs.size());
                    BitSet rbsSolution=(BitSet) PreFilledPerStream.get(DataSTREAMId).clone();
                  // Adds to the ready set every bit pre-filled for this data stream that is not
                  // already done.
                  rbsSolution.and(InvDone);      
                  rbs.or(rbsSolution);      
        	  }else{          
            	if (i<tuplesToProcess){           		
            	  et=(EddyTuple) tuples[i]; 
            	}else{
            	  et=(EddyTuple)tuplesUntilRToken[extraTupleCounter]; 
            	  extraTupleCounter++;
            	}
               }
               PartitionNum=et.getPartitionNumber(); 
               
               //build the index key string on the fly from the tuples present in the answer
               String indexKey="";
               NumTupleIndexs=new ArrayList<ArrayList<Integer>>();
               PosIndices=new ArrayList<Integer>();
               // Example: with tuples in slots 0 and 2, both having NumSTeMIndex entries, slot 0
               // gives the key "0". Slot 2 then adds IndexPos("0") and IndexPos("2") to
               // PosIndices, and the key becomes "0-2", whose position is read into indxPos.
               for(int np=0;np<et.getNumTuplesInAnswer();np++){
            	   if(et.getTuple(np)!=null){
            		   if(NumSTeMIndex.get(np)!=null){
                         NumTupleIndexs.add((ArrayList<Integer>)NumSTeMIndex.get(np).clone());
                         ProbingTuples.add(et.getTuple(np));
                         if(indexKey.length()>0 && IndexPos!=null){
                             PosIndices.add(IndexPos.get(indexKey));//position of the first key
                             PosIndices.add(IndexPos.get(String.valueOf(np)));//position of the second key
                             indexKey+="-";
                         }
                         indexKey+=np;
            		   }             
            	   }               
               }
               if (IndexPos!=null){
                   indxPos=IndexPos.get(indexKey);
               }  
        		numInBatch--;           
           }
           //process the probe / check t if it needs to be built
          results=(STeMStreamData.ProbeMulti(ProbingTuples,indxPos,NumTupleIndexs,PartitionNum,PosIndices,et.getMinTimeStamp()));
      	  	if(results==null){ //a null result means a search request was completed
      	  		numSearchRequestsCompleted++;
      	  		ReceivedTuple=(XATTuple) null;
                  // Counts one fewer active tuple for this partition; a partition with no entry
                  // yet starts at -1.
                  if(bCountActiveProcTups){
                	  if(PartitionProcTupCount.get(PartitionNum)!=null){
                               PartitionProcTupCount.put(PartitionNum,PartitionProcTupCount.get(PartitionNum)-1);
                	  }else{
                	 	  PartitionProcTupCount.put(PartitionNum,-1);  
                	  } 
                  }
      	  	}else{
                      if(bCountActiveProcTups){
                    	  if(PartitionProcTupCount.get(PartitionNum)!=null){
                    		  // One probe tuple became results.size() tuples, so the net change is
                    		  // the size minus one; for example, 3 results add 2.
                    		  PartitionProcTupCount.put(PartitionNum,PartitionProcTupCount.get(PartitionNum)+(results.size()-1));
                    	  }else{
                    		  PartitionProcTupCount.put(PartitionNum,(results.size()-1));  
                    	  } 
                      } 
	      	  	if (IsEddyOp){
	      	  		for (int k=0;k<results.size();k++){	      	  				
	                	// The first result after a flush becomes the batch header and carries the
	                	// cloned done and ready bits; later results are plain EddyTuples. Every
	                	// result is stored in answer slot DataSTREAMId.
	                	if (bFirstResult){
	             		   EddyBatchTuple netEbt=new EddyBatchTupleImp(et.getNumTuplesInAnswer(),NumSTeMIndex.size(),et.getNumTuplesInAnswer(),et.getPartitionNumber());
	                       netEbt.setAnswer(et.getAnswer());
	     			  	   netEbt.addTuple(DataSTREAMId, results.get(k));
	                	   netEbt.setDoneBitSet(dbs);
	                	   netEbt.setReadyBitSet(rbs);
	             		   q.enqueue(netEbt);
	             		   bFirstResult=false;
	                	}else{
	               		   net=new EddyTupleImp(et.getNumTuplesInAnswer(),et.getPartitionNumber());
	               		    net.setAnswer(et.getAnswer());
	           			  	net.addTuple(DataSTREAMId, results.get(k));
	                             totalNumberTupledEnq++;
	               		 q.enqueue(net);
	               		   // The limit is checked only after a non-header tuple is added. With the
	               		   // default of 1000, the header and 999 tuples are sent with the header
	               		   // count set to 1000, and the next result opens a new header.
	               		   if (q.length()>=NumTupToProcessPerOp){
	               			   	EddyBatchTuple ebtOut= (EddyBatchTuple)q.dequeue();
	               			   	ebtOut.setNumberTuplesinBatch(q.length()+1);
	               			    getOutputQueue().enqueue(ebtOut,this);
	                				//dequeue each individual 
		               			while (q.length()>0){
			               			getOutputQueue().enqueue((XATTuple)q.dequeue(),this);
			               		}
	               			   	q=new TupleQueue();     	               			    
	               			    bFirstResult=true;
	               		   }
	                	}
	      	  		}
					et=null;		                	
	      	  	}
      	  	}
			ProbingTuples=new ArrayList<XATTuple>();
        }
       // Sends what remains of the last batch, setting the header count by the same rule as the
       // flushes inside the loop.
       if (IsEddyOp){
		   if (q!=null && q.length()>0){
			   EddyBatchTuple ebt= (EddyBatchTuple)q.dequeue();
			   ebt.setNumberTuplesinBatch(q.length()+1);;
			   getOutputQueue().enqueue(ebt,this);
 			  	while (q.length()>0){
 			  		getOutputQueue().enqueue((XATTuple)q.dequeue(),this);
 			  	}
		   }
			q=null;		   
       }                  
		   if(bCountActiveProcTups){
			   // Enqueued after all result batches, so a reader gets this run's per-partition
			   // counts only after its results.
			   EddyActiveProcTuple eapt=new EddyActiveProcTupleImp(PartitionProcTupCount);
			   getOutputQueue().enqueue(eapt,this);
		   }
		   PartitionProcTupCount=null;
       		
		return true;
	}	

	public boolean cleanAccumulatedTuples(long maxtimestamp) {
		return false;
	}

	public boolean cleanAllAccumulatedTuples() {
		return false;
	}

	public boolean matchStates(XATStreamOperator op) {
		return false;
	}

	public boolean hasUnmatchedState() {
		return false;
	}

	public boolean recomputeUnmatchedState() {
		return false;
	}

	@Override
	public int setStateID(int startID) {
		return 0;
	}

 
    public String toToolTipString(){
        return "STeMJoinProbeOperator";
    }

    public boolean finalizeOperation() {
		return false;
    }

	public void  setSTeMStreamData(STeMPartitionData sd){
		STeMStreamData=sd;
	}
	
	public void  SetIsEddyOp(boolean b){
		IsEddyOp=b;
	}
	public void setNumTupToProcessPerOp(int n){
		NumTupToProcessPerOp=n;
	}
	
	public void  SetIsSelfTuning(boolean b){
		IsSelfTuning=b;
	}
	
	public boolean GetIsSelfTuning(){
		return IsSelfTuning;
	}
	/**
	 * Replaces any list already stored for Id with the integers in Index, split on whitespace; a
	 * token that is not an integer throws NumberFormatException.
	 */
	public void SetNumTupleIndex(int Id, String Index){
		
		if(NumProbeTupleIndex==null){
			NumProbeTupleIndex=new HashMap<Integer,ArrayList<Integer>>();
		}	
		
		NumProbeTupleIndex.put(Id,new ArrayList<Integer>());	
		ArrayList<Integer> Indices=NumProbeTupleIndex.get(Id);
		StringTokenizer st= new StringTokenizer(Index);
		
		while(st.hasMoreElements()){
			Indices.add(Integer.parseInt(st.nextElement().toString()));
		}
		
	}
	public ArrayList<Integer> getNumTupleIndex(int StreamId){
		return NumProbeTupleIndex.get(StreamId);
	}
	public void SetDataSTREAMId(int i){
		DataSTREAMId=i;
	}
	public int getDataSTREAMId(){
		return DataSTREAMId;
	}
	public void SetSTeMDataIndexArrayPos(int i){
		STeMDataIndexArrayPos=i;
	}
	public int getSTeMDataIndexArrayPos(){
		return STeMDataIndexArrayPos;
	}
	
	/**
	 * Uses the same parsing as SetNumTupleIndex; the stored lists decide which answer slots run()
	 * uses to probe.
	 */
	public void SetNumSTeMIndex(int Id, String Index){
		if(NumSTeMIndex==null){
			NumSTeMIndex=new HashMap<Integer,ArrayList<Integer>>();
		}	
		
		NumSTeMIndex.put(Id,new ArrayList<Integer>());	
		ArrayList<Integer> Indices=NumSTeMIndex.get(Id);
		StringTokenizer st= new StringTokenizer(Index);
		
		while(st.hasMoreElements()){
			Indices.add(Integer.parseInt(st.nextElement().toString()));
		}
			
	}
	public ArrayList<Integer> getNumSTeMIndex(int StreamId){
		return NumSTeMIndex.get(StreamId);
	}
	public void setPreFilledPerStream(ArrayList<BitSet> p){		
		PreFilledPerStream=p;
	}

	public void setQMeshOperatorID(int id){
		QMeshOperatorID=id;
	}
	public int getQMeshOperatorID(){
		return QMeshOperatorID;
	}
	public void setSendOff(int so){
		this.rusterSendOff=so;
	}	
	/**
	 * Appends to the file and ends the text with a newline or, when doNewLine is false, with a "|"
	 * separator. Any exception is printed to standard error and not rethrown.
	 */
	public static void WriteToFile(String fileLocation,String stringToWrite,boolean doNewLine){
		try{
		  FileWriter fstream = new FileWriter(fileLocation,true);
		  BufferedWriter out = new BufferedWriter(fstream);
		  
		  try {
			  out.write(stringToWrite);
			  if (doNewLine){
				  out.newLine();
			  }else {
				  out.append("|");
			  }
			  out.flush();
		  } finally {
			  out.close();
		  }
		  }catch (Exception e){
		  System.err.println("Error: " + e.getMessage());
		  }
		}
	public long GetLastUpdateTime(){
		return this.lastUpdateTime;
	}
	public void SetLastUpdateTime(long newUpdateTime){
		this.lastUpdateTime=newUpdateTime;
	}
	
	/**
	 * A later call with the same key replaces the earlier position.
	 */
	public void setIndexPos(String val,int indx){
		if (IndexPos==null){
			IndexPos=new HashMap<String,Integer>();			
		}
		IndexPos.put(val,indx);				
	}
	
	/**
	 * Each call appends a new attribute list parsed from whitespace-separated integers.
	 */
	public void setHashKeyIndex(String val){
		if (HashKeyIndex==null){
			HashKeyIndex= new ArrayList<ArrayList<Integer>>();
		}
		ArrayList<Integer> IndexAttribs=new ArrayList<Integer>();		
		HashKeyIndex.add(IndexAttribs);
		StringTokenizer st= new StringTokenizer(val);
		while(st.hasMoreElements()){
			IndexAttribs.add(Integer.parseInt(st.nextElement().toString()));
		}		
	}	

	
	public ArrayList<ArrayList<Integer>> getHashKeyIndex(){
		return HashKeyIndex;
	}
	
	public void SetoutFile(String val){
		outFile=val;
	}
	
	public void SetTrackSearchRequestExecutionTime(boolean b){
		bTrackSearchRequestExecutionTime=b;
	}

 }
