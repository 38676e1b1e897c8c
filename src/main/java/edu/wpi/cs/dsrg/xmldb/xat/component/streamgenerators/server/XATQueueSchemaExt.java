package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;

import java.io.Serializable;
import java.util.Vector;

/**
 * This class extends the <code>XATQueueSchema</code> only with
 * the <code>Serializable</code> interface implementation, as serializable
 * classes can be serialized easily by any Object Output stream.
 */
public class XATQueueSchemaExt extends XATQueueSchema implements Serializable {

    /**
     * Default constructor.
     */
    public XATQueueSchemaExt() {
        super();
    }
    
    /**
     * Constructor that takes a <Code>Vector</Code>, which contains the column
     * names of the <code>XATQueueSchemaExt</code>.
     */
    public XATQueueSchemaExt(Vector names) {
        // The vector goes unchanged to the XATQueueSchema constructor. This class adds no state of
        // its own.
        super(names);        
    }            
}
