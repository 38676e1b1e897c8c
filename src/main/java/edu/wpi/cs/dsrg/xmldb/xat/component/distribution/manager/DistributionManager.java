/*
 * Coordinates a distributed stream-query run from a single manager. Construction sends the
 * configuration to each machine and drops any that refuse the connection. run() then reads timing
 * and class-name properties and starts result and statistics receiver threads. It builds the cost
 * model, distribution pattern and redistribution policy by reflection, wires the initial routing,
 * and loops every redistribution interval to trigger partition moves or a plan migration. When the
 * run ends it gathers result files into a spreadsheet. Each protocol method sends packets over
 * fresh sockets and then polls volatile flags and counters, which other threads fill in through
 * the public setters; each method resets them before the next round.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.manager;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.adprotocol.ComputePartitionsToMove;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.adprotocol.DeactivatePartitions;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.adprotocol.ForcePartitionsToPush;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.adprotocol.ReactivatePartitions;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.adprotocol.SendDuplicatePartitions;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.adprotocol.SendPartitions;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.adprotocol.StopDuplicatePartitions;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Application;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.DistributionConfiguration;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.QueryPlan;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Stream;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection.LightWeightStats;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.costmodel.CostModel;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.costmodel.CostTable;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.costmodel.ResourceUsedPct;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.costmodel.StatisticsTable;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationcontroller.DistributedMigrationController;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationcontroller.DistributedOptimizer;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationcontroller.NodePairToSwitch;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationcontroller.SubPlan;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationprotocol.GetSyncTimeStamp;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationprotocol.SendOperatorsToFillStates;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationprotocol.SendSubPlan;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationprotocol.SendSyncFlag;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationprotocol.SwitchJoinOperatorPlanChange;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.Packet;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.pattern.ConnectionManager;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.pattern.ConnectionManagerImp;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.pattern.DistributionTable;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.pattern.DistributionValidator;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.pattern.RoundRobinPartitionDistribution;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.pattern.XATDesignPattern;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.redistribution.BalanceMemoryByPartitions;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.redistribution.XATRedistributionPolicy;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.spreadfire.protocol.SpreadfireEmergencyShutdown;
import edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.DistributedExecutionController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Timer;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Driven by run(); the constructor has already contacted the machines, so run() starts from the
 * reduced configuration left by init().
 */
public class DistributionManager implements Runnable {
	/**
	 * Shared configuration; after init() it lists only machines that accepted the configuration
	 * socket, so every later machineCount() and getMachines() call sees that reduced set.
	 */
	private DistributionConfiguration config;
	/**
	 * Time in milliseconds of the last partition adaptation, first set at the end of init(); run()
	 * starts a new adaptation only once more than REDISBRIBUTION_TIME milliseconds have passed
	 * since this value.
	 */
	long lastTimeAdapted;
	/**
	 * True while adaptPartitions or adaptPartitionsUseParallelTrack is in progress; run() skips
	 * partition redistribution while it is set, and both methods clear it on success and on
	 * failure.
	 */
	boolean inRedistributing=false;
	/**
	 * Filled by pattern.distribute() inside run(); it stays null until run() reaches that step, so
	 * getDistributionTable() returns null before then.
	 */
	private DistributionTable distTable;
	/**
	 * Built in init() with this manager and handed to the StatisticsReceiver, so both share the
	 * same controller.
	 */
	DistributedMigrationController migrationController;
	
	/**
	 * Sync timestamps as decimal strings, appended by addTimeStampReceived; globalPlanMigration
	 * waits until its size reaches the number of leaf machines, takes the maximum and clears it
	 * after the migration.
	 */
	ArrayList timestampreceived=new ArrayList();
	/**
	 * Set through setAllExecutionSynced; globalPlanMigration polls it after sending the sync flag
	 * and resets it to false once seen.
	 */
	volatile boolean allExecutionSynced=false;
	
	/**
	 * Compared against config.machineCount() in globalPlanMigration step 6 and reset to 0 once
	 * they match; the wait ends only when exactly that many acknowledgements have been counted.
	 */
	volatile int planChangedFlagReceived=0;
	int statesFilledFlagReceived=0;
	
	/**
	 * Set by terminateExecutionNow; the main loop tests it only at the end of each round, so it
	 * stops after the current sleep and adaptation finish.
	 */
	volatile boolean done=false;
	
	/*to store PartitionsToMove*/
	volatile boolean gotPartitionsToMove=false;
	/**
	 * Partition numbers to move, printed as Integer elements; written together with
	 * gotPartitionsToMove and cleared to null after each adaptation round.
	 */
	volatile ArrayList partitionsToMove = null;
	
	/*number of deactivated machine, if it equals to machineCount, we know all machines are deactivated*/
	volatile int totalNumOfDeactivated=0; 
	
	/*set when the fromMachine reports that the moved partitions were received*/
	volatile boolean received = false;
	
	int totalNumOfDuplicated=0;
	/*set once the old duplicated partitions have expired*/
	volatile boolean oldPartitionsExpired = false;
	
	/**
	 * Stored as a string and parsed back by computeSyncTimestamp; synchronized together with
	 * timestampReceivedCount so that a concurrent add and size read do not interleave.
	 */
	public synchronized void addTimeStampReceived(long time){
		timestampreceived.add(Long.toString(time));
	}
	private synchronized int timestampReceivedCount(){
		return timestampreceived.size();
	}
	/**
	 * Releases the wait in globalPlanMigration step 4 when called with true.
	 */
	public void setAllExecutionSynced(boolean s){
		allExecutionSynced=s;
	}
	/**
	 * Releases the step 5 wait in adaptPartitions when called with true.
	 */
	public void setReceived(boolean flag){
		received = flag;
	}
	/*when a machine is deactivated, increase totalNumOfDeactivated by 1*/
	public synchronized void setDeactivatedMachine(Machine mac){
		// The Machine argument is not inspected, so each call adds one no matter which machine
		// reports; synchronized because ++ on a volatile is not atomic. adaptPartitions proceeds
		// once the count reaches machineCount().
		totalNumOfDeactivated++;	
	}
	
	/**
	 * Releases the step 4 wait in adaptPartitionsUseParallelTrack when called with true.
	 */
	public void setOldPartitionsExpired(boolean isExpired){
		oldPartitionsExpired = isExpired;
	}
	/*stores the partitions to move reported back to DM*/
	public void setPartitionsToMove(boolean flag,ArrayList toMove){
		// The list is written before the volatile flag, so a thread that sees gotPartitionsToMove
		// become true also sees this list.
		partitionsToMove = toMove;
		gotPartitionsToMove = flag;
	}
	
	/**
	 * Because init() runs here, constructing the manager already opens a blocking socket to every
	 * configured machine.
	 */
	public DistributionManager(DistributionConfiguration config) {
		this.config = config;

		init();

	}
	
	/**
	 * For each machine, opens a socket to its main port, writes the serialized configuration and
	 * closes it. Machines that throw ConnectException are collected and removed only after the
	 * loop has finished walking config.getMachines(). Any other exception is only printed, and
	 * that machine stays in the configuration.
	 */
	private void init() {
		ArrayList cantConnect = new ArrayList();
		migrationController=new DistributedMigrationController(this);
		// batch the configuration to every machine.
		System.out.println("Sending configuration information to "
				+ config.machineCount() + " machine(s).");
		for (Iterator i = config.getMachines(); i.hasNext();) {
			Machine m = (Machine) i.next();

			String ipAddress = m.getIPAddress();
			int port = m.getPort();
			System.out.println("Connecting to " + ipAddress + ":" + port);
			try {
				// Uses getPort(), the port that receives the configuration; every later message
				// uses getConnectionListenerPort() instead.
				Socket socket = new Socket(ipAddress, port);
				try {
					ObjectOutputStream out = new ObjectOutputStream(socket
							.getOutputStream());
					out.writeObject(config);
					System.out.println("Successfully sent distribution information to:" + 
							m.getMachineName()+ " @ " + m.getIPAddress() + ":" + m.getPort());
				} finally {
					// Closing in finally releases the socket even when writeObject fails; that
					// failure then reaches the generic catch below and the machine is kept.
					socket.close();
				}
			} catch (ConnectException ce) {
				System.out.println("Cannot connect to " + ipAddress + ":"
						+ port + "\n" + ce.getMessage());
				// Only refused connections lead to removal; an UnknownHostException, for example,
				// falls into the generic catch and leaves the machine configured.
				cantConnect.add(m);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (cantConnect.size() > 0) {
			System.out.println("Could not connect to " + cantConnect.size()
					+ " machine(s)!");
		}

		// remove the bad machines from the configuration
		for (int i = 0; i < cantConnect.size(); i++) {
			Machine r = (Machine) cantConnect.get(i);
			this.config.removeMachine(r.getIPAddress(), r.getPort());
			System.out.println("Removed: " + r.getIPAddress() + ":"
					+ r.getPort());
		}
		// Starting the adaptation clock here means the first partition adaptation cannot begin
		// until at least one redistribution interval after construction.
		lastTimeAdapted = System.currentTimeMillis();
	}

	public void run() {

		// All machines may have been removed by init(); without any there is nothing to distribute
		// or collect.
		if (config.machineCount() == 0) {
			System.out.println("We have no machines to do work. Now Exiting.");
			return;
		}

		try {
			System.out.println("Starting Distribution Manager.");
			Hashtable appTable = new Hashtable(4);
			Hashtable serverTable = new Hashtable(4);
			CostTable costTable = new CostTable(config.getMachineArray());
			StatisticsTable statisticsTable = new StatisticsTable(config
					.getMachineArray());

			// Property values go straight to parseInt, so a missing or non-numeric value throws,
			// lands in the outer catch, and run() returns after printing the trace. Durations here
			// are milliseconds, as they are passed to Thread.sleep and compared with
			// currentTimeMillis differences.
			int reDistDelay = Integer.parseInt(config
					.getProperty("REDISBRIBUTION_TIME"));
			int executionTime = Integer.parseInt(config
					.getProperty("EXECUTION_DURATION"));
			int distDelay = Integer.parseInt(config
					.getProperty("DISTRIBUTION_DELAY"));
			String distributionPatten = config.getProperty("DISTRIBUTION_PATTERN");
			String costModelString = config.getProperty("WORKLOAD_COST_MODEL");
			int streamTime = Integer.parseInt(config
					.getProperty("STREAM_DURATION"));
			// Given as a percent and scaled to a fraction: a value of 20 becomes 0.2.
			double reDistPct = Double.parseDouble(config
					.getProperty("REDISTRIBUTION_PERCENT")) / 100;

			Integer.parseInt(config
					.getProperty("STATE_SIZE_THRESHOLD"));

			double differenceThreshold = Double.parseDouble(config
					.getProperty("DIFFERENCE_THRESHOLD"));
			int requiredMinTupleSize = Integer.parseInt(config
					.getProperty("REQUIRED_MIN_THRESHOLD"));

			String scope =config.getProperty("REDISTRIBUTION_SCOPE");
			
			String redistributionStrategy=config.getProperty("REDISTRIBUTION_STRATEGY"); //redistribution strategy
			
			String redistributionPolicy=config.getProperty("REDISTRIBUTION_POLICY"); //redistribution policy
			long startTime = System.currentTimeMillis();
			long currentTime = startTime;
			// The loop measures elapsed time from startTime, so the stop point shifts: with
			// EXECUTION_DURATION 600000 and DISTRIBUTION_DELAY 60000, the loop ends once 540000 ms
			// have passed since startTime.
			executionTime -= distDelay;
			boolean global=false;
			ArrayList lightStats = new ArrayList();
			XATDesignPattern pattern = null;
			XATRedistributionPolicy rp = null;
			CostModel costModel = null;
			boolean partitionedProcessing=false;
			Hashtable partitionMaps=null;
			
			DistributedOptimizer optimizer=new DistributedOptimizer(this);
			
			
			Random rand=new Random(); 
			// Only the exact string "global" sets the flag; a missing REDISTRIBUTION_SCOPE makes
			// equals throw NullPointerException and ends run().
			if(scope.equals("global")){
				global=true;
			}
			
			// before distribution lets start listening for results.
			ResultReceiver rr = new ResultReceiver(DistributedExecutionController.MANAGER_RESULT_PORT, config
					.machineCount());
			Thread tT = new Thread(rr);
			tT.setName("Result Receiver");
			tT.start();

			// instantiate a statistics receiver to receive statistics.
			StatisticsReceiver sr = new StatisticsReceiver(DistributedExecutionController.MANAGER_STATISTICS_PORT,
					statisticsTable, config.getMachineArray(),this,migrationController);
			
			// Statistics arriving from machines are written into statisticsTable, the same table
			// the cost model and redistribution policy read each round.
			Thread sT = new Thread(sr);
			sT.setName("Statistics Receiver");
			sT.start();

			/*
			 * Send the lightweight statistics request to all machines.
			 */

			// Instantiate these cost model using reflection simply because it
			// is easy.
			Constructor[] conf = Class.forName(costModelString)
					.getConstructors();
			// Uses the constructor that takes exactly one parameter and passes it statisticsTable;
			// if several one-argument constructors exist, the last one in the array wins.
			for (int i = 0; i < conf.length; i++) {
				Constructor cmodelConstructor = conf[i];
				Class[] parameters = cmodelConstructor.getParameterTypes();
				if (parameters.length == 1) {
					costModel = (CostModel) cmodelConstructor
							.newInstance(new Object[] { statisticsTable });
				}
			}
			// This exception, like the other instantiation failures below, goes to the outer
			// catch, so run() returns while the receiver threads it started keep running.
			if (costModel == null) {
				throw new Exception("The Cost Model could not be instantiated.");
			}
			Iterator iter = costModel.requiredStatistics();
			while (iter.hasNext()) {
				String temp = (String) iter.next();
				lightStats.add(temp);
			}

			// This is required for every model in the system.
			new ResourceUsedPct(statisticsTable);
			// The memory statistic is appended only when the cost model did not already request
			// it, so it appears once in the request.
			if (!lightStats.contains("USED_MEMORY_PERCENTAGE")) {
				lightStats.add("USED_MEMORY_PERCENTAGE");
			}

			// Waits DISTRIBUTION_DELAY milliseconds before asking machines for statistics.
			Thread.sleep(distDelay);
			LightWeightStats lw = new LightWeightStats(lightStats);
			Packet p = new Packet("lws", lw);

			System.out.print("Sending statistics to machines...");
			Iterator it = config.getMachines();
			while (it.hasNext()) {
				Machine m = (Machine) it.next();
				Socket s = null;
				// Each machine gets its own 15000 ms window. SocketException, which includes a
				// refused connection, is retried every 1000 ms until the window passes, then the
				// whole JVM exits with status -53. Other IOExceptions, such as an unknown host,
				// are not caught here and end run() through the outer catch.
				long sockettimeout = System.currentTimeMillis() + 15000;
				// retry until the listener accepts or the timeout passes
				while (s == null) {
					try {
						s = new Socket(m.getIPAddress(), m.getConnectionListenerPort());
					} catch (SocketException se) {
						if (sockettimeout < System.currentTimeMillis()) {
							System.err
									.println("System could not open socket to "
											+ m.getMachineName());
							System.exit(-53);
						}
						Thread.sleep(1000);
					}
				}
				// The same Packet is serialized onto a new stream for each machine, so every
				// machine receives an identical request.
				ObjectOutputStream out = new ObjectOutputStream(s
						.getOutputStream());
				out.writeObject(p);
				out.close();
				s.close();
			}
			System.out.print("done.\n");

			/*
			 * SETUP ROUTING: here we make sure all nodes know which hosts they
			 * connect to by default and set up the default routing.
			 */

			Application[] a = config.getApplicationArray();
			// Groups applications by their CONNECTS_TO value: two applications that both connect
			// to "X" end up in one list stored under "X". Hashtable rejects null keys, so an
			// application without CONNECTS_TO throws NullPointerException here.
			for (int i = 0; i < a.length; i++) {
				if (appTable.get(a[i].getProperty("CONNECTS_TO")) == null) {
					ArrayList appList = new ArrayList();
					appList.add(a[i]);
					appTable.put(a[i].getProperty("CONNECTS_TO"), appList);
				} else {
					ArrayList appList = (ArrayList) appTable.get(a[i]
							.getProperty("CONNECTS_TO"));
					appList.add(a[i]);
				}
			}
			Stream[] s = config.getStreamArray();
			for (int i = 0; i < s.length; i++) {
				// Maps stream name to its server; if two streams share a name, the later one
				// overwrites the earlier.
				serverTable.put(s[i].getName(), s[i].getServer());
			}

			// Uses the constructor that takes exactly two parameters and calls it with the machine
			// array and the query plan array.
			Constructor[] con = Class.forName(distributionPatten)
					.getConstructors();
			for (int i = 0; i < con.length; i++) {
				Constructor patternConstructor = con[i];
				Class[] parameters = patternConstructor.getParameterTypes();
				if (parameters.length == 2) {
					pattern = (XATDesignPattern) patternConstructor
							.newInstance(new Object[] { config.getMachineArray(), config.getQueryPlanArray() });
				}
			}

			if (pattern == null) {
				throw new Exception(
						"The Distribution Pattern could not be instantiated.");
			}

			// The table's contents decide the mode: partitioned processing is chosen as soon as
			// any node maps to an array of machines.
			distTable = pattern.distribute();
			partitionedProcessing=checkPartitionedProcessing(distTable);
			System.out.println("partitioned processing = "+partitionedProcessing);
			System.out.println(distTable.toString());
			
						
			Machine separateMachine=null;
			ConnectionManager cm;
			Timer tpt=null;
			
			//if it is a paritioned processing, choose a partitioning schema based on the parameter
			if(partitionedProcessing){
				//if for load replication, we don't use partition processing
				boolean replicationstyle=false;
				ArrayList splitIDs=new ArrayList();
				Enumeration eta=distTable.getNodeEnumeration();
				while(eta.hasMoreElements()){
					XATNode nextelem=(XATNode)eta.nextElement();
					if(nextelem.getOperator().getClass().getName().indexOf("Replicat")>=0||nextelem.getOperator().getClass().getName().indexOf("Spreadfire")>=0){
						replicationstyle=true;
					}
					if(nextelem.getOperator().getClass().getName().indexOf("Split")>=0){
						splitIDs.add(nextelem);
						}
					}
				
				// do not use that style of partitions
				if(replicationstyle){
					cm = new ConnectionManagerImp(distTable,
							serverTable, appTable,streamTime);
					((ConnectionManagerImp) cm).connect();
				}
				else{
					//skewed partition mapping
					partitionMaps=((RoundRobinPartitionDistribution)pattern).skewedMapPartitions(0, 0.45, false);
					separateMachine=((RoundRobinPartitionDistribution)pattern).getUnionMachine();
					System.out.println("size:"+partitionMaps.size());
					// Connects the partitioned routes first, then sends the partition maps to
					// every machine in the configuration.
					cm = new ConnectionManagerImp(distTable, partitionMaps ,
							serverTable, appTable,streamTime);
					((ConnectionManagerImp) cm).connectPartitions();							
					((ConnectionManagerImp) cm).propagatePartitionMaps(config.getMachineArray());}
			}
			else {
				// check to make sure the configuration does not have say select
				// on machine A and add on machine B.
				DistributionValidator validate = new DistributionValidator(
						config.getQueryPlanArray());
				// On an invalid layout run() returns here without stopping the result and
				// statistics receivers.
				if (!validate.validate(distTable))
				{
					System.out.println("This is an illegal distribution.");
					return;
				}

				cm = new ConnectionManagerImp(distTable,
						serverTable, appTable,streamTime);
				((ConnectionManagerImp) cm).connect();
			}
			
			System.out.println("Completed Initial distribution.");

			// instantiate the redistribution policy.
			Constructor[] cons = Class.forName(redistributionPolicy)
					.getConstructors();
			for (int i = 0; i < cons.length; i++) {
				Constructor reDistConstructor = cons[i];
				Class[] parameters = reDistConstructor.getParameterTypes();
				if (parameters.length == 0) {
					rp = (XATRedistributionPolicy) reDistConstructor
							.newInstance();
				}

			}
			if (rp == null) {
				throw new Exception(
						"The Redistribution Policy could not be instantiated.");
			}
			// Matched by the class-name suffix; only this policy receives the DIFFERENCE_THRESHOLD
			// and REQUIRED_MIN_THRESHOLD values parsed earlier.
			if (redistributionPolicy.endsWith("BalanceMemoryByPartitions")){
				((BalanceMemoryByPartitions)rp).setDifferenceThreshold(differenceThreshold);
				((BalanceMemoryByPartitions)rp).setMinRequiredMemorySize(requiredMinTupleSize);
			}

			final int global_count = 0;
			// In the non-partitioned branch count cycles through machine indexes: with 3 machines
			// it goes 0, 1, 2, 0, and it is printed at the start of every round.
			int count = global_count;
			Machine[] machineArray = this.config.getMachineArray();
			
			// Once set, it stays true: no adaptation starts in the last interval. With an adjusted
			// executionTime of 540000 and a delay of 30000, nothing new starts after 510000 ms.
			boolean noMoreAdaptation=false;
			
			int time_to_debug=0;
			
			int time_to_wait=6;
			int migration_count=0;
			// If the thread running this loop is interrupted while inside Thread.sleep, the catch
			// below ends the loop and control moves on to collecting results.
			try {
				while (true) {
					System.out.println(count);
					System.out.print("Sleeping ..\n");
					Thread.sleep(reDistDelay);
					currentTime = System.currentTimeMillis();
					System.out.println("DM has run for: "+ (System.currentTimeMillis()-startTime));
					// We wake up, gather our redistribution table, and attempt
					// to
					// redistribute
					System.out.println("\n\nRedistributing..");
					
					migration_count++;
					if (partitionedProcessing) {
						// check if it is time for another adaptation
						// if we have not adapted for the redistdelay time,
						// then do another one.
						
						//global balancing
						costTable = costModel.calculateCost(statisticsTable, distTable);
						if(currentTime-startTime> executionTime-reDistDelay)
							noMoreAdaptation=true;
						// Three conditions must all hold: a full interval since the last
						// adaptation, no adaptation running, and the cutoff not yet reached.
						if(System.currentTimeMillis()-lastTimeAdapted>reDistDelay && !inRedistributing && !noMoreAdaptation){// if there is no adaptation in process
							// Any running local migration postpones the partition move to a later
							// round without updating lastTimeAdapted.
							if(localMigrationFlag>0){
								System.out.println("At least one process is in local migration");
								System.out.println("Wait for one more round to apply partition redistribution");
							}
							else{
								System.out.println("\nRedistribute Partitions");
								// A null result means nothing moves this round. A three-element
								// list is [machine, name, amount-as-string] for a push; otherwise
								// elements 0 to 3 are [from machine, to machine, name,
								// amount-as-string].
								ArrayList reDistPara = rp.redistribute(distTable,
										costTable, statisticsTable, config
												.getMachineArray(),separateMachine);
								
								if (reDistPara != null) {
									
									if(reDistPara.size() == 3){
										System.out.println("A ForcePartitionsToPush adaptation.");
										pushPartitions(reDistPara);
										time_to_wait=6;
									}
									else{
										//adapt using the traditional migration strategy
										if(redistributionStrategy.equals("paralleltrack")){
											adaptPartitionsUseParallelTrack(reDistPara);
										}
										else{
											adaptPartitions(reDistPara);
										}
										time_to_wait=6;
									}
									
									//adjust the time interval
									lastTimeAdapted = System.currentTimeMillis();
									time_to_debug++;
								} 
	
							}
								
						}
						
						
					}else{
						//global balancing
						System.out.println("Try Global Migration");
						double nextrand=0;
						nextrand=rand.nextDouble();
						
						if (nextrand>0&&migration_count==0) {
							migration_count++;
							System.out.println("System resource overflow detected");
							// we need to adapt the system
							globalPlanMigration(cm,optimizer);
						} else {
							System.out.println("Operator-level Adaptation");
							// Now execute.
							System.out.print("done.\n");							 
	
							// Now increment the time the system was run and run if we
							// need to run again.
							currentTime = System.currentTimeMillis();
	
	
							// Wraps back to global_count (0) after the last machine index,
							// otherwise advances by one.
							count = (count >= (machineArray.length - 1)) ? global_count
									: count + 1;
							
							
							if(currentTime-startTime> executionTime-reDistDelay)
								noMoreAdaptation=true;

						}
					}					

					// Checked only after the sleep and any adaptation, so the run can overshoot
					// executionTime by up to one interval plus adaptation time.
					if (currentTime - startTime >= executionTime || done)
						break;
				}
			} catch (InterruptedException ie) {
			}

			System.out.println("Waiting for results from "
					+ this.config.machineCount() + " machines.");
			// Polls every 2 seconds with no timeout, so this wait lasts until the receiver reports
			// that every expected machine has sent results.
			while (!rr.isDone()) {
				Thread.sleep(2000);
			}
			rr.requestStop();

			/*
			 * At this point we have received the results file from every
			 * machine which was received at our port we designated. For every
			 * file we create a new sheet in an MS-Excel document. We then
			 * create a charts sheet.
			 * 
			 * Now we have results.
			 */
			System.out
					.print("Received all of the results files, now creating master file...");
			Date d = new Date();
			// Date's deprecated getters return a zero-based month and no year, so the name has the
			// form Result-month-day-hour-minute.xls; two runs finishing in the same minute write
			// to the same file.
			WritableWorkbook workbook = Workbook.createWorkbook(new File(
					"Result-" + d.getMonth() + "-" + d.getDate() + "-"
							+ d.getHours() + "-" + d.getMinutes() + ".xls"));
			// One sheet for the parameters, one per received result file, and one final sheet for
			// charts.
			WritableSheet[] sheets = new WritableSheet[rr.getNumFileNames() + 2];

			// write the configuration to excel sheet.
			sheets[0] = workbook.createSheet("Experiment Parameters", 0);
			// Each line of the configuration text becomes one cell in column 0; StringTokenizer
			// skips empty lines, so no blank rows appear.
			StringTokenizer st = new StringTokenizer(config.toString(), "\n");
			int i = 0;
			while (st.hasMoreTokens()) {
				String temp = st.nextToken();
				Label label = new Label(0, i, temp);
				sheets[0].addCell(label);
				i++;
			}

			// create a sheet for each file.
			int j = 1;
			int k = 0;
			int l = 0;
			// Each received file name is both the sheet name and the path that is read.
			for (Iterator it1 = rr.getFileNames(); it1.hasNext();) {
				String name = (String) it1.next();
				sheets[j] = workbook.createSheet(name, j);
				BufferedReader br = new BufferedReader(new FileReader(name));
				k = 0;
				String line;
				while ((line = br.readLine()) != null) {
					// StringTokenizer merges consecutive commas, so empty fields disappear and
					// later values shift left: "a,,b" puts a in column 0 and b in column 1.
					StringTokenizer tr = new StringTokenizer(line, ",");
					l = 0;
					while (tr.hasMoreTokens()) {
						String token = tr.nextToken();
						Label label = new Label(l, k, token);
						sheets[j].addCell(label);
						l++;
					}
					k++;
				}
				br.close();
				j++;
			}

			// Now create a sheet for the charts.
			sheets[j] = workbook.createSheet("Charts", j);

			workbook.write();
			workbook.close();
			System.out.print("done.\n");
			// Ends the whole JVM, including the receiver threads, once the workbook is written.
			System.exit(0);
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true on the first node whose table entry is an array, meaning that node is placed on
	 * several machines; an empty table or one where every node maps to a single object gives
	 * false.
	 */
	public boolean checkPartitionedProcessing(DistributionTable table){
		Enumeration nodeKeys = table.getNodeEnumeration();
		XATNode curNode;
		while(nodeKeys.hasMoreElements()) {
			curNode = (XATNode)nodeKeys.nextElement();
			Object machines=table.getObjectByNode(curNode);
			if(machines.getClass().isArray()){
				return true;
			}	
		}
		return false;
	}

	public DistributionConfiguration getConfig() {
		return config;
	}

		
	/**
	 * Sends one ForcePartitionsToPush to the machine at index 0 and does not wait for any reply.
	 * The amount at index 2 must parse as a double. Any exception, including a parse failure,
	 * returns false.
	 */
	public boolean pushPartitions(ArrayList pushPara){
		
		try{
			// consume redistribution table only on one machine.
			Machine mm = (Machine) pushPara.get(0);
			
			Socket ms = new Socket(mm.getIPAddress(), mm
			.getConnectionListenerPort());
			ObjectOutputStream mout = new ObjectOutputStream(ms.getOutputStream());
			ForcePartitionsToPush fpt=new ForcePartitionsToPush((String)pushPara.get(1),Double.parseDouble((String)pushPara.get(2)));
			Packet pk=new Packet("protocol",fpt);
			mout.writeObject(pk);
			
			mout.close();
			ms.close();
			
			System.out.println("Sending out the forcePartitionsToPush message.");
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public boolean adaptPartitions(ArrayList reDistPara){
		// Set before anything is sent, so run() will not start another adaptation while this one
		// is running.
		inRedistributing=true;
		long msstarttime=System.currentTimeMillis();
		try{
			
			//consume redistribution table only on one machine.
			Machine fm = (Machine) reDistPara.get(0);
			Machine tm = (Machine) reDistPara.get(1);
			
			/*1. send a ComputePartitionsToMove message to fromMachine*/
			
			Socket fs = new Socket(fm.getIPAddress(), fm.getConnectionListenerPort());
			ObjectOutputStream fout = new ObjectOutputStream(fs.getOutputStream());
			ComputePartitionsToMove cpt=new ComputePartitionsToMove((String)reDistPara.get(2),Double.parseDouble((String)reDistPara.get(3)));
			Packet pk = new Packet("protocol",cpt);
			fout.writeObject(pk);
			
			fout.close();
			fs.close();
			
			/*2. if DM receive the PartitionsToMove message; otherwise, just wait*/
			while(gotPartitionsToMove == false){
				Thread.sleep(1500);
			}
			System.out.println("yes, we got PartitionsToMove message back to DM.");
			
/************************Beginning global synchronization************************/
			
			/*3. DeactivatePartitions: send a DeactivatePartitions MESSAGE to ALL distributed machines*/
			/*   if DM find all machines have been deactivated, go to 4. Otherwise, just wait other machines to deactivate */
			Iterator it = config.getMachines();
			while(it.hasNext()){
				Machine m3 = (Machine) it.next();
				Socket s3 = new Socket(m3.getIPAddress(), m3
						.getConnectionListenerPort());
				ObjectOutputStream out3 = new ObjectOutputStream(s3.getOutputStream());
				// Every machine, including the source and destination, gets the same partition
				// list and source machine, so all of them must report deactivation before step 4
				// proceeds.
				DeactivatePartitions dp=new DeactivatePartitions((String)reDistPara.get(2),partitionsToMove,fm);
				Packet pk3=new Packet("protocol",dp);
				out3.writeObject(pk3);
				out3.close();
				s3.close();
			}
			
			/*4. once all machines Deactivated, send SendPartitions MESSAGE to fromMachine */
			while(totalNumOfDeactivated <config.machineCount()){
				Thread.sleep(1500);
			}
			System.out.println("yes, we got all Deactivated message back to DM.");
			
			// Sent only to the source machine, which receives both source and destination so it
			// knows where to send the listed partitions.
			SendPartitions sp = new SendPartitions((String)reDistPara.get(2),partitionsToMove,fm,tm);
			fs = new Socket(fm.getIPAddress(), fm.getConnectionListenerPort());
			fout = new ObjectOutputStream(fs.getOutputStream());
			Packet pk5 = new Packet("protocol",sp);
			fout.writeObject(pk5);
			fout.close();
			fs.close();
			System.out.println("send out the SendPartitions Message?");
			
			/*5. wait until the received message comes back to DM*/
			while(received==false){
				Thread.sleep(1500);
			}
			System.out.println("yes, we got all Received message back to DM.");
			
			/*6. send a ReactivatePartitions MESSAGE to ALL distributed machines*/
			Iterator it1 = config.getMachines();
			while(it1.hasNext()){
				Machine m7 = (Machine) it1.next();
				Socket s7 = new Socket(m7.getIPAddress(), m7
						.getConnectionListenerPort());
				ObjectOutputStream out7 = new ObjectOutputStream(s7.getOutputStream());
				// All machines are told the new owner (tm) of the moved partitions.
				ReactivatePartitions rp=new ReactivatePartitions((String)reDistPara.get(2),partitionsToMove,tm);
				Packet pk7=new Packet("protocol",rp);
				out7.writeObject(pk7);
				out7.close();
				s7.close();
			}
			
			//print the moved partitions
			for(int i=0; i<partitionsToMove.size();i++)
				System.out.print("P:"+(Integer) partitionsToMove.get(i)+", ");
			
			
			//reset flags
			gotPartitionsToMove=false;
			partitionsToMove = null;
			totalNumOfDeactivated = 0;
			received=false;
						
		}
		catch (Exception e) {
			System.out.println(e.getMessage());
			gotPartitionsToMove=false;
			partitionsToMove = null;
			totalNumOfDeactivated = 0;
			received=false;
			inRedistributing=false;
			return false;
		}
		inRedistributing=false;
		// Elapsed milliseconds from the start of the method to the end of reactivation.
		System.out.println("\nMS global balancing takes "+(System.currentTimeMillis()-msstarttime));
		return true;
	}
	
	public DistributionTable getDistributionTable() {
		return distTable;
	}
	
	/**
	 * Walks the subplan breadth-first from its root operators along XATNode children and returns
	 * every operator that has at least one non-XATNode child. An operator with both kinds of
	 * children counts as a leaf. Example: root R with child node A and one non-node child, where A
	 * has only non-node children, gives [R, A]. An operator reached twice is visited twice but
	 * listed once.
	 */
	public ArrayList findOperatorsToSynchronize(SubPlan subplan){
		ArrayList ops=new ArrayList();
		ArrayList leafops=new ArrayList();
		boolean isleaf=false;
		//add all root operators, which have no parents to start process
		ArrayList rootops=subplan.getRootOperators();
		for(int i=0;i<rootops.size();i++)
			ops.add(rootops.get(i));
		int i=0;
		while(i<ops.size()){
			XATStreamOperator currentop=(XATStreamOperator)ops.get(i);
			//children are found from the XATNode
			Object[]cnodes=currentop.getNode().getChildren();
			for(int j=0;j<cnodes.length;j++){
				//if the children is not a XATNode object, then they are leaf operators
				if(cnodes[j] instanceof XATNode){
					ops.add(((XATNode)cnodes[j]).getStreamOperator());
				}
				else
					isleaf=true;
			}
			if(isleaf){
				if(!leafops.contains(currentop))
					leafops.add(currentop);
				isleaf=false;
			}
			i++;
		}
		System.out.println("leaf ops: "+leafops);
		return leafops;
	}
	/**
	 * Same traversal as the SubPlan version, but it starts only from the stream operator of the
	 * pair's parent node.
	 */
	public ArrayList findOperatorsToSynchronize(NodePairToSwitch nodepair){
		ArrayList ops=new ArrayList();
		ArrayList leafops=new ArrayList();
		boolean isleaf=false;
		//start the process from the parent operator of the node pair
		ops.add(nodepair.getParentNode().getStreamOperator());
		int i=0;
		while(i<ops.size()){
			XATStreamOperator currentop=(XATStreamOperator)ops.get(i);
			//children are found from the XATNode
			Object[]cnodes=currentop.getNode().getChildren();
			for(int j=0;j<cnodes.length;j++){
				//if the children is not a XATNode object, then they are leaf operators
				if(cnodes[j] instanceof XATNode){
					ops.add(((XATNode)cnodes[j]).getStreamOperator());
				}
				else
					isleaf=true;
			}
			if(isleaf){
				if(!leafops.contains(currentop))
					leafops.add(currentop);
				isleaf=false;
			}
			i++;
		}
		System.out.println("leaf ops: "+leafops);
		return leafops;
	}
	
	/**
	 * Collects the distinct machines hosting the leaf operators, compared with equals, and the
	 * leaf operator IDs as strings. It then sends each machine a GetSyncTimeStamp with the
	 * subplan's operator IDs and all leaf IDs. The machine hosting the old root also receives that
	 * root's ID; the others receive -1. A machine whose send fails stays in the returned list,
	 * which callers use as the number of replies to wait for.
	 */
	private ArrayList requireSyncTimestamp(DistributionTable disttable, ArrayList leafops, SubPlan subplan){
		ArrayList leafids=new ArrayList();
		ArrayList leafActiveMachines=new ArrayList();
		for(int i=0;i<leafops.size();i++){
			XATStreamOperator currentop=(XATStreamOperator)leafops.get(i);
			Machine machine=disttable.getMachine(currentop.getNode());
			
			if(!leafActiveMachines.contains(machine))
				leafActiveMachines.add(machine);
			leafids.add(Integer.toString(currentop.getObjectID()));
		}
		
		//and if the root's current machine is in the machine set, then it
		//needs to have another GetSyncTimeStamp request with different contents
		
		//send the message to all these machines
		for(int i=0;i<leafActiveMachines.size();i++){
			//send sync request to all active machines
			Machine machine=(Machine)leafActiveMachines.get(i);
			try{
				Socket ms = new Socket(machine.getIPAddress(), machine.getConnectionListenerPort());
				ObjectOutputStream mout = new ObjectOutputStream(ms.getOutputStream());
				
				
				//send the ID's of the operators to be checked
				GetSyncTimeStamp synctime;
				if(disttable.getMachine(subplan.getOldRootOperator().getNode()).equals(machine))
				//if this machine host the old root operator,then ask it to stop execution after checking timestamp
					synctime=new GetSyncTimeStamp(subplan.getOperatorIDs(),leafids,subplan.getOldRootOperatorID());
				else
					synctime=new GetSyncTimeStamp(subplan.getOperatorIDs(),leafids,-1);
				
				Packet pk=new Packet("migrationprotocol",synctime);
				mout.writeObject(pk);
				mout.close();
				ms.close();
				
				System.out.println("Sending out the sync time request to machine "+machine.getMachineName());
			}
			catch (Exception e) {
				e.printStackTrace();
			} 
		}
		return leafActiveMachines;
	}
	
	/**
	 * Node-pair version: the third GetSyncTimeStamp argument is the parent operator's ID for the
	 * parent's old machine and -1 for every other machine.
	 */
	private ArrayList requireSyncTimestamp(DistributionTable disttable, ArrayList leafops, NodePairToSwitch nodepair){
		ArrayList leafids=new ArrayList();
		ArrayList leafActiveMachines=new ArrayList();
		for(int i=0;i<leafops.size();i++){
			XATStreamOperator currentop=(XATStreamOperator)leafops.get(i);
			Machine machine=disttable.getMachine(currentop.getNode());
			
			if(!leafActiveMachines.contains(machine))
				leafActiveMachines.add(machine);
			leafids.add(Integer.toString(currentop.getObjectID()));
		}
		
		//and if the root's current machine is in the machine set, then it
		//needs to have another GetSyncTimeStamp request with different contents
		
		//send the message to all these machines
		for(int i=0;i<leafActiveMachines.size();i++){
			//send sync request to all active machines
			Machine machine=(Machine)leafActiveMachines.get(i);
			try{
				Socket ms = new Socket(machine.getIPAddress(), machine.getConnectionListenerPort());
				ObjectOutputStream mout = new ObjectOutputStream(ms.getOutputStream());
				
				
				//send the ID's of the operators to be checked
				GetSyncTimeStamp synctime;
				if(nodepair.getParentOldMachine().equals(machine))
				//if this machine host the old root operator,then ask it to stop execution after checking timestamp
					synctime=new GetSyncTimeStamp(nodepair.getOperatorIDs(),leafids,nodepair.getParentOperatorID());
				else
					synctime=new GetSyncTimeStamp(nodepair.getOperatorIDs(),leafids,-1);
				
				Packet pk=new Packet("migrationprotocol",synctime);
				mout.writeObject(pk);
				mout.close();
				ms.close();
				
				System.out.println("Sending out the sync time request to machine "+machine.getMachineName());
			}
			catch (Exception e) {
				e.printStackTrace();
			} 
		}
		return leafActiveMachines;
	}
	
	/**
	 * Returns the largest parsed timestamp: ["120", "300", "250"] gives 300. An empty list makes
	 * get(0) throw IndexOutOfBoundsException, and a non-numeric entry throws
	 * NumberFormatException.
	 */
	private long computeSyncTimestamp(ArrayList timestamps){
		long maxtimestamp=Long.parseLong((String)timestamps.get(0));
		for(int i=1;i<timestamps.size();i++){
			long time=Long.parseLong((String)timestamps.get(i));
			if(time>maxtimestamp)
				maxtimestamp=time;
		}
		return maxtimestamp;
	}
	/**
	 * Every leaf machine receives the same sync timestamp; a failed send is printed and the loop
	 * goes on to the next machine.
	 */
	private void sendSyncFlag(ArrayList leafMachines, long synctimestamp){
		for(int i=0;i<leafMachines.size();i++){
			//send sync request to all active machines
			Machine machine=(Machine)leafMachines.get(i);
			try{
				Socket ms = new Socket(machine.getIPAddress(), machine.getConnectionListenerPort());
				ObjectOutputStream mout = new ObjectOutputStream(ms.getOutputStream());
				
				SendSyncFlag syncflag=new SendSyncFlag(synctimestamp);
				Packet pk=new Packet("migrationprotocol",syncflag);
				mout.writeObject(pk);
				mout.close();
				ms.close();
				
				System.out.println("Sending out the sync time to machine "+machine.getMachineName());
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * First rewrites the state location table in place, replacing each operator value with the
	 * machine that hosts its node. Only values of existing keys change, so the enumeration is not
	 * disturbed. It then sends the subplan to every configured machine, each over its own
	 * connection.
	 */
	private void sendSubplanToAllMachines(DistributionTable disttable, SubPlan subplan){
		Hashtable stateLocations=subplan.getStateLocationTable();
		Enumeration en=stateLocations.keys();
		while(en.hasMoreElements()){
			String stateID=(String)en.nextElement();
			XATStreamOperator op=(XATStreamOperator)stateLocations.get(stateID);
			Machine machine=disttable.getMachine(op.getNode());
			stateLocations.put(stateID, machine);
		}
		//stateLocations now stores the stateID-Machine mapping
		Iterator it = config.getMachines();
		while(it.hasNext()){
			Machine machine = (Machine) it.next();
			try{
				Socket ms = new Socket(machine.getIPAddress(), machine.getConnectionListenerPort());
				ObjectOutputStream mout = new ObjectOutputStream(ms.getOutputStream());
				
				SendSubPlan sendplan=new SendSubPlan(subplan);
				Packet pk=new Packet("migrationprotocol",sendplan);
				mout.writeObject(pk);
				mout.close();
				ms.close();
				
				System.out.println("Sending the new subplan to machine "+machine.getMachineName());
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * Each machine gets the parent and child operator IDs, plus an old/new active pair. The
	 * child's old machine gets (child, parent), the parent's old machine gets (parent, child), and
	 * any other machine gets (-1, -1). The match uses ==, so it depends on the pair holding the
	 * same Machine instances that getMachines() returns. If parent and child share a machine, the
	 * child branch wins.
	 */
	private void sendPlanChangeToAllMachines(DistributionTable disttable, NodePairToSwitch nodepair){
		Iterator it = config.getMachines();
		
		int parentOpID=nodepair.getParentOperatorID();
		int childOpID=nodepair.getChildOperatorID();
		boolean isLeft=nodepair.getIsLeftChild();
		
		while(it.hasNext()){
			Machine machine = (Machine) it.next();
			try{
				Socket ms = new Socket(machine.getIPAddress(), machine.getConnectionListenerPort());
				ObjectOutputStream mout = new ObjectOutputStream(ms.getOutputStream());
				
				int oldActiveOpID=-1;
				int newActiveOpID=-1;
				if(machine==nodepair.getChildOldMachine()){
					oldActiveOpID=childOpID;
					newActiveOpID=parentOpID;
				}
				else if (machine==nodepair.getParentOldMachine()){
					oldActiveOpID=parentOpID;
					newActiveOpID=childOpID;
				}
				
				SwitchJoinOperatorPlanChange sendchange
				=new SwitchJoinOperatorPlanChange(parentOpID,childOpID,oldActiveOpID, newActiveOpID, isLeft);
				Packet pk=new Packet("migrationprotocol",sendchange);
				mout.writeObject(pk);
				mout.close();
				ms.close();
				
				System.out.println("Sending plan change to machine "+machine.getMachineName());
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}
	
	/** send those operator IDs that need to be activated on each machine
	 * when plan migration is done */
	public int sendOperatorIDsToBeActivated(DistributionTable disttable, SubPlan subplan){
		int machinecount=0;
		
		ArrayList operators=subplan.getOperators();
		boolean[] visited=new boolean[operators.size()];
		for(int i=0;i<visited.length;i++){
			visited[i]=false;
		}
		ArrayList activeopid=new ArrayList();
		for(int i=0;i<operators.size();i++){
			if(!visited[i]){
				activeopid.clear();
				XATStreamOperator op=(XATStreamOperator)operators.get(i);
				Machine machine=disttable.getMachine(op.getNode());
				activeopid.add(Integer.toString(op.getObjectID()));
				for(int j=i+1;j<operators.size();j++){
					op=(XATStreamOperator)operators.get(j);
					if(!visited[j]&&disttable.getMachine(op.getNode()).equals(machine)){
						activeopid.add(Integer.toString(op.getObjectID()));
						visited[j]=true;
					}
				}
				//send the activeopid ArrayList to the machine where these operators reside
				try{machinecount++;
					Socket ms = new Socket(machine.getIPAddress(), machine.getConnectionListenerPort());
					ObjectOutputStream mout = new ObjectOutputStream(ms.getOutputStream());
					
					SendOperatorsToFillStates ofs=new SendOperatorsToFillStates(activeopid);
					Packet pk=new Packet("migrationprotocol",ofs);
					mout.writeObject(pk);
					mout.close();
					ms.close();
					
					System.out.println("Sending operator to fill"+activeopid+" to machine "+machine.getMachineName());
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return machinecount;
	}
	
	/**
	 * Interrupts every thread in the current thread group named "Distribution Manager". It then
	 * sends a shutdown packet to each machine's listener port; per-machine I/O errors are printed
	 * and the loop continues. Setting done last makes the main loop stop at its next end-of-round
	 * check.
	 */
	public void terminateExecutionNow() {
		Thread[] allthreads = new Thread[Thread.currentThread().getThreadGroup().activeCount()];
		int threadCount = Thread.enumerate(allthreads);
		for (int i = 0; i < threadCount; i++) {
			if (allthreads[i].getName().equals("Distribution Manager")) {
				allthreads[i].interrupt();
			}
		}
		System.out.println("Now stopping execution.");
		Machine m[] = getConfig().getMachineArray();
		for (int i = 0; i < m.length; i++) {
			try {
				Socket s = new Socket(m[i].getIPAddress(), m[i].getConnectionListenerPort());
				try {
					ObjectOutputStream ooe = new ObjectOutputStream(s.getOutputStream());
					Packet p = new Packet("shut down", new SpreadfireEmergencyShutdown());
					ooe.writeObject(p);
				} finally {
					s.close();
				}
				System.out.println("Sent shutdown request to machine: " + m[i].getProperty("NAME"));
			} catch (UnknownHostException uhe) {
				uhe.printStackTrace();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		this.done = true;
	}
	
	/**
	 * Optimizes only the first query plan. When the optimizer returns a pair to switch, the method
	 * runs the sync, plan-change and reconnect steps in order, each waiting on flags filled by
	 * other threads. Any exception ends the JVM with status -1.
	 */
	private void globalPlanMigration(ConnectionManager cm,
			DistributedOptimizer optimizer) {
		try{
			//here we optimize the first query plan only
			QueryPlan[] plans=config.getQueryPlanArray();
			//a null node pair means the plan has not changed
			NodePairToSwitch nodepair=optimizer.optimizeQueryPlan(plans[0], distTable);
			if(nodepair==null){
				System.out.println("Plan not changed, skip the migration process");
			}
			else{
				System.out.println("\n\n");
				//find all leaf nodes that are only in the changed subplan 
				//so we can send the syncTimeStamp message to those machines
				System.out.println("DM migration step 1: send sync time request to leaf machines");
				// Only machines hosting leaf operators under the pair's parent are asked for
				// timestamps, and the wait below counts replies against exactly that set.
				ArrayList leafops=findOperatorsToSynchronize(nodepair);
				ArrayList activeLeafMachines=requireSyncTimestamp(distTable,leafops,nodepair);
				
				//wait until all the timestamp are obtained
				while(timestampReceivedCount()<activeLeafMachines.size())
					Thread.sleep(1000);
				System.out.println("DM migration step 2: received synctime ack from ALL machines");
				
				// The maximum reported timestamp becomes the common sync point for all leaf
				// machines.
				long synctime=computeSyncTimestamp(timestampreceived);
				System.out.println("The computed synctime is "+synctime);
				
				// A computed value of 0 skips steps 3 and 4 entirely, so no sync flag is sent and
				// allExecutionSynced is not awaited.
				if(synctime==0){
					System.out.println("The execution is already synced. Skip step 3.");
				}
				if(synctime!=0){
					System.out.println("\n\n");
					System.out.println("DM migration step 3: send sync message to machines");
					//send those machines the syncTimeStamp
					//and wait until all executions are synced
					sendSyncFlag(activeLeafMachines,synctime);
					while(allExecutionSynced!=true){
						Thread.sleep(1000);
					}
					allExecutionSynced=false;
					System.out.println("DM migration step 4: received allsync ack from root operator");
				}
				
				//change plan at EACH MACHINE
				System.out.println("\n\n");
				System.out.println("DM migration step 5: Send subplan to ALL machines.");
				sendPlanChangeToAllMachines(distTable,nodepair);
				// The wait requires exactly machineCount() acknowledgements before the counter is
				// reset for the next migration.
				while(planChangedFlagReceived!=config.machineCount()){
					Thread.sleep(1000);
				}
				planChangedFlagReceived=0;
				System.out.println("DM migration step 6: received planchanged ack from ALL machines");
				
				
				//activate the new plan at EACH machine
				System.out.println("\n\nDM migration step 7: Reactivate and connect changed plan.");
				//connect the switched parent and child operators again
				ArrayList subplanoperators=new ArrayList();
				// Only the switched parent and child operators are reconnected; the rest of the
				// routing is left as it was.
				subplanoperators.add(nodepair.getParentNode().getStreamOperator());
				subplanoperators.add(nodepair.getChildNode().getStreamOperator());
				cm.connectSubPlan(subplanoperators);
				
				System.out.println("\n\n Migration process is done.");
				
				//initialize all the sync params
				timestampreceived.clear();
				allExecutionSynced=false;
				
				nodepair=null;
			}
		}
		catch(Exception e){
			e.printStackTrace();
			System.exit(-1);
		}

	}
	
	/**
	 * Duplicate-based alternative to adaptPartitions with the same reDistPara layout. It sends no
	 * DeactivatePartitions or ReactivatePartitions and waits on no per-machine counter; a single
	 * oldPartitionsExpired flag ends the duplication phase. Its polls run every 1000 ms instead of
	 * 1500.
	 */
	public boolean adaptPartitionsUseParallelTrack(ArrayList reDistPara){
		inRedistributing=true;
		long ptstarttime=System.currentTimeMillis();
		try{
		
			//consume redistribution table only on one machine.
			Machine fm = (Machine) reDistPara.get(0);
			Machine tm = (Machine) reDistPara.get(1);
			
			/*1. send a ComputePartitionsToMove message to fromMachine*/
			Socket fs = new Socket(fm.getIPAddress(), fm.getConnectionListenerPort());
			ObjectOutputStream fout = new ObjectOutputStream(fs.getOutputStream());
			ComputePartitionsToMove cpt=
				new ComputePartitionsToMove((String)reDistPara.get(2),Double.parseDouble((String)reDistPara.get(3)));
			Packet pk = new Packet("protocol",cpt);
			fout.writeObject(pk);
			fout.close();
			fs.close();
			
			/*2. if DM receive the PartitionsToMove message; otherwise, just wait*/
			while(gotPartitionsToMove == false){
				Thread.sleep(1000);
			}
			System.out.println("yes, we got PartitionsToMove message back to DM.");
			
/************************actual partition redistribution**************************/
			
			/*3. send a SendDuplicatePartitions MESSAGE to ALL distributed machines*/
			Iterator it = config.getMachines();
			while(it.hasNext()){
				Machine m3 = (Machine) it.next();
				Socket s3 = new Socket(m3.getIPAddress(), m3
						.getConnectionListenerPort());
				ObjectOutputStream out3 = new ObjectOutputStream(s3.getOutputStream());
				// Every machine gets the partition list with both source and destination, unlike
				// adaptPartitions, which sends the move itself only to the source.
				SendDuplicatePartitions dp=new SendDuplicatePartitions(partitionsToMove,fm,tm);
				Packet pk3=new Packet("protocol",dp);
				out3.writeObject(pk3);
				out3.close();
				s3.close();
			}
			
			/*4. wait until the old partitions have expired*/
			while(!oldPartitionsExpired){
				Thread.sleep(1000);
			}
			System.out.println("yes, we got oldTupleExpired message back to DM.");
			
			//5. send StopDuplicatePartitions message to each machine
			Iterator it1 = config.getMachines();
			while(it1.hasNext()){
				Machine m7 = (Machine) it1.next();
				Socket s7 = new Socket(m7.getIPAddress(), m7
						.getConnectionListenerPort());
				ObjectOutputStream out7 = new ObjectOutputStream(s7.getOutputStream());
				// Sent to all machines with the same list and machine pair as the duplication
				// message, ending the duplicate routing for those partitions.
				StopDuplicatePartitions sp=new StopDuplicatePartitions(partitionsToMove,fm,tm);
				Packet pk7=new Packet("protocol",sp);
				out7.writeObject(pk7);
				out7.close();
				s7.close();
			}
									
			//print the moved partitions
			for(int i=0; i<partitionsToMove.size();i++)
				System.out.print("P:"+(Integer) partitionsToMove.get(i)+", ");
			
			
			//reset flags
			gotPartitionsToMove=false;
			partitionsToMove = null;
			oldPartitionsExpired = false;
						
		}
		catch (Exception e) {
			// On any failure the shared flags and inRedistributing are reset and false is
			// returned; duplication already requested is not stopped here.
			System.out.println(e.getMessage());
			gotPartitionsToMove=false;
			partitionsToMove = null;
			oldPartitionsExpired = false;
			inRedistributing=false;
			return false;
		}
		inRedistributing=false;
		System.out.println("\nPT global balancing takes "+(System.currentTimeMillis()-ptstarttime));
		return true;
	}
	
	
	/**
	 * Count of local migrations in progress; run() postpones partition redistribution while it is
	 * above zero.
	 */
	int localMigrationFlag=0;
	
	/**
	 * Synchronized so concurrent increments and decrements are not lost; nothing bounds the value,
	 * and a negative count is treated like zero by the > 0 check in run().
	 */
	public synchronized void increaseLocalMigrationFlag(){
		localMigrationFlag++;
		System.out.println("localMigrationFlag = "+localMigrationFlag);
	}
	
	public synchronized void decreaseLocalMigrationFlag(){
		localMigrationFlag--;
		System.out.println("localMigrationFlag = "+localMigrationFlag);
	}
	
}
