/*
 * Checks that MergeVisitor splices a view's plan into a query whose Source names that view, then
 * runs the merged query with ExecuteVisitor to check its rows. Trees are built top-down: expose
 * makes the root, and nav and source each add one node under a given parent and return it. The
 * query's binding table is computed before merging, and the first test checks that it still knows
 * $v afterwards. mergeTrees changes the query tree in place and reuses the view's own node
 * objects.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.querymerger;

import static org.junit.Assert.*;

import edu.wpi.cs.dsrg.utils.BindingTableComputer;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.BinCOMPExpression;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.BinCOMPExpressionImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.TerminalExpressionImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.ColumnNameImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.ExposeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.Source;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.SourceImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.SelectImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.NavUnnest;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.NavUnnestImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NavigationStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NodeStepImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.TextStepImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.VarStepImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTreeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNodeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATTable;
import edu.wpi.cs.dsrg.xmldb.xat.component.operatorexec.ExecuteVisitor;
import java.io.File;
import org.junit.Test;

public class MergeVisitorTest {

    private static XATNode node(XATTree tree, XATNode parent) {
        XATNode n = new XATNodeImp();
        tree.addNode(n, parent);
        return n;
    }

    /**
     * Creates the root node, exposing column under the same output name.
     */
    private static XATNode expose(XATTree tree, String column) {
        XATNode root = node(tree, null);
        ExposeImp expose = new ExposeImp(root);
        expose.setColumnName(column);
        expose.setOutputColumnName(column);
        root.setOperator(expose);
        return root;
    }

    private static XATNode nav(XATTree tree, XATNode parent, String binding, String entry, NavigationStep... dest) {
        XATNode n = node(tree, parent);
        NavUnnest op = new NavUnnestImp(n, new NavigationStep[] {new VarStepImp(entry)}, dest);
        op.setBinding(binding);
        n.setOperator(op);
        return n;
    }

    /**
     * name is either a document path or, in the queries, the view's name bookview; column is the
     * column the source emits.
     */
    private static XATNode source(XATTree tree, XATNode parent, String name, String column) {
        XATNode n = node(tree, parent);
        SourceImp s = new SourceImp(n, name, Source.XML);
        s.setOutputColumnName(column);
        n.setOperator(s);
        return n;
    }

    @Test
    public void viewIsMergedInPlaceOfTheSourceThatNamesIt() {
        // view: Expose($b) / $b := $doc/book / Source($doc)
        XATTree view = new XATTreeImp();
        XATNode viewBook = nav(view, expose(view, "$b"), "$b", "$doc", new NodeStepImp("book"));
        XATNode document = source(view, viewBook, new File("samples/xquery/XOptXMLDocTest.xml").getAbsolutePath(), "$doc");
        // query: Expose($t) / $t := $v/title/text() / Source($v), the source being the view
        XATTree query = new XATTreeImp();
        XATNode title = nav(query, expose(query, "$t"), "$t", "$v", new NodeStepImp("title"), new TextStepImp("text()"));
        // This source reads no file: bookview names the view, and its column $v is where the title
        // navigation starts.
        source(query, title, "bookview", "$v");
        // The binding table must be set before mergeTrees; after the merge it must still have an
        // entry for $v.
        query.setBindingTable(new BindingTableComputer().computeBindingTable(query));

        new MergeVisitor(query, view).mergeTrees();

        // Expose / $t := $v/title/text() / $v := $doc/book / Source($doc): the rename is absorbed
        assertEquals(4, query.size());
        // The merged nodes are the view's own objects, linked both ways to the query's title node.
        assertSame(viewBook, title.getOpChild(0));
        assertSame(title, viewBook.getParent());
        assertEquals("$v", ((NavUnnest) viewBook.getOperator()).getBinding());
        assertSame(document, viewBook.getOpChild(0));
        assertEquals("$doc", ((Source) document.getOperator()).getOutputColumnName());
        assertNotNull(query.getBindingTable().get("$v"));

        XATTable out = new ExecuteVisitor().execute(query);
        // Both books of the sample come through in document order, with their titles in the single
        // exposed column.
        assertEquals(2, out.getNumberOfTuples());
        assertEquals("TCP/IP Illustrated", out.getValue(1, 1).toString());
        assertEquals("Data on the Web", out.getValue(1, 2).toString());
    }

    @Test
    public void viewThatFiltersUnderItsExposedBindingKeepsThatBindingForTheRename() {
        // view: Expose($b) / Select($p < 50) / $p := $b/price/text() / $b := $doc/book / Source($doc)
        XATTree view = new XATTreeImp();
        // The view's Select keeps the books whose price is below 50; it sits under its Expose($b)
        // and above the $p and $b navigations.
        XATNode select = node(view, expose(view, "$b"));
        BinCOMPExpressionImp cheap = new BinCOMPExpressionImp(
                new TerminalExpressionImp(new ColumnNameImp("$p")), new TerminalExpressionImp(50.0));
        cheap.setType(BinCOMPExpression.LT);
        select.setOperator(new SelectImp(select, cheap));
        XATNode price = nav(view, select, "$p", "$b", new NodeStepImp("price"), new TextStepImp("text()"));
        source(view, nav(view, price, "$b", "$doc", new NodeStepImp("book")),
                new File("samples/xquery/XOptXMLDocTest.xml").getAbsolutePath(), "$doc");
        XATTree query = new XATTreeImp();
        source(query, nav(query, expose(query, "$t"), "$t", "$v", new NodeStepImp("title"), new TextStepImp("text()")),
                "bookview", "$v");
        query.setBindingTable(new BindingTableComputer().computeBindingTable(query));

        new MergeVisitor(query, view).mergeTrees();

        XATTable out = new ExecuteVisitor().execute(query);
        // A single row shows that the view's filter still runs after the merge and that the
        // query's $v still reaches the filtered books' titles: of the two sample books, only Data
        // on the Web costs under 50.
        assertEquals(1, out.getNumberOfTuples());
        assertEquals("Data on the Web", out.getValue(1, 1).toString());
    }
}
