package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server;

import java.io.FileNotFoundException;

/**
 * Singleton factory for StreamTupleReader objects.
 *
 */
public class Factory {
	
    /** The singleton for Factory. */
    private static Factory factory = null;
	
    /**
     * The Default Constructor.
     */
    private Factory(){
		
    }
	
    /**
     * This is the getInstance method for this singleton factory.
     *
     * @return the singular instance of Factory
     */
    public static Factory getInstance(){
		if(factory == null){
			factory = new Factory();
			return factory;
		}
		else{
			return factory;
		}
    }
	
    /**
     * This method is used to create a new StreamTupleReader object.
     *
     * @param identifier - the identifier for the StreamTupleReader
     * @param inputFileNames - input file name of the data input
     * @param attrDelimeter - specific token used to delimeter attributes
     * @param recDelimeter - specific token used to delimeter records
     * @param schema - schema definition
     * @param rg - New RandomGenerator which defines the rate of tuples generation
     * @return the newly created StreamTupleReader
     * @throws java.io.FileNotFoundException - thrown in the case the file is
     * not found
     */
    public StreamTupleReader makeStreamTupleReader(String identifier, String[] inputFileNames, String attrDelimeter, char recDelimeter, Schema schema, RandomGenerator rg)throws FileNotFoundException{
		StreamTupleReader str = new StreamTupleReaderDistImp(identifier, inputFileNames, attrDelimeter, recDelimeter, schema, rg);
		return str;
    }
	
    /**
     * This method is used to create a new StreamTupleReader object specifically for sorting by column names
     *
     * @param identifier - the identifier for the StreamTupleReader
     * @param inputFileNames - input file name of the data input
     * @param attrDelimeter - specific token used to delimeter attributes
     * @param recDelimeter - specific token used to delimeter records
     * @param schema - schema definition
     * @param columnName - name of the column where timestamp is..
     * @param format - date format
     * @return the newly created StreamTupleReader
     * @throws java.io.FileNotFoundException - thrown in the case the file is
     * not found
     */
    public StreamTupleReader makeStreamTupleReader(String identifier, String[] inputFileNames, String attrDelimeter, char recDelimeter, Schema schema, String columnName, String format)throws FileNotFoundException{
		StreamTupleReader str = new StreamTupleReaderColumnImp(identifier, inputFileNames, attrDelimeter, recDelimeter, schema, columnName, format);
		return str;
    }
	
    /**
     * This method is used to create a new StreamTupleReader object that
     * generates tuples for a named source.
     *
     * @param identifier - the identifier for the StreamTupleReader
     * @param attrDelimeter - specific token used to delimeter attributes
     * @param recDelimeter - specific token used to delimeter records
     * @param schema - schema definition
     * @param rg - New RandomGenerator which defines the rate of tuples generation
     * @param sourceName - source name
     * @return the newly created StreamTupleReader
     * @throws java.io.FileNotFoundException - thrown in the case the file is
     * not found
     */
    public StreamTupleReader makeStreamTupleReader(String identifier, String attrDelimeter, char recDelimeter, Schema schema, RandomGenerator rg , String sourceName)throws FileNotFoundException{
		StreamTupleReader str = new newTupleGeneratorImp(identifier, attrDelimeter, schema, rg, sourceName);
		return str;
    }
}
