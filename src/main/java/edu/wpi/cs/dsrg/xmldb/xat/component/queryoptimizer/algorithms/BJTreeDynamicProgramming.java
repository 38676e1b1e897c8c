package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.algorithms;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.costmodel.BinaryJoin.SymmetricNLJWithNoTouchCost;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.JoinGraph;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.BinaryJoinNodeImpl;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.QueryPlan;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.interfaces.Plan;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.source.classes.SourceImpl;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.source.interfaces.Source;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Bottom-up join ordering. tables[k] holds the cheapest plan found for each source set of k+1
 * sources, keyed by Utils.sortedName.
 */
public class BJTreeDynamicProgramming {
	public static boolean printOption = false;
	//*** MAIN STRUCTURE
	public static Hashtable [] tables;
	//*******************
	
	/**
	 * This method is used to find out if there is any edge between all sources in leftSources vector 
	 * and all right sources in the rightSource vector. If yes, return true
	 * @param _leftSources
	 * @param _rightSources
	 * @param _graph
	 * @return
	 */
	public static boolean hasEdgeInJoinGraph (Vector<Source> _leftSources, Vector<Source> _rightSources,JoinGraph _graph) {
		// True as soon as any left source has an edge into the right set, as reported by
		// Utils.hasEdge. An empty left vector gives false.
		for (int j = 0; j < _leftSources.size();j++)
			if (Utils.hasEdge(_graph,_rightSources,_leftSources.elementAt(j)))
				return true;
		return false;	
	}	
	/**
	 * This method will return true if both sources have at least one source in contest
	 * @param _leftSources
	 * @param _rightPlan
	 * @return
	 */
	public static boolean haveSimilarSource (Vector<Source>_leftSources,Plan _rightPlan) {
		// Each source is cast to SourceImpl, so any other Source type throws ClassCastException.
		for (int j = 0; j < _leftSources.size();j++)
			if (_rightPlan.visited((SourceImpl)_leftSources.elementAt(j)))
				return true;
		return false;
	}
	
	
	public static void printHashtable (int _index) {
		System.out.println("######## HASH TABLE ### " + _index + " ######");
		// A table that was never filled prints only the two banner lines.
		if (tables[_index]!=null) {
			Enumeration planEnum = tables[_index].elements();
			while (planEnum.hasMoreElements()) {
				Plan nextPlan = (Plan)planEnum.nextElement();
				nextPlan.printPretty();
				System.out.println(" With CPU Cost: " + nextPlan.getCPUCost());
			}				
		}
		System.out.println("##############################");
	}
	
	/**
	 * This method is used to find the best plan at a particular join levell (number of streams to be join) index
	 * @param _graph
	 * @param _index
	 */
	public static void iterate (JoinGraph _graph,int _index) {
		
		//*** Termination Condition
		if (_index == _graph.getVerticesCount())
			return;
		else{
			if (printOption) {
				System.out.println("Now consider on join pair of size " + _index);
				System.out.println("===================================");				
			}			
			// The table for level _index is built only from the tables of lower levels, which are
			// already complete.
			tables[_index] = new Hashtable<String,BinaryJoinNodeImpl>();
			// The split sizes add up to _index-1. For _index 3, i runs 0 and 1, which pairs table
			// 0 with table 2 and table 1 with table 1, so 4-source plans come from 1+3 and 2+2
			// splits.
			for (int i = 0 ; i<= (Math.ceil(new Double(_index)/2)-1);i++) {
				//*** Generate All LHS & RHS Pair From Table with exclusive size to it
				int lhsIndex = i;
				int rhsIndex = (_index-1)-i;
				//*** For each pair of left plan, find any right plan, that is not similar and is a pair of it. 
				//***if the pair does have join edge. Then join to make a new plan. If that new plan cost less than exist plan, 
				//***pick it instead of the other one.
				Enumeration leftEnum = tables[lhsIndex].elements();
				while (leftEnum.hasMoreElements()) {
					if (printOption)
						System.out.println("-----------------------------------");
					Plan leftPlan = (Plan)leftEnum.nextElement();
					if (printOption) {
						System.out.print("Left Plan is");
						leftPlan.printPretty();
						System.out.println("");
					}
					Vector<Source> leftSources = leftPlan.getSources();
					Enumeration rightEnum = tables[rhsIndex].elements();
					while (rightEnum.hasMoreElements()){
						if (printOption)
							System.out.println(" - - - - - - - - - - - - - - -");
						Plan rightPlan = (Plan)rightEnum.nextElement();
						if (printOption) {
							System.out.print(" Right Plan is");
							rightPlan.printPretty();	
							System.out.println("");
						}
						//*** If Similar Source, Ignore Happily>>>>
						if (!haveSimilarSource(leftSources,rightPlan)){
							if (hasEdgeInJoinGraph(leftSources,rightPlan.getSources(),_graph)) {
								if (printOption)
									System.out.print("  Has Edge");
								//*** Make NLJ out of that
								BinaryJoinNodeImpl joinNode = new BinaryJoinNodeImpl();
								joinNode.addLeftChild(leftPlan);
								joinNode.addRightChild(rightPlan);
								QueryPlan newPlan = new QueryPlan(joinNode);
															
								String newPlanName = Utils.sortedName(newPlan);
								SymmetricNLJWithNoTouchCost.evaluateCost(newPlan,_graph);
								
								if (printOption) {
									System.out.print("  New Plan is");
									newPlan.printPretty();
									System.out.println(" With Cost :" + newPlan.getCPUCost());	
								}								
								if (tables[_index].get(newPlanName)!=null) {
									Plan contestPlan = (Plan)tables[_index].get(newPlanName);
									if (printOption) {
										System.out.print("  A Plan Exist : ");
										contestPlan.printPretty();
										System.out.println(" With Cost: " + contestPlan.getCPUCost());
									}								
									// The new plan replaces the entry only when it is strictly
									// cheaper; on a tie the existing plan stays.
									if (contestPlan.getCPUCost() > newPlan.getCPUCost()) {
										if (printOption)
											System.out.println("    New Plan Cheaper Therfore Use That Instead");
										tables[_index].remove(newPlan);
										tables[_index].put(newPlanName,newPlan);
									}
								   else
									{
									   if (printOption)
										   System.out.println("    New Plan >= In Expensive");
									}										
								}
								else {
									if (printOption)
										System.out.println("   Plan Does Not Exist, Therefore insert into hash table");
									tables[_index].put(newPlanName,newPlan);
								}
								
							}
							else {
								if (printOption)
									System.out.println("   There is no edge from any source on LHS to any source in RHS. Therefore, Ignore");
							}									
						}
						else {
							if (printOption)
								System.out.println("  Ignore Since They Have Similar Sources");
						}
						if (printOption)
							System.out.println(" - - - - - - - - - - - - - - -");
					}
					if (printOption)
						System.out.println("-----------------------------------");
				}
				
			}
			if (printOption) {
				System.out.println("===================================");	
				printHashtable(_index);
			}
			//*** Call Itself Again
			iterate(_graph,_index+1);
		}
	}
	
	/**
	 * This method will go through every sources and its leaf nodes to construct a Binary Join Tree.
	 * @param _graph
	 * @return
	 */
	public static QueryPlan order (JoinGraph _graph) {
		//*** Set Up The Main Structure
		int numberOfSource = _graph.getVerticesCount();
		// Needs at least one vertex, since tables[0] is written unconditionally.
		tables = new Hashtable[numberOfSource];
		int index = 0;
		tables[index] = new Hashtable<String,Plan>();
		//*** Fill Up the first table with single-source plans
		Enumeration sourceEnum = _graph.getVertices();
		while (sourceEnum.hasMoreElements()) {
			// Level 0 holds one single-source plan per vertex, each costed so that joins can build
			// on it.
			QueryPlan nextPlan = new QueryPlan((Source)sourceEnum.nextElement());
			SymmetricNLJWithNoTouchCost.evaluateCost(nextPlan,_graph);
			tables[index].put(Utils.sortedName(nextPlan),nextPlan);
		}
		//*** Print Out the Table
		if (printOption)
			printHashtable(index);
		// With one vertex this returns at once, and tables[0] is then also the last table.
		iterate (_graph,index+1);
		
		// Returns one plan that covers all sources. The result is null when no join edge connects
		// every source, because the last table is then empty.
		if (tables[numberOfSource-1]!=null) {
			Enumeration planEnum = tables[_graph.getVerticesCount()-1].elements();
			if (planEnum.hasMoreElements())
				return ((QueryPlan)planEnum.nextElement());
		}
		return null;
	}
	
	

}
