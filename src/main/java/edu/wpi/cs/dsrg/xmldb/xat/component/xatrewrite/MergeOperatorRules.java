/*
 * Rewrite rules that merge or simplify pairs of neighbouring operators in an XAT tree. Each public
 * visit receives a pair of operators and applies its rewrite only when its conditions hold. It
 * returns a ReWriteResult whose flags tell the caller whether to delete a node, whether the pair
 * was swapped, and whether the position is final. Protected helpers do the work: splicing Tagger
 * patterns, combining Navigate steps, folding nested GroupBys, replacing a Navigate with a
 * collection navigation, and splitting AND selections into stacked Selects. The Tagger and
 * Navigate merges check isUsedAbove first, so a column still read higher up is kept.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.xatrewrite;

import edu.wpi.cs.dsrg.xmldb.xat.common.dompattern.ColumnNameNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.dompattern.DOMPatternNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.dompattern.TagNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATNodeDoesNotExistException;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.BinANDExpression;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.BinCOMPExpression;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.BinExpression;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.BinORExpression;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.Merge;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.NameColumn;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.NameColumnImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.Distinct;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.GroupBy;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.Select;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.SelectImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Aggregate;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.NavCollection;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.NavCollectionImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.NavUnnest;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Navigate;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Tagger;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NavigationStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.DOMPattern;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNodeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATTable;

import java.util.Vector;

public class MergeOperatorRules extends ReWriteRules {

    /**
     * Walks the parent pattern depth-first and recurses through TagNodes. It appends to mergable
     * each ColumnNameNode that names the child's output column, but only if isUsedAbove reports
     * that column unused above the parent's node. Other pattern node kinds are skipped.
     */
    protected void findMergable(Tagger parent, Tagger child, DOMPatternNode pPatternNode, Vector mergable) {
        XATTable xtabOutput = null;

        String cColName = child.getOutputColumnName();
        DOMPatternNode[] cList = pPatternNode.getChildren();
        for (int i = 0; i < cList.length; i++) {
            DOMPatternNode el = cList[i];
            if (el instanceof TagNode) {
                this.findMergable(parent, child, el, mergable);
            } else if (el instanceof ColumnNameNode) {
                String pColName = ((ColumnNameNode) el).getColumnName();
                if (pColName.equals(cColName)
                        && !this.isUsedAbove(parent.getNode(), cColName)) {
                    // check all nodes above to see whether the value of pColName is used
                    mergable.addElement(el);
                }
            }
            // else ignore all other cases
        }
    }

    /**
     * Fuses a child Navigate into its parent when the parent starts from the child's binding and
     * nothing above reads that binding. For example, if the child binds $b and the parent enters
     * at $b, the parent takes the child's entry point and a destination combined from the child's
     * steps followed by its own. The result then asks the caller to delete the child node.
     * Otherwise nothing changes and the position is marked final.
     */
    protected ReWriteResult mergeNavigates(Navigate parent, Navigate child) {
        if (this.isDebug()) {
            System.out.println("********* In merge Nav / Nav *************");
        }
        ReWriteResult result = new ReWriteResult();
        String childBinding = child.getBinding();
        // Only the first entry step is compared; an empty entry-point array throws here.
        String parentEntry = parent.getEntryPoint()[0].getStepValue();

        if (parentEntry.equals(childBinding) && !this.isUsedAbove(parent.getNode(), childBinding)) {
            if (this.isDebug()) {
                System.out.println("$$$$$$$$$$$The 2 Navigates will be merged$$$$$$$$$$$");
                System.out.println("$$$$$$$$$$$ " + parent.toString() + " is merged with " + child.toString()
                        + " $$$$$$$$$$$");
            }

            try {
                NavigationStep[] parentDest = parent.getDestination();
                NavigationStep[] childDest = child.getDestination();
                NavigationStep[] combinedDest = this.combineSteps(childDest, parentDest);

                parent.setDestination(combinedDest);

            } catch (NullPointerException e) {
                // probably the parent's destination is null
                parent.setDestination(child.getDestination());
            }
            // The child's entry point is taken because the child node is to be deleted, and the
            // merged Navigate must start where the child started.
            parent.setEntryPoint(child.getEntryPoint());
            if (this.isDebug()) {
                System.out.println("$$$$$$$$$$$ The new parent is " + parent.toString());
            }
            result.setDeleteChildNode(true);
            result.setSwapped(false);
            result.setFinalPosition(false);
        } else {
            result.setSwapped(false);
            result.setFinalPosition(true);
        }
        return result;
    }

    /**
     * Replaces each mergable column node in the parent pattern with the top-level children of the
     * child pattern, inserted in order at the index deleteChild returns. It returns the number of
     * replaced column nodes; if none are found, both patterns stay as they are and 0 is returned.
     */
    protected int mergeTaggers(Tagger parent, Tagger child) {
        Vector mergable = new Vector();
        DOMPatternNode pPatternNode = ((DOMPattern) parent.getPattern()).getRoot();
        this.findMergable(parent, child, pPatternNode, mergable);

        int maxmergable = mergable.size();
        if (maxmergable > 0) {
            // do the actual merging
            DOMPatternNode[] childrenList = ((DOMPattern) child.getPattern()).getRoot().getChildren();
            // ignore the root part of the child pattern tree

            for (int i = 0; i < maxmergable; i++) {
                DOMPatternNode currentNode = (DOMPatternNode) mergable.elementAt(i);
                DOMPatternNode pnode = currentNode.getParent();

                // For example, if the column node leaves [X, c, Y] at index 1 and the child root
                // holds [P, Q], P is inserted at 1 and Q at 2, giving [X, P, Q, Y].
                int position = pnode.deleteChild(currentNode);
                for (int j = 0; j < childrenList.length; j++) {
                    pnode.addChild(childrenList[j], position);
                    childrenList[j].setParent(pnode);
                    position++;
                }
            }
            return maxmergable; // return number of merged elements
        }
        return maxmergable;
    }

    /**
     * Folds a chain of GroupBys, each the root of the previous one's attached tree, into the
     * outermost one. The child is reduced first, then its column names missing from the parent are
     * appended. Finally the parent's attached tree is re-rooted at the child's tree root, which
     * drops the child. For example, parent columns [a] and child columns [a, b] give [a, b].
     */
    protected void reduceGroupBy(GroupBy parent) {

        if (this.isDebug()) {
            System.out.println("********* In reduce GroupBy/GroupBy *************");
        }
        // merge the column names
        XATTree attachedTree = parent.getXATTree();

        if (attachedTree.getRoot().getOperator() instanceof GroupBy) {
            GroupBy child = (GroupBy) attachedTree.getRoot().getOperator();
            // Recursing before merging means the child has already absorbed everything below it,
            // so one call collapses the whole chain.
            this.reduceGroupBy(child);

            String[] cCols = child.getColumnNames();
            String[] pCols = parent.getColumnNames();
            int j;
            boolean found;

            for (int i = 0; i < cCols.length; i++) {
                found = false;
                for (j = 0; j < pCols.length; j++) {
                    if (pCols[j].equals(cCols[i])) {
                        found = true;
                    }
                }
                if (!found) {
                    parent.addColumnName(cCols[i]);
                }
            }
            try {
                // A failure here is printed and the attached tree keeps its old root.
                attachedTree.setRoot(child.getXATTree().getRoot());
            } catch (Exception e) {

                e.printStackTrace();
            }

        }
    }

    /**
     * Replaces the Navigate paired with a GroupBy by a NavCollectionImp built from it. This
     * happens when the GroupBy's inner tree is a lone Aggregate and its first column is where the
     * navigation starts. The result then asks the caller to delete the parent node. The result is
     * marked final and unswapped in either case.
     */
    protected Object reduceGroupByNavigate(GroupBy gbOp, Navigate navOp) {
        if (this.isDebug()) {
            if (navOp instanceof NavUnnest) {
                System.out.println("********* In merge GroupBy/ NavUnnest *************");
            } // end if
            else if (navOp instanceof NavCollection) {
                System.out.println("********* In merge GroupBy/ NavCollection *************");
            } // end else if

        } // end if

        // example:
        // FOR $v IN distinct-values(Bibliography//Publisher) apparently the transformation(s) should be done between
        // FOR $v and distinct-values(Bibliography//Publisher)

        // assumption based on the property of distinct-values (or group by):
        // and no (contractor?) tree exists under group by
        boolean mergable = true;
        if (!(gbOp.getXATTree().getRoot().getOperator() instanceof Aggregate)) {
            mergable = false;
            if (this.isDebug()) {
                System.out.println("Not mergable because Function is not Aggregate.");
            }
        }// end if
        else if (gbOp.getXATTree().getRoot().getOperator().getNode().getChildren().length != 0) {
            mergable = false;
            if (this.isDebug()) {
                System.out.println("Not mergable because inner tree of GB is not only aggregate");
            }
        } // end else if
        else if (!(gbOp.getColumnNames()[0].equals(navOp.getEntryPoint()[0].getStepValue()))) {
            mergable = false;
            if (this.isDebug()) {
                System.out.println("Not mergable because Bindings do not match.");
            }
        } // end else if

        ReWriteResult result = new ReWriteResult();

        // the NavUnnest will surely mess up the number of the tuples,
        // hence they need to be merged when mergable is true.

        if (mergable) {
            // Assumption: there is no use of the navOp.getBinding() either in parent or child
            NavCollection navCollection = new NavCollectionImp(navOp);
            // The node and the new operator are linked in both directions, which replaces the
            // Navigate on that node.
            navOp.getNode().setOperator(navCollection);
            navCollection.setNode(navOp.getNode());
            result.setDeleteParentNode(true);
        }

        result.setFinalPosition(true);
        result.setSwapped(false);
        return result;
    }

    /**
     * Splits an AND condition into stacked Selects. A new node holding a Select on the left
     * operand is inserted between this Select's node and its first operand child, while this
     * Select keeps the right operand; both then split further. For example, (p AND q) AND r
     * becomes r over q over p. Comparison expressions end the recursion, and an expression that is
     * not a BinExpression fails the cast.
     */
    protected void splitSelect(Select parent) {
        BinExpression be = (BinExpression) parent.getExpression();
        if (be instanceof BinANDExpression) {
            XATNode newNode = new XATNodeImp();
            XATNode parentXATNode = parent.getNode();
            XATNode childXATNode = parentXATNode.getOpChildren()[0];
            try {
                parentXATNode.setChild(0, newNode);
                newNode.setParent(parentXATNode);
                newNode.setChild(0, childXATNode);
                childXATNode.setParent(newNode);
            } catch (XATNodeDoesNotExistException ex) {
            }

            Select newSelect = new SelectImp(newNode, be.getLeft());
            newNode.setOperator(newSelect);
            parent.setExpression(be.getRight());
            this.splitSelect(newSelect);
            this.splitSelect(parent);
        } else if (be instanceof BinORExpression) {
            // to be implemented
        } else if (be instanceof BinCOMPExpression) {
            return;
        }
    }

    /**
     * Two Distincts on the same input column collapse into one: the pair is swapped, the child is
     * flagged for deletion, and the position is left open for further rewriting. Distincts on
     * different columns are left alone.
     */
    public Object visit(Distinct parent, Distinct child) {
        if (this.isDebug()) {
            System.out.println("********* In merge Distinct / Distinct *************");
        }
        ReWriteResult result = new ReWriteResult();

        if (parent.getInputColumnName().equals(child.getInputColumnName())) {
            // different from the case with 2 taggors, the parent becomes child, and child will be deleted.
            if (this.isDebug()) {
                System.out.println("$$$$$$$$$$$The distinct  child will be deleted $$$$$$$$$$$");
                System.out.println("$$$$$$$$$$$ " + parent.toString() + " is merged with " + child.toString()
                        + " $$$$$$$$$$$");
            }
            result.setDeleteChildNode(true);
            this.swap(parent, child);
            result.setSwapped(true);
            result.setFinalPosition(false);
        } else {
            result.setSwapped(false);
            result.setFinalPosition(true);
        }
        if (this.isDebug()) {
            System.out.println("********* Finish merge Distinct / Distinct *************");
        }
        return result;
    }

    /**
     * A Distinct over any other operator is left unchanged and its position is marked final.
     */
    public Object visit(Distinct parent, XATOperator child) {
        if (this.isDebug()) {
            System.out.println("********* In merge Distinct / Distinct *************");
        }
        ReWriteResult result = new ReWriteResult();
        result.setSwapped(false);
        result.setFinalPosition(true);
        if (this.isDebug()) {
            System.out.println("********* Finish merge Distinct / XATOperator *************");
        }
        return result;
    }

    /**
     * Folds nested GroupBys first, then tries the Navigate reduction when the child is a Navigate.
     * Any other child only yields a final, unswapped result.
     */
    public Object visit(GroupBy gbOp, XATOperator child) {
        ReWriteResult result = new ReWriteResult();
        if (gbOp != null) {
            this.reduceGroupBy(gbOp);
        }
        if (child instanceof Navigate) {
            return this.reduceGroupByNavigate(gbOp, (Navigate) child);
        } // end if

        result.setFinalPosition(true);
        result.setSwapped(false);
        return result;

    }

    /**
     * Splitting happens whatever the child operator is, and the result is always final and
     * unswapped.
     */
    public Object visit(Select parent, XATOperator child) {
        if (this.isDebug()) {
            System.out.println("********* In split Select / XATOperator *************");
        }
        ReWriteResult result = new ReWriteResult();
        this.splitSelect(parent);
        result.setFinalPosition(true);
        result.setSwapped(false);
        return result;
    }

    public Object visit(NavCollection parent, NavCollection child) {

        return this.mergeNavigates(parent, child);

    }

    /**
     * This pair is not merged; only the final-position flag is set.
     */
    public Object visit(NavCollection parent, NavUnnest child) {
        ReWriteResult result = new ReWriteResult();
        result.setFinalPosition(true);
        return result;
    }

    /**
     * Replaces the pair with a rename when three conditions hold: the GroupBy's inner root is an
     * Aggregate, its output column is where the unnest starts, and the unnest's destination is
     * non-null and empty. The unnest's node then gets a NameColumnImp built from the GroupBy
     * output column and the unnest output column, and the child node is flagged for deletion. A
     * destination of length 0 qualifies, while null or length 1 does not.
     */
    public Object visit(NavUnnest navOp, GroupBy gbOp) {
        if (this.isDebug()) {
            System.out.println("********* In merge NavUnnest/ Groupby *************");
        }

        boolean mergable = true;
        if (!(gbOp.getXATTree().getRoot().getOperator() instanceof Aggregate)) {
            mergable = false;
            if (this.isDebug()) {
                System.out.println("Not mergable because Function is not Aggregate.");
            }
        }// end if
        else if (!(gbOp.getOutputColumnName().equals(navOp.getEntryPoint()[0].getStepValue()))) {
            mergable = false;
            if (this.isDebug()) {
                System.out.println("Not mergable because Bindings do not match.");
            }
        } // end else if
        else if (navOp.getDestination() == null || navOp.getDestination().length > 0) {
            mergable = false;
            if (this.isDebug()) {
                System.out.println("Not mergable because Navigation step is not empty.");
            }
        } // end else if
        ReWriteResult result = new ReWriteResult();
        if (mergable) {
            NameColumn rename = new NameColumnImp(navOp.getNode(), gbOp.getOutputColumnName(), navOp
                    .getOutputColumnName());
            navOp.getNode().setOperator(rename);
            rename.setNode(navOp.getNode());
            result.setDeleteChildNode(true);
        }

        result.setFinalPosition(true);
        result.setSwapped(false);
        return result;
    }

    public Object visit(NavUnnest parent, NavCollection child) {
        return this.mergeNavigates(parent, child);

    }

    public Object visit(NavUnnest parent, NavUnnest child) {
        return this.mergeNavigates(parent, child);

    }

    /**
     * Merges each Tagger operand of the Merge into the parent Tagger's pattern, then unlinks that
     * Tagger. If the Tagger has children, its first child takes its slot in the Merge node;
     * otherwise the node is deleted. The Merge node itself is flagged for deletion only when every
     * operand was a childless Tagger.
     */
    public Object visit(Tagger parent, Merge child) {
        if (this.isDebug()) {
            System.out.println("********* In merge Tagger / Merge *************");
        }
        // try to merge the all the tagger vertically to the parent Tagger
        XATNode[] children = child.getNode().getOpChildren();
        boolean mergeNonDeleteFlag = false;
        int removed = 0;
        for (int i = 0; i < children.length; i++) {
            XATOperator xop = children[i].getOperator();
            if (xop instanceof Tagger) {
                this.mergeTaggers(parent, (Tagger) xop);

                // remove 1 child
                // still keep the descendant
                if (children[i].getChildren().length != 0) {
                    try {
                        // Indexes shift left after each deletion, so i - removed is the slot's
                        // current index. For example, with operands [T1 leaf, T2 over C], T1 is
                        // deleted and C replaces T2 at index 0.
                        child.getNode().setChild(i - removed, (XATNode) children[i].getChild(0));
                        ((XATNode) children[i].getChild(0)).setParent(child.getNode());
                        mergeNonDeleteFlag = true;
                    } catch (XATNodeDoesNotExistException e) {
                        e.printStackTrace();
                    }

                } // remove the whole children
                else {
                    child.getNode().deleteChild(children[i]);
                    removed++;
                }
            } else {
                mergeNonDeleteFlag = true;
            }
        }

        ReWriteResult result = new ReWriteResult();
        result.setFinalPosition(true);
        result.setSwapped(false);

        if (!mergeNonDeleteFlag) {
            result.setDeleteChildNode(true);
        }
        return result;
    }

    public Object visit(Tagger parent, Tagger child) {
        if (this.isDebug()) {
            System.out.println("********* In merge Tagger / Tagger *************");
        }
        ReWriteResult result = new ReWriteResult();
        // When at least one column node was spliced, the pair is swapped and the child flagged for
        // deletion, leaving the position open. With no match the position is final.
        if (this.mergeTaggers(parent, child) > 0) {
            if (this.isDebug()) {
                System.out.println("$$$$$$$$$$$The 2 Taggers will be merged$$$$$$$$$$$");
                System.out.println("$$$$$$$$$$$ " + parent.toString() + " is merged with " + child.toString()
                        + " $$$$$$$$$$$");
            }
            // the child became the new parent
            result.setDeleteChildNode(true);
            this.swap(parent, child);
            result.setSwapped(true);
            result.setFinalPosition(false);
        } else {
            result.setSwapped(false);
            result.setFinalPosition(true);
        }

        if (this.isDebug()) {
            System.out.println("********* Finish merge Tagger / Tagger *************");
        }
        return result;
    }
}
