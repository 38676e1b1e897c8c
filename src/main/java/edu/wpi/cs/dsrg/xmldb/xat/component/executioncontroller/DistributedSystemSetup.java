package edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATPropertiesImp;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Application;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.DistributionConfiguration;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.QueryPlan;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Server;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Stream;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.manager.DistributionManager;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.TupleReceiver;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.CAPE_GUI;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.CAPE_GUIDistributionManager;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.CAPE_GUIQueryEngine;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryplangenerator.QueryPlanGenerator;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryplangenerator.QueryPlanGeneratorImp;
import edu.wpi.cs.dsrg.xmldb.xat.component.scheduler.XATPreference;
import edu.wpi.cs.dsrg.xmldb.xat.component.scheduler.XATSchedulingAlgorithm;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsPrinter;
import edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.client.Listener;

import java.io.ObjectInputStream;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * An adjunct to CAPE that handles system setup.
 * 
 * If a client, it determines its network id, waits for the
 * system configuration, and starts all system threads.
 * 
 * If a manager, it parses the configuration 
 * file, generates the initial query plan, and 
 * starts the distribution manager.
 * 
 * As this runs on different machines, 
 * this class runs independent of CAPE.
 * 
 */
public class DistributedSystemSetup extends XATPropertiesImp implements Runnable, Listener {
	
	/**
	 * The configuration file describing the 
	 * network and the query plan.  
	 */
	private String configName;

	/**
	 * The network name of this client.
	 */
	private String clientName;

	/**
	 * Whether this setup runs as a client.
	 */
	private boolean isClient;
	
	/**
	 * The port of this client.
	 */
	private int clientPort = -1;
	
	/**
	 * The main thread in this system (the system that gets started).
	 */
	private Thread systemThread = null;
	
	/**
	 * Constructor for a client.
	 * @param port The port of client.
	 */
	public DistributedSystemSetup(final int port) {
		systemThread = Thread.currentThread();
		isClient = true;
		clientPort = port;
	}
	
	/**
	 * Constructor for a manager.	
	 * @param configFileName The name of the file describing
	 * the network and the query plan.
	 */
	public DistributedSystemSetup(final String configFileName) {
		configName = configFileName;
		systemThread = Thread.currentThread();
		isClient = false;
	}
	
	/**
	 * Interrupts the system to notify the manager 
	 * that the streams have ended.
	 */
	public void endOfStream() {
		systemThread.interrupt();
	}
	
	/** 
	 * Returns the currently executing thread.
	 * @return The thread currently executing.
	 */
	public Thread getSystemThread() {
		return Thread.currentThread();
	}
	
	/**
	 * Starts the execution of a CAPE system.
	 */
	public void run() {
		try {
			if (isClient) {
				// code to execute as a client
				// get IP address of local machine
				InetAddress addr = InetAddress.getLocalHost();
				
				// Get the IP address from addr and prepare to convert it to a string
				byte[] ipAddr = addr.getAddress();
				String ipAddrStr = "";
				
				// Convert the integer value of the IP address into a String
				for (int i = 0; i < ipAddr.length; i++) {
					if (i > 0) {
						ipAddrStr = ipAddrStr + ".";
					}
					ipAddrStr += ipAddr[i] & 0xFF;
				}	
				// -DHOST_ADDRESS names the address of this client's <machine> when it is
				// not the host's own (e.g. another loopback address on a shared host)
				ipAddrStr = System.getProperty("HOST_ADDRESS", ipAddrStr);
				
				// create a socket 
				ServerSocket startup = new ServerSocket(clientPort);
				
				// print out details
				System.out.println("Waiting For Distribution Manager on port " 
						+ clientPort + "...at IP " + ipAddrStr);
				
				DistributionConfiguration configurationObject;
				try {
					// accept the connection
					Socket incoming = startup.accept();
					try {
						// get the input stream
						ObjectInputStream in = new ObjectInputStream(incoming.getInputStream());
						in.setObjectInputFilter(TupleReceiver.SOCKET_FILTER);

						// wait for the DistributionConfiguration to arrive
						configurationObject = 
							(DistributionConfiguration) in.readObject();
					} finally {
						incoming.close();
					}
				} finally {
					startup.close();
				}

				// set the properties
				System.out.println("Received the configuration settings " +
						"from the server." );
				Enumeration e =  configurationObject.getProperties();
				while(e.hasMoreElements()){
					String name = (String)e.nextElement();
					String value = configurationObject.getProperty(name);
					System.setProperty(name,value);
				}
				
				// get the client's machine/config
				Machine thisMachine;
				if(configurationObject.getMachine(ipAddrStr, clientPort) != null){
					clientName = 
					configurationObject.getMachine(ipAddrStr, clientPort).getMachineName();
					thisMachine = configurationObject.getMachine(ipAddrStr, clientPort);
				}else if(configurationObject.getMachine("127.0.0.1", clientPort) != null){
					clientName = 
					configurationObject.getMachine("127.0.0.1", clientPort).getMachineName();
					thisMachine = configurationObject.getMachine("127.0.0.1", clientPort);				
				} else{
					// if the local machine doesn't match 127.0.0.1 or correct IP 
					// get a list of all machines 
					// and see if any are local.
					String tmp_add = new String("127.0.0.1");
					try{
						int foundflag = 0;
						Enumeration netInterfaces = NetworkInterface.getNetworkInterfaces();
						System.out.println("Test C0de" + netInterfaces.toString());
                        while(netInterfaces.hasMoreElements()  && foundflag==0) {
                             NetworkInterface ni = (NetworkInterface)netInterfaces.nextElement();
                             System.out.println("While netInterfaces loop");
                             Enumeration c_inets = ni.getInetAddresses();
                             InetAddress ip = null;
                        	 while (c_inets.hasMoreElements() && foundflag==0){
                        		 ip = (InetAddress)c_inets.nextElement();
                        		 tmp_add = ip.getHostAddress();
                        		 int ch_num = -1;
                        		 ch_num = tmp_add.indexOf(":");
                        		 
                        		 if (ch_num == -1 && 
                        			configurationObject.getMachine(tmp_add, clientPort) != null){
                     				ipAddrStr = tmp_add;
                     				System.out.println("foundflag=1");
                     				foundflag = 1;
                     				System.out.println("Found IP is: " + ipAddrStr); 
                        		 } 
                        	 }
                        }   //end OF Network interface loop.
                     if(foundflag == 0){
                        	 System.err.println("No machines found that match a " +
                        	 "network interface.  Client may crash.");
                         }  
					}catch( SocketException sep ) {
					    System.err.println( "Unknown network interfaces"+sep.getMessage() );
					}
					clientName = configurationObject.getMachine(ipAddrStr, clientPort).getMachineName();
					thisMachine = configurationObject.getMachine(ipAddrStr, clientPort);	
					// save thisMachine name for retrieval 
					System.setProperty("NAME", thisMachine.getMachineName());
				}
				
				// get the execution controller 
				String eController = configurationObject.getProperty("EXECUTION_CONTROLLER");
				Constructor[] constructors = Class.forName(eController).getConstructors();
				ExecutionController exec = null;
				for(int i=0; i < constructors.length; i++){
					Constructor construct = constructors[i];
					Class[] parameters = construct.getParameterTypes();
					if(parameters.length == 2){
						exec = (ExecutionController) construct.newInstance(
								configurationObject, clientName);
					}
				}
				// if we didn't find the constructor, throw exception
				if(exec == null){
					throw new Exception("The Execution Controller could not be " +
					"instantiated.");
				}
				
				// get meta-information
				String s = new String();
				// WARNING: This code depends on the statistics printer and execution controller 
				// extending XATPropertiesImp
				// If that changes, then this must be edited to match the new methods 
				// for setting/getting properties.
				boolean printMeta = false;
				if(printMeta){
					StatisticsPrinter printer = exec.getPrinter();
					String newLine = "\n";
					if(printer.getFormat() == 0){
						newLine = "|";
					}
					s += "Execution Controller properties:" + newLine;
					Enumeration propertyNames = exec.getProperties();
					while(propertyNames.hasMoreElements()){
						String name = (String) propertyNames.nextElement();
						s += name + ": " + exec.getProperty(name) + newLine;
					}
					s += "SchedulerProperties: " + newLine;
					Enumeration schedulerPropertyNames = exec.getCurrentScheduler().getProperties();
					while(schedulerPropertyNames.hasMoreElements()){
						String name = (String) schedulerPropertyNames.nextElement();
						s += name + ": " + exec.getCurrentScheduler().getProperty(name) + newLine;			
					}
					printer.setMetaInformation(s);
	
				}
				
				// Set the number of times the system has attempted a redistribution
				// to 0
				System.setProperty("REDISTATTEMPT", "0");
				
				// Ditto for actual number of redistributions successfully completed.
				System.setProperty("REDISTACTUAL", "0");
				
				// Set whether we are currently in the process of redistributing to false.
				System.setProperty("ISREDIST", "false");
				
				// Set up and start threads
				Thread execThread = new Thread(exec);
				execThread.setName("Execution");	
				Thread printerThread = new Thread(exec.getPrinter());
				printerThread.setName("Statistics Printer");
				printerThread.setDaemon(true);
				Thread receiverThread = new Thread(exec.getTupleReceiver());
				receiverThread.setName("Packet Receiver");
				receiverThread.setDaemon(true);
				Thread connectionThread = new Thread(exec.getConnectionListener());
				connectionThread.setName("Connection Listener");
				connectionThread.setDaemon(true);
				Thread feederThread = new Thread(exec.getTupleFeeder());
				feederThread.setName("Tuple Feeder");
				feederThread.setDaemon(true);
				Thread distributorThread = new Thread(exec.getTupleDistributor());
				distributorThread.setName("Tuple Distributor");
				distributorThread.setDaemon(true);
				Thread senderThread = new Thread(exec.getTupleSender());
				senderThread.setName("Tuple Sender");
				senderThread.setDaemon(true);
				connectionThread.start();
				printerThread.start();
				receiverThread.start();
				feederThread.start();
				distributorThread.start();
				execThread.start();
				
				// start the GUI if this machine has it turned on
				if(thisMachine.getProperty("GUI").equals("on")){
					if(thisMachine.getProperty("PROJECT").equals("FIRESTREAM")){
						CAPE_GUI.fireStream = true;
					}
					CAPE_GUI gui = exec.getGUI();
					Thread guiThread = new Thread();
					if(gui instanceof CAPE_GUIQueryEngine){
						System.out.print("Executing CAPE_GUIQueryEngine");
						guiThread = new Thread((CAPE_GUIQueryEngine)gui);
					}else if(gui instanceof CAPE_GUIDistributionManager){
						System.out.print("Executing CAPE_GUIDistributionManager");
						guiThread = new Thread((CAPE_GUIDistributionManager)gui);
					}
					guiThread.setName("GUI");
					guiThread.setDaemon(true);
					guiThread.start();
				}
				
				
				systemThread.interrupt();
				
			} else {
				// code to execute as distribution manager
				// parse DistributedConfigFile 
				DistributedConfigFileParser config =
					new DistributedConfigFileParser(configName);
				
				// create a DistributionConfiguration object to store the information
				// from the configuration file
				DistributionConfiguration dconfig = new DistributionConfiguration();
				
				// get IP address of the machine that the distribution manager will be started on
				// this is assuming that we're actually starting it from the machine of interest
				// and not starting it remotely, e.g. telneting in.
				try{
					// get IP address of local machine
					InetAddress addr = InetAddress.getLocalHost();
				
					// Get the IP address from addr and prepare to convert it to a string
					byte[] ipAddr = addr.getAddress();
					String ipAddrStr = "";
				
					// Convert the integer value of the IP address into a String
					for (int i = 0; i < ipAddr.length; i++) {
						if (i > 0) {
							ipAddrStr = ipAddrStr + ".";
						}
						ipAddrStr += ipAddr[i] & 0xFF;
					}	
					
					// print out details
					dconfig.setManagerIPAddress(ipAddrStr);
					System.out.println("The Distribution Manager is at: " + ipAddrStr);
				}catch(UnknownHostException e){
					System.out.println("Cannot resolve local IP address. Now Exiting.");
					System.exit(1);
				}
				
				
				// set the system properties as needed
				Iterator systemPropertyIterator = config.getSystemProperties();
				while(systemPropertyIterator.hasNext()){
					NameValuePair pair = (NameValuePair) systemPropertyIterator.next();
					dconfig.setProperty(pair.getName(),pair.getValue());
					System.setProperty(pair.getName(),pair.getValue());
				}
				
				// set the experiment properties as needed
				Iterator experimentPropertyIterator = config.getExperimentProperties();
				while(experimentPropertyIterator.hasNext()){
					NameValuePair pair = (NameValuePair) experimentPropertyIterator.next();
					dconfig.setProperty(pair.getName(),pair.getValue());
				}
				// set the distribution properties as needed			
				Iterator distributionPropertyIterator = config.getDistributionProperties();
				while(distributionPropertyIterator.hasNext()){
					NameValuePair pair = (NameValuePair) distributionPropertyIterator.next();
					dconfig.setProperty(pair.getName(),pair.getValue());
				}
				
				// get the statistics to be gathered 
				Iterator periodicTree = config.getPeriodicTreeStatistics();
				Iterator everyTimeOperator = config.getEveryTimeOperatorStatistics();
				Iterator periodicOperator = config.getPeriodicOperatorStatistics();									
				Iterator everyTimeSystem = config.getEveryTimeSystemStatistics();
				// set them in the configuration so they will be available to 
				// the execution controller
				dconfig.setEveryTimeOperator(everyTimeOperator);
				dconfig.setPeriodicOperator(periodicOperator);
				dconfig.setPeriodicTree(periodicTree);
				dconfig.setEveryTimeSystem(everyTimeSystem);
				

				// get the print out format and column names
				Iterator printerOutputFormat = config.getOutputFormatProperties();
				Iterator printerColumns = config.getColumnNamesForOutput();
				dconfig.setPrinterOutputFormat(printerOutputFormat);
				dconfig.setPrinterColumnNames(printerColumns);
			
				
				// read in the machines and set them as needed
				int machineCount = 0;
				Iterator machineIterator = config.getMultipleAttributes("machine");
				while(machineIterator.hasNext()){
					Machine m = new Machine();
					Iterator attributeIterator = (Iterator) machineIterator.next();
					while(attributeIterator.hasNext()){
						NameValuePair pair = (NameValuePair) attributeIterator.next();
						m.setProperty(pair.getName(),pair.getValue());
					}
					//get any scheduling algorithms and add them
					Iterator algorithms = config.getMachineSchedulingAlgorithms(machineCount);
					while(algorithms.hasNext()){
						NameValuePair pair = (NameValuePair) algorithms.next();
						XATSchedulingAlgorithm sa = new XATSchedulingAlgorithm();
						sa.setAlgorithmClassName(pair.getValue());
						sa.setAlgorithmName(pair.getName());
						m.addSchedulingAlgorithm(sa);
					}
					//get any preferences and add them
					Iterator preferences = config.getPreferences(machineCount);
					while(preferences.hasNext()){
						XATPreference p = (XATPreference) preferences.next();
						m.addSchedulingPreference(p);
					}
					m.setIPAddress(m.getIPAddress());
					dconfig.addMachine(m);
					machineCount++;
				}
				
				// read in the query plan and set it
				int queryCount = 0;
				// operator, state, queue and tree numbering starts at 1
				int operatorID = 1;
				int stateID = 1;
				int queueID = 1;
				int treeID = 1;
				Iterator queryPlanIterator = config.getMultipleAttributes("QueryPlan");
				while(queryPlanIterator.hasNext()){
					QueryPlan qp = new QueryPlan(treeID);
					// load the query plan generator and set its properties
					QueryPlanGenerator gen = null;
					// store the query plan generator's properties in a temporary store until
					// we receive the name of the generator (so we can instantiate it).
					ArrayList temp = new ArrayList();
					Iterator attributeIterator = 
					(Iterator) queryPlanIterator.next();
						
					while(attributeIterator.hasNext()){
						NameValuePair pair = 
							(NameValuePair) attributeIterator.next();
						if(pair.getName().equals(
								"edu.wpi.cs.dsrg.xmldb.xat.component.queryplangenerator")){
							System.setProperty(pair.getName(), pair.getValue());
							gen = QueryPlanGeneratorImp.newInstance();
							gen.setDataModel(dconfig.getProperty("DATA_MODEL"));
						}else if(gen == null){
							temp.add(pair);
						}else{
							gen.setProperty(pair.getName(), pair.getValue());
						}
						qp.setProperty(pair.getName(),pair.getValue());
					}
					System.out.println("Other Properties: ");
					Iterator tempIterator = temp.iterator();
					while(tempIterator.hasNext()){
						NameValuePair pair = 
							(NameValuePair) tempIterator.next();
						System.out.println("   " + pair.getName() 
								+ " -> " + pair.getValue());
						gen.setProperty(pair.getName(), pair.getValue());
					}
					qp.setQueryPlanGenerator(gen);
					// build the query
					qp.generateQueryPlan();
					// number everything
					operatorID = qp.numberQueryPlanOperators(operatorID);
					stateID = qp.numberQueryPlanStates(stateID);
					queueID = qp.numberQueryPlanQueues(queueID);
					dconfig.setCurrentMaxOperatorID(operatorID);
					dconfig.setCurrentMaxStateID(stateID);
					dconfig.setCurrentMaxQueueID(queueID);
					// add it to the configuration
					dconfig.addQueryPlan(qp);
					queryCount++;
					treeID++;
				}
				
				// read in the streams and set them as needed
				DistributedConfigFileParser streamConfig =
				new DistributedConfigFileParser(
						dconfig.getProperty("STREAM_CONFIG_FILE_NAME"));

				// read in the servers and add them
				Iterator serverIterator = streamConfig.getServers();
				while(serverIterator.hasNext()){
					Server s = (Server) serverIterator.next();
					dconfig.addServer(s);
				}
				
				// read in the streams and add them
				// note that the server property must match what the name 
				// of the server is
				Iterator streamIterator = streamConfig.getStreams();
				while(streamIterator.hasNext()){
					Stream s = (Stream) streamIterator.next();
					String serverName = s.getProperty("server");
					Iterator servers = dconfig.getServers();
					while(servers.hasNext()){
						Server temp = (Server) servers.next();
						if(serverName.equals(temp.getName())){
							s.setServer(temp);
						}
					}
					dconfig.addStream(s);
				}
				
				//get the application and set it
				Iterator applicationIterator = config.getMultipleAttributes("Application");
				while(applicationIterator.hasNext()){
					Application a = new Application();
					Iterator attributeIterator = (Iterator) applicationIterator.next();
					while(attributeIterator.hasNext()){
						NameValuePair pair = (NameValuePair) attributeIterator.next();
						a.setProperty(pair.getName(),pair.getValue());
					}
					dconfig.addApplication(a);
				}
				
				// debugging line to print out the distribution configuration
				System.out.println(dconfig.toString());
				
				// start the distribution manager.
				
				DistributionManager dm = new DistributionManager(dconfig);
				Thread distributionManagerThread = new Thread(dm);
				distributionManagerThread.setName("Distribution Manager");	
				distributionManagerThread.start();
				systemThread.interrupt();	
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	// end run
	
	/**
	 * Set the default properties for this object.
	 */
	@Override
	protected void setDefaultProperties() {
		super.setDefaultProperties();
		addProperty("PRINT_OUT_META_INFORMATION", "1");
	}

}
