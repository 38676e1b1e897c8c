/*
 * Provides a static estimate of join selectivity between two groups of sources, taken from the
 * edge values of a join graph.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.costmodel;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.Edge;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.JoinGraph;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.source.classes.SourceImpl;

import java.util.Vector;

public class Utils
{
	/**
	 * Return the selectivity between two sets of sources
	 * @param leftSources
	 * @param rightSources
	 * @param _graph
	 * @return
	 */
	public static double binaryJoinSelectivity(Vector leftSources, Vector rightSources, JoinGraph _graph)
	{
		// Starting at 1.0 means a pair with no edge leaves the product unchanged. For example,
		// {A,B} against {C} with edge B-C 0.3 and no A-C edge gives 0.3.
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
						// A failing graph lookup is printed and that pair is skipped, so it
						// contributes a factor of 1.
						e.printStackTrace();
					}					
				}
			}
			return selectivity;
		}
		else
		{
			// A null or empty side yields 0.0, which makes every join cardinality and cost built
			// on it zero.
			return 0.0;
		}
	}
}
