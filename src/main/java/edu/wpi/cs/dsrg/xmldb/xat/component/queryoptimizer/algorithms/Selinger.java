/*
 * Orders joins in Selinger style by growing left-deep plans one source at a time. order starts one
 * single-source QueryPlan per vertex, and iterate runs vertex-count-minus-one rounds. In each
 * round generatePairs extends every plan with each adjacent unvisited source,
 * MJoinDynamicAlgorithm.prune filters the results and Utils.print logs them. The first surviving
 * plan is returned.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.algorithms;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.JoinGraph;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.BinaryJoinNodeImpl;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.QueryPlan;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.source.interfaces.Source;

import java.util.Enumeration;
import java.util.Vector;

public class Selinger {
	
	public static QueryPlan order( JoinGraph _graph )
	{
		Vector<QueryPlan> ps = new Vector<QueryPlan>();
		if(_graph.getVerticesCount()>0)
		{
			Enumeration sourceEnum = _graph.getVertices();
			while(sourceEnum.hasMoreElements())
			{
				// Every vertex is cast to Source, so the graph must hold only sources.
				ps.add(new QueryPlan( (Source)sourceEnum.nextElement() ) );			
			}
			return iterate( ps , _graph );
		}
		return null;
	}
	
	public static Vector<QueryPlan> generatePairs( QueryPlan _input , JoinGraph _graph)
	{
		
		Vector<QueryPlan> plans = new Vector<QueryPlan>();
		Vector<Source> sources = Utils.notVisitedSources( _graph , _input );
	
		if(sources!=null && sources.size()>0)
		{
			for(int i = 0 ; i < sources.size() ; i++)
			{
				BinaryJoinNodeImpl joinNode = new BinaryJoinNodeImpl();
				// Each new join gets its own clone of the input plan as left child and one
				// candidate source as right child, which keeps the tree left-deep.
				joinNode.addLeftChild( _input.clone()  );
				joinNode.addRightChild(  sources.elementAt(i) );
				QueryPlan nQueryPlan = new QueryPlan( joinNode );
				plans.add( nQueryPlan );
			}
			return plans;
		}
		else
		{
			return plans;
		}
	}
	
	public static QueryPlan iterate( Vector<QueryPlan> _plans , JoinGraph _graph)
	{
		Vector<QueryPlan> newPlans = new Vector<QueryPlan>();

		int maxCount = _graph.getVerticesCount()-1;
		
		// Each round adds one source to every plan, so n-1 rounds take one-source plans to n
		// sources; an empty plan list makes later rounds do nothing.
		for(int count = 1; count <= maxCount ; count++)
		{
			if(_plans!=null && _plans.size()>0)
			{
				newPlans = new Vector<QueryPlan>();
			
				for(int i = 0 ; i < _plans.size() ; i++)
				{
					newPlans.addAll( generatePairs( _plans.elementAt(i) , _graph ) ); 
				}
				_plans = MJoinDynamicAlgorithm.prune( newPlans , _graph );	
				Utils.print( _plans );
			}	
		}
		return (_plans!=null && _plans.size()>0) ? _plans.get(0) : null;
		
	}
}
