package edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObjectImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection.ConnectionListener;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.TupleDistributor;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.TupleFeeder;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.TupleReceiver;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet.TupleSender;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.CAPE_GUI;
import edu.wpi.cs.dsrg.xmldb.xat.component.scheduler.XATScheduler;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsPrinter;

import java.util.ArrayList;

/**
 * This Class runs the query plans.
 */
public abstract class ExecutionController extends XATQueryObjectImp implements Runnable {
	/**
	 * Body of the controller's thread. The class implements Runnable so a Thread can start it.
	 */
	public abstract void run();
	
	/**
	 * This method returns the scheduler that is currently enabled.
	 * This should be used when sending tuples since the scheduler knows
	 * how the tuples are being routed through the XAT dags.
	 */
	public abstract XATScheduler getCurrentScheduler();	
	
	
	public abstract StatisticsPrinter getPrinter();
	
	/**
	 * Takes a raw ArrayList. The element type is not constrained here.
	 */
	public abstract void setLightweightStats(ArrayList lightweightStats);
	
	public abstract TupleReceiver getTupleReceiver();
	public abstract ConnectionListener getConnectionListener();
	public abstract TupleFeeder getTupleFeeder();
	public abstract TupleDistributor getTupleDistributor();
	public abstract TupleSender getTupleSender();
	public abstract CAPE_GUI getGUI();
	public abstract XATTree[] getTree();
	
	/**
	 * Abstract so each controller must give its own text form.
	 */
	public abstract String toString();
}
