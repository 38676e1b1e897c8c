package edu.wpi.cs.dsrg.xmldb.xat.component.optimizer.rewritingrules;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.StreamSelectOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.BinANDExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.BinANDExpressionStrImp;
import edu.wpi.cs.dsrg.xmldb.xat.component.migrationcontroller.XATBox;

public class MergeOperatorRules 
{

	
	/**
	 * Dispatches to the select-select merge only when both operators are StreamSelectOperator; any
	 * other pairing is left unchanged and reports false.
	 */
	public static boolean Merge (XATStreamOperator upperop,XATStreamOperator lowerop,XATBox newbox)
	{
		if(upperop instanceof StreamSelectOperator && lowerop instanceof StreamSelectOperator )
		{
		return Merge((StreamSelectOperator)upperop,(StreamSelectOperator)lowerop,newbox);
		}
	return false;
	}
	
	/**
	 * Folds lowerSelect into upperSelect, then removes lowerSelect from the queue graph and from
	 * newbox. Returns false, changing nothing, when the schemas do not match.
	 */
	public static boolean Merge (StreamSelectOperator upperSelect,StreamSelectOperator lowerSelect, XATBox newbox)
	{
		// The predicates are joined with AND only when this test holds; otherwise nothing is
		// rewired and false is returned.
		if(upperSelect.getInputQueue().getSchema().getColNames()== lowerSelect.getOutputQueue().getSchema().getColNames())
		{
			BinANDExpressionStr  newexpr = new BinANDExpressionStrImp(upperSelect.getExpression(), lowerSelect.getExpression());
			upperSelect.setExpression(newexpr); 
			
		}
		
		else
		{
			return false;
		}
		
		// Rewires before unregistering, so the upper operator already reads lowerSelect's input
		// queue when lowerSelect leaves it.
		upperSelect.setInputQueue(lowerSelect.getInputQueue());
		lowerSelect.getInputQueue().unregister(lowerSelect);
		newbox.deleteNode(lowerSelect.getNode());
		return true;
		
		
	}
	

	

	

}
