/*
 * Declares a class with only a no-argument constructor and no fields.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.migration.probablisticjoinoperator;

public class JoinTree {
    public JoinTree() {
    }
}
