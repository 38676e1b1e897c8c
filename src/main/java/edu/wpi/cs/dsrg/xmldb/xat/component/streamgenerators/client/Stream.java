/*
 * Query object for one named input stream, owning the XATQueue that its tuples go into. The queue
 * class is chosen once in the constructor from the DATA_MODEL system property. addTuple,
 * setXATQueueSchema and getStreamQueue all act on that one queue.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.client;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATMemoryQueueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPersistentQueueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATSimpleQueueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.LightWeightQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObjectImp;

/** Implementation of Stream
 *
 */
public class Stream extends XATQueryObjectImp {
    private String streamName = null;
    private XATQueue xatQueue = null;
    
    public Stream(String streamName) {
        this.streamName = streamName;
        // endsWith lets a fully qualified class name match; an unset property becomes "" and
        // matches no branch, which ends the JVM with status -1.
        if (System.getProperty("DATA_MODEL", "").endsWith("XATMemoryQueueImp")) {
            xatQueue = new XATMemoryQueueImp(this);
        }else if (System.getProperty("DATA_MODEL", "").endsWith("XATPersistentQueueImp")){
            xatQueue = new XATPersistentQueueImp(this);
        }else if (System.getProperty("DATA_MODEL", "").endsWith("XATSimpleQueueImp")){
            xatQueue = new XATSimpleQueueImp(this);
        }else{
            System.out.println("!!! Error: Unknow type of DATA_MODEL !!!");
            System.exit(-1);
        }
    }
    
    public void addTuple(XATTuple t) {
        // The stream passes itself as the second argument of enqueue, as well as being the queue's
        // owner from construction.
        xatQueue.enqueue(t, this);   
    }
    
    public XATQueue getStreamQueue() {
        return xatQueue;
    }
    
    public void setXATQueueSchema(XATQueueSchema schema) {
        xatQueue.setSchema(schema);
    }

    @Override
    public LightWeightQueryObject getLightWeightQueryObject() {
        return new LightWeightQueryObject("Stream", getClass().getName(), true);
    }   
}
