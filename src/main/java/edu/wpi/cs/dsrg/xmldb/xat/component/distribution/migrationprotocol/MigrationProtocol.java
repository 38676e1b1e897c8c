package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationprotocol;

/**
 * An interface to denote the packets involved in the migration protocol
 *
 */
public interface MigrationProtocol {

}
