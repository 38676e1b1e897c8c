package edu.wpi.cs.dsrg.xmldb.xat.component.optimizer.mjoinoptimizer;

/**
 * Data structure of joinNode.
 */
public class JoinNode {
    /**
     * Fields are package-private, so only code in this package reads or sets them.
     */
    int nodeID; //the ID of this join node
    int numOfInputs; //number of inputs of this join node
}
