/*
 * Estimates, bottom-up, four figures for a plan tree: cardinality, CPU cost, memory cost and probe
 * count, and writes them onto each Plan through its setters. Source leaves are the base case, and
 * their cardinality is scaled by windowSize. A nested plan is evaluated first and its figures are
 * copied up. A binary join first evaluates both children, then combines their figures using
 * Utils.binaryJoinSelectivity. The four cost constants are static and public, so changing one
 * affects every later evaluation by any caller.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.costmodel.BinaryJoin;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.costmodel.Utils;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.JoinGraph;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.BinaryJoinNodeImpl;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.QueryPlan;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.interfaces.Node;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.interfaces.Plan;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.source.classes.SourceImpl;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.source.interfaces.Source;

public class SymmetricNLJWithNoTouchCost
{
	/**
	 * Cost of insertion of tuples to the regions due to their arrival
	 */
	static public float insertionCost = (float)0.0;

	/**
	 * Cost of deleting tuples from the region
	 */
	static public float deleteCost = (float)0.0000;

	/**
	 * Cost of producing a join result with NLJ index is built over the join attribute
	 */
	static public float joinCost = (float)1.0;

	/**
	 * The size of the window used in conjunction with NLJ index
	 */
	static public float windowSize = (float)1.0;

	public SymmetricNLJWithNoTouchCost()
	{
	}

	/**
	 * 
	 * @param _currentPlan
	 * @param _graph
	 */
	public static void evaluateCost(Plan _currentPlan, JoinGraph _graph)
	{

		Node rootNode = _currentPlan.getRoot();
		double cardinality = 0;
		double cpuCost = 0;
		double memoryCost = 0;
		double probes = 0;
		double inputRate = 0;

		// Base case
		if (rootNode instanceof SourceImpl)
		{

			// A source's cardinality is used as its input rate. For example, rate 50 with
			// windowSize 1 gives cardinality 50, probes 50 and CPU 50 × (0 + 0) = 0.
			inputRate = ((Source)rootNode).getCardinality();
			cardinality = inputRate * windowSize;
			cpuCost = inputRate * (deleteCost + insertionCost);
			memoryCost = (double)0;
			probes = inputRate;
		}

		// Evaluate the query plan recursively
		else if (rootNode instanceof Plan)
		{
			// The sub-plan must be evaluated before its getters are read, because the figures only
			// exist after its setters have run.
			evaluateCost((Plan)_currentPlan.getRoot(), _graph);
			cardinality = (((Plan)_currentPlan.getRoot()).getCardinality() * windowSize);
			cpuCost = (((Plan)_currentPlan.getRoot()).getCPUCost());
			memoryCost = (((Plan)_currentPlan.getRoot()).getMemoryCost());
			probes = ((Plan)_currentPlan.getRoot()).getCardinality();
		}

		// Binary join; a join with a missing child leaves all costs at zero
		else if (rootNode instanceof BinaryJoinNodeImpl)
		{
			if (((BinaryJoinNodeImpl)rootNode).getLeftChild() != null &&
				((BinaryJoinNodeImpl)rootNode).getRightChild() != null)
			{

				double selectivity = 0, leftState = 0, rightState = 0,
					tuplesDueToLeftProbes = 0, tuplesDueToRightProbes =
						0;
				Plan lPlan = null, rPlan = null;

				// Left
				if (((BinaryJoinNodeImpl)rootNode).getLeftChild() instanceof Plan)
				{
					lPlan = (Plan)((BinaryJoinNodeImpl)rootNode).getLeftChild();
					evaluateCost(lPlan, _graph);
				}
				else
				{
					// A child that is not a Plan is wrapped in a new local QueryPlan so the
					// recursion has somewhere to store figures. Those figures are therefore not
					// kept on the child node itself.
					lPlan =
						new QueryPlan(((Node)((BinaryJoinNodeImpl)rootNode).getLeftChild()));
					evaluateCost(lPlan, _graph);
				}

				// Right
				if (((BinaryJoinNodeImpl)rootNode).getRightChild() instanceof Plan)
				{
					rPlan = (Plan)((BinaryJoinNodeImpl)rootNode).getRightChild();
					evaluateCost(rPlan, _graph);
				}
				else
				{
					rPlan =
						new QueryPlan(((Node)((BinaryJoinNodeImpl)rootNode).getRightChild()));
					evaluateCost(rPlan, _graph);
				}

				// Find the selectivity
				selectivity =
					Utils.binaryJoinSelectivity(lPlan.getSources(), rPlan.getSources(), _graph);
				// Both children have already been evaluated above, so these reads see fresh
				// values.
				leftState = lPlan.getCardinality();
				rightState = rPlan.getCardinality();

				// =================Evaluate Cardinality========================================================
				cardinality = (leftState * rightState * selectivity);

				// =================Evaluate the CPU Cost=======================================================
				tuplesDueToLeftProbes = lPlan.getProbes() * rightState * selectivity;
				// Worked example: left cardinality and probes 50, right 20, selectivity 0.1,
				// joinCost 1. Cardinality is 100, left probes 50×20×0.1 = 100, right probes
				// 20×50×0.1 = 100, CPU 0+0+100+100 = 200, memory 50+20 = 70 and probes 200.
				tuplesDueToRightProbes = rPlan.getProbes() * leftState * selectivity;
				cpuCost =
					(rPlan.getCPUCost()
						+ lPlan.getCPUCost()
						+ (tuplesDueToLeftProbes * joinCost) + (tuplesDueToRightProbes *
						joinCost));

				// ===========================EvaluateMemory Cost==============================================
				memoryCost = rPlan.getMemoryCost() + lPlan.getMemoryCost() + leftState + rightState;

				// ========================= Probes Count ====================================================
				probes = tuplesDueToLeftProbes + tuplesDueToRightProbes;
			}
		}

		// Every path reaches these setters. An unrecognised root type, or a join with a null
		// child, stores zeros for all four figures.
		_currentPlan.setCardinality(cardinality);
		_currentPlan.setCPUCost(cpuCost);
		_currentPlan.setMemoryCost(memoryCost);
		_currentPlan.setProbes(probes);
	}
}
