/*
 * Holds one operator's evaluation outcome. evaluated tells the generator to merge the fragments
 * and drop the node, commitQuery tells it to emit the current statement, and an ordered fragment
 * list carries the clauses. A new result starts false, false and empty.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.sqlgeneration;

import java.util.Vector;

public class QueryResult {
    private boolean evaluated;
    private boolean commitQuery;
    private Vector fragmentList;

    public QueryResult() {
        evaluated = false;
        commitQuery = false;
        fragmentList = new Vector();
    }

    /**
     * Starts with the given fragment as the only entry, and commitQuery is false.
     */
    public QueryResult(boolean eval, QueryFragment newFragment) {
        this.evaluated = eval;
        commitQuery = false;
        this.fragmentList = new Vector();
        fragmentList.addElement(newFragment);
    }

    public void addFragment(QueryFragment newFragment) {
        fragmentList.addElement(newFragment);
    }

    public boolean isEvaluated() {
        return evaluated;
    }

    public void setEvaluated(boolean newEvaluated) {
        this.evaluated = newEvaluated;
    }

    public QueryFragment[] getFragment() {
        // Returns a new array in insertion order, or an empty array when no fragment was added.
        return (QueryFragment[])(fragmentList.toArray(new QueryFragment[0]));
    }

    public boolean iscommitQuery() {
        return commitQuery;
    }

    public void setcommitQuery(boolean newcommitQuery) {
        commitQuery = newcommitQuery;
    }
}
