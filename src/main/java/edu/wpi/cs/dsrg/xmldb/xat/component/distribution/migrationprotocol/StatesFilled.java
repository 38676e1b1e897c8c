package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.migrationprotocol;

import java.io.Serializable;

public class StatesFilled implements MigrationProtocol, Serializable
{
	// this is a message indicates that states previously blocked on machine A has been filled
	// so that query execution on machine A can be resumed
}
