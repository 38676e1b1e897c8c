package edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.SystemObject;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsGatherer;

import java.util.ArrayList;
import java.util.Iterator;

import ptolemy.plot.PlotLive;

/**
 * Live plot of selected statistics for a set of query objects.
 */
@SuppressWarnings("serial")
public class StatsPlotLiveTest extends PlotLive {

	/** The data frequency. */
	private long _freq;

	/** The graph's current x position. */
	private double x_pos;

	/** ArrayList of statistics to graph. */
	private ArrayList _stats = new ArrayList();

	/** ArrayList of queryObjects to graph. */
	private ArrayList _queryObjects = new ArrayList();

	/** SystemObject for plotting system-level statistics. */
	private SystemObject _systemObject;

	/** Graph property constants */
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
	 * Creates a new StatsPlotLiveTest object.
	 */
	public StatsPlotLiveTest() {
		super();
		// x values range from 0 to 1.
		setXRange(0, 1);
		// y values range from 0 to 1.
		setYRange(0, 1);
		// Do not connect the points.
		setMarksStyle("dots");
		// Feel free to put zooming buttons in the plot.
		setButtons(true);
	}
	
	/**
	 * Creates a new StatsPlotLive object with the given frequency.
	 * 
	 * @param freq The frequency of the data.
	 */
	public StatsPlotLiveTest(int freq) {
		super();
		// x values range from 0 to 1.
		setXRange(0, 1);
		// y values range from 0 to 1.
		setYRange(0, 1);
		// Do not connect the points.
		setMarksStyle("dots");
		// Feel free to put zooming buttons in the plot.
		setButtons(true);
		_freq = freq;
	}

	/**
	 * Creates a new StatsPlotLive object with a list of statistics to plot and
	 * a list of Query Objects to plot statistics for.
	 * 
	 * stats must be an ArrayList; queryObjects may be an ArrayList or a
	 * single SystemObject.
	 * 
	 * @param stats The statistics to plot.
	 * @param queryObjects The query objects to plot statistics for.
	 * @param freq The frequency of the data, in milliseconds.
	 */
	public StatsPlotLiveTest( Object stats, Object queryObjects, String freq) {
		if ( stats instanceof ArrayList )
			this._stats = (ArrayList)stats;
		if ( queryObjects instanceof ArrayList )
			this._queryObjects = (ArrayList)queryObjects;
		else if ( queryObjects instanceof SystemObject )
		{
			_queryObjects = new ArrayList();
			_queryObjects.add( queryObjects );
		}
		// The frequency arrives as a string of milliseconds and is parsed here, so a non-numeric
		// value throws NumberFormatException before the legend is built.
		this._freq = Long.parseLong(freq);
		// The legend numbers datasets in the same order addPoints fills them: query objects outer,
		// statistics inner.
		initLegend();
		initGraph();
	}

	/**
	 * Builds the legend for the plot by numbering plot lines with QueryObject IDs
	 */
	private void initLegend()	{
		String name;
		XATQueryObject qo;
		int count = 0;
		Iterator e = _queryObjects.iterator();
		Iterator e2;
		while ( e.hasNext() ){
			qo = (XATQueryObject)e.next();
			e2 = _stats.iterator();
			while ( e2.hasNext() ){
				name = e2.next().toString();
				// Legend text shortens "NUMBER" to "#", so a statistic named "NUMBER_IN" is shown
				// as "#_IN".
				name = name.replaceAll("NUMBER", "#");
				String key = new String("");
				// The prefix marks the object kind. A tree with TREE_ID 5 and statistic X gives
				// "T5:X", and a system object gives "S:X".
				if ( qo instanceof XATTree )
					key += "T" + qo.getProperty("TREE_ID") + ":";
				else if ( qo instanceof XATQueue )
					key += "Q" + ((XATQueue)qo).getQueueNumber() + ":";
				else if ( qo instanceof XATStreamOperator )
					key += "O" + qo.getProperty("OBJECT_ID") + ":";
				else if ( qo instanceof SystemObject )
					key += "S:";
				key += name;
				addLegend(count, key );
				count++;
			}
		}
	}

	/**
	 * Sets the graph properties.
	 */
	private void initGraph()	{
		setTitle( TITLE );
		setSize(PLOT_WIDTH,PLOT_HEIGHT);
		// Only this constructor path calls initGraph, so these 0 to 100 axes replace the 0 to 1
		// ranges that the other constructors set.
		setXRange(X_MIN, X_MAX);
		setYRange(Y_MIN, Y_MAX);
		setXLabel( X_LABEL );
		setYLabel( Y_LABEL );
		setButtons(true);
		setMarksStyle("dots");
	}

	/**
	 * Adds one data point for each statistic of each query object, refreshes
	 * the plot and then waits for the data frequency.
	 */

	public synchronized void addPoints() {

		StatisticsGatherer myG = StatisticsGatherer.getStatisticsGather();
		// Dataset numbers must match the legend order. With 3 statistics, the second query
		// object's first statistic is dataset 3.
		int dataset = 0;
		XATQueryObject qo;

		Iterator e = _queryObjects.iterator();
		Iterator e2;
		while ( e.hasNext() ){
			qo = (XATQueryObject)e.next();
			e2 = _stats.iterator();
			while ( e2.hasNext() ){
				// Each value comes back as a string and is parsed, so a non-numeric value throws
				// NumberFormatException.
				addPoint( dataset, x_pos, Double.parseDouble(myG.getValue( (String)e2.next(), qo ) ), true);
				dataset++;
			}			
		}

		// x advances by the frequency in milliseconds, so with 1000 the points land at 0, 1000,
		// 2000 and so on.
		x_pos += _freq;		//set up for next point if there is one
		fillPlot();				//This forces the drawing to refresh.
		// The sleep runs while holding this object's lock. An interrupt only cuts the wait short,
		// and the call returns normally.
		try {Thread.sleep( _freq );} catch (InterruptedException e1) {}
	}

}
