/*
 * Runs an eddy that routes stream tuples among a set of join operators and learns, from samples,
 * which probe-stream attribute best predicts each STeM probe operator's match rate. Each run()
 * works in a fixed order. First, tuples returning from operator queues go either to the client
 * queue or into TuplePool, grouped by how many operators have finished them. Next, pooled tuples
 * are sent to operators under per-operator and per-run caps. Then new stream tuples are sampled
 * and placed at level 0. Last, operatorStreamClassifierAttribute is rebuilt and filled with a
 * gain-ratio profile per operator, which the CBR router reads on the following run. The setters
 * for stream and operator counts, operator stream ids and router must run before
 * InitializeVariables builds the per-stream bitsets and ticket list.
 */
package edu.wpi.cs.dsrg.eddy.operator;

import edu.wpi.cs.dsrg.STeM.STeMData;
import edu.wpi.cs.dsrg.STeM.STeMJoinProbeOperatorImp;
import edu.wpi.cs.dsrg.eddy.datastructure.EddyQueue;
import edu.wpi.cs.dsrg.eddy.datastructure.EddyTuple;
import edu.wpi.cs.dsrg.eddy.datastructure.EddyTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.XATMultiQueueWindowStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.Coin;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Input queues 0 to NumSTREAMS - 1 carry raw stream tuples, and the next NumOps input queues carry
 * tuples coming back from operators. Output queues 0 to NumOps - 1 feed those operators in the
 * same order, and output queue NumOps receives finished tuples.
 */
public class CBREddyOperatorImp extends XATMultiQueueWindowStreamOperatorImp implements EddyOperator {

        /**
         * At the end of run(), WriteToFile appends one timing line for the whole run to outFile
         * and one for the profiling step to outCBRSpecificFile.
         */
        String outFile = "C:\\jdoe\\Research\\QueryMesh\\execution_stats\\RUNTIME_CBR_EDDY_COST.txt";
        String outCBRSpecificFile = "C:\\jdoe\\Research\\QueryMesh\\execution_stats\\RUNTIME_CBR_COST.txt";

        /**
         * With batched execution, the first tuple of a batch picks an operator, and up to
         * batchSize - 1 following tuples on the same level reuse it while they are ready for it.
         * tuplesInFutureBatch is the position within the current batch; it is reset at each new
         * level and when it reaches batchSize. Batching applies only to the top strategy.
         */
        private boolean isBatchedExecution = true;
        private int batchSize = 100;
        private int tuplesInFutureBatch = 0;
        /**
         * When false, profiling is skipped, but the classifier table is still replaced each run,
         * so every operator ends up with an empty profile.
         */
        boolean DO_CBR_PROFILING = true;
        private ExpressionStr expression;
        private int NumOps = 0;
        private int NumSTREAMS = 0;
        /**
         * Per-run caps: each operator may receive NumTupToProcessPerOp tuples and all operators
         * together NumTupToProcess. At most NumLevelsToProcess + 1 non-empty levels are drained,
         * because the level check runs before the counter is raised.
         */
        private int NumTupToProcessPerOp = 500;
        private int NumTupToProcess = 2000;
        private int NumLevelsToProcess = 2;
        /**
         * Tuples awaiting routing, keyed by level, the count of operators a tuple has completed;
         * fresh stream tuples sit at level 0. It stays null until the first stream tuples arrive
         * or SetTuplePool supplies a map, and routing is skipped while it is null.
         */
        private HashMap<Integer, EddyQueue> TuplePool;
        /**
         * One template bitset per stream: bit j + 1 is set when operator j reads that stream. Each
         * new stream tuple is built from its stream's bitset.
         */
        private ArrayList<BitSet> PreFilledPerStream;
        /**
         * STeM store per stream id; tuples drained from level 0 are inserted into their stream's
         * store as they are sent to an operator.
         */
        private HashMap<Integer,STeMData> STeMStreamData;
        /**
         * Stream id for each operator, in operator order, as parsed by setOpStringIds.
         */
        private ArrayList<Integer> OperatorSTREAMIds;
        /**
         * Names the router, "Simple", "Ticket" or "CBR", compared case-sensitively by
         * InitializeVariables and by the routing code.
         */
        private String strRouter = "Simple";
        /**
         * Per-operator ticket counts, present only for the Ticket router. An operator gains one
         * ticket for each tuple sent to it and one for each tuple it returns.
         */
        private ArrayList<Double> OperatorTickets;
        /**
         * Window count per stream id, filled by AddSTREAMWindowCount and created in
         * InitializeVariables.
         */
        private HashMap<Integer, Integer> STREAMWindowCount;
        
        /**
         * bTop picks the level strategy for the next routing pass: true drains levels from the
         * highest down, false drains the largest queues first. When bFlip is set, bTop is inverted
         * after every pass, so the two strategies alternate across runs.
         */
        boolean bFlip = true;
        boolean bTop = false;
        
        /**
         * Profile shared with the CBR router: operator id mapped to a Hashtable from the probe
         * stream's join attribute index to a CBROperatorProfileEntry. It is replaced with empty
         * tables and refilled on every run after routing, so routing always reads the previous
         * run's profile.
         */
        Hashtable operatorStreamClassifierAttribute = new Hashtable();
    
	public CBREddyOperatorImp(XATNode init) {
		super(init);
	}

	/**
	 * Reads NumSTREAMS, NumOps, OperatorSTREAMIds and strRouter, so the matching setters must be
	 * called first. Example: operator stream ids 0 1 0 give stream 0 the bits {1, 3} and stream 1
	 * the bit {2}; bit 0 is never set.
	 */
	public void InitializeVariables() {
		// The argument is only an initial capacity; one bitset per stream is still added by the
		// loop below.
		PreFilledPerStream = new ArrayList<BitSet>(NumSTREAMS - 1);
                STREAMWindowCount = new HashMap<Integer, Integer>();
                try {
                    // Tickets are created only for the Ticket router, with every operator starting
                    // at zero.
                    if (strRouter.compareTo("Ticket") == 0) {
                        OperatorTickets = new ArrayList<Double>(NumOps);
                        for (int O = 0; O < NumOps; O++) {
                            OperatorTickets.add(0.0);
                        }

                    }
                    for (int i = 0; i <= NumSTREAMS-1; i++) {
                        BitSet streamBits =new BitSet(NumOps + 1);
                        for (int j = 0; j < OperatorSTREAMIds.size(); j++) {
                            if (OperatorSTREAMIds.get(j) == i) {
                                // Operator j owns bit j + 1, matching the 1-based operator numbers
                                // that run() turns into queue indexes with nextOp - 1.
                                streamBits.set(j+1, true);
                            } else {
                                streamBits.clear(j+1); //Initially all False
                            }
                        }
                        PreFilledPerStream.add(streamBits);
                    }
                } catch (Exception ex) {
                    // A failure, such as OperatorSTREAMIds not yet being set, is only printed, and
                    // the lists built so far are kept as they are.
                    System.out.print("Error setting up EddyOperator!!");
                }
	}

    /**
     * One eddy step, always returning true: feedback from operators, then routing from the pool,
     * then intake and sampling of stream tuples, then CBR profiling. Because intake comes after
     * routing, tuples read from the streams in this run are first routed in the next run.
     */
    @Override
    public boolean run() throws Exception {
        
                // init returns early while the input schema is unknown and leaves the output
                // schema null, so this check retries on every run until a schema is set.
                for (int i = 0; i < this.getOutputQueueCount(); i++) {
                        if (this.getOutputQueue(i).getSchema() == null) {
                                this.init(i);
                        }
                }

                // Upper bound on tuples taken from any single input queue per phase; it is used
                // for the dequeues and for the profiling peek.
                int howMany = 5000;
                int numHowManyProcessed = 0;
                //ASSUMING STREAM QUEUES ARE ALWAYS BEFORE OPERATOR QUEUES!!

                //WRITE OUTPUT STATS TO FILE
                double startCBREddyTime = System.currentTimeMillis();
                
                // Feedback phase: the operator queues follow the stream queues, so input queue j
                // belongs to operator index j - NumSTREAMS.
                for (int j = NumSTREAMS; j <= NumSTREAMS + NumOps - 1; j++) {
                    XATTuple[] tuples = this.getInputQueue(j).dequeue(howMany, this);
                    // numHowManyProcessed counts only tuples returned by operators, and it is the
                    // tuple count written with both timing lines.
                    numHowManyProcessed+=tuples.length;
                    System.out.println("\nProcessing operator queue [" + j + "]");
                    System.out.println("\t# of tuples in the queue: " + this.getInputQueue(j).getQueueSize());
                    System.out.println("\tDequeued: " + tuples.length + " tuples.");
                    System.out.println("");
                    int k = 0;
                    for (k = 0; k < tuples.length; k++) {
                            EddyTuple et = (EddyTuple) tuples[k];

                            // Ticket router: the operator earns a ticket for every tuple it hands
                            // back.
                            if (strRouter.equalsIgnoreCase("Ticket")) {
                                    OperatorTickets.set(j-NumSTREAMS, OperatorTickets.get(j-NumSTREAMS) + 1);
                            }

                            // Finished tuples leave the eddy through output queue NumOps, just
                            // past the last operator queue.
                            if (et.isDone()) {
                                    //Done Processing, forward to client (+ memory deallocation)
                                    this.getOutputQueue(NumOps).enqueue(et, this);
                                    et = null;
                            } else {
                                    //Get queue of tuples to process
                                    int key = et.NumDoneBitsComplete();
                                    EddyQueue Eq;
                                    if ((Eq = TuplePool.get(key)) != null) {
                                            Eq.enqueue(et);
                                    } else {
                                            EddyQueue<EddyTuple> eq = new EddyQueue<EddyTuple>();
                                            eq.enqueue(et);
                                            TuplePool.put(key, eq);
                                    }
                            }
                    }
                }

                // Per-run send state for each operator, indexed by operator number minus one; both
                // start at false and 0 for every operator.
                ArrayList<Boolean> OpFull = new ArrayList<Boolean>(NumOps);
                ArrayList<Integer> OpNumSent = new ArrayList<Integer>(NumOps);

                for (int g = 0; g < NumOps; g++) {
                    OpFull.add(false);
                    OpNumSent.add(0);

                    // Diagnostic listing of the sizes of levels 0 to NumOps - 1.
                    if (TuplePool != null) {
                            if (TuplePool.get(g) != null) {
                                System.out.println(g + ". at level (# of operators done): " + g + " there are " + TuplePool.get(g).size() + " tuples");
                            } else {
                                System.out.println(g + ". TupleTool is null");
                            }
                        }
                    }

                int NumOpsFull = 0;
                int NumSent = 0;
                int NumLevelsProcessed = 0;

                //Setup tuple processing strategy
                //Get max length queue or use top/bottom

                if (TuplePool != null) {
			// Top strategy: levels are visited from NumOps - 1 down to 0, so tuples closest to
			// completion go first. Example with NumOps 4, NumLevelsToProcess 2 and all levels
			// non-empty: levels 3, 2 and 1 are drained. Level 0 is not reached, because the check
			// 2 <= 2 still admits a third level and 3 <= 2 then stops the loop.
			if (bTop) {
				int k = 0;

				System.out.println("\nUsing top strategy...");
                                
                                int numTuplesSent = 0;
                                
                                // Tuples sent per operator index across all levels of this pass,
                                // used only for the printout after each level.
                                Hashtable hashTuplesSentByOp = new Hashtable();
                                
                                for (k = NumOps - 1; k >= 0 && NumOpsFull <= NumOps && NumSent < NumTupToProcess && NumLevelsProcessed <= NumLevelsToProcess; k--) {
                                    
                                        if (TuplePool.get(k) != null && TuplePool.get(k).size() != 0) {
                                                System.out.println("Processing level [" + k + "]");
                                                // A new level always starts a new batch, so its
                                                // first tuple is routed afresh.
                                                tuplesInFutureBatch = 0;
                                                NumLevelsProcessed++;
                                                EddyQueue Eq = TuplePool.get(k);

                                                int count = 0;
                                                // The loop makes at most NumInQ dequeues, so tuples
                                                // put back at the tail during this level do not
                                                // lengthen it.
                                                int NumInQ = Eq.length();

                                                // Operator chosen for the current batch; 0 means
                                                // none yet, since operators are numbered from 1.
                                                int nextOp = 0;
                                                //Dequeue one at a time and process
                                                while (count != NumInQ && NumOpsFull < NumOps && NumSent < NumTupToProcess) {
                                                        EddyTuple TupletoProcess = (EddyTuple) Eq.dequeue();
                                                        count++;
                                                        //Support for batch tuples: a tuple not ready for the batch's operator is routed afresh
                                                        if (isBatchedExecution && tuplesInFutureBatch == 0 || isBatchedExecution == false
                                                                        || !TupletoProcess.getReadyBitSet().getBits().get(nextOp)) {
                                                                if (strRouter.compareTo("Simple") == 0) {
                                                                        nextOp = TupletoProcess.NextReadyOp();
                                                                } else if (strRouter.compareTo("Ticket") == 0) {
                                                                        nextOp = TupletoProcess.NextReadyOpTicket(OperatorTickets);
                                                                } else if (strRouter.compareTo("CBR") == 0){
                                                                        nextOp = TupletoProcess.NextReadyOpCBR(operatorStreamClassifierAttribute, TupletoProcess.getStreamID());
                                                                }
                                                        }
                                                        // Example with batchSize 100: the first tuple routes
                                                        // with the counter at 0, and tuples up to the 99th
                                                        // raise it to 99. The 100th reuses the batch
                                                        // operator and resets the counter to 0, so the 101st
                                                        // routes afresh.
                                                        if (isBatchedExecution) {
                                                                tuplesInFutureBatch++;
                                                        }

                                                        if (tuplesInFutureBatch == batchSize) {
                                                                tuplesInFutureBatch = 0;
                                                        }

                                                        // An operator is marked full only when a tuple is
                                                        // routed to it after it has reached
                                                        // NumTupToProcessPerOp. That tuple goes back to the
                                                        // tail of its level, as does every later tuple
                                                        // routed to a full operator, and NumOpsFull reaching
                                                        // NumOps ends the level.
                                                        if (!OpFull.get(nextOp - 1)) {
                                                                if (OpNumSent.get(nextOp - 1) == NumTupToProcessPerOp) {
                                                                        OpFull.set((nextOp - 1), true);
                                                                        NumOpsFull++;
                                                                        Eq.enqueue(TupletoProcess);
                                                                } else {
                                                                        // Only level-0 tuples, that is fresh stream tuples,
                                                                        // are inserted into their stream's STeM when sent.
                                                                        if (k == 0 && STeMStreamData != null) {
                                                                                STeMData sd = STeMStreamData.get(TupletoProcess.getStreamID());
                                                                                // A missing STeM for the stream is only reported;
                                                                                // the tuple is still counted and sent.
                                                                                if(sd != null)
                                                                                    sd.Insert(TupletoProcess.getTuple(TupletoProcess.getStreamID()));
                                                                                else
                                                                                    System.out.println("ERROR! want to catch this.");
                                                                        }
                                                                        NumSent++;
                                                                        OpNumSent.set((nextOp - 1), OpNumSent.get(nextOp - 1) + 1);
                                                                        //Need to append to a queue..
                                                                        this.getOutputQueue(nextOp - 1).enqueue(TupletoProcess, this);
                                                                        // The Hashtable holds boxed Integers, so counts are
                                                                        // read back through toString and parseInt; the first
                                                                        // send to an operator starts its count at 1.
                                                                        if (hashTuplesSentByOp.get(nextOp - 1)==null) 
                                                                            {
                                                                                int countTuples = 1;
                                                                                hashTuplesSentByOp.put(nextOp-1, countTuples);
                                                                            } else
                                                                            {
                                                                                int countTuples = Integer.parseInt(hashTuplesSentByOp.get(nextOp-1).toString());
                                                                                countTuples++;
                                                                                hashTuplesSentByOp.put(nextOp-1, countTuples);
                                                                            }
                                                                        
                                                                        // Ticket router: the operator also earns a ticket
                                                                        // for every tuple sent to it.
                                                                        if (strRouter.compareTo("Ticket") == 0) {
                                                                                OperatorTickets.set((nextOp - 1), OperatorTickets.get((nextOp - 1)) + 1);
                                                                        }
                                                                }
                                                        } else {
                                                                Eq.enqueue(TupletoProcess);
                                                        }
                                                } //End While each tuple in Eq
                                        }//end if
                                        
                                        // The summary is printed after every level index visited,
                                        // empty or not, and its counts are cumulative for the
                                        // whole pass.
                                        System.out.println("---");
                                        Enumeration e = hashTuplesSentByOp.keys();
                                        while (e.hasMoreElements()) 
                                            {
                                                int key = Integer.parseInt(e.nextElement().toString());
                                                int numSentToOp = Integer.parseInt(hashTuplesSentByOp.get(key).toString());
                                                System.out.println("operator [" + key + "], " + this.getOutputQueue(key).getQueueCustomer() + " # of tuples sent [" + numSentToOp +"]" );
                                            }
                                        
                                        System.out.println("Done processing level: "+ k + ". Total # of tuples sent [" + NumSent + "]");
                                } //End for each level in TuplePool
                        } else {
                                // Max-queue strategy: repeatedly drains the largest level not yet
                                // drained in this pass, searching levels 0 to NumOps.
                                BitSet AlreadyProcessed = new BitSet(NumOps);
                                AlreadyProcessed.clear();
                                int Maxqueue = 0;
                                int MaxqueueIndex = 0;

                                // Unlike the top strategy, the outer check still admits NumSent
                                // equal to NumTupToProcess; the inner loop stops at that value
                                // anyway.
                                while (NumOpsFull <= NumOps && NumSent <= NumTupToProcess && NumLevelsProcessed <= NumLevelsToProcess) {
                                        Maxqueue = 0;
                                        MaxqueueIndex = 0;

                                        //Get Next Valid Maxqueue to process under current strategy
                                        for (int i = 0; i <= NumOps; i++) {
                                                // nextClearBit skips levels already drained or known
                                                // to have no queue, and the loop's own i++ then
                                                // moves past the level just examined.
                                                i = AlreadyProcessed.nextClearBit(i);
                                                if (TuplePool.get(i) != null && AlreadyProcessed.get(i) == false) {
                                                        if (Maxqueue < TuplePool.get(i).size()) {
                                                                Maxqueue = TuplePool.get(i).size();
                                                                MaxqueueIndex = i;
                                                        }
                                                } else if (TuplePool.get(i) == null) {
                                                        // Levels with no queue are marked, so later searches
                                                        // skip them.
                                                        AlreadyProcessed.set(i);
                                                }
                                        }
                                        // Ties keep the lower level. Example: sizes 40, 90 and 10
                                        // at levels 0, 1 and 2 are drained in the order 1, 0, 2.
                                        // When no unmarked level has a non-empty queue,
                                        // MaxqueueIndex stays 0 and level 0 is taken.
                                        AlreadyProcessed.set(MaxqueueIndex);
                                        EddyQueue Eq;

                                        if (TuplePool.get(MaxqueueIndex) != null) {
                                                NumLevelsProcessed++;
                                                Eq = TuplePool.get(MaxqueueIndex);
                                        } else {
                                                // The pass ends when the chosen level has no queue.
                                                break;
                                        }

                                        int count = 0;
                                        int NumInQ = Eq.length();
                                        //Dequeue one at a time and process
                                        while (count != NumInQ && NumOpsFull < NumOps && NumSent < NumTupToProcess) {

                                                EddyTuple TupletoProcess = (EddyTuple) Eq.dequeue();
                                                count++;

                                                //Find next Operator to route to :: wait for a "free" operator
                                                int nextOp = 0;
                                                // Every tuple is routed on its own here; batching
                                                // applies only to the top strategy.
                                                if (strRouter.compareTo("Simple") == 0) {
                                                        nextOp = TupletoProcess.NextReadyOp();
                                                } else if (strRouter.compareTo("Ticket") == 0) {
                                                        nextOp = TupletoProcess.NextReadyOpTicket(OperatorTickets);
                                                } else if (strRouter.compareTo("CBR") == 0){
                                                        nextOp = TupletoProcess.NextReadyOpCBR(operatorStreamClassifierAttribute, TupletoProcess.getStreamID());
                                                } 

                                                // Same cap rule as the top strategy: the tuple that
                                                // finds its operator at the cap marks it full and is
                                                // put back, as is every tuple routed to a full
                                                // operator.
                                                if (!OpFull.get(nextOp - 1)) {
                                                        if (OpNumSent.get(nextOp - 1) == NumTupToProcessPerOp) {
                                                                OpFull.set((nextOp - 1), true);
                                                                NumOpsFull++;
                                                                Eq.enqueue(TupletoProcess);
                                                        } else {
                                                                // Only tuples drained from level 0 are inserted into
                                                                // their stream's STeM, and only when a store exists
                                                                // for that stream.
                                                                if (MaxqueueIndex == 0 && STeMStreamData != null && STeMStreamData.get(TupletoProcess.getStreamID()) != null)
                                                                        STeMStreamData.get(TupletoProcess.getStreamID()).Insert(TupletoProcess.getTuple(TupletoProcess.getStreamID()));
                                                                NumSent++;
                                                                OpNumSent.set((nextOp - 1), OpNumSent.get(nextOp - 1) + 1);
                                                                this.getOutputQueue(nextOp - 1).enqueue(TupletoProcess, this);
                                                                if (strRouter.compareTo("Ticket") == 0) {
                                                                        OperatorTickets.set((nextOp - 1), OperatorTickets.get((nextOp - 1)) + 1);
                                                                }
                                                        }//End if NumTupToProcessPerOp
                                                } else {
                                                        //Could find if all Operators are full, if so then break else look for next best one
                                                        Eq.enqueue(TupletoProcess);
                                                }
                                        } //End While each tuple in Eq
                                }
                        }//End else

                        //Flip-Flop: switch between top and max-queue strategy on next visit
                        if (bFlip) {
                                bTop = !bTop;
                        }
                }
                
                ArrayList allStreamsSamples = new ArrayList(); //entry i holds the sample of stream ID (i)
                
                //SAMPLE QUEUE STREAM SIZE, EACH TUPLE HAS THE SAME PROBABILITY OF SELECTION
                for (int j = 0; j < NumSTREAMS; j++) {
                    System.out.println("\nProcessing stream queue [" + j + "]");
                    System.out.println("\t# of tuples in the queue: " + this.getInputQueue(j).getQueueSize());
                    XATTuple[] tuples = this.getInputQueue(j).dequeue(howMany, this);
                    System.out.println("\tDequeued: " + tuples.length + " tuples.");
                    System.out.println("");
                    int k = 0;
                    
                    // Samples are drawn from the front of the dequeued batch: each tuple is kept
                    // when the coin shows Heads, and once 100 are kept, later tuples cannot enter
                    // the sample.
                    int sampleSize = 100; //max # of elements in each sample
                    Coin flipCoin = new Coin();
                    ArrayList tupleSample = new ArrayList();
                    
                    for (k = 0; k < tuples.length; k++) {
                        flipCoin.flip();
                        if(flipCoin.toString().equals("Heads")) {
                            tupleSample.add(tuples[k]);
                        }
                        if(tupleSample.size()==sampleSize) break;
                    }
                    
                    // The list is added even when it is empty, so its index stays equal to the
                    // stream id for the profiling lookups.
                    allStreamsSamples.add(tupleSample); //sample of i's stream ID
                    

                    //AFTER THE SAMPLING PROCESS WE ENQUEUE each tuple IN OUR TuplePool
                    for (k = 0; k < tuples.length; k++) {
                            // Every dequeued tuple, sampled or not, becomes a new EddyTuple at
                            // level 0, starting from its stream's prefilled bitset.
                            EddyTuple et = new EddyTupleImp(tuples[k], PreFilledPerStream.get(j), NumOps, NumSTREAMS, j);
                            et.setStreamID(j);
                            //Get queue of tuples to process

                            if (TuplePool != null) {
                                    EddyQueue Eq;
                                    if ((Eq = TuplePool.get(0)) != null) {
                                            Eq.enqueue(et);
                                    } else {
                                            EddyQueue<EddyTuple> NewEq = new EddyQueue<EddyTuple>();
                                            NewEq.enqueue(et);
                                            TuplePool.put(0, NewEq);
                                    }
                            } else {
                                    // The pool is created here on the first stream intake, so
                                    // routing can start from the next run.
                                    TuplePool = new HashMap<Integer, EddyQueue>();
                                    EddyQueue<EddyTuple> eq = new EddyQueue<EddyTuple>();
                                    eq.enqueue(et);
                                    TuplePool.put(0, eq);
                            }
                    }

                } //END FOR EACH STREAM QUEUE 
                int numPartitions = 5;
                
                // Rebuilds the classifier table: each STeM join probe operator that owns an
                // operator queue gets a fresh empty table, dropping the last profile whether or
                // not profiling runs below.
                for (int j = NumSTREAMS; j <= NumSTREAMS + NumOps - 1; j++) {  
                    Hashtable operatorInputs = new Hashtable();
                    
                    ArrayList owners = (ArrayList)this.getInputQueue(j).getQueueOwner();
                    // Only the first owner of each queue is treated as its operator.
                    Object profileOperator = owners.get(0);
                    
                    // The class test is an exact name match, so subclasses of
                    // STeMJoinProbeOperatorImp are not profiled.
                    if (profileOperator.getClass().toString().equalsIgnoreCase("class edu.wpi.cs.dsrg.STeM.STeMJoinProbeOperatorImp")) {  
                            STeMJoinProbeOperatorImp realProfileOperator = (STeMJoinProbeOperatorImp) profileOperator;
                            int opId = realProfileOperator.getOperatorID();
                            
                            operatorStreamClassifierAttribute.put(opId, operatorInputs); 
                        }
                    }
                
                //DO CBR PROFILING PROCESS
                ArrayList streamSchemas = new ArrayList();
                // Profiling indexes schemas by stream id for both join inputs, so every stream
                // schema must be known.
                boolean allStreamSchemasSet = true;
                
                //collect input stream schemas; profiling needs all of them
                for (int j = 0; j < NumSTREAMS; j++) {  
                    XATQueueSchema currStreamSchema = this.getInputQueue(j).getSchema();
                    
                    if (currStreamSchema==null) {
                        allStreamSchemasSet = false;
                    }
                    streamSchemas.add(currStreamSchema);
                }
                
                
                // A missing stream schema skips profiling for this run only; later runs check
                // the schemas again.
                if (!DO_CBR_PROFILING || !allStreamSchemasSet)
                    System.out.println("Skipping CBR profile...");
                
                if (DO_CBR_PROFILING && allStreamSchemasSet) {
                    System.out.println("Running CBR profile...");
                    // Profiling is timed separately and its duration appended to
                    // outCBRSpecificFile.
                    double startCBRProfileTime = System.currentTimeMillis();
                                            
                    //dataStructure which keeps tuplesIn and tuplesOut
                    Hashtable hashOpTuplesInAndOut = new Hashtable();
                    // Per operator the structure is [tuplesIn, tuplesOut]. Each is a Hashtable
                    // from stream id to a list holding one Hashtable per attribute, which maps a
                    // partition key to a tuple count. Only the probe stream gets lists.
                    for (int j = NumSTREAMS; j <= NumSTREAMS + NumOps - 1; j++) { 
                        //Setup all the tables with empty key value pairs
                        ArrayList owners = (ArrayList)this.getInputQueue(j).getQueueOwner();
                        Object profileOperator = owners.get(0);

                        if (profileOperator.getClass().toString().equalsIgnoreCase("class edu.wpi.cs.dsrg.STeM.STeMJoinProbeOperatorImp")) {   

                            Hashtable tuplesIn = new Hashtable();
                            Hashtable tuplesOut = new Hashtable();

                            STeMJoinProbeOperatorImp realProfileOperator = (STeMJoinProbeOperatorImp) profileOperator;
                            int opId = realProfileOperator.getOperatorID();
                            int stream1Id = realProfileOperator.getProbeSTREAMId();
                            int stream2Id = realProfileOperator.getDataSTREAMId(); 

                            int numAttributesInStream1Schema = ((XATQueueSchema)streamSchemas.get(stream1Id)).getLength();
                            int numAttributesInStream2Schema = ((XATQueueSchema)streamSchemas.get(stream2Id)).getLength();
                            ArrayList streamAttributesTuplesIn = new ArrayList();            
                            ArrayList streamAttributesTuplesOut = new ArrayList(); 

                            // One entry per probe-stream attribute except the last: a schema of
                            // length 4 gives entries for attributes 0, 1 and 2.
                            for (int v=0; v<numAttributesInStream1Schema-1; v++) {
                                Hashtable tuplesInEntry = new Hashtable();
                                Hashtable tuplesOutEntry = new Hashtable();
                                streamAttributesTuplesIn.add(tuplesInEntry); 
                                streamAttributesTuplesOut.add(tuplesOutEntry);
                            }

                            //Could do the same for stream2

                            tuplesIn.put(stream1Id, streamAttributesTuplesIn); 
                            tuplesOut.put(stream1Id, streamAttributesTuplesOut);
                            
                            ArrayList arrTuplesInAndOut = new ArrayList(); 
                            arrTuplesInAndOut.add(tuplesIn);
                            arrTuplesInAndOut.add(tuplesOut);
                            hashOpTuplesInAndOut.put(opId, arrTuplesInAndOut);
                   }
               }
               
               // Profiling pass: for each STeM probe operator, joins the two streams' samples and
               // credits each probe sample tuple to a partition of every profiled attribute.
               for (int x = NumSTREAMS; x <= NumSTREAMS + NumOps - 1; x++) {  
                                // Only looked at: the tuples stay for the feedback phase of the next run.
                                XATTuple[] tuples = this.getInputQueue(x).peek(howMany, this);
                                System.out.println("Processing operator queue [" + x + "]");
                                System.out.println("\t# of tuples in the queue: " + this.getInputQueue(x).getQueueSize());
                                System.out.println("\tPeeked: " + tuples.length + " tuples.");

                                ArrayList owners = (ArrayList)this.getInputQueue(x).getQueueOwner();
                                Object profileOperator = owners.get(0);

                                if (profileOperator.getClass().toString().equalsIgnoreCase("class edu.wpi.cs.dsrg.STeM.STeMJoinProbeOperatorImp")) {   
                                        STeMJoinProbeOperatorImp realProfileOperator = (STeMJoinProbeOperatorImp) profileOperator;
                                        int opId = realProfileOperator.getOperatorID();
                                        int stream1Id = realProfileOperator.getProbeSTREAMId();
                                        int stream2Id = realProfileOperator.getDataSTREAMId();

                                        // The probe tuple's first join attribute is compared with
                                        // the cell at the data stream's STeM index position.
                                        int stream1AttrId = realProfileOperator.getNumTupleIndex().get(0); //first join attribute of the probe stream
                                        int stream2AttrId = realProfileOperator.getSTeMDataIndexArrayPos();
                                        
                                        ArrayList stream1Sample = (ArrayList)allStreamsSamples.get(stream1Id);
                                        ArrayList stream2Sample = (ArrayList)allStreamsSamples.get(stream2Id);
                                        int tuplesInVal = 0;
                                        int tuplesOutVal = 0;
                                        
                                        // Nested loop over the samples: a probe tuple that matches
                                        // three data-stream sample tuples adds 1 to the in count
                                        // and 3 to the out count of its partition, for every
                                        // attribute.
                                        for (int k1 = 0; k1 < stream1Sample.size(); k1++) {
                                            
                                            tuplesInVal = 1; //every tuple in the sample regardless if it results in output counts as input
                                            tuplesOutVal = 0;
                                            Object oTuple = stream1Sample.get(k1);
                                            XATTuple sampleTuple = (XATTuple) oTuple;
                                            
                                            //check with all the other sample tuples to see if any results exist from join
                                            //ASSUMING A NESTED LOOP JOIN for the time being
                                            for (int m = 0; m < stream2Sample.size(); m++) { 
                                                XATTuple oppositeStreamTuple = (XATTuple) stream2Sample.get(m);
                                                // A match needs equals between the two cells, so
                                                // duplicates in the data-stream sample each count.
                                                if (sampleTuple.getCell(stream1AttrId).equals(oppositeStreamTuple.getCell(stream2AttrId))) tuplesOutVal++; //count the tuple
                                            }
                                            
                                            //put data in the table
                                            ArrayList arrTuplesInAndOut = (ArrayList)hashOpTuplesInAndOut.get(opId);
                                            Hashtable tuplesIn = (Hashtable)arrTuplesInAndOut.get(0);
                                            Hashtable tuplesOut = (Hashtable)arrTuplesInAndOut.get(1);                              

                                            ArrayList stream1AttributesTuplesIn = (ArrayList)tuplesIn.get(stream1Id);
                                            ArrayList stream2AttributesTuplesIn = (ArrayList)tuplesIn.get(stream2Id);
                                            ArrayList stream1AttributesTuplesOut = (ArrayList)tuplesOut.get(stream1Id);
                                            ArrayList stream2AttributesTuplesOut = (ArrayList)tuplesOut.get(stream2Id);
                                            
                                            XATDataValue[] stream1DataValues = sampleTuple.getArrayData(); 
                                            
                                            // The same in and out counts go to each profiled
                                            // attribute, keyed by that attribute's own value in
                                            // the probe tuple.
                                            for (int j = 0; j < stream1AttributesTuplesIn.size(); j++) {
                                                Hashtable tuplesInEntry = (Hashtable) stream1AttributesTuplesIn.get(j);
                                                Hashtable tuplesOutEntry = (Hashtable) stream1AttributesTuplesOut.get(j);
                                                
                                                //numeric values are partitioned by mod 10, other values by the value itself
                                                int partition = 0;
                                                String keyPartition = "";
                                                
                                                try {
                                                        // The double remainder keeps the dividend's sign and
                                                        // the cast truncates: 23.0 gives "3", 12.5 gives "2"
                                                        // and -7.0 gives "-7". A value that cannot be
                                                        // converted is keyed by its text.
                                                        partition = (int)(stream1DataValues[j].convertToDouble() % 10.0);
                                                        keyPartition = ""+partition;
                                                    } catch (Exception ex) {
                                                        keyPartition = stream1DataValues[j].toString();
                                                    } 

                                                int valIn = 0;
                                                // Counts start at zero for a partition key not seen
                                                // before.
                                                if (tuplesInEntry.get(keyPartition) != null) 
                                                    valIn = Integer.parseInt(tuplesInEntry.get(keyPartition).toString());
                                                valIn+=tuplesInVal;
                                                tuplesInEntry.put(keyPartition, valIn);
                                                int valOut = 0;
                                                if (tuplesOutEntry.get(keyPartition) != null) 
                                                    valOut = Integer.parseInt(tuplesOutEntry.get(keyPartition).toString());
                                                valOut+=tuplesOutVal;

                                                tuplesOutEntry.put(keyPartition, valOut);
                                                }

                                        } //END random sample for-loop

                        //GET ALL THE RIGHT TABLES...
                        ArrayList arrTuplesInAndOut = (ArrayList)hashOpTuplesInAndOut.get(opId);
                        Hashtable tuplesIn = (Hashtable)arrTuplesInAndOut.get(0);
                        Hashtable tuplesOut = (Hashtable)arrTuplesInAndOut.get(1);                              

                        ArrayList stream1AttributesTuplesIn = (ArrayList)tuplesIn.get(stream1Id);
                        ArrayList stream1AttributesTuplesOut = (ArrayList)tuplesOut.get(stream1Id);

                        //WE ASSUME A SPLIT ALREADY PERFORMED FOR EACH ATTRIBUTE
                        //HERE WE WANT TO DO THE SELECTIVITY ANALYSIS... COMPUTE THE BEST GAIN RATIO

                        //GET TOTAL OPERATOR SELECTIVITY 
                        int totalTuplesIn = 0;
                        // Sums over all attributes, so each sampled probe tuple is counted once
                        // per attribute: 40 sample tuples and 3 attributes give totalTuplesIn 120.
                        int totalTuplesOut = 0;

                        for(int attrIdx = 0; attrIdx < stream1AttributesTuplesIn.size(); attrIdx++)
                        {
                            Hashtable tuplesInEntry = (Hashtable) stream1AttributesTuplesIn.get(attrIdx); 
                            Enumeration e = tuplesInEntry.keys();
                            while (e.hasMoreElements()) 
                            {
                                String key = e.nextElement().toString();
                                if (tuplesInEntry.get(key)==null)
                                {
                                    System.out.println("Want to catch this!");
                                    continue;
                                }
                                String numTuples = tuplesInEntry.get(key).toString();
                                totalTuplesIn+= Integer.parseInt(numTuples);
                            }

                            Hashtable tuplesOutEntry = (Hashtable) stream1AttributesTuplesOut.get(attrIdx); 
                            Enumeration e1 = tuplesOutEntry.keys();
                            while (e1.hasMoreElements()) 
                            {
                                String key = e1.nextElement().toString();
                                totalTuplesOut+= Integer.parseInt(tuplesOutEntry.get(key).toString());
                            }
                        }

                        //overall selectivity of an operator S(R)
                        //R is a table of join operator R includes two Streams (U and V)
                        double OverallSelectivity_R = 0;
                        // Because every attribute gets the same in and out counts, this ratio
                        // equals matches per sampled probe tuple. Example: 40 tuples with 10
                        // matches give 30 / 120 = 0.25. With no sample it stays 0.
                        if (totalTuplesIn > 0) {
                            OverallSelectivity_R = (double) totalTuplesOut/totalTuplesIn;
                        }

                        //ENTROPY OF THE SET BEFORE SPLIT E(R)
                        double Entropy_R = binaryEntropy(OverallSelectivity_R);

                        double maxGainRatio = 0;
                        int currClassifierAttributeIdx = -1;
                        
                        Hashtable detailedSelectivitiesClassifierAttribute = new Hashtable();
                        // Gain ratio per attribute: info gain is E(R) minus the input-weighted
                        // entropy of its partitions, divided by the split info of the partition
                        // sizes. Example with one attribute and 10 tuples: partition "1" has 5 in
                        // and 5 out, and partition "2" has 5 in and 0 out. E(R) is 1, both
                        // partitions have entropy 0, gain is 1 and split info is 1, so the ratio
                        // is 1.
                        for (int attrIndex=0; attrIndex<stream1AttributesTuplesIn.size(); attrIndex++) {
                            Hashtable detailedSelectivities = new Hashtable();
                            
                            double PartitionsContributions = 0;
                            Hashtable tuplesInEntry = (Hashtable) stream1AttributesTuplesIn.get(attrIndex);
                            Hashtable tuplesOutEntry = (Hashtable) stream1AttributesTuplesOut.get(attrIndex);
                            numPartitions = tuplesInEntry.size();
                            // Every attribute receives each sampled tuple once, so each attribute's
                            // input total is an equal share of totalTuplesIn.
                            int attrTuplesIn = totalTuplesIn / stream1AttributesTuplesIn.size();
                            
                            // Each key of the out table also has an in count, because both tables
                            // are written together for the same key.
                            Enumeration e = tuplesOutEntry.keys(); //for each partition calc sel 

                            while (e.hasMoreElements()) 
                            {
                                String key = e.nextElement().toString();
                                int partitionTuplesIn = Integer.parseInt(tuplesInEntry.get(key).toString());
                                int partitionTuplesOut = Integer.parseInt(tuplesOutEntry.get(key).toString());

                                // A partition's selectivity can exceed 1 when tuples match several
                                // partners, and its entropy is then 0.
                                double OverallSelectivity_R_i = (double) partitionTuplesOut/partitionTuplesIn;
                                
                                double Entropy_R_i = binaryEntropy(OverallSelectivity_R_i);
                                
                                //fraction of input tuples that fall in the partition
                                double fractionPerPartition = ((double) partitionTuplesIn /attrTuplesIn);

                                PartitionsContributions += fractionPerPartition * Entropy_R_i; 
                            }
                        
                            //Information gain for classifier ratio
                            double InfoGain_R_A = Entropy_R - PartitionsContributions;

                            double splitInfoPartitionsContributions = 0;

                            Enumeration e1 = tuplesOutEntry.keys();
                            while (e1.hasMoreElements()) 
                            {
                                // Each key occurs once per enumeration, so detailedSelectivities
                                // ends up holding each partition's share of the attribute's input,
                                // not its output ratio.
                                String key = e1.nextElement().toString();
                                int partitionTuplesIn = Integer.parseInt(tuplesInEntry.get(key).toString());
                                int partitionTuplesOut = Integer.parseInt(tuplesOutEntry.get(key).toString());

                                //COUNT TUPLES FROM LEFT STREAM ONLY FRACTION
                                //fraction of tuples in from left stream
                                double fractionPerPartition = ((double) partitionTuplesIn)/ attrTuplesIn;
                                
                                //keep track of key and fractionPerPartition
                                if (detailedSelectivities.get(key)==null)
                                    detailedSelectivities.put(key, fractionPerPartition);
                                else {
                                    double currVal = Double.parseDouble(detailedSelectivities.get(key).toString());
                                    currVal+=fractionPerPartition;
                                    detailedSelectivities.put(key, currVal);
                                }
                                
                                // Every counted partition has at least one input tuple, so the
                                // fraction is above 0 and its log is finite.
                                double logFractionPerPartition = (Math.log(fractionPerPartition))/Math.log(2);

                                //SPLIT INFO(R, vector of{B1 ... Bn}
                                splitInfoPartitionsContributions  += fractionPerPartition*logFractionPerPartition;                          
                            }

                            //Gain ratio = information gain / split info
                            double SplitInfo_R_A = -splitInfoPartitionsContributions;
                            // An attribute whose samples all fall in one partition has split info
                            // 0 and info gain 0, which gives NaN. NaN never passes the comparison
                            // below, and an empty sample gives NaN the same way.
                            double GainRatio_R_A = InfoGain_R_A/SplitInfo_R_A;

                            //Find max Gain Ratio... if there is none set classifierExists as false for this operator
                            if (GainRatio_R_A > maxGainRatio) {
                                // Ties keep the earlier attribute. With no positive ratio the
                                // index stays -1 and the partition table stays empty.
                                currClassifierAttributeIdx = attrIndex;
                                maxGainRatio = GainRatio_R_A;
                                detailedSelectivitiesClassifierAttribute = detailedSelectivities;
                            }
                        } //FOR EACH ATTRIBUTE IN ATTRIBUTE group

                        //RIGHT NOW WE ONLY LOOK AT THE LEFT ATTRIBUTES... ASSUMING THE RIGHT ONES ARE EQUIVALENT
                        Hashtable operatorInputs = (Hashtable)operatorStreamClassifierAttribute.get(opId); 
                        
                        // The operator's table is the one created in the rebuild step above, keyed
                        // by operator id.
                        boolean hasClassifierAttribute = false;
                        double overallOperatorSelectivity = OverallSelectivity_R;
                        if (maxGainRatio > 0)
                            hasClassifierAttribute = true;
                        else
                            hasClassifierAttribute = false;
                        
                        // The profile is keyed by the probe join attribute index; the CBR router
                        // reads it through operatorStreamClassifierAttribute on the next run.
                        CBROperatorProfileEntry ope = new CBROperatorProfileEntry(hasClassifierAttribute, currClassifierAttributeIdx, detailedSelectivitiesClassifierAttribute, overallOperatorSelectivity);
                        operatorInputs.put(stream1AttrId, ope);
                    }
                } //END OF EACH UNIQUE OPERATOR REFRESH FOR CBR
                
                System.out.println("Done CBR profiling.");            
                double endCBRProfileTime = System.currentTimeMillis();

                double durationCBRProfile = endCBRProfileTime - startCBRProfileTime;
                // Durations come from currentTimeMillis, so they are whole milliseconds held in
                // doubles.
                WriteToFile(outCBRSpecificFile,"# of tuples: \t"+ numHowManyProcessed + "\tTime to do CBR profile: "+"\t"+String.valueOf(durationCBRProfile));
            
            }//END IF DO CBR PROFILING
                        
                double endCBREddyTime = System.currentTimeMillis();
                double durationCBREddy = endCBREddyTime - startCBREddyTime;
                // The run's duration covers every phase, profiling included.
                WriteToFile(outFile,"# of tuples: \t"+ numHowManyProcessed + "\tTime to execute CBR EDDY: "+"\t"+String.valueOf(durationCBREddy));
                
        return true;
	}
    
        private void ProfileOperator()
        {
        }

        /**
         * Entropy in bits of a yes/no outcome with probability p; p of 0 or 1, and values outside
         * that range, give 0. Example: p = 0.25 gives 0.5 + 0.311, about 0.811.
         */
        private double binaryEntropy(double p)
        {
            if (p <= 0 || p >= 1) return 0;
            return (-p*Math.log(p))/Math.log(2) - ((1-p)*Math.log(1-p))/Math.log(2);
        }
    
    /**
     * Appends one line to the file, creating it if needed. The finally block closes the writer
     * even when writing fails, and any error is only printed to standard error.
     */
    public void WriteToFile(String fileLocation, String stringToWrite)
    {
        try{
            // Create file 
            FileWriter fstream = new FileWriter(fileLocation,true);
            BufferedWriter out = new BufferedWriter(fstream);
            try {
                out.write(stringToWrite);             
                out.newLine();
            } finally {
                //Close the output stream
                out.close();
            }
            }catch (Exception e){//Catch exception if any
              System.err.println("Error: " + e.getMessage());
            }
    }

	/**
	 * Only the first element is used, and it must parse as an int.
	 */
	public void setWindowSize(String[] size) {
		windowSize = Integer.parseInt(size[0]);
	}

	/**
	 * Copies the default input queue's schema to the output queue when the output has none, then
	 * derives the column count from the first row of the computed output positions. While the
	 * input schema is missing or empty it does nothing, and the operator is not marked
	 * initialised.
	 */
	@Override
	public void init(int outputIndex) {
		XATQueueSchema inSchema = getInputQueue().getSchema();
		if (inSchema == null || inSchema.getLength() == 0)
			return;

		XATQueueSchema outSchema = getOutputQueue(outputIndex).getSchema();
		if (outSchema == null || outSchema.getLength() == 0) {
			getOutputQueue(outputIndex).setSchema(inSchema);
		}
		computeOutputPositions();
		numOutputColumns = outputPositions[0].length;
		setHasInit(true);

	}

	public String toToolTipString() {
		return "EddyOperatorImp";
	}

	public ExpressionStr getExpression() {
		return expression;
	}

	public void setExpression(ExpressionStr expression) {
		this.expression = expression;
	}

	/**
	 * Cleanup calls do no work and always report success.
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

	/**
	 * State matching does no work: there is never unmatched state and never a match.
	 */
	public boolean matchStates(XATStreamOperator op) {
		return false;
	}

	public boolean recomputeUnmatchedState() {
		return true;
	}

	/**
	 * Takes no state ids, so the next free id is handed back unchanged.
	 */
	@Override
	public int setStateID(int nextid) {
		return nextid;
	}

	public boolean finalizeOperation() {
		return true;
	}

	/**
	 * run() inserts level-0 tuples into these stores as they are routed.
	 */
	public void setSTeMStreamData(HashMap<Integer, STeMData> sd) {
		STeMStreamData = sd;
	}

	/**
	 * Must be set before InitializeVariables, which sizes the per-stream bitsets from it.
	 */
	public void setNumStreams(int numStreams) {
		NumSTREAMS = numStreams;
	}

	/**
	 * Must be set before InitializeVariables; run() also uses it for queue indexes and level
	 * bounds.
	 */
	public void setNumOps(int numOps) {
		NumOps = numOps;
	}

	/**
	 * Parses whitespace-separated integers, one stream id per operator in operator order; a
	 * non-integer token throws NumberFormatException. Example: "0 1 0" means operators 1 and 3
	 * read stream 0.
	 */
	public void setOpStringIds(String val) {
		OperatorSTREAMIds = new ArrayList();
		StringTokenizer st = new StringTokenizer(val);
		while (st.hasMoreElements()) {
			OperatorSTREAMIds.add(Integer.parseInt(st.nextElement().toString()));
		}
	}

	/**
	 * Read by InitializeVariables, which creates tickets only for "Ticket", and by each routing
	 * and feedback step.
	 */
	public void setRouter(String val) {
		strRouter = val;
	}

	/**
	 * A supplied pool is used from the next routing pass, and stream intake adds to it instead of
	 * creating one.
	 */
	public void SetTuplePool(HashMap<Integer, EddyQueue> pool) {
		TuplePool = pool;
	}

	public ArrayList<BitSet> getPreFilledPerStream() {
		return PreFilledPerStream;
	}

	/**
	 * Counts tuples waiting at every level; 0 before any pool exists.
	 */
	public int getNumHeldTuples() {
		int held = 0;
		if (TuplePool != null)
			for (EddyQueue Eq : TuplePool.values())
				held += Eq.size();
		return held;
	}

	public void setNumTupToProcessPerOp(int val) {
		NumTupToProcessPerOp = val;
	}

	public void setNumTupToProcess(int val) {
		NumTupToProcess = val;
	}

	public void setNumLevelsToProcess(int val) {
		NumLevelsToProcess = val;
	}

	/**
	 * When true, run() alternates the level strategy after every routing pass.
	 */
	public void setFlipFlopTupleProcStrategy(boolean val) {
		bFlip = val;
	}

	/**
	 * Picks the strategy for the next routing pass only, unless flip-flopping is off.
	 */
	public void setUseTupleProcTopStrategy(boolean val) {
		bTop = val;
	}

	/**
	 * STREAMWindowCount exists only after InitializeVariables; a repeated stream id replaces the
	 * earlier count.
	 */
	public void AddSTREAMWindowCount(int streamId, int val) {
		STREAMWindowCount.put(streamId, val);

	}

	/**
	 * Returns the live map, not a copy.
	 */
	public HashMap<Integer, Integer> getSTREAMWindowCount() 
        {
            return STREAMWindowCount;
        }
	
}
