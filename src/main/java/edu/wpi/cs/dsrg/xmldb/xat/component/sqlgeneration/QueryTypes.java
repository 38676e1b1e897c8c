/*
 * Integer codes in three separate groups: SQL clause kinds, XQuery clause kinds and target query
 * languages. Codes repeat across groups, for example SELECT and FOR are both 0, so a code means
 * something only together with the query type in use.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.sqlgeneration;

public interface QueryTypes {
    public static final int SELECT = 0;
    public static final int FROM = 1;
    public static final int WHERE = 2;
    public static final int GROUPBY = 3;
    public static final int ORDERBY = 4;
    public static final int DISTINCT = 5;
    public static final int FUNCTION = 6;

    /**
     * XQuery has no WHERE of its own here: IncrementalXQuery files fragments typed WHERE (2) as
     * its WHERE clause.
     */
    public static final int FOR = 0;
    public static final int LET = 1;
    public static final int OUTER_RETURN = 3;
    public static final int INNER_RETURN = 4;

    /**
     * These three codes select the query language in QueryGenerator.
     */
    public static final int SQL = 0;
    public static final int SQL_OR = 1;
    public static final int XQUERY = 2;
}
