package edu.wpi.cs.dsrg.xmldb.xat.component.optimizer.heuristics;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATMultiQueueStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.migrationcontroller.XATBox;
import edu.wpi.cs.dsrg.xmldb.xat.component.optimizer.rewritingrules.SwitchOperatorRules;

// If we find any two directed joins, i.e., parent join has a join child
// and we have to make parent join is referred to the join with the highest selectivity

public class SwitchJoinBySelectivityHeuristics extends Heuristic {

	@Override
	// we can call it on XATBox or on XATTree (newbox is null)
	public boolean ApplyHeuristic(XATBox newbox, XATTree oldtree) {
		box = newbox;
		tree = oldtree;

		XATStreamOperator[] operators;
		if (box == null) {// the tree is passed
			
			XATNode[] nodes = oldtree.convertToArray();
			if (nodes.length == 0)
				return false; // empty tree

			operators = new XATStreamOperator[nodes.length];
			for (int i = 0; i < nodes.length; i++)
				operators[i] = nodes[i].getStreamOperator();
		} else { // the box is passed
			operators = box.getAllOperators();
		}
		
		if (operators.length == 0) return false;
		
		boolean changed = false;
		
		boolean done = false;
		// Repeats until a pass makes no switch. The operator array is built once and reused across
		// passes.
		while (done == false) {
			if (switchJoins(operators) == true) {
				changed = true;
			}
			else {
				done = true;
			}
		}

		return changed;
	}
	
	// switch the operators with highest selectivity first
	public boolean switchJoins(XATStreamOperator[] operators) {
		boolean changed = false;
		
		try{
			for (int i = 0; i < operators.length; i++) {
				if (operators[i] instanceof XATMultiQueueStreamOperator) { // multiple stream join
					XATNode inode = operators[i].getNode();
					
					if (inode.getOpChildrenSize() == 0) continue;

					// take all children
					XATNode[] cnodes = inode.getOpChildren();

					// SELECTIVITY must parse as a double. A missing or malformed value throws, is
					// caught, and yields false.
					double currentfactor = Double.parseDouble(inode.getStreamOperator().getProperty("SELECTIVITY"));		
					double maxfactor = currentfactor;
					int maxposition = 0;
					System.out.println("upper SELECTIVITY = " + currentfactor);
					for (int j = 0; j < cnodes.length; j++) {
						
						XATStreamOperator tempop = cnodes[j].getStreamOperator();
						if (tempop.getClass() == inode.getStreamOperator().getClass()) { // child must be the same kind of join
							double factor = Double.parseDouble(cnodes[j].getStreamOperator().getProperty("SELECTIVITY"));
							System.out.println("lower SELECTIVITY = " + factor);
					
							if (factor - maxfactor > 0) { // find the child with max selectivity
								maxfactor = factor;
								maxposition = j;
							}
						}
					}
					// take the maximum selectivity
					if (maxfactor != currentfactor) { // taking the maximum selectivity is better
						// If the parent was the root, the chosen child becomes the root before the
						// switch.
						if (inode.equals(tree.getRoot()))
							tree.setRoot(cnodes[maxposition]);
						
						if (this.box == null) {// the tree is passed
							SwitchOperatorRules.Switch(inode.getStreamOperator(), cnodes[maxposition].getStreamOperator(), 0, null, null);
						} else
							SwitchOperatorRules.Switch(inode.getStreamOperator(), cnodes[maxposition].getStreamOperator(), box.getStateCounter(), box, null);
						
						inode.getStreamOperator().setChanged(true);
						
						cnodes[maxposition].getStreamOperator().setChanged(true);
						
						System.out.println("switch " + inode + " " +	cnodes[maxposition]);
						changed = true;
						return changed;
					}
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
    	
        return changed; // we didn't switch
    }

	@Override
	public boolean CheckHeuristic(XATBox box, XATTree tree) {
		XATStreamOperator[] operators = box.getAllOperators();			
		
		for (int i = 0; i < operators.length; i++) {
			// Only active joins with active, same-class box children count. Every same-class
			// child's SELECTIVITY is printed first, so it must parse.
			if (operators[i] instanceof XATMultiQueueStreamOperator && operators[i].isActive()){ // if we find a join
				XATNode[] childNodes = operators[i].getNode().getOpChildren();
				double upperSelectivity = Double.parseDouble(operators[i].getProperty("SELECTIVITY"));
					
				System.out.println("upper SELECTIVITY = " + upperSelectivity);
				// Switch parent join with child at position j.
				for (int j = 0; j < childNodes.length; j++) {
					if (childNodes[j].getStreamOperator().getClass() == operators[i].getClass())
						System.out.println("lower SELECTIVITY = " + Double.parseDouble(childNodes[j].getStreamOperator().getProperty("SELECTIVITY")));
					
					if (childNodes[j].getStreamOperator().getClass() == operators[i].getClass()
						&& childNodes[j].getStreamOperator().isActive()
						&& childNodes[j].getStreamOperator().isBoxOperator()
						&& (Double.parseDouble(childNodes[j].getStreamOperator().getProperty("SELECTIVITY")) - upperSelectivity > 0)) {						 
							return true;
						} 
				}
			}
		}
			
		return false;
	}

}
