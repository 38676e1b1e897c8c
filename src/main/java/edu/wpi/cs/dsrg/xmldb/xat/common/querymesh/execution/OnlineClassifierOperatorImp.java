/*
 * Routes tuples from per-stream input queues into query-mesh operator queues. Each tuple is
 * classified through its stream's decision tree to a ruster, which is a route, and batched behind
 * a routing token. run() first sums the backlog in all operator queues and stops if it reaches
 * TupleCountThreshold. Otherwise, for each stream it dequeues tuples, stores each in that stream's
 * STeMData, classifies it with classifyTuple and appends it to its ruster's list. A list is sent
 * to its route's queue when full and flushed at the end of the stream. The setters must supply
 * edt, OpLkUp, STeMStreamData, RusterPerStream, NumOps, SendOff and the threshold before run().
 * The signature methods reuse classifyTuple on a sample to tally tuples per stored route.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution;

import edu.wpi.cs.dsrg.STeM.STeMData;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.XATMultiQueueWindowStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.selftuning.RouteSignatureComparator;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.selftuning.RouteSignatureStorage;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * this class maintains the online classifier operator
 */
public class OnlineClassifierOperatorImp extends XATMultiQueueWindowStreamOperatorImp implements OnlineClassifierOperator{

    
    /**
     * Wall-clock milliseconds taken at the start and end of one run() call; their difference is
     * the printed duration.
     */
    long startTime;
    long endTime;

    /**
     * Reset at each run(); it totals the tuples dequeued from all streams and is published as the
     * NUMBER_OF_TUPLES_TO_DEQUEUE property.
     */
    long numProcessedTuples;

    private ExpressionStr expression;

    public int windowSize;
    private int NumOps=0;
    private int NumSTREAMS=0;
    private OperatorLookUp OpLkUp;	
    private HashMap<Integer, STeMData> STeMStreamData;
    /**
     * One decision-tree root per stream, indexed by stream id; run() and the signature methods
     * read edt.get(streamId), so every stream index needs an entry.
     */
    ArrayList<node> edt;
    /**
     * For each stream, a map from ruster index to RusterNode; run() uses only its size to decide
     * how many batch lists that stream gets.
     */
    ArrayList<HashMap<Integer,RusterNode>> RusterPerStream ;
    ArrayList<ArrayList<XATTuple>> rusterList;
    /**
     * A ruster list is enqueued once its size, counting the routing token at its head, reaches
     * this value.
     */
    int SendOff;
    /**
     * Cap on the tuples pending across all operator queues; run() dequeues nothing once the
     * backlog reaches it.
     */
    int TupleCountThreshold;
    
    /**
     * Per stream, a list of DecisionTreeNode by position, filled by AddDTNodePerStream.
     */
    ArrayList<ArrayList<DecisionTreeNode>> streamDT;
    
    private HashMap<Integer,Integer> STREAMWindowCount = new HashMap<Integer,Integer>();
    public OnlineClassifierOperatorImp(XATNode init) {
        super(init);
    }
    public void InitializeVariables()
    {
    }

    public boolean run() throws Exception {
        this.startTime = System.currentTimeMillis();
        // Output queues that still lack a schema are set up here, so init() is retried on each run
        // until the input schema is known.
        for (int i = 0; i < this.getOutputQueueCount(); i++) {
            if(this.getOutputQueue(i).getSchema() == null) 
                    this.init(i);
        }
        // Each stream gives up at most 5000 tuples per run.
        int howMany=5000;
        numProcessedTuples=0;
        int firstOp=0;
        int TotalNumTupInOpQueues=0;
        // Only the next line is inside this loop: null queue slots are skipped, and the threshold
        // test below runs once after the full sum.
        for(int y=0; y < NumOps;y++)
            if (OpLkUp.getOperatorQueue(y) != null)	TotalNumTupInOpQueues+=OpLkUp.getOperatorQueue(y).getQueueSize();
            // Example: with a threshold of 10000 and the operator queues holding 10000 tuples, the
            // run returns true without dequeuing anything.
            if (TotalNumTupInOpQueues >= TupleCountThreshold)
            {
            	System.out.println("Threshold reached! Will NOT run the classifier until query processor will relieve their load. Returning...");
            	return true;
            }
            
            // The backlog count grows by one for each dequeued tuple. With a threshold of 8000 and
            // a backlog of 4000, stream 0 dequeuing 5000 brings it to 9000, so later streams are
            // skipped until the next run.
            for(int j=0; j < NumSTREAMS && TotalNumTupInOpQueues < TupleCountThreshold;j++)
            {
            	// This local list hides the field of the same name. There is one empty list per
            	// ruster of stream j, so a classified ruster id must be below that size or it
            	// falls back to 0.
            	ArrayList<ArrayList<XATTuple>> rusterList = new ArrayList<ArrayList<XATTuple>>(RusterPerStream.get(j).size());    
            	for (int i = 0; i < RusterPerStream.get(j).size(); i++)
            	{
            		rusterList.add(new ArrayList<XATTuple>());
            	}
           	
            node root=edt.get(j);
            System.out.print("Stream: id = " +j);
            //This will add intermediate tuples to the query mesh.
                XATTuple[] tuples = this.getInputQueue(j).dequeue(howMany, this);
                System.out.println(", Online classifier, dequeued "+ tuples.length);
                numProcessedTuples += tuples.length;
                for (int k=0; k < tuples.length;k++)
                {
                	// The stream id is stamped from the input queue index, so the STeMData lookup
                	// below uses j.
                	tuples[k].setStreamID(j);
                	QMeshTuple qmt = new QMeshTupleImp(tuples[k], NumSTREAMS,j);
                        // Counts this tuple toward the backlog tested by the stream loop
                        // condition.
                        TotalNumTupInOpQueues++;
                        
                        STeMData sd = STeMStreamData.get(tuples[k].getStreamID()) ;
                        // The tuple goes into the stream's STeM before it is routed; a stream with
                        // no STeMData entry makes sd null and throws NullPointerException.
                        sd.Insert(tuples[k]);
                        XATTuple currTuple = tuples[k];
                        
                        //getting router node and sending it to the appropriate RUSTER 
                        RusterNode classifiedRoute = classifyTuple(currTuple, root);
                        //fall back to ruster 0 when the classified index is outside the ruster list
                        try
                        {
                            // This only probes the index. Any exception, such as an out-of-range
                            // RusterId, sends the tuple to ruster 0. The reset changes the
                            // RusterNode object itself, which may be the node held in the tree.
                            rusterList.get(classifiedRoute.RusterId).size();
                        }
                        catch(Exception ex)
                        {
                            classifiedRoute.RusterId = 0;
                        }
                                
                        //if not empty
                        if (rusterList.get(classifiedRoute.RusterId).size() > 0)
                        {
                        	//Send the tuple to the Query Mesh
                                qmt = new QMeshTupleImp(tuples[k], NumSTREAMS,j);
                                rusterList.get(classifiedRoute.RusterId).add(qmt);
                                
                                // Example: with SendOff 101, the token plus 100 tuples trigger a
                                // send and the token records 100 tuples. The list is cleared
                                // afterward, so the next tuple for this ruster starts a new token.
                                if (rusterList.get(classifiedRoute.RusterId).size() >=this.SendOff)
                                {
                                    //send the full ruster to the first operator of its route and clear it
                                    ((RoutingToken)rusterList.get(classifiedRoute.RusterId).get(0)).SetNumTuples(rusterList.get(classifiedRoute.RusterId).size()-1);
                                    OpLkUp.getOperatorQueue(classifiedRoute.os.get(0)).enqueue(rusterList.get(classifiedRoute.RusterId), this);
                                    rusterList.get(classifiedRoute.RusterId).clear();
                                }
                        }
			else //need to make a new route
			{
                            //Send the tuple to the Query Mesh
                            rusterList.set(classifiedRoute.RusterId,new ArrayList<XATTuple>());
                            String rTokenStreamId =(new Integer(j)).toString();
                            RoutingToken rt = new RoutingTokenImp(rTokenStreamId,classifiedRoute.GetRusterId());
                            rt.setOpStackSize(classifiedRoute.os);
                            rusterList.get(classifiedRoute.RusterId).add(rt);
                            qmt = new QMeshTupleImp(tuples[k], NumSTREAMS,j);
                            rusterList.get(classifiedRoute.RusterId).add(qmt);
                            
			}
                }//for each tuple inside a batch of tuples
                //Each Ruster now has a list that may (or may not) need to be sent to the operatorsQueue so send it
                for (int i=0; i < rusterList.size();i++)
                {
                	if(rusterList.get(i).size() >0)
                    {
                		//the first element of each ruster list is its routing token
                		RoutingToken rt = (RoutingToken) rusterList.get(i).get(0);
                		// In this flush the target queue comes from the token's top operator,
                		// whereas a full list inside the loop goes to classifiedRoute.os.get(0).
                		int opId = rt.getTopOperator();
                		ArrayList outTuples = rusterList.get(i);
                		rt.SetNumTuples(outTuples.size()-1);
                                OpLkUp.getOperatorQueue(opId).enqueue(outTuples, this);
                                
                                
                
                    }
                }
                rusterList=null;
            }//for loop for all streams. 
            // Garbage collection is requested once per run, after all streams are done.
            System.gc();
            this.endTime = System.currentTimeMillis();
            long duration = this.endTime - this.startTime;
            System.out.println("numProcessedTuples: "+ numProcessedTuples+"\t time: "+String.valueOf(duration));
            this.setProperty("NUMBER_OF_TUPLES_TO_DEQUEUE", ""+this.numProcessedTuples);
            return true;
        }
        /**
         * Walks from the root down one level at a time. At each level the children are scanned in
         * order, and the first equality or range child whose FindMatch returns a node is descended
         * into. A RusterNode child ends the walk and is returned itself. If no child matches at a
         * level, or the children are null, a new RusterNode is built from root.DefaultPath.
         */
        private RusterNode classifyTuple(XATTuple currTuple, node root)
        {
            //For each tuple, find the class
            node e = new node(root.IdType, root.obj);
            // Shallow clone, so the clear() before each descent empties only this copy and not the
            // tree node's own list.
            ArrayList<Object> children = (ArrayList<Object>) e.obj.clone();
            RusterNode classifiedRoute=null;
            boolean bFound = false;
            while (!bFound)
            {
                if (children != null)
                {
                    //iterate over the current children
                    boolean bSearchNextLevel=false;
                    for (int i=0; i < children.size() && !bSearchNextLevel; i++)
                    {
                            node n;

                            // Child types are tested by position on e, so children earlier in the
                            // list take priority when several could match.
                            if ( e.IsEqualOperatorNode(i) )
                            {
                                    EqualOperatorNode eqon = (EqualOperatorNode) children.get(i);
                                    if ((n=eqon.FindMatch(currTuple))!= null)
                                    {
                                            e = n;
                                            bSearchNextLevel=true;
                                    }

                            }
                            else
                            {
                                 if ( e.IsRangeNode(i) )
                                 {
                                        RangeNode eqon = (RangeNode) children.get(i);
                                        if ((n=eqon.FindMatch(currTuple))!= null)
                                        {
                                                e = n;
                                                bSearchNextLevel=true;
                                        }
                                 }
                                 else
                                 {
                                         if ( e.IsRuster(i) )
                                         {
                                         	//This is the ID of the Ruster	
                                         	bFound = true;
                                         	classifiedRoute = (RusterNode)children.get(i);
                                         	bSearchNextLevel=true;	
                                         }
                                 }
                            }
                    }
                    //if bSearchNextLevel is false, then it means no match could be found for the tuple
                    //so send it to the default route
                    if (!bSearchNextLevel)
                    {
                            bFound = true;
                            // The default route's operator list is cloned here, but on the
                            // null-children path below the RusterNode shares root.DefaultPath.os.
                            ArrayList<Integer> oRoute = (ArrayList<Integer>) root.DefaultPath.os.clone();
                            int RustId = root.DefaultPath.RusterId;
                            classifiedRoute=new RusterNode(oRoute,RustId);
                    }
                    if (!bFound)
                    {
                            children.clear();
                            children = (ArrayList<Object>) e.obj.clone();
                    }
                }
                else //no children left, so send it to the default route
                {
                        bFound = true;
                        classifiedRoute = new RusterNode(root.DefaultPath.os, root.DefaultPath.RusterId);
                }

            }
        return classifiedRoute;
    }
    
	/**
	 * Only the first array element is parsed; a non-numeric value throws NumberFormatException.
	 */
	public void setWindowSize(String[] size) {
		this.windowSize = Integer.parseInt(size[0]);
		
	}
	
	//sets the schema
	public void init(int outputQ) {
		// The schema is taken from the default input queue and copied to output queue outputQ only
		// if that queue has none. An empty input schema returns before setHasInit, leaving the
		// queue uninitialized.
		XATQueueSchema inSchema = this.getInputQueue().getSchema();
		if((inSchema == null) || (inSchema.getLength() == 0)) return;
		XATQueueSchema outSchema = this.getOutputQueue(outputQ).getSchema();
		if((outSchema == null) || (outSchema.getLength() == 0))
			this.getOutputQueue(outputQ).setSchema(inSchema);
		this.computeOutputPositions();
		// The column count is taken from the first row of outputPositions, which
		// computeOutputPositions has just filled.
		this.numOutputColumns = this.outputPositions[0].length;
		this.setHasInit(true);
	}
        
	@Override
	public String toToolTipString() {
		return "Online Classifier Operator (Query Mesh)" ;
	}

	public ExpressionStr getExpression() {
		return this.expression;
	}

	public void setExpression(ExpressionStr expression) {
		this.expression = expression;
		
	}
	/**
	 * No window state is accumulated, so both cleaning calls report success without doing any
	 * work.
	 */
	public boolean cleanAccumulatedTuples(long maxtimestamp) {
			return true;
	}
	public boolean cleanAllAccumulatedTuples() {
			return true;
	}

	/**
	 * Reports no unmatched state and never matches another operator's state.
	 */
	public boolean hasUnmatchedState() {
		return false;
	}

	public boolean matchStates(XATStreamOperator op) {
		return false;
	}

	public boolean recomputeUnmatchedState() {
		return true;
		
	}
	/**
	 * Consumes no state ids: nextid is returned unchanged.
	 */
	public int setStateID(int nextid) {
		return nextid;
	}
	public boolean finalizeOperation() {
        return true;
	}

    /**
     * Replaces RusterPerStream and streamDT with Ns empty entries, discarding earlier ones, so it
     * must precede AddRusterPerStream and AddDTNodePerStream.
     */
    public void setNumStreams(int Ns) {
        this.NumSTREAMS=Ns;
        this.RusterPerStream = new ArrayList<HashMap<Integer,RusterNode>>(Ns);
        streamDT = new ArrayList<ArrayList<DecisionTreeNode>>(Ns);
        for (int o=0; o < Ns;o++)
        {
            this.RusterPerStream.add(new HashMap<Integer,RusterNode>());
            this.streamDT.add(new ArrayList<DecisionTreeNode>(Ns));
        }
    }

    public int getNumStreams()
    {
        return this.NumSTREAMS;
    }
    public void setNumOps(int NOps)
    {
        this.NumOps=NOps;
    }
    public void setOperatorLookUp(OperatorLookUp z)
	{
		this.OpLkUp=z;
	}
    public void setSTeMStreamData(HashMap<Integer, STeMData> sd) 
    {
        this.STeMStreamData=sd;
    }
    public void setExecutionDecisionTree(ArrayList<node> d)
    {
        this.edt=d;
    }
    public void setSendOff(int so)
    {
        this.SendOff=so;
    }
    
  public int getSendOff()
  {
      return this.SendOff;
  }
    public void setTupleCountThreshold(int so)
    {
        this.TupleCountThreshold=so;
    }
    /**
     * Replaces the whole list; run() indexes it by stream id, so it needs NumSTREAMS entries.
     */
    public void setRusterPerStream(ArrayList<HashMap<Integer, RusterNode>> d)
    {
        this.RusterPerStream=d;
    }
    
    public ArrayList<HashMap<Integer, RusterNode>> getRusterPerStream()
    {
        return this.RusterPerStream;
    }

    /**
     * put overwrites any ruster already stored at index i for that stream.
     */
    public void AddRusterPerStream(int StreamId,int i,RusterNode d)
    {	
        HashMap<Integer,RusterNode> hmp = this.RusterPerStream.get(StreamId);
        hmp.put(i, d);
    }
    
    /**
     * Pads with nulls until index i exists, then sets it. Example: an empty list with i=3 grows to
     * four slots, with d at 3 and null at 0 to 2.
     */
    public void AddDTNodePerStream(int StreamId,int i,DecisionTreeNode d)
    {	
        ArrayList<DecisionTreeNode> dt=this.streamDT.get(StreamId);
        while (dt.size() < (i+1))
            dt.add(null);
            dt.set(i, d);
    }

    public ArrayList<ArrayList<DecisionTreeNode>> getStreamDT()
    {
        return this.streamDT;
    }
    
    
    /**
     * Overwrites any count already stored for that stream.
     */
    public void AddSTREAMWindowCount(int streamId, int val)
    {
        this.STREAMWindowCount.put(streamId, val);
    }
    
    public HashMap<Integer,Integer> getSTREAMWindowCount()
    {
        return this.STREAMWindowCount;
    }
    // Builds a signature of how many tuples of the sample are classified to each route
    public String GetCountBasedClassificationSignature(int streamId, ArrayList currentSample, Hashtable hashSTQMRouteSignaturesGlobalStorage, Hashtable<Integer,ArrayList> hashCurrentSampleClassificationTuples)
    { 
    	String currSignature="";
    	Hashtable<Integer,Integer> hashCurrentSampleClassification = new Hashtable<Integer,Integer>();
    	node root=edt.get(streamId);
    	
    	// Each sample tuple is classified and counted by RusterId. The first tuple for a route
    	// puts a new list in the caller's table, replacing any list already under that key; later
    	// tuples append to it.
    	for (int i=0; i < currentSample.size();i++)
    	{
    		XATTuple currTuple = (XATTuple)currentSample.get(i);
    		RusterNode classifiedRoute = classifyTuple(currTuple, root);
    		int key = classifiedRoute.RusterId;
    		if (hashCurrentSampleClassification.containsKey(key))
    		{
    			int count = Integer.parseInt(hashCurrentSampleClassification.get(key).toString());
    			count++;
    			hashCurrentSampleClassification.put(key, count);
    			ArrayList tuplesToCurrentRoute = hashCurrentSampleClassificationTuples.get(key);
    			tuplesToCurrentRoute.add(currTuple);
    		}
    		else
    		{
    			int count = 1;
    			hashCurrentSampleClassification.put(key, count);
    			//new ArrayList and push current XATTuple
    			ArrayList tuplesToCurrentRoute = new ArrayList();
    			tuplesToCurrentRoute.add(currTuple);
    			hashCurrentSampleClassificationTuples.put(key, tuplesToCurrentRoute);
    			
    		}
    	}
        	
    	String streamIdStr = (new Integer(streamId)).toString();
    	// The storage must hold an entry keyed by the stream id as a decimal string, and its route
    	// ids must parse as integers.
    	Hashtable hashStreamRoutesSignatures = (Hashtable)hashSTQMRouteSignaturesGlobalStorage.get(streamIdStr);
        ArrayList arrRoutes = new ArrayList();
        Enumeration eStreamRoutes = hashStreamRoutesSignatures.elements();
        while (eStreamRoutes.hasMoreElements())
        	arrRoutes.add(eStreamRoutes.nextElement());
        // The comparator's order fixes the order of route entries in the signature. Stored routes
        // that the sample never hit get a count of 0, while sample routes absent from storage are
        // left out. Example: stored routes 1 and 2, with 3 sample tuples on route 1, give "1:3
        // 2:0".
        Collections.sort(arrRoutes,new RouteSignatureComparator());
        
        for (int i=0; i < arrRoutes.size(); i++)
        {
        	RouteSignatureStorage rss = (RouteSignatureStorage)arrRoutes.get(i);
        	int count =0;
        	if (hashCurrentSampleClassification.containsKey(Integer.parseInt(rss.GetRouteId())))
        	{
        		count = Integer.parseInt(hashCurrentSampleClassification.get(Integer.parseInt(rss.GetRouteId())).toString());
        		currSignature+= rss.GetRouteId() + ":" +count +" ";
        	}
        	else
        	{
        		currSignature+= rss.GetRouteId() + ":" +"0"+" ";
        	}

        }
        // Drops the trailing space; the result stays empty when the stream has no stored routes.
        if (currSignature.length() > 0)
        {
        	currSignature =  currSignature.substring(0, currSignature.length() - 1);
        }
        
        
        return currSignature;
    }
    public String GetSplittingCriteriaClassificationSignature(int streamId, ArrayList currentSample,String strDecisionTreeHeader)
    {     
    	String currentSampleSignature = "" + strDecisionTreeHeader;
    	String currSignature="";
    	Hashtable<Integer,Integer> hashCurrentSampleClassification = new Hashtable<Integer,Integer>();
    	node root=edt.get(streamId);
    	
    	// Tallies the sample per route in the same way as the count-based signature, but keeps
    	// only the counts and no tuple lists.
    	for (int i=0; i < currentSample.size();i++)
    	{
    		XATTuple currTuple = (XATTuple)currentSample.get(i);
    		RusterNode classifiedRoute = classifyTuple(currTuple, root);
    		int key = classifiedRoute.RusterId;
    		if (hashCurrentSampleClassification.containsKey(key))
    		{
    			int count = Integer.parseInt(hashCurrentSampleClassification.get(key).toString());
    			count++;
    			hashCurrentSampleClassification.put(key, count);
    		}
    		else
    		{
    			int count = 1;
    			hashCurrentSampleClassification.put(key, count);
    			
    		}
    	}
        return currSignature;
    }
    
    
    public String GetPercentBasedClassificationSignature(int streamId, ArrayList currentSample, Hashtable hashSTQMRouteSignaturesGlobalStorage, Hashtable<Integer,ArrayList> hashCurrentSampleClassificationTuples)
    { 
    	String currSignature="";
    	Hashtable<Integer,Integer> hashCurrentSampleClassification = new Hashtable<Integer,Integer>();
    	node root=edt.get(streamId);
    	
    	// Classifies and groups the sample exactly as the count-based signature does, so the
    	// caller's tuple table is updated the same way.
    	for (int i=0; i < currentSample.size();i++)
    	{
    		XATTuple currTuple = (XATTuple)currentSample.get(i);
    		RusterNode classifiedRoute = classifyTuple(currTuple, root);
    		int key = classifiedRoute.RusterId;
    		if (hashCurrentSampleClassification.containsKey(key))
    		{
    			int count = Integer.parseInt(hashCurrentSampleClassification.get(key).toString());
    			count++;
    			hashCurrentSampleClassification.put(key, count);
    			ArrayList tuplesToCurrentRoute = hashCurrentSampleClassificationTuples.get(key);
    			tuplesToCurrentRoute.add(currTuple);
    		}
    		else
    		{
    			int count = 1;
    			hashCurrentSampleClassification.put(key, count);
    			//new ArrayList and push current XATTuple
    			ArrayList tuplesToCurrentRoute = new ArrayList();
    			tuplesToCurrentRoute.add(currTuple);
    			hashCurrentSampleClassificationTuples.put(key, tuplesToCurrentRoute);
    			
    		}
    	}
        	
    	String streamIdStr = (new Integer(streamId)).toString();
    	Hashtable hashStreamRoutesSignatures = (Hashtable)hashSTQMRouteSignaturesGlobalStorage.get(streamIdStr);
        ArrayList arrRoutes = new ArrayList();
        Enumeration eStreamRoutes = hashStreamRoutesSignatures.elements();
        while (eStreamRoutes.hasMoreElements())
        	arrRoutes.add(eStreamRoutes.nextElement());
        Collections.sort(arrRoutes,new RouteSignatureComparator());
        
        for (int i=0; i < arrRoutes.size(); i++)
        {
        	RouteSignatureStorage rss = (RouteSignatureStorage)arrRoutes.get(i);
        	int count =0;
        	if (hashCurrentSampleClassification.containsKey(Integer.parseInt(rss.GetRouteId())))
        	{
        		count = Integer.parseInt(hashCurrentSampleClassification.get(Integer.parseInt(rss.GetRouteId())).toString());
        		// Integer division truncates: 1 tuple out of a sample of 3 gives 33. An empty
        		// sample hits no route, so this division is never reached and every entry is 0.
        		int percent = count * 100 / currentSample.size();
        		currSignature+= rss.GetRouteId() + ":" +percent +" ";
        	}
        	else
        	{
        		currSignature+= rss.GetRouteId() + ":" +"0"+" ";
        	}

        }
        if (currSignature.length() > 0)
        {
        	currSignature =  currSignature.substring(0, currSignature.length() - 1);
        }
        
        
        return currSignature;
    }
}
