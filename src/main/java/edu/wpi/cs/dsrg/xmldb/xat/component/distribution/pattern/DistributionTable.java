/*
 * Records where each operator node of a distributed query plan runs, keyed by XATNode with a value
 * that is one Machine or a Machine array. Lookups normalize that value: getMachines and
 * getMachineArray always hand back an array, while getMachine answers only for single-machine
 * entries. The distribution patterns fill a table through add, and difference compares two tables
 * to find the nodes whose placement changed.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.pattern;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;
import edu.wpi.cs.dsrg.xmldb.xat.raindrop.utils.BlankString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class is used to save the distribution map of the distributed query plan
 * 
 */
public class DistributionTable
{
	/**
	 * Each value is exactly what add stored, a Machine or a Machine[], so every reader tests
	 * getClass().isArray() before casting.
	 */
	private Hashtable ht = new Hashtable();
	
	public DistributionTable() {}
	
	public Enumeration getNodeEnumeration() {
		return ht.keys();
	}
	
	public boolean contains(XATNode node) {
		if(ht.containsKey(node)) return true;
		return false;
	}
	
	/**
	 * Scans every node and compares each of its machines to m with equals; a node whose array
	 * lists m twice is added twice.
	 */
	public ArrayList getOperatorsOnMachine(Machine m) {
		ArrayList ret = new ArrayList();
		Enumeration e = getNodeEnumeration();
		
		XATNode n;
		Machine[] machinesOfNode;
		
		while(e.hasMoreElements()) {
			n = (XATNode) e.nextElement();
			machinesOfNode = getMachines(n);
			for(int i=0; i<machinesOfNode.length; i++) {
				if(machinesOfNode[i].equals(m))
					ret.add(n);
			}
		}
		
		return ret;
	}
	
	/**
	 * The result follows the Hashtable key enumeration, not the order of any query plan.
	 */
	public XATNode[] getNodes() {
		Enumeration e = ht.keys();
		XATNode[] nodes = new XATNode[ht.size()];
		int counter = 0;
		while(e.hasMoreElements()) {
			nodes[counter] = (XATNode) e.nextElement();
			counter++;
		}
		return nodes;
	}
	
	/**
	 * Input a node which can be distributed to more than one Machine
	 */
	public Machine[] getMachines(XATNode node) {
		if(ht == null) return null;
		Object ret = ht.get(node);
		if(ret == null) return null;
		if(ret.getClass().isArray()) {
			return (Machine[]) ret;
		} else {
			Machine[] machineArray = new Machine[1];
			machineArray[0] = (Machine) ret;
			return machineArray;
		}
	}
	
	/**
	 * Input a node which can only be distributed to one Machine
	 */
	public Machine getMachine(XATNode node) {
		if(ht == null) return null;
		Object ret = ht.get(node);
		if(ret == null) return null;
		// Multi-machine entries yield null here after a console message, so callers unsure of the
		// entry kind should use getMachines.
		if(ret.getClass().isArray()) {
			System.out.println("The node is distributed to more than one machine, please use getMachineArray to get all machines.");
			return null;
		} else {
			return (Machine) ret;
		}
	}
	
	public Object getObjectByNode(XATNode node) {
		if(ht == null || node == null) return null;
		return ht.get(node);
	}
	
	public Machine[] getMachineArray(XATNode node) {
		Machine[] retArray = (Machine[]) null;
		
		if(ht == null) return null;
		Object ret = ht.get(node);
		
		if(ret == null) return null;
		if(ret.getClass().isArray()) {
			retArray = (Machine[]) ht.get(node);
		} else {
			retArray = new Machine[1];
			retArray[0] = (Machine) ret;
		}
		
		return retArray;
	}
	
	/**
	 * Replaces any earlier placement of the node, whichever overload stored it; a null node or a
	 * null array is reported on the console and ignored.
	 */
	public void add(XATNode node, Machine[] m) {
		if(node == null) {
			System.out.println("Null Node");
			return;
		}
		
		if(m == null) {
			System.out.println("Null Machine");
			return;
		}
		
		ht.put(node, m);
	}
	
	public void add(XATNode node, Machine m)
	{
		if(node == null)
		{
			System.out.println("Null Node");
			return;
		}
		if(m == null)
		{
			System.out.println("Null Machine");
			return;
		}
		
		ht.put(node, m);
	}
	
	public void remove(XATNode node) {
		ht.remove(node);
	}
	
	/**
	 * Only nodes of newTable are visited, so nodes dropped from it never appear in the result.
	 * Machines are compared as normalized arrays with Arrays.equals, so a node stored as Machine A
	 * here and as the array {A} there counts as unchanged, while {A} here versus {A, B} there is
	 * copied with the new value.
	 */
	public DistributionTable difference(DistributionTable newTable) {
		DistributionTable differenceTable = new DistributionTable();

		Enumeration e1 = this.getNodeEnumeration();
		Enumeration e2 = newTable.getNodeEnumeration();
		
		XATNode node;
		
		while(e2.hasMoreElements()) {
			node = (XATNode) e2.nextElement();
			if(this.contains(node)) {
				if(!Arrays.equals(this.getMachines(node), newTable.getMachines(node))) {
					differenceTable.ht.put(node, newTable.getObjectByNode(node));
				}
			} else {
				differenceTable.ht.put(node, newTable.getObjectByNode(node));
			}
		}
		
		return differenceTable;
	}
	
	/**
	 * Each machine of a node gets its own row; operator and machine names are cut or padded to
	 * exactly maxLength characters, so a 13-character name keeps only its first 10.
	 */
	public String toString() {
		int maxLength = 10;
		String ret = new String("\n");

		ret += "--------------------------"+"\n";
		ret += "|   Distribution Table   |"+"\n";
		ret += "--------------------------"+"\n";
		ret += "| Operator   |  Machine  |"+"\n";
		ret += "--------------------------"+"\n";
		
		Enumeration e = ht.keys();
		XATNode node;
		Object value;
		Machine[] machineArray = (Machine[]) null;
		Machine machine;
		
		while(e.hasMoreElements()) {
			node = (XATNode) e.nextElement();
			value = ht.get(node);
			machineArray = (Machine[]) null;
			
			if(value.getClass().isArray()) {
				machineArray = (Machine[]) value;
			} else {
				machineArray = new Machine[1];
				machineArray[0] = (Machine) value;
			}
			
			for(int i=0; i<machineArray.length; i++) {
				machine = machineArray[i];
				String operatorName = ((XATStreamOperator) node.getOperator()).toShortString();
				String machineName = machine.getMachineName();
				if(operatorName.length() > maxLength) operatorName = (String)operatorName.subSequence(0, maxLength);
				if(operatorName.length() < maxLength) operatorName = operatorName.concat(BlankString.createWhiteSpace(maxLength-operatorName.length()));
				if(machineName.length() > maxLength) machineName = (String)machineName.subSequence(0, maxLength);
				if(machineName.length() < maxLength) machineName = machineName.concat(BlankString.createWhiteSpace(maxLength-machineName.length()));
				ret += "| " + operatorName + " | " + machineName + "|" + "\n";
			}
		}
		
		ret += "--------------------------"+"\n";
		
		return ret;
	}

	// Gets a particular node from a distribution table
	public XATNode getNode(String operatorNumber)
	{
		// Returns the first node, in key enumeration order, whose operator OBJECT_ID property
		// equals operatorNumber, or null when none matches.
		Enumeration e = getNodeEnumeration();
		XATNode temp;
		
		while(e.hasMoreElements())
		{
			temp = (XATNode) e.nextElement();
			
			if(temp.getStreamOperator().getProperty("OBJECT_ID").equals(operatorNumber) )
				return temp;
		}
		
		return null;
	}
	
	public Object clone() throws CloneNotSupportedException
	{
		// Keys and values are the same objects as in this table, so editing a stored Machine[]
		// shows in both, while adding or removing entries affects only one table.
		DistributionTable ret = new DistributionTable();
		Enumeration e = getNodeEnumeration();
		
		// Shallow copy all the references
		while(e.hasMoreElements())
		{
			XATNode temp = (XATNode) e.nextElement();
			Object m = getObjectByNode(temp);
			
			ret.ht.put(temp, m);
		}
				
		return ret;
	}
}
