/*
 * Copies a query tree's LAST_PARTITION_ADAPTATION_TIME property into this statistic, parsed as a
 * long and reprinted, while the shared statistics store is switched to this object's category and
 * then restored.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.calculators;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsObject;

public class LastPartitionAdaptationTime extends StatisticsObject{
	public LastPartitionAdaptationTime() {
	}

	public LastPartitionAdaptationTime(String nm,XATQueryObject operator) {
		super(nm,operator);
	}
	
	public void calculateNewValue () {
		Object oldCategory = stats.getCurrentCategory();
		stats.setCurrentCategory(this.getCategory());
		long lastadaptationtime = 0;
		// Non-tree objects leave the value untouched; parsing normalises the text, so "0042"
		// becomes "42".
		if( this.getAssociatedQueryObject() instanceof XATTree ){
			XATTree tree = (XATTree)this.getAssociatedQueryObject();
			lastadaptationtime = Long.parseLong(tree.getProperty("LAST_PARTITION_ADAPTATION_TIME")); 
			setPropertyValue(""+lastadaptationtime);
		}
		stats.setCurrentCategory(oldCategory);
	}
}
