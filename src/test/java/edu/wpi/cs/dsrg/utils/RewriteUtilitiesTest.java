/*
 * Exercises RewriteUtilities and BindingTable on hand-built inputs. The first test builds a
 * five-node XAT plan from Expose down to Source and computes its binding table. It runs a clone
 * through ExecuteVisitor as a baseline, cleans the plan, and then checks both the new shape and
 * that executing the cleaned plan yields the same table. The other tests check contains on a
 * comparison tree, how updateVariableTable stores a Vector binding, and computeSimplifiedFullPath
 * on a path holding a tag pair.
 */
package edu.wpi.cs.dsrg.utils;

import static org.junit.Assert.*;

import edu.wpi.cs.dsrg.xmldb.xat.common.expression.BinANDExpressionImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.BinCOMPExpressionImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.TerminalExpressionImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.ColumnName;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.ColumnNameImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.ExposeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.NameColumnImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.Source;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.SourceImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.NavUnnest;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.NavUnnestImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NavigationStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NodeStepImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.TagStepImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.TextStepImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.VarStepImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTreeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNodeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATTable;
import edu.wpi.cs.dsrg.xmldb.xat.component.operatorexec.ExecuteVisitor;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;
import org.junit.Test;

public class RewriteUtilitiesTest {

    /**
     * Creates an empty node and attaches it under parent in tree; the test passes null for the
     * root.
     */
    private static XATNode node(XATTree tree, XATNode parent) {
        XATNode n = new XATNodeImp();
        tree.addNode(n, parent);
        return n;
    }

    /**
     * Gives n a navigation that starts from the variable entry, follows the dest steps and binds
     * the result to binding.
     */
    private static void nav(XATNode n, String binding, String entry, NavigationStep... dest) {
        NavUnnest op = new NavUnnestImp(n, new NavigationStep[] {new VarStepImp(entry)}, dest);
        op.setBinding(binding);
        n.setOperator(op);
    }

    /** Expose($t) / $t := $b/title/text() / $b := $v/book / rename $doc to $v / Source($doc) */
    @Test
    public void cleanupMergesNavigationsAndAbsorbsTheRenameWithoutChangingTheResult() {
        XATTree plan = new XATTreeImp();
        XATNode root = node(plan, null);
        ExposeImp expose = new ExposeImp(root);
        expose.setColumnName("$t");
        expose.setOutputColumnName("$t");
        root.setOperator(expose);
        XATNode title = node(plan, root);
        nav(title, "$t", "$b", new NodeStepImp("title"), new TextStepImp("text()"));
        XATNode book = node(plan, title);
        nav(book, "$b", "$v", new NodeStepImp("book"));
        XATNode rename = node(plan, book);
        rename.setOperator(new NameColumnImp(rename, "$doc", "$v"));
        XATNode source = node(plan, rename);
        // The path resolves against the working directory, so the sample document must be
        // reachable from where the tests run.
        SourceImp doc = new SourceImp(source, new File("samples/xquery/XOptXMLDocTest.xml").getAbsolutePath(), Source.XML);
        doc.setOutputColumnName("$doc");
        source.setOperator(doc);
        // After cleanup, this table's $t entry is expected to show the merged path.
        plan.setBindingTable(new BindingTableComputer().computeBindingTable(plan));
        // A clone is executed so that the plan itself goes into cleanup unexecuted; its result is
        // the baseline the cleaned plan must reproduce.
        XATTable before = new ExecuteVisitor().execute((XATTree) plan.clone());

        RewriteUtilities.cleanXATAfterGeneration(plan);

        // Expose / $t := $v/book/title/text() / Source($v)
        assertEquals(3, plan.size());
        NavUnnest merged = (NavUnnest) title.getOperator();
        // The merged navigation now sits directly on the source node.
        assertSame(source, title.getOpChild(0));
        assertEquals("$v", merged.getEntryPoint()[0].getStepValue());
        // The three destination steps are book, title and text(), with book first.
        assertEquals(3, merged.getDestination().length);
        assertEquals("book", merged.getDestination()[0].getStepValue());
        assertEquals("$v", ((Source) source.getOperator()).getOutputColumnName());
        assertEquals("/($v)/.book./.title./text()", plan.getBindingTable().navStepsToString(
                (NavigationStep[]) plan.getBindingTable().get("$t")));

        XATTable after = new ExecuteVisitor().execute(plan);
        // Comparing the printed tables checks that the rewrite changed the plan's shape but not
        // its answer.
        assertEquals(before.toString(), after.toString());
        assertEquals(2, after.getNumberOfTuples());
        assertEquals("Data on the Web", after.getValue(1, 2).toString());
    }

    /** $pg > 50 AND $qty < 9 */
    @Test
    public void containsAnswersOnlyForAColumnThatIsThereAndReplacesItOnTheRightSide() {
        TerminalExpressionImp qty = new TerminalExpressionImp(new ColumnNameImp("$qty"));
        BinANDExpressionImp exp = new BinANDExpressionImp(
                new BinCOMPExpressionImp(new TerminalExpressionImp(new ColumnNameImp("$pg")), new TerminalExpressionImp(50.0)),
                new BinCOMPExpressionImp(qty, new TerminalExpressionImp(9.0)));

        // $price occurs nowhere in the expression, so the answer is false and nothing is replaced.
        assertFalse(RewriteUtilities.contains(exp, "$price", false, null));
        // $qty sits in the AND's right operand. With true and "$q", finding it also renames that
        // terminal in place, as the next line reads back from the same qty object.
        assertTrue(RewriteUtilities.contains(exp, "$qty", true, "$q"));
        assertEquals("$q", ((ColumnName) qty.getValue()).getColumnName());
    }

    /** $x bound to the values a and b, given as a Vector */
    @Test
    public void aVectorBindingKeepsAStepForEachValue() {
        BindingTable table = new BindingTable();
        // A Vector of two values is stored as two navigation steps, in the Vector's order.
        table.updateVariableTable("$x", new Vector<String>(Arrays.asList("a", "b")));
        NavigationStep[] steps = (NavigationStep[]) table.get("$x");
        assertEquals(2, steps.length);
        assertEquals("a", steps[0].getStepValue());
        assertEquals("b", steps[1].getStepValue());
    }

    /** $t := x, <a>, y, </a> */
    @Test
    public void theSimplifiedPathKeepsAStepThatComesBeforeATagPairInFront() {
        BindingTable table = new BindingTable();
        table.put("$t", new NavigationStep[] {new NodeStepImp("x"), new TagStepImp("<a>"),
                new NodeStepImp("y"), new TagStepImp("</a>")});
        // The simplified path here still lists all four steps, with x kept in front of the tag
        // pair.
        assertEquals("/.x./_<a>_/.y./_</a>_", table.navStepsToString(table.computeSimplifiedFullPath("$t")));
    }
}
