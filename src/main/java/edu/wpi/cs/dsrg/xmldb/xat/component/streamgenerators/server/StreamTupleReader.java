package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;

import java.io.IOException;

/**
 * This interface provides an abstraction that reads tuples from a disk based
 * on the schema definition provided to it.
 */
public interface StreamTupleReader {
    //Get methods.
    /**
     * Get the next tuple from the disk.
     * @return the next tuple in the stream.
     * @throws IOException if something goes wrong while reading the stream.
     * @throws RecordParseException if parsing went wrong.
     */
    public abstract XATTuple getNextTuple(long currentTimeMillis) 
            throws IOException, RecordParseException;

    /**
     * Returns the XATQueueSchema of the tuples read.
     * @return the XATQueueSchema of the tuples read.
     */
    public abstract XATQueueSchema getXATSchema();        
}
