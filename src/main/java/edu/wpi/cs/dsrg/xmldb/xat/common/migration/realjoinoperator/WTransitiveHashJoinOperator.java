/*
 * Runs a windowed multi-way symmetric hash join whose state is split by the partition ID carried
 * on each tuple, with one HashStatePartitionGroup per ID kept in hashJoinStates. run() waits until
 * every input has a schema, works out each queue's join column once, then dequeues tuples
 * round-robin; it probes and inserts each tuple into its partition's group and emits the matches
 * stamped with that partition ID. Negative partition IDs are control markers that drive two
 * protocols. One counts end-of-stream markers while partitions are moved out (setStartChecking,
 * getDeactivatedCompleteFlag); the other retires old partitions (setPartitionsToExpire,
 * setStartCheckingEOPartitions, getPTCompletedFlag). The remaining public methods let callers take
 * out, install, replace or rebuild partition states by ID.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.migration.realjoinoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueException;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.partitionstreamoperator.SymmMwayHashJoinOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.HashStatePartitionGroup;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.WEquiJoinStateImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.BinCOMPExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.TerminalExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class WTransitiveHashJoinOperator extends SymmMwayHashJoinOperatorImp 
{
    private int[] joinAttributePositions; //joinAttributePositions, we get column positions for every queue
    /**
     * Filled once in run() from each input schema's length, and passed to every new partition
     * group.
     */
    private int[] joinInputQueueCells; //how many cells per corresponding input queues: we are doing this to speed up the process. We won't have to call the queue every time.
    /**
     * Filled through addJoinExpression before the first run(), which reads these to set
     * joinAttributePositions.
     */
    private ArrayList joinExpressions;
    private int anotherEOFReceivedCounter=0;
    private boolean fastpurgeDuringPTRedistribution=false;
    private int fastpurgeCountInterval=10; //how many tuples will be processed but no purge
    /**
     * When true, probes of expiring partitions pass true as the last purgeProbe argument; cleared
     * once all -2 markers arrive or when EO-partition checking is turned off.
     */
    boolean isTopJoin=false;
    /**
     * Partition IDs scheduled for removal; while non-null, probes of these partitions call
     * purgeProbe with the expire flag, and removeExpiredPartitions deletes their groups and resets
     * this to null.
     */
    ArrayList partitionsToExpire=null;
    /**
     * Separate list of the same IDs that allOldPartitionsExpired shrinks as groups empty, and that
     * drives cross-partition fast purging in run(); setting it to null stops fast purging.
     */
    ArrayList partitionsToExpireCopy=null;
    /**
     * Count of -2 end-of-partition markers, plus timeouts, since the last reset; reaching the
     * input queue count triggers removal of the old partitions.
     */
    int numberOfEOPartReceived=0;
    /**
     * While true, each run() call bumps sudoTimeOutCount so that a missing -2 marker can be timed
     * out.
     */
    boolean startCheckingEOPartitions;
    /**
     * When true, new tuples of expiring partitions are probed but not stored.
     */
    boolean isOnlyJoinInPlan=false;

    int printQueueInterval=0;
    /**
     * Running count of joined tuples enqueued to the output.
     */
    private long totalOutputTuples=0; 
    /**
     * Only run() calls that end by reaching the dequeue limit add to this; calls that stop on
     * empty queues or a -10 marker add nothing.
     */
    private long totalTupleDequeued=0; 
    private boolean collectstats=false;
    /**
     * Guards the one-time setup in run() of join columns, queue widths and the state directory
     * name.
     */
    private boolean initialized=false;
    private boolean completedFinalization=false;
    private boolean readyToClean=false;

    private int numberOfInstances=0;
    Hashtable hashJoinStates; //each entry is a HashStatePartitionGroup keyed by its partition ID
    /**
     * Created empty in the constructor and handed out by getPartitionIDsPushedToDisk.
     */
    Hashtable statesPushedToDisk;
    ArrayList deactivatedParts=null;
    /**
     * While true, -1 markers count toward numberOfEOFReceived instead of being reported as errors.
     */
    boolean startChecking=false;
    /**
     * Counts -1 end-of-stream markers, -10 cleanup markers and timeouts;
     * getDeactivatedCompleteFlag compares it with the number of input queues.
     */
    int numberOfEOFReceived=0;
    /**
     * Number of run() calls since the last marker while either checking flag is on; once above 20,
     * the next data tuple counts as one missing marker.
     */
    int sudoTimeOutCount=0;
    int totalMachineQueueSize=0;
    /**
     * Window length passed to purgeProbe and fastPurge; zero or less makes run() and
     * joinPartitionsByIDs use plain probe, with no purging.
     */
    long window_size=0;
    /**
     * Minimum milliseconds between full purges in cleanInvalidatedStates; last_time_invalidated
     * holds the time of the latest one.
     */
    long invalidate_interval=0;
    long last_time_invalidated=0;
    long totalSize;
    /**
     * Prefix for state directory names; on first initialization run() appends the client name and
     * operator ID, but only if a client name was set.
     */
    String baseStateDirName="states/diskPartitions_";
    String clientName=null;

    @Override
    public boolean isFinalizationComplete() {
        return completedFinalization;
    }

    @Override
    public void setNumberOfInstances(int n)
    {
        this.numberOfInstances=n;
    }

    @Override
    public void turnonStatisticsCollecter()
    {
        collectstats=true;
    }

    @Override
    public int[] getJoinAttributePosition()
    {
        return joinAttributePositions;
    }

    @Override
    public void setWindowSize(long ws)
    {
        window_size=ws;
    }

    @Override
    public void setInvalidateInterval(long inInt)
    {
        invalidate_interval=inInt;
    }

    @Override
    public void setTotalMachineQueueSize(int qs)
    {
        totalMachineQueueSize=qs;
    }

    @Override
    public Hashtable getPartitionIDsPushedToDisk()
    {
        return statesPushedToDisk;
    }

    @Override
    public void setClientName(String name)
    {
        this.clientName=name;
    }

    @Override
    public void setStartChecking(boolean check)
    {
        // Turning checking on restarts both end-of-stream counters; turning it off leaves them
        // unchanged.
        startChecking=check;
        if (startChecking)
        {
            anotherEOFReceivedCounter=0;
            numberOfEOFReceived=0;
        }
    }

    @Override
    public void setPartitionsToMove(ArrayList toMove)
    {
        deactivatedParts=toMove;
    }

    @Override
    public boolean getDeactivatedCompleteFlag()
    {
        // True once every input has sent an end-of-stream, cleanup marker or timeout; a true
        // result also resets the count, so the next call returns false until new markers arrive.
        if (numberOfEOFReceived>=this.getInputQueueCount())
        {
            numberOfEOFReceived=0;
            return true;
        }
        return false;
    }

    @Override
    public ArrayList getPartitionsByID(ArrayList partsToGet)
    {
        // Removes each requested group from hashJoinStates and returns them in the order of the
        // IDs; an unknown ID adds null to the result.
        ArrayList ret=new ArrayList(partsToGet.size());
        for (int i=0; i<partsToGet.size();i++)
        {
            Integer idx=(Integer)partsToGet.get(i);
            HashStatePartitionGroup hp=(HashStatePartitionGroup)hashJoinStates.get(idx);
            ret.add(hp);
            hashJoinStates.remove(idx);
        }
        return ret;
    }

    @Override
    public int getStateSize()
    {
        // Sums the tuple totals of all partition groups, so the result is a tuple count across
        // every partition.
        Enumeration e=hashJoinStates.elements();
        int size=0;
        while (e.hasMoreElements())
        {
            HashStatePartitionGroup hsg=(HashStatePartitionGroup)e.nextElement();
            size+=hsg.getTotalNumOfTuples();
        }
        return size;
    }

    @Override
    public boolean setPartitionsByID(ArrayList ids, ArrayList parts)
    {
 
        // ids and parts are paired by index, so parts needs at least as many entries as ids; a
        // group already stored under the same ID is replaced.
        for (int i=0; i<ids.size(); i++)
        {
            Integer idx=(Integer)ids.get(i);
            HashStatePartitionGroup hp=(HashStatePartitionGroup)parts.get(i);
            hashJoinStates.put(idx,hp);
        }
        return true;
    }

    @Override
    public boolean setStatesByID(ArrayList ids, int position, ArrayList parts)
    {
    
        // A missing group is created from joinAttributePositions and joinInputQueueCells, which
        // are only set after the first run() has initialized.
        for (int i=0; i<ids.size(); i++)
        {
            Integer idx=(Integer)ids.get(i);
            HashStatePartitionGroup hp=(HashStatePartitionGroup)hashJoinStates.get(idx);
            if (hp==null)
            {
                hp=new HashStatePartitionGroup(joinAttributePositions,joinInputQueueCells);
            }
            WEquiJoinStateImp newstate=(WEquiJoinStateImp)parts.get(i);
            int partitionsize=hp.getHashStates()[position].getStateSize();
            int groupsize=hp.getTotalNumOfTuples();
            // Keeps the group total consistent with the swapped state, e.g. a group of 100 tuples
            // whose state at this position holds 30, replaced by one of 45, becomes 100-30+45=115.
            int newgroupsize=groupsize-partitionsize+newstate.getStateSize();
            hp.setStatePartition(position, newstate);
            hp.setTotalNumOfTuples(newgroupsize);
            hashJoinStates.put(idx,hp);
        }
        return true;
    }

    @Override
    public Hashtable getHashJoinStates()
    {
        return hashJoinStates;
    }

    @Override
    public void addJoinExpression(ExpressionStr exp)
    {
       joinExpressions.add(exp);
    }

    public WTransitiveHashJoinOperator(XATNode node)
    {
        super(node);
        // Both tables start empty; partition groups are created lazily in run() or installed
        // through the setters.
        hashJoinStates=new Hashtable();
        statesPushedToDisk=new Hashtable();
        joinExpressions=new ArrayList();
        addStatistic("JOIN_PARTITION_NUMBER");
        addStatistic("JOIN_PARTITION_SIZE");
    }

    @Override
    public boolean run() throws Exception 
    {
        debugFlag=false;
        int fastpurgecount=0;
        System.currentTimeMillis();
        // Nothing is processed until every input queue has a schema, since queue widths and join
        // columns come from those schemas.
        for (int i=0; i<this.getInputQueueCount(); i++)
        {
            if (getInputQueue(i).getSchema()==null)
            {
                //have to wait till all the inputs are ready
                return false;
            }
        }
        // A null output schema means the operator has not been initialized yet.
        if (getOutputQueue().getSchema()==null)
        {
            System.out.println("init operator: "+this);
            this.init();
        }
     
        if (!initialized)
        {
            // Arrays are sized by the number of input queues and indexed by queue position.
            int queueSizes=this.getInputQueueCount();
            joinAttributePositions=new int[queueSizes];
            joinInputQueueCells=new int[queueSizes];
            for (int i=0; i<queueSizes; i++)
            {
                joinInputQueueCells[i]=getInputQueue(i).getSchema().getLength();
            }

            // Each join expression must be a binary comparison of two terminal expressions; each
            // side records its column under its own queue, e.g. q0.col2 = q1.col0 gives positions
            // [2,0]; a queue named again takes the last column seen.
            for (int i=0; i<joinExpressions.size(); i++)
            {
                ExpressionStr exp=(ExpressionStr)joinExpressions.get(i);
                BinCOMPExpressionStr nExp=(BinCOMPExpressionStr)exp;
                TerminalExpressionStr lxp=(TerminalExpressionStr)nExp.getLeft();
                TerminalExpressionStr rxp=(TerminalExpressionStr)nExp.getRight();
                joinAttributePositions[lxp.getIQueuePosition()]=lxp.getIColumnPosition();
                joinAttributePositions[rxp.getIQueuePosition()]=rxp.getIColumnPosition();
            }
            if (this.clientName!=null)
            {
                baseStateDirName=baseStateDirName+this.clientName+"_"+operatorID+"_";
            }
            System.out.println("BASE DIRECTORY:"+baseStateDirName);
            
            initialized=true;
        }
        
        XATTuple newObj=null;
        HashStatePartitionGroup newPartitionGroup=null;
        XATTuple[] matchedTuples=null;
        Integer currentPartitionID=null;
        int tupleCount=0;
        if (this.debugFlag)
            System.out.println("\nRun "+this);
        // Read on every call; Integer.parseInt throws NumberFormatException if the property is
        // missing or not a number, and zero makes the call return false without dequeuing.
        int howMany=Integer.parseInt(this.getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));
        if (this.debugFlag)
            System.out.println("tuples to dequeue: "+howMany);
        if (howMany==0)
        {
            return false;
        }

        // Counted once per call, not per tuple, so a timeout needs more than 20 calls without a
        // marker.
        if ( startChecking || startCheckingEOPartitions)
            sudoTimeOutCount++;
        int emptyQueueCount=0;
        int queueCount=this.getInputQueueCount();
        // Each pass visits every queue once and dequeues at most one tuple from each non-empty
        // queue.
        while (true)
        {
            // The limit is checked only between passes, so a pass may go past it: with howMany 5
            // and 3 queues, the check can first succeed at 6.
            if (tupleCount>=howMany)
            {
                totalTupleDequeued+=tupleCount;
                return true;
            }
            // Every queue was empty during the whole previous pass, so there is nothing left to do
            // for now.
            if (emptyQueueCount>=queueCount)
            {
                return false;
            }
 
            emptyQueueCount=0;
            try
            {
                for (int i=0; i<queueCount; i++)
                {
                    if (this.getInputQueue(i).getQueueSize(this)<=0)
                    {
                        emptyQueueCount++;
                    }
                    if (this.getInputQueue(i).getQueueSize(this)>0)
                    {
                        newObj=getInputQueue(i).dequeue(this);
                        //check if it is a time out EOS
                        int partID=newObj.getPartitionID();
                        // -1 marks end of stream; it is counted only while end-of-stream checking
                        // is on.
                        if (partID==-1) //EOS
                        {
                            if (startChecking)
                            {
                                numberOfEOFReceived++;
                                sudoTimeOutCount=0;
                                // Once every input has reported, checking stops and the marker is
                                // passed on only if the parent operator is also this join type.
                                if (numberOfEOFReceived>=this.getInputQueueCount())
                                {
                                    startChecking=false;
                                    sudoTimeOutCount=0;
                                    if (this.getNode().getParent().getStreamOperator() instanceof WTransitiveHashJoinOperator)
                                        getOutputQueue().enqueue(newObj, this);
                                }
                            }
                            else
                            {
                                System.out.println("Wrong, receiving tuples in WTransitiveHashJoinOperator without partition ID.");
                            }
                        }
                        else if (partID==-2) //EO-Partitions (old)
                        {
                            // -2 marks the end of old partitions; the count is kept whether or not
                            // EO-partition checking is on.
                            numberOfEOPartReceived++;
                            sudoTimeOutCount=0;
                            // Once every input has sent -2, the expiring partitions are dropped
                            // and the marker is forwarded to a parent join of this type, so that
                            // join can finish its own expiry.
                            if (numberOfEOPartReceived>=this.getInputQueueCount())
                            {
                                numberOfEOPartReceived=0;
                                sudoTimeOutCount=0;
                                startCheckingEOPartitions=false;
                                removeExpiredPartitions(); //remove all the old partitions
                                // if there is a join above forward the -2 tuple so that it knows all old records have been processed
                                if (this.getNode().getParent().getStreamOperator() instanceof WTransitiveHashJoinOperator)
                                    getOutputQueue().enqueue(newObj, this);
                                if (isTopJoin)
                                    isTopJoin=false;
                            }
                        }
                        else if (partID==-10)//cleanup
                        {
                            // -10 is a cleanup marker: it counts as one end-of-stream and ends the
                            // call at once, leaving the rest of the pass and the
                            // totalTupleDequeued update undone.
                            numberOfEOFReceived++;
                            return true;
                        }
                        else //there is still things to process
                        {
                            // A data tuple arriving after more than 20 calls without a marker is
                            // taken as a missing marker, so the protocols can still finish.
                            if (this.startChecking && this.sudoTimeOutCount>20)
                            {
                                numberOfEOFReceived++;
                                sudoTimeOutCount=0;
                                System.out.println("Timeout mechanism activated in "+this+"!");
                            }
                            if (this.startCheckingEOPartitions && this.sudoTimeOutCount>20)
                            {
                                numberOfEOPartReceived++;
                                sudoTimeOutCount=0;
                                System.out.println("Timeout mechanism activated in "+this+"!");
                            }
                                
                            currentPartitionID=new Integer(partID);
                            // Tuples are joined only within their own partition ID.
                            newPartitionGroup=(HashStatePartitionGroup)hashJoinStates.get(currentPartitionID);
                            if (newPartitionGroup!=null)
                            {
                                if (window_size>0)
                                {
                                    // Tuples of expiring partitions probe with the expire flag and
                                    // isTopJoin; all others probe with both flags false.
                                    if (partitionsToExpire!=null && partitionsToExpire.contains(currentPartitionID))
                                        matchedTuples=newPartitionGroup.purgeProbe(newObj, i, window_size, true, isTopJoin);
                                    else
                                        matchedTuples=newPartitionGroup.purgeProbe(newObj, i, window_size,false, false);
                                }
                                else
                                    matchedTuples=newPartitionGroup.probe(newObj,i);
                                if (matchedTuples!=null)
                                {
                                    newPartitionGroup.addTotalTuplesOutputed(matchedTuples.length);
                                }
                                int curJoinAttrPos=joinAttributePositions[i];
                                Object value=newObj.getCell(curJoinAttrPos).getValue();
                                //insert the current tuple into its hashstate
                                //if this is the only join in plan, new tuples of expiring partitions are not stored
                                if (partitionsToExpire==null || !isOnlyJoinInPlan || !newObj.isNew() || !partitionsToExpire.contains(currentPartitionID))
                                {
                                    newPartitionGroup.insertTuple(value, newObj,i);
                                    // New tuples stored in an expiring partition are followed by
                                    // decreaseTotalTuplesByOne for input i;
                                    // allOldPartitionsExpired judges completion from
                                    // getTotalNumOfTuples.
                                    if (newObj.isNew() && partitionsToExpire!=null && partitionsToExpire.contains(currentPartitionID))
                                    {
                                        newPartitionGroup.decreaseTotalTuplesByOne(i);
                                    }
                                }
                                // purge the other partition groups
                                if (partitionsToExpireCopy!=null)
                                {
                                    // The counter is local to each run() call and starts at 0;
                                    // with an interval of 10 the purge fires on the 11th tuple,
                                    // then every 11th after that.
                                    if (fastpurgecount>=this.fastpurgeCountInterval)
                                    {
                                        fastpurgecount=0;
                                        fastCrossPartitionGroupPurge(newObj, i);
                                    }
                                    else
                                        fastpurgecount++;
                                }
                            }
                            else
                            {
                                // The first tuple of a partition creates its group and is stored
                                // without probing, since there is nothing yet to match.
                                newPartitionGroup=new HashStatePartitionGroup(joinAttributePositions,joinInputQueueCells);
                                newPartitionGroup.setPartitionID(currentPartitionID);
                                int curJoinAttrPos=joinAttributePositions[i];
                                Object value=newObj.getCell(curJoinAttrPos).getValue();
                                newPartitionGroup.insertTuple(value, newObj,i);
                                hashJoinStates.put(new Integer(partID), newPartitionGroup);
                            }
                            tupleCount++;
                            newPartitionGroup=null;
                        }
                        newObj=null;
                        
                    }
                    //output, with partition ID
                    if (matchedTuples!=null)
                    {
                        for (int dfp=0; dfp<matchedTuples.length;dfp++)
                        {
                            matchedTuples[dfp].setPartitionID(currentPartitionID);
                        }
                        this.getOutputQueue().enqueue(matchedTuples, this);
                        totalOutputTuples+=matchedTuples.length;
                        matchedTuples=null; //we don't need it anymore. GC can collect it and set to null
                        currentPartitionID=null;
                    }
                }
            } 
            catch (XATQueueException e) 
            {
                //shouldn't get here
                return false;
            }
            
        }
    }

    //returns the tuples of whole that are not contained in minus
    @Override
    public ArrayList computeDifference(ArrayList whole, ArrayList minus)
    {
        // Keeps every element of whole, duplicates included, for which contains finds no equal
        // tuple in minus; the cost is the product of the two list sizes.
        ArrayList difference=new ArrayList();
        for (int i=0; i<whole.size();i++)
        {
            XATTuple curTP=(XATTuple)whole.get(i);
            if (!contains(minus, curTP))
            {
                difference.add(curTP);
            }
        }
        return difference;
    }

    @Override
    public boolean contains(ArrayList src, XATTuple tp)
    {
        // Linear scan comparing with XATTuple.equals, not by reference.
        for (int i=0; i<src.size();i++)
        {
            XATTuple tmpTP=(XATTuple)src.get(i);
            if (tmpTP.equals(tp))
                return true;
        }
        return false;
    }

    @Override
    public boolean finalizeOperation()
    {
        return true;
    }

    @Override
    public void setTotalSize(long ts)
    {
        totalSize=ts;
    }

    @Override
    public String getCurrentStatus()
    {
        // totalSize comes from the last setTotalSize call and is not recomputed here.
        String statsString="OID:"+this.operatorID+"State Size:"+totalSize+"Total Partitions:"+this.hashJoinStates.size()+"\n";
        return statsString;
    }

    @Override
    public boolean cleanAccumulatedTuples(long maxtimestamp)
    {
        return false;
    }
    @Override
    public boolean cleanAllAccumulatedTuples()
    {
        try
        {
            // Sets the dequeue limit to the number of tuples queued right now, so a single run()
            // call can drain what has accumulated.
            int totaltuples=0;
            for (int i=0; i<this.getInputQueueCount();i++)
            {
                totaltuples+=getInputQueue(i).getQueueSize(this);
            }
            this.setProperty("NUMBER_OF_TUPLES_TO_DEQUEUE",""+totaltuples);
            System.out.println("Clean accumulated tuples in: "+this);
            System.out.println("Total number of accumulated tuples to clean: "+totaltuples);
            return run();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any failure during the drain ends the whole process.
            System.exit(-1);
        }
        return true;
    }
    @Override
    public boolean matchStates(XATStreamOperator op)
    {
        return false;
    }
    @Override
    public boolean hasUnmatchedState()
    {
        return false;
    }
    @Override
    public boolean recomputeUnmatchedState()
    {
        return false;
    }
    @Override
    public int setStateID(int startID)
    {
        return 0;
    }
    @Override
    public String toToolTipString()
    {
        return null;
    }

    @Override
    public void cleanInvalidatedStates()
    {
        // last_time_invalidated starts at 0, so the first call purges every group as long as
        // invalidate_interval is below the current epoch time.
        if (System.currentTimeMillis()-last_time_invalidated>invalidate_interval)
        {
            Enumeration keys=hashJoinStates.keys();
            while (keys.hasMoreElements())
            {
                Integer key=(Integer)keys.nextElement();
                HashStatePartitionGroup tmp=(HashStatePartitionGroup)hashJoinStates.get(key);
                tmp.purgeState();
            }
            last_time_invalidated=System.currentTimeMillis();
        }
    }   
    
    //probes the tuples of the first state of each requested partition group against the group
    @Override
    public ArrayList joinPartitionsByIDs(ArrayList IDs)
    {
        // Builds one new state per requested ID, in the same order; an unknown ID yields an empty
        // state of size 0.
        ArrayList newstates=new ArrayList();
        for (int idindex=0; idindex<IDs.size(); idindex++)
        {
            WEquiJoinStateImp newstate=new WEquiJoinStateImp();
            Integer currentPartitionID=(Integer)IDs.get(idindex);
            HashStatePartitionGroup partitionGroup=(HashStatePartitionGroup)hashJoinStates.get(currentPartitionID);
            int totaljoinedtuples=0;
            if (partitionGroup!=null)
            {
                // Every tuple stored in the state at position 0 is probed against its own group as
                // if it had arrived from input 0.
                WEquiJoinStateImp firststate=partitionGroup.getHashStates()[0];//first state
                firststate.getStateSize();
                Enumeration firstelements=firststate.getAllStateTuples().elements();
                while (firstelements.hasMoreElements())
                {
                    ArrayList bucket=(ArrayList)firstelements.nextElement();
                    for (int bindex=0; bindex<bucket.size();bindex++)
                    {
                        XATTuple newTuple=(XATTuple)bucket.get(bindex);
                        XATTuple[] matchedTuples=null;
                        if (window_size>0)
                            matchedTuples=partitionGroup.purgeProbe(newTuple,0,window_size,false, false);
                        else
                            matchedTuples=partitionGroup.probe(newTuple,0);
                        if (matchedTuples!=null)
                        {
                            for (int rsize=0; rsize<matchedTuples.length; rsize++)
                            {
                                // Each match is filed under the probing tuple's join value in
                                // input 0's join column.
                                Object value=newTuple.getCell(joinAttributePositions[0]).getValue();
                                newstate.insertTuple(value, matchedTuples[rsize]);
                                totaljoinedtuples++;
                            }
                        }
                        matchedTuples=null;
                    }
                }
            }
            // The size is the count of inserted matches, set here rather than read back from the
            // state.
            newstate.setStateSize(totaljoinedtuples);
            newstates.add(newstate);
        }
        return newstates;
    }

    //set the given state to the corresponding position of the partition group
    @Override
    public boolean setSinglePartitionByID(int id, int position, WEquiJoinStateImp state)
    {
        // Like setStatesByID for a single ID; a missing group is created, which needs the join
        // columns from the first run().
        HashStatePartitionGroup group=(HashStatePartitionGroup)hashJoinStates.get(new Integer(id));
        if (group==null)
        {
            group=new HashStatePartitionGroup(joinAttributePositions,joinInputQueueCells);
        }
        int partitionsize=group.getHashStates()[position].getStateSize();
        int groupsize=group.getTotalNumOfTuples();
        int newgroupsize=groupsize-partitionsize+state.getStateSize();
        // The group total drops the replaced state's size and adds the new one.
        group.setStatePartition(position, state);
        group.setTotalNumOfTuples(newgroupsize);
        hashJoinStates.put(new Integer(id),group);
        return true;
    }

    public void setIsTopJoin(boolean istop)
    {
        isTopJoin=istop;
    }

    public void setPartitionsToExpire(ArrayList parts)
    {
        System.out.println("Set partitionsToExpire in "+this);
        // The list is kept as given, while the copy is a separate list holding the same ID
        // objects, so shrinking the copy leaves the removal list intact.
        partitionsToExpire=parts;
        partitionsToExpireCopy=new ArrayList();
        for (int i=0; i<parts.size();i++)
        {
            partitionsToExpireCopy.add(parts.get(i));
        }
    }

    public void removeExpiredPartitions()
    {
        System.out.println("Remove expired partitions: "+partitionsToExpire+" in: "+this);
        // Called with no partitions to expire, this prints an error and ends the process.
        if (partitionsToExpire==null)
        {
            System.out.println("PartitionsToExpire is null. Something is wrong!");
            System.exit(-1);
        }
        for (int i=0; i<partitionsToExpire.size();i++)
        {
            Integer id=(Integer)partitionsToExpire.get(i);
            // IDs with no group are ignored by Hashtable.remove.
            hashJoinStates.remove(id);
        }
        // Resets every expiry field, so a new expiry round starts from setPartitionsToExpire.
        numberOfEOPartReceived=0;
        startCheckingEOPartitions=false;
        partitionsToExpire=null;
        partitionsToExpireCopy=null;
    }

    private synchronized void fastCrossPartitionGroupPurge(XATTuple tp, int excludingposition)
    {
        // Purges every listed expiring group except the tuple's own partition, skipping groups
        // that are missing or already empty; the window comes from window_size.
        int tuplepartid=tp.getPartitionID();
        if (partitionsToExpireCopy!=null)
        {
            for (int i=0; i<partitionsToExpireCopy.size();i++)
            {
                Integer partid=(Integer)partitionsToExpireCopy.get(i);
                if (tuplepartid!=partid.intValue())
                {
                    HashStatePartitionGroup group=(HashStatePartitionGroup)hashJoinStates.get(partid);
                    if (group!=null && group.getTotalNumOfTuples()>0)
                    {
                        group.fastPurge(tp, window_size,true,excludingposition);
                    }
                }
            }
        }
    }

    public boolean getPTCompletedFlag()
    {
        // Once every listed partition is empty or gone, the copy is cleared, which also stops fast
        // purging in run().
        if (allOldPartitionsExpired())
        {
            partitionsToExpireCopy=null;
            return true;
        }
        return false;
    }

    //is completed?
    private synchronized boolean allOldPartitionsExpired()
    {
        // Needs partitionsToExpireCopy to be non-null.
        boolean isExpired=true;
        for (int i=0; i<partitionsToExpireCopy.size();i++)
        {
            HashStatePartitionGroup group=(HashStatePartitionGroup)hashJoinStates.get(partitionsToExpireCopy.get(i));
            if (group==null || group.getTotalNumOfTuples()<=0)
            {
                // Entries whose groups are gone or empty leave the list; i is stepped back because
                // remove shifts the next entry into this index.
                partitionsToExpireCopy.remove(i);
                i--;
            }
            else
                isExpired=false;
        }
        return isExpired;
    }

    public void setStartCheckingEOPartitions(boolean value)
    {
        this.startCheckingEOPartitions=value;
        // Switching checking off cancels the expiry round's top-join role, marker count and copy
        // list, but leaves partitionsToExpire in place.
        if (!this.startCheckingEOPartitions)
        {
            isTopJoin=false;
            numberOfEOPartReceived=0;
            partitionsToExpireCopy=null;
        }
    }

    public void turnonFastPurge()
    {
        fastpurgeDuringPTRedistribution=true;
    }

    public void setFastPurgeCountInterval(int count)
    {
        // With a count of n, run() fast-purges on every (n+1)th tuple that lands in an existing
        // group.
        fastpurgeCountInterval=count;
    }

    public boolean isTopJoinDuringPT()
    {
        return isTopJoin;
    }

    public void setIsOnlyJoinInPlan(boolean value)
    {
        System.out.println("Set as the only join in plan: "+this);
        isOnlyJoinInPlan=value;
    }
}
