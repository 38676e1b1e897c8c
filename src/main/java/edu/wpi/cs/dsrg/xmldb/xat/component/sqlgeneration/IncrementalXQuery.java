/*
 * Collects query fragments by clause type and renders them as an XQuery FOR/LET/WHERE/RETURN
 * string. addClause stores a copy of each fragment in the list for its type, and drops fragments
 * whose type matches no case, such as -1. getStatement needs at least one FOR fragment and emits
 * each later section only when its list is non-empty. initialize empties every list so the same
 * object can build the next statement.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.sqlgeneration;

import edu.wpi.cs.dsrg.xmldb.xat.common.exception.SQLNoStatementExists;

import java.util.Vector;

public class IncrementalXQuery extends IncrementalQuery {
    protected Vector forV;
    protected Vector let;
    protected Vector where;
    protected Vector returnIn;
    protected Vector returnOut;

    public IncrementalXQuery() {
        forV = new Vector();
        let = new Vector();
        where = new Vector();
        returnIn = new Vector();
        returnOut = new Vector();
    }

    public void addClause(QueryFragment fragment) {
        // A shallow copy is stored, so later setName or setBinding calls on the caller's fragment
        // do not change the stored one.
        QueryFragment newFrag = (QueryFragment) fragment.clone();
        switch (newFrag.getClauseType()) {
            case QueryTypes.FOR:
                forV.addElement(newFrag);
                break;

            case QueryTypes.LET:
                let.addElement(newFrag);
                break;

            case QueryTypes.WHERE:
                where.addElement(newFrag);
                break;

            case QueryTypes.OUTER_RETURN:
                returnOut.addElement(newFrag);
                break;

            case QueryTypes.INNER_RETURN:
                returnIn.addElement(newFrag);
                break;

            default:
                break;
        }
    }

    public String getStatement() throws SQLNoStatementExists {
        // With no FOR binding there is nothing to build, for example right after initialize.
        if (forV.size() == 0) {
            throw new SQLNoStatementExists();
        }

        String sqlReturn = new String("");

        sqlReturn = "FOR ";

        for (int i = 0; i < forV.size(); i++) {
            QueryFragment fragment = (QueryFragment) forV.elementAt(i);
            if (i > 0) {
                sqlReturn += ", ";
            }
            // Binding "$b" and name "bib.xml" give $b IN document("bib.xml"), and further FOR
            // fragments follow after ", ".
            sqlReturn += fragment.getBinding() + " IN document(\"" + fragment.getName() + "\")";
        }

        if (let.size() > 0) {
            sqlReturn += " LET ";

            for (int i = 0; i < let.size(); i++) {
                QueryFragment fragment = (QueryFragment) let.elementAt(i);
                sqlReturn += fragment.getBinding() + " := " + fragment.getName() + ",";
            }

            // Removes one trailing character, which is the last LET comma.
            sqlReturn = sqlReturn.substring(0, sqlReturn.length() - 1);
        }

        if (where.size() > 0) {
            sqlReturn += " WHERE ";
            for (int i = 0; i < where.size(); i++) {
                QueryFragment fragment = (QueryFragment) where.elementAt(i);
                sqlReturn += fragment.getName() + " AND ";
            }

            // Each condition is followed by " AND ", and cutting four characters drops "AND " but
            // keeps one space, so a single condition "x" ends as "x ".
            sqlReturn = sqlReturn.substring(0, sqlReturn.length() - 4);
        }

        if (returnIn.size() > 0) {
            sqlReturn += " RETURN ";
            for (int i = 0; i < returnIn.size(); i++) {
                QueryFragment fragment = (QueryFragment) returnIn.elementAt(i);
                sqlReturn += fragment.getName() + ",";
            }

            // Removes the comma left after the last RETURN item, so items "a" and "b" give "a,b".
            sqlReturn = sqlReturn.substring(0, sqlReturn.length() - 1);
        }

        return sqlReturn;
    }

    /**
     * Fresh lists mean fragments from the statement just emitted cannot leak into the next one.
     */
    public void initialize() {
        forV = new Vector();
        let = new Vector();
        returnIn = new Vector();
        returnOut = new Vector();
        where = new Vector();
    }
}
