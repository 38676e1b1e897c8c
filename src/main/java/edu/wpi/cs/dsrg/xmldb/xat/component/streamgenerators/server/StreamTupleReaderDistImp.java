/*
 * Tuple reader that stamps each record with the current time plus a delay drawn from the
 * configured random generator.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;

import java.io.FileNotFoundException;

public class StreamTupleReaderDistImp extends StreamTupleReaderTextImp
    implements StreamTupleReader {
    
    private RandomGenerator rg = null;
            
    public StreamTupleReaderDistImp(String identifier,            
        String[] inputFileNames, String attrDelimeter, char recDelimeter,
            Schema schema, RandomGenerator rg) throws FileNotFoundException {
        super(identifier, inputFileNames, attrDelimeter, recDelimeter, schema);
        this.rg = rg;
    }
    //--------------------------------------------------------------------------    
    public void setTimeStamp(long currentTimeStamp, XATTuple tuple) {
        // For example, a current time of 1000 and a draw of 250.7 give 1250, because the sum is
        // truncated to long.
        double d = rg.generateRandom(currentTimeStamp);
        long timeStamp = (long)(d + currentTimeStamp);
        tuple.setUniTimeStamp(timeStamp);
    }
}
