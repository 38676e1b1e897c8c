/*
 * Per-node record of column sets, filled and read by the schema cleanup visitors.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.schemacleanup;

import java.util.Set;

public class SchemaCleanupNode {
    public Set produced;
    public Set consumed;
    public Set modified;
    public boolean allModified;
    public Set required;
    public Set schema;
}
