package edu.wpi.cs.dsrg.xmldb.xat.common.operator.state;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Encapsulates a state: Keeps track of stored tuples, as well as total number of stored tuples ever.
 */
public class WFIFOState extends WOperatorState implements Serializable {

	/**
	 * Counts the tuples held now; totalNumTuples is kept separately by inserts, probe removals and purges.
	 */
	public int getStateSize(){
		return statetuples.size();
	}

    /**
     * Tuples are kept in arrival order: index 0 is the earliest and the last index the latest. The
     * earliest and latest getters and the prefix purge rely on this.
     */
    private ArrayList statetuples = new ArrayList();   
       
    /**
     * Constructs an empty state
     */
    public WFIFOState() {
    }
    
    /**
     * Constructs a new state for the given operator
     */
    public WFIFOState(XATStreamOperator op) {
    	setOperator(op);
    }
    
    /**
     * Constructs a new state for the given operator, 
     * taking over the schema of the given old state
     */
    public WFIFOState(WFIFOState oldstate, XATStreamOperator newop) {    	
    	super(oldstate, newop);
    	setOperator(newop);
    	// The new state shares the old state's schema object.
    	stateSchema = oldstate.stateSchema;
    }
    
    public void clearState(){
    	statetuples.clear();
    	totalNumTuples = 0;
    }
    
    /**
     * Returns true if all old tuples are purged, i.e. every tuple in the state is new
     * @return
     */
    public boolean checkAllOldTuplePurged(){
    	// An empty state counts as fully purged and sets allOldPurged.
    	if(totalNumTuples == 0) {
    		allOldPurged = true;
    		return true;
    	}
    	for(int i=0;i<totalNumTuples;i++){
    		if(!((XATTuple)statetuples.get(i)).isNew()) 
    			return false;
    	}    		
    	allOldPurged = true;
    	return true;
    }
       
    /**
     * Returns the timestamp of the earliest tuple, or null if the state is empty
     */
    public long[] getEarlistTimeStamp(){
    	if (totalNumTuples > 0)
    		return ((XATTuple)statetuples.get(0)).getTimeStamp();
    	else
    		return null;
    }
    
    public XATTuple getEarlistTuple(){
    	if (totalNumTuples > 0)
    		return (XATTuple)statetuples.get(0);
    	else
    		return null;
    }
    
    /**
     * Returns the timestamp of the latest tuple, or null if the state is empty
     */
    public long[] getLatestTimeStamp(){
    	if (totalNumTuples > 0)
    		return ((XATTuple)statetuples.get(totalNumTuples-1)).getTimeStamp();
    	else
    		return null;
    }
    
    public XATTuple getLatestTuple(){
    	if (totalNumTuples > 0)
    		return (XATTuple)statetuples.get(totalNumTuples-1);
    	else
    		return null;
    }
    
    /**
     * Returns all tuples of this state as an array
     */
    public XATTuple[] getAllStateTuples(){
    	// Fills a new array, so later changes to the list do not alter it; the tuples themselves
    	// are shared.
    	int size = statetuples.size();    	
    	XATTuple[] tuples = new XATTuple[size];
    	for(int i=0;i<size;i++)
    		tuples[i] = (XATTuple)statetuples.get(i);
    	return tuples;
    }
    
    /**
     * Returns the tuple at the given position
     */
    public XATTuple getStateTuple(int position){
    	// Throws IndexOutOfBoundsException when position is outside the list.
    	return (XATTuple)statetuples.get(position);
    }
    
    /**
     * Returns the list of all tuples inside this state
     */
    public ArrayList getStateTuples(){
    	// Returns the live list; changes made through it change this state.
    	return statetuples;
    }
    
    /**
     * Stores the indicated tuple in this state
     */
    public void insertTuple(XATTuple newTuple) {
        statetuples.add(newTuple);
        // Keeps totalNumTuples in step with the list for single inserts.
        totalNumTuples ++;
    }
    
    /**
     * Stores the indicated tuples in this state
     */
    public void insertTuple(XATTuple newTuples[]) {
    	// Tuples are appended in array order, keeping arrival order.
    	for(int i=0;i<newTuples.length;i++)
    		statetuples.add(newTuples[i]);    	
        totalNumTuples += newTuples.length;
    }

    /**
     * Stores the indicated tuples in this state
     */
    public void insertTuple(ArrayList newTuples) {
    	for(int i=0;i<newTuples.size();i++)
    		statetuples.add(newTuples.get(i));
        totalNumTuples += newTuples.size();        
    }
    
    /**
     * Purge tuples older than the coming tuple
     * @param newTuple
     */
    public void purgeByTuple(XATTuple newTuple){
    	if (newTuple == null)
    		return;

    	int count = 0;
    	for(int i=0;i<statetuples.size();i++) {
    		if(timeStampExpired(newTuple, (XATTuple)statetuples.get(i))) {
    			count ++;
    		} 
    		else {
    			if (count > 0) {
        			// Removes in one call the run of expired tuples just before i. Example:
        			// entries 0..2 expired and 3 kept gives count 3 at i=3, clears 0..2, and i
        			// drops to 0, where the kept tuple now sits.
        			statetuples.subList(i-count, i).clear();
        			totalNumTuples -= count;
        			// Moves i back by the removed count so the loop resumes at the kept tuple's
        			// new index instead of skipping entries.
        			i -= count;
        			count = 0;
    			}
    		}
    	}
    	if (count > 0) {
    		statetuples.subList(statetuples.size()-count, statetuples.size()).clear();
    		totalNumTuples -= count;
    	}
    }
    
    /**
     * Purge the leading run of tuples older than the coming tuple
     * @param newTuple
     */
    public void aggressivePurgeByTuple(XATTuple newTuple){
    	if (newTuple == null)
    		return;

    	int count = 0;
    	int i = 0;
    	// Stops at the first tuple that has not expired, so only a leading prefix is removed; this
    	// relies on older tuples sitting at the front. An expired tuple behind a live one stays.
    	for(i=0;i<statetuples.size();i++) {
    		if(timeStampExpired(newTuple, (XATTuple)statetuples.get(i))) {
    			count ++;
    		}
    		else
    			break;
    	}
    	if(count > 0) {
    		// The diagnostics print only when something was purged.
    		System.out.println("state size before purge = " + statetuples.size());    		
    		// One range clear removes the whole prefix of count tuples.
    		statetuples.subList(0, count).clear();
    		totalNumTuples -= count;
    		System.out.println("number of tuples purged = "+count);
    		System.out.println("state size after purge = " + statetuples.size());
    	}
    }
    
    /**
     * @return a String representation of this state
     */
    public String toString() {
        return "state " + stateID + " schema: " + stateSchema;
    }
    
    /**
     * Probes the indicated tuples against all elements stored in this state, given the
     * join condition in 'expression'.  'statepos' indicates where to insert the state tuple relative to the
     * probing tuple.
     * 
     * Extracts the fields that we'll output, and then returns a sequence of output tuples
     * @param tuples XATTuple[]
     * @param expression ExpressionStr
     * @param statepos int
     * @return XATTuple[]
     */
    public XATTuple[] probe(XATTuple tuples[], ExpressionStr expression, int statepos) {        
        int[][] outPositions = operator.getOutputPositions();
        // Only logs; the method carries on either way.
        if (operator.getOutputPositions().length<2 ){
        	System.err.println( "Cannot probe: operator reports less than 2 queues. Input queue count is " + operator.getInputQueueCount() + " .. first queue is " + operator.getInputQueue(0).getQueueName() );
        }     
        // Number of output cells, one timestamp each. Example: 2 positions from the first input
        // and 3 from the second give 5 cells.
        int outputsize = operator.getOutputPositions(0).length + operator.getOutputPositions(1).length;                
        ArrayList joinedtuples = new ArrayList();

        List tuplepair = new Vector();
        int i;

        long startpurgetime;
        long purgetotal = 0;
        long comparestart;
        long comparetotal = 0;
        
        XATTuple nextstatetuple;
        // Every probing tuple scans the whole state, and expired state tuples are dropped during
        // the scan, so later probing tuples in the same call see a smaller state.
        for(int x=0;x<tuples.length;x++){
        	XATTuple tuple = tuples[x];
        	for(i=0;i<statetuples.size();i++){        	
        		startpurgetime = System.currentTimeMillis();
        		nextstatetuple = (XATTuple)statetuples.get(i);
        		// clean up the old state tuples        	 
        		if(timeStampExpired(tuple, nextstatetuple)) {
        			// Removing at i shifts the next tuple into position i; the decrement keeps the
        			// loop from skipping it. totalNumTuples follows the removal.
        			statetuples.remove(i);
        			i--;
        			totalNumTuples --;
        			purgetotal += System.currentTimeMillis()-startpurgetime;
        		} 
        		else {
        			purgetotal += System.currentTimeMillis()-startpurgetime;
        			//probe the state tuples        		
        			tuplepair.clear();
        			// align the probed tuple in the same order of schema for join
        			if (statepos == 0) {
        				tuplepair.add(nextstatetuple);
        				tuplepair.add(tuple);
        			} 
        			else {
        				tuplepair.add(tuple);
        				tuplepair.add(nextstatetuple);
        			}
        			comparestart = System.currentTimeMillis();
        			// The expression must yield a Boolean; any other result throws
        			// ClassCastException here.
        			boolean matchmade = ((Boolean)expression.eval(tuplepair, operator)).booleanValue();
        			comparetotal += System.currentTimeMillis()-comparestart;

        			// the new tuple is created as:
        			// 1) timestamps are kept from each participating tuple
        			// 2) values are kept from the participating tuple only if the corresponding
        			// positions are listed in outPositions
        			// 3) the new tuple contains maximal latency between its upstream tuple and its earilest tuple
        			// 4) the new tuple contains minimal life span among its participants
        			if (matchmade) {
        				List newvalues = new Vector();
        				
        				// construct newtimes[]:
        				long[] newtimes = new long [outputsize];

        				int timeindex = 0;
        				// go through all tuples in the tuple pair
        				for (int j = 0; j < 2; j++) {
        					// go through each output position for a tuple
        					for (int k = 0; k < operator.getOutputPositions(j).length; k++) {
        						// add value for this attribute
        						newvalues.add(((XATTuple) tuplepair.get(j)).getCell(outPositions[j][k]));
        						// add timestamp for this attribute
        						newtimes[timeindex] = ((XATTuple) tuplepair.get(j)).getNthTimeStamp(outPositions[j][k]);
        						// increment new time index
        						timeindex++;
        					}
        				}

        				// construct new tuple:
        				XATTuple joinedtuple = new XATTupleImp(newvalues);

        				// construct the real latency
        				joinedtuple.setTimeStamp(newtimes);        		        					

        				// use the minimal time stamp length        				        					
        				long m1 = tuple.getMinTimeStamp();        					
        				long m2 = nextstatetuple.getMinTimeStamp();
        				// The joined tuple takes the smaller min of its two inputs. Example: mins
        				// 5 and 8 give 5.
        				joinedtuple.setMinTimeStamp(m1<m2?m1:m2);
        				// use maximual time stamp to determine the outdated tuples
        				m1 = tuple.getMaxTimeStamp();
        				m2 = nextstatetuple.getMaxTimeStamp();
        				// The joined tuple takes the larger max of its two inputs. Example: maxes
        				// 12 and 20 give 20.
        				joinedtuple.setMaxTimeStamp(m1>m2?m1:m2);
        				System.out.println(" Joined tuple: "+joinedtuple.toString());
        				
        				// add new tuple to result
        				joinedtuples.add(joinedtuple);	
        				// A joined tuple counts as new only when both inputs are new.
        				if(tuple.isNew() && nextstatetuple.isNew()) {
        					joinedtuple.setToNew(true);
        				} else {
        					joinedtuple.setToNew(false);
        				}
        			}
        		}
        	}  
        }
            
        // Typed array; empty when no pair matched.
        return (XATTuple[]) joinedtuples.toArray(new XATTuple[0]);
    }

    /**
     * Same as probe, except expiry is decided by purgeByTimeStamp and the purge and evaluation
     * times are printed at the end.
     */
    public XATTuple[] probeUsingTS(XATTuple tuples[], ExpressionStr expression, int statepos) {        
        int[][] outPositions = operator.getOutputPositions();
        if (operator.getOutputPositions().length<2 ){
        	System.err.println( "Cannot probe: operator reports less than 2 queues. Input queue count is " + operator.getInputQueueCount() + " .. first queue is " + operator.getInputQueue(0).getQueueName() );
        }
        int outputsize = operator.getOutputPositions(0).length + operator.getOutputPositions(1).length;                
        ArrayList joinedtuples = new ArrayList();

        List tuplepair = new Vector();
        int i;

        long startpurgetime;
        long purgetotal = 0;
        long comparestart;
        long comparetotal = 0;
        
        XATTuple nextstatetuple;
        for(int x=0;x<tuples.length;x++){
        	XATTuple tuple = tuples[x];
        	for(i=0;i<statetuples.size();i++){        	
        		startpurgetime = System.currentTimeMillis();
        		nextstatetuple = (XATTuple)statetuples.get(i);
        		// clean up the old state tuples        	 
        		if(purgeByTimeStamp(tuple, nextstatetuple)) {
        			statetuples.remove(i);
        			i--;
        			totalNumTuples --;
        			purgetotal += System.currentTimeMillis()-startpurgetime;
        		} 
        		else {
        			purgetotal += System.currentTimeMillis()-startpurgetime;
        			//probe the state tuples        		
        			tuplepair.clear();
        			// align the probed tuple in the same order of schema for join
        			if (statepos == 0) {
        				tuplepair.add(nextstatetuple);
        				tuplepair.add(tuple);
        			} 
        			else {
        				tuplepair.add(tuple);
        				tuplepair.add(nextstatetuple);
        			}
        			comparestart = System.currentTimeMillis();
        			boolean matchmade = ((Boolean)expression.eval(tuplepair, operator)).booleanValue();
        			comparetotal += System.currentTimeMillis()-comparestart;

        			// the new tuple is created as:
        			// 1) timestamps are kept from each participating tuple
        			// 2) values are kept from the participating tuple only if the corresponding
        			// positions are listed in outPositions
        			// 3) the new tuple contains maximal latency between its upstream tuple and its earilest tuple
        			// 4) the new tuple contains minimal life span among its participants
        			if (matchmade) {
        				List newvalues = new Vector();
        				
        				// construct newtimes[]:
        				long[] newtimes = new long [outputsize];

        				int timeindex = 0;
        				// go through all tuples in the tuple pair
        				for (int j = 0; j < 2; j++) {
        					System.out.println("WFIFO State: Output Positions" + operator.getOutputPositions(j).length);
        					// go through each output position for a tuple
        					for (int k = 0; k < operator.getOutputPositions(j).length; k++) {
        						// add value for this attribute
        						newvalues.add(((XATTuple) tuplepair.get(j)).getCell(outPositions[j][k]));
        						// add timestamp for this attribute
        						newtimes[timeindex] = ((XATTuple) tuplepair.get(j)).getNthTimeStamp(outPositions[j][k]);
        						// increment new time index
        						timeindex++;
        					}
        				}

        				// construct new tuple:
        				XATTuple joinedtuple = new XATTupleImp(newvalues);

        				// construct the real latency
        				joinedtuple.setTimeStamp(newtimes);        		        					

        				// use the minimal time stamp length        				        					
        				long m1 = tuple.getMinTimeStamp();        					
        				long m2 = nextstatetuple.getMinTimeStamp();
        				joinedtuple.setMinTimeStamp(m1<m2?m1:m2);
        				// use maximual time stamp to determine the outdated tuples
        				m1 = tuple.getMaxTimeStamp();
        				m2 = nextstatetuple.getMaxTimeStamp();
        				joinedtuple.setMaxTimeStamp(m1>m2?m1:m2);
        				
        				// add new tuple to result
        				joinedtuples.add(joinedtuple);	
        				if(tuple.isNew() && nextstatetuple.isNew()) {
        					joinedtuple.setToNew(true);
        				} else {
        					joinedtuple.setToNew(false);
        				}
        			}
        		}
        	}  
        }
                
        System.out.println("state probe: "+purgetotal+"ms purge, "+comparetotal+"ms eval");
            
        return (XATTuple[]) joinedtuples.toArray(new XATTuple[0]);
    }
    
    /**
     * All expressions are evaluated for each pair and their results ANDed. An empty array matches
     * every state tuple that is not purged.
     */
    public XATTuple[] probeUsingTSID(XATTuple tuples[], ExpressionStr[] expressions, int statepos) {        
        int[][] outPositions = operator.getOutputPositions();
        if (operator.getOutputPositions().length<2 ){
        	System.err.println( "Cannot probe: operator reports less than 2 queues. Input queue count is " + operator.getInputQueueCount() + " .. first queue is " + operator.getInputQueue(0).getQueueName() );
        }
        int outputsize = operator.getOutputPositions(0).length + operator.getOutputPositions(1).length;                
        ArrayList joinedtuples = new ArrayList();

        List tuplepair = new Vector();
        int i;

        long startpurgetime;
        long purgetotal = 0;
        long comparestart;
        long comparetotal = 0;
        
        XATTuple nextstatetuple;
        for(int x=0;x<tuples.length;x++){
        	XATTuple tuple = tuples[x];
        	System.out.println("\n\n use tuple "+tuple.toString()+"\t to probe");
        	for(i=0;i<statetuples.size();i++){        	
        		startpurgetime = System.currentTimeMillis();
        		nextstatetuple = (XATTuple)statetuples.get(i);
        		// clean up the old state tuples        	 
        		if(purgeByTimeStamp(tuple, nextstatetuple)) {
        			statetuples.remove(i);
        			i--;
        			totalNumTuples --;
        			purgetotal += System.currentTimeMillis()-startpurgetime;
        		} 
        		else {
        			purgetotal += System.currentTimeMillis()-startpurgetime;
        			//probe the state tuples        		
        			tuplepair.clear();
        			System.out.println("\ntuple pair");
        			// align the probed tuple in the same order of schema for join
        			if (statepos == 0) {
        				tuplepair.add(nextstatetuple);
        				System.out.println("first tuple "+nextstatetuple.toString());
        				tuplepair.add(tuple);
        				System.out.println("second tuple "+tuple.toString());
        			} 
        			else {
        				tuplepair.add(tuple);
        				tuplepair.add(nextstatetuple);
        			}
        			comparestart = System.currentTimeMillis();
        			boolean matchi;
        			boolean matchmade = true;
        			for(int kk=0;kk<expressions.length;kk++) {        			
        				// Each expression is evaluated even after an earlier one failed, since
        				// eval runs before the AND.
        				matchi = ((Boolean)expressions[kk].eval(tuplepair, operator)).booleanValue();        			
        				matchmade = matchmade && matchi;
        			}
        			System.out.println("Evaluation result "+matchmade);
        			comparetotal += System.currentTimeMillis()-comparestart;

        			// the new tuple is created as:
        			// 1) values are kept from the participating tuple only if the corresponding
        			// positions are listed in outPositions
        			// 2) the new tuple contains maximal latency between its upstream tuple and its earilest tuple
        			// 3) the new tuple contains minimal life span among its participants
        			if (matchmade) {
        				List newvalues = new Vector();
        				
        				// construct newtimes[]:
        				long[] newtimes = new long [outputsize];

        				int timeindex = 0;
        				// go through all tuples in the tuple pair
        				for (int j = 0; j < 2; j++) {
        					// go through each output position for a tuple
        					for (int k = 0; k < operator.getOutputPositions(j).length; k++) {
        						// add value for this attribute
        						newvalues.add(((XATTuple) tuplepair.get(j)).getCell(outPositions[j][k]));
        						newtimes[timeindex] = ((XATTuple) tuplepair.get(j)).getNthTimeStamp(outPositions[j][k]);
        						// increment new time index
        						timeindex ++;
        					}
        				}

        				// construct new tuple:
        				XATTuple joinedtuple = new XATTupleImp(newvalues);

        				// construct the real latency
        				joinedtuple.setTimeStamp(newtimes);        		        					

        				// use the minimal time stamp length        				        					
        				long m1 = tuple.getMinTimeStamp();        					
        				long m2 = nextstatetuple.getMinTimeStamp();
        				joinedtuple.setMinTimeStamp(m1<m2?m1:m2);
        				// use maximual time stamp to determine the outdated tuples
        				m1 = tuple.getMaxTimeStamp();
        				m2 = nextstatetuple.getMaxTimeStamp();
        				joinedtuple.setMaxTimeStamp(m1>m2?m1:m2);
        				System.out.println("In WFIFOState Joined Tuple: "+joinedtuple.toString());
        				
        				// add new tuple to result
        				joinedtuples.add(joinedtuple);	
        				if(tuple.isNew() && nextstatetuple.isNew()) {
        					joinedtuple.setToNew(true);
        				} else {
        					joinedtuple.setToNew(false);
        				}
        			}
                
        		}
        	}  
        }
            
        return (XATTuple[]) joinedtuples.toArray(new XATTuple[0]);
    }
    
    /**
     * Builds no joined tuples. It returns each matching pair, ordered by statepos, as a
     * two-element vector for probeMiddleQueueUsingTSID. The vector is empty when nothing matches.
     */
    public Vector probeLeftQueueUsingTSID(XATTuple tuple, ExpressionStr[] expressions, int statepos) {        
        int[][] outPositions = operator.getOutputPositions();
        int element;
        if (operator.getOutputPositions().length<2 ){
        	System.err.println( "Cannot probe: operator reports less than 2 queues. Input queue count is " + operator.getInputQueueCount() + " .. first queue is " + operator.getInputQueue(0).getQueueName() );
        }
        int outputsize = operator.getOutputPositions(0).length + operator.getOutputPositions(1).length;                
        ArrayList joinedtuples = new ArrayList();

        Vector tuplepair = new Vector();
        Vector middleTuples = new Vector();
        int i;

        long startpurgetime;
        long purgetotal = 0;
        long comparestart;
        long comparetotal = 0;
       
        XATTuple nextstatetuple;
        for(i=0;i<statetuples.size();i++){        	
        	startpurgetime = System.currentTimeMillis();
        	nextstatetuple = (XATTuple)statetuples.get(i);
        	// clean up the old state tuples        	 
        	if(purgeByTimeStamp(tuple, nextstatetuple)) {
        		statetuples.remove(i);
        		i--;
        		totalNumTuples --;
        		purgetotal += System.currentTimeMillis()-startpurgetime;
        	} 
        	else {
        		purgetotal += System.currentTimeMillis()-startpurgetime;
        		//probe the state tuples        		
        		tuplepair.clear();
        		// align the probed tuple in the same order of schema for join
        		if (statepos == 0) {
        			tuplepair.add(nextstatetuple);
        			tuplepair.add(tuple);
        		} 
        		else {
        			tuplepair.add(tuple);
        			tuplepair.add(nextstatetuple);
        		}
        		comparestart = System.currentTimeMillis();
        		boolean matchi;
        		boolean matchmade = true;
        		for(int kk=0;kk<expressions.length;kk++) {        			
        			matchi = ((Boolean)expressions[kk].eval(tuplepair, operator)).booleanValue();        			
        			matchmade = matchmade && matchi;
        		}
        		comparetotal += System.currentTimeMillis()-comparestart;

        		// keep a copy of each matching pair for probing the middle queue
        		if (matchmade) {
        			if (middleTuples.size()>0){
        				System.out.println("Before insertion middleTupple:");
        				for(element=0;element<middleTuples.size();element++){
        					System.out.println("confirm pairs");
        					Vector x = (Vector)middleTuples.get(element);
        					System.out.println(((XATTuple) x.get(0)).toString()+((XATTuple) x.get(1)).toString());
        				}
        			}
        			System.out.println("Before tuplepair\n \n");
        			System.out.println(((XATTuple) tuplepair.get(0)).toString()+((XATTuple) tuplepair.get(1)).toString());

        			// The pair vector is cleared and refilled for every state tuple, so a clone is
        			// stored. Without it every stored entry would be the same vector holding only
        			// the last pair. The clone is shallow and shares the tuples.
        			middleTuples.add(tuplepair.clone());
        			System.out.println("After insertion middle Pari\n \n");
        			
        			if (middleTuples.size()>0){
        				for(element=0;element<middleTuples.size();element++){
        					System.out.println("confirm pairs");
        					Vector x = (Vector)middleTuples.get(element);
        					System.out.println(((XATTuple) x.get(0)).toString()+((XATTuple) x.get(1)).toString());
        				}
        			}
        		}
                
        	}
        }  
        if (middleTuples.size()>0){
        	System.out.println("\n final confirm pairs");
        	for(element=0;element<middleTuples.size();element++){        	        	
        		Vector x = (Vector)middleTuples.get(element);
        		System.out.println(((XATTuple) x.get(0)).toString()+((XATTuple) x.get(1)).toString());
        	}
        	return middleTuples;
        }
            
        return middleTuples;
    }

    /**
     * Each entry of tuplePairList is a pair from probeLeftQueueUsingTSID. A state tuple joins it
     * when every expression holds for both (first, state) and (state, second). Output holds cells
     * from all three tuples, so the operator must report three output position lists.
     */
    public XATTuple[] probeMiddleQueueUsingTSID(Vector tuplePairList, ExpressionStr[] expressions, int statepos) {        
        int[][] outPositions = operator.getOutputPositions();        
        if (operator.getOutputPositions().length<2 ){
        	System.err.println( "Cannot probe: operator reports less than 2 queues. Input queue count is " + operator.getInputQueueCount() + " .. first queue is " + operator.getInputQueue(0).getQueueName() );
        }
        int outputsize = operator.getOutputPositions(0).length + operator.getOutputPositions(1).length + operator.getOutputPositions(2).length;
        ArrayList joinedtuples = new ArrayList();
        
        int i, j, k;

        long startpurgetime;
        long purgetotal = 0;
        long comparestart;
        long comparetotal = 0;
       
        XATTuple nextstatetuple;
               
        Iterator it = tuplePairList.iterator();                
        while(it.hasNext()) {        	
        	Vector pair = (Vector)it.next();
        	XATTuple[] tuplePair = new XATTuple[pair.size()];
        	// The last tuple of the pair decides expiry. For the two-element pairs from
        	// probeLeftQueueUsingTSID this is index 1.
        	int rightPos = pair.size()-1;
        	for(j=0;j<pair.size();j++){
        		tuplePair[j] = (XATTuple)pair.get(j);  
        	}        	        	

        	Vector leftPair = new Vector();
        	Vector rightPair = new Vector();
        	Vector newTuplePair = new Vector();
        
        	for(i=0;i<statetuples.size();i++){        	
        		startpurgetime = System.currentTimeMillis();
        		nextstatetuple = (XATTuple)statetuples.get(i);
        		// clean up the old state tuples        	 
        		if(purgeByTimeStamp(tuplePair[rightPos], nextstatetuple)) {
        			statetuples.remove(i);
        			i--;
        			totalNumTuples --;
        			purgetotal += System.currentTimeMillis()-startpurgetime;
        		} 
        		else {
        			purgetotal += System.currentTimeMillis()-startpurgetime;
        			//probe the state tuples        		
        			leftPair.clear();
        			rightPair.clear();

        			// Each sub-pair puts the state tuple between the two pair tuples, so every
        			// expression sees it once on each side.
        			leftPair.add(tuplePair[0]);
        			leftPair.add(nextstatetuple);
        			rightPair.add(nextstatetuple);
        			rightPair.add(tuplePair[1]);        			
        			
        			comparestart = System.currentTimeMillis();
        			boolean left,right;
        			boolean matchmade = true;
        			for(int kk=0;kk<expressions.length;kk++) {        			
        				left = ((Boolean)expressions[kk].eval(leftPair, operator)).booleanValue();        			
        				right = ((Boolean)expressions[kk].eval(rightPair, operator)).booleanValue();        			
        				matchmade = matchmade && left && right;
        			}        			
        			comparetotal += System.currentTimeMillis()-comparestart;

        			// the new tuple is created as:
        			// 1) values are kept from the participating tuple only if the corresponding
        			// positions are listed in outPositions
        			// 2) the new tuple contains maximal latency between its upstream tuple and its earilest tuple
        			// 3) the new tuple contains minimal life span among its participants
        			if (matchmade) {
        				newTuplePair.clear();
        				// The order first, state, second matches outPositions[0], [1] and [2].
        				newTuplePair.add(tuplePair[0]);
        				newTuplePair.add(nextstatetuple);
        				newTuplePair.add(tuplePair[1]);
        				
        				List newvalues = new Vector();
        				// construct newtimes[]:
        				long[] newtimes = new long [outputsize];
        				int timeindex = 0;        				
        				// go through all tuples in the tuple triple
        				for (j = 0; j < 3; j++) {
        					// go through each output position for a tuple
        					for (k = 0; k < operator.getOutputPositions(j).length; k++) {
        						// add value for this attribute
        						newvalues.add(((XATTuple) newTuplePair.get(j)).getCell(outPositions[j][k]));
        						newtimes[timeindex] = ((XATTuple) newTuplePair.get(j)).getNthTimeStamp(outPositions[j][k]);
        						// increment new time index
        						timeindex ++;
        					}
        				}

        				System.out.println("out new tuple Pair: "+newTuplePair);
        				
        				// construct new tuple:
        				XATTuple joinedtuple = new XATTupleImp(newvalues);

        				// construct the real latency
        				joinedtuple.setTimeStamp(newtimes);        		        					

        				// use the minimal time stamp length        				        					
        				long m1 = tuplePair[1].getMinTimeStamp();        					
        				long m2 = nextstatetuple.getMinTimeStamp();
        				long m0 = tuplePair[0].getMinTimeStamp();
        				m1 = m1<m2?m1:m2;
        				joinedtuple.setMinTimeStamp(m0<m1?m0:m1);
        				// use maximual time stamp to determine the outdated tuples
        				m0 = tuplePair[0].getMaxTimeStamp();
        				m1 = tuplePair[1].getMaxTimeStamp();
        				m2 = nextstatetuple.getMaxTimeStamp();
        				m1 = m1>m2?m1:m2;
        				joinedtuple.setMaxTimeStamp(m0>m1?m0:m1);
        				System.out.println("\n generate Joined Tuple: "+joinedtuple.toString());
        				
        				// add new tuple to result
        				joinedtuples.add(joinedtuple);	
        				if(tuplePair[0].isNew() && tuplePair[1].isNew() && nextstatetuple.isNew()) {
        					joinedtuple.setToNew(true);
        				} else {
        					joinedtuple.setToNew(false);
        				}
        			}
                
        		}
        	}              	
        }
            
        return (XATTuple[]) joinedtuples.toArray(new XATTuple[0]);
    }

    public void copyStateContent(OperatorState newstate){
    	// Takes over the other state's list itself, so both states share one list afterward.
    	// Throws ClassCastException unless newstate is a WFIFOState.
    	statetuples = ((WFIFOState)newstate).statetuples;
    }
    
    /**
     * Purge tuples older than the coming tuple based on a given timestamp
     * @param newTuple
     */
    public void purgeByTuple(XATTuple newTuple, long overall_min){
    	if (newTuple == null )
    		return;

    	int count = 0;
    	for(int i=0;i<statetuples.size();i++) {
    		if(timeStampExpired(newTuple, (XATTuple)statetuples.get(i), overall_min)) {
    			count ++;
    		} 
    		else {
    			if (count > 0) {
    				// Same run removal as the single-argument purge, with expiry also judged
    				// against overall_min.
    				statetuples.subList(i-count, i).clear();
    				totalNumTuples -= count;
    				i -= count;
    				count = 0;
    			}
    		}
    	}
    	if (count > 0) {
    		statetuples.subList(statetuples.size()-count, statetuples.size()).clear();
    		totalNumTuples -= count;
    	}
    }

}
