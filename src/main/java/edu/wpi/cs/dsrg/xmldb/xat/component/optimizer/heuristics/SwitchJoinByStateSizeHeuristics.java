package edu.wpi.cs.dsrg.xmldb.xat.component.optimizer.heuristics;

import edu.wpi.cs.dsrg.xmldb.xat.common.migration.realjoinoperator.WTransitiveHashJoinOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.migrationcontroller.XATBox;
import edu.wpi.cs.dsrg.xmldb.xat.component.optimizer.rewritingrules.SwitchOperatorRules;

// If we find any two directed joins, i.e., parent join has a join child,
// we switch the parent join with that child join

public class SwitchJoinByStateSizeHeuristics extends Heuristic {

	@Override
	// we can call it on XATBox or on XATTree (newbox is null)
	public boolean ApplyHeuristic(XATBox newbox, XATTree oldtree) {
        box = newbox;
		tree = oldtree;

		XATStreamOperator[] alloperators;
		if (box == null) {// the tree is passed
			
			XATNode[] nodes = oldtree.convertToArray();
			if (nodes.length == 0)
				return false; // empty tree

			alloperators = new XATStreamOperator[nodes.length];
			for (int i = 0; i < nodes.length; i++)
				alloperators[i] = nodes[i].getStreamOperator();
		} else { // the box is passed
			alloperators = box.getAllOperators();
		}
		
		if (alloperators.length == 0) return false;
		
		// Applies at most one switch per call, with no repeat loop.
		return switchJoins(alloperators);
	}

	// switch the first join found with its first join child
	public boolean switchJoins(XATStreamOperator[] operators) {
		try{
			for (int i = 0; i < operators.length; i++) {
				if (operators[i] instanceof WTransitiveHashJoinOperator) {
					XATNode inode = operators[i].getNode(); // W join above

					if (inode.getOpChildrenSize() == 0) continue;// no children

					// take all children
					XATNode[] cnodes = inode.getOpChildren();
					
					for (int j = 0; j < cnodes.length; j++) {
						if (cnodes[j].getStreamOperator() instanceof WTransitiveHashJoinOperator){
						
							System.out.println("switch parent join with child at position: " + j);
				
							XATStreamOperator upperjoin = inode.getStreamOperator();
							XATStreamOperator lowerjoin = cnodes[j].getStreamOperator();
							// The upper join's accumulated tuples are dropped before it moves
							// below its child.
							upperjoin.cleanAllAccumulatedTuples();
					
							if (box == null) // the tree is passed
								SwitchOperatorRules.Switch(upperjoin, lowerjoin, 0, null, null);
							else 
								SwitchOperatorRules.Switch(upperjoin, lowerjoin, box.getStateCounter(), box, null);
							
							return true;
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
    	
        return false; 
    }

	@Override
	public boolean CheckHeuristic(XATBox box, XATTree tree) {
		// Always true, so this heuristic never stops optimizeQueryTree from building a new box.
		return true;
	}

}
