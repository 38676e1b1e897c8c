/*
 * Runs schema cleanup on an XAT tree, one pass at a time. Each pass applies a PCMVisitor and then
 * a CutVisitor to every node in preorder, and both visitors share one Hashtable of per-node state.
 * The whole-tree visit repeats passes while a cut is reported, and the single-node visit runs one
 * pass over a subtree.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.schemacleanup;

import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.InheritableVisitor;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.Hashtable;

/**
 * Purpose: the Visitor coordinator.
 */
public class TreeCleanupVisitor extends InheritableVisitor{
    Hashtable hash;

    PCMVisitor pcmvisitor;
    CutVisitor rscvisitor;

    public TreeCleanupVisitor(){
	hash = new Hashtable();
	pcmvisitor = new PCMVisitor(hash);
	rscvisitor = new CutVisitor(hash);
    }

    public TreeCleanupVisitor(Hashtable hash_init){
	hash = hash_init;
	pcmvisitor = new PCMVisitor(hash);
	rscvisitor = new CutVisitor(hash);
    }
    
    public Object dispatch(){return null;}
    public Object dispatch(Object o){return o;}

    public static boolean isDebug(){            
	if((System.getProperty("DEBUG_SchemaCleanUp"))!=null) return true;
	return false;
    }

    private void traverseTopDown(XATNode node, InheritableVisitor v){
	v.visit(node);
	XATNode[] children = node.getOpChildren();
	for(int i=0;i<children.length;i++){
	    traverseTopDown(children[i], v);
	}
    }

    public Object visit(XATTree tree){
	// repeat until no more cuts are made
	do{
	    // first phase
	    XATNode root = tree.getRoot();
	    traverseTopDown(root, pcmvisitor);
	    
	    // second phase
	    rscvisitor.setCutted(false);
	    // The cut flag is cleared just above, so getCutted reports only this pass, and a pass with
	    // no cut ends the loop.
	    traverseTopDown(root, rscvisitor);
	}while(rscvisitor.getCutted()); 
	return null;
    }

    public Object visit(XATNode root){
	// treat the node as a root for the duration of both phases
	XATNode parent = root.getParent();
	// Detaching the parent makes getParent return null for this node during both phases. If either
	// phase throws, the parent is not restored.
	root.setParent(null);
	traverseTopDown(root, pcmvisitor);
	traverseTopDown(root, rscvisitor);
	root.setParent(parent);
	return null;
    }

}
