/*
 * Translates SQL-style XAT operators into SQL clause fragments, one QueryResult per visit. A
 * source visit sets sourceVisited. Until that flag is set, function, join, select and navigate
 * visits return unevaluated results, so those operators stay in the tree. Source, Cartesian
 * product, project and a join with fewer than two children add nothing: each returns an evaluated
 * result holding one fragment of type -1. Because the generator visits children first, a source
 * leaf is normally reached before the operators above it.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.sqlgeneration;

import edu.wpi.cs.dsrg.utils.BindingTable;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.NameColumnImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.SourceImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.function.FunctionImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.CartesianProductImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.DistinctImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.GroupByImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.JoinImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.OrderByImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.ProjectImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.SelectImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Navigate;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NavigationStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

public class SQLOperatorEvaluator extends OperatorEvaluator {

    public SQLOperatorEvaluator(int heuristic, BindingTable varTable) {
        super(heuristic, varTable);
    }

    public SQLOperatorEvaluator(BindingTable varTable) {
        super(varTable);
    }

    /**
     * Only functions named in sqlFuncs become a FUNCTION fragment. The match ignores case and
     * surrounding spaces, so " max " is accepted as MAX.
     */
    public Object visit(FunctionImp function) {
        QueryResult result = new QueryResult();

        if (isSourceVisited()) {
            String funName = function.getName();
            funName = funName.trim().toUpperCase();

            String[] sqlFuncs = {"MAX", "MIN", "AVG", "COUNT", "SUM", "MULTISTEPORDER", "SINGLESTEPORDER"};

            boolean sqlAble = false;
            for (int i = 0; i < sqlFuncs.length; i++) {
                if (funName.equals(sqlFuncs[i])) {
                    sqlAble = true;
                    break;
                }
            }

            if (sqlAble) {
                String paramList = "";
                for (int j = 0; j < function.getParams().length; j++) {
                    // Params are joined with ';', so {"a","b"} gives "a;b".
                    paramList += function.getParams()[j] + ";";
                }
                // The check skips trimming an empty list, where substring(0, -1) would throw.
                if (!paramList.equals("")) {
                    paramList = paramList.substring(0, paramList.length() - 1);
                }
                // The function name becomes the fragment text, and the output column name becomes
                // its binding.
                result.addFragment(new QueryFragment(QueryTypes.FUNCTION, funName, function.getOutputColumnName(), paramList));
                result.setEvaluated(true);
            } else {
                // The result of this call is not used, so for other functions the fresh,
                // unevaluated result is returned.
                super.dispatch(function);
            }
        } else {
            result.setEvaluated(false);
        }

        return result;
    }

    public Object visit(NameColumnImp column) {
        QueryResult result = new QueryResult();
        // Renaming is always evaluated, whether or not a source was seen.
        result.setEvaluated(true);

        String newC = column.getNewColumnName();
        String oldC = column.getOriginalColumnName();

        // The fragment's text is the original column name, and its binding is the new name.
        result.addFragment(new QueryFragment(QueryTypes.FROM, oldC, newC));

        return result;
    }

    public Object visit(SourceImp source) {

        // Later function, join, select and navigate visits emit clauses only after this flag is
        // set.
        setSourceVisited(true);

        QueryResult result = new QueryResult();
        result.setEvaluated(true);
        QueryFragment frag = new QueryFragment(-1, ""); //-1 means no new query clause added
        result.addFragment(frag);

        return result;

    }

    public Object visit(CartesianProductImp product) {

        QueryResult result = new QueryResult();
        result.setEvaluated(true);

        QueryFragment frag = new QueryFragment(-1, ""); //-1 means no new query clause added
        result.addFragment(frag);

        return result;
    }

    public Object visit(DistinctImp distinct) {
        QueryResult result = new QueryResult();
        // Always evaluated, even before a source is seen, with the input column as the DISTINCT
        // text.
        String name = distinct.getInputColumnName();

        QueryFragment frag = new QueryFragment(QueryTypes.DISTINCT, name);
        result.addFragment(frag);
        result.setEvaluated(true);
        return result;
    }

    public Object visit(GroupByImp groupBy) {
        // first visit the group-by subtree
        QueryResult result = new QueryResult();

        XATTree tree = groupBy.getXATTree();
        XATNode rootNode = tree.getRoot();
        // Visits only the root operator of the group-by's own tree, not its descendants. That
        // visit can set sourceVisited, which the check below then sees.
        QueryResult subTreeR = (QueryResult) this.visit(rootNode.getOperator());

        if (isSourceVisited()) {
            result.setEvaluated(true);
            QueryFragment frag = new QueryFragment(-1, ""); //-1 means no new query clause added
            result.addFragment(frag);
        } else {
            result.setEvaluated(false);
        }

        // The subtree's fragments follow the -1 fragment, and they are copied even when this
        // result is not evaluated.
        QueryFragment[] f1 = subTreeR.getFragment();
        for (int i = 0; i < f1.length; i++) {
            result.addFragment(f1[i]);
        }

        return result;
    }

    public Object visit(JoinImp join) {
        QueryResult result = new QueryResult();

        XATNode node = join.getNode();
        XATNode[] children = node.getOpChildren();
        // A join with fewer than two operator children is treated as a pass-through and evaluated
        // with no clause.
        if (children.length < 2) {
            QueryFragment frag = new QueryFragment(-1, "");
            result.addFragment(frag);
            result.setEvaluated(true);
            return result;
        }

        if (isSourceVisited()) {
            try {
                // The join condition is rendered by the expression itself, with this evaluator
                // passed for path lookups.
                String exp = join.getExpression().toSQL(this);
                result.addFragment(new QueryFragment(QueryTypes.WHERE, exp));
                result.setEvaluated(true);
            } catch (NullPointerException e) {
                QueryFragment frag = new QueryFragment(-1, ""); //-1 means no new query clause added
                result.addFragment(frag);
            }
        } else {
            result.setEvaluated(false);
        }
        return result;


    }


    public Object visit(OrderByImp orderBy) {
        QueryResult result = new QueryResult();
        result.setEvaluated(true);

        String[] columns = orderBy.getColumnNames();
        String text = "";

        for (int i = 0; i < columns.length; i++) {
            // Column names are comma-joined, so {"a","b"} gives "a,b". An empty array leaves text
            // empty, and the substring call then throws.
            text += columns[i] + ",";
        }
        text = text.substring(0, text.length() - 1);
        QueryFragment frag = new QueryFragment(QueryTypes.ORDERBY, text);
        result.addFragment(frag);

        return result;
    }

    public Object visit(ProjectImp project) {
        QueryResult result = new QueryResult();
        result.setEvaluated(true);

        QueryFragment frag = new QueryFragment(-1, ""); //-1 means no new query clause added
        result.addFragment(frag);

        return result;
    }

    public Object visit(SelectImp select) {
        QueryResult result = new QueryResult();

        if (isSourceVisited()) {
            // The filter condition becomes a WHERE fragment, rendered by the expression with this
            // evaluator.
            String exp = select.getExpression().toSQL(this);
            result.addFragment(new QueryFragment(QueryTypes.WHERE, exp));
            result.setEvaluated(true);
        } else {
            result.setEvaluated(false);
        }

        return result;
    }

    public Object visit(Navigate navigate) {
        Navigate nav = navigate;
        QueryResult result = new QueryResult();

        if (isSourceVisited()) {
            NavigationStep destination[] = nav.getDestination();
            String dest = "";
            String select = "";

            if (destination != null) {
                dest = createString(destination);

                // Looks for "row" only after the first character of the joined path, since a match
                // at index 0 gives 0 and fails the test.
                if (dest.indexOf("row") > 0 || dest.indexOf("ROW") > 0) {
                    String table = "";
                    boolean rowStep = false;
                    for (int i = 0; i < destination.length; i++) {
                        String thisStep = destination[i].getStepValue();
                        if (thisStep.endsWith("row") || thisStep.endsWith("ROW")) {
                            // Keeps the text before the first dot, so "emp.row" gives the table
                            // "emp". The last step ending in row wins, and a step with no dot
                            // makes this substring throw.
                            table = thisStep.substring(0, thisStep.indexOf("."));
                            rowStep = true;
                        }
                    }
                    if (rowStep) {
                        String binding = nav.getBinding();
                        // A row step makes the navigation a FROM entry: the table, with the
                        // navigate binding as its alias.
                        result.addFragment(new QueryFragment(QueryTypes.FROM, table, binding));
                        result.setEvaluated(true);
                        return result;
                    }
                }

                for (int i = 0; i < destination.length; i++) {
                    NavigationStep step = destination[i];
                    // The first step that is not a text node decides the SELECT. With entry point
                    // "t" and step "name", the text is "t".name.
                    if (! (step.getStepValue().equals("text()") || step.getStepValue().equals("#text"))) {
                        String value = step.getStepValue();
                        String entryPoint = nav.getEntryPoint()[0].getStepValue();
                        select = "\"" + entryPoint + "\"." + value;

                        String binding = nav.getBinding();

                        result.addFragment(new QueryFragment(QueryTypes.SELECT, select, binding));
                        result.setEvaluated(true);
                        return result;
                    }
                }
            }

            // A null destination, or one made only of text() steps, is still evaluated, but with
            // no clause.
            result.setEvaluated(true);
            QueryFragment frag = new QueryFragment(-1, ""); //-1 means no new query clause added
            result.addFragment(frag);


        } else {
            result.setEvaluated(false);
        }

        return result;

    }


}
