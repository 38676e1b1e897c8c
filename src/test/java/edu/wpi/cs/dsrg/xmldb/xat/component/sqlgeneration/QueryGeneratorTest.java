/*
 * Builds small plans that read emp rows through navigations and runs QueryGenerator over them to
 * fold the relational part into one SQL statement, then checks the statement's text. Several tests
 * also run the rewritten plan through ExecuteVisitor on an in-memory H2 database. Other tests feed
 * QueryFragment clauses straight into IncrementalSQL to check how select, from, where, grouping,
 * ordering and position functions are assembled. One test checks XQueryOperatorEvaluator's text
 * for a condition. In the position tests, conditions on $pos must move to an outer WHERE while
 * other conditions stay inside.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.sqlgeneration;

import static org.junit.Assert.*;

import edu.wpi.cs.dsrg.utils.BindingTableComputer;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.BinANDExpressionImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.BinCOMPExpression;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.BinCOMPExpressionImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.Expression;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.TerminalExpressionImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.ColumnNameImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.ExposeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.SQLStmt;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.SourceImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.function.FunctionImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.OrderByImp;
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
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import org.junit.Test;

public class QueryGeneratorTest {

    /**
     * Appends a node under parent; callers build plans from the root down, passing null for the
     * root.
     */
    private static XATNode node(XATTree tree, XATNode parent) {
        XATNode n = new XATNodeImp();
        tree.addNode(n, parent);
        return n;
    }

    /**
     * The navigation starts from one variable step, the entry, and follows the given steps;
     * binding names the column it yields.
     */
    private static void nav(XATNode n, String binding, String entry, NavigationStep... dest) {
        NavUnnest op = new NavUnnestImp(n, new NavigationStep[] {new VarStepImp(entry)}, dest);
        op.setBinding(binding);
        n.setOperator(op);
    }

    /**
     * Builds a comparison of column against value; type is a BinCOMPExpression constant such as
     * GT, EQ or LEQ.
     */
    private static Expression compare(String column, int type, Expression value) {
        BinCOMPExpressionImp e = new BinCOMPExpressionImp(new TerminalExpressionImp(new ColumnNameImp(column)), value);
        e.setType(type);
        return e;
    }

    /**
     * Expose($n) / [top] / $s := $r/SALARY / $n := $r/NAME/text() / $r := $S/emp.row / Source($S); top is
     * placed between the Expose and the navigations when given.
     */
    private static XATTree empPlan(XATNode[] top) {
        XATTree plan = new XATTreeImp();
        XATNode root = node(plan, null);
        ExposeImp expose = new ExposeImp(root);
        expose.setColumnName("$n");
        expose.setOutputColumnName("$n");
        root.setOperator(expose);
        XATNode parent = root;
        // The extra operators are chained between Expose and the salary navigation: the first goes
        // under the root, and each later one goes under the one before.
        for (int i = 0; i < top.length; i++) {
            plan.addNode(top[i], parent);
            parent = top[i];
        }
        XATNode salary = node(plan, parent);
        nav(salary, "$s", "$r", new NodeStepImp("SALARY"));
        XATNode name = node(plan, salary);
        nav(name, "$n", "$r", new NodeStepImp("NAME"), new TextStepImp("text()"));
        XATNode row = node(plan, name);
        nav(row, "$r", "$S", new NodeStepImp("emp.row"));
        XATNode source = node(plan, row);
        SourceImp s = new SourceImp(source, "emp", 2);
        s.setOutputColumnName("$S");
        source.setOperator(s);
        // Computed only after the whole tree is built and stored on the plan; generate hands it to
        // QueryGenerator.
        plan.setBindingTable(new BindingTableComputer().computeBindingTable(plan));
        return plan;
    }

    private static String generate(XATTree plan) throws Exception {
        new QueryGenerator(plan.getBindingTable()).generateQuery(plan, 0, QueryTypes.SQL);
        // The folded operators are expected to be replaced by one SQLStmt node, the root's first
        // child, whose text is returned.
        return ((SQLStmt) plan.getRoot().getOpChild(0).getOperator()).getStmt();
    }

    @Test
    public void planBecomesOneSqlStatementThatRunsOnTheDatabase() throws Exception {
        XATNode select = new XATNodeImp();
        select.setOperator(new SelectImp(select, compare("$s", BinCOMPExpression.GT, new TerminalExpressionImp(1000.0))));
        XATTree plan = empPlan(new XATNode[] {select});

        String sql = generate(plan);

        // Each navigation becomes a column of the inner select, aliased by its binding, and the
        // select's condition goes to an outer WHERE on the alias.
        assertEquals("SELECT \"$n\", \"$s\" FROM (SELECT \"$r\".NAME AS \"$n\", \"$r\".SALARY AS \"$s\""
                + " FROM emp \"$r\") WHERE \"$s\" > 1000.0 ", sql);
        // the folded operators are gone: Expose over the new statement
        assertEquals(2, plan.size());

        // The connection is held open for the whole block because H2 drops an in-memory database
        // when its last connection closes, which would leave ExecuteVisitor with no EMP table.
        String url = "jdbc:h2:mem:xq_sqlgen";
        try (Connection keepOpen = DriverManager.getConnection(url, "sa", "")) {
            Statement st = keepOpen.createStatement();
            st.execute("CREATE TABLE EMP(NAME VARCHAR(20), SALARY INT)");
            st.execute("INSERT INTO EMP VALUES('Ann', 1500), ('Bob', 900), ('Cid', 2000)");
            // Only Ann at 1500 and Cid at 2000 pass SALARY > 1000, and they are expected in the
            // order they were inserted.
            XATTable out = new ExecuteVisitor(url, "sa", "").execute(plan);
            assertEquals(2, out.getNumberOfTuples());
            assertEquals("Ann", out.getValue(1, 1).toString());
            assertEquals("Cid", out.getValue(1, 2).toString());
        }
    }

    @Test
    public void stringLiteralsInConditionsAreQuoted() throws Exception {
        XATNode select = new XATNodeImp();
        select.setOperator(new SelectImp(select, compare("$n", BinCOMPExpression.EQ, new TerminalExpressionImp("O'Hara"))));
        String sql = generate(empPlan(new XATNode[] {select}));
        // The single quote in O'Hara is doubled, as SQL string literals require.
        assertTrue(sql, sql.endsWith(" WHERE \"$n\" = 'O''Hara' "));
    }

    /**
     * Counts positionQuery calls so that each call creates EMP in a database with a new name.
     */
    private static int positionRuns;

    /**
     * Select(condition) over $pos := multisteporder ordered by SALARY, over the emp plan: the
     * statement numbers the rows inside and keeps the position conditions for the outer WHERE.
     * Runs it on the database, whose rows by salary are Bob 900, Ann 1500, Cid 2000, say "hi" 3000.
     */
    private static String positionQuery(Expression condition, int rows) throws Exception {
        XATNode select = new XATNodeImp();
        select.setOperator(new SelectImp(select, condition));
        XATNode order = new XATNodeImp();
        FunctionImp position = new FunctionImp(order);
        position.setName("multisteporder");
        // Ordering is by /emp.row/SALARY within /emp.row, and the result column $pos is what the
        // conditions refer to.
        position.setParams(new Object[] {"/emp.row/SALARY", "fully", "/emp.row", "A"});
        position.setOutputColumnName("$pos");
        order.setOperator(position);
        // The select sits above the position function so that its condition can read $pos.
        XATTree plan = empPlan(new XATNode[] {select, order});
        String sql = generate(plan);
        String url = "jdbc:h2:mem:xq_sqlgen_pos" + (++positionRuns);
        try (Connection keepOpen = DriverManager.getConnection(url, "sa", "")) {
            Statement st = keepOpen.createStatement();
            st.execute("CREATE TABLE EMP(NAME VARCHAR(20), SALARY INT)");
            // Four rows make positions distinguishable; the fourth name holds double quotes to
            // test literals that carry them.
            st.execute("INSERT INTO EMP VALUES('Ann', 1500), ('Bob', 900), ('Cid', 2000), ('say \"hi\"', 3000)");
            XATTable out = new ExecuteVisitor(url, "sa", "").execute(plan);
            // Every assertion carries the SQL text as its message, so a failure shows the
            // statement.
            assertNotNull(sql, out);
            assertEquals(sql, rows, out.getNumberOfTuples());
        }
        return sql;
    }

    private static Expression and(Expression left, Expression right) {
        return new BinANDExpressionImp(left, right);
    }

    @Test(timeout = 20000)
    public void aPositionConditionFollowedByAnotherConditionLeavesNoDanglingAnd() throws Exception {
        String sql = positionQuery(and(compare("$pos", BinCOMPExpression.EQ, new TerminalExpressionImp(2.0)),
                compare("$s", BinCOMPExpression.GT, new TerminalExpressionImp(1000.0))), 1);
        // The salary condition stays in the inner WHERE, so positions are numbered over Ann, Cid
        // and say "hi" only, and $pos = 2 returns the single row Cid; no AND is left dangling
        // between the split conditions.
        assertTrue(sql, sql.endsWith(" WHERE \"$r\".SALARY > 1000.0 ) WHERE \"$pos\" = 2.0 "));
    }

    @Test(timeout = 20000)
    public void aPositionConditionAloneLeavesNoEmptyInnerWhere() throws Exception {
        // $pos = 1 over all four rows picks Bob, the lowest salary, and the inner query ends at
        // its FROM with no WHERE.
        String sql = positionQuery(compare("$pos", BinCOMPExpression.EQ, new TerminalExpressionImp(1.0)), 1);
        assertTrue(sql, sql.endsWith(" FROM emp \"$r\") WHERE \"$pos\" = 1.0 "));
    }

    @Test(timeout = 20000)
    public void aPositionThatNoConditionReadsLeavesNoEmptyOuterWhere() throws Exception {
        // No condition reads $pos, so the three rows over 1000 all come back and the statement
        // ends after the inner WHERE.
        String sql = positionQuery(compare("$s", BinCOMPExpression.GT, new TerminalExpressionImp(1000.0)), 3);
        assertTrue(sql, sql.endsWith(" WHERE \"$r\".SALARY > 1000.0 )"));
    }

    @Test(timeout = 20000)
    public void aDoubleQuoteInAStringLiteralIsKept() throws Exception {
        XATNode select = new XATNodeImp();
        select.setOperator(new SelectImp(select, compare("$n", BinCOMPExpression.EQ, new TerminalExpressionImp("say \"hi\""))));
        String sql = generate(empPlan(new XATNode[] {select}));
        // Double quotes inside a single-quoted literal are kept as they are.
        assertTrue(sql, sql.endsWith(" WHERE \"$n\" = 'say \"hi\"' "));
    }

    @Test(timeout = 20000)
    public void aQuoteInALiteralBeforeABindingKeepsBothConditions() throws Exception {
        // The name condition goes inside and $pos <= 4.0 goes outside; only say "hi" matches, at
        // position 1 of one row.
        String sql = positionQuery(and(compare("$n", BinCOMPExpression.EQ, new TerminalExpressionImp("say \"hi\"")),
                compare("$pos", BinCOMPExpression.LEQ, new TerminalExpressionImp(4.0))), 1);
        assertTrue(sql, sql.endsWith(" WHERE \"$r\".NAME = 'say \"hi\"' ) WHERE \"$pos\" <= 4.0 "));
    }

    @Test
    public void aStatementWithAPositionConditionReadsTheSameEachTimeItIsBuilt() throws Exception {
        // Clauses are added directly: FROM binds $r, SELECT aliases SALARY as $s, FUNCTION
        // declares $pos with its semicolon-separated parameters, and WHERE is a position
        // condition.
        IncrementalSQL statement = new IncrementalSQL(empPlan(new XATNode[0]).getBindingTable());
        statement.addClause(new QueryFragment(QueryTypes.FROM, "emp", "$r"));
        statement.addClause(new QueryFragment(QueryTypes.SELECT, "\"$r\".SALARY", "$s"));
        statement.addClause(new QueryFragment(QueryTypes.FUNCTION, "MULTISTEPORDER", "$pos", "/emp.row/SALARY;fully;/emp.row;A"));
        statement.addClause(new QueryFragment(QueryTypes.WHERE, "\"$pos\" = 1.0"));
        // getStatement and toString must give the same text, so building the statement a second
        // time does not change it.
        String first = statement.getStatement();
        assertTrue(first, first.endsWith(") WHERE \"$pos\" = 1.0 "));
        assertEquals(first, statement.toString());
    }

    @Test
    public void aConditionOnABindingThatIsNotSelectedKeepsEveryCondition() throws Exception {
        IncrementalSQL statement = new IncrementalSQL(empPlan(new XATNode[0]).getBindingTable());
        statement.addClause(new QueryFragment(QueryTypes.FROM, "emp", "$r"));
        statement.addClause(new QueryFragment(QueryTypes.SELECT, "\"$r\".SALARY", "$s"));
        statement.addClause(new QueryFragment(QueryTypes.FUNCTION, "MULTISTEPORDER", "$pos", "/emp.row/SALARY;fully;/emp.row;A"));
        // $t is neither selected nor a position, so its condition stays inside, joined by AND to
        // the $s condition, which is rewritten to the $r.SALARY column.
        statement.addClause(new QueryFragment(QueryTypes.WHERE, "\"$t\" = 'x'"));
        statement.addClause(new QueryFragment(QueryTypes.WHERE, "\"$s\" > 1000.0"));
        String sql = statement.getStatement();
        assertTrue(sql, sql.endsWith(" WHERE \"$t\" = 'x' AND \"$r\".SALARY > 1000.0 )"));
    }

    @Test
    public void aPositionWithinAContextOfOneOfTwoTablesIsOrderedByThatTable() throws Exception {
        // emp twice, as $r1 and $r2, and position by salary within $r2's department
        XATTree plan = new XATTreeImp();
        XATNode n = node(plan, null);
        // Each row is binding, entry variable and step; the first four rows become SELECT clauses
        // of entry.step, and the last two become FROM emp clauses for $r1 and $r2.
        String[][] navs = {{"$d1", "$r1", "DEPT"}, {"$d2", "$r2", "DEPT"}, {"$s1", "$r2", "SALARY"}, {"$s2", "$r1", "SALARY"},
                {"$r1", "$S", "emp.row"}, {"$r2", "$S", "emp.row"}};
        // Built with a null binding table; setVariableTable supplies it only after the plan is
        // complete.
        IncrementalSQL statement = new IncrementalSQL(null);
        // A new node is added under the previous one after each navigation, so the Source goes on
        // the node left over after the last row.
        for (int i = 0; i < navs.length; i++, n = node(plan, n)) {
            nav(n, navs[i][0], navs[i][1], new NodeStepImp(navs[i][2]));
            statement.addClause(i < 4 ? new QueryFragment(QueryTypes.SELECT, "\"" + navs[i][1] + "\"." + navs[i][2], navs[i][0])
                    : new QueryFragment(QueryTypes.FROM, "emp", navs[i][0]));
        }
        SourceImp source = new SourceImp(n, "emp", 2);
        source.setOutputColumnName("$S");
        n.setOperator(source);
        statement.setVariableTable(new BindingTableComputer().computeBindingTable(plan));
        // Both the DEPT context and the SALARY ordering must resolve to $r2, the table whose DEPT
        // and SALARY were selected as $d2 and $s1, so the window partitions and orders by $r2's
        // columns.
        statement.addClause(new QueryFragment(QueryTypes.FUNCTION, "SINGLESTEPORDER", "$pos", "/emp.row/SALARY;partially;/emp.row/DEPT;N"));
        String sql = statement.getStatement();
        assertTrue(sql, sql.contains("partition by  to_number(\"$r2\".DEPT) order by  to_number(\"$r2\".SALARY) )"));
    }

    @Test
    public void orderByBecomesTheOrderClause() throws Exception {
        XATNode order = new XATNodeImp();
        OrderByImp orderBy = new OrderByImp(order);
        // Column names are given already quoted and appear comma-joined after the inner select.
        orderBy.setColumnNames(new String[] {"\"$s\"", "\"$n\""});
        order.setOperator(orderBy);
        String sql = generate(empPlan(new XATNode[] {order}));
        assertTrue(sql, sql.endsWith("FROM emp \"$r\") ORDER BY \"$s\",\"$n\""));
    }

    @Test
    public void groupByComesBeforeOrderBy() throws Exception {
        IncrementalSQL statement = new IncrementalSQL(null);
        statement.addClause(new QueryFragment(QueryTypes.FROM, "emp", "$r"));
        statement.addClause(new QueryFragment(QueryTypes.SELECT, "\"$r\".SALARY", "$s"));
        statement.addClause(new QueryFragment(QueryTypes.GROUPBY, "\"$s\""));
        statement.addClause(new QueryFragment(QueryTypes.ORDERBY, "\"$s\""));
        String sql = statement.getStatement();
        // The grouping clause is placed before the ordering clause at the end of the statement.
        assertTrue(sql, sql.endsWith(" GROUP BY \"$s\" ORDER BY \"$s\""));
    }

    @Test
    public void anXQueryConditionKeepsTheDecimalPointOfItsNumber() throws Exception {
        XQueryOperatorEvaluator evaluator = new XQueryOperatorEvaluator(null);
        // Marked as having visited its source before the select is visited.
        evaluator.setSourceVisited(true);
        XATNode select = new XATNodeImp();
        QueryResult result = (QueryResult) evaluator.visit(new SelectImp(select, compare("$b.price", BinCOMPExpression.GT, new TerminalExpressionImp(39.5))));
        // The column $b.price is written as the path $b/price, and 39.5 keeps its decimal point.
        assertEquals(" $b/price  > 39.5", result.getFragment()[0].getName());
    }

    @Test
    public void aBindingThatStartsAnotherSelectedBindingIsSelectedToo() throws Exception {
        IncrementalSQL statement = new IncrementalSQL(null);
        statement.addClause(new QueryFragment(QueryTypes.FROM, "emp", "$r"));
        // $s is a prefix of $s1, yet both must still appear in the outer SELECT and as inner
        // aliases.
        statement.addClause(new QueryFragment(QueryTypes.SELECT, "\"$r\".NAME", "$s1"));
        statement.addClause(new QueryFragment(QueryTypes.SELECT, "\"$r\".SALARY", "$s"));
        assertEquals("SELECT \"$s1\", \"$s\" FROM (SELECT \"$r\".NAME AS \"$s1\", \"$r\".SALARY AS \"$s\" FROM emp \"$r\")",
                statement.getStatement());
    }

    @Test
    public void noStatementIsAddedWhenNothingIsSelected() throws Exception {
        // a plan that only names its source: the source is folded away, but there is no SELECT
        XATTree plan = new XATTreeImp();
        XATNode root = node(plan, null);
        ExposeImp expose = new ExposeImp(root);
        expose.setColumnName("$S");
        root.setOperator(expose);
        XATNode source = node(plan, root);
        SourceImp s = new SourceImp(source, "emp", 2);
        s.setOutputColumnName("$S");
        source.setOperator(s);
        plan.setBindingTable(new BindingTableComputer().computeBindingTable(plan));

        // The Source is folded away, but with nothing selected no SQL node is added, leaving only
        // the Expose with no children.
        new QueryGenerator(plan.getBindingTable()).generateQuery(plan, 0, QueryTypes.SQL);

        assertEquals(1, plan.size());
        assertEquals(0, plan.getRoot().getOpChildrenSize());
    }
}
