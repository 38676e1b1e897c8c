/*
 * Recomputes the schema and required column sets across an XAT tree without removing any node,
 * using a shared hash of SchemaCleanupNode entries. Each visited node is updated by SchemaVisitor
 * and then RequiredVisitor. For FOR, GroupBy and IfExpr nodes, the outer tree is visited first.
 * Each nested tree is then rebuilt in its own hash: a PCMVisitor pass runs over it, and a new
 * MinSchemaVisitor runs over the nested root's child subtrees.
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

public class MinSchemaVisitor extends InheritableVisitor {
   Hashtable hash;
   RequiredVisitor rvisitor;
   SchemaVisitor svisitor;

    public MinSchemaVisitor(Hashtable hash_init) {
      hash = hash_init;
      rvisitor = new RequiredVisitor(hash);
      svisitor = new SchemaVisitor(hash);
    }

  public Object dispatch() {
      return null;
  }

  public Object dispatch(Object o) {
      return null;
  }

  public static boolean isDebug(){
    if(System.getProperty("DEBUG_SchemaCleanUp")!=null){
      return true;
    }else return false;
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
    // Fills localhash before the root's entry is read.
    traverseHelper(root, pcmvisitor);

    SchemaCleanupNode scn = (SchemaCleanupNode) localhash.get(root);
    // Cleanup the subtree with requiredAtRoot as the required list for the root
    scn.schema = new HashSet(requiredAtRoot);
    // Unlike CutVisitor, the root also keeps its produced columns, added to a copy because the
    // then and else trees of an IfExpr are given the same requiredAtRoot.
    scn.schema.addAll(scn.produced);
    root.setSchema(scn.schema);

    // Example: requiredAtRoot {$a}, produced {$b} and consumed {$c} give the schema {$a,$b} and
    // the required set {$a,$c}.
    Set s = new HashSet(scn.schema);
    s.removeAll(scn.produced);
    s.addAll(scn.consumed);
    scn.required = s;

    XATNode[] children = root.getOpChildren();
    MinSchemaVisitor rscvisitor = new MinSchemaVisitor(localhash); // update
    // schema for
    // the subtree
    for (int i = 0; i < children.length; i++) {
      // The root is left out because its sets were fixed above; the rest is visited preorder.
      traverseHelper(children[i], rscvisitor);
    }
  }

  public Object visit(edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode node) {

    SchemaCleanupNode scn = (SchemaCleanupNode) hash.get(node);
    // Schema is updated before required, matching traverseSubtree, where the required set is
    // derived from the schema.
    svisitor.visit(node);
    rvisitor.visit(node);

    XATNode parent = node.getParent();
    XATNode[] children = node.getOpChildren();

    if (parent == null) {
      SchemaCleanupNode scnParent = new SchemaCleanupNode();
      scnParent.modified = new HashSet();
      scnParent.required = scn.schema;
      scnParent.allModified = false;
    } else {
      SchemaCleanupNode scnParent = (SchemaCleanupNode) hash.get(parent);
    }

    XATOperator op = node.getOperator();

    if (op instanceof FOR || op instanceof GroupBy || op instanceof IfExpr) {
      // Cleanup the Out Tree First

      XATNode outerRoot = null;
      // A node with no children has no outer tree, so a placeholder entry with empty modified and
      // required sets is used in its place.
      if (node.getChildren().length == 0) {
        outerRoot = null;
      } else {
        // The outer tree is visited first, with its parent link cleared during that visit and
        // restored after it.
        outerRoot = node.getOpChildren()[0];
        outerRoot.setParent(null);
        visit(outerRoot);
        outerRoot.setParent(node);
      }
      SchemaCleanupNode outerScn = null;
      if (outerRoot != null) {
        outerScn = (SchemaCleanupNode) hash.get(outerRoot);
      } else {
        outerScn = new SchemaCleanupNode();
        outerScn.modified = new HashSet();
        outerScn.required = new HashSet();
        outerScn.allModified = false;
      }

      // Find the subtrees for out different operators

      if (op instanceof FOR) {
        // The nested root gets the outer root's schema limited to what that root produces; for
        // example, schema {$a,$b} and produced {$b,$c} give {$b}.
        Set s = new HashSet(outerScn.schema);
        s.retainAll(outerScn.produced);
        traverseSubtree( ( (FOR) op).getXtreFunctions(), s);
      }
      else if (op instanceof GroupBy) {
        Set s;
        // GroupBy instead passes a copy of its own node's schema, empty if none is set, so its
        // nested tree is not limited by the outer root's produced columns.
        if (scn.schema == null) {s = new HashSet();} else {s= new HashSet (scn.schema);}
        traverseSubtree( ( (GroupBy) op).getXATTree(), s);
      }
      else if (op instanceof IfExpr) {
        Set s = new HashSet(outerScn.schema);
        s.retainAll(outerScn.produced);
        traverseSubtree( ( (IfExpr) op).getThenXAT(), s);
        traverseSubtree( ( (IfExpr) op).getElseXAT(), s);
      }
      return null;
    }
    return null;
  }
}
