/*
 * Declares a class with no fields or methods, so it holds no state and runs nothing.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.selftuning;

public class STQM_ExplorationManager {
}
