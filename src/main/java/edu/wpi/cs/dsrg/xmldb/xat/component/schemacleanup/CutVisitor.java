/*
 * Splices pass-through nodes out of an XAT tree. A node with exactly one child is removed when its
 * produced and modified columns share nothing with its parent's required and modified columns, and
 * its child takes its place. Column data lives in a hash from XATNode to SchemaCleanupNode, which
 * the SchemaVisitor and RequiredVisitor update for each node before the test. For FOR, GroupBy and
 * IfExpr nodes, the outer tree is visited first, and each nested tree is then rebuilt by a
 * PCMVisitor pass followed by a MinSchemaVisitor pass.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.schemacleanup;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.FOR;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.IfExpr;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.GroupBy;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.InheritableVisitor;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class CutVisitor extends InheritableVisitor {

    /**
     * Passed to the schema and required visitors, so all three see the same entries.
     */
    Hashtable hash;
    RequiredVisitor rvisitor;
    SchemaVisitor svisitor;
    /**
     * Set true on each cut and never reset by visit; setCutted lets a caller clear it to tell
     * whether a pass changed the tree.
     */
    public boolean cutted;

    public CutVisitor(Hashtable hash_init) {
      hash = hash_init;
      rvisitor = new RequiredVisitor(hash);
      svisitor = new SchemaVisitor(hash);
      cutted = false;
    }

    /**
     * True only when neither node is all-modified and the node's produced-plus-modified columns
     * share nothing with the parent's required-plus-modified columns; a null entry gives false.
     * For example, a node producing {$x} under a parent requiring {$y}, with nothing modified, can
     * go, but if the parent required $x it stays.
     */
    private boolean cuttable(SchemaCleanupNode scn, SchemaCleanupNode scnParent) {

      if ((scn == null) || (scnParent == null)) {
          return false;
      }

      Set s;
      if (scn.produced != null) {
          s = new HashSet(scn.produced);
      } else {
          s = new HashSet();
      }
      Set sp;
      if (scnParent.required != null) {
          sp = new HashSet(scnParent.required);
      } else {
          sp = new HashSet();
      }

      if (scn.allModified || scnParent.allModified) {
          return false;
      }
     
      if (scn.modified != null) {
          s.addAll(scn.modified);
      }
      if (scnParent.modified != null) {
          sp.addAll(scnParent.modified);
      }
      s.retainAll(sp);
      return s.isEmpty();
 }
    public Object dispatch() {
      return null;
    }

    public Object dispatch(Object o) {
      return null;
    }
    
    public boolean getCutted() {
      return cutted;
    }
    
    public boolean setCutted(boolean cutvalue) {
      cutted = cutvalue;
      return cutvalue;
    }

   private void traverseHelper(XATNode node, InheritableVisitor v) {
    // apply the visitor to every node of the subtree, parents first
   v.visit(node);

   XATNode[] children = node.getOpChildren();
   for (int i = 0; i < children.length; i++) {
     traverseHelper(children[i], v);
   }
 }

  private void traverseSubtree(XATTree tree,
                               Set requiredAtRoot) {
    // clean up a nested tree whose root must provide requiredAtRoot
    Hashtable localhash = new Hashtable();
    PCMVisitor pcmvisitor = new PCMVisitor(localhash); // create hashtable and
                                                       // modifies
                                                       // it for the subtree
    XATNode root = tree.getRoot();
    // Runs before the root's entry is read below, because this pass fills localhash.
    traverseHelper(root, pcmvisitor);
    
    SchemaCleanupNode scn = (SchemaCleanupNode) localhash.get(root);
// Cleanup the subtree with requiredAtRoot as the required list for the root
    scn.schema = requiredAtRoot;
    root.setSchema(requiredAtRoot);
    // Required is schema minus produced plus consumed: schema {$a,$b}, produced {$b} and consumed
    // {$c} give {$a,$c}.
    Set s = new HashSet(scn.schema);
    s.removeAll(scn.produced);
    s.addAll(scn.consumed);
    scn.required = s;

    XATNode[] children = root.getOpChildren();
    MinSchemaVisitor rscvisitor = new MinSchemaVisitor(localhash);  // update schema for the subtree
    // The root is skipped because its schema and required set were fixed above. Each child subtree
    // is processed preorder, so every node comes after its parent.
    for (int i = 0; i < children.length; i++) {
       traverseHelper(children[i], rscvisitor);
    }
  }

  public Object visit(XATNode node) {

    SchemaCleanupNode scn = (SchemaCleanupNode) hash.get(node);
    svisitor.visit(node);
    rvisitor.visit(node);

    XATNode parent = node.getParent();
    XATNode[] children = node.getOpChildren();
    // A node without a parent is never cut; only the nested-tree handling below applies to it.
    if (parent == null) {
        SchemaCleanupNode scnParent = new SchemaCleanupNode();
        scnParent.modified = new HashSet();
        scnParent.required = scn.schema;
        scnParent.allModified = false;
    } else {
          SchemaCleanupNode scnParent = (SchemaCleanupNode) hash.get(parent);
          // Splicing needs exactly one child and a cuttable pair; otherwise control goes on to the
          // nested-tree handling.
          if ((children.length != 1) || (!cuttable(scn, scnParent))) {
          } else { //  only attach children
             XATNode [] parentschildren = parent.getOpChildren();
             for (int i = 0; i < parentschildren.length; i++) {
               // Finds the node's slot i, removes the node and inserts its children there. With
               // exactly one child, l is 0, so the child takes the node's old position and i is
               // left unchanged.
               if (parentschildren[i] == node) {
                 parent.deleteChild(node);
                 setCutted(true);
                 if(isDebug()){
                    System.out.println("Cutted Node: "+node);
                 }
                 int l = children.length - 1;
                 for (int j = l; j >= 0; j--) {
                   parent.addChild(children[j], i);  // inserted in the reverse order
                 }
                 i += l;
                 parentschildren = parent.getOpChildren();
               }
             }
             for (int i = 0; i < children.length; i++) {
               children[i].setParent(parent);
             }
          // A node that was cut does not have its own nested trees processed.
          return null;
        }
    }

    XATOperator op = node.getOperator();

     if (op instanceof FOR || op instanceof GroupBy || op instanceof IfExpr) {
// Cleanup the Out Tree First
       XATNode outerRoot = node.getOpChildren()[0];
       outerRoot.setParent(null);
       visit(outerRoot);
       outerRoot.setParent(node);
       SchemaCleanupNode outerScn = null;
       outerScn = (SchemaCleanupNode) hash.get(outerRoot);
// Find the subtrees for out different operators

       if (op instanceof FOR) {
           // The nested root must supply the outer root's columns that are both in its schema and
           // produced: schema {$a,$b} with produced {$b,$c} gives {$b}.
           Set s = new HashSet(outerScn.schema);
           s.retainAll(outerScn.produced);
           traverseSubtree(((FOR) op).getXtreFunctions(), s);
       }
       else if (op instanceof GroupBy) {
        Set s = new HashSet(outerScn.schema);
        s.retainAll(outerScn.produced);
        traverseSubtree(((GroupBy) op).getXATTree(), s);
       }
       else if (op instanceof IfExpr) {
           Set s = new HashSet(outerScn.schema);
           s.retainAll(outerScn.produced);
           // The then tree and the else tree get the same set object, which traverseSubtree stores
           // as each root's schema.
           traverseSubtree(((IfExpr) op).getThenXAT(), s);
           traverseSubtree(((IfExpr) op).getElseXAT(), s);
       }
       return null;
   }
   return null;
 }

   public static boolean isDebug(){
      if(System.getProperty("DEBUG_SchemaCleanUp")!=null){
        return true;
      }else return false;
    }
}
