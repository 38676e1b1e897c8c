/*
 * Static counters shared globally: a count of nodes cut and a set of filtered nodes.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.schemacleanup;

import java.util.HashSet;
import java.util.Set;

public class SchemaCleanupStatistics {
	public static int nodesCut = 0;
	public static Set filteredNodes = new HashSet();
}
