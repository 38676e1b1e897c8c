package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.pattern;

import java.util.Hashtable;

/**
 * <p>Title: XATDesignPattern.java </p>
 * <p>Description: XAT node is allocated to a machine, XAT subtrees are mapped to
 *                 individual machines</p>
 */

public interface XATDesignPattern {

    /**
     * allocate an XAT operator node to a specific machine
     * @return the DistributionTable
     */
    public DistributionTable distribute();

    /**
     * map an XAT subtree to a machine
     */
    public Hashtable mapPartitions();

}
