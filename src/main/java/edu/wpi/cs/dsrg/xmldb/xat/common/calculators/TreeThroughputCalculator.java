package edu.wpi.cs.dsrg.xmldb.xat.common.calculators;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.DagNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATDag;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsObject;

import java.util.Iterator;

/**
 * Reports the total number of tuples a query has output, read under this calculator's category.
 * For a DAG it adds up the NUMBER_OF_TUPLES_OUTPUTTED_TOTAL of every root's operator; otherwise
 * the query object is treated as a tree and only its single root's total is used.
 */
public class TreeThroughputCalculator extends StatisticsObject {

	public TreeThroughputCalculator(){
		
	}
	
	public TreeThroughputCalculator(String name, XATQueryObject queryObject){
		super(name, queryObject);
	}
	
	public void calculateNewValue(){
		Object oldCategory = stats.getCurrentCategory();
		stats.setCurrentCategory(getCategory());
		
		if(getAssociatedQueryObject() instanceof XATDag){
			XATDag dag = (XATDag)getAssociatedQueryObject();
			
			int throughput = 0;
			
			Iterator i = dag.getRoots();
			
			while(i.hasNext()){
				DagNode dagnode = (DagNode)i.next();
				XATOperator operator = dagnode.getOperator();
				// Each root's value is parsed as a double, but the running sum is truncated to int
				// after every addition; for example, 2.7 and 3.6 give 2 and then 5.
				throughput = (int)(throughput + Double.parseDouble(stats.getValue("NUMBER_OF_TUPLES_OUTPUTTED_TOTAL", operator)));
			}
			
			setPropertyValue(throughput + "");
		}
		
		else{
			XATOperator root = ((XATTree)getAssociatedQueryObject()).getRoot().getOperator();
			
			// The tree branch keeps the double, so it may store "12.0" where the DAG branch would
			// store "12".
			double throughput = Double.parseDouble(stats.getValue("NUMBER_OF_TUPLES_OUTPUTTED_TOTAL", root));
			
			setPropertyValue(throughput + "");
		}
		
		stats.setCurrentCategory(oldCategory);
	}
}
