package edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.SystemObject;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsGatherer;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;

import ptolemy.plot.PlotLive;

/**
 * Emulates real-time plotting over time.
 * This class uses the ptolemy.plot package.
 */
public class StatsPlotLive extends PlotLive {

	private long _freq;
	private double x_pos;

	private ArrayList _stats;
	private ArrayList _queryObjects;

	private SystemObject _systemObject;

	private final int X_MIN = 0;
	private final int X_MAX = 100;
	private final int Y_MIN = 0;
	private final int Y_MAX = 100;
	private final int PLOT_WIDTH = 600;
	private final int PLOT_HEIGHT = 300;
	private final String TITLE = "CAPE Plot";
	private final String X_LABEL = "Time";
	private final String Y_LABEL = "Statistics";

	/**
	 * Default Constructor.
	 */
	public StatsPlotLive() {
		// Only the three-argument constructor sets the stats and objects that addPoints iterates.
		setYRange(0.0, 1.0);
	    setXRange(0.0, 1.0);
		setMarksStyle("dots");
		setButtons(true);
	}

	public StatsPlotLive(int freq) {
		setYRange(0.0, 1.0);
	    setXRange(0.0, 1.0);
		setMarksStyle("dots");
		setButtons(true);
		_freq = freq;
	}

	public StatsPlotLive(Object stats, Object queryObjects, String freq) {
		//set the next stats to use
		if (stats instanceof ArrayList) {
			_stats = (ArrayList)stats;
		} 

		//set the query objects to use
		if (queryObjects instanceof ArrayList) {
			_queryObjects = (ArrayList)queryObjects;
		} else if (queryObjects instanceof SystemObject) {
			_queryObjects = new ArrayList();
			_queryObjects.add(queryObjects);
		}

		// freq is in milliseconds; addPoints uses it both as the x step for live stats and as its
		// sleep. Non-numeric text throws NumberFormatException.
		_freq = Long.parseLong(freq);
		// Legend entries are numbered in the same object-then-statistic order that addPoints uses
		// for datasets, so the two loops must stay in step.
		initLegend();
		initGraph();
	}

	/**
	 * Initialize and add the legend to the graph.
	 */
	private void initLegend() {
		int count = 0;
		Iterator e = _queryObjects.iterator();

		while (e.hasNext()) {
			XATQueryObject qo = (XATQueryObject)e.next();
			Iterator e2 = _stats.iterator();
			
			while (e2.hasNext()) {
				String name = e2.next().toString();
				// E.g. a statistic named NUMBER_TUPLES is shown as #_TUPLES.
				name = name.replaceAll("NUMBER", "#");
				String key = new String("");

				//Add the key for trees
				if (qo instanceof XATTree) {
					key += new StringBuilder("T").append(qo.getProperty("TREE_ID")).append(":").toString();

				//Add the key for queues
				} else if (qo instanceof XATQueue) {
					key += new StringBuilder("Q").append(((XATQueue)qo).getQueueNumber()).append(":").toString();

				//Add the key for XATStreamOperators
				} else if (qo instanceof XATStreamOperator) {
					key += new StringBuilder("O").append(qo.getProperty("OBJECT_ID")).append(":").toString();

				} else if (qo instanceof SystemObject) {
					key += new StringBuilder("S:").toString();
				} else if (qo instanceof PlotFromFile) {
					key += new StringBuilder("F").append(qo.getProperty("FILE_ID")).toString();
				} else if (qo instanceof PlotFromFileQueryObject) {
					key += new StringBuilder(qo.getProperty("OBJECT_LEGEND_ID")).append(":").toString();
				}

				key += new StringBuilder(name).toString();
				addLegend(count, key);
				count++;
			}
		}
	}

	/**
	 * Initialize and add the graph.
	 */
	private void initGraph() {
		this.setTitle(TITLE);
		this.setSize(PLOT_WIDTH, PLOT_HEIGHT);
		this.setXRange(X_MIN, X_MAX);
		this.setYRange(Y_MIN, Y_MAX);
		this.setXLabel(X_LABEL);
		this.setYLabel(Y_LABEL);
		this.setButtons(true);
		this.setMarksStyle("dots");
	}

	/**
	 * Add the points to the graph.
	 */
	public synchronized void addPoints() {
		int dataset = 0;
		StatisticsGatherer myG = StatisticsGatherer.getStatisticsGather();

		Iterator e = _queryObjects.iterator();

		while (e.hasNext()) {
			XATQueryObject qo = (XATQueryObject)e.next();
			Iterator e2 = _stats.iterator();
			
			while (e2.hasNext()) {
				//Used to add points to the graph from a file, which reads its sets up to the point
				if (qo instanceof PlotFromFileQueryObject) {
					// Both branches take exactly one statistic per pass, keeping dataset numbers
					// equal to legend indexes.
					Point2D.Double nextPoint = ((PlotFromFileQueryObject)qo).getNextPoint((String)e2.next());
					addPoint(dataset, nextPoint.x, nextPoint.y, true);

				//Used to add points from stats being gathered online
				} else {
					addPoint(dataset, x_pos, (Double.parseDouble(myG.getValue((String)e2.next(), qo))), true);
				}

				dataset++;
			}
		}

		//Update x position on the graph
		x_pos += (double)_freq;

		//refresh the graph so as to make points visible
		fillPlot();

		//generate time interval before recalling this method
		try {
			// The wait happens inside this synchronized method, so other synchronized calls on the
			// plot wait as well; an interrupt ends the wait early and is ignored.
			Thread.sleep(_freq);
		} catch (InterruptedException e1) {}
	}
}
