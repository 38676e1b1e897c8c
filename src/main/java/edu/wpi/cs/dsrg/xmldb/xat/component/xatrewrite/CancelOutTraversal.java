/*
 * Runs the cancel-out pass over a tree, one operator name from the rewrite order at a time. For
 * each name it starts at every source node, finds matching nodes upward with findNextNode, and
 * hands each match, together with every further match above it, to the rules, which change the
 * tree in place. In step-through mode a clone is stored after each name.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.xatrewrite;

import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNodeImp;

import java.util.Hashtable;
import java.util.Vector;

public class CancelOutTraversal extends ReWriteTraversal{

	Hashtable cancelOutList = new Hashtable(); 
	
	public CancelOutTraversal(XATTree tree, ReWriteRules rules, Vector order){
		super(tree,rules,order);
	}
	
	public CancelOutTraversal(XATTree tree, ReWriteRules rules, Vector order,boolean step) {
		super(tree,rules,order,step);
	}
	
	public XATTree doCancelOut(){
		Vector sourceSet = new Vector();
		ReWriteResult result = new ReWriteResult();
		// The copy is consumed so that reWriteOrder itself stays intact.
		Vector cancelOutOrderCopy = new Vector(reWriteOrder);
		getAllSourceNodes(sourceSet,reWriteTree.getRoot(),reWriteTree);
		
		while (cancelOutOrderCopy.size() > 0){
			String operatorToCancel = (String)cancelOutOrderCopy.elementAt(0);
			if (isDebug())
			{
				System.out.println("Attempt to cancel "+operatorToCancel);	
			}
			XATNode currentNode = new XATNodeImp();
			XATNode nextAncestorNode = new XATNodeImp();
			
			for (int i=0;i<sourceSet.size();i++){
				XATNode sourceNode = (XATNode)sourceSet.elementAt(i);
				currentNode = findNextNode(sourceNode,operatorToCancel);
				while (currentNode != null){
					nextAncestorNode = findNextNode(currentNode.getParent(),operatorToCancel);
					if (nextAncestorNode != null){
						// Pairs every match with all matches above it: with C below B below A,
						// this yields (C,B), then (C,A), then (B,A).
						do {
							try{
								result = rules.evaluateRules(currentNode,nextAncestorNode);
							}
							catch(Exception e){
								System.out.println(e.toString());
								// A failing rule is printed and the pass moves on to the next
								// ancestor.
								result.setFinalPosition(true);
							}
						}
						while ((nextAncestorNode = findNextNode(nextAncestorNode.getParent(),operatorToCancel)) != null);
					}
					currentNode=findNextNode(currentNode.getParent(),operatorToCancel);
				}
			}

			if (this.isStepThrough())
	        {
				stepTrees.addElement(reWriteTree.clone());
	        }
			cancelOutOrderCopy.removeElementAt(0);
		}
		return reWriteTree;
	}
}
