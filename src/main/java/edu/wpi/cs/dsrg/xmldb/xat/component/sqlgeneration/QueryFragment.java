/*
 * Value object for one piece of a query: a clause type code from QueryTypes (or -1 for none), its
 * text in name, an optional binding and optional params. The one- and two-string constructors
 * leave params null, and the shorter one sets binding to "". clone makes the shallow copy that
 * IncrementalXQuery.addClause stores.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.sqlgeneration;

public class QueryFragment implements Cloneable {
    private int clauseType; // FOR, WHERE, RETURN, etc
    private String binding;
    private String name;
    /**
     * Only FUNCTION fragments built in SQLOperatorEvaluator get params, as a ';'-joined list.
     */
    private String params;

    public QueryFragment(int fragmentType, String fragmentText) {
        clauseType = fragmentType;
        name = fragmentText;
        binding = "";
    }

    public QueryFragment(int fragmentType, String fragmentText, String fragmentBinding) {
        clauseType = fragmentType;
        name = fragmentText;
        binding = fragmentBinding;
    }

    public QueryFragment(int fragmentType, String fragmentText, String fragmentBinding, String fragmentParams) {
        clauseType = fragmentType;
        name = fragmentText;
        binding = fragmentBinding;
        params = fragmentParams;
    }

    /**
     * Object.clone copies the fields without copying the String objects they reference, and a
     * failure here yields null instead of an exception.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (Exception e) {
            return null;
        }
    }

    public String getBinding() {
        return binding;
    }

    public int getClauseType() {
        return clauseType;
    }

    public String getName() {
        return name;
    }

    public String getParams() {
        return params;
    }

    public void setBinding(String newBinding) {
        binding = newBinding;
    }

    public void setName(String newName) {
        name = newName;
    }

    public void setParams(String newParams) {
        params = newParams;
    }
}
