package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 *          Class Column
 *          This class represents a column with a name and a type, and
 *			turns string values into data values of that type.
 *
 */
public class Column {
    /** Column name. */
    private String columnName = null;

    /** column type. */
    private String type = null;


    /**
     * Constructor creates an object with a column name and a type.
     *
     * @param id column name
     * @param type type of column
     */
    public Column(String id, String type) {
        this.columnName = id;
        this.type = type;
    }

    /**
     * Method getColumnName returns the columnName of this Column object.
     *
     * @return  the columnName (type String) of this Column object.
     */
    public String getColumnName() {
        return this.columnName;
    }

    /**
     * Method getType returns the type of this Column object.
     *
     * @return  the type (type String) of this Column object.
     */
    public String getType() {
        return this.type;
    }

    /**
     * <p>Method makeXATDataValue.
     *
     * @param value String
     * @return XATDataValue
     * @throws RecordParseException
     */
    public XATDataValue makeXATDataValue(String value) throws RecordParseException {
        try {
            if (value.equals("*")) {
                return new XATDataValueImp();
            } 
			else if (value.startsWith("{") && value.endsWith("}")) {
                value = value.substring(1, value.length() - 1);
                StringTokenizer st = new StringTokenizer(value, ",");
                ArrayList valueList = new ArrayList();
                if (this.type.toLowerCase().compareTo("string") == 0) {
                    while (st.hasMoreElements()) {
                        valueList.add(st.nextToken().toString());
                    }
                } 
				else if (this.type.toLowerCase().compareTo("integer") == 0 || this.type.toLowerCase().compareTo("int") == 0) {
                    while (st.hasMoreElements()) {
                        valueList.add(new Integer(st.nextToken().toString()));
                    }
                } 
				else if (this.type.toLowerCase().compareTo("long") == 0) {
                    while (st.hasMoreElements()) {
                        valueList.add(new Long(st.nextToken().toString()));
                    }
                } 
				else if (this.type.toLowerCase().compareTo("float") == 0) {
                    while (st.hasMoreElements()) {
                        valueList.add(new Float(st.nextToken().toString()));
                    }
                } 
				else if (this.type.toLowerCase().compareTo("double") == 0) {
                    while (st.hasMoreElements()) {
                        valueList.add(new Double(st.nextToken().toString()));
                    }
                }
				else {
                    while (st.hasMoreElements()) {
                        valueList.add(st.nextToken().toString());
                    }
                }
                return new XATDataValueImp(valueList);
            } 
			else {
                if (this.type.toLowerCase().compareTo("string") == 0) {
                    return new XATDataValueImp(value);
                } 
				else if (this.type.toLowerCase().compareTo("integer") == 0 || this.type.toLowerCase().compareTo("int") == 0) {
                    return new XATDataValueImp(new Integer(value));
                } 
				else if (this.type.toLowerCase().compareTo("long") == 0) {
                    return new XATDataValueImp(new Long(value));
                } 
				else if (this.type.toLowerCase().compareTo("float") == 0) {
                    return new XATDataValueImp(new Float(value));
                } 
				else if (this.type.toLowerCase().compareTo("double") == 0) {
                    return new XATDataValueImp(new Double(value));
                } 
				else {
                    return new XATDataValueImp(value);
                }
            }
        } 
		catch (Exception e) {
            return new XATDataValueImp(value);
        }
    }

    /**
     * <p>makePunctType.</p>
     *
     * @param value a {@link java.lang.String} object.
     * @return the punctuation type code: 4 for "*", 3 for a "{...}" list,
     *         2 for a bracketed range, 1 otherwise.
     * @throws RecordParseException a {@link edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server.RecordParseException} object.
     */
    public int makePunctType(String value) throws RecordParseException {
        if (value.equals("*")) {
            return 4;
        } 
		else if (value.startsWith("{") && value.endsWith("}")) {
            return 3;
        } 
		else if ((value.startsWith("(") || value.startsWith("[")) && (value.endsWith(")") || value.endsWith("]"))) {
            return 2;
        }
		return 1;
    }

    /**
     * <p>makeSecPunctType.</p>
     *
     * @param value a {@link java.lang.String} object.
     * @return the security punctuation type code: 4 for "*", 3 for a "{...}"
     *         list, 2 for a bracketed range, 1 otherwise.
     * @throws RecordParseException a {@link edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server.RecordParseException} object.
     */
    public int makeSecPunctType(String value) throws RecordParseException {
        if (value.equals("*")) {
            return 4;
        } 
		else if (value.startsWith("{") && value.endsWith("}")) {
            return 3;
        } 
		else if ((value.startsWith("(") || value.startsWith("[")) && (value.endsWith(")") || value.endsWith("]"))) {
            return 2;
        } 
		else {
            return 1;
        }
    }
}
