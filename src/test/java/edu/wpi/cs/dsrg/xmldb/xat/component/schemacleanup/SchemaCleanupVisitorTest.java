/*
 * Builds a five-node plan by hand: it exposes $t over three navigations and an XML source. The
 * tests check the schema SchemaCleanupVisitor gives each node and the produced and consumed
 * columns it records, which node TreeCleanupVisitor removes, and how the then and else subtrees of
 * an IfExpr are handled. JUnit runs the constructor afresh for each test method, so the pruning in
 * one test does not affect another.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.schemacleanup;

import static org.junit.Assert.*;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.ExposeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.IfExprImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.Source;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.SourceImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.NavCollectionImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.NavUnnestImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Navigate;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NavigationStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NodeStepImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.VarStepImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTreeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNodeImp;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import org.junit.Test;

public class SchemaCleanupVisitorTest {

    private final XATTree plan = new XATTreeImp();
    /**
     * Handles to the nodes from top to bottom, kept so that tests can inspect each node after the
     * visitors run.
     */
    private final XATNode root, price, title, book, source;

    /** Expose($t) / collection $p := $b/price / $t := $b/title / $b := $doc/book / Source($doc) */
    public SchemaCleanupVisitorTest() {
        // The constructor builds nodes top-down and passes null for the root, so each node's
        // parent exists before the node is added.
        root = node(null);
        ExposeImp expose = new ExposeImp(root);
        expose.setColumnName("$t");
        root.setOperator(expose);
        price = node(root);
        nav(price, new NavCollectionImp(price, entry("$b"), dest("price")), "$p");
        title = node(price);
        nav(title, new NavUnnestImp(title, entry("$b"), dest("title")), "$t");
        book = node(title);
        nav(book, new NavUnnestImp(book, entry("$doc"), dest("book")), "$b");
        source = node(book);
        SourceImp s = new SourceImp(source, "books.xml", Source.XML);
        s.setOutputColumnName("$doc");
        source.setOperator(s);
    }

    private XATNode node(XATNode parent) {
        XATNode n = new XATNodeImp();
        plan.addNode(n, parent);
        return n;
    }

    /**
     * Both step arrays have one element: entry is a variable step such as $b, and dest is a node
     * step such as price.
     */
    private static NavigationStep[] entry(String variable) {
        return new NavigationStep[] {new VarStepImp(variable)};
    }

    private static NavigationStep[] dest(String step) {
        return new NavigationStep[] {new NodeStepImp(step)};
    }

    /**
     * The binding is the column the navigation yields, such as $p for price; it is set before the
     * operator is attached to its node.
     */
    private static void nav(XATNode n, Navigate op, String binding) {
        op.setBinding(binding);
        n.setOperator(op);
    }

    private static HashSet set(String... columns) {
        return new HashSet(Arrays.asList(columns));
    }

    @Test
    public void everyNodeGetsTheColumnsItsParentNeeds() {
        // The visitor fills this table with a SchemaCleanupNode per plan node, keyed by the node.
        Hashtable info = new Hashtable();
        new SchemaCleanupVisitor(info).computeSchema(plan);

        // price outputs only $t, because Expose needs $t and nothing reads $p; title must also
        // pass $b up, because price's navigation reads $b from it.
        assertEquals(set("$t"), root.getSchema());
        assertEquals(set("$t"), price.getSchema());
        assertEquals(set("$t", "$b"), title.getSchema());
        assertEquals(set("$b"), book.getSchema());
        assertEquals(set("$doc"), source.getSchema());
        // title reads $b and yields $t, and allModified is expected to be set for it.
        SchemaCleanupNode titleInfo = (SchemaCleanupNode) info.get(title);
        assertEquals(set("$t"), titleInfo.produced);
        assertEquals(set("$b"), titleInfo.consumed);
        assertTrue(titleInfo.allModified);
    }

    @Test
    public void treeCleanupCutsANodeWhoseOutputNobodyNeedsButKeepsUnnests() {
        // price's collection output $p is read by nobody, so price is cut and title is linked
        // directly under the root, leaving 4 nodes; the unnest nodes stay.
        new TreeCleanupVisitor().visit(plan);

        assertEquals(4, plan.size());
        assertSame(title, root.getOpChild(0));
        assertSame(root, title.getParent());
        assertSame(book, title.getOpChild(0));
    }

    /** IfExpr over $b := $doc/book, then $t := $b/title, else $e := $b/price */
    @Test
    public void thenAndElseRootsEachKeepOnlyTheirOwnProducedColumns() {
        // ifPlan holds only the IfExpr node and the outer navigation; the then and else trees hang
        // off the IfExpr operator instead of being children in ifPlan.
        XATTree ifPlan = new XATTreeImp();
        XATNode ifNode = new XATNodeImp();
        ifPlan.addNode(ifNode, null);
        IfExprImp ifExpr = new IfExprImp(ifNode);
        XATNode outer = new XATNodeImp();
        ifPlan.addNode(outer, ifNode);
        nav(outer, new NavUnnestImp(outer, entry("$doc"), dest("book")), "$b");
        XATTree thenTree = new XATTreeImp();
        XATNode thenRoot = new XATNodeImp();
        thenTree.addNode(thenRoot, null);
        nav(thenRoot, new NavUnnestImp(thenRoot, entry("$b"), dest("title")), "$t");
        XATTree elseTree = new XATTreeImp();
        XATNode elseRoot = new XATNodeImp();
        elseTree.addNode(elseRoot, null);
        nav(elseRoot, new NavUnnestImp(elseRoot, entry("$b"), dest("price")), "$e");
        ifExpr.setThenXAT(thenTree);
        ifExpr.setElseXAT(elseTree);

        new SchemaCleanupVisitor().computeSchema(ifPlan);

        // Each branch root keeps $b, which it reads, plus only its own binding: $t in the then
        // branch and $e in the else branch, never the other's.
        assertEquals(set("$b", "$t"), thenRoot.getSchema());
        assertEquals(set("$b", "$e"), elseRoot.getSchema());
    }
}
