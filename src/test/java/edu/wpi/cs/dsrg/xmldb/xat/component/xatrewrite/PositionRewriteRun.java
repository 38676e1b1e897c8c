/*
 * Builds three small query plans by hand: position over a book navigation, a position group-by
 * over a price navigation, and a position group-by over a count group-by. It runs only the
 * position rules top-down over each plan and prints one line describing the root operator left
 * afterwards. The helpers node, function, books and groupBy each attach a node and set its
 * operator, and books also adds the Source leaf under its navigation. After the three runs, main
 * opens its own JDBC connection to the database named in properties.txt, counts that database's
 * sessions and subtracts its own.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.xatrewrite;

import edu.wpi.cs.dsrg.utils.BindingTableComputer;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.ColumnNameImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.Source;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.SourceImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.function.Function;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.function.FunctionImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.GroupByImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.NavUnnest;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.NavUnnestImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NavigationStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NodeStepImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.VarStepImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTreeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNodeImp;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Properties;
import java.util.Vector;

/**
 * Runs the position rewrite rules on three small plans and prints the operator each rewrite leaves
 * on top, then how many connections to the metadata database the rules left open. The rules
 * read properties.txt from the working directory, so this runs in samples/xquery
 * (ReWritePositionRulesTest starts it there).
 */
public class PositionRewriteRun {

    /**
     * Adds an empty node under parent and returns it; main passes null for the node it later reads
     * back through getRoot as the plan root.
     */
    private static XATNode node(XATTree tree, XATNode parent) {
        XATNode n = new XATNodeImp();
        tree.addNode(n, parent);
        return n;
    }

    /**
     * Both aggregates used here, position and count, take the single column $b and write $pos, so
     * only the function name differs between plans.
     */
    private static Function function(XATNode n, String name) {
        Function f = new FunctionImp(n);
        f.setName(name);
        f.setParams(new Object[] {new ColumnNameImp("$b")});
        f.setOutputColumnName("$pos");
        n.setOperator(f);
        return f;
    }

    /** ... / $b := $doc/library/book[/price] / Source($doc) */
    private static XATNode books(XATTree tree, XATNode parent, String... steps) {
        XATNode n = node(tree, parent);
        // There is one node step per argument, so ("library", "book") navigates $doc/library/book
        // and adding "price" goes one level deeper.
        NavigationStep[] dest = new NavigationStep[steps.length];
        for (int i = 0; i < steps.length; i++)
            dest[i] = new NodeStepImp(steps[i]);
        // The entry point is the variable $doc, which is the output column of the Source built
        // just below, so the navigation reads that document.
        NavUnnest nav = new NavUnnestImp(n, new NavigationStep[] {new VarStepImp("$doc")}, dest);
        nav.setBinding("$b");
        n.setOperator(nav);
        // The Source node is a child of the navigation node, so the navigation is always the
        // direct parent of the leaf.
        XATNode s = node(tree, n);
        SourceImp source = new SourceImp(s, "books.xml", Source.XML);
        source.setOutputColumnName("$doc");
        s.setOperator(source);
        // Returns the navigation node rather than the Source, so callers attach nothing further
        // below it.
        return n;
    }

    /**
     * The aggregate function lives in its own one-node tree, separate from the plan, and is handed
     * to the GroupByImp; the grouping columns are just the one given column.
     */
    private static GroupByImp groupBy(XATNode n, String functionName, String column) {
        XATTree functions = new XATTreeImp();
        function(node(functions, null), functionName);
        GroupByImp g = new GroupByImp(n, functions);
        g.setColumnNames(new String[] {column});
        n.setOperator(g);
        return g;
    }

    private static String rewrite(XATTree plan, String operatorClass) {
        // The binding table is computed from the finished plan and stored before ReWriteRules is
        // built, because the rules are constructed with it.
        plan.setBindingTable(new BindingTableComputer().computeBindingTable(plan));
        Vector rules = new Vector();
        // The rule list names only ReWritePositionRules, and the order list names the single
        // operator class to visit, so no other rewrite runs.
        rules.add(ReWritePositionRules.class.getName());
        Vector order = new Vector();
        order.add(operatorClass);
        new ReWriteTraversal(plan, new ReWriteRules(rules, plan.getBindingTable()), order)
                .doRewrite(ReWriteTraversal.DOWN);
        // The root is read again after the traversal because the rules can replace the root's
        // operator. A Function prints as name, params and output column, for example
        // "multisteporder [/library/book, fully, /library, A] $pos"; any other operator falls back
        // to toString.
        XATOperator top = plan.getRoot().getOperator();
        return top instanceof Function ? ((Function) top).getName() + " " + Arrays.toString(((Function) top).getParams())
                + " " + top.getOutputColumnName() : top.toString();
    }

    public static void main(String[] args) throws Exception {
        // position($b) over $b := $doc/library/book
        XATTree plan = new XATTreeImp();
        XATNode root = node(plan, null);
        function(root, "position");
        books(plan, root, "library", "book");
        System.out.println("function/navigate: " + rewrite(plan, FunctionImp.class.getName()));

        // group by $g with position over $b := $doc/library/book/price
        plan = new XATTreeImp();
        root = node(plan, null);
        groupBy(root, "position", "$g");
        books(plan, root, "library", "book", "price");
        System.out.println("groupby/navigate: " + rewrite(plan, GroupByImp.class.getName()));

        // group by $g with position over a group by with count over $b := $doc/library/book
        plan = new XATTreeImp();
        root = node(plan, null);
        // The outer group-by sits on the root, the inner count group-by sits under it, and the
        // navigation sits under the inner one, so the rule has to look past a group-by to reach
        // the path.
        groupBy(root, "position", "$g");
        XATNode inner = node(plan, root);
        groupBy(inner, "count", "$h");
        books(plan, inner, "library", "book");
        System.out.println("groupby/groupby: " + rewrite(plan, GroupByImp.class.getName()));

        // the database the rules connected to, without its INIT script; this connection is one session
        Properties properties = new Properties();
        // This is the same file the rules read, so the check connects to the database they used.
        try (FileInputStream in = new FileInputStream("properties.txt")) {
            properties.load(in);
        }
        try (Connection con = DriverManager.getConnection(properties.getProperty("uri").split(";")[0],
                properties.getProperty("username"), properties.getProperty("password"));
                ResultSet sessions = con.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS")) {
            // COUNT(*) returns exactly one row, so a single next() positions on it.
            sessions.next();
            System.out.println("metadata connections left open: " + (sessions.getInt(1) - 1));
        }
    }
}
