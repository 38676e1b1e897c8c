/*
 * Builds a join graph from a list of FenceOptimizerOp entries and asks MJoinDynamicAlgorithm for a
 * join order that starts at a named input. Each call to GetPlan rebuilds the shared graph field
 * through SetupJoinGraph and then passes that graph, with the start stream, to the algorithm. Each
 * distinct input name becomes one vertex. Each operator adds one edge between its first two
 * inputs, weighted by its selectivity.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.security.fence;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.algorithms.MJoinDynamicAlgorithm;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.classes.JoinGraphImpl;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.QueryPlan;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.source.streams.Stream;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

public class FenceInternalQueryPlanSpecification implements Serializable {

	private ArrayList operators;
	private JoinGraphImpl graph;
	
	public FenceInternalQueryPlanSpecification(ArrayList operatorsVal){
		operators = operatorsVal;
	}
	
	public ArrayList getOperators(){
		return operators;
	}
	
	/**
	 * A new Stream is made for every input occurrence, but only the first one with a given exact
	 * name is added as a vertex. Later same-named streams still go into tmpStreams and are used as
	 * edge ends. The start point is matched ignoring case, and the last match is kept. It stays
	 * null when no input matches.
	 */
	private Stream SetupJoinGraph(String startPointName) {

		graph = new JoinGraphImpl();
		Stream startPoint = null;

		FenceOptimizerOp op = null;
		FenceOptimizerOpInput input = null;
		Stream s = null;

		Hashtable duplCheck = new Hashtable();
		ArrayList tmpStreams = null;

		for (int i = 0; i < operators.size(); i++) {
			tmpStreams = new ArrayList();
			op = (FenceOptimizerOp) operators.get(i);
			for (int j = 0; j < op.getInputs().size(); j++) {
				input = (FenceOptimizerOpInput) op.getInputs().get(j);
				s = new Stream(input.getInputName());
				if (startPointName.equalsIgnoreCase(input.getInputName())) {
					startPoint = s;
				}
				s.setInputRate(input.getCardinality());
				// This duplicate check is case-sensitive, unlike the start-point match above.
				if (!duplCheck.containsKey(input.getInputName())) {
					graph.addVertex(s);
					duplCheck.put(input.getInputName(), input);
				}
				tmpStreams.add(s);
			}
			// An operator with fewer than two inputs throws here. The exception is printed and
			// passed on, so no plan is made without that operator's edge.
			try {
				graph.addEdge((Stream) tmpStreams.get(0),
						(Stream) tmpStreams.get(1), op.getOpSelectivity());
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}

		return startPoint;
	}

	/**
	 * Any exception from building or ordering is printed, and null is returned, so callers must
	 * check the result. A start name that matches no input passes a null start stream to the
	 * algorithm.
	 */
	public QueryPlan GetPlan(String startInputName) {
		try {

			// calculate the plan
			Stream startVetix = SetupJoinGraph(startInputName);
			QueryPlan plan = MJoinDynamicAlgorithm.order(graph, startVetix);
		
			return plan;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
