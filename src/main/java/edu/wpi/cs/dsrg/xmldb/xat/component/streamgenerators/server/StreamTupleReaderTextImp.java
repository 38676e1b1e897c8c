/*
 * Base tuple reader that pulls delimiter-terminated records from the first configured input file,
 * parses each with the schema, then lets a subclass stamp it. Reading is byte by byte through a
 * buffered stream kept open between calls, so each getNextTuple continues where the last stopped.
 * At end of file, the REPEAT_FILE system property decides whether to rewind or stop.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class StreamTupleReaderTextImp implements StreamTupleReader {
    private String identifier = null;
    String[] inputFiles = null;    
    String attrDelimeter = null;
    char recDelimeter;
    Schema schema = null;
    BufferedInputStream in = null;
    /**
     * Number of tuples returned so far; grows by one per successful getNextTuple.
     */
    int count = 0;
        
    public StreamTupleReaderTextImp(String identifier,
            String[] inputFileNames, String attrDelimeter, char recDelimeter,
            Schema schema) throws FileNotFoundException {
        this.identifier = identifier;
        inputFiles = inputFileNames;
        this.attrDelimeter = attrDelimeter;
        this.recDelimeter = recDelimeter;
        this.schema = schema;
        File f = new File(inputFiles[0]);
        // Converts bytes to megabytes of 1048576 bytes; for example, 5242880 bytes prints as
        // 5.0MB.
        double size = f.length()/1048576.0;
        System.out.println("Now generating stream "+identifier+" from file "+inputFiles[0]+".");
        System.out.println("The size of this file is "+size+"MB.");        
        in = new BufferedInputStream(new FileInputStream(inputFiles[0]));           
    }

    //----------------------------------------------------------------------
    /**
     * This method returns a XATTuple that is constructed from the next line 
     * from the input file.
     */
    public XATTuple  getNextTuple(long currentTimeStamp) 
    	throws IOException, RecordParseException{       
        XATTuple tuple = null;
        char ch;
        String strRecord = "";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        boolean reopened = false;
        
        // read returns -1 at end of file, which the char cast turns into 0xFFFF, the value tested
        // below. The delimiter itself is consumed and not stored.
        while((ch = (char)in.read()) != recDelimeter) {
            if(ch == (char)-1) {                
            	//find the EOF 
            	String repeat = System.getProperty("REPEAT_FILE");
            	if(repeat.compareToIgnoreCase("false")==0) {
            		System.out.println("The file "+inputFiles[0]+" has no more entries.");
                	in.close();                	
                	throw new java.io.EOFException();                	
            	}
            	else {
            		System.out.println("Will start from beginning.");
            		in.close();
            		in = new BufferedInputStream(new FileInputStream(inputFiles[0]));                    
            		// A second end of file within one call means the file holds no delimiter at
            		// all, so this stops rather than rewinding forever.
            		if(reopened) {
            			throw new EOFException();
            		}
            		reopened = true;
            		// Drops the partial record from the file's tail, so the record restarts from
            		// the file's first byte.
            		bytes.reset();
            		continue;
            	}
            }
        	bytes.write(ch);
        }                
        strRecord = new String(bytes.toByteArray());
        // Parsing must come before setTimeStamp, because column-mode stamping reads a cell of the
        // parsed tuple.
        tuple = schema.parse(strRecord, attrDelimeter);           
        setTimeStamp(currentTimeStamp, tuple);
        count++;
        return tuple;
    }
    
    public abstract void setTimeStamp(long currentTimeStamp, XATTuple tuple) throws
    	RecordParseException;

    public XATQueueSchema getXATSchema() {                                         
        return schema.makeXATSchema();
        
    }
}
