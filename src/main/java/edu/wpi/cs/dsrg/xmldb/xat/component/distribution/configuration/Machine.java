package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATPropertiesImp;
import edu.wpi.cs.dsrg.xmldb.xat.component.scheduler.XATPreference;
import edu.wpi.cs.dsrg.xmldb.xat.component.scheduler.XATSchedulingAlgorithm;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * 
 * This class is used to save all the machine specific properties.
 * 
 */

public class Machine extends XATPropertiesImp implements Serializable {

    // ------------------------------------------------------------------------
    // Members
    // ------------------------------------------------------------------------

    /**
     * The schedule's preferences
     */
    ArrayList preferences = new ArrayList();

    /**
     * The schedule's algorithms
     */
    ArrayList algorithms = new ArrayList();

    // ------------------------------------------------------------------------
    // Constructor
    // ------------------------------------------------------------------------

    /**
     * Constructor
     * 
     */
    public Machine() {
        // Defaults are set on construction, so getPort on a fresh machine parses "8000" instead of
        // failing on a missing value.
        this.setDefaultProperties();
    }

    // ------------------------------------------------------------------------
    // Public Methods
    // ------------------------------------------------------------------------

    /**
     * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATPropertiesImp#setDefaultProperties()
     */
    @Override
    protected void setDefaultProperties() {
        // Set the inherited default properties
        super.setDefaultProperties();

        // Ports are kept as strings, and getPort and the other port getters parse them on every
        // call. A non-numeric value makes those getters, and the DistributionConfiguration lookups
        // that reach them, throw NumberFormatException.
        this.addProperty("NAME", "localhost");
        this.addProperty("HOST_ADDRESS", "127.0.0.1");
        this.addProperty("PORT", "8000");
        this.addProperty("TUPLE_RECEIVER_PORT", "9000");
        this.addProperty("CONNECTION_LISTENER_PORT", "10000");
        this.addProperty("ADAPTIVE_HEURISTIC", "none");
        this.addProperty("LOCAL_PARTITION_ADAPTER", "none");
        this.addProperty("DEBUG", "false");
        this.addProperty("UPDATE_OPERATOR_PROPERTY_FREQUENCY", "1000");
        this.addProperty("UPDATE_TREE_PROPERTY_FREQUENCY", "1000");
        this.addProperty("STATUS_CHECK_FREQUENCY", "1000");
        this.addProperty("STATS_TABLE_STATS", "false");
        this.addProperty("STARVATION_CHECK", "30");

        this.addProperty("YIELD_PROBABILITY", "0.9");
        this.addProperty("NO_WORK_SLEEP_TIME", "100");
        // ratio of work we'll have versus other machine, used in scheduling
        this.addProperty("WORKLOAD_RATIO", "1");
        this.addProperty("WORKLOAD_THRESHOLD", "50");

        this.addProperty("SCHEDULER_TYPE", "Regular");

        this.addProperty("MIGRATION_STRATEGY", "off");

        // This key is also defaulted in DistributionConfiguration; the two are separate property
        // sets.
        this.addProperty("MIGRATION_INTERVAL", "5000");

        // the total number of migrations for this machine
        this.addProperty("TOTAL_MIGRATION_TIMES", "1");

        // For the grpahical user interface
        this.addProperty("GUI", "off");
        this.addProperty("GUI_TYPE", "DISTRIBUTION_MANAGER");
        this.addProperty("PROJECT", "off");
    }

    /**
     * Get the machine's name
     * 
     * @return The name of the machine's configuration
     */
    public String getMachineName() {
        return this.getProperty("NAME");
    }

    /**
     * Get the machine' IP address
     * 
     * @return The IP address
     */
    public String getIPAddress() {
        return this.getProperty("HOST_ADDRESS");
    }

    /**
     * Get the machine's port number
     * 
     * @return The port number
     */
    public int getPort() {
        // For example, the default "8000" gives 8000.
        return Integer.parseInt(this.getProperty("PORT"));
    }

    /**
     * Get the machine's tuple receiver port number
     * 
     * @return The port number
     */
    public int getTupleReceiverPort() {
        return Integer.parseInt(this.getProperty("TUPLE_RECEIVER_PORT"));
    }

    /**
     * Get the machine's connection listener port number
     * 
     * @return The port number
     */
    public int getConnectionListenerPort() {
        return Integer.parseInt(this.getProperty("CONNECTION_LISTENER_PORT"));
    }

    /**
     * Set the machine name
     * 
     * @param name
     *            The name to set
     */
    public void setMachineName(String name) {
        try {
            // Any exception from setProperty is caught and printed. The caller sees no failure,
            // and NAME may be left unchanged. setPort handles errors the same way.
            this.setProperty("NAME", name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set the machine's port number
     * 
     * @param port
     *            The port number
     */
    public void setPort(int port) {
        try {
            // For example, 8001 is stored as "8001", which getPort parses back to 8001.
            this.setProperty("PORT", Integer.toString(port));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set the machine's IP address with the specified name. The name can be
     * either an IP address in dotted form or a host name, which is resolved.
     * 
     * @param address
     *            The address or the name to set
     */
    public void setIPAddress(String address) {

        try {
            InetAddress[] ia = InetAddress.getAllByName(address);
            // Only use the first address
            String r = ia[0].getHostAddress().toString();
            this.setProperty("HOST_ADDRESS", r);
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException("Cannot resolve address: " + address, e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get an iterator over the scheduling preferences. XATPreference
     * objects make up the list.
     * 
     * @return Iterator The list of scheduling preferences for a machine
     */
    public Iterator getSchedulingPreferences() {
        return preferences.iterator();
    }

    /**
     * Get a list of the scheduling algorithms. XATSchedulingAlgorithm objects
     * make up the list.
     * 
     * @return Iterator The list of scheduling algorithms for a machine
     */
    public Iterator getSchedulingAlgorithms() {
        return algorithms.iterator();
    }

    /**
     * Adds a new algorithm to the list of scheduling algorithms.
     * 
     * @param sa
     *            The scheduling algorithm that is to be added
     */
    public void addSchedulingAlgorithm(XATSchedulingAlgorithm sa) {
        algorithms.add(sa);
    }

    /**
     * Adds a new preference to the list of scheduling preferences.
     * 
     * @param p
     *            The XATPreference that is to be added
     */
    public void addSchedulingPreference(XATPreference p) {
        preferences.add(p);
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        String ret = new String();

        ret += "Machine: " + getMachineName() + "\n";

        // Add all the specific properties
        ret += "\t Properties: \t\t\t\t";
        Enumeration e = getProperties();
        while (e.hasMoreElements()) {
            String name = (String) e.nextElement();
            String prop = getProperty(name);
            ret += name + "=" + prop + ", ";
        }
        ret += "\n";

        ret += "\t Scheduling Preferences: \t";
        Iterator i = preferences.iterator();
        while (i.hasNext()) {
            XATPreference p = (XATPreference) i.next();
            ret += p.toString() + "\t";
        }
        ret += "\n";

        ret += "\t Scheduling Algorithms: \t";
        Iterator i2 = algorithms.iterator();
        while (i2.hasNext()) {
            XATSchedulingAlgorithm s = (XATSchedulingAlgorithm) i2.next();
            ret += s.toString() + ", ";
        }
        ret += "\n";

        return ret;
    }

    /**
     * Get the name and IP address of the machine.
     * 
     * @return The short string represent the machine, which has 
     *              the format of [Machine: IP address]
     */
    public String toShortString() {
        String ret = new String();
        ret += getMachineName() + ": " + getIPAddress();
        return ret;
    }

    /**
     * Compare two machine and see whether they are the same machine by ip
     * address and port number
     * 
     * @param m
     *            The machine to compare
     * @return boolean True if they are the same, false, otherwise
     */
    public boolean equals(Machine m) {
        // Two machines count as the same by IP address and port only; the name is ignored. This is
        // the same rule that getMachine(ip, port) and removeMachine use. It overloads
        // equals(Object) rather than overriding it, so calls made through an Object reference do
        // not reach this method. A null argument throws NullPointerException.
        if (this.getIPAddress().equals(m.getIPAddress())
                && this.getPort() == m.getPort()) {
            return true;
        }
        return false;
    }
}
