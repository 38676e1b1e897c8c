package edu.wpi.cs.dsrg.xmldb.xat.component.optimizer.heuristics;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.StreamSelectOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.migrationcontroller.XATBox;
import edu.wpi.cs.dsrg.xmldb.xat.component.optimizer.rewritingrules.MergeOperatorRules;
import edu.wpi.cs.dsrg.xmldb.xat.component.optimizer.rewritingrules.SwitchOperatorRules;

// If we find select, and its child node is a migration operator, and
// the select does not have multiple children, then we will switch these two operators.

public class PushdownSelectHeuristics extends Heuristic {

	@Override
	public boolean ApplyHeuristic(XATBox newbox, XATTree oldtree) {
		
		boolean done = false;		
		// pushSelect reads box through these fields when it merges or switches.
		box = newbox;
		tree = oldtree;

		if (newbox.getAllOperators().length == 0) return false;
		// Each pass fetches a fresh operator list because a merge or switch changes the box.
		while (done == false) {
			done = !pushSelect(newbox.getAllOperators());
		}
		
		return true;
	}
	
	// we will call pushSelect on a new plan, i.e., we cannot implement this way:
	// go from root node to a leaf, repeat this, until at one traversal we don't find a Select (or until we finish the plan)
	// in the delete/create operators approach, if we have deleted the original Select, old plan stops working right after the first switch
	public boolean pushSelect(XATStreamOperator[] alloperators){
		try{
			for (int i = 0; i < alloperators.length; i++) {
				
				if (alloperators[i] instanceof StreamSelectOperator) {
					System.out.println("Found a select operator");
					XATNode inode = alloperators[i].getNode(); // the parent node
					
					// A select with no children is skipped. One with several children throws,
					// which ends up as false.
					if (inode.getOpChildrenSize() == 0) continue; // no children, go to the next for iteration
					
					if (inode.getOpChildrenSize() != 1) // only one child - by definition
						throw new Exception("Select can only have one child!");
					
					XATStreamOperator coperator = inode.getOpChild(0).getStreamOperator(); // the child operator
					
					// Only box operators may be moved below a select.
					if (coperator.isBoxOperator() == false) continue; // not a box operator, go to the next for iteration
					
					if (coperator instanceof StreamSelectOperator) { // the child is a Select, too
						if (coperator.getNode().getOpChildrenSize() != 1) // only one child - by definition
							throw new Exception("Select can only have one child!");
						
						// Two stacked box selects are merged when the grandchild lies outside the
						// box; otherwise they are switched.
						if (coperator.getNode().getOpChild(0).getStreamOperator().isBoxOperator() == false) { // the grandchild is not a box operator - merge the two selects
							return MergeOperatorRules.Merge((StreamSelectOperator)alloperators[i], (StreamSelectOperator)coperator, box);
						}
						else {// there is a box operator below, switch the two selects
							return SwitchOperatorRules.SwitchOperators((StreamSelectOperator)alloperators[i], (StreamSelectOperator)coperator, box, null);
						}
					}
					else { // switch with the box operator below
						return SwitchOperatorRules.Switch(inode.getStreamOperator(), coperator, box.getStateCounter(), box, null);
					}
				}
			}
			return false;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return false;
	}
	
	// check whether we should apply pushdown heuristic
	@Override
	public boolean CheckHeuristic(XATBox box, XATTree tree) {
		// Passes when any select has a box-operator child; unlike pushSelect, several children are
		// not rejected here.
		XATStreamOperator[] operators = box.getAllOperators();			
		
		// if we find that there is a select with a migration operator, OK
		for (int i = 0; i < operators.length; i++) {
			if (operators[i] instanceof StreamSelectOperator){
				XATNode[] childNodes = operators[i].getNode().getOpChildren();
				for (int j = 0; j < childNodes.length; j++) {
					if (childNodes[j].getStreamOperator().isBoxOperator())
						return true;
				}
			}
		}
		
		return false;
	
	}
}
