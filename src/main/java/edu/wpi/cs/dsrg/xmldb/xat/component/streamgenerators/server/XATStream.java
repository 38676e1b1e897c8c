package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;

import java.io.IOException;

/**
 * This interface provides all the methods that are required for creating
 * a new tuple in a stream and maintains all other necessary services.
 * Also, the objects satisfying this interface will be used by the server
 * to control the streams.
 */
public interface XATStream {
    /**
     * Make the next tuple out of the file and return it.
     * @throws IOException
     * @throws RecordParseException 
     */
    public XATTuple makeNewTuple(long currentMillis) throws IOException, RecordParseException;
    
    /**
     * Set debugging mode on and off depending on the provided boolean value.
     * @param b if true the debugging mode is on, otherwise it is off.
     * @return b.
     */
    public boolean setDebug(boolean b);    
    
    public String toString();
            
    public void cleanup();
    
    public boolean isOver();
    
    /**
     * Do any necessary initialization before
     * tuples are pulled out.
     */
    public void startStream();
    
    /**
     * Sender uses this name to look up the subscribed clients.
     */
    public String getStreamName();
    /**
     * ServerConfigFileParser gives each stream the zero-based position of its stream element in
     * the config.
     */
    public int getStreamNumber();
    //Get XATQueueSchema
    public XATQueueSchema getXATSchema();
}
