/*
 * Walks an XAT tree bottom-up, lets an evaluator turn operators into query fragments, collects
 * them in an incremental statement and grafts each finished statement back into the tree.
 * generateQuery stores the tree and target type, initialize picks a matching statement and
 * evaluator pair, and traverseTree visits children before their parent. An operator whose result
 * is evaluated has its fragments added and its node deleted. When a result asks for a commit,
 * addSQLOperator renders the statement as a new SQL or XQuery operator node under that operator,
 * and the statement is reset.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.sqlgeneration;

import edu.wpi.cs.dsrg.utils.BindingTable;
import edu.wpi.cs.dsrg.xmldb.xat.common.exception.SQLNoStatementExists;
import edu.wpi.cs.dsrg.xmldb.xat.common.exception.UnknownQueryType;
import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATNodeDoesNotExistException;
import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATTreeNodeHasNoParentException;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.SQLStmt;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.SQLStmtImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.XQueryStmt;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.XQueryStmtImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNodeImp;

public class QueryGenerator {

    public static final int FULL = 1;
    public static final int MINIMAL = 0;
    /**
     * Static, so each constructor or setVariableTable call replaces the table for every
     * QueryGenerator and for evaluators created afterwards.
     */
    protected static BindingTable variableTable;
    /**
     * Also static, so the last constructed generator's flag applies to all of them.
     */
    protected static boolean debug = false;
    protected XATTree queryTree;
    protected int queryType;
    protected OperatorEvaluator opEval;
    protected IncrementalQuery qStmt;

    public QueryGenerator(BindingTable varTable) {
        variableTable = varTable;
        debug = false;
    }

    public QueryGenerator(BindingTable varTable, boolean debugFlag) {
        variableTable = varTable;
        debug = debugFlag;
    }

    protected void addSQLOperator(XATOperator root) {
        try {
            // When no statement exists yet, the exception is caught below and nothing is attached
            // to the tree.
            String sqlText = qStmt.getStatement();
            XATNode newNode = new XATNodeImp();
            if (queryType == QueryTypes.SQL) {
                SQLStmt sqlStmt = new SQLStmtImp(newNode, sqlText);
                newNode.setOperator(sqlStmt);
            } else if (queryType == QueryTypes.XQUERY) {
                XQueryStmt xqueryStmt = new XQueryStmtImp(newNode, sqlText);
                newNode.setOperator(xqueryStmt);
            }

            // Links parent and child in both directions so the new statement node is reachable
            // from either end.
            root.getNode().addChild(newNode);
            newNode.setParent(root.getNode());
            // Clearing the flag makes evaluators wait for a new source before emitting clauses for
            // the next statement.
            opEval.setSourceVisited(false);
        } catch (SQLNoStatementExists e) {
        }
    }

    public void generateQuery(XATTree treeToGenerateSQL, int heuristic, int queryTypeIn) throws UnknownQueryType {
        queryTree = treeToGenerateSQL;
        queryType = queryTypeIn;

        // Must run before the traversal, since traverseTree uses qStmt and opEval.
        initialize(heuristic, queryType);

        XATOperator firstRoot = queryTree.getRoot().getOperator();
        traverseTree(firstRoot);
    }

    public BindingTable getVariableTable() {
        return variableTable;
    }

    /**
     * Only SQL (0) and XQUERY (2) are handled, so SQL_OR (1) or any other code throws
     * UnknownQueryType.
     */
    public void initialize(int heuristic, int queryType) throws UnknownQueryType {
        switch (queryType) {
            case QueryTypes.SQL:
                qStmt = new IncrementalSQL(getVariableTable());
                opEval = new SQLOperatorEvaluator(heuristic, variableTable);
                break;

            case QueryTypes.XQUERY:
                qStmt = new IncrementalXQuery();
                opEval = new XQueryOperatorEvaluator(heuristic, variableTable);
                break;

            default:
                throw new UnknownQueryType("Please enter a valid query type");

        }
    }

    protected boolean processOperator(XATOperator toProcess) {
        // For example, a select visited before any source gives an unevaluated result, so its node
        // stays in the tree and adds no clause.
        QueryResult result = opEval.evaluateOperator(toProcess);

        if (result.isEvaluated()) {
            QueryFragment[] resultFrags = result.getFragment();

            for (int i = 0; i < resultFrags.length; i++) {
                qStmt.addClause(resultFrags[i]);
            }

            try {
                // Removing the node after its fragments are taken keeps the operator from being
                // evaluated again. A node with no parent, such as the root, makes the method
                // return false, so no statement is committed for it.
                queryTree.deleteNode(toProcess.getNode());
            } catch (XATTreeNodeHasNoParentException e) {
                e.printStackTrace();
                return false;
            }
        }

        // The commit decision comes from the evaluator, independent of whether this operator was
        // evaluated.
        return result.iscommitQuery();
    }

    public void setVariableTable(BindingTable newVariableTable) {
        variableTable = newVariableTable;
    }

    /**
     * Traverses the tree performing a depth-first traversal to determine what
     *    nodes to process and evaluate into SQL.
     */

    protected void traverseTree(XATOperator root) {

        // Child 1 and its subtree are handled before child 0, and each child's subtree before the
        // operator itself. If child 1 is missing, only child 0 is walked, and a leaf throws both
        // times and is processed at once.
        try {
            XATOperator rightChild = ((XATNode) root.getNode().getChild(1)).getOperator();
            traverseTree(rightChild);
            XATOperator leftChild = ((XATNode) root.getNode().getChild(0)).getOperator();
            traverseTree(leftChild);
        } catch (XATNodeDoesNotExistException noRightChild) {
            try {
                XATOperator leftChild = ((XATNode) root.getNode().getChild(0)).getOperator();
                traverseTree(leftChild);
            } catch (XATNodeDoesNotExistException e) {
            }
        }

        // visiting this node and getting result
        if (processOperator(root)) {
            if (debug) {
                System.out.println("QueryGenerator.traverseTree():: processOperator(" + root + ") sql created!");
            }
            // Emits the statement at the operator that asked for the commit, using all fragments
            // gathered from earlier operators.
            addSQLOperator(root);

            if (debug) {
                System.out.println("QueryGenerator.traverseTree():: qStmt is:\n" + qStmt);
            }

            // Resetting after each commit means every emitted statement holds only fragments
            // gathered since the last one.
            qStmt.initialize();
        } else {
            if (debug) {
                System.out.println("QueryGenerator.traverseTree():: processOperator(" + root + ") no sql yet!");
            }
        }
    }
}
