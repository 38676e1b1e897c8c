package edu.wpi.cs.dsrg.STeM;

import edu.wpi.cs.dsrg.eddy.datastructure.EddyTuple;
import edu.wpi.cs.dsrg.eddy.datastructure.EddyTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.XATMultiQueueWindowStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.OperatorLookUp;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.QMeshTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.QMeshTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.RoutingToken;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.selftuning.OperatorIndividualSample;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.selftuning.RouteSignatureStorage;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.DistributedExecutionController;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Probe side of a STeM join: probes the stored stream data with incoming
 * tuples and routes the matches onwards.
 */
public class STeMJoinProbeOperatorImp extends XATMultiQueueWindowStreamOperatorImp implements
        STeMJoinProbeOperator {

    public int windowSize;
     // Add for STeM

    // File for join execution overhead monitoring
    String outFileJoinOverhead = "C:\\QueryMesh\\execution_stats\\JOIN_MONITORING.txt";

    long numProcessedTuples; // counting number of tuples processed
    private boolean isEddyOp = false;
    private boolean isSelfTuning = false;

    /**
     * The new tables gather per-ruster samples for the current period;
     * MakeNewStatisticsToBeOldStatistics moves them into the old tables.
     */
    private java.util.Hashtable hashOldSTQMRusterExploitationStatisticsLocalStorage = new java.util.Hashtable();
    private java.util.Hashtable hashOldSTQMRusterExplorationStatisticsLocalStorage = new java.util.Hashtable();
    private java.util.Hashtable hashNewSTQMRusterExploitationStatisticsLocalStorage = new java.util.Hashtable();
    private java.util.Hashtable hashNewSTQMRusterExplorationStatisticsLocalStorage = new java.util.Hashtable();

    private STeMData STeMStreamData;
    private int ProbeSTREAMId;
    private ArrayList<Integer> NumTupleIndex;

    private int DataSTREAMId;
    private ArrayList<Integer> NumSTeMIndex;
    private int STeMDataIndexArrayPos = 0;
    /**
     * Indexed by data stream id; the entry for DataSTREAMId supplies the ready bits added to eddy
     * matches.
     */
    ArrayList<BitSet> PreFilledPerStream;
    private OperatorLookUp OpLkUp;
    private int QMeshOperatorID;

    /**
     * Held results at which a partial ruster is sent; the token itself is not counted.
     */
    int rusterSendOff;

    public STeMJoinProbeOperatorImp(XATNode init) {
        super(init);
    }

   /**
     * Run method.
     * 
     * @return true if operator completed running and needs to be restarted.
     * @throws Exception
     */
    @Override
    public boolean run() throws Exception {
        int numberTuplesEnq = 0;
        RoutingToken currentRToken = null;
        RoutingToken lastRToken = null;
        boolean bIsFirstRtoken = true;

        int lastRusterTuplesIn = 0;
        int lastRusterTuplesOut = 0;

        // check input and outputs schemas
        XATQueueSchema inSchema, outSchema; //
        XATQueue inputQueue = getInputQueue(); //
        if ((inSchema = inputQueue.getSchema()) == null) { //
            System.out.println("input queue schema is NULL");
            return false; // TODO what is the implication here?
        }// TODO do I ever expect to have tuples with different schemas?
         // if YES then the whole process gets a lot more complicated!
        int qLen = inSchema.getLength(); //

        // se the output schema
        outSchema = getOutputQueue().getSchema(); // tupleschema of output
        if (outSchema == null) {
            // TODO is there anything to be said about the schema?
            // it's determined based on the input schemas, so there is really
            // nothing that can be checked here, right?
            init();
        }

        // temp vars
        int i;
        int howMany;
        // At most 1000 tuples are taken per run.
        int len = 1000;
        howMany = len;

        XATTuple t = null;

        // get a bunch of tuples from each input queue
        double timeExecutionStarted = System.currentTimeMillis();
        System.out.println("# of tuples in the queue: " + inputQueue.size());
        XATTuple[] tuples = inputQueue.dequeue(len, this);
        System.out.println("# of tuples dequeued: " + tuples.length);
        // Counts only the batch, not tuples dequeued afterwards to finish a ruster.
        numProcessedTuples += tuples.length;
        setProperty("NUMBER_OF_TUPLES_TO_DEQUEUE", tuples.length + "");
        boolean bSentRt = false;
        boolean bProbe = false;
        boolean bWaitForRToken = false;
        ArrayList outTuples = new ArrayList();
        int NumExpectedTuplesInRuster = 0;
        int NumReceivedTuplesAfterRToken = 0;
        int extraTupleCounter = 0;

        XATTuple[] tuplesUntilRToken = null;

        // loop through the bunch and process qTuples once at a time.
        i = -1;
        int endBracket = tuples.length;
        boolean bAlreadyDequeuedCutoffRusterTuples = false;
        // Past the batch, looping goes on only while the current ruster still expects data tuples.
        while (++i < endBracket || NumReceivedTuplesAfterRToken < NumExpectedTuplesInRuster) {

            XATTuple ReceivedTuple;

            if (i < endBracket) {
                ReceivedTuple = tuples[i];
            } else {
                // If is not SelfTuning, Then we ask the Queue to return the
                // tuples up until the RToken + the RToken,
                // If the OP is an EddyOp then just return, cause its d only
                // thing we can basically do now!
                if (isEddyOp) {
                    // In eddy mode only the dequeued batch is processed; no ruster has to be
                    // completed.
                    break;
                }
                // We expect that we are asking the Queue to send more tuples
                // only ONCE!
                if (!bAlreadyDequeuedCutoffRusterTuples) {
                    // Count how many entries come before the next r-token in the queue; h ends at
                    // the queue size if there is none. Dequeuing only that many leaves the next
                    // run starting on an r-token, which the check for the first tuple requires.
                    int h = 0;
                    if (inputQueue.getContents().size() > 0) {
                        String currTupleStr = inputQueue.getContents().get(h).getClass().toString();
                        while (!currTupleStr.endsWith("RoutingTokenImp")) {
                            h++;
                            if (h == inputQueue.getContents().size())
                                break;
                            currTupleStr = inputQueue.getContents().get(h).getClass().toString();
                        }
                    }
                    int actualTupleToDequeueCount = h;
                    if (actualTupleToDequeueCount <= 0) {
                        break;
                    }
                    if (inputQueue.getContents().size() > 0
                            && inputQueue.getContents().get(0).getClass().toString().endsWith("RoutingTokenImp")) {
                        break;
                    }
                    tuplesUntilRToken = inputQueue.dequeue(actualTupleToDequeueCount, this);
                    if (tuplesUntilRToken == null) {
                        break;
                    }
                    if (tuplesUntilRToken.length == 0) {
                        break;
                    }
                    // The queue is read at most once per run; later passes take tuples from
                    // tuplesUntilRToken through extraTupleCounter.
                    bAlreadyDequeuedCutoffRusterTuples = true;
                }

                // we have asked the Queue to return to us tuples up until
                // RToken, now we need to process them using the
                // loop that we are inbetween!!!
                // all the tuples up until the rToken have been processed
                if (extraTupleCounter == tuplesUntilRToken.length)
                {
                    break;
                } else {
                    ReceivedTuple = tuplesUntilRToken[extraTupleCounter++];
                }
            }

            EddyTuple et = null;
            EddyTuple net = null;
            QMeshTuple qmt = null;
            QMeshTuple result = null;

            if (isEddyOp) {
                et = (EddyTuple) tuples[i];
                // With an Eddy, the first Tuple is an EddyTuple: we need to
                // check if it has been processes by this operator
                // if not, process and return the output i.e., matched EddyTuples
                // else,
                // process and return all tuples that failed to join with the
                // current one
                // the failed one is implicitly passed because its bits are
                // already set
                ReceivedTuple = et.getTuple(ProbeSTREAMId);
                bProbe = true;
                isSelfTuning = false;
            } else {

                // if it is not SMart we should except some RToken!
                if ((i == 0 || bWaitForRToken) && !ReceivedTuple.isRoutingToken()) {
                    System.out.println("First tuple must always be an r-token!");
                    bWaitForRToken = true;
                    System.out.println("Waiting for r-token");
                    continue;
                }

                // check if the received tuple is r-token or not
                if (ReceivedTuple.isRoutingToken() == true) {
                    bWaitForRToken = false;
                    // keep the input r-token because we need it in setting the
                    // operator
                    // queue which is optional
                    currentRToken = (RoutingToken) ReceivedTuple;
                    NumReceivedTuplesAfterRToken = currentRToken.GetNumTuples();
                    // The expected count comes from the token, and the received count restarts at
                    // 0 for the new ruster.
                    NumExpectedTuplesInRuster = currentRToken.GetNumTuples();
                    NumReceivedTuplesAfterRToken = 0;
                    // adjust the size of the enqueued tuples
                    if (outTuples.size() > 1) {
                        RoutingToken rtOut = (RoutingToken) outTuples.get(0);
                        XATQueue outQ = null;
                        if (rtOut.getOpStack().size() == 0) {
                            outQ = OpLkUp.getOutputQueue();
                        } else {
                            int nextOp = rtOut.getTopOperator();
                            outQ = OpLkUp.getOperatorQueue(nextOp);
                        }

                        rtOut.SetNumTuples(outTuples.size() - 1);
                        if (outTuples.size() > 1)
                            outQ.enqueue(outTuples, this);
                        numberTuplesEnq = numberTuplesEnq + outTuples.size();
                        outTuples.clear();

                    }
                    if(currentRToken.getOpStack().size() ==0) {
                        System.out.println("want to catch this");
                    }

                    // report when the r-token was not addressed to this operator
                    int topOp = currentRToken.getTopOperator();
                    // A mismatch is only reported; the token is still popped and the ruster
                    // processed.
                    if (topOp != getOperatorID()) {
                        System.out.println("ROUTING MISMATH!!! topOperator in r-token is: " + topOp + "this operator is: " + getOperatorID());
                    }

                    // The token object is reused as the header of this operator's output. Popping
                    // first leaves its top naming the next hop, which the flushes use for routing.
                    currentRToken.popTopOperator();

                    // A held token with no results after it is dropped here, so a ruster that
                    // found no match sends nothing downstream.
                    outTuples.clear();
                    outTuples.add(currentRToken);
                    if (!outTuples.get(0).getClass().toString().endsWith("RoutingTokenImp")) {
                        System.out.println("Something is not right! The first entry must be the r-token!");
                    }
                    bProbe = false;

                } else {
                    NumReceivedTuplesAfterRToken++;
                    qmt = (QMeshTuple) ReceivedTuple;
                    // Only the component at ProbeSTREAMId is probed. A null component is still
                    // counted as received for the ruster but is not probed.
                    ReceivedTuple = qmt.getTuple(ProbeSTREAMId);
                    bProbe = true;

                    if(ReceivedTuple==null) {
                        System.out.println("want to catch this");
                        bProbe = false;
                    }
                }// end-else(isRToken?)

            }

            if (bProbe && ReceivedTuple != null) {

                // TODO: You may want to restrict that according to window
                // boundary!
                ArrayList<XATTuple> results = STeMStreamData.Probe(ReceivedTuple, STeMDataIndexArrayPos, NumTupleIndex);
                // An eddy answer that already holds this STeM's stream passes with that tuple.
                if (isEddyOp && et.getTuple(DataSTREAMId) != null)
                    results = new ArrayList<XATTuple>(Collections.singletonList(et.getTuple(DataSTREAMId)));
                // Otherwise only tuples built before the last built tuple of the answer join it,
                // so an answer is found once: by the probes of the tuple of it built last.
                else if (results != null) {
                    XATTuple[] answer = isEddyOp ? et.getAnswer() : qmt.getAnswer();
                    int built = 0;
                    for (int h = 0; h < answer.length; h++)
                        if (answer[h] != null) built = Math.max(built, answer[h].getIndex());
                    for (Iterator<XATTuple> r = results.iterator(); built > 0 && r.hasNext();)
                        if (r.next().getIndex() > built) r.remove();
                    if (results.isEmpty()) results = null;
                }

                if (results != null) {
                    // Matches summed over the current ruster, reported as its tuples-out
                    // statistic.
                    lastRusterTuplesOut += results.size();

                    if (isEddyOp) {
                        // Now this was an EddyTuple? Is it? if it is, then set
                        // the Done Bit to true as it has been processed and get
                        // setup for the RE-Enquing to earlier EddyOperators
                        for (int h = 0; h < EddyGetOpBitsPos().size(); h++) {
                            et.ClearReadyBit(EddyGetOpBitsPos().get(h));
                            et.SetDoneBit(EddyGetOpBitsPos().get(h));
                        }
                        // The done and ready sets are computed once and given to every match built
                        // below.
                        BitSet dbs = (BitSet) et.getDoneBitSet().getBits().clone();
                        BitSet rbs = (BitSet) et.getReadyBitSet().getBits().clone();
                        BitSet InvDone = (BitSet) dbs.clone();
                        // BitSet.size() is the allocated bit count, a multiple of 64, so every
                        // stored bit from 1 upward is inverted; bit 0 keeps its done value.
                        InvDone.flip(1, dbs.size());
                        BitSet rbsSolution = (BitSet) PreFilledPerStream.get(DataSTREAMId).clone();

                        // This sets as ready only those operators prefilled for the data stream
                        // that have not yet run on the tuple. Prefilled {2,3} with done {1,2} adds
                        // {3}.
                        rbsSolution.and(InvDone);
                        // OR the Prepared readyBits to the tuple, to set its
                        // appropriate for next processing ops
                        rbs.or(rbsSolution);
                        for (int k = 0; k < results.size(); k++) {
                            // Each match becomes its own EddyTuple: the probing tuple's answer
                            // plus the match at DataSTREAMId, enqueued one by one.
                            net = new EddyTupleImp(et.getNumTuplesInAnswer(), et.getSize());
                            net.setAnswer(et.getAnswer());
                            net.addTuple(DataSTREAMId, results.get(k));

                            net.setDoneBitSet(dbs);
                            net.setReadyBitSet(rbs);

                            // OUTPUT the result of enquing your match
                            numberTuplesEnq++;
                            getOutputQueue().enqueue(net, this);
                            net = null;
                        }
                        et = null;
                        dbs = null;
                        rbs = null;
                        InvDone = null;
                    } else {
                        if (outTuples.size() > 1 && !outTuples.get(0).getClass().toString().endsWith("RoutingTokenImp")) {
                            System.out.println("Something is not right! The first entry must be the r-token!");
                        }
                        for (int k = 0; k < results.size(); k++) {
                            result = new QMeshTupleImp(qmt.getNumTuplesInAnswer());
                            result.setAnswer(qmt.getAnswer());
                            result.addTuple(DataSTREAMId, results.get(k));
                            outTuples.add(result);
                        }// end-for
                        // -----------------------------------------------------
                        // Do we Enq the Output (partial Ruster) now?
                        if ((outTuples.size() - 1) >= rusterSendOff) {
                            currentRToken.SetNumTuples(outTuples.size() - 1);
                            XATQueue outQ = null;
                            if (currentRToken.OpStackSize() > 0) {
                                int nextOp = currentRToken.getTopOperator();
                                outQ = OpLkUp.getOperatorQueue(nextOp);
                            } else {
                                outQ = OpLkUp.getOutputQueue();
                            }

                            RoutingToken currentRt = (RoutingToken) outTuples.get(0);
                            RoutingToken keepRt = currentRt.CreateClone();
                            currentRt.SetNumTuples(outTuples.size() - 1);

                            if (!outTuples.get(0).getClass().toString().endsWith("RoutingTokenImp")) {
                                System.out.println("Something is not right! The first entry must be the r-token!");
                            }

                            if (outTuples.size() > 1)
                                outQ.enqueue(outTuples, this);
                            numberTuplesEnq = numberTuplesEnq + outTuples.size();
                            outTuples.clear();
                            outTuples.add(keepRt);
                            keepRt.SetNumTuples(0);
                        }
                    }
                } else {
                    ReceivedTuple = null;
                }// endif

            }// end-if(bProbe==true)

            if (isSelfTuning) {
                boolean bUpdateStatistics = false;
                // Statistics are updated at the end of a ruster inside the batch: the last batch
                // tuple, or a next tuple that is null or an r-token. Tuples taken after the batch
                // (i ≥ endBracket) never trigger an update.
                if (i == endBracket - 1)
                    bUpdateStatistics = true;
                else if (i < endBracket - 1) {
                    XATTuple nextTuple = tuples[i + 1];
                    if (nextTuple == null)
                        bUpdateStatistics = true;
                    else if (nextTuple.isRoutingToken())
                        bUpdateStatistics = true;
                }
                if (bUpdateStatistics && currentRToken != null) {
                    double timeExecutionStatsUpdateStarted = System.currentTimeMillis();
                    lastRToken = currentRToken;

                    // added for Execution Statistics
                    System.out.println("STEM STREAM ID " + lastRToken.GetRTokenStreamId());
                    System.out.println("stupid thing is " + DistributedExecutionController.hashSTQMRouteSignaturesGlobalStorage.isEmpty());

                    Hashtable hashStreamRoutesSignatures = (Hashtable) DistributedExecutionController.hashSTQMRouteSignaturesGlobalStorage
                            .get(lastRToken.GetRTokenStreamId());
                    RouteSignatureStorage rss = null;
                    // With exactly one route signature stored for the stream, it is used whatever
                    // the token's route id; otherwise the lookup is by route id.
                    if (hashStreamRoutesSignatures.size() == 1) {
                        Enumeration e = hashStreamRoutesSignatures.keys();
                        String key = e.nextElement().toString();
                        rss = (RouteSignatureStorage) hashStreamRoutesSignatures.get(key);
                    } else {
                        rss = (RouteSignatureStorage) hashStreamRoutesSignatures.get(lastRToken.GetRouteId());
                    }

                    if (rss != null)
                    {
                        // The key has the form "<streamId>-><route signature>".
                        String globalStatsKey = lastRToken.GetRTokenStreamId() + "->" + rss.GetRouteSignature();
                        lastRusterTuplesIn = NumReceivedTuplesAfterRToken;
                        if (hashNewSTQMRusterExploitationStatisticsLocalStorage.get(globalStatsKey) != null) {
                            OperatorIndividualSample ois = (OperatorIndividualSample) hashNewSTQMRusterExploitationStatisticsLocalStorage
                                    .get(globalStatsKey);
                            // An existing sample is overwritten with this ruster's counts, not
                            // added to.
                            ois.SetTuplesIn(lastRusterTuplesIn);
                            ois.SetTuplesOut(lastRusterTuplesOut);
                            ois.SetLastUpdateTime(System.currentTimeMillis());
                        } else {
                            OperatorIndividualSample ois = new OperatorIndividualSample(lastRusterTuplesIn, lastRusterTuplesOut, System
                                    .currentTimeMillis());
                            hashNewSTQMRusterExploitationStatisticsLocalStorage.put(globalStatsKey, ois);
                        }

                        // measure the statistics update overhead
                        double timeExecutionStatsUpdateEnded = System.currentTimeMillis();
                        // Measured from the start of run, not from the start of this update.
                        double timeExecutionStatsUpdateDuration = timeExecutionStatsUpdateEnded - timeExecutionStarted;
                        // Double division: zero tuples in yields Infinity or NaN rather than an
                        // exception.
                        double timePerTuple = timeExecutionStatsUpdateDuration / lastRusterTuplesIn;
                        String outString = "EXECUTION STATS UPDATE OVERHEAD: " + "# tuples: " + lastRusterTuplesIn + ", duration: " + timeExecutionStatsUpdateDuration + "per tuple overhead:\t " + timePerTuple;

                        // Reset so the next ruster's sample starts from zero; lastRusterTuplesOut
                        // otherwise keeps growing across rusters.
                        lastRusterTuplesIn = 0;
                        lastRusterTuplesOut = 0;
                    }
                }
            }

        }

        // Send results still held at the end of the batch; a lone token is not sent.
        if (outTuples.size() > 1) {
            RoutingToken rtOut = (RoutingToken) outTuples.get(0);
            XATQueue outQ = null;
            if (rtOut.getOpStack().size() == 0) {
                outQ = OpLkUp.getOutputQueue();
            } else {
                int nextOp = rtOut.getTopOperator();
                outQ = OpLkUp.getOperatorQueue(nextOp);
            }

            rtOut.SetNumTuples(outTuples.size() - 1);
            if (outTuples.size() > 1)
                outQ.enqueue(outTuples, this);
            numberTuplesEnq = numberTuplesEnq + outTuples.size();
            outTuples.clear();

        }

        System.out.println("# of tuples enqueued: " + numberTuplesEnq);

        double timeExecutionEnded = System.currentTimeMillis();
        // added for self monitoring
        double timeExecutionDuration = timeExecutionEnded - timeExecutionStarted;
        // An empty batch gives Infinity or NaN per tuple.
        double timePerTuple = timeExecutionDuration / tuples.length;
        String outString = "JOIN EXECUTION OVERHEAD: " + "\t# tuples: \t" + tuples.length + "\t duration: \t" + timeExecutionDuration + "\t per tuple overhead:\t " + timePerTuple;
        WriteToFile(outFileJoinOverhead, outString);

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

    public String toToolTipString() {
        return "STeMJoinProbeOperator";
    }

    public boolean finalizeOperation() {
        return false;
    }

    public void setSTeMStreamData(STeMData sd) {
        STeMStreamData = sd;
    }

    public void SetIsEddyOp(boolean b) {
        isEddyOp = b;
    }

    public void SetIsSelfTuning(boolean b) {
        isSelfTuning = b;
    }

    public boolean GetIsSelfTuning() {
        return isSelfTuning;
    }

    public void SetProbeSTREAMId(int i) {
        ProbeSTREAMId = i;
    }

    public int getProbeSTREAMId() {
        return ProbeSTREAMId;
    }

    // If multiple ar there, then its a pattern attribute, in any case it is an
    // Arraylist of Ints
    public void SetNumTupleIndex(String val) {
        // Parses integers separated by whitespace, so "3 5" gives [3, 5]. An empty string gives an
        // empty list, and a non-numeric token throws NumberFormatException.
        NumTupleIndex = new ArrayList<Integer>();

        StringTokenizer st = new StringTokenizer(val);
        while (st.hasMoreElements()) {
            NumTupleIndex.add(Integer.parseInt(st.nextElement().toString()));
        }

    }

    public ArrayList<Integer> getNumTupleIndex() {
        return NumTupleIndex;
    }

    public void SetDataSTREAMId(int i) {
        DataSTREAMId = i;
    }

    public int getDataSTREAMId() {
        return DataSTREAMId;
    }

    public void SetSTeMDataIndexArrayPos(int i) {
        STeMDataIndexArrayPos = i;
    }

    public int getSTeMDataIndexArrayPos() {
        return STeMDataIndexArrayPos;
    }

    // If multiple Ints are there, then its a pattern attribute, in any other
    // case, we just create an arrayList of size one
    public void SetNumSTeMIndex(String val) {
        // Same parsing as SetNumTupleIndex: "4" gives a list of size one.
        NumSTeMIndex = new ArrayList<Integer>();
        StringTokenizer st = new StringTokenizer(val);
        while (st.hasMoreElements()) {
            NumSTeMIndex.add(Integer.parseInt(st.nextElement().toString()));
        }
    }

    public ArrayList<Integer> getNumSTeMIndex() {
        return NumSTeMIndex;
    }

    public void setPreFilledPerStream(ArrayList<BitSet> p) {
        PreFilledPerStream = p;
    }

    public void setOperatorLookUp(OperatorLookUp z) {
        OpLkUp = z;
    }

    public void setQMeshOperatorID(int id) {
        QMeshOperatorID = id;
    }

    public int getQMeshOperatorID() {
        return QMeshOperatorID;
    }

    public void setSendOff(int so) {
        rusterSendOff = so;
    }

    /**
     * Appends one line per call; failures are printed to stderr and not thrown.
     */
    public void WriteToFile(String fileLocation, String stringToWrite) {
        try {
            // Create file
            FileWriter fstream = new FileWriter(fileLocation, true);
            BufferedWriter out = new BufferedWriter(fstream);

            try {
                out.write(stringToWrite);
                out.newLine();
            } finally {
                // Close the output stream
                out.close();
            }
        } catch (Exception e) {// Catch exception if any
            System.err.println("Error: " + e.getMessage());
        }
    }

    /**
     * These getters return the live tables, not copies, so callers see later updates and clears.
     */
    public java.util.Hashtable GetNewOperatorExploitationStatisticsPerRuster() {
        return hashNewSTQMRusterExploitationStatisticsLocalStorage;
    }

    public java.util.Hashtable GetOldOperatorExploitationStatisticsPerRuster() {
        return hashOldSTQMRusterExploitationStatisticsLocalStorage;
    }

    public java.util.Hashtable GetNewOperatorExplorationStatisticsPerRuster() {
        return hashNewSTQMRusterExplorationStatisticsLocalStorage;
    }

    public java.util.Hashtable GetOldOperatorExplorationStatisticsPerRuster() {
        return hashOldSTQMRusterExplorationStatisticsLocalStorage;
    }

    public void MakeNewStatisticsToBeOldStatistics() {
        // Clone before clear, or the old table would end up empty. Hashtable.clone is shallow, so
        // the old table holds the same sample objects.
        hashOldSTQMRusterExploitationStatisticsLocalStorage = (java.util.Hashtable) hashNewSTQMRusterExploitationStatisticsLocalStorage.clone();
        hashNewSTQMRusterExploitationStatisticsLocalStorage.clear();

        hashOldSTQMRusterExplorationStatisticsLocalStorage = (java.util.Hashtable) hashNewSTQMRusterExplorationStatisticsLocalStorage.clone();
        hashNewSTQMRusterExplorationStatisticsLocalStorage.clear();
    }

}
