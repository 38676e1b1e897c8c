/*
 * Totals how many times all operators of a query tree have run, summing each operator's
 * NUMBER_OF_TIMES_RUN statistic from the shared store under this object's category, then restoring
 * the previous category.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.calculators;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsObject;

public class NumberOfTimesOperatorRunTotal extends StatisticsObject{
	public NumberOfTimesOperatorRunTotal() {
	}

	public NumberOfTimesOperatorRunTotal(String nm,XATQueryObject operator) {
		super(nm,operator);
	}

	public void calculateNewValue () {
		Object oldCategory = stats.getCurrentCategory();
		stats.setCurrentCategory(this.getCategory());
		
		XATTree tree = (XATTree) this.getAssociatedQueryObject();
		XATNode[] nodes = tree.convertToArray();	
		int timesRun=0;

		for(int i=0;i<nodes.length;i++){
			XATOperator operator = nodes[i].getOperator();
			// Each value must parse as an int; for example, per-operator counts 3, 5 and 2 give
			// 10.
			timesRun += Integer.parseInt(stats.getValue("NUMBER_OF_TIMES_RUN", operator));
		}

		this.setPropertyValue(timesRun+"");
		stats.setCurrentCategory(oldCategory);
	}
}
