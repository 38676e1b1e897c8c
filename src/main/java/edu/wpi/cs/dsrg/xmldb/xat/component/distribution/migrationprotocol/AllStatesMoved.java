package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationprotocol;

import java.io.Serializable;

public class AllStatesMoved implements Serializable, MigrationProtocol
{
	/**
	 * The instructions came from machine A to notify machine B all the states are moved from A to B,
	 * the way actually used is to pass a breakpoint, or timestamp to machine A,
	 * after receiving this breakpoint, A start to send out states to B
	 * and empty A's own local states
	 * 
	 * This is more or less a migrate within a sub DAG. Cannot take place between parents and children.
	 * because states for parents and children are not migrated at the first stage.
	 */
}
