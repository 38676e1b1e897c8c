/*
 * Joins two input streams over a hopping time window, keeping each side's tuples in a
 * WFIFOStateDeltaRecompute state (index 0 left, 1 right) that initState creates by reflection. run
 * dequeues a batch from both queues, merges it by maximum timestamp and hands each tuple to
 * processLeftTuple or processRightTuple. Those methods purge and update their own side's state.
 * When a tuple passes the window end, they probe the other state with every live tuple of their
 * side, flush the joined results plus a marker tuple to the output, clean both states and move the
 * window start forward. initState must run before run, since it builds the states and the stats
 * buffer.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleNegative;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleNegativeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.WFIFOStateDeltaRecompute;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.operator.Juggler.ComparableTupleValues.KeyInt;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * The window position lives in start, with windowSize and increment inherited; both processing
 * methods read and advance it, so a hop triggered from either side moves the window for both
 * states.
 */
public class WindowBinaryJoinOperatorD2C extends XATMultiQueueWindowStreamOperatorImp implements WindowBinaryDeltaRecomputeJoinOperator {

	// this property is used to track the output tuples that were generated but
	// not pushed out of the system yet
	private TuplesList outputQueueCache = null;
	/**
	 * Both lists are created lazily on the first processed tuple, using the output schema and
	 * ordered by "timestamp". During a hop outputQueueCache gathers the joined tuples before they
	 * are enqueued, and both lists are cleared at the end of each hop.
	 */
	private TuplesList outputQueueCacheDelta = null;

	/**
	 * When true, the default, a negative tuple is only used to purge its match and is not itself
	 * inserted into the state.
	 */
	private boolean OutputModeFlag = true;
	/**
	 * When false, the default, each processed tuple updates its side's state and the process
	 * methods return 0; when true, the state is left untouched and the number of joins produced by
	 * a hop is returned.
	 */
	private boolean InputModeFlag = false;

	/**
	 * Start of the current window in the tuples' timestamp units; a hop happens once a tuple's
	 * minimum timestamp exceeds start + windowSize, and each hop adds increment.
	 */
	private long start = 0;

	/**
	 * Created in initState; run appends one line per batch holding the start time in milliseconds,
	 * the end time and the batch's output count, tab separated.
	 */
	protected StringBuffer stats_string;

	/**
	 * Class name last passed to initState.
	 */
	String stateType = null;
	private ExpressionStr expression;

	public WindowBinaryJoinOperatorD2C(XATNode init) {
		super(init);
	}

	public ExpressionStr getExpression() {
		return expression;
	}

	/**
	 * Rows are indexed by input stream; the outer array is sized on first call by the number of
	 * schemas registered on the multi-input queue, so those schemas must be present by then.
	 */
	public synchronized void setOutputPositions(int i, int[] ithOutputPositions) {
		if (outputPositions == null)
			outputPositions = new int[getInputQueue().getSchemas().size()][];
		outputPositions[i] = ithOutputPositions;
	}

	public void init() {
		XATQueueSchema outSchema = getOutputQueue().getSchema();
		// The output schema is built only when absent or without columns: both input schemas are
		// registered on the multi-input queue and their columns are concatenated left then right.
		// For inputs named A (a1, a2) and B (b1) the output is named "#A#B" with columns a1, a2,
		// b1.
		if (outSchema == null || outSchema.getLength() == 0) {
			String schemaName = new String();
			outSchema = new XATQueueSchema();

			getInputQueue().addSchema(getInputQueue(0).getSchema());
			getInputQueue().addSchema(getInputQueue(1).getSchema());
			Iterator it = getInputQueue().getSchemas().iterator();
			XATQueueSchema inSchema;
			String inSchemaName;
			System.out.println("inputSchemas "
					+ getInputQueue().getSchemas().size());
			while (it.hasNext()) {
				inSchema = (XATQueueSchema) it.next();
				inSchemaName = inSchema.getName();
				schemaName += ("#" + inSchemaName);
				Iterator j = inSchema.getColNames().iterator();
				while (j.hasNext()) {
					outSchema.addColumn((String) j.next());
				}
			}
			outSchema.setName(schemaName);
			System.out.println("output schema= " + outSchema.toString());
			getOutputQueue().setSchema(outSchema);
		}

		// computeOutputPositions fills outputPositions, which the loop below reads, so it must
		// come first; with 2 and 1 columns per stream numOutputColumns ends at 3.
		computeOutputPositions();

		numOutputColsPerStream = new int[outputPositions.length];
		int i;
		int numCols;
		numOutputColumns = 0;
		for (i = 0; i < outputPositions.length; i++) {
			numCols = outputPositions[i].length;
			System.out.println("outputpositions "+ outputPositions[i].length);
			numOutputColsPerStream[i] = numCols;
			numOutputColumns += numCols;
		}
		System.out.println("# output columns" + numOutputColumns);
		this.setHasInit(true);
	}

	/**
	 * Returns false only when either input has no schema; every other path, including a caught
	 * exception, returns true. The one-sided branches return early, so only the two-sided branch
	 * and the case with both queues empty record elapsed time to the runtime file.
	 */
	public boolean run() {
		XATTuple leftTuple = null;
		XATTuple[] leftTuples = null;
		XATTuple rightTuple = null;
		XATTuple[] rightTuples = null;
		
		long timestart = System.nanoTime();
		int x;
		try {

			// if not in both schemas return false immediately
			if (getLeftInputQueue().getSchema() == null
					|| getRightInputQueue().getSchema() == null)
				return false;
			System.out.println("entered join operator");
			// Only a null output schema triggers init here; an empty one does not.
			if (getOutputQueue().getSchema() == null) {
				init();
			}
			
			// These window parameters are set on every call, overriding any inherited values:
			// windows span 3000 and move forward by 1000.
			this.increment = 1000;
			this.windowSize = 3000;
			
			int total;
			int totalOutput;

			XATQueue lQueue = getLeftInputQueue();
			XATQueue rQueue = getRightInputQueue();

			int size1 = lQueue.getQueueSize(this);
			int size2 = rQueue.getQueueSize(this);

			int lHowmany = 0;
			int rHowmany = 0;

			// A missing or non-numeric property makes parseInt throw, which the outer catch prints
			// before the runtime is recorded.
			int dequeueHowmany = Integer
					.parseInt(this.getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));

			System.out.println(this + "tuple to dequeue " + dequeueHowmany);

			totalOutput = 0;
			
			//if only R has tuples this is relevant
			if (size1 <= 0 && size2 > 0) {
				lHowmany = 0;
				// At most dequeueHowmany tuples are taken, e.g. 50 requested with 20 queued gives
				// 20.
				rHowmany = dequeueHowmany > size2 ? size2 : dequeueHowmany;
				try {
					// Failures while publishing the counts are printed and the batch still goes
					// ahead.
					lQueue.setProperty("DEQUEUED_TUPLE_COUNT", lHowmany + "");
					rQueue.setProperty("DEQUEUED_TUPLE_COUNT", rHowmany + "");
					setNumberOfPossibleOutputs(); /*take tuples to dequeue set them on the queues and get the output size*/
				} catch (Exception e) {
					System.out.println( e);
				}

				stats_string.append(System.currentTimeMillis() + "\t");
				// dequeue the right tuples
				rightTuples = rQueue.dequeue(rHowmany, this);
				System.out
						.println("processing right tuples (nothing on the left!)");
				for (x = 0; x < rightTuples.length; x++) {
					totalOutput += processRightTuple(rightTuples[x]);
				}
				stats_string.append(System.currentTimeMillis() + "\t"
						+ totalOutput + "\n");
				// Returns before the counts at the end are republished and before the runtime file
				// is written.
				return true;
			}
			else if (size2 <= 0 && size1 > 0) {
				rHowmany = 0;
				lHowmany = dequeueHowmany > size1 ? size1 : dequeueHowmany;
				try {
					lQueue.setProperty("DEQUEUED_TUPLE_COUNT", lHowmany + "");
					rQueue.setProperty("DEQUEUED_TUPLE_COUNT", rHowmany + "");
					setNumberOfPossibleOutputs();
				} catch (Exception e) {
					System.out.println(e);
				}

				stats_string.append(System.currentTimeMillis() + "\t");
				// dequeue the left tuples
				leftTuples = lQueue.dequeue(lHowmany, this);
				System.out
						.println("processing left tuples (nothing on the right!)");
				for (x = 0; x < leftTuples.length; x++) {
					totalOutput += processLeftTuple(leftTuples[x]);
				}
				stats_string.append(System.currentTimeMillis() + "\t"
						+ totalOutput + "\n");
				return true;
			}
			else if(size2 > 0 && size1 > 0){
				lHowmany = 0;
				rHowmany = 0;
				// Both queues share one budget, e.g. 10 requested with 4 left and 3 right queued
				// gives total 7.
				total = dequeueHowmany > (size1+size2) ? (size1+size2)
						: dequeueHowmany;

				stats_string.append(System.currentTimeMillis() + "\t");
				// Each pass refills whichever side's slot is empty, then processes one held tuple,
				// so at the loop end a tuple may still be held and is handled after it; with total
				// 2 and both queues large, three tuples are processed.
				for (x = 0; x < total; x++) {
					if (lHowmany < size1 && leftTuple == null) {
						// dequeue the left tuple
						leftTuple = lQueue.dequeue(this);
						lHowmany++;
					}
					if (rHowmany < size2 && rightTuple == null) {
						// dequeue the right tuple
						rightTuple = rQueue.dequeue(this);
						rHowmany++;
					}

					// Ties go to the right: left at 1500 and right at 1200 gives 300 >= 0, so the
					// right tuple goes first and its slot is refilled on the next pass. leftTuple
					// is dereferenced only after the first clause has ruled out null.
					if ((rightTuple != null && leftTuple == null)
							|| (rightTuple != null && ((leftTuple
									.getMaxTimeStamp() - rightTuple
									.getMaxTimeStamp()) >= 0))) {

						// process and reset the right tuple
						System.out.println("processing right tuples first!");
						totalOutput += processRightTuple(rightTuple);
						rightTuple = null;

					} else if ((leftTuple != null && rightTuple == null)
							|| (leftTuple != null && ((rightTuple
									.getMaxTimeStamp() - leftTuple
									.getMaxTimeStamp()) > 0))) {

						System.out.println("processing left tuples second");
						// process and reset the left tuple
						totalOutput += processLeftTuple(leftTuple);
						leftTuple = null;

					}
				}
				// A tuple still held when the loop budget ran out is processed here.
				if (leftTuple != null)
					totalOutput += processLeftTuple(leftTuple);
				if (rightTuple != null)
					totalOutput += processRightTuple(rightTuple);

			}
			
			// In the two-sided and empty cases the counts published here are the numbers actually
			// dequeued.
			stats_string.append(System.currentTimeMillis() + "\t"
					+ totalOutput + "\n");

			try {
				lQueue.setProperty("DEQUEUED_TUPLE_COUNT", lHowmany + "");
				rQueue.setProperty("DEQUEUED_TUPLE_COUNT", rHowmany + "");
				setNumberOfPossibleOutputs();
			} catch (Exception e) {
				System.out.println(e);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// record the time it took to process the incoming tuple for the
		// scheduling
		// algorithm
		File file = new File("runtimeJOperatorWithConvertion0.1k10.txt");
		
		// Elapsed nanoseconds for this call are appended to a file in the working directory, one
		// value per line.
		try {
			
			FileWriter file_writer = new FileWriter(file, true);
			file_writer.append((System.nanoTime() - timestart)+"    \n");
			file_writer.close();
			
		} catch (IOException e2) {
			e2.printStackTrace();
		}

		return true;
	}

	/**
	 * Returns the number of joined tuples a hop produced only when input mode is on; otherwise it
	 * updates the left state and returns 0. Order matters: expired state is purged, a possible hop
	 * flushes the window that ends before this tuple, and only then is the tuple stored, so it
	 * counts toward the next window.
	 */
	private int processLeftTuple(XATTuple tupleL) {

		XATTuple[] joinedtuples = null;
		XATTupleNegative tuple = null;
		XATTuple[] prevJoinedNegTuples = null;
		
		int ret = 0;
		// Plain tuples are wrapped so the state holds XATTupleNegative entries, marked positive.
		if (!(tupleL instanceof XATTupleNegative)){
			tuple = new XATTupleNegativeImp(tupleL);
			System.out.println("LEFT tuple is normal XATTuple");
			tuple.setNegativeFlag(false);
		}else {
			System.out.println("LEFT tuple is a XATTupleNegative");
			tuple = (XATTupleNegative) tupleL;
		}

		// list of tuples that can be purged from the state becasue they are too
		// old
		// this is fifo queue
		List purgedTuples = ((WFIFOStateDeltaRecompute) this.states[0])
				.purgeByTuplePipeSelf(tuple);
		// The returned list is used only for logging here.
		System.out.println("purged tuples: " + purgedTuples.size());

		// The output schema must be set by now, since the caches are built from it.
		if (outputQueueCache == null)
			outputQueueCache = new TuplesList(getOutputQueue().getSchema(),
					"timestamp");

		if (outputQueueCacheDelta == null)
			outputQueueCacheDelta = new TuplesList(getOutputQueue().getSchema(),
					"timestamp");
		

		// TODO we need to issue negative tuples to let
		// the next Operator know of the tuples that are getting deleted from
		// the state
		if (tuple.getMinTimeStamp() > start + windowSize) {
			// With start 0 and window 3000, a tuple at 3001 hops and one at 3000 does not. One hop
			// moves start by a single increment, so a tuple at 9000 leaves start at 1000 and later
			// tuples trigger further hops.
			long win = start + windowSize;
			System.out.println("!!!HOPPING!!!as " + tuple.getMinTimeStamp()+ " > " + win);		
			
			
			XATTuple[] leftStateTuples = ((WFIFOStateDeltaRecompute) this.states[0]).getAllStateTuples();
			for (int i = 0; i < leftStateTuples.length; i++) {
				XATTuple leftStateTuple = leftStateTuples[i];
				// Only positive entries, or negative entries marked added, take part; each probes
				// the right state and its matches are queued in the cache.
				if(!((XATTupleNegative)leftStateTuple).isNegativeFlag() || (((XATTupleNegative)leftStateTuple).isNegativeFlag() && ((XATTupleNegative)leftStateTuple).isAdded()) ){
					// outputting the tuples!
					// concatenate the left and right tuple in order to produce
					// the new output tuple-- if we have joined to produce any
					// output results
					joinedtuples = ((WFIFOStateDeltaRecompute) this.states[1]).probe(leftStateTuple, getExpression(), 0);
					ret += joinedtuples.length;
					System.out.println("Probing the right state with "+leftStateTuple.toString() +"returned tuples = " + joinedtuples.length);
					for (int j = 0 ; j< joinedtuples.length; j++) {
						System.out.println("populating the outputqueuecache from LEFT PROBING RIGHT! WITH " + joinedtuples[j]);
						// add produced tuples to the list
						outputQueueCache.addToEnd(joinedtuples[j]);
					}
				}
			}

			ListIterator cacheIt = outputQueueCache.listIterator();
			XATTuple t;
			System.out.println("# of joined results "+outputQueueCache.size());
			while (cacheIt.hasNext()) {
				t = (XATTuple) cacheIt.next();
				System.out.println(t.toString());
				this.getOutputQueue().enqueue(t, this);
			}
			
			System.out.println("outputQueue tuples "+this.getOutputQueue().size());
			// This one-cell tuple holding KeyInt(-1) is enqueued after every flushed window's
			// results, so it separates the output of successive windows.
			XATTuple tDummy = new XATTupleImp();
			KeyInt data = new KeyInt(-1);	
			tDummy.addCell(data);
			System.out.println("added dummy tuple to the output: LEFT");
			this.getOutputQueue().enqueue(tDummy,this);
			
			System.out.println("flushing output and state: LEFT");
			// purge all the negative tuples from the state
			((WFIFOStateDeltaRecompute)states[0]).purgeAllNegativeTupleSelf();
			((WFIFOStateDeltaRecompute)states[1]).purgeAllNegativeTupleSelf();
		    
			// After negative entries are dropped from both states, each state purges by the
			// increment, in step with start moving forward by increment below.
			List purgedNegativeTuplesL = ((WFIFOStateDeltaRecompute) this.states[0]).purgeByTimeStampSelf(this.getIncrement());
			List purgedNegativeTuplesR = ((WFIFOStateDeltaRecompute) this.states[1]).purgeByTimeStampSelf(this.getIncrement());
			System.out.println("left tuples purged on HOP: "+purgedNegativeTuplesL.size());
			System.out.println("right tuples purged on HOP: "+purgedNegativeTuplesR.size());
			
			outputQueueCache.clear();
			outputQueueCacheDelta.clear();
			
			// resett the start watermark for preserving the states
			((WFIFOStateDeltaRecompute) this.states[0]).setStartWindow(start+increment);
			((WFIFOStateDeltaRecompute) this.states[1]).setStartWindow(start+increment);
			
			// Both states receive the new start before start itself advances, e.g. start 0 gives
			// both states 1000 and then start becomes 1000.
			start+=increment;
			
		}

		// if the tuple is negative -- find the corresponding positive tuple
		// and GC that tuple from the state
		if (!isInputModeFlag()) {
			// A negative tuple is flagged new and purges its matching left entries; if any purged
			// entry was marked added, the negative inherits the added mark. The tuple is then
			// stored unless output mode is on and it is negative, so with the defaults only
			// positives enter the state.
			if (tuple instanceof XATTupleNegative) {

				if (tuple.isNegativeFlag()) {
					tuple.setToNew(true);
					System.out.println("negative tuple on Left!");
					List purgedByNegativeTuple = ((WFIFOStateDeltaRecompute) this.states[0])
							.purgeByNegativeTupleSelf(tuple);

					// get positive version of it
					ListIterator cacheIt = purgedByNegativeTuple.listIterator();
					XATTuple t;
					while (cacheIt.hasNext()) {
						System.out.println("found corr tuple to negative tuple: LEFT");
						t = (XATTuple) cacheIt.next();
						if (((XATTupleNegative) t).isAdded()) {
							tuple.setAdded(true);
							System.out.println("corr tuple was added!: LEFT");
							break;
						}
					}
				}

				// insert the tuple into state
				if (!isOutputModeFlag() || !tuple.isNegativeFlag()) {
					
					((WFIFOStateDeltaRecompute) states[0]).insertTuple(tuple);
					System.out.println("inserting the tuple into the state: LEFT");

				}
			}
			// Join counts from a hop are not returned on this path.
			return 0;
		}

		return ret;
	}

	/**
	 * Mirrors processLeftTuple with the sides swapped: it purges and fills states[1] and, on a
	 * hop, probes states[0] with the right state's live tuples.
	 */
	private int processRightTuple(XATTuple tupleR) {
		XATTuple[] joinedtuples = null;
		XATTupleNegative tuple = null;
		XATTuple[] prevJoinedNegTuples = null;
		
		int ret = 0;
		// if the tuple not instance of XATTupleNegative create a new one 
		if (!(tupleR instanceof XATTupleNegative)){
			System.out.println("RIGHT: tuple is normal XATTuple");
			tuple = new XATTupleNegativeImp(tupleR);
			tuple.setNegativeFlag(false);
		} else {
			tuple = (XATTupleNegative) tupleR;
			System.out.println("RIGHT: tuple is negative tuple");
		}
		

		// list of tuples that can be purged from the state becasue they are too
		// old
		// this is fifo queue
		// to make sure that we don't process that tuple, needs to be done here!
		List purgedTuples = ((WFIFOStateDeltaRecompute) this.states[1]).purgeByTuplePipeSelf(tuple);
		System.out.println("purged tuples: "+purgedTuples.size());
		if (outputQueueCache == null)
			outputQueueCache = new TuplesList(getOutputQueue().getSchema(),
					"timestamp");

		if (outputQueueCacheDelta == null)
			outputQueueCacheDelta = new TuplesList(getOutputQueue().getSchema(),
					"timestamp");

		// TODO we need to issue negative tuples to let
		// the next Operator know of the tuples that are getting deleted from
		// the state
		if (tuple.getMinTimeStamp() > start + windowSize) {
			// Same hop test and window arithmetic as on the left, on the shared start, so a hop
			// from either side advances the window for both.
			long win = start + windowSize;
			System.out.println("HOPPING!!! as " + tuple.getMinTimeStamp()+ " > " + win);		

			XATTuple[] rightStateTuples = ((WFIFOStateDeltaRecompute) this.states[1]).getAllStateTuples();
			for (int i = 0; i < rightStateTuples.length; i++) {
				XATTuple rightStateTuple = rightStateTuples[i];

				if(!((XATTupleNegative)rightStateTuple).isNegativeFlag() || (((XATTupleNegative)rightStateTuple).isNegativeFlag() && ((XATTupleNegative)rightStateTuple).isAdded())){					
					//perform the probe for the old tuples!
					joinedtuples = ((WFIFOStateDeltaRecompute) this.states[0]).probe(rightStateTuple, getExpression(), 0);
					ret += joinedtuples.length;
					System.out.println("probing left state with right tuple "+rightStateTuple.toString()+ "found joins "+joinedtuples.length);
					
					for (int j = 0; j < joinedtuples.length; j++) {
						System.out.println("populating the outputqueuecache from RIGHT PROBING LEFT! WITH "+joinedtuples[j]);
						outputQueueCache.addToEnd(joinedtuples[j]);
					}
				}
				
			}

			ListIterator cacheIt = outputQueueCache.listIterator();
			XATTuple t;
			System.out.println("# of joined results "+outputQueueCache.size());
			while (cacheIt.hasNext()) {
				t = (XATTuple) cacheIt.next();
				System.out.println(t.toString());
				this.getOutputQueue().enqueue(t, this);
			}
			
			// The same marker tuple as the left side emits follows this side's flushed results.
			XATTuple tDummy = new XATTupleImp();
			KeyInt data = new KeyInt(-1);	
			tDummy.addCell(data);
			System.out.println("added dummy tuple to the output: RIGHT");
			this.getOutputQueue().enqueue(tDummy,this);
			// purge all the negative tuples from the state
			((WFIFOStateDeltaRecompute)states[0]).purgeAllNegativeTupleSelf();
			((WFIFOStateDeltaRecompute)states[1]).purgeAllNegativeTupleSelf();

			List purgedNegativeTuplesL = ((WFIFOStateDeltaRecompute) this.states[0]).purgeByTimeStampSelf(this.getIncrement());
			List purgedNegativeTuplesR = ((WFIFOStateDeltaRecompute) this.states[1]).purgeByTimeStampSelf(this.getIncrement());
			System.out.println("left tuples purged on HOP: "+purgedNegativeTuplesL.size());
			System.out.println("right tuples purged on HOP: "+purgedNegativeTuplesR.size());
			
			outputQueueCache.clear();
			outputQueueCacheDelta.clear();

			System.out.println("flushing outputqueuecache: RIGHT");

			((WFIFOStateDeltaRecompute) this.states[0]).setStartWindow(start+increment);
			((WFIFOStateDeltaRecompute) this.states[1]).setStartWindow(start+increment);
			
			// Both sides advance this one shared start.
			start+=increment;
			
		}

		// As on the left side, a negative right tuple purges its matching tuples and inherits the
		// added mark.
		if (!isInputModeFlag()) {	
			// if the tuple is negative -- find the corresponding positive tuple
			// and GC that tuple from the state
			if (tuple instanceof XATTupleNegative) {
				//if the output mode is triggered --- don't need to add the bit of negative tuple to the state
				if (tuple.isNegativeFlag()) {
					tuple.setToNew(true);
					System.out.println("RIGHT: negative tuple");
					
					List purgedByNegativeTuple = ((WFIFOStateDeltaRecompute) this.states[1]).purgeByNegativeTupleSelf(tuple);
					
					// get previously negated positive version of it
					ListIterator cacheIt = purgedByNegativeTuple.listIterator();
					XATTuple t;
					while (cacheIt.hasNext()) {
						t = (XATTuple) cacheIt.next();
						if (((XATTupleNegative) t).isAdded()) {
							tuple.setAdded(true);
							System.out.println("RIGHT: found corr positive tuple that is ADDED");
							break;
						}
					}
				}

				// With output mode on, the default, negatives are not stored in the right state.
				if(!isOutputModeFlag() || !tuple.isNegativeFlag()){
					((WFIFOStateDeltaRecompute) this.states[1]).insertTuple(tuple);
					System.out.println("inserting into RIGHT state");
				}
			}
			// As on the left, hop counts are returned only in input mode.
			return 0;
		}

		return ret;
	}
	
	/**
	 * Writes the accumulated stats to a new file named with the current milliseconds; an I/O
	 * failure is printed. stats_string must already exist, so initState has to have run.
	 */
	public void printStatsToFile(){
		try {
			String fileName = new String("WBJoinD2C_"+System.currentTimeMillis()+".txt");
			FileWriter out = new FileWriter(fileName, true);
			out.write(stats_string.toString());
			out.close();		
		}
		catch(IOException e){
			System.out.println(e.toString());
		}
	}

	public boolean isInputModeFlag() {
		return InputModeFlag;
	}

	public void setInputModeFlag(boolean inputModeFlag) {
		InputModeFlag = inputModeFlag;
	}

	public boolean isOutputModeFlag() {
		return OutputModeFlag;
	}

	public void setOutputModeFlag(boolean outputModeFlag) {
		OutputModeFlag = outputModeFlag;
	}

	/**
	 * The interface's finalize, cleanup, matching and recompute hooks report false here, and the
	 * migration hooks below do nothing and return 0.
	 */
	public boolean finalizeOperation() {
		return false;
	}

	public boolean cleanAccumulatedTuples(long maxtimestamp) {
		return false;
	}

	public boolean cleanAllAccumulatedTuples() {
		return false;
	}

	public boolean hasUnmatchedState() {
		return false;
	}

	public boolean matchStates(XATStreamOperator op) {
		return false;
	}

	public boolean recomputeUnmatchedState() {
		return false;
	}

	public String toToolTipString() {
		return null;
	}

	public void enqueueKeptTuples() {
	}

	public boolean getAllOldPurgedFlag() {
		return false;
	}
	

	/**
	 * The cast requires initState to have filled states with WFIFOStateDeltaRecompute instances.
	 */
	public OperatorState getLeftState() {
		return (WFIFOStateDeltaRecompute) this.states[0];
	}

	public int getLeftStateSize() {
		return ((WFIFOStateDeltaRecompute) this.states[0]).getStateSize();
	}

	public OperatorState getRightState() {
		return (WFIFOStateDeltaRecompute) this.states[1];
	}

	public int getRightStateSize() {
		return ((WFIFOStateDeltaRecompute) this.states[1]).getStateSize();
	}

	public int runForMigration1() {
		return 0;
	}

	public int runForMigration2(long latestTimeStamp) {
		return 0;
	}

	public void setOldBoxOperators(XATStreamOperator[] operators) {
	}

	public void setExpression(ExpressionStr _expression) {
		expression = _expression;
	}

	/**
	 * Loads the named class twice by reflection, one instance per side; it needs a public
	 * no-argument constructor and must be a WFIFOStateDeltaRecompute. Start points and window
	 * sizes from the inherited arrays are applied only when positive. Any exception is printed and
	 * swallowed, and because stats_string is created last, a failure leaves it null.
	 */
	public void initState(String statetype) {
		this.stateType = statetype;
		try {
			this.states = new WFIFOStateDeltaRecompute[2];
			this.states[0] = (WFIFOStateDeltaRecompute) Class.forName(
					statetype).newInstance();
			this.states[1] = (WFIFOStateDeltaRecompute) Class.forName(
					statetype).newInstance();

			states[0].setOperator(this);
			states[1].setOperator(this);
						
			if (this.startPointArray[0] > 0)
				((WFIFOStateDeltaRecompute) states[0])
						.setStartWindow(startPointArray[0]);
			if (this.startPointArray[1] > 0)
				((WFIFOStateDeltaRecompute) states[1])
						.setStartWindow(startPointArray[1]);
			
			if (this.windowSizeArray[0] > 0)
				((WFIFOStateDeltaRecompute) states[0])
						.setTimeWindow(windowSizeArray[0]);
			if (this.windowSizeArray[1] > 0)
				((WFIFOStateDeltaRecompute) states[1])
						.setTimeWindow(windowSizeArray[1]);

			((WFIFOStateDeltaRecompute) states[0]).init(0);
			((WFIFOStateDeltaRecompute) states[1]).init(1);

			stats_string = new StringBuffer();
			
		}

		catch (Exception e) {
			e.printStackTrace();
		}

	}

}
