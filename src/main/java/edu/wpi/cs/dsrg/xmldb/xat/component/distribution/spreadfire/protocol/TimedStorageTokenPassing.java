/*
 * Timer task that on each run advances a round-robin position over split operators and target
 * machines, then sends a storage token naming the chosen operator, its place among its siblings
 * and the target machine to the machine the distribution table assigns that operator.
 * _lastOperator and _lastMachine carry the position between runs.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.spreadfire.protocol;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.Packet;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.pattern.DistributionTable;

import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.TimerTask;

public class TimedStorageTokenPassing extends TimerTask {

	private int _lastMachine;
	private int _lastOperator;
	private ArrayList _allSplitOps;
	@SuppressWarnings("unused")
	private ArrayList machinestonotify;
	private DistributionTable _dt;
	

	public TimedStorageTokenPassing() { }

	public TimedStorageTokenPassing(DistributionTable dt, ArrayList splitOps) {
		_allSplitOps = splitOps;
		_dt = dt;
		// Starts at machine 1, operator 0, so with two split operators the first run sends
		// operator 1 toward machine 1; the next wraps to operator 0 and machine 2, or machine 0 if
		// the parent has only two machines.
		_lastMachine = 1;
		_lastOperator = 0;
	}
	
	public void run() {
		//Advance round-robin to the next split operator and target machine,
		// then send the storage token to the machine hosting that operator
		_lastOperator++;
		if(_lastOperator >= _allSplitOps.size()) {
			_lastOperator = 0;
			_lastMachine++;
			if(_lastMachine >= _dt.getMachineArray(((XATNode)_allSplitOps.get(_lastOperator)).getParent()).length) {
				_lastMachine = 0;
			}
		}
		
		XATNode currentOp = ((XATNode)_allSplitOps.get(_lastOperator));
		int currentID = Integer.parseInt(currentOp.getOperator().getProperty("OBJECT_ID"));
		Machine machineToContact = _dt.getMachine(currentOp);
		String targetMachineID = _dt.getMachineArray(currentOp.getParent())[_lastMachine].getProperty("NAME");

		XATNode parentOp = currentOp.getParent();
		Object[] sibsArray = parentOp.getChildren();
		int orderOfCurrent = -1;
		// Scans from the end so the lowest index equal to currentOp wins; if none matches the
		// token carries -1.
		for(int i = sibsArray.length-1; i >= 0; i--) 
			if(sibsArray[i].equals(currentOp))
				orderOfCurrent = i;

		Packet p = new Packet("passtoken", new PassStorageToken(currentID, orderOfCurrent, targetMachineID));
		Socket s = null;
		
		try {
			int trialcount = 0;
			do {
				try {
					s = new Socket(machineToContact.getIPAddress(), machineToContact.getConnectionListenerPort());
				}
				catch(Exception ex) {
					Thread.sleep(100);
					trialcount++;
				}
					
			} while ((s == null || s.isClosed()) && trialcount < 6);
			ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
			out.writeObject(p);
			out.close();
			s.close();
		}
		catch(Exception e) {
			//Failures to deliver the token are ignored
			if(s != null) try { s.close(); } catch(Exception ex) { }
		}

	}
	
}
