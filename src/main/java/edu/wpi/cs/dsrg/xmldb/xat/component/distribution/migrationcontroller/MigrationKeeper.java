package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationcontroller;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;

import java.util.ArrayList;

/**
 * Keeps some info about the migration:
 *   - leaf operators and those that are active
 *   - the old query plan 
 *   - the old states
 *   - the sub plan that will migrate
 *   - states coming in that will be filled via history data
 *   - old operators that will be deleted
 *
 */

public class MigrationKeeper {
	ArrayList leafOperators;
	ArrayList activeLeafOperators;
	ArrayList oldSubplanOperators;
	XATStreamOperator oldSubplanRootOperator;
	ArrayList oldstates;
	SubPlan subplan;
	ArrayList statesToFill;
	
	/**
	 * Every list starts empty and the sub plan starts as an empty SubPlan; only the old root
	 * operator starts as null.
	 */
	public MigrationKeeper(){
		leafOperators = new ArrayList(); 
		activeLeafOperators = new ArrayList();
		oldSubplanOperators = new ArrayList();
		oldSubplanRootOperator = null;
		oldstates = new ArrayList();
		subplan = new SubPlan();
		statesToFill = new ArrayList();
	}

	/**
	 * The setters store the caller's list itself rather than a copy, so later changes made by the
	 * caller show up here.
	 */
	public void setLeafOperators(ArrayList leafops) { leafOperators = leafops; }
	
	public ArrayList getLeafOperators() { return leafOperators; }
	
	public void setActiveLeafOperators(ArrayList activeleafops) { activeLeafOperators = activeleafops; }

	public ArrayList getActiveLeafOperators() { return activeLeafOperators; }

	public void setOldSubplanOperators(ArrayList oldops) { oldSubplanOperators = oldops; }

	public ArrayList getOldSubplanOperators() { return oldSubplanOperators; }

	public void setOldSubplanRootOperator(XATStreamOperator oldrootop) { oldSubplanRootOperator = oldrootop; }

	public XATStreamOperator getOldSubplanRootOperator() { return oldSubplanRootOperator; }
	
	public void setOldStates(ArrayList oldstates) { this.oldstates = oldstates; }
	
	public ArrayList getOldStates() { return oldstates; }
	
	
	public void setSubPlan(SubPlan subplan) { this.subplan = subplan; }

	public SubPlan getSubPlan() { return subplan; }
	
	public void setStatesToFill(ArrayList statesTofill) { statesToFill = statesTofill; }
	
	public ArrayList getStatesToFill() {return statesToFill; }
}
