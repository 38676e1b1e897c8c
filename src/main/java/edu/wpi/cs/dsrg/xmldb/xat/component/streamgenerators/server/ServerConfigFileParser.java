/*
 * Reads a server configuration XML document into one stream object per stream element and a total
 * run time, and publishes packet size and file-repeat settings as JVM system properties. The
 * superclass constructor loads the document into doc, and the constructor then walks it once.
 * getStreams and getTotalTime only hand back what that walk stored. For each stream, makeStream
 * gathers delimiters, file names and a schema from the child elements, and the inter_arrival child
 * picks a factory method that builds either a distribution-driven or a column-driven tuple reader.
 * The REPEAT_FILE property set here is read later by the text tuple reader when it reaches end of
 * file.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server;

import edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.Parser;

import java.io.IOException;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServerConfigFileParser extends Parser {
    
    /**
     * One entry per stream element, in document order; index i is also the stream number passed to
     * makeStream.
     */
    private XATStream[] arrXATStream = null;
    /**
     * Value of the first total_time element; stays 0 until the constructor's walk finishes.
     */
    private long totalTime = 0;
    private Factory factory = null;
    //----------------------------------------------------------------------
    //Constructor
    public ServerConfigFileParser(String inputFileName) throws IOException, ParsingException {
        // The superclass constructor loads doc, which traverseTheTree reads. The factory must be
        // set before the walk because makeStream uses it to build every tuple reader.
        super(inputFileName);
        factory = Factory.getInstance();
        traverseTheTree(doc);            
    }

    //----------------------------------------------------------------------        
    //Methods
    private void traverseTheTree(Document document) throws IOException, ParsingException {        
        //Let's first read all streams.
        NodeList nodeList = doc.getElementsByTagName("stream");
        // Sized from the element count, so a document with no stream elements yields an empty
        // array rather than null.
        arrXATStream = new XATStream[nodeList.getLength()];                
        for (int i = 0; i < nodeList.getLength(); i++) {            
            Node node = nodeList.item(i);
            arrXATStream[i] = makeStream(node, i);
        }
        nodeList = doc.getElementsByTagName("total_time");
        // A total_time element with a value attribute is required; without one, item(0) is null
        // and this line throws NullPointerException. The value must parse as a long.
        totalTime = Long.parseLong(nodeList.item(0).getAttributes().getNamedItem("value").getNodeValue());           
        //Read global system parameters.
        //Read the packet size.
        
        nodeList = doc.getElementsByTagName("packet_size");
        // Only the first packet_size element counts, and with none the property defaults to "20".
        // As a system property, the value is visible to any code in the JVM that reads
        // PACKET_SIZE.
        if (nodeList.getLength() > 0) {
        	System.setProperty("PACKET_SIZE",nodeList.item(0).getAttributes().getNamedItem("value").getNodeValue());	
        }
        else {
        	//default value
        	System.setProperty("PACKET_SIZE","20");
        }

        // REPEAT_FILE defaults to "TRUE"; the text tuple reader rewinds its file at end of input
        // unless this equals "false", ignoring case.
        nodeList = doc.getElementsByTagName("repeat_file");
    	if(nodeList.getLength() >0)
    		System.setProperty("REPEAT_FILE",nodeList.item(0).getAttributes().getNamedItem("value").getNodeValue());    	    	
    	else
    		System.setProperty("REPEAT_FILE","TRUE");
    }

    //----------------------------------------------------------------------
    public XATStream makeStream(Node streamNode, int streamNumber) 
        throws IOException,ParsingException{
        
        StreamTupleReader tupleReader = null;        

        NamedNodeMap attributes = streamNode.getAttributes();
        String streamName = attributes.getNamedItem("name").getNodeValue();        
        String[] inputFileNames = null;
        String attrDelimeter=null; 
        // (char)-1 is the char 0xFFFF and stays so when no delimiter element exists. The text
        // reader casts its -1 end-of-file result to this same value, so in that case end of file
        // ends the record.
        char recDelimeter = (char)-1;
        Schema schema = null;
        XATStream s = null;
                        
        //Read the children of the stream tag.            
        NodeList nl = streamNode.getChildNodes();
            
        // Children are handled in document order, and inter_arrival builds the reader from
        // whatever delimiters, files and schema were seen before it. inter_arrival must therefore
        // come after those three elements, or the reader receives nulls.
        for(int i = 0;i< nl.getLength(); i++) {
            if(nl.item(i).getNodeName().compareTo("delimiter")==0) {
                Node delimiterNode = nl.item(i);
                attributes = delimiterNode.getAttributes();
                attrDelimeter = attributes.getNamedItem("attribute").getNodeValue();
                String strRecDelimeter = attributes.getNamedItem("record").getNodeValue();
                recDelimeter = convertToCharacter(strRecDelimeter);
            }
            if(nl.item(i).getNodeName().compareTo("files")==0) {
                inputFileNames = getFileNames(nl.item(i));
            }
            if(nl.item(i).getNodeName().compareTo("schema")==0) {
                schema = makeSchema(nl.item(i),streamName);
            }
            if(nl.item(i).getNodeName().compareTo("inter_arrival")==0) {
                                
                //If it has a distribution sub-node;
                if(nl.item(i).hasChildNodes()) {
                    // item(1) skips the whitespace text node that precedes the first element
                    // inside inter_arrival, so the distribution element must be preceded by
                    // exactly one text node.
                    Node n = nl.item(i).getChildNodes().item(1);
                    RandomGenerator rg = makeRandomGenerator(n);
                    rg.setStreamName(streamName);
                    // Distribution mode: the random generator supplies each tuple's delay.
                    tupleReader = factory.makeStreamTupleReader(streamName, inputFileNames, attrDelimeter, recDelimeter, schema, rg);
                }
                else {
                    //It has an attribute value instead of a distribution.                                        
                    Node n = nl.item(i).getAttributes().getNamedItem("attribute");
                    
                    if(n==null) {
                        throw new ParsingException("The inter_arrival element has to have an attribute or a distribution as a sub element");
                    }
                    
                    String columnName = n.getNodeValue();
                    
                    n = nl.item(i).getAttributes().getNamedItem("format");
                    
                    if(n==null) {
                        throw new ParsingException("The inter_arrival element must have the attribute format");
                    }
                    
                    String format = n.getNodeValue();
                    // Column mode: timestamps come from the named schema column, read in the given
                    // format.
                    tupleReader = factory.makeStreamTupleReader(streamName, inputFileNames, attrDelimeter, recDelimeter, schema, columnName, format);
                }
            }
        }

        // If no inter_arrival child was present, tupleReader is still null here.
        s = new XATStreamImp(streamName, streamNumber, inputFileNames, tupleReader);
        return s;
    }
    //----------------------------------------------------------------------
    private char convertToCharacter(String strRecDelimeter) {
        char result = (char)-1;
        
        // The config spells newline and tab as a backslash followed by n or t, and these
        // two-character strings are mapped to the real control characters.
        if(strRecDelimeter.compareTo("\\n")==0) {
            result = '\n';
        }
        else if (strRecDelimeter.compareTo("\\t")==0) {
            result = '\t';
        }
        else {
            // Any other value uses only its first character, so ";;" yields ';'. An empty string
            // throws StringIndexOutOfBoundsException.
            result = strRecDelimeter.charAt(0);
        }
        
        return result;
    }

    //----------------------------------------------------------------------
    //Construct the RandomGenerator based on the information from the 
    //distribution tag.
    private RandomGenerator makeRandomGenerator(Node distributionNode) 
        throws ParsingException {   
        //Read the attributes.
        NamedNodeMap attr = distributionNode.getAttributes();
        String distribution = attr.getNamedItem("value").getNodeValue();
        // seed is required for every distribution, including fixed, which does not pass it on.
        int seed = Integer.parseInt(attr.getNamedItem("seed").getNodeValue());
        RandomGenerator rg = null;
        ArrayList vecIntervals = new ArrayList();
        
        NodeList intervals = distributionNode.getChildNodes();
        int numOfIntervals = intervals.getLength();
        Node intervalNode = null;
                
        // Stepping by two from 1 reads only the odd child positions, where interval elements sit
        // between whitespace text nodes. For two intervals the children are text, interval, text,
        // interval, text (length 5), so i takes 1 and 3.
        for(int i = 1; i<intervals.getLength()-1; i=i+2) {
            intervalNode = intervals.item(i);
            double[] dblArray = getInterval(intervalNode);
            vecIntervals.add(dblArray);
        }
        
        // The poisson setting is served by the exponential generator, since Poisson arrivals have
        // exponentially distributed gaps.
        if(distribution.compareTo("poisson") == 0) {
            System.out.println("-------------------------------------------------");
            System.out.println("Poisson distribution");            
            //Create the poisson generator.
            rg = new ExponentialRandomGenerator(vecIntervals, seed);
        }
        else if (distribution.compareTo("gaussian")==0) {
            System.out.println("-------------------------------------------------");
            System.out.println("Gaussian distribution");            
            //Create a gaussian generator.            
            int mu = Integer.parseInt(attr.getNamedItem("mu").getNodeValue());
            int sigma = Integer.parseInt(attr.getNamedItem("sigma").getNodeValue());            
            rg = new GaussianRandomGenerator(vecIntervals, mu, sigma, seed);
        }
        else if (distribution.compareTo("fixed")==0) {
            System.out.println("-------------------------------------------------");
            System.out.println("Fixed distribution");           
            // fixed reads no parameters beyond the intervals.
            rg = new FixedRandomGenerator(vecIntervals);
        }
        else if (distribution.compareTo("pareto")==0) {
            System.out.println("-------------------------------------------------");
            System.out.println("Pareto distribution");         
            int alpha = Integer.parseInt(attr.getNamedItem("alpha").getNodeValue());
            int beta = Integer.parseInt(attr.getNamedItem("beta").getNodeValue());
            rg = new ParetoRandomGenerator(vecIntervals, alpha, beta, seed);
        }
        else if (distribution.compareTo("erlang")==0) {
            System.out.println("-------------------------------------------------");
            System.out.println("Erlang distribution");           
            int alpha = Integer.parseInt(attr.getNamedItem("alpha").getNodeValue());
            int lambda = Integer.parseInt(attr.getNamedItem("lambda").getNodeValue());
            rg = new ErlangRandomGenerator(vecIntervals, alpha, lambda, seed);
        }
        // An unrecognized distribution value leaves rg null.
        return rg;
    }

    //----------------------------------------------------------------------    
    private Schema makeSchema(Node schemaNode, String streamName) {
        Schema schema = new Schema(streamName);
            
        //Read the children of the Schema tag.            
        NodeList nl = schemaNode.getChildNodes();
        // Columns are added in the order their attribute elements appear; other child nodes, such
        // as whitespace text, are skipped.
        for(int i = 0;i< nl.getLength(); i++) {
            Node node = null;
            if(nl.item(i).getNodeName().compareTo("attribute")==0) {
                NamedNodeMap attributes = nl.item(i).getAttributes();
                String name = attributes.getNamedItem("name").getNodeValue();
                String type = attributes.getNamedItem("type").getNodeValue();
                schema.addColumn(name, type);
            }
        }
        return schema;
    }

    //----------------------------------------------------------------------
    //The file names field.
    private String[] getFileNames(Node fileNode) {
        NodeList nl = fileNode.getChildNodes();
        // The array is sized by all child nodes, including text nodes, while only file elements
        // fill it from index 0. Slots after the last file therefore stay null, and the text reader
        // uses only index 0.
        String[] files = new String[nl.getLength()];
        
        int count = 0;
        for(int i = 0; i< nl.getLength(); i++) {
            Node node = null;
            if(nl.item(i).getNodeName().compareTo("file")==0) {
                NamedNodeMap attributes = nl.item(i).getAttributes();
                String name = attributes.getNamedItem("name").getNodeValue();
                files[count] = name;
                count++;
            }
        }        
        return files;
    }

    //----------------------------------------------------------------------    
 
    private double[] getInterval(Node intervalNode) {
        double[] arrDouble = new double[2];
        

        NamedNodeMap attributes = intervalNode.getAttributes();
        // Each interval is {start_time, mean}; for example, start_time="10000" and mean="500" give
        // {10000.0, 500.0}.
        arrDouble[0] = Double.parseDouble(attributes.getNamedItem("start_time").getNodeValue());
        arrDouble[1] = Double.parseDouble(attributes.getNamedItem("mean").getNodeValue());
        return arrDouble;
    }
    //----------------------------------------------------------------------
    //Get Methods.
    /**
     * Get the streams defined in the ServerConfig file.
     * @return streams defined in the ServerConfig file.
     * @throws IOException if something goes wrong while parsing.
     */
    public XATStream[] getStreams() throws IOException {
        // Returns the array built during construction, not a copy.
        return arrXATStream;
    }
    
    //----------------------------------------------------------------------
    /**
     * Get the total time specified in the ServerConfig file.
     * @return total time specified in the ServerConfig file.
     */
    public long getTotalTime() {
        return totalTime;
    }
}
