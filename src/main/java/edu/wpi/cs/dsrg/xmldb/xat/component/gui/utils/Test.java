package edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils;

import java.util.ArrayList;

// Test harness for StatsPlotLiveTest stand-alone operation
// TODO refactor this code for testing ArrayLists of stats and queryObjects.
public class Test{

    public static StatsPlotLiveTest plot;

	public static void main(String[] args) {
		ArrayList stats = new ArrayList();
		stats.add(new Integer(1));
		stats.add(new Integer(2));
		
		ArrayList queryObjs = new ArrayList();
		queryObjs.add("one");
		queryObjs.add("two");
		
		// Builds two statistics and two query objects, then draws one round of points at a 1000 ms
		// frequency.
		plot = new StatsPlotLiveTest( stats, queryObjs, "1000" );
		plot.addPoints();
	}

}
