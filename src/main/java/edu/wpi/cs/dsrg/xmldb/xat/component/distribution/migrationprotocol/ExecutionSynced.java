package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationprotocol;

import java.io.Serializable;

/**
 * this is a migration protocol message for switching plans.
 * 
 * machine sends this confirmation to the controller message to the controlling machine after it finished switch it's local subplan configuration
 * machine might need to wait for input data to be done processing(in cases like joins) before the confirmation can be sent out
 * machine can now start execution data and is responsible to forward altered emit message.
 *
 */
public class ExecutionSynced implements Serializable, MigrationProtocol
{

}
