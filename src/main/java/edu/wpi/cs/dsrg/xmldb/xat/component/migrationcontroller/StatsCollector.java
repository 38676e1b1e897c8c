/*
 * Samples a query plan at a fixed interval. Each sample appends one tab-separated row: elapsed
 * milliseconds, then the summed sizes of the plan's output queues, inter-operator queues and join
 * states. setTree builds these lists from a DAG, and the add and remove methods adjust them; all
 * of these share the instance lock with the sampling sums. run samples until its thread is
 * interrupted, then takes one last sample and writes metadata and rows to a new file through
 * printStats. One instance is shared through getStatsCollector.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.migrationcontroller;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATDag;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATPropertiesImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.WOperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.WBinaryJoinOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.client.Stream;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * StatCollector collect various statistics of an execution plan:
 * output tuple count, inter-operator queue length, usage of state space 
 * 
 * 
 * XAT Properties
 * 
 * DEBUG : turn on/off debug messages
 * INTERVAL : time interval (in ms) between collections (default 2000)
 */
public class StatsCollector 
	extends XATPropertiesImp
	implements Runnable {
	
	/**
	 * Created on the first call to getStatsCollector and returned by every later call.
	 */
	private static StatsCollector stats;
	
	/**
	 * Changed only through the add and remove operator methods; none of the sampled sums iterates
	 * this list.
	 */
	private ArrayList operatorsToCollect = new ArrayList();
	
	/**
	 * Output queues of the DAG roots, rebuilt by setTree; their summed sizes form the
	 * OutputTupleCount column.
	 */
	private ArrayList outputQueuesToCollect = new ArrayList();
			
	/**
	 * Input queues of plan operators whose owner is not a Stream, each listed once.
	 */
	private ArrayList queuesToCollect = new ArrayList();
	
	/**
	 * Left and right states of each WBinaryJoinOperator in the plan, plus any added through
	 * addStatesToCollect.
	 */
	private ArrayList statesToCollect = new ArrayList();
	
	/**
	 * Header and sample rows; printStats replaces it with an empty buffer after a successful
	 * write.
	 */
	private StringBuffer outputString = new StringBuffer();
	
	/**
	 * Written ahead of the rows by printStats; setMetaData swaps in the caller's buffer.
	 */
	private StringBuffer metaData = new StringBuffer();
	
	private boolean debug = false;
	
	/**
	 * Running total of the NUMBER_OF_TUPLES_OUTPUTTED property of operators removed through
	 * removeOperatorsToCollect.
	 */
	private int countOffset = 0;
	
	private XATDag dag;
	
	/**
	 * Private, so instances come only from getStatsCollector.
	 */
	private StatsCollector() {}
	
	/**
	 * Skips operators already listed, so repeated calls add no duplicates; each contains check is
	 * linear in the list length.
	 */
	public synchronized void addOperatorsToCollect(XATStreamOperator[] newOperators) {		
		int size = newOperators.length;
		for (int i = 0; i < size; i++) {
			if (!operatorsToCollect.contains(newOperators[i]))
				operatorsToCollect.add(newOperators[i]);
		}
	}
	
	public synchronized void addQueuesToCollect(XATQueue[] newQueues) {		
		int size = newQueues.length;
		for (int i = 0; i < size; i++) {
			if (!queuesToCollect.contains(newQueues[i]))
				queuesToCollect.add(newQueues[i]);
		}
	}
	
	public synchronized void addStatesToCollect(WOperatorState[] newStates) {		
		int size = newStates.length;
		for (int i = 0; i < size; i++) {
			if (!statesToCollect.contains(newStates[i]))
				statesToCollect.add(newStates[i]);
		}
	}
	
	/**
	 * Because setTree and addQueuesToCollect avoid duplicates, a queue read by several operators
	 * is counted once.
	 */
	private synchronized int collectInterQueueSize() {
		int count = 0;
		for (int i = 0; i < queuesToCollect.size(); i ++)
			count += ((XATQueue)queuesToCollect.get(i)).getQueueSize();
		return count; 
	}
	
	private synchronized int collectOutputTupleCounts() {
		// sum the sizes of the plan's output queues
		int count = 0;
		for (int i = 0; i < outputQueuesToCollect.size(); i ++)
			count += ((XATQueue)outputQueuesToCollect.get(i)).getQueueSize();
		return count; 
	}

	/**
	 * Sums the current size of every listed join state; an empty list gives 0.
	 */
	private synchronized int collectStateSize() {
		int count = 0;
		for (int i = 0; i < statesToCollect.size(); i ++)
			count += ((WOperatorState)statesToCollect.get(i)).getStateSize();
		return count; 
	}
	
	public StringBuffer getOutputString(){
		return outputString;
	}
	
	/**
	 * The first call creates the instance; later calls return it unchanged.
	 */
	public static StatsCollector getStatsCollector() {
		if (stats == null)
			stats = new StatsCollector(); 
		return stats;
	}

	/**
	 * Writes the metadata, then the rows, to a file named result plus the current epoch
	 * milliseconds plus .txt in a fixed directory. On IOException the message is printed and the
	 * rows are kept.
	 */
	public void printStats()  {
		long currentTime = System.currentTimeMillis();
		
		String dir = "C:\\research\\implementation\\Experiments\\";
		
		String fileName = dir + "result" + currentTime + ".txt";
				
		try{
			FileWriter out = new FileWriter(fileName, true);
			out.write(metaData.toString());
			out.write(outputString.toString());			
			out.close();
			outputString = new StringBuffer();
		}catch (IOException e) {			
			System.out.println(e.toString());
		}		
	}
	
	public synchronized void removeOperatorsToCollect(XATStreamOperator[] oldOperators) {		
		int size = oldOperators.length;
		for (int i = 0; i < size; i++) {
			if (operatorsToCollect.contains(oldOperators[i])) {
				// parseInt throws NumberFormatException if the property is missing or not an
				// integer, which leaves this and later operators in the list.
				countOffset += Integer.parseInt(oldOperators[i].getProperty("NUMBER_OF_TUPLES_OUTPUTTED"));
				operatorsToCollect.remove(oldOperators[i]);				
			}
		}
	}
	
	public synchronized void removeQueuesToCollect(XATQueue[] oldQueues) {		
		int size = oldQueues.length;
		for (int i = 0; i < size; i++) {
			if (queuesToCollect.contains(oldQueues[i]))
				queuesToCollect.remove(oldQueues[i]);
		}
	}
	
	public synchronized void removeStatesToCollect(WOperatorState[] oldStates) {		
		int size = oldStates.length;
		for (int i = 0; i < size; i++) {
			if (statesToCollect.contains(oldStates[i]))
				statesToCollect.remove(oldStates[i]);
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		int outputTupleCount = 0;
		int interQueueSize = 0;
		int stateSize = 0;
		
		// Any DEBUG value other than exactly "true" leaves debugging off.
		if ("true".equals(getProperty("DEBUG"))) {
			debug = true;
		}
		
		// Read once in milliseconds; the default 2000 gives a row roughly every 2 s, plus the time
		// taken to sample.
		long updateInterval = Long.parseLong(getProperty("INTERVAL"));
 		    		
		long currentTime;
		
		long startTime = System.currentTimeMillis();
		
		outputString.append("Time");
		outputString.append('\t');
		outputString.append("OutputTupleCount");		
		outputString.append('\t');
		outputString.append("InterQueueSize");
		outputString.append('\t');
		outputString.append("StateSize\n");
		// Only an interrupt during the sleep below leaves this loop.
		while(true) {			
			outputTupleCount = collectOutputTupleCounts();
			interQueueSize = collectInterQueueSize();
			stateSize = collectStateSize();
			
			// Times are relative to the start of run, so the first row is near 0.
			currentTime = System.currentTimeMillis() - startTime;
			
			if (debug) {
				System.out.println("Stats thread running ---- Time: " + currentTime +  " Output Tuple Count: " + outputTupleCount + "\n");				
			}
							
			outputString.append(currentTime);
			outputString.append('\t');
			outputString.append(outputTupleCount);	
			outputString.append('\t');
			outputString.append(interQueueSize);	
			outputString.append('\t');
			outputString.append(stateSize);
			outputString.append('\n');
					
			// An interrupt ends collection: one final row is appended, then printStats writes the
			// file and run returns.
			try {
				(Thread.currentThread()).sleep(updateInterval);
			} catch (InterruptedException e) {
				System.out.println("** Stats Collector is ended ");
				outputTupleCount = collectOutputTupleCounts();
				interQueueSize = collectInterQueueSize();
				stateSize = collectStateSize();
				currentTime = System.currentTimeMillis() - startTime;
				outputString.append(currentTime);
				outputString.append('\t');
				outputString.append(outputTupleCount);	
				outputString.append('\t');
				outputString.append(interQueueSize);	
				outputString.append('\t');
				outputString.append(stateSize);
				outputString.append('\n');
				printStats();
				return;
			}
		}
	}
	
	
	/**
	 * Set default class properties
	 * DEBUG false
	 * INTERVAL 2000 (in milliseconds)
	 */
	@Override
	public void setDefaultProperties() {
		addProperty("DEBUG", "false");
		
		addProperty("INTERVAL", "2000");
	}
	public void setMetaData(StringBuffer metadata){
		metaData = metadata;
	}
	
	/**
	 * Rebuilds the three plan lists from the DAG: each root's output queue, both states of every
	 * WBinaryJoinOperator, and every input queue not owned by a Stream. operatorsToCollect and
	 * countOffset are left as they are.
	 */
	public synchronized void setTree(XATDag dag) {
		this.dag = dag;
		
		// get all the end queues of the new plan;
		outputQueuesToCollect.clear();
		Iterator rootIt = dag.getRoots();
		outputQueuesToCollect.clear();
		while (rootIt.hasNext()) {
			outputQueuesToCollect.add(((XATStreamOperator)((XATNode)rootIt.next()).getOperator()).getOutputQueue());
		}
		
		// inter-operator queues 
		XATNode[] allnodes = dag.convertToArray();
		queuesToCollect.clear();
		statesToCollect.clear();
		
		int count = allnodes.length;
		for (int i = 0; i < count; i++) {
			XATStreamOperator currentOp = (XATStreamOperator)allnodes[i].getOperator(); 			
			
			if (currentOp instanceof WBinaryJoinOperator){
				WOperatorState currentState = (WOperatorState)((WBinaryJoinOperator)currentOp).getLeftState();
				if (!statesToCollect.contains(currentState))
					statesToCollect.add(currentState);
				currentState = (WOperatorState)((WBinaryJoinOperator)currentOp).getRightState();
				if (!statesToCollect.contains(currentState))
					statesToCollect.add(currentState);
			}
			
			Iterator it = currentOp.getInputQueues();			
			while(it.hasNext()) {
				XATQueue currentQ = (XATQueue) it.next();
				// Queues whose owner is a Stream are excluded, and a queue read by several
				// operators is added only once.
				if (! (currentQ.getQueueOwner() instanceof Stream)  && (!queuesToCollect.contains(currentQ)))
					queuesToCollect.add(currentQ);
			}
		}
	}
}
