/*
 * Runs a multi-way stream join: for each input stream it dequeues up to five tuples, inserts each
 * into that stream's MJoinData state, and probes the other streams' states along the JoinEval path
 * registered for that stream. A first pass walks the path, keeping a table of matched tuples per
 * stream, and abandons the tuple when a probe finds nothing. If the last eval still matches, a
 * second pass rebuilds whole rows with ExtendResultsByMatches and merges each row into one output
 * tuple. setMJoinStreamData, setNumStreams, AddEval and then AddSTREAMPath must all run before
 * run(), because AddSTREAMPath reads Evals as it stands at that moment.
 */
package edu.wpi.cs.dsrg.Mjoin;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.XATMultiQueueWindowStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class MJoinProbeOperatorImp extends XATMultiQueueWindowStreamOperatorImp implements MJoinProbeOperator {

    /**
     * Sets how many inputs run() walks (ids 0 to NumSTREAMS-1) and the initial size of the
     * bound-stream set; while it is 0, run() processes no stream.
     */
    private int NumSTREAMS = 0; // number of diff STREAMs
    /**
     * Join state keyed by stream id: run() inserts each probe tuple into its own stream's entry
     * and probes the other entries, so a key is needed for every stream id in use.
     */
    private HashMap<Integer, MJoinData> MJoinStreamData;
    private ArrayList<Integer> MJoinStreamDataSTREAMIds;
    private HashMap<Integer, ArrayList<Integer>> STREAMPaths;  // STREAM Id and the list of Eval indeces that are applicable
    /**
     * For each stream id, the JoinEval objects of its path in probe order; run() calls size() on
     * the entry for every stream, so each stream needs a path before run().
     */
    private HashMap<Integer, ArrayList<JoinEval>> STREAMPathsEval;
    /**
     * Indexed by the eval id given to AddEval; unfilled ids hold blank JoinEval objects.
     */
    private ArrayList<JoinEval> Evals;

    public MJoinProbeOperatorImp(XATNode init) {
        super(init);

        MJoinStreamData = new HashMap<Integer, MJoinData>();
        MJoinStreamDataSTREAMIds = new ArrayList<Integer>();
        STREAMPaths = new HashMap<Integer, ArrayList<Integer>>();
        STREAMPathsEval = new HashMap<Integer, ArrayList<JoinEval>>();
        Evals = new ArrayList<JoinEval>();
    }

    /**
     * Destination that WriteToFile appends the per-stream result counts to.
     */
    String outFile = "C:\\Jordan\\Research\\QueryMesh\\execution_stats\\MJOIN_PROBE.txt";

    /**
     * Opens the file in append mode on every call and closes it in the finally block even if the
     * write fails; any exception is caught and only printed, so a logging failure does not
     * interrupt run().
     */
    public static void WriteToFile(String fileLocation, String stringToWrite, boolean doNewLine) {
		try {
			// Create file
			FileWriter fstream = new FileWriter(fileLocation, true);
			BufferedWriter out = new BufferedWriter(fstream);

			try {
				out.write(stringToWrite);
				if (doNewLine) {
					out.newLine();
				}
			} finally {
				// Close the output stream
				out.close();
			}
		} catch (Exception e) {// Catch exception if any
			System.err.println("Error: " + e.getMessage());
		}
	}

    /**
     * Returns false without dequeuing while the input or output schema is missing; otherwise
     * handles one batch per stream and returns true.
     */
    @Override
    public boolean run() throws Exception {

		XATQueueSchema inSchema;

		if ((inSchema = this.getInputQueue().getSchema()) == null) {
			// the input schema is not initialized yet, so return false to
			// dequeue more data from the input streams
			return false;
		}

		inSchema.getLength();
		
		// The output schema is set up lazily, once every input has its schema; till then nothing
		// is joined (results on a queue without a schema cannot be sent on).
		if (getOutputQueue().getSchema() == null)
			init();
		if (getOutputQueue().getSchema() == null)
			return false;

		
		// Batch size asked of each stream per call; the loop below uses tuples.length, so a
		// shorter batch is handled.
		int howMany = 5;

        for (int j = 0; j < NumSTREAMS; j++) {
			
        	int numResultsByStream = 0;
        	
        	System.out.println("\nProcessing stream [" + j + "]");
        	System.out.println("\t# of tuples in the queue: " + this.getInputQueue(j).getQueueSize());
	        XATTuple[] tuples = this.getInputQueue(j).dequeue(howMany, this);

	        MJoinData mjHash = MJoinStreamData.get(j);
	        System.out.println("\t# of tuples in the Mjoin hash: " + mjHash.TupleList.size());
	        
	        System.out.println("\tDequeued: " + tuples.length + " tuples.");
	        // find the path for this stream from Stream Evals 
	        int CurrentSTREAMId = j;

	        // Probe order for tuples of stream j, as registered by AddSTREAMPath.
	        ArrayList<JoinEval> CurrentStreamEvalList = this.STREAMPathsEval.get(CurrentSTREAMId);

		        for (int i = 0; i < tuples.length; i++) {
		        	
		        	// compute each tuple one by one to help with monitoring
		        	
		            XATTuple ProbeTuple = tuples[i];
		            // Stamping the tuple with j makes the next lookup return stream j's own state;
		            // inserting before probing lets later tuples from other streams find it.
		            ProbeTuple.setStreamID(j);

		            MJoinData mjsd = MJoinStreamData.get(ProbeTuple.getStreamID());
		            mjsd.Insert(ProbeTuple);

		            // Streams already bound for this probe tuple, starting with its own stream;
		            // this decides which side of each eval does the probing.
		            BitSet inAnswer = new BitSet(NumSTREAMS); 
	            	inAnswer.clear();
	            	inAnswer.set(CurrentSTREAMId, true);
		            boolean bAnswerFound = true;
		            boolean bFirstStream = true;
                        
		            boolean bProducedCompleteResults = false;
		            boolean bReproduceResults = true;
                        
		            ArrayList<MJoinTuple> result = null;
		            ArrayList<XATTuple> r = null;

                            // Maps a stream id to a table keyed 0..n-1 of that stream's matched
                            // tuples so far, seeded with the probe tuple under key 0 for its own
                            // stream.
                            Hashtable resultsByStreamHash = new Hashtable();
                            Hashtable intermResultsHash = new Hashtable();
                            intermResultsHash.put(0, ProbeTuple); // putting the tuple with hashkey 0 - first tuple
                            resultsByStreamHash.put(CurrentSTREAMId, intermResultsHash);

		            String tabs = "";
			        for (int b = 0; b < CurrentStreamEvalList.size(); b++) {
		                
			            tabs += "  ";
		                JoinEval procStreamIndex = CurrentStreamEvalList.get(b);
		                int proberStream = 0;
		                int probeeStream = 0;
		                int proberIndex = 0;
		                int probeeIndex = 0;
		                
		                
		                // If StreamId1 is already bound, it probes into StreamId2; otherwise the
		                // eval is flipped. Example: eval (2, idx a, 0, idx b) for a tuple of
		                // stream 0 makes 0 the prober on index b and 2 the probee on index a.
		                if (inAnswer.get(procStreamIndex.StreamId1)) {
		                    proberStream = procStreamIndex.StreamId1;
		                    probeeStream = procStreamIndex.StreamId2;
		                    proberIndex = procStreamIndex.Index1;
		                    probeeIndex = procStreamIndex.Index2;
		                } else {     // stream 2
		                    proberStream = procStreamIndex.StreamId2;
		                    probeeStream = procStreamIndex.StreamId1;
		                    proberIndex = procStreamIndex.Index2;
		                    probeeIndex = procStreamIndex.Index1;
		                }

		                System.out.println(tabs + "(" + proberStream + " join " + probeeStream + "):");

		                	MJoinData mjHashProber = MJoinStreamData.get(proberStream);
		                	MJoinData mjHashProbee = MJoinStreamData.get(probeeStream);
			        		System.out.println("\t# of tuples in the Mjoin PROBER: " + mjHashProber.TupleList.size());
			        		System.out.println("\t# of tuples in the Mjoin PROBEE: " + mjHashProbee.TupleList.size());

		                // The first eval probes with the probe tuple itself; later evals probe
		                // with every tuple stored for the prober stream.
		                if (bFirstStream) {
		                	
		                	r = this.MJoinStreamData.get(probeeStream).Probe(ProbeTuple, proberIndex, probeeIndex);
		                    inAnswer.set(probeeStream, true);
		                    
		                    
		                    // A null probe means no match, so the tuple yields no output and the
		                    // path stops.
		                    if (r == null) { 
		                    	bFirstStream = true; 
		                    	// no need to continue with the eval
		                        bReproduceResults = false;
		                        
		                        System.out.println(tabs + "\t" + "0 results");
		                        break;
		                    } 
		                    else { 
		                    	bFirstStream = false; 
		                    	// store a pointer to the first results 
		                    	
		                    	intermResultsHash = new Hashtable();
		                    	
		                    	for (int d=0; d < r.size(); d++)
		                    	{
		                    		intermResultsHash.put(d, r.get(d));
		                    	}
		                    	resultsByStreamHash.put(probeeStream, intermResultsHash);
		                    	
		                    	// A one-eval path is complete as soon as its only probe matches.
		                    	if (b == CurrentStreamEvalList.size() - 1) {
		                    		bProducedCompleteResults = true;
		                    	}
		                    	
		                    	System.out.println(tabs + "  " + r.size() + " results");
	                        }
		                    
		                } 
		                
		                else {
		                	int numIntermRedultsProduced = 0; // if 0 will not be set to true
		                	
		                	// No table exists when no earlier eval produced matches for the prober
		                	// stream; the path is abandoned then.
		                	Hashtable intermResults = (Hashtable) resultsByStreamHash.get(proberStream);
		                	if (intermResults == null) {
		                	
		        				bReproduceResults = false;
		            			System.out.println("want to catch this");
		            			break;
		                	}
		                	
		                	Enumeration keys = intermResults.keys();
		        	        ArrayList<XATTuple> rInterm = null;
		        	        int w = 1;
		        	        
		        	        // Each key is probed separately. The matches of every prober tuple are
		        	        // gathered in one table stored for probeeStream.
		        	        while (keys.hasMoreElements()) {
		                           
		        	        	System.out.print(w++ + ". ");
			                    // Keys were stored as Integer and are read back through their
			                    // string form.
			                    int key = Integer.parseInt(keys.nextElement().toString());
			
			                    XATTuple intermProbeTuple = (XATTuple) intermResults.get(key);
			                    rInterm = this.MJoinStreamData.get(probeeStream).Probe(intermProbeTuple, proberIndex, probeeIndex);

			                    if (rInterm == null) {
				                    
				                    System.out.println(tabs + "  " + "0 results");
			                    }
			                    else {
		
				                    System.out.println(tabs + "  " + rInterm.size() + " results");
			                    }    	        
		        	         
		                	if (rInterm != null) {
		                		
		                        inAnswer.set(probeeStream, true);

		                        // deal with intermediate results here
		                        
		                        if (numIntermRedultsProduced == 0) {
		                        	// The table is created only at the first match, so matches of
		                        	// later prober tuples accumulate in it.
		                        	intermResultsHash = new Hashtable();
		                        }
		                    
		                    	for (int d=0; d < rInterm.size(); d++)
		                    	{
		                    		// The running offset keeps keys contiguous: prober tuples with
		                    		// 2 and then 3 matches fill keys 0,1 and then 2,3,4.
		                    		intermResultsHash.put(numIntermRedultsProduced + d, rInterm.get(d));
		                    	}
		                    	
		                    	// we have to put the resultHashTable in the main Hash Table
		                    	// first in order to keep old entries while adding new ones
		                    		
		                    	resultsByStreamHash.put(probeeStream, intermResultsHash);
		                        
		
		                        if (b == CurrentStreamEvalList.size() - 1) {
		                            bProducedCompleteResults = true;
		                        }
		
		                        numIntermRedultsProduced += rInterm.size();
		                    	} // if
		                	} // while
		                
		                	// No prober tuple matched anywhere, so no complete answer can exist
		                	// and the path stops.
		                	if (numIntermRedultsProduced == 0) {
		                		bReproduceResults = false;
		                		break;
		                	}
		                	
		                } // else
		        } // for
		            
		    		
		            // True only if the eval loop did not break; the size of each stream's table is
		            // printed and appended to outFile.
		            if (bReproduceResults) {
		                    System.out.println("Iterating through results...");
		                    Enumeration keys = resultsByStreamHash.keys();
		                    while (keys.hasMoreElements()) {
		                        int key = Integer.parseInt(keys.nextElement().toString());
		                        
		                    	Hashtable irHash = (Hashtable) resultsByStreamHash.get(key);
		                        String numImResults = key + "--> number of results is " + irHash.size();
		                        System.out.println(numImResults);
		                        
		                    	WriteToFile(outFile, numImResults, true);	
		                    }
		                }
		            
		            // Joins the answer again, eval by eval, and counts its rows.
		            if (bProducedCompleteResults) {
			           // The per-stream tables flatten the matches and lose which tuple matched
			           // which, so the rows are rebuilt from the states by probing again.
			           System.out.println("Complete results were produced.");
		                    
			            int proberStream = 0;
		                int probeeStream = 0;
		                int proberIndex = 0;
		                int probeeIndex = 0;
			            
			            // calculate the number of physical tuples
                                int totalPhysicalCAPEOutputTuplesCount = 0;
		                
		                ArrayList arrayOfResults = new ArrayList();
		                
                                // Reset so that each eval's direction in this pass depends only on
                                // the streams bound so far here.
                                inAnswer.clear();
                                inAnswer.set(CurrentSTREAMId, true);
                                
			    		// The rows start with the probe tuple alone; rowStreams gives the stream of
			    		// each position in a row.
			    		ArrayList<Integer> rowStreams = new ArrayList<Integer>();
			    		// rowStreams stays aligned with the row columns because each new stream is
			    		// appended to it right after its column is added.
			    		rowStreams.add(CurrentSTREAMId);
                                
			    		ArrayList resultContent = new ArrayList();
		                resultContent.add(ProbeTuple);
		                arrayOfResults.add(resultContent);
			            
	                    for (int c = 0; c < CurrentStreamEvalList.size(); c++) {
	                        JoinEval procStreamIndex = CurrentStreamEvalList.get(c);
	                            
	                            // If StreamId2 is unbound, StreamId1 is the bound side and probes
	                            // with its column; otherwise the else branch probes from
	                            // StreamId2, and the assert (checked only with assertions enabled)
	                            // expects StreamId1 unbound.
	                            if (!inAnswer.get(procStreamIndex.StreamId2)) {

	                            inAnswer.set(procStreamIndex.StreamId2, true);

	                            arrayOfResults = ExtendResultsByMatches(arrayOfResults, rowStreams.indexOf(procStreamIndex.StreamId1),
	                            		procStreamIndex.Index1, procStreamIndex.StreamId2, procStreamIndex.Index2);
	                            rowStreams.add(procStreamIndex.StreamId2);
	                            	
	                            	}
	                            	
	                            else {
	    		                	assert !inAnswer.get(procStreamIndex.StreamId1);
	                            
	                            inAnswer.set(procStreamIndex.StreamId1, true);

	                            arrayOfResults = ExtendResultsByMatches(arrayOfResults, rowStreams.indexOf(procStreamIndex.StreamId2),
	                            		procStreamIndex.Index2, procStreamIndex.StreamId1, procStreamIndex.Index1);
	                            rowStreams.add(procStreamIndex.StreamId1);
	                            
	                            }
		                }
		            	// for
	                    
	                    totalPhysicalCAPEOutputTuplesCount = arrayOfResults.size();
	                    
	                    // push the results into the output queue
						XATTuple[] outputTuples = new XATTuple[totalPhysicalCAPEOutputTuplesCount];
						numResultsByStream += totalPhysicalCAPEOutputTuplesCount;

						for (int f = 0; f < totalPhysicalCAPEOutputTuplesCount; f++) {
							// A row holds its tuples in binding order (rowStreams); they are joined
							// in stream id order, the order of the inputs in the output schema.
							ArrayList row = (ArrayList) arrayOfResults.get(f);
							// The path must bind every stream id from 0 to NumSTREAMS-1, since
							// indexOf returns -1 for an unbound id and row.get then throws.
							XATTuple tuple = (XATTuple) row.get(rowStreams.indexOf(0));
							for (int s = 1; s < NumSTREAMS; s++)
								tuple = XATTupleImp.combineTuples(tuple, (XATTuple) row.get(rowStreams.indexOf(s)));

							// Each complete row becomes one merged output tuple.
							this.getOutputQueue().enqueue(tuple, this);
						}
	                 
	                 String numResults = "value of totalPhysicalCAPEOutputTuplesCount is " + totalPhysicalCAPEOutputTuplesCount;
	                 System.out.println(numResults);
	                 
	                 totalPhysicalCAPEOutputTuplesCount = 0;
	                 
		            } // if
		            
		        }
	            
	                 // Total rows produced by this stream's whole batch, printed and logged.
	                 String numResults = "number of results for stream " +  j + " is " + numResultsByStream;
	                 System.out.println(numResults);
	                 WriteToFile(outFile, numResults, true);
		    } // for2

		    // Appends an empty line to close this call's group of counts in the log.
		    WriteToFile(outFile, "", true);
		    
            System.gc();

            return true;

	}
    
	/**
	 * Returns a new list: each partial result once for every match that its tuple at boundPos
	 * finds in the state of newStream. For example, 2 partial results whose tuples find 1 and 2
	 * matches give 3 rows, each a copy with one match appended.
	 */
	private ArrayList ExtendResultsByMatches(ArrayList arrayOfResults, int boundPos, int boundIndex, int newStream, int newIndex) {

    	ArrayList newArrayOfResults = new ArrayList();
    	
            for (int i=0; i< arrayOfResults.size();i++)	{

        		ArrayList arrayListContent = (ArrayList) arrayOfResults.get(i);
        		ArrayList<XATTuple> rInterm = this.MJoinStreamData.get(newStream).Probe((XATTuple) arrayListContent.get(boundPos), boundIndex, newIndex);
        		// A null probe appends nothing, so that partial result is dropped from the
        		// returned list.
        		for (int d=0; rInterm != null && d < rInterm.size(); d++) {
        			// The copy keeps the same row from being shared across matches.
        			ArrayList newArrayListContent= new ArrayList();
        			newArrayListContent.addAll(arrayListContent);
        			newArrayListContent.add(rInterm.get(d));
        			newArrayOfResults.add(newArrayListContent);
        		}
        	}
        
		return newArrayOfResults;
	}

	/**
	 * These state hooks return constants and touch no state: false here and below, 0 from
	 * setStateID and null for the tooltip.
	 */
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
            return null;
	}

	public boolean finalizeOperation() {
		return false;
	}

    /**
     * Replaces the whole map; run() looks entries up by stream id, so keys must cover every id
     * from 0 to NumSTREAMS-1.
     */
    public void setMJoinStreamData(HashMap<Integer, MJoinData> mjd) {
        MJoinStreamData = mjd;
    }

    public void setNumStreams(int Ns) {
        NumSTREAMS = Ns;
    }

    public ArrayList<Integer> getSTREAMIds() {
        return MJoinStreamDataSTREAMIds;
    }


    /**
     * Pads Evals with blank entries up to Id and then replaces slot Id, so ids may arrive in any
     * order and a repeated Id overwrites. Example: on an empty list AddEval(2, ...) adds three
     * blanks and sets slot 2. Non-numeric index strings throw NumberFormatException.
     */
    public void AddEval(int Id, int StreamId1, String Index1, int StreamId2, String Index2) {

		while (Evals.size() <= Id) {
		
			JoinEval si = new JoinEval();
		    Evals.add(si);
		}
		
        JoinEval si = new JoinEval();
        si.StreamId1 = StreamId1;
        si.Index1 = Integer.parseInt(Index1);
        si.StreamId2 = StreamId2;
        si.Index2 = Integer.parseInt(Index2);
        Evals.set(Id, si);
    }


    /**
     * Path holds whitespace-separated eval ids, each resolved against Evals at this call: "0 2"
     * gives Evals[0] then Evals[2]. An unknown id throws, a later AddEval for the same id does not
     * reach this path, and a repeated StreamId replaces its earlier path.
     */
    public void AddSTREAMPath(int StreamId, String Path) {

        ArrayList<Integer> PathList = new ArrayList<Integer>();
        // Parse the path
        StringTokenizer st = new StringTokenizer(Path);
        while (st.hasMoreElements())
            PathList.add(Integer.valueOf(Integer.parseInt(st.nextElement().toString())));

        STREAMPaths.put(StreamId, PathList);

        // create a path of MJoinEval
        ArrayList<JoinEval> EvalList = new ArrayList<JoinEval>();
        for (int i = 0; i < PathList.size(); i++) {
            int Eval = PathList.get(i);
            EvalList.add(Evals.get(Eval));
        }
        
        STREAMPathsEval.put(StreamId, EvalList);

    }


    /**
     * Returns the list itself, so changes by the caller affect later AddSTREAMPath calls.
     */
    public ArrayList<JoinEval> getEvals() {
		return Evals;
    }

}
