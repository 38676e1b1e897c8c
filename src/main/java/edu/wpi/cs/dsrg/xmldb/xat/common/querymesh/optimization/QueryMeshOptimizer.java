package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.optimization;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.helpers.Helper;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.DecisionTreeID3;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.translation.ChildOperatorSignature;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.translation.ClassifierInputSignature;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.translation.DecisionTreeNodeSignature;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.translation.LocalQMSignature;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.translation.LogicalOpToPhysicalOpSignature;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.translation.OnlineClassifierOperatorSignature;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.translation.OptimizerToExecutorTranslator;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.translation.ParentOperatorSignature;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.translation.PhysicalRouteSignature;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.translation.STEMOperatorSignature;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.translation.TrainingSetCollectorOperatorSignature;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.BinaryJoinNodeImpl;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.QueryPlan;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.interfaces.Node;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Query Mesh optimizer entry point class.
 * Produces queries signatures. Generates final query meshes.
 */
public class QueryMeshOptimizer implements Serializable {
	public static enum QM_SEARCH_STRATEGY {
		ITERATIVE_IMPROVEMENT,
		SIMULATED_ANNEALING,
	};
	
	public static enum QM_SEARCH_START_SOLUTION {
		EXTREME_1_ROUTE, // one route for all decision regions
		RANDOM, // random solution
		CONTENT_DRIVEN, // content-driven start solution  
		ROUTE_DRIVEN, // route-driven start solution
	};
	
	public static enum QM_TYPE {
		STATIC,
		ADAPTIVE,
	};
	
	static String WORKING_DIRECTORY = edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.Helper.GetPath("C:\\QueryMesh\\tmp\\", "tmp/");
	private static String STATISTICS_OUTPUT_FILE = edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.Helper.GetPath("C:\\QueryMesh\\stats\\stats.txt", "stats/stats.txt");
	private static int nextChildQueueIdVal = 0;
	private static String globalChildOpIdVal = "0";
	
	/**
	 * Set by parseDocument. The field is static, so the value carries over to later optimizer
	 * instances.
	 */
	private static QM_TYPE CURRENT_QM_TYPE = QM_TYPE.STATIC; // default
	
	/**
	 * Stores optimizer statistics (number of iterations per stream).
	 */
	public static Hashtable hashNumIterationsPerStream = new Hashtable();
	/**
	 * Holds xml operators.
	 */
	static List xmlOperators;
    /**
     * Holds xml inputs.
     */
	static Hashtable xmlInputs;

    /**
     * Keyed by input id, filled alongside xmlInputs.
     */
    static Hashtable xmlTrainingTupleCollectorInputs;
    
	/**
	 * Misc.
	 */
	Document dom;
	private SimpleQueryPlanSpecification queryPlan;
	
	/**
	 * Initialize the data structures. Reads from xml file.
	 * @param xmlInputFile path to QM optimizer xml file.
	 */
    public QueryMeshOptimizer(String xmlInputFile) {
    	// These tables are static, so every new optimizer replaces the ones of any earlier
    	// instance. Static helpers such as GetOpIdBasedOnInputs read these same tables.
    	xmlInputs = new Hashtable();
    	xmlOperators = new ArrayList();
        xmlTrainingTupleCollectorInputs = new Hashtable();
        
        System.out.println("Parsing optimizer input file...");
        // Parse failures are only printed and dom stays unset, so parseDocument cannot proceed
        // after one.
        parseXmlFile(xmlInputFile); // parse xml file
        System.out.println("Extracting xml data from DOM...");
        parseDocument(); // get the data
        printData(); // just to see what we got
    }
	
    /**
     * Prints XML data parsed from QM optimizer input file.
     * For debug and control reasons only.
     */
    private void printData() {
    	System.out.println("No of xml operators ["+xmlOperators.size() + "]");
    	System.out.println("\n---------------------------OPERATOR DETAILS-----------------------");    	
        // iterate through the list and print the data
        Iterator it = xmlOperators.iterator();
        while(it.hasNext()) {
            SimpleOperatorSpecification currOpt = (SimpleOperatorSpecification) it.next();
            System.out.println(currOpt.toString());
        }
        System.out.println("---------------------------END OPERATOR DETAILS-----------------------");
        System.out.println("No of xml inputs '" + xmlInputs.size() + "'.");
        System.out.println("\n----------------------------------INPUT DETAILS-----------------------");
        Enumeration inputs = xmlInputs.elements();
        while(inputs.hasMoreElements()) {
        	Object x = inputs.nextElement();
        	System.out.println(x.toString());
        }    
        System.out.println("----------------------------------END INPUT DETAILS-----------------------");
    }
    
    /**
     * Parses xml file, and stores it into DOM data structures.
     * @param xmlFileName path to QM optimizer input file
     */
    private void parseXmlFile(String xmlFileName) {
        //get the factory
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        try {
            // do not resolve external entities
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setExpandEntityReferences(false);
            //Using factory get an instance of document builder
            DocumentBuilder db = dbf.newDocumentBuilder();
            //parse using builder to get DOM representation of the XML file
            dom = db.parse(xmlFileName);
        }catch(ParserConfigurationException pce) {
            pce.printStackTrace();
        }catch(SAXException se) {
            se.printStackTrace();
        }catch(IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Extract and read input data from xml (document) arranged in DOM.
     */
    private void parseDocument() {
        //get the root element
        Element docEle = dom.getDocumentElement();
        
        // read QM type
        NodeList nQM = docEle.getElementsByTagName("QueryMesh");
        // The type is read only when exactly one QueryMesh element exists. Otherwise the static
        // field keeps its current value, STATIC by default.
        if(nQM != null && nQM.getLength() == 1) {
        	Element el = (Element)nQM.item(0);
        	String qmType = el.getAttribute("type");
        	// The match is case-insensitive; any other value selects STATIC.
        	if(qmType.equalsIgnoreCase("adaptive"))
        		CURRENT_QM_TYPE = QM_TYPE.ADAPTIVE;
        	else        	
        		CURRENT_QM_TYPE = QM_TYPE.STATIC;
        }    
        
        //get a nodelist of inputs
        NodeList nl = docEle.getElementsByTagName("Input");
        if(nl != null && nl.getLength() > 0) {
            for(int i = 0 ; i < nl.getLength();i++) {
                //get the input element
                Element el = (Element)nl.item(i);
                
                //get the logical operator input object
                SimpleOperatorInputSpecification input = getXmlOperatorInput(el);
                TrainingSetCollectorOperatorInputSpecification trainingInput = getXmlTrainingSetCollectorOperatorInput(el);
               
                //add it to list
                xmlInputs.put(input.getId(), input);
                // Both tables use the same input id, so a duplicate id replaces the earlier entry
                // in each.
                xmlTrainingTupleCollectorInputs.put(input.getId(), trainingInput);
            }
        }
        
        //get a nodelist of operators
        nl = docEle.getElementsByTagName("Operator");
        if(nl != null && nl.getLength() > 0) {
            for(int i = 0 ; i < nl.getLength();i++) {
                //get the operator element
                Element el = (Element)nl.item(i);
                
                //get the logical operator object
                SimpleOperatorSpecification operator = getXmlOperator(el);
                
                //add it to list
                xmlOperators.add(operator);
            }
        }
    }

    /**
     * Converts input node from the xml document arranged in DOM to SimpleOperatorSpecification data structure
     * @param opEl Operator node from document arranged in DOM 
     * @return Logical operator object filled with input data
     */
    private SimpleOperatorSpecification getXmlOperator(Element opEl) {
    	String id = opEl.getAttribute("id");
    	String type = opEl.getAttribute("type");
    	
    	ArrayList inputs = new ArrayList();
    	Hashtable hashJoinAttributes = new Hashtable();
    	
    	NodeList nl = opEl.getElementsByTagName("OpInput");
    	if(nl != null && nl.getLength() > 0) {
    		for(int i = 0 ; i < nl.getLength();i++) {
    			Element opInput = (Element)nl.item(i);
    			String opInputId = opInput.getAttribute("id");
    			String opAttributeIdx = opInput.getAttribute("attr_idx");
    			
    			// verify input
    			SimpleOperatorInputSpecification opInputObj = (SimpleOperatorInputSpecification)xmlInputs.get(opInputId);
    			// This is checked only when assertions are enabled; otherwise an undeclared input
    			// id is still added.
    			assert(opInputObj != null);
    			inputs.add(opInputId);
    			
    			// add attribute to stream map
    			hashJoinAttributes.put(opInputId, opAttributeIdx);
    		}
    	}
    		
    	SimpleOperatorSpecification spec = new SimpleOperatorSpecification(id, type, inputs, hashJoinAttributes);
        return spec;
    }


    /**
     * Extracts node text value from Element (node) by given tag.
     * @param ele Element node (xml DOM).
     * @param tagName Tag name inside the Element.
     * @return Text value if found.
     */
    private String getTextValue(Element ele, String tagName) {
        // Uses the first matching descendant, whose first child must be its text. The result is
        // null when the tag is absent.
        String textVal = null;
        NodeList nl = ele.getElementsByTagName(tagName);
        if(nl != null && nl.getLength() > 0) {
            Element el = (Element)nl.item(0);
            textVal = el.getFirstChild().getNodeValue();
        }

        return textVal;
    }


    /**
     * Extracts node int value from Element (node) by given tag.
     * @param ele Element node (xml DOM).
     * @param tagName Element name inside the Element.
     * @return Integer value if found.
     */
    private int getIntValue(Element ele, String tagName) {
        //in production application you would catch the exception
        return Integer.parseInt(getTextValue(ele,tagName));
    }    

    /**
     * Converts input node from the xml document arranged in DOM to LogicalOperatorInput data structure
     * @param opEl Input node from document arranged in DOM 
     * @return Operator input object filled with input data
     */
    private SimpleOperatorInputSpecification getXmlOperatorInput(Element opEl) {
        String id = opEl.getAttribute("id");
        String name = opEl.getAttribute("name"); 
        String trainingTuplesFile = opEl.getAttribute("training_tuples_file");
        String statsFile = opEl.getAttribute("statistics_file");
        
        NodeList elNodeSchema = opEl.getElementsByTagName("Schema");
        // Exactly one Schema is expected; only the first is used.
        assert(elNodeSchema.getLength() == 1);
        Element elSchema = (Element)elNodeSchema.item(0);        
        Hashtable schemaAttributes = new Hashtable();
        
        NodeList nl = elSchema.getElementsByTagName("attribute");
        if(nl != null && nl.getLength() > 0) {
            for(int i = 0 ; i < nl.getLength();i++) {
                Element el = (Element)nl.item(i);
                String attrName = el.getAttribute("name");
                // The value is the 0-based position among the attributes, as text. Example:
                // attributes a, b, c give "0", "1", "2". A repeated name keeps its last position.
                schemaAttributes.put(attrName, i + "");
            }
        }
        
    	SimpleOperatorInputSpecification spec = 
    		new SimpleOperatorInputSpecification(id, name, trainingTuplesFile, statsFile, schemaAttributes);
    	
    	return spec;
    }

    /**
     * Converts input node from the xml document arranged in DOM to TrainingSetCollectorOperatorInputSpecification data structure
     * @param opEl Input node from document arranged in DOM 
     * @return Training set collector object
     */
    private TrainingSetCollectorOperatorInputSpecification getXmlTrainingSetCollectorOperatorInput(Element opEl) {
        String id = opEl.getAttribute("id");
        String name = opEl.getAttribute("name"); 
                
        NodeList elNodeSchema = opEl.getElementsByTagName("Schema");
        assert(elNodeSchema.getLength() == 1);
        Element elSchema = (Element)elNodeSchema.item(0);        
        // Attributes stay in schema order, with the raw text of type, use and is_target.
        ArrayList trainingSetAttributes = new ArrayList();
        
        NodeList nl = elSchema.getElementsByTagName("attribute");
        if(nl != null && nl.getLength() > 0) {
            for(int i = 0 ; i < nl.getLength(); i++) {
                Element el = (Element)nl.item(i);
                String attrName = el.getAttribute("name");
                String attrType = el.getAttribute("type");
                String attrBUse = el.getAttribute("use");
                String attrBIsTarget = el.getAttribute("is_target");
                
                AttributeProperties attributeProps = 
                	new AttributeProperties(attrName, attrType, attrBUse, attrBIsTarget);
                trainingSetAttributes.add(attributeProps);
            }
        }
        
    	TrainingSetCollectorOperatorInputSpecification spec = 
    		new TrainingSetCollectorOperatorInputSpecification(id, name, trainingSetAttributes); 
    	
    	return spec;
    }
    
    /**
     * Returns logical operators inputs.
     */
    public Hashtable GetAllInputs() {
    	return xmlInputs;
    }
    
    /**
     * Get query plan specification. 
     */
    public SimpleQueryPlanSpecification GetQueryPlanSpecification() {
    	return queryPlan;
    }

    /**
     * Main method.
     * 
     * @param args Command line arguments.
     */
    public static void main(String[] args) {
    	// The start solution defaults to content-driven. Only a recognised seventh argument
    	// changes it.
    	QM_SEARCH_START_SOLUTION startSolution = QM_SEARCH_START_SOLUTION.CONTENT_DRIVEN; // default
    	boolean isUserSpecifiedStartSolution = false;
    	
        System.out.println("Executing Query Mesh optimizer...");
        
        try {
        	// todo: use Apache's commons-cli
        	double timeStart = System.currentTimeMillis();
        	int num = args.length;
        	
        	if(num == 7) {
        		isUserSpecifiedStartSolution = true;
        		String inputStartSolution = args[6];
        		
        		if(inputStartSolution.equalsIgnoreCase("random"))
        			startSolution = QM_SEARCH_START_SOLUTION.RANDOM;
        		else if(inputStartSolution.equalsIgnoreCase("extreme1"))
        			startSolution = QM_SEARCH_START_SOLUTION.EXTREME_1_ROUTE;
        		else if(inputStartSolution.equalsIgnoreCase("content"))
        			startSolution = QM_SEARCH_START_SOLUTION.CONTENT_DRIVEN;
        		else if(inputStartSolution.equalsIgnoreCase("route"))
        			startSolution = QM_SEARCH_START_SOLUTION.ROUTE_DRIVEN;
        	}
        	
        	// Six or more arguments set the statistics file from args[5].
        	if(num >= 6) {
        		STATISTICS_OUTPUT_FILE = args[5];
        	}
        	
        	// With fewer than five arguments, usage is printed and the method returns before any
        	// statistics are written.
        	if(num < 5) {
        		System.out.println("USAGE:");
        		System.out.println("\tYou need to specify the name query mesh optimizer input file at the command line ");
        		System.out.println("\tYou need to specify the full enumeration (m) parameter at the command line ");
        		System.out.println("\tYou need to specify the search heuristic (SA, II) at the command line ");
        		System.out.println("\tYou need to specify the location of the QM dump file (file where QM content will be put) ");
        		System.out.println("\tYou need to specify the location of the QM query plan xml file ");
        		System.out.println("");
        		System.out.println("Optional:");
        		System.out.println("\tYou can specify a start solution 'hint' to QM optimizer, e.g:");
        		System.out.println("\t\t'random' - random start");
        		System.out.println("\t\t'extreme1' - one route for all");
        		System.out.println("\t\t'extremeN - each has individual route");
        		System.out.println("\t\t'content' - content-driven");
        		System.out.println("\t\t'route' - route-driven");
        		return;
        	}
        	
        	String inputfileName = args[0];
        	int m = 0;
        	
            String inputSearchHeuristic = args[2];
            // An unrecognised heuristic name falls back to iterative improvement without a
            // message.
            QM_SEARCH_STRATEGY searchHeuristic = QM_SEARCH_STRATEGY.ITERATIVE_IMPROVEMENT;
            
            if(inputSearchHeuristic.toLowerCase().equals("sa")) {
            	searchHeuristic = QM_SEARCH_STRATEGY.SIMULATED_ANNEALING;
            	System.out.println("Heuristic: simulated annealing");           
            }
            else if(inputSearchHeuristic.toLowerCase().equals("ii")) {
                searchHeuristic = QM_SEARCH_STRATEGY.ITERATIVE_IMPROVEMENT;
                System.out.println("Heuristic: iterated improvement");           
            }
            
            // A non-numeric m throws into the catch below, and no plan is produced.
            m = Integer.parseInt(args[1]);
            System.out.println("Upperbound of subset size for full enumeration: " + m);
        	
            QueryMeshOptimizer qmOptimizer = new QueryMeshOptimizer(inputfileName);
            GlobalQueryMesh bestQM = 
            	qmOptimizer.produceGlobalQueryMesh(searchHeuristic, m, startSolution);
            
            // time duration...
            double timeEnd = System.currentTimeMillis();
            // Wall time in ms from before parsing to the end of the search. Writing the plan is
            // not included.
            double timeDuration = timeEnd - timeStart;
            double timeDurationSec = timeDuration / 1000;
            System.out.println("\n\n\n*****************************************************************");
            System.out.println("*****************************************************************");
            System.out.println("Optimizer is done. Query mesh is produced.");
            System.out.println("Time duration [" + timeDuration + "] msecs, or [" + timeDurationSec + "] secs");
            
            // Appends "<date time> --> <ms>" to the statistics file.
            Helper.StatsWriteLineToFile(
            		STATISTICS_OUTPUT_FILE, 
            		QueryMeshOptimizer.GetCurrentDateTime() + " --> " + 
            		Double.toString(timeDuration) + 
            		"\n");
            System.out.println("Stored time in stats file");
            
            // The QM dump file gets the query mesh content: trees and routes of every stream.
            WriteToDumpFile(args[3], getGlobalQMString(bestQM));
            
            // produce the xml file
            System.out.print("Preparing data for config file...");
            
            String outputXmlPlanDirectory = args[4];
            // In the file-name timestamp, ':', ' ' and '/' become '.', giving the form
            // yyyy.MM.dd.HH.mm.ss.
            DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            //get current date time with Date()
            Date date = new Date();
            String datetime = dateFormat.format(date);
            datetime = datetime.replaceAll(":", ".");
            datetime = datetime.replaceAll(" ", ".");
            datetime = datetime.replaceAll("/", ".");
            String qmFileTimestamp = datetime; 
            // The directory is used as given, so it must end with a path separator.
            String outputXmlPlan = outputXmlPlanDirectory + "qm_query_plan_" + qmFileTimestamp + ".xml"; 
            
        	qmOptimizer.MaterializeQMSolutionIntoXmlFile(bestQM, outputXmlPlan);
        	System.out.println("Done.");
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        System.out.println("Query Mesh optimizer is all done.");
        // This also runs after a caught failure and writes whatever counts were recorded.
        QueryMeshOptimizer.GetOptimizerStatistics();
    }

    public void MaterializeQMSolutionIntoXmlFile(GlobalQueryMesh bestQM, String outputXmlPlan) {
    	// Translation of QM solution into query mesh execution plan
    	// 1) Input data that ultimately allows building a query plan:
    	//    a) query structure and signature info
    	//    b) classifier signature and extra classifier data: local QM descriptions, training examples, etc.
    	//    c) physical operators signatures info
    	double timePrepareStarted = System.currentTimeMillis();
    	
    	// 2) Create pairs: logical ID -> physical ID
    	Hashtable hashAllLogicalToPhysicalOpCombinations;
    	ArrayList allLogicalToPhysicalOpCombinations = new ArrayList();
    	
    	Hashtable hashDistinctStems = new Hashtable();
    	ArrayList operatorsDetails = new ArrayList();
    	
    	// Physical ids follow a fixed scheme: 0 is the classifier, stems take 1..n in the order
    	// first met, the root takes n+1 and training set collectors start at n+2. Keep rootOpId
    	// and startIndexTrainingSetCollectorOpIndex below in step with this counter.
    	int childInputCount = 1; // children inputs counter
    	for(int k = 0; k < xmlOperators.size(); k++) {
            SimpleOperatorSpecification opSpec = (SimpleOperatorSpecification) xmlOperators.get(k);
            // Only the first two inputs are read, so every operator needs at least two OpInput
            // elements. Any further inputs are ignored here.
            String input1ID = (String)opSpec.getInputs().get(0);
            String input2ID = (String)opSpec.getInputs().get(1);
            
            String probeAttrIdxInput1 = opSpec.getJoinAttributeIdxByInputId(input1ID) + "";
            String probeAttrIdxInput2 = opSpec.getJoinAttributeIdxByInputId(input2ID) + "";
            // A stem key is its own stream and probe attribute, followed by the partner's.
            // Example: input "A" joined on attribute 2 with "B" on attribute 0 gives "A,2|B,0" for
            // the A side and "B,0|A,2" for the B side.
            String stem1ProbeKey = input1ID + "," + probeAttrIdxInput1 + "|" + input2ID + "," + probeAttrIdxInput2;
            String stem2ProbeKey = input2ID + "," + probeAttrIdxInput2 + "|" + input1ID + "," + probeAttrIdxInput1;
	    	
	    	// input1
			String opIdVal = globalChildOpIdVal;
	    	
	    	// The queue id counter is static and advances for every operator input, even when the
	    	// stem already exists. Queue ids of created stems are therefore not always contiguous.
	    	String queueIdVal = (nextChildQueueIdVal++) + "";
	    	ChildOperatorSignature globalChildSignature1 = new ChildOperatorSignature(opIdVal, queueIdVal);
	    	ArrayList childrenOps1 = new ArrayList();
	    	childrenOps1.add(globalChildSignature1);
	    	
	    	// An equal probe key from an earlier operator reuses that stem. The
	    	// logical-to-physical pair is then recorded only for the operator that created the
	    	// stem.
	    	if(!hashDistinctStems.containsKey(stem1ProbeKey)) {
	    		// Stored as "<inputId>|<stemId>". The root loop below splits on the first '|' to
	    		// recover the stem id, so input ids must not contain '|'.
	    		hashDistinctStems.put(stem1ProbeKey, input1ID + "|" + childInputCount);
	    		
	    		// skip stem id 0 as it is reserved for classifier
	    		String stem1Id = childInputCount + "";
	    		STEMOperatorSignature stemOp = 
	    			new STEMOperatorSignature(
	    					stem1Id, input1ID, input1ID, probeAttrIdxInput1, input2ID, probeAttrIdxInput2, childrenOps1);
	    		childInputCount++;		
	    		operatorsDetails.add(stemOp);
	    		
	            // map logical operator and stream to the physical stem
	            String logicalOpIdVal = opSpec.getId();
	            String streamIdVal = input1ID;
	            String physicalOpIdVal = stem1Id;
	            LogicalOpToPhysicalOpSignature logToPhysCombination = 
	            	new LogicalOpToPhysicalOpSignature(logicalOpIdVal, streamIdVal, physicalOpIdVal);
	            allLogicalToPhysicalOpCombinations.add(logToPhysCombination);
	    	}
	    	
	    	// input2
	    	opIdVal = globalChildOpIdVal;
	    	
	    	queueIdVal = (nextChildQueueIdVal++) + "";
	    	ChildOperatorSignature globalChildSignature2 = new ChildOperatorSignature(opIdVal, queueIdVal);
	    	ArrayList childrenOps2 = new ArrayList();
	    	childrenOps2.add(globalChildSignature2);
	    	
	    	if(!hashDistinctStems.containsKey(stem2ProbeKey)) {
	    		hashDistinctStems.put(stem2ProbeKey, input2ID + "|" + childInputCount);
	    		
	    		// skip stem id 0 as it is reserved for classifier
	    		String stem2Id = childInputCount + "";
	    		STEMOperatorSignature stemOp = 
	    			new STEMOperatorSignature(
	    					stem2Id, input2ID, input2ID, probeAttrIdxInput2, input1ID, probeAttrIdxInput1, childrenOps2);
	    		childInputCount++;
	    		operatorsDetails.add(stemOp);
	    		
	            // map logical operator and stream to the physical stem
	            String logicalOpIdVal = opSpec.getId();
	            String streamIdVal = input2ID;
	            String physicalOpIdVal = stem2Id;
	            LogicalOpToPhysicalOpSignature logToPhysCombination = 
	            	new LogicalOpToPhysicalOpSignature(logicalOpIdVal, streamIdVal, physicalOpIdVal);
	            allLogicalToPhysicalOpCombinations.add(logToPhysCombination);
	    	}	    	
	    }
	    
	    // 4) Construct root query operator with classifier
    	ArrayList rootOpChildren = new ArrayList();
    	ArrayList classifierParents = new ArrayList();
	    // The Hashtable enumeration order sets the order of root children and classifier parents.
	    // It does not follow the order of the Operator elements.
	    Enumeration eHashDistinctStems = hashDistinctStems.keys();
	    // TODO: code below is very fragile (very sensitive) to input stream tags (strings), need to change
	    while(eHashDistinctStems.hasMoreElements()) {
	    	String key = (String)eHashDistinctStems.nextElement();
	    	String opInputIdAndStemId = (String)hashDistinctStems.get(key); // opInputId + "|" + stemId
	    	
	    	char[] charsOpInputIdAndStemId = opInputIdAndStemId.toCharArray();
	    	
	    	// Find stem id "|" starting position
	    	int separatorIndex = 0;
	    	// The value always holds a '|', so the inner scan stops there, with separatorIndex one
	    	// past it where the stem id begins. Example: "B|3" gives separatorIndex 2 and
	    	// childOpId "3".
	    	for(; separatorIndex < charsOpInputIdAndStemId.length; ) {
	    		while(charsOpInputIdAndStemId[separatorIndex++] != '|')
	    			;
	    		break;
	    	}
	    	
	    	// Get stem id after the separator
	    	String childOpId = "";
	    	for(int charIndex = separatorIndex; charIndex < charsOpInputIdAndStemId.length; charIndex++)
	    		childOpId = childOpId + charsOpInputIdAndStemId[charIndex];
	    	
	    	// and fill...
	    	ChildOperatorSignature childObj = new ChildOperatorSignature(childOpId, childInputCount + "");
	    	rootOpChildren.add(childObj);
	    	
	    	ParentOperatorSignature parentObj = new ParentOperatorSignature(childOpId);
	    	classifierParents.add(parentObj);
	    }
	    
	    // Each distinct stem took one id starting at 1. With 4 stems the ids are 1..4 and the root
	    // is 5.
	    String rootOpId = (hashDistinctStems.size() + 1) + ""; // because 0 is reserved for classifier, and counter starts with 1
	    
	    // 3) For each simple operator create associated local query meshes
	    ArrayList localQMSignatures = PrepareDataForOnlineClassifierConfig(bestQM);
	    
		// 5) Add child operators
		// Table: logical operator ID + stream name --> physical operator ID
	    hashAllLogicalToPhysicalOpCombinations = new Hashtable();
	    for(int b = 0; b < allLogicalToPhysicalOpCombinations.size(); b++) {
			LogicalOpToPhysicalOpSignature logToPhysCombination = 
				(LogicalOpToPhysicalOpSignature)allLogicalToPhysicalOpCombinations.get(b); 
			// The key is "<logicalOpId>|<streamId>". Only pairs that created a stem are present,
			// so a stem reused by a later operator has no entry under that operator's id.
			String key = logToPhysCombination.GetLogicalOpId() + "|" + logToPhysCombination.GetStreamId();
			hashAllLogicalToPhysicalOpCombinations.put(key, logToPhysCombination);	
		}
	    
	    Hashtable hashLogicalOperatorsWithInputsCombinations = new Hashtable();
    	Iterator it = xmlOperators.iterator();
        while(it.hasNext()) {
            SimpleOperatorSpecification currOpt = (SimpleOperatorSpecification) it.next();
            String input1 = (String)currOpt.getInputs().get(0);
            String input2 = (String)currOpt.getInputs().get(1);
            ArrayList inputStreams = new ArrayList();
            inputStreams.add(input1);
            inputStreams.add(input2);
            // Maps each logical operator id to its first two input ids in declared order. A
            // duplicate operator id keeps the last entry.
            hashLogicalOperatorsWithInputsCombinations.put(currOpt.getId(), inputStreams);
        }
        
        System.out.println("Done.");        
        
        // 6) Add Training Set Collector operators
        // Combine streams with training tuple collectors if there are training tuple collectors; if not use the raw streams
        ArrayList trainingSetCollectorOperatorsDetails = new ArrayList();
        Enumeration eXmlTrainingTupleCollectorInputs = xmlTrainingTupleCollectorInputs.keys();
        
    	// operatorsDetails holds only stems here, so size()+2 skips the classifier (0), the stems
    	// (1..n) and the root (n+1). Example: 4 stems give collector ids 6, 7, and so on.
    	int startIndexTrainingSetCollectorOpIndex = operatorsDetails.size() + 2; // start Id of children training set collector operators
    	int startIndexTrainingSetCollectorOpIndexPersistent = startIndexTrainingSetCollectorOpIndex;
    	
        // There is one collector per Input element, because parseDocument fills this table
        // alongside xmlInputs under the same ids.
        while(eXmlTrainingTupleCollectorInputs.hasMoreElements()) {
        	String key = (String)eXmlTrainingTupleCollectorInputs.nextElement();
        	TrainingSetCollectorOperatorInputSpecification inputObj = 
        		(TrainingSetCollectorOperatorInputSpecification)xmlTrainingTupleCollectorInputs.get(key);
        	
        	TrainingSetCollectorOperatorSignature physTrainingSetCollectorObj = 
        		new TrainingSetCollectorOperatorSignature(Integer.toString(startIndexTrainingSetCollectorOpIndex), 
        				"0", inputObj.GetInputName(), inputObj.GetAttributes());
        	trainingSetCollectorOperatorsDetails.add(physTrainingSetCollectorObj);        	
        	
        	startIndexTrainingSetCollectorOpIndex++;
        }
        
        // 7) Add inputs to classifier operator
        ArrayList classifierChildren = new ArrayList();
        // Raw streams feed the classifier only when no collectors exist. Both tables are filled
        // together, so that happens only when xmlInputs is empty as well.
        if(xmlTrainingTupleCollectorInputs == null || xmlTrainingTupleCollectorInputs.size() == 0) {
	        Enumeration eXmlInputs = xmlInputs.keys(); 
	    	while(eXmlInputs.hasMoreElements()) {
	        	String key = (String) eXmlInputs.nextElement();
	        	SimpleOperatorInputSpecification inputObj = (SimpleOperatorInputSpecification) xmlInputs.get(key);
	        	ClassifierInputSignature childStream = 
	        		new ClassifierInputSignature(ClassifierInputSignature.INPUT_TYPE.STREAM, 
	        				inputObj.getId(), inputObj.getInputName(), null);
	        	
	        	classifierChildren.add(childStream);
	        }
        }
        
        if(xmlTrainingTupleCollectorInputs != null && xmlTrainingTupleCollectorInputs.size() != 0) {
        	for(int i = 0; i < trainingSetCollectorOperatorsDetails.size(); i++) {
	        	TrainingSetCollectorOperatorSignature inputObj = 
	        		(TrainingSetCollectorOperatorSignature)trainingSetCollectorOperatorsDetails.get(i);
	        	
	        	ClassifierInputSignature childStream = 
	        		new ClassifierInputSignature(ClassifierInputSignature.INPUT_TYPE.OPERATOR, null, 
	        					inputObj.GetInputStreamName(), inputObj.GetOpId());
	        	classifierChildren.add(childStream);
	        }
        }
        
    	// The classifier takes id globalChildOpIdVal and is given the number of inputs and the
    	// number of root children.
    	OnlineClassifierOperatorSignature classifierSignature = 
    		new OnlineClassifierOperatorSignature(globalChildOpIdVal, xmlInputs.size() + "", rootOpChildren.size() + "", classifierParents, classifierChildren);
	    
	    double timePrepareEnded = System.currentTimeMillis();
		double timePrepareDuration = (timePrepareEnded - timePrepareStarted);		
		double timePreparationDurationSec = timePrepareDuration / 1000;
		System.out.println("Preparation duration time [" + timePrepareDuration + "]...or [" + timePreparationDurationSec + "] sec");
		
        // Produce plan
        System.out.println("Generating Query Mesh config plan...");
    	OptimizerToExecutorTranslator.GenerateConfigFile(
    			CURRENT_QM_TYPE, (ArrayList)xmlOperators, outputXmlPlan, 
    			rootOpId, rootOpChildren, operatorsDetails, classifierSignature, localQMSignatures, 
    			hashAllLogicalToPhysicalOpCombinations, hashLogicalOperatorsWithInputsCombinations, trainingSetCollectorOperatorsDetails);
    }
    
    
    /**
     * Writes one "<stream> --> <n> iterations" line per stream to the console and the statistics
     * file. Each value is parsed from its string form, so it must hold an integer.
     */
    public static void GetOptimizerStatistics() {
    	Enumeration keys = hashNumIterationsPerStream.keys();
		while(keys.hasMoreElements()) { // iterate through all streams
			String key = (String)keys.nextElement();
			int numIterations = Integer.valueOf(hashNumIterationsPerStream.get(key).toString());
			System.out.println(key + " --> " + numIterations + " iterations");
			Helper.StatsWriteLineToFile(
					STATISTICS_OUTPUT_FILE, key + " --> " + numIterations + " iterations" + 
					System.getProperty("line.separator"));
		}
    }
    
    /**
     * Return current day and time
     */
    public static String GetCurrentDateTime() {
        String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
        return sdf.format(cal.getTime());    
    }
    
    private static ArrayList PrepareDataForOnlineClassifierConfig(GlobalQueryMesh globalQM) {
    	// Write query mesh and decision trees
    	String strGlobalQM = "";
    	String NEW_LINE = System.getProperty("line.separator");
    	
    	// all local QMs
    	ArrayList localQMSignatures = new ArrayList();
		for(int i = 0; i < globalQM.localQueryMeshes.size(); i++) { // iterate through all local query meshes
			// Gather data for one local QM			
			LocalQueryMesh localQM = (LocalQueryMesh)globalQM.localQueryMeshes.get(i);
	    	
	        // .................gather data for decision tree..............................
	        Object localClassifier = localQM.getClassifier();
	        DecisionTreeID3 dtClassifier = null;
	        assert(localClassifier != null);
	        // The match is on the exact runtime class name, so an instance of a subclass of
	        // DecisionTreeID3 is not cast and dtClassifier stays null.
	        if(localClassifier.getClass().toString().equals("class edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.DecisionTreeID3")) {
	        	dtClassifier = (DecisionTreeID3)localClassifier;
	        }
	     	assert(dtClassifier != null);
	     	int nestedLevel = 1;
	     	ArrayList allLocalDTNodes = new ArrayList(); // TODO: for decisions trees instead use hashtable with "long" keys
        	String rootNodeId = "0";
        	// The static counter is reset before each local tree, so node ids restart at 1 for
        	// every local mesh. The root, "0", is added after its children.
        	DecisionTreeID3.NodeID = 1; // node id counter
        	// A failure while building node signatures is only printed. Nodes gathered so far are
        	// kept, and the root node is then absent.
        	try {
        		ArrayList childrenNodeIds = dtClassifier.prepareNodeSignatures(rootNodeId, dtClassifier.GetRoot(), allLocalDTNodes);            	
            	DecisionTreeNodeSignature nodeRoot = new DecisionTreeNodeSignature(
            			"", rootNodeId, "root", "", "", "", "", "", "", childrenNodeIds);
            	allLocalDTNodes.add(nodeRoot);
        	}
        	catch(Exception ex) {
        		System.out.println(ex.getMessage());
        	}	     	
	     	// end decision tree
	     	// ...........................tree data ready.....................................	     	
	     	
	     	// .................... gather routes and rusters data for this local query mesh ..................
	     	Hashtable<String, PhysicalRouteSignature> allLocalRoutes = new Hashtable();
	     	Hashtable hashRusterRouteIdMapping = new Hashtable();
	     	Hashtable hashCachePhysicalOrderOfPlans = new Hashtable();	     	
	     	Hashtable hashCachePhysicalOrderStrSignatureOfPlans = new Hashtable();
	     	String routeStrSignature = "";
	     	
	     	// One extra pass handles the default route. Route ids are 1-based, so the default
	     	// route gets routes.size()+1.
	     	for(int j = 0; j < localQM.getRoutes().size() + 1; j++) { // iterate through all routes, the last one is the default route
				RouteSignature routeSignature;
				QueryPlan currRoute;
				
				String rusterName = "";
				if(j == localQM.getRoutes().size()) {
					// default route
					routeSignature = localQM.getDefaultRoute();
					currRoute = routeSignature.getQueryPlan();
					rusterName = "default_route";
				}
				else {
					// regular (non-default) query meshes
					routeSignature = (RouteSignature)localQM.getRoutes().get(j);
					currRoute = routeSignature.getQueryPlan();
					rusterName = routeSignature.getRuster();
		    	}
				String routeId = (j + 1) + "";
				strGlobalQM += "<Route id=\"" + routeId + "\" value=\"" + currRoute.toString() + "\" ruster=\"" + rusterName + "\">" + NEW_LINE;
		    	
		    	// ............... serialize logical plan of the route and translate it to physical ................
		    	Hashtable physicalOpOrder = new Hashtable();
		    	// 1. Unwind signature
		    	Hashtable hashUnwindPlan;
		    	// 2. Order operators by signature length to get the join order
		    	if(!hashCachePhysicalOrderOfPlans.containsKey(currRoute.toString())) {
		    		hashUnwindPlan = new Hashtable();    	
		    		UnwindPlan(hashUnwindPlan, currRoute.getRoot());
					// table with clear view where physical join order should be
					Hashtable hashOpOrder = new Hashtable();
					Set keys = hashUnwindPlan.keySet();					
					Object[] strKeys = keys.toArray();
					for(int q = 0; q < keys.size(); q++) {
						String key = (String)strKeys[q];
						OperatorSignature opSignature = (OperatorSignature)hashUnwindPlan.get(key);
						
						// get key size
						String order = "";
						// Key length stands for the join's level in a left-deep plan. The mapping
						// assumes each level adds three characters to "(" + left + right + ")", so
						// 4 is the bottom join and 31 the tenth. Keys of equal length share an
						// order and the later one wins. Any other length maps to an empty order.
						if(key.length() == 4)
							order = "1";
						else if(key.length() == 7)
							order = "2";
						else if(key.length() == 10)
							order = "3";
						else if(key.length() == 13)
							order = "4";
						else if(key.length() == 16)
							order = "5";
						else if(key.length() == 19)
							order = "6";
						else if(key.length() == 22)
							order = "7";
						else if(key.length() == 25)
							order = "8";
						else if(key.length() == 28)
							order = "9";
						else if(key.length() == 31)
							order = "10";
								
						hashOpOrder.put(order, opSignature);				
					}
					
					// now iterate through data and put it through nice formatted XML file
					for(int q = 1; q <= hashOpOrder.size(); q++) {
						OperatorSignature opSignature = (OperatorSignature)hashOpOrder.get(q + "");
						strGlobalQM += "<Operator>" + NEW_LINE;
						strGlobalQM += "<Input>" + opSignature.leftChild + "</Input>" + NEW_LINE;
						strGlobalQM += "<Input>" + opSignature.rightChild + "</Input>" + NEW_LINE;
						strGlobalQM += "</Operator>" + NEW_LINE;
						
						String order = q + "";
						// Resolves the logical operator whose two inputs match this join's
						// children. The result is "" when none matches.
						String opID = GetOpIdBasedOnInputs(opSignature.leftChild, opSignature.rightChild);
						if(opID == "") {
							System.out.println();
						}
						physicalOpOrder.put(order, opID);
						
						// to compare in the routes domain
						routeStrSignature += order + "->" + opID + "|";
					}
					
					strGlobalQM += "</Route>" + NEW_LINE;
					
					// cache plan in physical order
					hashCachePhysicalOrderOfPlans.put(currRoute.toString(), physicalOpOrder);
					// cache plan in physical order (str signature)
					hashCachePhysicalOrderStrSignatureOfPlans.put(currRoute.toString(), routeStrSignature);
		    	}
		    	else {
		    		// this plan was already translated to physical order, use the cached result
		    		physicalOpOrder = (Hashtable)hashCachePhysicalOrderOfPlans.get(currRoute.toString());
		    		routeStrSignature = (String)hashCachePhysicalOrderStrSignatureOfPlans.get(currRoute.toString());
		    	}
		    	
		    	boolean isDefaultRoute = false;
		    	if(rusterName.equalsIgnoreCase("default_route"))
		    		isDefaultRoute = true;
		    	else
		    		isDefaultRoute = false;
		    
		    	PhysicalRouteSignature physRouteSignature = new PhysicalRouteSignature(
		    		routeId, rusterName, currRoute.toString(), physicalOpOrder, isDefaultRoute);
		    	// Routes with the same physical signature are merged. The first one keeps its id,
		    	// and each later ruster name is mapped to that id.
		    	if(!allLocalRoutes.containsKey(routeStrSignature)) {
					allLocalRoutes.put(routeStrSignature, physRouteSignature);					
					hashRusterRouteIdMapping.put(rusterName, routeId);
		    	}
		    	else {
		    		PhysicalRouteSignature alreadyExistingRoute = allLocalRoutes.get(routeStrSignature);
		    		String alreadyExistingRouteId = alreadyExistingRoute.GetRouteId();
		    		hashRusterRouteIdMapping.put(rusterName, alreadyExistingRouteId);
		    		
		    		// Edge case... if default route plan had the same signature as one of the ruster plans
		    		if(isDefaultRoute) {
		    			alreadyExistingRoute.SetDefaultRoute(isDefaultRoute);
		    		}
		    	}
				
				// clean up		    	
		    	routeStrSignature = "";
	     	}		    	
	     	// ....................................... end route..........................................
	     	
	     	LocalQMSignature localQMSignature = 
    			new LocalQMSignature(localQM.getStreamId(), 
    				allLocalDTNodes, allLocalRoutes, hashRusterRouteIdMapping);
	     	localQMSignatures.add(localQMSignature);
		}
		
		return localQMSignatures;
	}
    
    /**
     * Finds the logical operator id for a join from its child labels. A right label longer than
     * two characters is treated as the composite side and moved to the left. A match needs the
     * right label to equal one input id exactly and the left label to contain the other.
     */
    private static String GetOpIdBasedOnInputs(String leftChild, String rightChild) {
    	String opId = "";
    	
    	if(rightChild.length() > 2) {
    		String temp = leftChild;
    		leftChild = rightChild;
    		rightChild = temp;
    	}
    	
    	Iterator it = xmlOperators.iterator();
        while(it.hasNext()) {
            SimpleOperatorSpecification currOpt = (SimpleOperatorSpecification) it.next();
            String input1 = (String)currOpt.getInputs().get(0);
            String input2 = (String)currOpt.getInputs().get(1);
            
            if(input1.equals(rightChild)) {
            	if(leftChild.contains(input2)) {
            		opId = currOpt.getId();
            		return opId;
            	}
            }
            else if(input2.equals(rightChild)) {
            	if(leftChild.contains(input1)) {
            		opId = currOpt.getId();
            		return opId;
            	}
            }
        }
    	
    	return opId;   	
    }
    
    private static void GetTotalNumberOfPhysicalOperators(GlobalQueryMesh globalQM, Hashtable hashPhysOperators) {
    	for(int i = 0; i < globalQM.localQueryMeshes.size(); i++) { // iterate through all local query meshes
			LocalQueryMesh localQM = (LocalQueryMesh)globalQM.localQueryMeshes.get(i);
	     	
	     	// .................... gather routes data for this query mesh ..................
	     	
	     	for(int j = 0; j < localQM.getRoutes().size(); j++) { // iterate through all routes
				RouteSignature routeSignature;
				QueryPlan currRoute;
				
				String rusterName = "";
				routeSignature = (RouteSignature)localQM.getRoutes().get(j);
				currRoute = routeSignature.getQueryPlan();;
				rusterName = routeSignature.getRuster();
		    	
		    	// ............... serialize logical plan of the route and translate it to physical ................
		    	// 1. Unwind signature
		    	Hashtable hashUnwindPlan = new Hashtable();    				    	
				UnwindPlan(hashUnwindPlan, currRoute.getRoot());
				// table with clear view where physical join order should be
				Hashtable hashOpOrder = new Hashtable();
				Set keys = hashUnwindPlan.keySet();					
				Object[] strKeys = keys.toArray();
				for(int q = 0; q < keys.size(); q++) {
					String key = (String)strKeys[q];
					OperatorSignature opSignature = (OperatorSignature)hashUnwindPlan.get(key);
					
					// get key size
					String order = "";
					if(key.length() == 4)
						order = "1";
					else if(key.length() == 7)
						order = "2";
					else if(key.length() == 10)
						order = "3";
					else if(key.length() == 13)
						order = "4";
					else if(key.length() == 16)
						order = "5";
					else if(key.length() == 19)
						order = "6";
					else if(key.length() == 22)
						order = "7";
					else if(key.length() == 25)
						order = "8";
					else if(key.length() == 28)
						order = "9";
					else if(key.length() == 31)
						order = "10";
							
					hashOpOrder.put(order, opSignature);				
				}
				
				for(int q = 1; q <= hashOpOrder.size(); q++) {
					OperatorSignature opSignature = (OperatorSignature)hashOpOrder.get(q + "");						
				}				
		    }		    	
	     	// ....................................... end route..........................................
		}
    }
    
    /**
     * Appends the text plus a line break, creating the file if absent. Errors are printed to
     * stderr and not thrown.
     */
    public static void WriteToDumpFile(String fileLocation, String stringToWrite) {
		try {
			FileWriter fstream = new FileWriter(fileLocation, true);
			BufferedWriter out = new BufferedWriter(fstream);
			out.write(stringToWrite);
			out.newLine();
			out.close();
		} catch (Exception e) {
			System.err.println("Error: " + e.getMessage());
		}
	}
    
    /**
     * Renders each local mesh with its decision tree and its non-default routes, numbering meshes
     * and routes from 1. The join order uses the same key-length mapping, here up to order 10.
     */
    public static String getGlobalQMString(GlobalQueryMesh globalQM) {
    	// Write query mesh and decision trees
    	String strGlobalQM = "";
    	assert(globalQM != null);
    	String NEW_LINE = System.getProperty("line.separator");
    	strGlobalQM += "<GlobalQueryMesh>" + NEW_LINE;
	    for(int i = 0; i < globalQM.localQueryMeshes.size(); i++) { // iterate through all local query meshes
			strGlobalQM += "<!-- Local Query Mesh " + (i + 1) + " -->" + NEW_LINE;
			strGlobalQM += "<LocalQueryMesh id=\"" + (i + 1) + "\">" + NEW_LINE;
			LocalQueryMesh localQM = (LocalQueryMesh)globalQM.localQueryMeshes.get(i);
	    	
	        // .................gather data for decision tree..............................
	        Object localClassifier = localQM.getClassifier();
	        DecisionTreeID3 dtClassifier = null;
	        assert(localClassifier != null);
	        if(localClassifier.getClass().toString().equals("class edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.DecisionTreeID3")) {
	        	dtClassifier = (DecisionTreeID3)localClassifier;
	        }
	     	assert(dtClassifier != null);
	     	strGlobalQM += "<!---------------------Decision Tree " + (i + 1) + "-------------------------------->" + NEW_LINE;
	     	int nestedLevel = 1;
	     	strGlobalQM += "<DecisionTree>" + NEW_LINE;
	     	strGlobalQM += dtClassifier.printXmlTree(dtClassifier.GetRoot(), nestedLevel + "");
	     	strGlobalQM += "</DecisionTree>" + NEW_LINE;
	     	// end decision tree
	     	// ...........................tree data ready.....................................	     	
	     	
	     	// .................... gather routes data for this query mesh ..................
	     	
	     	for(int j = 0; j < localQM.getRoutes().size(); j++) { // iterate through all routes
	     		strGlobalQM += "<!---------------------Route " + (j + 1) + "----------------------------->" + NEW_LINE;
				RouteSignature routeSignature = (RouteSignature)localQM.getRoutes().get(j);
				QueryPlan currRoute = routeSignature.getQueryPlan();;
				String rusterName = routeSignature.getRuster();
		    	strGlobalQM += "<Route id=\"" + (j + 1) + "\" value=\"" + currRoute.toString() + "\" ruster=\"" + rusterName + "\">" + NEW_LINE;
		    	
		    	// ............... serialize logical plan of the route ................
		    	// 1. Unwind signature
		    	Hashtable hashUnwindPlan = new Hashtable();    				    	
				UnwindPlan(hashUnwindPlan, currRoute.getRoot());
				// table with clear view where physical join order should be
				Hashtable hashOpOrder = new Hashtable();
				Set keys = hashUnwindPlan.keySet();					
				Object[] strKeys = keys.toArray();
				for(int q = 0; q < keys.size(); q++) {
					String key = (String)strKeys[q];
					OperatorSignature opSignature = (OperatorSignature)hashUnwindPlan.get(key);
					
					// get key size
					String order = "";
					if(key.length() == 4)
						order = "1";
					else if(key.length() == 7)
						order = "2";
					else if(key.length() == 10)
						order = "3";
					else if(key.length() == 13)
						order = "4";
					else if(key.length() == 16)
						order = "5";
					else if(key.length() == 19)
						order = "6";
					else if(key.length() == 22)
						order = "7";
					else if(key.length() == 25)
						order = "8";
					else if(key.length() == 28)
						order = "9";
					else if(key.length() == 31)
						order = "10";
							
					hashOpOrder.put(order, opSignature);				
				}
				
				// now iterate through data and put it through nice formatted XML file
				for(int q = 1; q <= hashOpOrder.size(); q++) {
					OperatorSignature opSignature = (OperatorSignature)hashOpOrder.get(q + "");
					strGlobalQM += "<Operator>" + NEW_LINE;
					strGlobalQM += "<Input>" + opSignature.leftChild + "</Input>" + NEW_LINE;
					strGlobalQM += "<Input>" + opSignature.rightChild + "</Input>" + NEW_LINE;
					strGlobalQM += "</Operator>" + NEW_LINE;						
				}				
		    	strGlobalQM += "</Route>" + NEW_LINE;
		    }		    	
	     	// ....................................... end route..........................................
	     	
	    	strGlobalQM += "</LocalQueryMesh>" + NEW_LINE;
		}
	    strGlobalQM += "</GlobalQueryMesh>" + NEW_LINE;
    	
		return strGlobalQM;
    }
    
    /**
     * Transforms plan associated with a signature into a table format
     */
    public static void UnwindPlan(Hashtable hashPlan, Node plan) {
    	//1. Take all children off the route table 
		//e.g. (((((((1 8) 3) 4) 5) 6) 7) 2)
    	// assuming binary operators
    	if(plan.getChild(0) != null) {
    		if(plan.getChild(0) instanceof BinaryJoinNodeImpl)
    			UnwindPlan(hashPlan, (Node)plan.getChild(0));
    		else if(plan.getChild(0) instanceof Node)
    			UnwindPlan(hashPlan, (Node)plan.getChild(0));
    	}
    	
    	if(plan.getChild(1) != null) {
    		if(plan.getChild(1) instanceof BinaryJoinNodeImpl )
    			UnwindPlan(hashPlan, (Node)plan.getChild(1));
    		else if(plan.getChild(1) instanceof Node)
    			UnwindPlan(hashPlan, (Node)plan.getChild(1));
    	}
    	
    	// 2. From a bottom up, add in a table a signature - two children
    	String leftChildLabel = "";
    	if(plan.getChild(0) != null)
    		leftChildLabel = plan.getChild(0).toString();
    	
    	String rightChildLabel = "";
    	if(plan.getChild(1) != null)
    		rightChildLabel = plan.getChild(1).toString();
    	
		OperatorSignature opSignature = new OperatorSignature(leftChildLabel, rightChildLabel);
		String key = "(" + leftChildLabel + rightChildLabel + ")";
		if(!key.equalsIgnoreCase("()"))
			hashPlan.put(key, opSignature);
		
		if(key.startsWith("&"))
			key = rightChildLabel;
    }
    

	/**
	 * Produces local query mesh for the given input stream.
	 * @param input Input stream specification.
	 * @param heuristic Search strategy.
	 * @param mVal Upper bound of subset size for full enumeration.
	 * @param startSolution Start solution hint.
	 * @return Produced local query mesh.
	 */
    public LocalQueryMesh produceLocalQueryMesh(SimpleOperatorInputSpecification input, 
    		QM_SEARCH_STRATEGY heuristic, int mVal, QM_SEARCH_START_SOLUTION startSolution) {
    	String tabs = "\t";
    	
        LocalQueryMesh streamQM;
        streamQM = new LocalQueryMesh(input.getId()); 
        double totalQueryMeshCost = 0.0;
    	
        int numTrainingTuples = input.getNumTrainingTuples();
        System.out.println(tabs + "# of training tuples: " + numTrainingTuples);
        
        // Create the training tuple IDs set
        S<String> trainingTupleIds = 
        	new S<String>(new String[0]);
        // Training tuple ids are the strings "1".."n".
        for(int i = 1; i <= numTrainingTuples; i++) {
        	trainingTupleIds.add(i + "");
        }
        
        // TODO: find a mathematical formula to find M value!
        
        // Enumerate all partitions to search 
        ArrayList allPartitions = new ArrayList();        
        int enumerationBound = mVal;
        // m = 0 skips enumeration and passes an empty partition list. Any other value collects
        // partitions for every subset count from n down to 0; m itself does not cap that range
        // here.
        if(enumerationBound != 0) {
	        for(int i = numTrainingTuples; i >= 0; i--) {
	        	ArrayList currSubsets = trainingTupleIds.partitionsBySubsetCount(i);
	        	
	        	System.out.println(tabs + "partitions by k  (" + currSubsets.size() + "): " + 
	        			currSubsets);
	        	allPartitions.addAll(currSubsets);
	        }
        }
        
        // Start searching
        HybridSearch search = new HybridSearch();
        // The search result replaces the empty streamQM created above.
        streamQM = search.runSearchQM(
        		heuristic, startSolution, input, input.getTrainingTuples(), allPartitions, xmlOperators, xmlInputs, enumerationBound);
        
        return streamQM;
    }
    
    /**
     * Removes all files from the working directory.
     */
    public void cleanWorkingDirectory() {
    	// File.list returns null for a missing path; the directory is then made, with nothing to
    	// remove.
    	File dir = new File(WORKING_DIRECTORY);
        String[] info = dir.list();
        if(info == null) {
        	dir.mkdirs();
        	return;
        }
        for(int i = 0; i < info.length; i++)
        {
                File file = new File(WORKING_DIRECTORY + info[i]);
                System.out.println("Removed: " + file.getPath());
                
                try {
                	file.delete();
                }
                catch(Exception ex) {
                	System.err.println("Couldn't remove: " + file.getPath());
                	System.err.println(ex.getMessage());
                }
        }
    }
    
	/**
	 * Produces global query mesh.
     * @param heuristic Search strategy.
     * @param m Upper bound of subset size for full enumeration.
     * @param startSolution Start solution hint.
     * @return Produced global query mesh.
     */
    public GlobalQueryMesh produceGlobalQueryMesh(
    		QM_SEARCH_STRATEGY heuristic, int m, QM_SEARCH_START_SOLUTION startSolution) {
        // One local mesh is built per input, added in Hashtable enumeration order rather than file
        // order.
        GlobalQueryMesh bestQM = new GlobalQueryMesh();
        
        // clean working directory        
        System.out.println("Cleaning up working directory...");
        // The working directory is emptied before every search.
        cleanWorkingDirectory(); 
        
        // print search shell inputs
        System.out.println("Optimizer inputs:");
        System.out.println("\tsearch strategy: " + heuristic.toString());
        System.out.println("\tvalue of m: " + m);        
        System.out.println("\tstart solution: " + startSolution);        
                
        // Get all inputs available to optimizer
        Hashtable allInputs = GetAllInputs();
        Enumeration e = allInputs.elements();
        
        // Create local query meshes
        System.out.println("\nCreating local query meshes...");
        int qmCount = 0;
        while (e.hasMoreElements()) {
        	// Create local query mesh for current input
        	qmCount++;
        	System.out.println("\n\n*************************************************************************************************");
        	System.out.println("*************************************************************************************************");
	        SimpleOperatorInputSpecification currInput = 
	        	(SimpleOperatorInputSpecification) e.nextElement();
	        System.out.println("\n--------------------QUERY MESH [" + qmCount + "], Stream [" + currInput.getId() + "]" + 
	        		"------------------------");
	        LocalQueryMesh streamQM = 
	            this.produceLocalQueryMesh(currInput, heuristic, m, startSolution);
	        bestQM.addQM(streamQM);
        }
        
        System.out.println("\n\n************************* DONE *************************************************************");
        return bestQM;
    }
}
