package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATPropertiesImp;
import edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.NameValuePair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * 
 * This class is used to keep track of the information for the whole system
 * 
 */
public class DistributionConfiguration extends XATPropertiesImp implements
        Serializable {

    // ------------------------------------------------------------------------
    // Members
    // ------------------------------------------------------------------------

    /**
     * All the aggregation operator to be updated every time
     */
    ArrayList everyTimeOperator;

    /**
     * The machines in the menory grid
     */
    ArrayList machines;

    /**
     * The manager machine's ip address
     */
    String managerIPaddress;

    /**
     * All periodic operators to be updated in specific time
     */
    ArrayList periodicOperator;

    /**
     * All the applications to be updated every time
     */
    ArrayList everyTimeSystem;

    /**
     * All the attributes in the execution tree to be updated periodically
     */
    ArrayList periodicTree;

    /**
     * Used to print out the status info on the screen
     */
    ArrayList printerColumnNames;

    /**
     * Used to print out the status info on the screen
     */
    ArrayList printerOutputFormat;

    /**
     * The query plans in the memory grid
     */
    ArrayList queryPlans;

    /**
     * The servers in the memory grid
     */
    ArrayList servers;

    /**
     * Streams in the memory grid
     */
    ArrayList streams;

    /**
     * Applications in the memory grid
     */
    ArrayList applications;

    /**
     * The max operator id so far.
     */
    int currentMaxOperatorID = 0;

    /**
     * The max state id so far.
     */
    int currentMaxStateID = 0;

    /**
     * The max queue id so far.
     */
    int currentMaxQueueID = 0;

    // ------------------------------------------------------------------------
    // Constructor
    // ------------------------------------------------------------------------

    /**
     * Constructor
     */
    public DistributionConfiguration() {

        // Every list is created here and no shown code reassigns it, so the getters never meet a
        // null list. An empty list gives an empty iterator.
        this.machines = new ArrayList();
        this.queryPlans = new ArrayList();
        this.streams = new ArrayList();
        this.servers = new ArrayList();
        this.periodicTree = new ArrayList();
        this.everyTimeOperator = new ArrayList();
        this.periodicOperator = new ArrayList();
        this.printerOutputFormat = new ArrayList();
        this.printerColumnNames = new ArrayList();
        this.applications = new ArrayList();
        this.everyTimeSystem = new ArrayList();
        // Defaults are loaded on construction, so each key below has a value on a fresh object
        // before anything overrides it.
        this.setDefaultProperties();
    }

    // ------------------------------------------------------------------------
    // Public Methods
    // ------------------------------------------------------------------------

    /**
     * Add a machine to the collection.
     * 
     * @param m
     *            The machine to add
     */
    public void addMachine(Machine m) {
        // There is no duplicate check. Adding a second machine with the same IP and port keeps
        // both, and every lookup returns the one added first.
        machines.add(m);
    }

    /**
     * Add a query plan to the collection.
     * 
     * @param qp
     *            The query plan to add
     */
    public void addQueryPlan(QueryPlan qp) {
        queryPlans.add(qp);
    }

    /**
     * Add a server to the collection.
     * 
     * @param s
     *            The server to add
     */
    public void addServer(Server s) {
        servers.add(s);
    }

    /**
     * Add a stream to the collection.
     * 
     * @param s
     *            The stream to add
     */
    public void addStream(Stream s) {
        streams.add(s);
    }

    /**
     * Add an application to the collection.
     * 
     * @param a
     *            The application to add
     */
    public void addApplication(Application a) {
        applications.add(a);
    }

    /**
     * Get all aggregation operators to update every time.
     * 
     * @return Iterator The iterator of name value pairs of the aggregation
     *         operators
     */
    public Iterator getEveryTimeOperator() {
        // The returned iterator is live over the internal list. Appending through
        // setEveryTimeOperator while iterating makes the next call to next() throw
        // ConcurrentModificationException, and remove() on it removes from this configuration. The
        // same applies to every iterator getter here.
        return everyTimeOperator.iterator();
    }

    /**
     * Get all the applications to be updated every time.
     * 
     * @return Iterator The iterator of the applications
     */
    public Iterator getEveryTimeSystem() {
        return everyTimeSystem.iterator();
    }

    /**
     * Get a machine by machine name
     * 
     * @param machineName
     *            The name of the machine
     * @return Machine The machine object or null if not found
     */
    public Machine getMachine(String machineName) {
        // This is a linear scan and the first machine with the name wins, because names are not
        // required to be unique. A name that matches nothing returns null.
        Iterator i = machines.iterator();
        while (i.hasNext()) {
            Machine m = (Machine) i.next();
            if (m.getMachineName().equals(machineName)) {
                return m;
            }
        }
        return null;
    }

    /**
     * Get a machine by ip address and port number.
     * 
     * @param ipAddress
     *            The ip address of the machine
     * @param port
     *            The port number of the machine
     * 
     * @return Machine The machine object or null if not found
     */
    public Machine getMachine(String ipAddress, int port) {
        Iterator i = machines.iterator();
        while (i.hasNext()) {
            Machine m = (Machine) i.next();
            // Because of &&, getPort (which parses PORT) runs only for machines whose IP matches.
            // A non-numeric PORT on such a machine throws NumberFormatException.
            if (m.getIPAddress().equals(ipAddress) && m.getPort() == port) {
                return m;
            }
        }

        // Otherwise, return null
        return null;
    }

    /**
     * Get a machine by ip address.
     * 
     * @param ipAddress
     *            The ip address of the machine
     * @return The machine object with the specified ip address, null if not
     *         found
     */
    public Machine getMachineByIP(String ipAddress) {
        Iterator i = machines.iterator();
        while (i.hasNext()) {
            Machine m = (Machine) i.next();
            // The port is ignored here. With two machines on one IP, for example ports 8000 and
            // 8001, the one added first is always returned.
            if (m.getIPAddress().equals(ipAddress)) {
                return m;
            }
        }

        // Otherwise, return null
        return null;
    }

    /**
     * Get all the machines in the collection.
     * 
     * @return The iterator of all the machines
     */
    public Iterator getMachines() {
        return machines.iterator();
    }

    /**
     * Get the machines in the array formate.
     * 
     * @return The array of machines
     */
    public Machine[] getMachineArray() {
        // The array is sized from the same list that is iterated, so j ends exactly at size. The
        // array is new on each call, but its elements are the stored objects themselves. An empty
        // list gives a zero-length array.
        Machine[] m = new Machine[machines.size()];
        Iterator i = this.getMachines();
        int j = 0;
        while (i.hasNext()) {
            m[j] = (Machine) i.next();
            j++;
        }
        return m;
    }

    /**
     * Get all the applications in the collection.
     * 
     * @return The iterator of all the applications
     */
    public Iterator getApplications() {
        return applications.iterator();
    }

    /**
     * Get the current max operator id.
     * 
     * @return The current max operator id so far
     */
    public int getCurrentMaxOperatorID() {
        return this.currentMaxOperatorID;
    }

    /**
     * Set the current max operator id.
     * 
     * @param id
     *            The operator id to set
     */
    public void setCurrentMaxOperatorID(int id) {
        // The id is stored as given. Nothing here compares it with the current value, so a lower
        // id overwrites a higher one. The state and queue setters behave the same way.
        this.currentMaxOperatorID = id;
    }

    /**
     * Get the current max state id.
     * 
     * @return The current max state id
     */
    public int getCurrentMaxStateID() {
        return this.currentMaxStateID;
    }

    /**
     * Set the current max state id.
     * 
     * @param id
     *            The state id to set
     */
    public void setCurrentMaxStateID(int id) {
        this.currentMaxStateID = id;
    }

    /**
     * Get the current max queue id.
     * 
     * @return The current max queue id
     */
    public int getCurrentMaxQueueID() {
        return this.currentMaxQueueID;
    }

    /**
     * Set the current max queue id.
     * 
     * @param id
     *            The queue id to set
     */
    public void setCurrentMaxQueueID(int id) {
        this.currentMaxQueueID = id;
    }

    /**
     * Get the applications in the array formate.
     * 
     * @return The array of applications
     */
    public Application[] getApplicationArray() {
        Application[] a = new Application[applications.size()];
        Iterator i = this.getApplications();
        int j = 0;
        while (i.hasNext()) {
            a[j] = (Application) i.next();
            j++;
        }
        return a;
    }

    /**
     * Get the manager machine's ip address
     * 
     * @return The ip address of the manager machine
     */
    public String getManagerIPAddress() {
        return this.managerIPaddress;
    }

    /**
     * Get all periodic operators to update in specific time.
     * 
     * @return The iterator of the name value pairs of the periodic operators
     */
    public Iterator getPeriodicOperator() {
        return periodicOperator.iterator();
    }

    /**
     * Get all the attributes in the execution tree to be updated periodically.
     * 
     * @return The iterator of the name value pairs of the attributes
     */
    public Iterator getPeriodicTree() {
        return periodicTree.iterator();
    }

    /**
     * Get all the name value pairs of the column names that is to be printed
     * out.
     * 
     * @return The iterator of name value pairs of the column names
     */
    public Iterator getPrinterColumnNames() {
        return printerColumnNames.iterator();
    }

    /**
     * Get the name value pairs for output format on the screen.
     * 
     * @return The iterator of the name value pairs for output format
     */
    public Iterator getPrinterOutputFormat() {
        return printerOutputFormat.iterator();
    }

    /**
     * Get all the query plans in the collection.
     * 
     * @return The iterator of all the query plans
     */
    public Iterator getQueryPlans() {
        return queryPlans.iterator();
    }

    /**
     * Get a list of query plans in an array
     * 
     * @return The array of the query plans
     */
    public QueryPlan[] getQueryPlanArray() {
        QueryPlan[] qp = new QueryPlan[queryPlans.size()];
        Iterator i = this.getQueryPlans();
        int j = 0;
        while (i.hasNext()) {
            qp[j] = (QueryPlan) i.next();
            j++;
        }
        return qp;
    }

    /**
     * Get all the servers of the system
     * 
     * @return The iterator of all the servers
     */
    public Iterator getServers() {
        return servers.iterator();
    }

    /**
     * Get a stream object by its name
     * 
     * @param streamName
     *            The name of the stream
     * @return Stream The stream object or null if not found
     */
    public Stream getStream(String streamName) {

        Iterator i = streams.iterator();
        while (i.hasNext()) {
            Stream s = (Stream) i.next();
            // The first stream with this name is returned. A null name matches no stream whose own
            // name is non-null, so the result is null.
            if (s.getName().equals(streamName)) {
                return s;
            }
        }
        return null;
    }

    /**
     * Get all the streams of the system
     * 
     * @return The iterator of all the streams
     */
    public Iterator getStreams() {
        return streams.iterator();
    }

    /**
     * Get all the streams of the system in an array
     * 
     * @return The array of the streams
     */
    public Stream[] getStreamArray() {
        Stream[] s = new Stream[streams.size()];
        Iterator i = this.getStreams();
        int j = 0;
        while (i.hasNext()) {
            s[j] = (Stream) i.next();
            j++;
        }
        return s;
    }

    /**
     * Get the number of machines in the system.
     * 
     * @return The number of machines
     */
    public int machineCount() {
        return machines.size();
    }

    /**
     * Remove a specified machine.
     * 
     * @param ipAddress
     *            The ip address of the machine
     * @param port
     *            The port of the machine
     */
    public void removeMachine(String ipAddress, int port) {
        for (int i = 0; i < machines.size(); i++) {
            Machine m = (Machine) machines.get(i);
            if (m.getIPAddress().equals(ipAddress) && m.getPort() == port) {
                machines.remove(i);
                i--;
            }
        }
    }

    /**
     * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATPropertiesImp#setDefaultProperties()
     */
    @Override
    protected void setDefaultProperties() {
        // Set the inherited default properties
        super.setDefaultProperties();

        // All values are strings. Numeric ones such as "60000" or "0.8" are parsed only by whoever
        // reads them, so a bad value fails at the read, not here.
        this.addProperty("QueueManager", "on");
        this.addProperty("StatisticsGatherer", "on");

        // The format of the printer
        this.addProperty("AVERAGE_WEIGHT", "1");
        this.addProperty("PRINT_OUT_META_INFORMATION", "1");
        this.addProperty("STREAM_CONFIG_FILE_NAME", "none");
        this.addProperty("EXECUTION_DURATION", "60000");
        // DISTRIBUTION_PATTERN, EXECUTION_CONTROLLER and DATA_MODEL hold fully qualified class
        // names as plain strings. If one of those classes is moved or renamed, this default must
        // be edited by hand, because the compiler does not check it.
        this
                .addProperty("DISTRIBUTION_PATTERN",
                        "edu.wpi.cs.dsrg.xmldb.xat.component.distribution.pattern.NoDistribution");

        // The system default workload model in scheduling.
        this.addProperty("WORKLOAD_COST_MODEL", "1");
        // The system wide default stream duration of a stream
        this.addProperty("STREAM_DURATION", "60000");
        // In ms, the running part before the system starts to redistribute
        // the plan
        this.addProperty("DISTRIBUTION_DELAY", "10000");

        // The redistribution policy
        this.addProperty("REDISTRIBUTION_POLICY", "1");

        // The difference threshold that triggers the rebalancing
        this.addProperty("DIFFERENCE_THRESHOLD", "0.8");
        // The required min threshold of the required workload of the machines
        // under which the system doesn't do rebalancing
        this.addProperty("REQUIRED_MIN_THRESHOLD", "1000");
        // How often to do the rebalancing, in ms
        this.addProperty("REDISBRIBUTION_TIME", "10000");

        // The state size threshold under which the system can do state
        // migration. -1 means no state size checking.
        this.addProperty("STATE_SIZE_THRESHOLD", "-1");
        // The redistribution policy specific properties
        this.addProperty("REDISTRIBUTION_PERCENT", "50");
        this.addProperty("REDISTRIBUTION_SCOPE", "global");
        this.addProperty("REDISTRIBUTION_STRATEGY", "movingstate");
        this.addProperty("MAX_QUEUE_SIZE", "500");

        // The execution controller
        this
                .addProperty("EXECUTION_CONTROLLER",
                        "edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.DistributedExecutionController");
        // The data model
        this.addProperty("DATA_MODEL",
                "edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATMemoryQueueImp");

        // Machine defines its own MIGRATION_INTERVAL, also "5000". The two live in separate
        // property sets and changing one does not change the other.
        this.addProperty("MIGRATION_INTERVAL", "5000");
        this.addProperty("RESCHEDULING_INTERVAL", "5000");
        // Plan migration of DistributedMigrationExecutionController: "pt" or "ms", anything else is off
        this.addProperty("MIGRATION_ALGORITHM", "off");
        this.addProperty("OPTIMIZATION_INTERVAL", "5000");

        // The cost threshold of the spreadfire load sheddings
        this.addProperty("SPREADFIRE_HIGH_THRESHOLD", "-1");
        this.addProperty("SPREADFIRE_LOW_THRESHOLD", "-1");
    }

    /**
     * Add the given name value pairs to the stored every time operators.
     * 
     * @param eto
     *            The iterator of the name value pairs of the every time
     *            operators
     */
    public void setEveryTimeOperator(Iterator eto) {
        // This appends and does not replace: calling it twice keeps both batches, including
        // duplicates. It consumes the given iterator. An element that is not a NameValuePair
        // throws ClassCastException, and the pairs before it stay added. The other set* methods
        // below follow the same rules.
        Iterator i = eto;
        while (i.hasNext()) {
            NameValuePair pair = (NameValuePair) i.next();
            everyTimeOperator.add(pair);
        }
    }

    /**
     * Add the given name value pairs to the stored every time system
     * updaters.
     * 
     * @param ets
     *            The iterator of the name value pairs of the every time system
     *            updaters
     */
    public void setEveryTimeSystem(Iterator ets) {
        Iterator i = ets;
        while (i.hasNext()) {
            NameValuePair pair = (NameValuePair) i.next();
            everyTimeSystem.add(pair);
        }
    }

    /**
     * The manager's ip address
     * 
     * @param ipAddress
     *            The adress to set
     */
    public void setManagerIPAddress(String ipAddress) {
        // The address is stored exactly as given, with no name resolution, unlike
        // Machine.setIPAddress. A host name stored here will not compare equal to a machine's
        // dotted address. The value is null until this is called.
        this.managerIPaddress = ipAddress;
    }

    /**
     * Add the given name value pairs to the stored periodic operators.
     * 
     * @param po
     *            The iterator of the name value pairs of the periodic operators
     */
    public void setPeriodicOperator(Iterator po) {
        Iterator i = po;
        while (i.hasNext()) {
            NameValuePair pair = (NameValuePair) i.next();
            periodicOperator.add(pair);
        }
    }

    /**
     * Add the given name value pairs to the stored periodic tree attributes.
     * 
     * @param pt
     *            The iterator of the name value pairs of the periodic tree
     */
    public void setPeriodicTree(Iterator pt) {
        Iterator i = pt;
        while (i.hasNext()) {
            NameValuePair pair = (NameValuePair) i.next();
            periodicTree.add(pair);
        }
    }

    /**
     * Add the given name value pairs to the stored printer column names.
     * 
     * @param pcn
     *            The iterator of the name valued pairs of the printer column
     *            names
     */
    public void setPrinterColumnNames(Iterator pcn) {
        Iterator i = pcn;
        while (i.hasNext()) {
            NameValuePair pair = (NameValuePair) i.next();
            printerColumnNames.add(pair);
        }
    }

    /**
     * Add the given name value pairs to the stored printer output formats.
     * 
     * @param pof
     *            The iterator of the name valued pairs of the printer output
     *            formats
     */
    public void setPrinterOutputFormat(Iterator pof) {
        Iterator i = pof;
        while (i.hasNext()) {
            NameValuePair pair = (NameValuePair) i.next();
            printerOutputFormat.add(pair);
        }
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        String ret = new String();

        // Properties are listed in the order getProperties enumerates them.
        Enumeration e = getProperties();
        ret += "\nSystem Properties: \n";
        ret += "------------------ \n";
        while (e.hasMoreElements()) {
            String name = (String) e.nextElement();
            String property = getProperty(name);
            ret += name + "= [" + property + "]\n";
        }

        // Add all the machines to the list
        ret += "\nMachines: \n";
        ret += "--------- \n";
        Iterator i = machines.iterator();
        while (i.hasNext()) {
            Machine m = (Machine) i.next();
            ret += m.toString();
        }

        // Add all the query plans to the list
        ret += "\nQuery Plans: \n";
        ret += "-------------- \n";
        Iterator i2 = queryPlans.iterator();
        while (i2.hasNext()) {
            QueryPlan qp = (QueryPlan) i2.next();
            ret += qp.toString();
        }
        ret += "\n";

        // Add all the applications to the list
        ret += "\nApplications: \n";
        ret += "-------------- \n";
        Iterator i4 = applications.iterator();
        while (i4.hasNext()) {
            Application a = (Application) i4.next();
            ret += a.toString();
        }
        ret += "\n";

        // Add all the stream to the list
        ret += "\nStreams: \n";
        ret += "-------------- \n";
        Iterator i6 = streams.iterator();
        while (i6.hasNext()) {
            Stream s = (Stream) i6.next();
            ret += s.toString();
        }
        ret += "\n";

        // Add all the server to the list
        ret += "\nServers: \n";
        ret += "-------------- \n";
        Iterator i5 = servers.iterator();
        while (i5.hasNext()) {
            Server s = (Server) i5.next();
            ret += s.toString();
        }
        ret += "\n";

        return ret;
    }
}
