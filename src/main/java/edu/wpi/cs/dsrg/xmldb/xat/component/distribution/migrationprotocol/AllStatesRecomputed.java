package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationprotocol;

import java.io.Serializable;

public class AllStatesRecomputed implements Serializable, MigrationProtocol {
	/**
	 * The instructions came from machine A, indicating A has finished recompute all the needed states 
	 *  	operators assigned to machine A might require states that do not exist on A, 
	 *      ask machine B to recompute this state(or send to A this state)
	 *      
	 *  For machine B, AllStatesRecomputed means it has finished provide A with all the states that B locally contains,
	 *  machine B can then stop accept reset xml file, be ready to take in changes of plan.  
	 */
}
