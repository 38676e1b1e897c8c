package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;

import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Takes each tuple's timestamp from a column of the record instead of generating it.
 */
public class StreamTupleReaderColumnImp extends StreamTupleReaderTextImp
    implements StreamTupleReader {
    
    private String columnName;
    private String format;
    SimpleDateFormat formatter = null;
    Date refDate = null;
   
    public StreamTupleReaderColumnImp(String identifier,
            String[] inputFileNames, String attrDelimeter, char recDelimeter,
            Schema schema, String columnName, String format)
            throws FileNotFoundException {
        
        super(identifier, inputFileNames, attrDelimeter, 
                recDelimeter, schema);
        this.columnName = columnName;
        this.format = format;
        
        // "long" and "double" read the column as a number, and formatter stays null for them. Any
        // other format is treated as a SimpleDateFormat pattern.
        if(format.compareTo("long")==0) {
            System.out.println("TimeStamp Format: "+format);
        }
        else if(format.compareTo("double")==0) {
            System.out.println("TimeStamp Format: "+format);
        }
        else {
            System.out.println("Date Format: "+format);
            
            formatter = new SimpleDateFormat(this.format);            
        }
    }
    //----------------------------------------------------------------------    
    public void setTimeStamp(long currentTimeStamp, XATTuple tuple) throws
    	RecordParseException {
        int position = schema.getPosition(columnName);
        XATDataValue value = tuple.getCell(position);
        String date = value.convertToString();
        long timeStamp = 0;        
       
        if(format.compareTo("long") == 0) {
            //This means that the column specifies explicity the time stamp
            //and it is in a long format.
            if(date.equals("")) {
                // Under "long", an empty cell falls back to the current time. "double" has no such
                // fallback, so an empty cell is a parse error.
                timeStamp = currentTimeStamp;
            }
            else {
                try {
                    timeStamp = Long.parseLong(date);
                } catch (NumberFormatException e) {
                    throw new RecordParseException(new ParseException(e.getMessage(), 0));
                }
            }
        }
        else if(format.compareTo("double") == 0) {
            //This means that the column specifies explicitly the time stamp
            //and it is in a double format.
            try {
                timeStamp =(long)Double.parseDouble(date);
            } catch (NumberFormatException e) {
                throw new RecordParseException(new ParseException(e.getMessage(), 0));
            }
        }
        else {
            //This means that the column explicitly specifies the date
            //and the format is specified by String format.        
            Date newDate;
            try {
                newDate = formatter.parse(date); 
            } catch (ParseException e) {
                //Wrapping.
                throw new RecordParseException(e);
            }
            
            // The first parsed date becomes the reference, so timestamps are millisecond offsets
            // from the first record. A record 2 s later gets 2000, and an earlier date gives a
            // negative value.
            if(refDate == null) {
                refDate = newDate;
            }
                        
            timeStamp = newDate.getTime() - refDate.getTime();
        }
        
        tuple.setUniTimeStamp(timeStamp);
    }
}
