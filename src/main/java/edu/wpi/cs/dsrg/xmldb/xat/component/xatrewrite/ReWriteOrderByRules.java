package edu.wpi.cs.dsrg.xmldb.xat.component.xatrewrite;

import edu.wpi.cs.dsrg.utils.BindingTable;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.NameColumn;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.Source;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.GroupBy;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.Join;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.OrderBy;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.Project;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.Select;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.Union;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Aggregate;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Tagger;

import java.util.Vector;

/**
 * These rules decide how an OrderBy parent relates to each kind of child operator. No case reports
 * a swap, and only an OrderBy child reports a final position.
 */
public class ReWriteOrderByRules extends ReWriteRules{

	/**
	 * Default Constructor
	 */
    public ReWriteOrderByRules() {
		// This class adds no state; all construction is passed on to ReWriteRules.
		super();
	}

	/**
	 * Constructor that initializes the vector of complex sources
	 * 
	 * @param	sourceList		Vector of complex sources
	 */
	public ReWriteOrderByRules(Vector sourceList) {
		super(sourceList);
	}

	/**
	 * Constructor that initializes the vector of complex sources
	 * 
	 * @param	sourceList		Vector of complex sources
	 * @param	varList			BindingTable variable list
	 */
	public ReWriteOrderByRules(Vector sourceList, BindingTable varList) {
		super(sourceList, varList);
	}
	
	/**
	 * Function used to visit a NameColumn operator
	 * 
	 * @param	parent			OrderBy parent operator
	 * @param	child			NameColumn operator
	 * @return					ReWriteResult
	 */
	public Object visit(OrderBy parent, NameColumn child) {
		ReWriteResult result = new ReWriteResult();

		// Both flags are set explicitly rather than left to ReWriteResult defaults.
		result.setFinalPosition(false);
		result.setSwapped(false);

		return result;
	}

	/**
	 * Function used to visit a Source operator
	 * 
	 * @param	parent			OrderBy parent operator
	 * @param	child			Source operator
	 * @return					ReWriteResult
	 */
	public Object visit(OrderBy parent, Source child) {
		ReWriteResult result = new ReWriteResult();

		result.setFinalPosition(false);
		result.setSwapped(false);

		return result;
	}

	/**
	 * Function used to visit a GroupBy operator
	 * 
	 * @param	parent			OrderBy parent operator
	 * @param	child			GroupBy operator
	 * @return					ReWriteResult
	 */
	public Object visit(OrderBy parent, GroupBy child) {
		ReWriteResult result = new ReWriteResult();

		result.setFinalPosition(false);
		result.setSwapped(false);

		return result;
	}

	/**
	 * Function used to visit a Join operator
	 * 
	 * @param	parent			OrderBy parent operator
	 * @param	child			Join operator
	 * @return					ReWriteResult
	 */
	public Object visit(OrderBy parent, Join child) {
		ReWriteResult result = new ReWriteResult();

		result.setFinalPosition(false);
		result.setSwapped(false);

		return result;
	}

	/**
	 * Function used to visit a OrderBy operator
	 * 
	 * @param	parent			OrderBy parent operator
	 * @param	child			OrderBy operator
	 * @return					ReWriteResult
	 */
	public Object visit(OrderBy parent, OrderBy child) {
		ReWriteResult result = new ReWriteResult();

		// This is the only case that reports a final position: an OrderBy directly above another
		// OrderBy.
		result.setFinalPosition(true);
		result.setSwapped(false);

		return result;
	}

	/**
	 * Function used to visit a Project operator
	 * 
	 * @param	parent			OrderBy parent operator
	 * @param	child			Project operator
	 * @return					ReWriteResult
	 */
	public Object visit(OrderBy parent, Project child) {
		ReWriteResult result = new ReWriteResult();

		result.setFinalPosition(false);
		result.setSwapped(false);

		return result;
	}

	/**
	 * Function used to visit a Select operator
	 * 
	 * @param	parent			OrderBy parent operator
	 * @param	child			Select operator
	 * @return					null
	 */
	public Object visit(OrderBy parent, Select child) {
		// Unlike every other case here, this returns null instead of a ReWriteResult, so callers
		// get no flags to read for Select.
		return null;
	}

	/**
	 * Function used to visit a Union operator
	 * 
	 * @param	parent			OrderBy parent operator
	 * @param	child			Union operator
	 * @return					ReWriteResult
	 */
	public Object visit(OrderBy parent, Union child) {
		ReWriteResult result = new ReWriteResult();

		result.setFinalPosition(false);
		result.setSwapped(false);

		return result;
	}
	
	/*******************************************/
	/****** visit Function() of XMLOperator ****/
	/*******************************************/
	
	/**
	 * Function used to visit an Aggregate operator
	 * 
	 * @param	parent			OrderBy parent operator
	 * @param	child			Aggregate operator
	 * @return					ReWriteResult
	 */
	public Object visit(OrderBy parent, Aggregate child) {
		ReWriteResult result = new ReWriteResult();

		result.setFinalPosition(false);
		result.setSwapped(false);

		return result;
	}
	
	/**
	 * Function used to visit a Tagger operator
	 * 
	 * @param	parent			OrderBy parent operator
	 * @param	child			Tagger operator
	 * @return					ReWriteResult
	 */
	public Object visit(OrderBy parent, Tagger child) {
		ReWriteResult result = new ReWriteResult();

		result.setFinalPosition(false);
		result.setSwapped(false);

		return result;
	}

}//ReWriteOrderByRules
