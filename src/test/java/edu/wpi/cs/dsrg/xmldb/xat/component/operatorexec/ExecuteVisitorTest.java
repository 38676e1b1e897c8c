/*
 * Builds small XAT plan trees by hand and checks the table that ExecuteVisitor returns from their
 * root. Nodes are added top-down with node, each parent before its children, and each node gets
 * one operator: a NavUnnest from nav, a one-column source from rows, or a select over navigation
 * over an XML document from pricesAbove. The SQL tests keep an H2 in-memory database alive through
 * their own open connection, because the visitor opens a separate connection from the same URL,
 * user and password. The other tests use the no-argument visitor over sample or temporary XML
 * files and over in-memory tables.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.operatorexec;

import static org.junit.Assert.*;

import edu.wpi.cs.dsrg.xmldb.xat.common.expression.BinCOMPExpression;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.BinCOMPExpressionImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.Expression;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.TerminalExpressionImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.UniMinusExpressionImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.ColumnNameImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.ExposeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.SQLStmtImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.Source;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.SourceImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.function.FunctionImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.LeftSemiJoinImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.OuterUnionImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.RightSemiJoinImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.SelectImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.ThetaJoinImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.NavUnnest;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.NavUnnestImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NavigationStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NodeStepImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.TextStepImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.VarStepImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTreeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNodeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATTable;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATTableImp;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;
import org.junit.Test;

public class ExecuteVisitorTest {

    /**
     * Adds a fresh node under parent, or as the root when parent is null; the caller sets its
     * operator afterwards, and the join tests add their left input first.
     */
    private static XATNode node(XATTree tree, XATNode parent) {
        XATNode n = new XATNodeImp();
        tree.addNode(n, parent);
        return n;
    }

    /**
     * Makes n bind the column named binding to what the steps reach from the entry column: the
     * VarStep picks entry and dest follows it, so nav(price, "$p", "$b", price, text()) reads $p
     * := $b/price/text().
     */
    private static void nav(XATNode n, String binding, String entry, NavigationStep... dest) {
        NavUnnest op = new NavUnnestImp(n, new NavigationStep[] {new VarStepImp(entry)}, dest);
        op.setBinding(binding);
        n.setOperator(op);
    }

    /** A tuple source below parent whose table has the one column, with the values. */
    private static void rows(XATTree tree, XATNode parent, String column, String... values) throws Exception {
        // Each value becomes its own cell, so rows(..., "$a", "1", "2") gives a table of two
        // tuples under the single column $a.
        Vector cells = new Vector();
        for (int i = 0; i < values.length; i++)
            cells.add(new XATDataValueImp(values[i]));
        XATTable table = new XATTableImp();
        table.appendColumn(column, cells);
        // The source is added under parent and handed the finished table as its output, so the
        // operators above it read these rows rather than a document.
        SourceImp source = new SourceImp(node(tree, parent));
        source.setType(Source.TEMP);
        source.setOutput(table);
    }

    /** Select($p > bound) / $p := $b/price/text() / $b := $doc/book / Source of the XML file */
    private static XATTree pricesAbove(Expression bound, File xml) {
        // The select is the root and the XML source the leaf, and data flows upward: the source
        // emits $doc, each book becomes a $b row, each $b gets its price text as $p, and the
        // select keeps the rows whose $p exceeds bound.
        XATTree plan = new XATTreeImp();
        XATNode select = node(plan, null);
        BinCOMPExpressionImp moreThan = new BinCOMPExpressionImp(new TerminalExpressionImp(new ColumnNameImp("$p")), bound);
        moreThan.setType(BinCOMPExpression.GT);
        select.setOperator(new SelectImp(select, moreThan));
        XATNode price = node(plan, select);
        nav(price, "$p", "$b", new NodeStepImp("price"), new TextStepImp("text()"));
        XATNode book = node(plan, price);
        nav(book, "$b", "$doc", new NodeStepImp("book"));
        XATNode source = node(plan, book);
        // The absolute path lets the file be found from any working directory; the output column
        // must be $doc because the book navigation starts from it.
        SourceImp doc = new SourceImp(source, xml.getAbsolutePath(), Source.XML);
        doc.setOutputColumnName("$doc");
        source.setOperator(doc);
        return plan;
    }

    /**
     * Compares two columns for equality and serves as the join condition, so equal("$a", "$b")
     * holds for the pair $a = 2, $b = 2.
     */
    private static BinCOMPExpressionImp equal(String left, String right) {
        BinCOMPExpressionImp equal = new BinCOMPExpressionImp(
                new TerminalExpressionImp(new ColumnNameImp(left)), new TerminalExpressionImp(new ColumnNameImp(right)));
        equal.setType(BinCOMPExpression.EQ);
        return equal;
    }

    @Test
    public void sqlStatementOperatorReadsRowsFromTheDatabaseIntoItsTable() throws Exception {
        // A named in-memory database; a distinct name per test keeps the EMP tables of the two SQL
        // tests apart.
        String url = "jdbc:h2:mem:xq_exec_sql";
        // The in-memory database lives only while a connection to it is open, so this connection
        // stays open for the whole test while the visitor connects on its own.
        try (Connection keepOpen = DriverManager.getConnection(url, "sa", "")) {
            Statement st = keepOpen.createStatement();
            st.execute("CREATE TABLE EMP(NAME VARCHAR(20), SALARY INT)");
            st.execute("INSERT INTO EMP VALUES('Ann', 1500), ('Bob', 900)");

            XATTree plan = new XATTreeImp();
            XATNode root = node(plan, null);
            root.setOperator(new SQLStmtImp(root, "SELECT NAME, SALARY FROM EMP ORDER BY NAME"));
            // The visitor is given the URL and credentials and opens its own connection to run the
            // statement.
            XATTable out = new ExecuteVisitor(url, "sa", "").execute(plan);

            // Column names come from the query result and positions start at 1; getValue takes
            // column then row, so (1, 1) is Ann's name and (2, 2) is Bob's salary after ORDER BY
            // NAME.
            assertEquals("NAME", out.getColumnName(1));
            assertEquals("SALARY", out.getColumnName(2));
            assertEquals(2, out.getNumberOfTuples());
            assertEquals("Ann", out.getValue(1, 1).toString());
            assertEquals("900", out.getValue(2, 2).toString());
        }
    }

    @Test
    public void sqlStatementOperatorClosesItsConnection() throws Exception {
        String url = "jdbc:h2:mem:xq_exec_close";
        try (Connection keepOpen = DriverManager.getConnection(url, "sa", "")) {
            Statement st = keepOpen.createStatement();
            st.execute("CREATE TABLE EMP(NAME VARCHAR(20))");
            XATTree plan = new XATTreeImp();
            XATNode root = node(plan, null);
            root.setOperator(new SQLStmtImp(root, "SELECT NAME FROM EMP"));
            new ExecuteVisitor(url, "sa", "").execute(plan);
            // Reuses the same plan with a statement on a missing table, so this second run fails
            // inside the visitor.
            root.setOperator(new SQLStmtImp(root, "SELECT NAME FROM NO_SUCH_TABLE"));
            // The failing run throws a RuntimeException, which is swallowed; only what the run
            // leaves open is checked below.
            try {
                new ExecuteVisitor(url, "sa", "").execute(plan);
            } catch (RuntimeException e) {
            }
            // One session means only keepOpen remains, so neither the successful run nor the
            // failing one leaves its connection open.
            ResultSet sessions = st.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS");
            sessions.next();
            assertEquals(1, sessions.getInt(1));
        }
    }

    /** Expose($t) / Select($p > 50) / $p := $b/price/text() / $t := $b/title/text() / $b := $doc/book / Source */
    @Test
    public void documentPlanNavigatesAndSelectsRows() {
        XATTree plan = new XATTreeImp();
        XATNode root = node(plan, null);
        ExposeImp expose = new ExposeImp(root);
        expose.setColumnName("$t");
        expose.setOutputColumnName("$t");
        root.setOperator(expose);
        XATNode select = node(plan, root);
        BinCOMPExpressionImp moreThan50 = new BinCOMPExpressionImp(
                new TerminalExpressionImp(new ColumnNameImp("$p")), new TerminalExpressionImp(50.0));
        moreThan50.setType(BinCOMPExpression.GT);
        select.setOperator(new SelectImp(select, moreThan50));
        XATNode price = node(plan, select);
        nav(price, "$p", "$b", new NodeStepImp("price"), new TextStepImp("text()"));
        XATNode title = node(plan, price);
        nav(title, "$t", "$b", new NodeStepImp("title"), new TextStepImp("text()"));
        XATNode book = node(plan, title);
        nav(book, "$b", "$doc", new NodeStepImp("book"));
        XATNode source = node(plan, book);
        SourceImp doc = new SourceImp(source, new File("samples/xquery/XOptXMLDocTest.xml").getAbsolutePath(), Source.XML);
        doc.setOutputColumnName("$doc");
        source.setOperator(doc);

        // The no-argument visitor is enough here because the plan reads only an XML file.
        XATTable out = new ExecuteVisitor().execute(plan);

        // Expose leaves the single column $t; only one of the sample's books has a price above 50,
        // so its title is the one row.
        assertEquals(1, out.getNumberOfColumns());
        assertEquals("$t", out.getColumnName(1));
        assertEquals(1, out.getNumberOfTuples());
        assertEquals("TCP/IP Illustrated", out.getValue(1, 1).toString());
    }

    /** Select($p > 50) / $p := $b/price/text() / $b := $doc/book / Source, a price holding a comment */
    @Test
    public void aCommentAddsNothingToTheTextOfItsElement() throws Exception {
        // The temporary file holds one book whose price element has the text 65.95 followed by a
        // comment.
        File xml = File.createTempFile("comment", ".xml");
        xml.deleteOnExit();
        java.nio.file.Files.writeString(xml.toPath(), "<library><book><price>65.95<!-- USD --></price></book></library>");
        XATTable out = new ExecuteVisitor().execute(pricesAbove(new TerminalExpressionImp(50.0), xml));

        assertEquals(1, out.getNumberOfTuples());
        // With no Expose on top the column is found by name; the value must be exactly 65.95, with
        // nothing from the comment appended.
        assertEquals("65.95", out.getValue(out.getColumnPosition("$p"), 1).toString());
    }

    /** ThetaJoin($a = $b) over $a 1, 2 and $b 2, 3 */
    @Test
    public void thetaJoinKeepsThePairsTheExpressionHolds() throws Exception {
        // Of the four pairs (1,2), (1,3), (2,2) and (2,3), only (2,2) satisfies $a = $b, so one
        // tuple holds 2 in the $a column and 2 in the $b column.
        XATTree plan = new XATTreeImp();
        XATNode root = node(plan, null);
        new ThetaJoinImp(root, equal("$a", "$b"));
        rows(plan, root, "$a", "1", "2");
        rows(plan, root, "$b", "2", "3");

        XATTable out = new ExecuteVisitor().execute(plan);

        assertEquals(1, out.getNumberOfTuples());
        assertEquals("2", out.getValue(1, 1).toString());
        assertEquals("2", out.getValue(2, 1).toString());
    }

    /** RightSemiJoin($a = $b) over $a 1, 2 and $b 2, 3 */
    @Test
    public void rightSemiJoinKeepsTheRightRowsWithAMatch() throws Exception {
        // The right rows are 2 and 3; only 2 has an equal left value, so the output is the single
        // tuple 2.
        XATTree plan = new XATTreeImp();
        XATNode root = node(plan, null);
        new RightSemiJoinImp(root, equal("$a", "$b"));
        rows(plan, root, "$a", "1", "2");
        rows(plan, root, "$b", "2", "3");

        XATTable out = new ExecuteVisitor().execute(plan);

        assertEquals(1, out.getNumberOfTuples());
        assertEquals("2", out.getValue(1, 1).toString());
    }

    /** OuterUnion over $a 1, 2 and $b 3: no common column, so the input row merges with the first output row */
    @Test
    public void outerUnionMergesAnInputRowWithOneOutputRowAndKeepsTheOther() throws Exception {
        // There are three input rows but only two output rows: row 1 has 3 in the second column
        // and row 2 has 2 in the first, so the $b row shares a tuple with one $a row.
        XATTree plan = new XATTreeImp();
        XATNode root = node(plan, null);
        new OuterUnionImp(root);
        rows(plan, root, "$a", "1", "2");
        rows(plan, root, "$b", "3");

        XATTable out = new ExecuteVisitor().execute(plan);

        assertEquals(2, out.getNumberOfTuples());
        assertEquals("3", out.getValue(2, 1).toString());
        assertEquals("2", out.getValue(1, 2).toString());
    }

    /** LeftSemiJoin($a = $b) over $a 1, 2, 3 and $b 2, 3: the first left row has no match */
    @Test
    public void leftSemiJoinKeepsTheLeftRowsWithAMatch() throws Exception {
        // Left row 1 has no equal $b, so rows 2 and 3 remain, in input order.
        XATTree plan = new XATTreeImp();
        XATNode root = node(plan, null);
        new LeftSemiJoinImp(root, equal("$a", "$b"));
        rows(plan, root, "$a", "1", "2", "3");
        rows(plan, root, "$b", "2", "3");

        XATTable out = new ExecuteVisitor().execute(plan);

        assertEquals(2, out.getNumberOfTuples());
        assertEquals("2", out.getValue(1, 1).toString());
        assertEquals("3", out.getValue(1, 2).toString());
    }

    /** Select($p > -50) / $p := $b/price/text() / $b := $doc/book / Source: both books pass */
    @Test
    public void aNegatedNumberComparesAsTheNegativeNumber() {
        // The bound is -(50.0); both sample books have prices above -50, so both pass, whereas a
        // bound of 50 lets only one through, as documentPlanNavigatesAndSelectsRows shows.
        XATTree plan = pricesAbove(new UniMinusExpressionImp(new TerminalExpressionImp(50.0)), new File("samples/xquery/XOptXMLDocTest.xml"));
        assertEquals(2, new ExecuteVisitor().execute(plan).getNumberOfTuples());
    }

    /** A function is run over its input table; no function class is named UPPER. */
    @Test
    public void aFunctionWithNoClassFailsInsteadOfLeavingNoOutput() throws Exception {
        // The function operator is executed directly, not through the visitor, over a source node
        // whose output is a one-row table with col1 = ab.
        XATTree plan = new XATTreeImp();
        XATNode root = node(plan, null);
        FunctionImp upper = new FunctionImp(root);
        // The name is looked up as a class when the function executes; with no such class, execute
        // must throw rather than return.
        upper.setName("upper");
        upper.setParams(new Object[] {new ColumnNameImp("col1")});
        root.setOperator(upper);
        XATNode source = node(plan, root);
        SourceImp input = new SourceImp(source);
        source.setOperator(input);
        XATTable table = new XATTableImp();
        Vector column = new Vector();
        column.addElement(new XATDataValueImp("ab"));
        table.appendColumn("col1", column);
        input.setOutput(table);

        try {
            upper.execute();
            // Reaching this line means execute returned without failing; the message shows
            // whatever output it left.
            fail("execute returned, output " + upper.getOutputDataSource());
        } catch (RuntimeException e) {
            // The failure must carry a ClassNotFoundException as its cause, and that cause also
            // serves as the assertion message.
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof ClassNotFoundException);
        }
    }
}
