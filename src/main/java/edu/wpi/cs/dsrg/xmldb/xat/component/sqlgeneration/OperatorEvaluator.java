/*
 * Base visitor that turns XAT operators into QueryResult objects, with subclasses adding a visit
 * method per operator kind. Its state is a binding table of variable paths, a heuristic code and a
 * sourceVisited flag. Subclass visits set the flag once they reach a source, and QueryGenerator
 * clears it after attaching a finished statement. createString helpers turn navigation steps or a
 * bound variable's path into text for clauses, and evaluateOperator is the entry point the
 * generator calls for each operator.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.sqlgeneration;

import edu.wpi.cs.dsrg.utils.BindingTable;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NavigationStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.VarStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.InheritableVisitor;

/**
 * OperatorEvaluator is an abstract class. When a particular Operator visitor
 * pair is created, if the operator must be visited, this class must be
 * inherited, and the visit methods defined.
 */

public abstract class OperatorEvaluator extends InheritableVisitor {

    protected BindingTable variableTable;
    /**
     * Becomes true once a source operator has been visited, and stays true until it is set back to
     * false.
     */
    protected boolean sourceVisited;
    protected int heuristicType;

    public OperatorEvaluator(int heuristic, BindingTable varTable) {
        heuristicType = heuristic;
        variableTable = varTable;
        sourceVisited = false;
    }

    public OperatorEvaluator(BindingTable varTable) {
        variableTable = varTable;
        // -1 marks that no heuristic was supplied.
        heuristicType = -1;
        sourceVisited = false;
    }

    /**
     * The result length is always the sum of both lengths, with entry steps first and destination
     * steps after them. For example, 2 entry steps and 3 destination steps give 5 slots, and a
     * null in either input leaves that slot null.
     */
    protected NavigationStep[] combineSteps(NavigationStep[] entryPoint, NavigationStep[] destination) {

        int combinedLength = entryPoint.length + destination.length;

        NavigationStep[] combinedPath;
        combinedPath = new NavigationStep[combinedLength];

        for (int x = 0; x < entryPoint.length; x++) {
            if (entryPoint[x] != null) {
                combinedPath[x] = entryPoint[x];
            }
        }

        for (int y = entryPoint.length; y < combinedLength; y++) {

            if (destination[y - entryPoint.length] != null) {
                combinedPath[y] = destination[y - entryPoint.length];
            }
        }

        return combinedPath;
    }

    public String createString(NavigationStep[] step) {
        String returnString = new String();

        String stepValue = "";
        for (int i = 0; i < step.length; i++) {
            // Each step value is followed by "/", so steps "a" and "b" give "a/b/", and an empty
            // array gives "".
            stepValue = step[i].getStepValue() + "/";
            returnString = returnString + stepValue;
            stepValue = "";
        }
        return returnString;
    }

    public String createString(String varName) {
        // get the value of the variable from the variable table
        String returnString = new String("");

        // The variable's path comes from the shared table, so the table must already hold a
        // binding for varName.
        NavigationStep[] varValue = getVariableTable().getVariableValue(varName, false);
        for (int j = 0; j < varValue.length; j++) {
            if (varValue[j] instanceof VarStep) {
                // Variable steps are quoted, so a VarStep "t" followed by the step "name" gives
                // "t".name.
                returnString += "\"" + varValue[j].getStepValue() + "\".";
            }
            else {
                if (!varValue[j].getStepValue().equals("text()") && !varValue[j].getStepValue().equals("#text")) {
                    returnString += varValue[j].getStepValue() + ".";
                }
            }
        }
        // Drops the final dot. If every step was skipped as text(), the string is empty and this
        // substring call throws.
        returnString = returnString.substring(0, returnString.length() - 1);

        return returnString;
    }

    public Object dispatch() {
        return null;
    }

    /**
     * Returns a result that is not evaluated but has commitQuery set, which tells the generator to
     * emit the statement built so far.
     */
    public Object dispatch(Object operand) {
        QueryResult result = new QueryResult();
        result.setcommitQuery(true);
        return result;
    }

    public QueryResult evaluateOperator(XATOperator nextOperator) {
        // Every visit reached here must return a QueryResult, or this cast fails.
        return (QueryResult) visit(nextOperator);
    }

    public BindingTable getVariableTable() {
        return variableTable;
    }

    public boolean isSourceVisited() {
        return sourceVisited;
    }

    public void setHeuristicType(int newHeuristic) {
        heuristicType = newHeuristic;
    }

    public void setSourceVisited(boolean newSourceVisited) {
        sourceVisited = newSourceVisited;
    }

    public void setVariableTable(BindingTable newVariableTable) {
        variableTable = newVariableTable;
    }
}
