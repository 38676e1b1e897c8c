/*
 * Runs an eddy that routes tuples among several operators. Each run call first takes the tuples
 * that operators return. Finished ones go to the last output queue, and the rest are filed in
 * TuplePool by how many operators they have done. It then routes held tuples level by level to the
 * output queue of their next operator. Last, it wraps new stream tuples into eddy tuples on level
 * 0. Levels are taken either from the highest down or largest first, and bFlip alternates the two
 * between calls. The count, operator id and router setters must run before InitializeVariables.
 */
package edu.wpi.cs.dsrg.eddy.operator;

import edu.wpi.cs.dsrg.STeM.STeMData;
import edu.wpi.cs.dsrg.eddy.datastructure.EddyQueue;
import edu.wpi.cs.dsrg.eddy.datastructure.EddyTuple;
import edu.wpi.cs.dsrg.eddy.datastructure.EddyTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.XATMultiQueueWindowStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class EddyOperatorImp
extends XATMultiQueueWindowStreamOperatorImp
// Input queues: one per stream, followed by one per operator.
// Output queues: one per operator, plus a last one for tuples done with all operators.
implements EddyOperator {
 private ExpressionStr expression;
 /**
  * Number of routed operators; also the index of the output queue for finished tuples, and the
  * offset of the operator input queues that follow the NumSTREAMS stream queues.
  */
 private int NumOps = 0;
 private int NumSTREAMS = 0;
 /**
  * Tuples held between run calls, keyed by level, which is the number of operators a tuple has
  * finished (NumDoneBitsComplete); level 0 holds fresh stream tuples. Created by the first run
  * that reads stream input unless SetTuplePool supplies one.
  */
 private HashMap<Integer, EddyQueue> TuplePool; 
 private ArrayList<BitSet> PreFilledPerStream;   // operator bits of each stream, used to build the new tuples
 private HashMap<Integer, STeMData> STeMStreamData;  // STeM state per stream, filled with the tuples sent from level 0
 /**
  * Stream id of each operator by operator index, filled by setOpStringIds and turned into
  * per-stream bits by InitializeVariables.
  */
 private ArrayList<Integer> OperatorSTREAMIds; 
 private String strRouter = "Simple"; // either simple or ticket
 /**
  * Per-operator counters passed to NextReadyOpTicket; raised once when a tuple comes back from the
  * operator and once when one is sent to it. Only allocated for the Ticket router.
  */
 private ArrayList<Double> OperatorTickets;
 
 /**
  * When true, run switches bTop after every routing pass, so the top and eager level orders
  * alternate between calls.
  */
 boolean bFlip =true;
 /**
  * Level order of the next routing pass: highest level down when true, largest level first when
  * false.
  */
 boolean bTop=false;
 
 private HashMap<Integer,Integer> STREAMWindowCount;
 
 public EddyOperatorImp(XATNode init) {
  super (init);
 }
 
	private int NumTupToProcessPerOp = 500; // sets the number of tuples to process per operator
	private int NumTupToProcess = 2000; // the number of tuples to process before allowing the eddy to flush the levels
	/**
	 * The loop tests use <=, so with 2 a pass may route up to three levels.
	 */
	private int NumLevelsToProcess = 2; // the number of levels to process before allowing the eddy to flush
	
 /**
  * Builds PreFilledPerStream, the window count map and, for the Ticket router, zeroed ticket
  * counters; NumSTREAMS, NumOps, OperatorSTREAMIds and strRouter must be set first.
  */
 public void InitializeVariables() {
  PreFilledPerStream = new ArrayList<BitSet>(NumSTREAMS-1);
  STREAMWindowCount = new HashMap<Integer,Integer>();
  try {
   
   // Case-sensitive match: counters exist only for the exact value Ticket, which the routing step
   // also compares case-sensitively.
   if (strRouter.compareTo("Ticket")==0) {   
    OperatorTickets = new ArrayList<Double> (NumOps);
    for (int O =0; O< NumOps; O++) {
     OperatorTickets.add(0.0);
    }
   }
   
   // For stream i, bit j+1 marks operator j as reading that stream, and bit 0 stays clear; with
   // ids 0 1 0, stream 0 gets bits 1 and 3 and stream 1 gets bit 2.
   for (int i=0; i<=(NumSTREAMS-1); i++) {
    BitSet r = new BitSet(NumOps+1);
    for (int j =0; j<OperatorSTREAMIds.size(); j++) {
     if (OperatorSTREAMIds.get(j)==i)
      r.set(j+1,true);
     else
      r.clear(j+1);
    }
    PreFilledPerStream.add(r);
   }
  }
  catch (Exception ex) {
   // Any failure, such as OperatorSTREAMIds being null because setOpStringIds was not called, is
   // only printed, leaving PreFilledPerStream partly built.
   System.out.print("Error setting up EddyOperator!!");
  }
  
 }
 
 @Override
 public boolean run()
   throws Exception {
  
  // init returns early while the input has no schema, so queues without a schema are retried on
  // later calls.
  for (int i = 0; i < getOutputQueueCount(); i++) {
   if (getOutputQueue(i).getSchema() == null) {
    init(i);
   }
  }
  int howMany = Integer.parseInt(getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));
  
  // First dequeue from all the operator queues, and put in TuplePool 
 for (int j =NumSTREAMS; j<=NumSTREAMS+NumOps-1; j++) {
  XATTuple[] tuples = getInputQueue(j).dequeue(howMany, this);
  System.out.println("\nProcessing operator queue ["+j+"]");
  System.out.println("\t# of tuples in the queue: " + getInputQueue(j).getQueueSize());
  System.out.println("\tDequeued: " + tuples.length + " tuples.");
  System.out.println("");
  EddyTuple et;
  
   for (int k=0; k < tuples.length; k++) {
    et = (EddyTuple) tuples[k];
    if (strRouter.equalsIgnoreCase("Ticket"))
    {
     OperatorTickets.set (j-NumSTREAMS, OperatorTickets.get(j-NumSTREAMS)+1);
    }
    
    // Finished tuples leave through output queue NumOps; the others go to the level given by their
    // count of done bits, and a level queue is created on first use.
    if (et.isDone()) {
      getOutputQueue(NumOps).enqueue(et, this);
      et = null;
     }
    else {
    int key = et.NumDoneBitsComplete();
    EddyQueue<EddyTuple> Eq;
    if ((Eq = TuplePool.get(key))!= null) {
     Eq.enqueue(et);
    }
    else {   
     EddyQueue<EddyTuple> eq = new EddyQueue<EddyTuple>();
     eq.enqueue(et);
     TuplePool.put(key,eq);
    }
    }
   }
 }
  // Now process the levels: with bTop in descending level order,
  // otherwise the level with the most tuples first (eager waiting).
  // An operator is full once it got NumTupToProcessPerOp tuples.
  // The level sizes are printed first.
  
  ArrayList<Boolean> OpFull = new ArrayList<Boolean> (NumOps);
  // Per-run quota state: OpNumSent counts tuples sent to each operator, and OpFull marks those
  // that reached NumTupToProcessPerOp.
  ArrayList<Integer> OpNumSent = new ArrayList<Integer>(NumOps); 
    for (int g=0; g<NumOps; g++) {
     OpFull.add(false);
     OpNumSent.add(0);
     if (TuplePool!=null) {
      if (TuplePool.get(g)!=null) {
       System.out.println(g + ". at level (# of operators done): " + g + " there are " + TuplePool.get(g).size() + " tuples");
      }
      else
       System.out.println(g +". TupleTool is null");
     }
    }
    
   int NumOpsFull = 0;
    int NumSent = 0;
    int NumLevelsProcessed = 0;
    if (TuplePool!=null) {
     if (bTop) {
   System.out.println("\nUsing top strategy...");
      int numTuplesSent =0; 
      Hashtable hashTuplesSentByOp = new Hashtable();
  // Walks levels from NumOps-1 down to 0, ending once NumTupToProcess tuples have been sent or the
  // level limit is passed.
  for (int k=NumOps-1;(k>=0) && (NumOpsFull <=NumOps) && (NumSent < NumTupToProcess)&&(NumLevelsProcessed <=NumLevelsToProcess); k--) {
   //Just in case we are looking at an empty level dont process. 
    if ((TuplePool.get(k)!=null) && (TuplePool.get(k).size()!=0)) {
     System.out.println("Processing level [" + k + "]");
   NumLevelsProcessed ++;
   EddyQueue<EddyTuple> Eq = TuplePool.get(k);
   int count =0 ;
   // Only tuples present at the start are examined: count stops at NumInQ, so tuples re-enqueued
   // below are not seen again in this pass.
   int NumInQ = Eq.length();
   EddyTuple TupletoProcess;
   while ((count != NumInQ) && (NumOpsFull<NumOps) && (NumSent < NumTupToProcess) ) {
    TupletoProcess = Eq.dequeue();
    count ++;
    int nextOp=0;
    if (strRouter.compareTo("Simple") ==0) {
     // The router returns a 1-based operator number; operator n is reached through output queue
     // n-1.
     nextOp = TupletoProcess.NextReadyOp();
    }
    else if (strRouter.compareTo("Ticket")==0) {
     nextOp = TupletoProcess.NextReadyOpTicket(OperatorTickets);
    }   
    // A tuple whose next operator is full goes back to the tail of its level. An operator is
    // marked full on the first tuple found after its quota was met, and that tuple is requeued
    // too.
    if (OpFull.get(nextOp-1)==false) {
     if (OpNumSent.get(nextOp-1)==NumTupToProcessPerOp) {
      OpFull.set(nextOp-1,true);
      NumOpsFull++;
      Eq.enqueue(TupletoProcess);
     }
     else {   
      // Level 0 tuples are new to the eddy, so their stream tuple is also inserted into that
      // stream's STeM state before their first routing.
      if ((k==0) && (STeMStreamData!=null))  {
       STeMData sd = STeMStreamData.get(TupletoProcess.getStreamID());
       if (sd!= null) {
   sd.Insert(TupletoProcess.getTuple(TupletoProcess.getStreamID()));
  }
       else
        System.out.println("ERROR! want to catch this.");
      }
      NumSent ++;
      OpNumSent.set(nextOp-1,OpNumSent.get(nextOp-1) + 1);
      getOutputQueue(nextOp-1).enqueue(TupletoProcess, this);
      // Counts per operator, kept only for the summary printed after each level.
      if (hashTuplesSentByOp.get(nextOp - 1) == null) {
       int countTuples = 1;
       hashTuplesSentByOp.put((nextOp -1), countTuples);
      }
      else {
       int countTuples = Integer.parseInt(hashTuplesSentByOp.get(nextOp - 1).toString());
       countTuples = countTuples + 1;
       hashTuplesSentByOp.put((nextOp -1), countTuples);
      }
      if (strRouter.compareTo("Ticket")==0)
       OperatorTickets.set(nextOp-1, OperatorTickets.get(nextOp-1)+1);
     }
    }
    else {
     Eq.enqueue(TupletoProcess);
    }
   }  // end while
    }////end check level not empty
   // The summary and done line print for every level visited, including empty ones, and the counts
   // accumulate over the whole pass.
   System.out.println("---");
   Enumeration e = hashTuplesSentByOp.keys();
   //iterate through Hashtable keys Enumeration
   while(e.hasMoreElements()) {
     int key = Integer.parseInt(e.nextElement().toString());
     int numSentToOp = Integer.parseInt(hashTuplesSentByOp.get(key).toString());
     System.out.println("operator [" + key + "], "+ getOutputQueue(key).getQueueCustomer() + " # of tuples sent [" + numSentToOp + "]");
     
   }	
   System.out.println("Done processing level: " + k + ". Total # of tuples sent [" + NumSent + "]");
  }
     }
     else { // here we're taking the eager waiting approach
            // Here we take the queue with max number of items each time
      BitSet AlreadyProcessed = new BitSet (NumOps);
      AlreadyProcessed.clear();
             int Maxqueue =0;
             int MaxqueueIndex =0;
             
  while ((NumOpsFull <=NumOps)&&(NumSent <= NumTupToProcess)&&(NumLevelsProcessed <=NumLevelsToProcess)) {
                 Maxqueue =0;
                 MaxqueueIndex =0;
                 
                 // Finds the largest level not yet processed; nextClearBit skips processed levels,
                 // and levels without a queue are marked processed. If none holds tuples,
                 // MaxqueueIndex stays 0 and level 0 is picked again, so the loop ends on the
                 // level limit or on the break when level 0 has no queue.
                 for (int i =0; i<=NumOps; i++) {
                     i = AlreadyProcessed.nextClearBit(i);
                     if ((TuplePool.get(i)!= null)&& (!AlreadyProcessed.get(i))) {
                         if (Maxqueue < TuplePool.get(i).size()) {
                             Maxqueue = TuplePool.get(i).size();
                             MaxqueueIndex = i;
                         }  
                     }
                     else if (TuplePool.get(i)==null){
                         AlreadyProcessed.set(i);
                     }
                 }
                 // Always set just once the next level in the bitset: don't keep searching for the next non zero level
         AlreadyProcessed.set(MaxqueueIndex);
                 // By now we have the MaxqueueIndex to poll again.
         if (TuplePool.get(MaxqueueIndex)!=null) {
             NumLevelsProcessed ++;
             EddyQueue<EddyTuple> Eq = TuplePool.get(MaxqueueIndex);
             int count =0 ;
             int NumInQ = Eq.length();
             EddyTuple TupletoProcess;
             while ((count != NumInQ) && (NumOpsFull<NumOps) && (NumSent < NumTupToProcess) ) {
              TupletoProcess = Eq.dequeue();
              count ++;
              int nextOp=0;
              if (strRouter.compareTo("Simple") ==0) {
               nextOp = TupletoProcess.NextReadyOp();
              }
              else if (strRouter.compareTo("Ticket")==0) {
               nextOp = TupletoProcess.NextReadyOpTicket(OperatorTickets);
              }
              if (OpFull.get(nextOp-1)==false) {
               if (OpNumSent.get(nextOp-1)==NumTupToProcessPerOp) {
                OpFull.set(nextOp-1,true);
                NumOpsFull++;
                Eq.enqueue(TupletoProcess);
               }
               else {
                // Unlike the top order, a stream with no STeM entry is skipped without a message.
                if ((MaxqueueIndex==0) && (STeMStreamData!=null) && (STeMStreamData.get(TupletoProcess.getStreamID())!=null))
                 STeMStreamData.get(TupletoProcess.getStreamID()).Insert(TupletoProcess.getTuple(TupletoProcess.getStreamID()));
                NumSent ++;
                OpNumSent.set(nextOp-1,OpNumSent.get(nextOp-1) + 1);
                 getOutputQueue(nextOp-1).enqueue(TupletoProcess, this);
                 if (strRouter.compareTo("Ticket")==0)
                    OperatorTickets.set(nextOp-1, OperatorTickets.get(nextOp-1)+1);
               }
              }
              else {
               Eq.enqueue(TupletoProcess);
              }
             }
        }//end check tuplepool not null
        else break;
                 
             }
            
           } // end else for eagerwaiting stragety
  // Reached only when TuplePool exists, so the call that first creates the pool does not flip.
  if (bFlip) { // Either flip bTop or not.
   bTop = !bTop;
  }
        } 
 
  // Next dequeue the input from all the streams
 for (int j =0; j< NumSTREAMS; j++) {
  System.out.println("\nProcessing stream queue ["+j+"]");
  System.out.println("\t# of tuples in the queue: " + getInputQueue(j).getQueueSize());
  XATTuple[] tuples = getInputQueue(j).dequeue(howMany, this);
  System.out.println("\tDequeued: " + tuples.length + " tuples.");
  System.out.println("");
  EddyTuple et;
  
   for (int k=0; k < tuples.length; k++) {
    et = new EddyTupleImp(tuples[k], PreFilledPerStream.get(j), NumOps, NumSTREAMS, j); // need to construct the tuple in new form so create new tuple
    et.setStreamID(j);  // assign stream id to tuple
    if (TuplePool!=null) {
    	EddyQueue<EddyTuple> Eq;
    	if ((Eq = TuplePool.get(0))!= null) {
     Eq.enqueue(et);
    	}
    	else {   
    		EddyQueue<EddyTuple> NewEq = new EddyQueue<EddyTuple>();
     NewEq.enqueue(et);
     TuplePool.put(0, NewEq);
    	 } 
    } // So we have pumped the input into the eddy operator queue
    else {
     TuplePool = new HashMap<Integer,EddyQueue>();
 EddyQueue<EddyTuple> eq = new EddyQueue<EddyTuple>();
 eq.enqueue(et);
 TuplePool.put(0,eq);
    }
 }     
 }
 if ((TuplePool!=null) && (TuplePool.get(0)!=null))
  System.out.println("# of tuples on level 0: "+ TuplePool.get(0).size() + " tuples.");
 return true;
}
 
 public void setWindowSize(String[] size) {
  // Only the first element is read; a non-numeric value throws NumberFormatException.
  windowSize = Integer.parseInt(size[0]);
 }
 
 @Override
 public void init(int i) {
  // Skips setup while the default input queue has no schema or an empty one; otherwise output
  // queue i takes the input schema if it lacks one, and output positions are computed.
  XATQueueSchema inSchema = getInputQueue().getSchema();
  if (inSchema == null || inSchema.getLength() == 0) { 
   return;
  }
  XATQueueSchema outSchema = getOutputQueue(i).getSchema();
  if (outSchema == null || outSchema.getLength() == 0) {
   getOutputQueue(i).setSchema(inSchema);
  }
  this.computeOutputPositions();
  this.numOutputColumns = outputPositions[0].length;
  this.setHasInit(true);
 }
 
 
 public String toToolTipString() {
  return "EddyOperatorImp";
 }
 
 public ExpressionStr getExpression() { return expression; }
 public void setExpression(ExpressionStr expression) { this.expression = expression; }

 /**
  * Returns a fixed result without touching TuplePool or STeM state.
  */
 public boolean cleanAccumulatedTuples(long maxtimestamp) {
  return true;
 }
 
 public boolean cleanAllAccumulatedTuples() {
  return true;
 }
 
 public boolean hasUnmatchedState() {
  return false;
 }
 
 public boolean matchStates(XATStreamOperator op) {
  return false;
 }
 
 public boolean recomputeUnmatchedState() {
  return true;
 }
 
 @Override
 public int setStateID(int nextid) {
  return nextid;
 }

 public boolean finalizeOperation() {
  return true;
 }
 
 public void setSTeMStreamData(HashMap<Integer, STeMData> sd) {
  STeMStreamData = sd;
 }
 
 public void setNumStreams(int Ns) {
  NumSTREAMS = Ns;
 }
 
 public void setNumOps(int NOps) {
  NumOps = NOps;
 }
  
 public void setOpStringIds(String val) {
  // Splits on whitespace: 0 1 0 puts operators 0 and 2 on stream 0 and operator 1 on stream 1.
  // Replaces any earlier list; a non-integer token throws NumberFormatException.
  OperatorSTREAMIds = new ArrayList<Integer>();
  StringTokenizer st = new StringTokenizer(val);
  while (st.hasMoreElements()) {
   OperatorSTREAMIds.add(Integer.parseInt(st.nextElement().toString()));
  }
 }
 
 
public void setRouter(String val) {
  // Must be set before InitializeVariables, which allocates ticket counters only for Ticket.
  strRouter = val;
}

public void SetTuplePool(HashMap<Integer, EddyQueue> t) {
 TuplePool =t;
}
public ArrayList<BitSet> getPreFilledPerStream() {
 return PreFilledPerStream;
}

public int getNumHeldTuples() {
 // Sum of the tuples waiting on all levels; 0 before any pool exists.
 int held = 0;
 if (TuplePool != null)
  for (EddyQueue Eq : TuplePool.values())
   held += Eq.size();
 return held;
}

public void setNumTupToProcessPerOp(int val) {
 NumTupToProcessPerOp = val;
}

public void setNumTupToProcess(int val){
 NumTupToProcess = val;
}

public void setNumLevelsToProcess(int val) {
 NumLevelsToProcess = val;
}

public void setFlipFlopTupleProcStrategy(boolean val) {
 bFlip = val;
}

public void setUseTupleProcTopStrategy(boolean val) {
 bTop = val;
}

public void AddSTREAMWindowCount(int streamId, int val){
 // Needs InitializeVariables first, which creates the map; a repeated streamId overwrites the
 // earlier value.
 STREAMWindowCount.put(streamId, val);
 return;
}

public HashMap<Integer, Integer> getSTREAMWindowCount() {
 return STREAMWindowCount;
}

}
