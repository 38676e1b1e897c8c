/*
 * Computes one cost number for a plan tree by recursion and stores it on the plan with setCost. A
 * leaf source costs its cardinality, a nested plan costs what its root costs, and a join costs
 * left × right × selectivity. Join selectivity comes from Utils.binaryJoinSelectivity, which
 * multiplies the graph's edge values between the two sides' sources. generateCost is the entry
 * point; it resets the cost field and then starts the walk.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.costmodel;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.Edge;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.JoinGraph;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.BinaryJoinNodeImpl;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.QueryPlan;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.interfaces.Node;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.interfaces.Plan;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.source.classes.SourceImpl;

import java.util.Vector;

public class CostEstimator
{
	/**
	 * Set to the most recent join cost computed during a walk; generateCost resets it to zero.
	 */
	private double cost = 0;

	/**
	 * Default constructor
	 */
	public CostEstimator()
	{

	}

	/**
	 * 
	 * @param _currentPlan
	 */
	public double generateCost(Plan _currentPlan, JoinGraph _graph)
	{
		cost = 0;
		// The result is stored on the plan and then read back, so the return value and
		// plan.getCost() always agree.
		_currentPlan.setCost(evaluateCost(_currentPlan, _graph));
		return _currentPlan.getCost();
	}

	/**
	 * 
	 * @param _currentPlan
	 * @param _graph
	 * @return
	 */
	private double evaluateCost(Plan _currentPlan, JoinGraph _graph)
	{
		double joinCost = 0;
		double cardinality = 0;

		Node rootNode = _currentPlan.getRoot();

		// Base case
		if (rootNode instanceof SourceImpl)
		{
			cardinality = ((SourceImpl)_currentPlan.getRoot()).getCardinality();
			return cardinality;
		}

		// Evaluate the query plan recursively
		else if (rootNode instanceof Plan)
		{
			// Storing the cost on the nested plan lets sub-plans keep their own figures after the
			// walk.
			double subPlanCost = evaluateCost((Plan)_currentPlan.getRoot(), _graph);
			((Plan)_currentPlan.getRoot()).setCost(subPlanCost);
			return subPlanCost;
		}

		// Binary join
		else if (rootNode instanceof BinaryJoinNodeImpl)
		{
			// A join with a missing child costs nothing
			if (((BinaryJoinNodeImpl)rootNode).getLeftChild() != null &&
				((BinaryJoinNodeImpl)rootNode).getRightChild() != null)
			{

				double leftCost = 0, rightCost = 0, selectivity = 0;
				Plan lPlan = null, rPlan = null;

				// Left
				if (((BinaryJoinNodeImpl)rootNode).getLeftChild() instanceof Plan)
				{
					lPlan = (Plan)((BinaryJoinNodeImpl)rootNode).getLeftChild();
					leftCost = evaluateCost(lPlan, _graph);
					// Only children that are already Plans keep their cost. A wrapped non-plan
					// child gets a throwaway QueryPlan, so its cost is not stored.
					lPlan.setCost(leftCost);
				}
				else
				{
					lPlan =
						new QueryPlan(((Node)((BinaryJoinNodeImpl)rootNode).getLeftChild()));
					leftCost = evaluateCost(lPlan, _graph);
				}

				// Right
				if (((BinaryJoinNodeImpl)rootNode).getRightChild() instanceof Plan)
				{
					rPlan = (Plan)((BinaryJoinNodeImpl)rootNode).getRightChild();
					rightCost =
						evaluateCost(rPlan, _graph);
					rPlan.setCost(rightCost);
				}
				else
				{
					rPlan =
						new QueryPlan(((Node)((BinaryJoinNodeImpl)rootNode).getRightChild()));
					rightCost = evaluateCost(rPlan, _graph);
				}

				// Evaluate the join
				selectivity = Utils.binaryJoinSelectivity(lPlan.getSources(), rPlan.getSources(), _graph);
				// Example: child costs 100 and 100 with selectivity 0.3 give a join cost of 100 ×
				// 100 × 0.3 = 3000.
				joinCost = leftCost * rightCost * selectivity;

				cost = joinCost;
				
				// Prints one trace line for each join evaluated, including inner joins.
				System.out.println("Left Cost " + leftCost + " Right Cost " + rightCost +
									" Selectivity " + selectivity + " JOIN: " + joinCost);
			}
			return joinCost;
		}

		// -1 marks a root that is none of the three recognised types. A join with a null child
		// returns 0 instead.
		return -1;
	}

	/**
	 * Return the selectivity between two sets of sources
	 * @param leftSources
	 * @param rightSources
	 * @param _graph
	 * @return
	 */
	private double binaryJoinSelectivity(Vector leftSources, Vector rightSources, JoinGraph _graph)
	{
		// Follows the same logic as Utils.binaryJoinSelectivity: the product of edge values over
		// all connected cross pairs, with unconnected pairs counting as 1. A null or empty list
		// gives 0.0.
		double selectivity = 1.0;
		Edge tempEdge = null;
		if ( leftSources != null && rightSources != null &&
			  leftSources.size() > 0 && rightSources.size() > 0)
		{
			
			for (int i = 0; i < leftSources.size(); i++ )
			{
				SourceImpl left = (SourceImpl)leftSources.get(i);
				for (int j = 0; j < rightSources.size(); j++ )
				{
					SourceImpl right = (SourceImpl)rightSources.get(j);
					
					try
					{
						if (_graph.hasEdge(left, right))
						{
							tempEdge = _graph.getEdge(left,right);
							if (tempEdge != null)
							{
								selectivity *= tempEdge.getValue();
							}
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}					
				}
			}
			return selectivity;
		}
		else
		{
			return 0.0;
		}
	}

}
