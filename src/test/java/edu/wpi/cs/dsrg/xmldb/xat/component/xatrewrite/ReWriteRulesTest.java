/*
 * Each test builds a small plan in the instance's tree, runs one rule class against one operator
 * class, and checks the tree size, which operator sits on which node, or the rewritten condition
 * text. Expose always becomes the root, navigations are stacked under it with nav, and source adds
 * the leaf that reads the sample document. The rewrite helper computes the binding table and then
 * does a top-down ReWriteTraversal. The cancel-out test drives CancelOutTraversal directly instead
 * and executes the plan before and after, so it can compare the rows.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.xatrewrite;

import static org.junit.Assert.*;

import edu.wpi.cs.dsrg.utils.BindingTableComputer;
import edu.wpi.cs.dsrg.xmldb.xat.common.dompattern.RootNodeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.BinArithExpression;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.BinArithExpressionImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.BinCOMPExpression;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.BinCOMPExpressionImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.TerminalExpressionImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.ColumnNameImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.ExposeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.MergeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.NameColumn;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.NameColumnImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.Source;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.SourceImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.Select;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.SelectImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.ThetaJoinImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.NavUnnest;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.NavUnnestImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.TaggerImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NavigationStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NodeStepImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.VarStepImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.DOMPatternImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTreeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNodeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATTable;
import edu.wpi.cs.dsrg.xmldb.xat.component.operatorexec.ExecuteVisitor;
import java.io.File;
import java.util.Vector;
import org.junit.Test;

/** The merge and push-down rules, driven the way RewriteUtilities drives them. */
public class ReWriteRulesTest {

    /**
     * JUnit 4 creates a new instance for each test method, so every test starts from an empty
     * tree.
     */
    private final XATTree plan = new XATTreeImp();

    private XATNode node(XATNode parent) {
        XATNode n = new XATNodeImp();
        plan.addNode(n, parent);
        return n;
    }

    /**
     * Builds binding := entry/step with exactly one entry step and one node step, for example $t
     * := $b/title.
     */
    private XATNode nav(XATNode parent, String binding, String entry, String step) {
        XATNode n = node(parent);
        NavUnnest op = new NavUnnestImp(n, new NavigationStep[] {new VarStepImp(entry)},
                new NavigationStep[] {new NodeStepImp(step)});
        op.setBinding(binding);
        n.setOperator(op);
        return n;
    }

    /**
     * Always adds a parentless node, so each test calls this once and calls it first, and the
     * Expose becomes the plan root.
     */
    private XATNode expose(String column) {
        XATNode root = node(null);
        ExposeImp expose = new ExposeImp(root);
        expose.setColumnName(column);
        expose.setOutputColumnName(column);
        root.setOperator(expose);
        return root;
    }

    private void source(XATNode parent) {
        XATNode n = node(parent);
        // The relative path is resolved against the test's working directory when the plan is
        // built, so the rules and the executor get an absolute path.
        SourceImp s = new SourceImp(n, new File("samples/xquery/XOptXMLDocTest.xml").getAbsolutePath(), Source.XML);
        s.setOutputColumnName("$doc");
        n.setOperator(s);
    }

    private void rewrite(String rules, String operator) {
        plan.setBindingTable(new BindingTableComputer().computeBindingTable(plan));
        Vector classes = new Vector();
        // Only the simple rule class name is passed in; the package prefix is added here, while
        // the operator argument must already be fully qualified.
        classes.add("edu.wpi.cs.dsrg.xmldb.xat.component.xatrewrite." + rules);
        Vector order = new Vector();
        order.add(operator);
        new ReWriteTraversal(plan, new ReWriteRules(classes, plan.getBindingTable()), order)
                .doRewrite(ReWriteTraversal.DOWN);
    }

    @Test
    public void navigationsAreNotMergedWhenTheInnerBindingIsUsedAbove() {
        // The plan is Expose($b) / $t := $b/title / $b := $doc/book / Source. The Expose reads $b,
        // so folding the two steps into one navigation would lose that column.
        XATNode title = nav(expose("$b"), "$t", "$b", "title");
        source(nav(title, "$b", "$doc", "book"));

        rewrite("MergeOperatorRules", "edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.NavUnnestImp");

        // Four nodes means Expose, both navigations and the Source all survive; the title
        // navigation still starts from $b.
        assertEquals(4, plan.size());
        assertEquals("$b", ((NavUnnest) title.getOperator()).getEntryPoint()[0].getStepValue());
    }

    @Test
    public void selectIsPushedBelowNavigationsItDoesNotUse() {
        XATNode root = expose("$n");
        XATNode select = node(root);
        // The plan is Expose($n) / Select($s > 1000) / $n := $r/NAME / $s := $r/SALARY / $r :=
        // $doc/row / Source. The Select reads only $s, so it can go below the $n navigation but
        // not below the $s one that produces its column.
        BinCOMPExpressionImp condition = new BinCOMPExpressionImp(
                new TerminalExpressionImp(new ColumnNameImp("$s")), new TerminalExpressionImp(1000.0));
        condition.setType(BinCOMPExpression.GT);
        Select selectOp = new SelectImp(select, condition);
        select.setOperator(selectOp);
        XATNode name = nav(select, "$n", "$r", "NAME");
        XATNode salary = nav(name, "$s", "$r", "SALARY");
        source(nav(salary, "$r", "$doc", "row"));

        rewrite("ComputationPushdownRules", "edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.SelectImp");

        // the operators traded nodes: the Select now sits under $n and over $s
        assertSame(selectOp, name.getOperator());
        // The node that held the Select now holds the $n navigation, which shows the rule swaps
        // operators between nodes rather than relinking the nodes.
        assertEquals("$n", ((NavUnnest) select.getOperator()).getBinding());
        assertEquals("$s", ((NavUnnest) salary.getOperator()).getBinding());
    }

    /** Expose($pay) / rename $s to $pay / ThetaJoin(condition) / [$s := $r/SALARY ..., $b := $q/BONUS ...] */
    private XATNode renameOverAJoin(BinCOMPExpressionImp condition) {
        XATNode root = expose("$pay");
        XATNode rename = node(root);
        rename.setOperator(new NameColumnImp(rename, "$s", "$pay"));
        XATNode join = node(rename);
        // The comparison type is set here, so tests build their conditions without setting it. The
        // caller's condition object is the one placed in the join, and tests inspect it
        // afterwards, so they rely on the rule changing it in place.
        condition.setType(BinCOMPExpression.GT);
        join.setOperator(new ThetaJoinImp(join, condition));
        // The left branch binds $s from its own row navigation and the right branch binds $b, each
        // over a separate Source of the same document.
        source(nav(nav(join, "$s", "$r", "SALARY"), "$r", "$doc", "row"));
        source(nav(nav(join, "$b", "$q", "BONUS"), "$q", "$doc", "row"));
        rewrite("ComputationPushdownRules", "edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.NameColumnImp");
        return root;
    }

    @Test
    public void aRenameBelowAJoinRenamesTheColumnInTheJoinCondition() {
        BinCOMPExpressionImp condition = new BinCOMPExpressionImp(
                new TerminalExpressionImp(new ColumnNameImp("$s")), new TerminalExpressionImp(new ColumnNameImp("$b")));
        XATNode root = renameOverAJoin(condition);
        // With $s > $b, only the $s operand is renamed. The Expose's child being the join shows
        // that the rename moved below it.
        assertEquals("($pay > $b)", condition.toString());
        assertTrue(root.getOpChild(0).getOperator() instanceof ThetaJoinImp);
    }

    private static BinArithExpressionImp tenTimes(String column) {
        // Builds column * 10.0; the MULTIPLE type is what prints as "*" in the expected strings.
        BinArithExpressionImp e = new BinArithExpressionImp(
                new TerminalExpressionImp(new ColumnNameImp(column)), new TerminalExpressionImp(10.0));
        e.setType(BinArithExpression.MULTIPLE);
        return e;
    }

    @Test
    public void aRenameBelowAJoinReachesAColumnAfterANestedExpression() {
        // Here the renamed column is the right operand, after a nested arithmetic expression, so
        // the rename has to look past that subexpression to reach $s.
        BinCOMPExpressionImp condition = new BinCOMPExpressionImp(tenTimes("$b"), new TerminalExpressionImp(new ColumnNameImp("$s")));
        XATNode root = renameOverAJoin(condition);
        assertEquals("(($b * 10.0) > $pay)", condition.toString());
        assertTrue(root.getOpChild(0).getOperator() instanceof ThetaJoinImp);
    }

    @Test
    public void aRenameGoesBelowAJoinWhoseColumnIsFollowedByANestedExpression() {
        // This is the reverse order: the column comes first and the nested expression second, and
        // the rename must still go below the join and leave the $b * 10.0 side alone.
        BinCOMPExpressionImp condition = new BinCOMPExpressionImp(new TerminalExpressionImp(new ColumnNameImp("$s")), tenTimes("$b"));
        XATNode root = renameOverAJoin(condition);
        assertEquals("($pay > ($b * 10.0))", condition.toString());
        assertTrue(root.getOpChild(0).getOperator() instanceof ThetaJoinImp);
    }

    @Test
    public void taggerWhoseOutputNobodyUsesIsDeleted() {
        // The plan is Expose($t) / Tagger writing $x / $t := $doc/title / Source. Nothing reads
        // $x, so the tagger can be removed.
        XATNode root = expose("$t");
        XATNode tagger = node(root);
        TaggerImp tag = new TaggerImp(tagger, new DOMPatternImp(new RootNodeImp()));
        tag.setOutputColumnName("$x");
        tagger.setOperator(tag);
        XATNode title = nav(tagger, "$t", "$doc", "title");
        source(title);

        rewrite("ComputationPushdownRules", "edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.TaggerImp");

        // Three nodes remain, Expose, navigation and Source, and the navigation is relinked
        // directly under the Expose.
        assertEquals(3, plan.size());
        assertSame(title, root.getOpChild(0));
    }

    @Test
    public void taggersUnderAMergeAreFoldedAndTheLaterOneGivesItsSlotToItsChild() {
        XATNode tagger = node(expose("$x"));
        tagger.setOperator(new TaggerImp(tagger, new DOMPatternImp(new RootNodeImp())));
        // The plan is Expose($x) / Tagger / Merge / [Tagger with no children, Tagger / $t :=
        // $doc/title / Source]. The first branch is a leaf tagger, and the second tagger has the
        // navigation under it.
        XATNode merge = node(tagger);
        merge.setOperator(new MergeImp(merge));
        XATNode empty = node(merge);
        empty.setOperator(new TaggerImp(empty, new DOMPatternImp(new RootNodeImp())));
        XATNode full = node(merge);
        full.setOperator(new TaggerImp(full, new DOMPatternImp(new RootNodeImp())));
        XATNode title = nav(full, "$t", "$doc", "title");
        source(title);

        rewrite("MergeOperatorRules", "edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.TaggerImp");

        // Both taggers under the merge are gone, and the merge's only child is the navigation that
        // was under the second tagger.
        assertArrayEquals(new XATNode[] {title}, merge.getOpChildren());
    }

    /**
     * The timeout makes the test fail if cancelling out never terminates.
     */
    @Test(timeout = 10000)
    public void aRepeatedNavigationIsCancelledIntoARenameAndTheRowsStay() {
        // The plan is Expose($y) / $y := $b/title / $x := $b/title / $b := $doc/book / Source. The
        // two upper navigations repeat the same path from $b, so the upper one can become a rename
        // of $x.
        XATNode upper = nav(expose("$y"), "$y", "$b", "title");
        XATNode book = nav(nav(upper, "$x", "$b", "title"), "$b", "$doc", "book");
        source(book);
        plan.setBindingTable(new BindingTableComputer().computeBindingTable(plan));
        // The clone is executed before the rewrite because the traversal changes the plan in
        // place; the clone keeps the baseline independent of it.
        XATTable before = new ExecuteVisitor().execute((XATTree) plan.clone());
        Vector classes = new Vector();
        classes.add("edu.wpi.cs.dsrg.xmldb.xat.component.xatrewrite.CancelOutNavigateRules");
        Vector order = new Vector();
        order.add("edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.NavUnnestImp");

        new CancelOutTraversal(plan, new ReWriteRules(classes, plan.getBindingTable()), order).doCancelOut();

        assertEquals("$x", ((NameColumn) upper.getOperator()).getOriginalColumnName());
        assertEquals("$b", ((NavUnnest) book.getOperator()).getBinding());
        XATTable after = new ExecuteVisitor().execute(plan);
        // The sample document yields two rows here. Comparing the printed tables checks that
        // replacing the navigation with a rename kept the same rows and values.
        assertEquals(2, after.getNumberOfTuples());
        assertEquals(before.toString(), after.toString());
    }
}
