package edu.wpi.cs.dsrg.xmldb.xat.component.optimizer.heuristics;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.DagNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATDag;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.migrationcontroller.MigrationController;
import edu.wpi.cs.dsrg.xmldb.xat.component.migrationcontroller.XATBox;

import java.util.ArrayList;

// Architecture:
// 1) Applying heuristics over the tree passed on from query scheduler
// 2) Construct an old box containing that tree
// 3) Call migration controller on the old migration box


public class Optimizer {

	// store a reference to the original tree
	private XATTree tree;
	
	// old migration box
	private XATBox oldbox;
	// new migration box
	private XATBox newbox;
	
	private ArrayList HeuristicsArray;
	
	private MigrationController migrationcontrol;

	/**
	 * List order is the order heuristics are checked and applied. Only the state-size join switch
	 * is registered here.
	 */
	public Optimizer() {
        this.migrationcontrol = new MigrationController();
		
		// Add heuristics into the list
		this.HeuristicsArray = new ArrayList();
		Heuristic heuristic;
		// SwitchJoin
		heuristic = new SwitchJoinByStateSizeHeuristics();
		this.HeuristicsArray.add(heuristic);	
	}

	// construct original migration box from a given node
	private boolean constructOldBox(XATTree oldtree) {
		tree = oldtree;

		// The root must be a DagNode and the tree an XATDag, or the cast throws; optimizeQueryTree
		// catches that and returns false.
		this.oldbox = new XATBox((DagNode) oldtree.getRoot(), (XATDag) oldtree);
        this.oldbox.assignNewIDs();

		XATStreamOperator[] allboxoperators = this.oldbox.getAllOperators();

		// Heuristics move only operators flagged as box operators, so every operator of the old
		// box is flagged before checking.
		for (int i = 0; i < allboxoperators.length; i++) {
            allboxoperators[i].setBoxOperator(true);
		}
		
		// check if we should apply heuristics.
		// we apply only if there is an action is satisfied
		if (checkHeuristics(this.oldbox) == false)
			return false;
		
		return true;
	}

    public void deleteNewNode(XATNode newnode){

        newbox.getAllNodes();

    }

	// construct new migration box from original box
	private void constructNewBox(XATBox oldbox) {
		// this function will make a copy of the old box
		// and ask the new box to set up all events
        this.newbox = oldbox.makeNewCopy();

		// The copy's operators are flagged too, so heuristics applied to the new box treat them as
		// movable.
		XATStreamOperator[] allboxoperators = this.newbox.getAllOperators();

		for (int i = 0; i < allboxoperators.length; i++) {
            allboxoperators[i].setBoxOperator(true);
		}
		
		
		//heuristics
		applyHeuristics(this.newbox);

		// make the added operators in setup()
		this.newbox.setup();

	}

	public XATBox getNewBox() {
		return this.newbox;
	}

	public XATBox getOldBox() {
		return this.oldbox;
	}

	private void migrate(String migrationstrategy) throws Exception {
		
				
		if (oldbox == null || newbox == null)
			throw new Exception("Error -- either old or new box in optimizer is not initialized!");

		migrationcontrol.setTree(tree);
		migrationcontrol.setOldBox(oldbox);
		migrationcontrol.setNewBox(newbox);
        migrationcontrol.runMSMigration();
	
		// Once migration has run, the flag is cleared on both boxes so a later optimization starts
		// from unflagged operators.
		XATStreamOperator[] allboxoperators = newbox.getAllOperators();
		for (int i = 0; i < allboxoperators.length; i++) {
			allboxoperators[i].setBoxOperator(false);
		}

		allboxoperators = oldbox.getAllOperators();
		for (int i = 0; i < allboxoperators.length; i++) {
            allboxoperators[i].setBoxOperator(false);
		}
	}

	// apply heuristics one by one; always returns true
	private boolean applyHeuristics(XATBox newbox){
            
            // An exception from one heuristic skips the rest of the list; the method still returns
            // true.
            try {
                for (int i = 0; i < this.HeuristicsArray.size(); i++) {
                    ((Heuristic) this.HeuristicsArray.get(i)).ApplyHeuristic(newbox, tree);
                }
            }catch(Exception e){
                e.printStackTrace();
            }

		return true;
	}
	
	// check heuristics, only one is reported as satisfied, return true
	private boolean checkHeuristics(XATBox oldbox){
		// The first heuristic whose check passes decides. An empty list gives false.
		for (int i = 0; i < this.HeuristicsArray.size(); i++) {
			if (((Heuristic) this.HeuristicsArray.get(i)).CheckHeuristic(oldbox, tree))
				return true;
		}
		
		return false;
		
	}
	
	// while using migrationscheduler 
	public boolean optimizeQueryTree(XATTree oldtree) {
		// The tree is set first because progress messages are appended to it before the old box is
		// built.
		this.tree = oldtree;
		
		try {
			// construct old migration box
			// after this, oldbox is instructed to have new operators plugged in
			tree.appendMigrationActivity("*** Start Optimizing plan *** \n");
			tree.appendMigrationActivity("Construct old migration box.\n");
			if (this.constructOldBox(oldtree) == false) {
				tree.appendMigrationActivity("*** Plan is NOT changed. *** \n\n");
				return false;
			}
			
			// make copy of the old migration box and have the new one setup
			tree.appendMigrationActivity("Construct new migration box.\n");
			this.constructNewBox(this.oldbox);

			// migrate
			tree.appendMigrationActivity("Migrate from old to new boxes.\n");
			this.migrate("MS");
			tree.appendMigrationActivity("Migration done. \n");
			tree.appendMigrationActivity("*** Plan is changed. *** \n\n");

		}
		catch(Exception e) {
			// A failure at any step, including during migration, is printed and reported as an
			// unchanged plan.
			e.printStackTrace();
			return false;
		}

		return true;
	}

	// apply every heuristic directly on the tree; returns the result of the last one
	public boolean efficientOptimization(XATTree tree){
		// A null box makes each heuristic rewrite the tree directly. Only the last heuristic's
		// result is returned; an empty list gives false.
		boolean changed = false;
			
		for (int i = 0; i < this.HeuristicsArray.size(); i++) {
			changed = ((Heuristic)this.HeuristicsArray.get(i)).ApplyHeuristic(null, tree);
		}
		return changed;
	}
	
	// measures memory use; no heuristic is applied here
	public boolean mjoinOptimization(XATTree tree){
		double threshold = 0.8;
		Runtime rt = Runtime.getRuntime();
		// Example: 200 MB free of 1000 MB total gives memPct 0.8. The result is always true.
		double freeMem = (double)rt.freeMemory()/(1024*1024);
		double totalMem = (double)rt.totalMemory()/(1024*1024);
		double memPct = 1 - freeMem/totalMem;
		
		return true;
		
	}
}
