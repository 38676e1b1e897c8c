/*
 * Seeds the statistics gatherer with fixed values for a system object and a tree, then builds a
 * live plot of both statistics for both objects and draws one round of points.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATDagImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.SystemObject;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsGatherer;

import java.util.ArrayList;

// Test harness for StatsPlotLiveTest stand-alone operation: a system object and a tree, each with
// a value of each statistic in the statistics gatherer.
public class Test{

    public static StatsPlotLiveTest plot;

	public static void main(String[] args) {
		ArrayList stats = new ArrayList();
		stats.add("TUPLE_COUNT");
		stats.add("RESULT_DELAY");
		
		XATTree tree = new XATDagImp();
		try { tree.setProperty("TREE_ID", "1"); } catch (Exception e) {}
		ArrayList queryObjs = new ArrayList();
		queryObjs.add(new SystemObject());
		queryObjs.add(tree);
		
		StatisticsGatherer gatherer = StatisticsGatherer.getStatisticsGather();
		for (int i = 0; i < queryObjs.size(); i++) {
			gatherer.addNewQueryObject((XATQueryObject)queryObjs.get(i));
			// Each value is i + j + 1 as a string, so the system object gets 1 and 2 and the tree
			// gets 2 and 3; addPoints parses them with Double.parseDouble, so they must stay
			// numeric.
			for (int j = 0; j < stats.size(); j++)
				gatherer.updateValue((String)stats.get(j), (XATQueryObject)queryObjs.get(i), "" + (i + j + 1));
		}
		
		// With frequency "1000", addPoints sleeps for one second after drawing its single round.
		plot = new StatsPlotLiveTest( stats, queryObjs, "1000" );
		plot.addPoints();
	}

}
