/*
 * Checks XATTreeImp editing on a four-node tree: deleting an inner node, bottom-up ordering,
 * cloning then appending, and inserting a new root then moving a node. JUnit makes a new instance
 * for each test, so the field initialisers and the constructor rebuild the tree every time and any
 * test may change it freely.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.treestructure;

import static org.junit.Assert.*;

import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATTreeNodeHasNoParentException;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNodeImp;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class XATTreeImpTest {
    /** root - mid - (left, right) */
    private XATTreeImp tree = new XATTreeImp();
    private XATNode root = new XATNodeImp(), mid = new XATNodeImp(), left = new XATNodeImp(), right = new XATNodeImp();

    /**
     * left is added before right, so mid's children are [left, right], the order the array
     * assertions below rely on.
     */
    public XATTreeImpTest() {
        tree.addNode(root, null);
        tree.addNode(mid, root);
        tree.addNode(left, mid);
        tree.addNode(right, mid);
    }

    @Test
    public void deletingANodeHandsItsChildrenToItsParent() {
        tree.deleteNode(mid);
        assertArrayEquals(new XATNode[] {left, right}, root.getOpChildren());
        assertSame(root, left.getParent());
        assertEquals(3, tree.size());
        try {
            tree.deleteNode(root);
            fail("the root has no parent");
        } catch (XATTreeNodeHasNoParentException expected) {
        }
    }

    @Test
    public void bottomUpOrderPutsEveryNodeAfterItsChildren() {
        List order = Arrays.asList(tree.getBottomUpOrderNodes());
        assertEquals(4, order.size());
        assertTrue(order.indexOf(mid) > order.indexOf(left));
        assertTrue(order.indexOf(mid) > order.indexOf(right));
        assertEquals(root, order.get(3));
        // Root is at depth 0, mid at 1 and both leaves at 2, so whichever leaf sits at index 1
        // gives 2.
        assertEquals(2, tree.getLeavesWithDepth()[1].getDepth());
    }

    @Test
    public void appendingToACloneLeavesTheOriginalAlone() {
        XATTree copy = (XATTree) tree.clone();
        copy.appendXATNode(new XATNodeImp());
        assertEquals(5, copy.size());
        assertEquals(4, tree.size());
        // The new node's parent has only that one child, so the node hangs below an existing leaf
        // rather than beside left and right under mid.
        assertEquals("appended below the first child chain", 1, copy.getLeaves()[0].getParent().getOpChildrenSize());
    }

    @Test
    public void insertedRootHasTheOldRootAsChild() {
        XATNode top = new XATNodeImp();
        tree.insertRoot(top);
        assertSame(top, tree.getRoot());
        assertSame(top, root.getParent());
        // Moves right out from under mid to index 0 of root, ahead of mid, leaving mid with left
        // alone.
        tree.moveNode(right, root, 0);
        assertArrayEquals(new XATNode[] {right, mid}, root.getOpChildren());
        assertArrayEquals(new XATNode[] {left}, mid.getOpChildren());
    }
}
