package edu.wpi.cs.dsrg.xmldb.xat.common.dag;

import java.io.Serializable;
import java.util.Vector;

/**
 * The layout of the tuples on a queue: the name of the stream and the names of its columns, in the
 * order of the cells of each tuple.
 */
public class XATQueueSchema implements Serializable {
    protected String name;

    protected Vector<String> colNames;

    public XATQueueSchema() {
        this(new Vector<String>());
    }

    public XATQueueSchema(Vector names) {
        colNames = names;
    }

    public void addColumn(String colName) {
        colNames.add(colName);
    }

    public Vector<String> getColNames() {
        return colNames;
    }

    public void setColNames(Vector<String> names) {
        colNames = names;
    }

    /**
     * @return the number of columns.
     */
    public int getLength() {
        return colNames.size();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the 0-based cell index of the column, or -1 if the schema has no such column.
     */
    public int getPos(String colName) {
        return colNames.indexOf(colName);
    }

    public String toString() {
        return (name == null ? "" : name) + colNames;
    }
}
