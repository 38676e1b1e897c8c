/*
 * Provides helpers for the join-order search. sortedName gives a plan an order-independent name,
 * and inVector and hasEdge compare objects by their toString text. notVisitedSources combines
 * these to list graph sources adjacent to a plan but not yet in it. generateBellPartitions
 * enumerates integer partitions of n through the recursive iterateBellPartitions, using
 * calculateSum and sortArrayList to detect and key them.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.algorithms;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.JoinGraph;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.Vertex;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.QueryPlan;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.interfaces.Plan;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.source.interfaces.Source;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class Utils
{

	public static Hashtable h[];
	
	public static String sortedName(QueryPlan _plan)
	{
		// Labels are insertion-sorted and joined with colons, so sources labelled C, A, B give
		// "A:B:C"; a null or empty source list gives an empty string.
		Vector sources = _plan.getSources();
		String[] sortedName; 
		String value = new String();
		if(sources!=null && sources.size()>0)
		{			
			int count = sources.size() , i, j;
			
			sortedName = new String[count];
			for(i=0;i<count;i++)
			{
				value = ((Source)sources.get(i)).getLabel();
				j=i-1;
				while(j>=0 && sortedName[j].compareTo(value) > 0)
				{					
					sortedName[j+1]=sortedName[j];
					j--;
				}
				sortedName[j+1]=value;
			}
			value = sortedName[0];
			for(i=1;i<count;i++)
				value+=":"+sortedName[i];
			return value;
		}
		else
		{
			return value; 
		}
	}
	
	public static boolean inVector(Vector _set , Object _current )
	{
		if(_set!=null && _set.size()>0 && _current!=null)
		{
			for(int i = 0 ; i < _set.size() ; i++)
			{
				// Matching is by toString text, not equals, so distinct objects with the same text
				// count as present.
				if((_set.get(i).toString()).compareTo(_current.toString() ) == 0)
					return true;
			}
			return false;
		}else
		{
			return false;
		}			
	}

	public static boolean hasEdge( JoinGraph _graph ,  Vector _set , Vertex _newVertex )
	{
		boolean found = false;
		// Returns true as soon as any member of _set matches, by toString, a neighbour of
		// _newVertex; an empty or null set gives false.
		if(_set!=null && _newVertex!=null)
		{
			Vector<Vertex> neighbors = _graph.getNeighbors(_newVertex);
			for(int i = 0 ; i < _set.size() ; i++ )
			{
				found = inVector(neighbors, _set.elementAt(i));
				if(found)
					return found;
			}
			return found;
		}else
			return found;
	}
	
	public static Vector<Source> notVisitedSources( JoinGraph _graph , Plan _plan )
	{
	
		Vector<Source> result = new Vector<Source>();
		
		Vector visited = _plan.getSources();
		
		Enumeration enums = _graph.getVertices();
		Object nextSource;
		
		while(enums.hasMoreElements())
		{
			nextSource = enums.nextElement();
			// Only adjacent sources are offered, so extending a plan never adds a source with no
			// join edge to it.
			if(nextSource instanceof Source && !inVector(visited, nextSource ) && hasEdge( _graph , visited , (Source) nextSource) )
			{
				result.add( (Source) nextSource );
			}
		}
		
		return result;
	}

	public static void print( Vector<QueryPlan> _plans )
	{
	  System.out.println("-------------------------");
		if(_plans!=null && _plans.size()>0)
		{
		  System.out.println("******************");
			 for(int i = 0 ; i < _plans.size() ; i++)
			 {
				 _plans.elementAt(i).print();
			 }
		  System.out.println("******************");
		}
		System.out.println("-------------------------");
	}
	
	/**
	* Generates the partitions of n into at least two parts, keyed by their sorted form
	*/
	public static Hashtable<String,ArrayList<Integer>> generateBellPartitions( int n )
	{			
		Hashtable<String,ArrayList<Integer>> PT=new Hashtable();
		ArrayList<Integer> initial = new ArrayList<Integer>();
		for(int i=0;i<n;i++)
		{
			initial.add(0);
		}		
		PT = iterateBellPartitions(n,PT,0,initial);
		return PT;
	}
	
	public static Hashtable<String,ArrayList<Integer>> iterateBellPartitions( int n , Hashtable<String,ArrayList<Integer>> PT, int index , ArrayList<Integer> current)
	{
		if(current == null)
			return PT;
		else
		{
			ArrayList<Integer> sequence = (ArrayList<Integer>)current.clone();			
			// Every slot before index holds at least 1, so the sum reaches n by the last slot and
			// index never runs past the list. For n = 3 the keys are "[1, 1, 1]" and "[0, 1, 2]",
			// with zeros padding unused slots; n below 2 gives an empty table.
			for(int i = 1 ; i<=n-1; i++)
			{			
				sequence.set(index,i);								
				int sum = calculateSum(sequence);				
				if(sum==n)
				{
					// sortArrayList sorts its argument in place, so it gets a clone and the stored
					// sequence keeps its order; the first sequence found for a key wins.
					String key = sortArrayList((ArrayList<Integer>)sequence.clone() );
					if(PT.get(key)==null)
					{
						PT.put(key, (ArrayList<Integer>) sequence.clone());
					}
					// Once the sum hits n, larger values in this slot would only overshoot, so the
					// loop stops here.
					return PT;
				}
				else
				if(sum>n)
				{
					return PT;
				}
				else
				{
					iterateBellPartitions(n,PT,index+1,sequence);
				}
			}
			return PT;
		}
	}	
	
	private static int calculateSum(ArrayList _array)
	{
		int sum = 0;
		for(Iterator i = _array.iterator();i.hasNext();)
		{
			Integer val = (Integer)i.next();
			sum+=val.intValue();
		}
		return sum;
	}
	
	public static String sortArrayList(ArrayList _array)
	{
		Collections.sort(_array);
		String stringArray = _array.toString();
		return stringArray ;	
	}

	public static void printHashtable( Hashtable _h )
	{
		System.out.println("######## HASH TABLE #######");
		Enumeration Enum = _h.elements();
		while(Enum.hasMoreElements())
		{
			System.out.println(Enum.nextElement());
		}
		System.out.println("############################");
	}
	
}
