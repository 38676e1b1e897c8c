/*
 * Runs the schema computation over a tree or subtree as two complete pre-order passes that share
 * one Hashtable. PCMVisitor first fills each node's SchemaCleanupNode, and then MinSchemaVisitor
 * walks the same nodes using that table. The table is either new per instance or supplied by the
 * caller, in which case the results stay visible to the caller afterwards.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.schemacleanup;

import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.InheritableVisitor;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.Hashtable;

public class SchemaCleanupVisitor extends InheritableVisitor {

    Hashtable hash;
    PCMVisitor pcmvisitor;
    MinSchemaVisitor rscvisitor;

    public SchemaCleanupVisitor() {
        hash = new Hashtable();
        pcmvisitor = new PCMVisitor(hash);
        rscvisitor = new MinSchemaVisitor(hash);
    }

    public SchemaCleanupVisitor(Hashtable hash_init) {
        hash = hash_init;
        pcmvisitor = new PCMVisitor(hash);
        rscvisitor = new MinSchemaVisitor(hash);
    }

    public void computeSchema(XATTree tree) {
        XATNode root = tree.getRoot();

        traverseTopDown(root, pcmvisitor);
        traverseTopDown(root, rscvisitor);

    }

    /**
     * The subtree root is detached from its parent during both passes, so any visitor that checks
     * getParent sees it as a root. The parent link is restored afterwards.
     */
    public void computeSchema(XATNode root) {
        XATNode parent = root.getParent();
        root.setParent(null);
        traverseTopDown(root, pcmvisitor);
        traverseTopDown(root, rscvisitor);
        root.setParent(parent);
    }

    public Object dispatch() {
        return null;
    }

    public Object dispatch(Object o) {
        return o;
    }

    public static boolean isDebug() {
        if (System.getProperty("DEBUG_SchemaCleanUp") != null) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Pre-order: each node is visited before its children, and the children are visited in
     * getOpChildren order.
     */
    private void traverseTopDown(XATNode node, InheritableVisitor v) {
        v.visit(node);
        XATNode[] children = node.getOpChildren();
        for (int i = 0; i < children.length; i++) {
            traverseTopDown(children[i], v);
        }
    }

    /**
     * Does the same work as computeSchema(XATTree) and returns null.
     */
    public Object visit(XATTree tree) {
        XATNode root = tree.getRoot();
        traverseTopDown(root, pcmvisitor);
        traverseTopDown(root, rscvisitor);

        return null;

    }

    /**
     * Does the same work as computeSchema(XATNode), including the temporary detach, and returns
     * null.
     */
    public Object visit(XATNode root) {
        XATNode parent = root.getParent();
        root.setParent(null);
        traverseTopDown(root, pcmvisitor);
        traverseTopDown(root, rscvisitor);
        root.setParent(parent);
        return null;
    }
}
