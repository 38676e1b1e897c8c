/*
 * Runs one self-tuning pass over a query mesh on its own thread and hands any resulting
 * recommendation to a later physical migration step. DoQMTuning reads per-stream old and new tuple
 * samples and per-operator exploitation statistics from static tables on
 * DistributedExecutionController, passes them to the analyzer for virtual and real concept drift
 * tests, and stores any recommendation other than NONE back in that controller's static fields.
 * DoPhysicalMigration later reads that stored recommendation, asks the actuator to apply it, and
 * then makes every collector's and join operator's new statistics its old statistics. Static
 * helpers write per-stream training-set and statistics-sample text files into a named subdirectory
 * and rewrite the optimizer input XML so that each Input element points at files with those same
 * names.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.selftuning;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;

import edu.wpi.cs.dsrg.STeM.STeMJoinProbeOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.Helper;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.HistogramBuilderOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.SampleStatsCollectorOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.OnlineClassifierOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.DistributedExecutionController;
import edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.SelfTuningQueryMeshExecutionController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class STQM extends Thread
{	
	/**
	 * Shared by all instances and incremented once at the end of every DoPhysicalMigration call,
	 * whether or not an adaptation was attempted.
	 */
	static int countSTQMExecutions = 0;
	
	private STQM_Monitor stqmMonitor;
	private STQM_Analyzer stqmAnalyzer;
	private STQM_Actuator stqmActuator;
	
	/**
	 * Comes from Helper.GetPath given an absolute Windows path and a bare file name.
	 * UpdateOptimizerInputXmlFileWithLatestSettings both parses this file and overwrites it in
	 * place.
	 */
	public static String OPTIMIZER_INPUT_XML_FILE = Helper.GetPath("C:\\Users\\devuser\\workspace\\Raindrop\\resources\\SelfTuningQueryMesh\\optimizer_input.xml", "optimizer_input.xml");
	
	/**
	 * Root directories for generated files. The file-creation helpers append a subdirectory name
	 * and File.separator to them, and the XML update builds the same paths, so both must be given
	 * matching subdirectory names.
	 */
	public static String OPTIMIZER_TRAINING_SETS_DIR = Helper.GetPath("C:\\DEVUSER\\Research\\QueryMesh\\training_sets\\", "training_sets/");
	public static String OPTIMIZER_STATISTICS_SAMPLES_DIR = Helper.GetPath("C:\\DEVUSER\\Research\\QueryMesh\\statistics_samples\\", "statistics_samples/");
	public static String QM_SOLUTIONS_DIR = Helper.GetPath("C:\\DEVUSER\\Research\\QueryMesh\\qm_solutions\\", "qm_solutions/");
	public static String NEW_QM_XML;
	public static String NEW_CLASSIFIER_XML;
	public static Hashtable NEW_ROUTES;
	
	SelfTuningQueryMeshExecutionController currExecutionController;
	
	/**
	 * The actuator gets the same execution controller that this instance keeps, so adaptations act
	 * on the controller that started the tuning.
	 */
	public STQM(SelfTuningQueryMeshExecutionController executionControllerVal)
	{	
		this.currExecutionController = executionControllerVal;
		
		this.stqmMonitor = new STQM_Monitor();
		this.stqmAnalyzer = new STQM_Analyzer();
		this.stqmActuator = new STQM_Actuator(this.currExecutionController);
	}
	
	/**
	 * Takes the shared sample and statistics tables and the classifier reference from
	 * DistributedExecutionController at the moment the thread starts, not when it is constructed.
	 */
	public void run()
	{
		Hashtable hashSTQMDataSamplesGlobalStorage = DistributedExecutionController.hashSTQMDataSamplesGlobalStorage;
		Hashtable hashSTQMExecutionStatisticsSamplesGlobalStorage = DistributedExecutionController.hashSTQMExecutionStatisticsSamplesGlobalStorage;
		Hashtable hashSTQMRouteSignaturesGlobalStorage = DistributedExecutionController.hashSTQMRouteSignaturesGlobalStorage;
		OnlineClassifierOperatorImp OnlineClassifierRef = DistributedExecutionController.OnlineClassifierRef;
		
		DoQMTuning(hashSTQMDataSamplesGlobalStorage, hashSTQMExecutionStatisticsSamplesGlobalStorage, hashSTQMRouteSignaturesGlobalStorage, OnlineClassifierRef);
	}
	
	/**
	 * Gathers the samples, runs drift detection, and records the outcome in
	 * DistributedExecutionController. It only publishes a recommendation; applying it is left to
	 * DoPhysicalMigration.
	 */
	public void DoQMTuning(Hashtable hashSTQMDataSamplesGlobalStorage, Hashtable hashSTQMExecutionStatisticsSamplesGlobalStorage, Hashtable hashSTQMRouteSignaturesGlobalStorage, OnlineClassifierOperatorImp OnlineClassifierRef)
	{
		STQM_Analyzer.STQM_VCD_METHOD vcdMethod = STQM_Analyzer.STQM_VCD_METHOD.SIGNATURE_BASED; // virtual concept drift detection method
		STQM_Analyzer.STQM_RCD_METHOD rcdMethod = STQM_Analyzer.STQM_RCD_METHOD.NUMBER_OF_AFFECTED_ROUTES; // real concept drift detection method
		
		Hashtable hashSamplesPerStream = new Hashtable(); // hashSamplesPerStream Key = streamId, Value=StreamOldAndNewSamples
		Hashtable hashSamplesPerOperator = new Hashtable(); // hashSamplesPerOperator Key = operatorId, Value = Hashtable with new operator exploitation statistics per route
		
		System.out.println("");
		System.out.println("--- STARTING STQM TUNER ---");
		Helper.WriteToFile(Helper.LOG_FILE, System.getProperty("line.separator") + "----------------------------------------------------------------");
		Helper.WriteToFile(Helper.LOG_FILE, Helper.GetCurrentTimeString() + ": " + "--- STARTING STQM TUNER --- ");
		
		// ---- PUT ALL DATA SAMPLES AND EXECUTION STATISTICS SAMPLES IN ONE PLACE, FOR CONVENIENT TESTS -----
		Helper.WriteToFile(Helper.LOG_FILE, Helper.GetCurrentTimeString() + ": " + "--- Getting all data samples --- ");
		// Keys are turned back into int through toString and parseInt, and get(key) autoboxes to
		// Integer. The lookup therefore finds an entry only if the table's keys are Integer
		// objects.
		Enumeration e = hashSTQMDataSamplesGlobalStorage.keys();
        while( e.hasMoreElements() )
        {
        	int key = Integer.parseInt(e.nextElement().toString());
        	DataSampleStorage ds = (DataSampleStorage)hashSTQMDataSamplesGlobalStorage.get(key);
        	// The collector operator owns both samples. The lists are taken from it as they are at
        	// this moment, while the stream may still be feeding it.
        	TrainingTupleCollectorOperatorImp physOp = ds.GetOp();
        	ArrayList oldSample = physOp.GetOldTuplesSample();
        	ArrayList newSample = physOp.GetNewTuplesSample();
        	
        	StreamOldAndNewSamples ss = new StreamOldAndNewSamples();
        	ss.SetNewSamples(newSample);
        	ss.SetOldSamples(oldSample);
        	
        	// A stream id that already exists in hashSamplesPerStream is overwritten. Each storage
        	// key appears once per enumeration, though, so every stream gets exactly one entry.
        	hashSamplesPerStream.put(key, ss);
        }
        
        Helper.WriteToFile(Helper.LOG_FILE, Helper.GetCurrentTimeString() + ": " + "--- Getting all execution statistics --- ");
        e = hashSTQMExecutionStatisticsSamplesGlobalStorage.keys();
        while (e.hasMoreElements())
        {
        	int key = Integer.parseInt(e.nextElement().toString());
        	
        	if (key == 0) // operator 0 is skipped
        	{
        		continue;
        	}
        	
        	ExecutionStatisticsSampleStorage es = (ExecutionStatisticsSampleStorage)hashSTQMExecutionStatisticsSamplesGlobalStorage.get(key);
        	// The cast requires every non-zero entry to wrap a STeMJoinProbeOperatorImp. Any other
        	// operator type throws ClassCastException and ends the tuning pass.
        	STeMJoinProbeOperatorImp physOp = (STeMJoinProbeOperatorImp) es.GetOp();
        	Hashtable hashNewSTQMRusterExploitationStatisticsLocalStorage = physOp.GetNewOperatorExploitationStatisticsPerRuster();
        	
        	// Stores the operator's own per-route statistics table by reference under the operator
        	// id, keyed the same way as the source storage.
        	hashSamplesPerOperator.put(key, hashNewSTQMRusterExploitationStatisticsLocalStorage);
        }
        // ---- END: PUT ALL DATA SAMPLES AND EXECUTION STATISTICS SAMPLES IN ONE PLACE, FOR CONVENIENT TESTS -----

		Helper.WriteToFile(Helper.LOG_FILE, Helper.GetCurrentTimeString() + ": " + "--- Testing data for concept drifts --- ");
		
		// resulting Hashtable hashVirtualConceptDriftResults (Key = StreamId, Value = true/false:vc-drift present / vc-drift absent)
        Hashtable hashVirtualConceptDriftResults = new Hashtable(); 
		// resulting Hashtable hashRealConceptDriftResults (Key = operatorId, Value = true/false:rc-drift present / rc-drift absent)
        Hashtable hashRealConceptDriftResults = new Hashtable();
        
		// Both result tables are filled in by the analyzer; they are empty before this call. The
		// vcd and rcd method choices fixed above decide how each drift is judged.
		this.stqmAnalyzer.DoQMAnalysis(hashSamplesPerStream, hashSamplesPerOperator, hashSTQMRouteSignaturesGlobalStorage, OnlineClassifierRef, vcdMethod, rcdMethod, hashVirtualConceptDriftResults, hashRealConceptDriftResults);
		
        // The count is the number of result values whose string form equals "true" in any case,
        // and size() is the total number of tested streams or operators. For example, results
        // {1:true, 2:false, 3:TRUE} log "2 (out of 3)".
        Helper.WriteToFile(Helper.LOG_FILE, Helper.GetCurrentTimeString() + ": " + "--- " + this.countNumVirtualConceptDrifts(hashVirtualConceptDriftResults) + " (out of " + hashVirtualConceptDriftResults.size() + ") virtual concept drifts --- ");
		Helper.WriteToFile(Helper.LOG_FILE, Helper.GetCurrentTimeString() + ": " + "--- " + this.countNumRealConceptDrifts(hashRealConceptDriftResults) + " (out of " + hashRealConceptDriftResults.size() + ") real concept drifts --- ");
		
		Helper.WriteToFile(Helper.LOG_FILE, Helper.GetCurrentTimeString() + ": " + "--- Producing recommendations based on concept drifts --- ");
		
		// returns recommendations regarding what physical changes of QM should be done (NONE if no change)
		STQM_Analyzer.STQM_TUNING_RECOMMENDATIONS currentRecommendations = this.stqmAnalyzer.MakeQMRecommendations(hashSTQMDataSamplesGlobalStorage, hashVirtualConceptDriftResults, hashRealConceptDriftResults);
		
		Helper.WriteToFile(Helper.LOG_FILE, Helper.GetCurrentTimeString() + ": " + "--- Done producing recommendations --- ");
        
        // A NONE result leaves the migration flag and any earlier recommendation as they were; it
        // does not reset them to false or NONE.
        if (currentRecommendations != STQM_Analyzer.STQM_TUNING_RECOMMENDATIONS.NONE)
        {
        	DistributedExecutionController.bIsSTQMDoPhysicalMigration = true;
        	DistributedExecutionController.currentPhysicalRecommendations = currentRecommendations;
        }
        
        // The timestamp and the executing flag are updated on every pass, with or without a
        // recommendation. The flag is cleared last, after everything else this pass publishes has
        // been set.
        DistributedExecutionController.stqmLastTime = System.currentTimeMillis();
        
        DistributedExecutionController.bIsSTQMExecuting = false;
	}
	
	/**
	 * The recommendation is read from
	 * DistributedExecutionController.currentPhysicalRecommendations, not passed in. DoQMTuning
	 * must therefore have stored one earlier, or a value left from a previous pass is used.
	 */
	public void DoPhysicalMigration(Hashtable hashSTQMDataSamplesGlobalStorage, Hashtable hashSTQMExecutionStatisticsSamplesGlobalStorage, OnlineClassifierOperatorImp OnlineClassifierRef)
	{
		STQM_Analyzer.STQM_TUNING_RECOMMENDATIONS currentRecommendations = DistributedExecutionController.currentPhysicalRecommendations;
        if (currentRecommendations != STQM_Analyzer.STQM_TUNING_RECOMMENDATIONS.NONE)
		{
			Helper.WriteToFile(Helper.LOG_FILE, Helper.GetCurrentTimeString() + ": " + "--- Performing physical adaptation of QM --- ");
			
			// The success flag is only logged. It does not decide whether the statistics roll
			// forward below.
			boolean isAdaptationSuccessfull = this.stqmActuator.ExecuteQMAdaptivity(currentRecommendations, OnlineClassifierRef);
			
			Helper.WriteToFile(Helper.LOG_FILE, Helper.GetCurrentTimeString() + ": " + "--- Finished adaptation. Was adaptation successful? [" + isAdaptationSuccessfull + "] --- ");
			
			// Old statistics are replaced only when an adaptation was attempted. When the
			// recommendation is NONE, the old baselines are kept for the next drift comparison.
			this.MakeNewStatisticsToBeOldStatistics(hashSTQMDataSamplesGlobalStorage, hashSTQMExecutionStatisticsSamplesGlobalStorage);
		}
		else
		{
			Helper.WriteToFile(Helper.LOG_FILE, Helper.GetCurrentTimeString() + ": " + "--- NOT performing physical adaptation of QM --- ");
			Helper.WriteToFile(Helper.LOG_FILE, Helper.GetCurrentTimeString() + ": " + "--- REASON, recommendations = " + currentRecommendations + " --- ");
		}
        
        System.out.println("");
		System.out.println("--- ENDED STQM TUNER --");
		
		countSTQMExecutions++;
	}
	
	/**
	 * Walks the same two storage tables in the same way as the gathering loops in DoQMTuning,
	 * including the skip of operator 0, so exactly the collectors and join operators that were
	 * sampled get their new statistics turned into old ones.
	 */
	private void MakeNewStatisticsToBeOldStatistics(Hashtable hashSTQMDataSamplesGlobalStorage, Hashtable hashSTQMExecutionStatisticsSamplesGlobalStorage)
	{
		Enumeration e = hashSTQMDataSamplesGlobalStorage.keys();
        while( e.hasMoreElements() )
        {
        	int key = Integer.parseInt(e.nextElement().toString());
        	DataSampleStorage ds = (DataSampleStorage)hashSTQMDataSamplesGlobalStorage.get(key);
        	TrainingTupleCollectorOperatorImp physOp = ds.GetOp();
        	
        	physOp.MakeNewSampleToBeOldSample();
        }
        
        e = hashSTQMExecutionStatisticsSamplesGlobalStorage.keys();
        while (e.hasMoreElements())
        {
        	int key = Integer.parseInt(e.nextElement().toString());
        	
        	if (key == 0) // operator 0 is skipped
        	{
        		continue;
        	}
        	
        	ExecutionStatisticsSampleStorage es = (ExecutionStatisticsSampleStorage)hashSTQMExecutionStatisticsSamplesGlobalStorage.get(key);
        	
        	STeMJoinProbeOperatorImp physOp = (STeMJoinProbeOperatorImp) es.GetOp();
        	// The same cast rule applies here as in DoQMTuning: a non-zero entry that does not
        	// wrap a STeMJoinProbeOperatorImp throws ClassCastException.
        	physOp.MakeNewStatisticsToBeOldStatistics();
        }
	}
	
	/**
	 * Counts entries whose value prints as "true" in any case. Any other value, such as false or a
	 * non-boolean object, is not counted.
	 */
	private int countNumVirtualConceptDrifts(Hashtable hashVirtualConceptDriftResults)
	{
		int countVirtualDrifts = 0;
        Enumeration eConceptDrifts = hashVirtualConceptDriftResults.elements();
        while (eConceptDrifts.hasMoreElements())
        {
        	if (eConceptDrifts.nextElement().toString().equalsIgnoreCase("true"))
        	{
        		countVirtualDrifts++;
        	}
        }
        
        return countVirtualDrifts;
	}
	
	/**
	 * Same rule as countNumVirtualConceptDrifts, applied to the per-operator real drift results.
	 */
	private int countNumRealConceptDrifts(Hashtable hashRealConceptDriftResults)
	{
		int countRealDrifts = 0;
        Enumeration eConceptDrifts = hashRealConceptDriftResults.elements();
        while (eConceptDrifts.hasMoreElements())
        {
        	if (eConceptDrifts.nextElement().toString().equalsIgnoreCase("true"))
        	{
        		countRealDrifts++;
        	}
        }
        
        return countRealDrifts;
	}
	
	/**
	 * Every Input element gets two path attributes built from its id attribute. For example, id
	 * "3" with statisticsSamplesSubDir "runA" gives OPTIMIZER_STATISTICS_SAMPLES_DIR + "runA" +
	 * File.separator + "SAMPLE_STREAM3.txt". This matches the names that
	 * CreateNewOptimizerStatisticsSampleFiles writes.
	 */
	public static void UpdateOptimizerInputXmlFileWithLatestSettings(String statisticsSamplesSubDir, String trainingTuplesSamplesSubDir)
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try
		{
		   // do not resolve external entities
		   dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		   dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		   DocumentBuilder db = dbf.newDocumentBuilder();
		   // If parsing fails, the exception is printed by the catch blocks below and the file is
		   // left unchanged.
		   Document dom = db.parse(OPTIMIZER_INPUT_XML_FILE);
		   Element docEle = dom.getDocumentElement(); // getting top-level element
		   
		   // ---- UPDATE STATISTICS FILES AND TRAINING TUPLES FILES --------
		   NodeList nl = docEle.getElementsByTagName("Input");
		   // getElementsByTagName matches Input elements at any depth under the root, not only
		   // direct children.
		   if(nl != null && nl.getLength() > 0)
		   {
			   for(int i = 0 ; i < nl.getLength();i++)
			   {
				   Element el = (Element)nl.item(i);
				   // An Input with no id attribute gets an empty string here, which yields file
				   // names such as SAMPLE_STREAM.txt.
				   String currStreamId = el.getAttribute("id");
				   el.setAttribute("statistics_file", OPTIMIZER_STATISTICS_SAMPLES_DIR + statisticsSamplesSubDir + File.separator + "SAMPLE_STREAM" + currStreamId + ".txt");
				   el.setAttribute("training_tuples_file", OPTIMIZER_TRAINING_SETS_DIR + trainingTuplesSamplesSubDir + File.separator + "TRAINING_SET_STREAM" + currStreamId + ".txt");
			   }
		   }
		   // ---- END: UPDATE STATISTICS FILES AND TRAINING TUPLES FILES ----
		   
		    OutputFormat format = new OutputFormat(dom);
	        format.setIndenting(true);
	        // Opening the stream truncates the existing file before serialization begins. The
	        // finally block closes the stream even if serialize throws.
	        FileOutputStream fos = new FileOutputStream(new File(OPTIMIZER_INPUT_XML_FILE));
	        try
	        {
	        	XMLSerializer serializer = new XMLSerializer(fos, format);
	        	serializer.serialize(dom);
	        }
	        finally
	        {
	        	fos.close();
	        }
		}
		catch(ParserConfigurationException pce) {
		   pce.printStackTrace();
		}catch(SAXException se) {
		   se.printStackTrace();
		}catch(IOException ioe){
		   ioe.printStackTrace();
		}
	}
	
	/**
	 * Returns the subDir argument unchanged so the caller can pass the same name on to the XML
	 * update. mkdir creates only the last directory level, and its false result when the directory
	 * already exists is ignored, so the existing directory is reused.
	 */
	public static String CreateNewOptimizerTrainingTuplesFiles(String subDir, Hashtable hashSTQMDataSamplesGlobalStorage)
	{
		String fullNameSubDir = OPTIMIZER_TRAINING_SETS_DIR + subDir + File.separator;
		
		// creating new sub-directory
		File newDir = new File(fullNameSubDir);
		newDir.mkdir();
		
		Enumeration e = hashSTQMDataSamplesGlobalStorage.keys();
		
        // for each stream generate new training tuples file
        while(e.hasMoreElements())
        {
        	int key = Integer.parseInt(e.nextElement().toString());
        	DataSampleStorage ds = (DataSampleStorage)hashSTQMDataSamplesGlobalStorage.get(key);
        	TrainingTupleCollectorOperatorImp physOp = ds.GetOp();
        	ArrayList newSample = physOp.GetNewTuplesSample();
        	
        	String currStreamSamplesFileName = "TRAINING_SET_STREAM" + key + ".txt";
        	
        	Hashtable usedNotUsedAttributes = physOp.usedNotUsedAttributes;
    		Hashtable histogramsTable = physOp.histogramsTable;
        	
        	// Each file starts with a header line built from the collector's decision-tree
        	// attributes and its used/not-used attribute table, followed by one line per tuple.
        	String currAllTuplesStr = "";
    		
    		// add header
    		currAllTuplesStr += HistogramBuilderOperatorImp.CreateTrainingTupleFileHeader(physOp.GetDecisionTreeAttributes(), usedNotUsedAttributes) + System.getProperty("line.separator");
    		
    		// Caps the output at 20 tuples. For example, a new sample of 35 tuples writes the
    		// first 20, and a sample of 7 writes all 7.
    		int numTrainingTuplesToOptimizer = 20; // maximum # of tuples we give to the optimizer
    		
    		if (newSample.size() < numTrainingTuplesToOptimizer)
    		{
    			numTrainingTuplesToOptimizer = newSample.size();
    		}
    		
    		for (int p = 0; p < numTrainingTuplesToOptimizer; p++)
    		{
    			// Null entries are skipped but still use up one of the capped slots. Twenty slots
    			// that include 3 nulls therefore write 17 tuple lines.
    			XATTuple inputTuple = (XATTuple) newSample.get(p);
    			
    			// create a string from the tuple
        		if (inputTuple != null) 
        		{
        			String currentTupleStr = HistogramBuilderOperatorImp.CreateTrainingTupleString(inputTuple, usedNotUsedAttributes, histogramsTable);
	    			
	    			currAllTuplesStr += currentTupleStr + System.getProperty("line.separator");
        		}
    		}
    		
    		
    		// The optimizer reads its training files with '|' between the values.
    		Helper.WriteToFile(fullNameSubDir + currStreamSamplesFileName, currAllTuplesStr.replace("  ", "|"));
        }
        
        // Each stream's file name is TRAINING_SET_STREAM plus the storage key, matching the
        // training_tuples_file attribute set by the XML update.
        return subDir;
	}
	
	/**
	 * Same directory handling and return value as CreateNewOptimizerTrainingTuplesFiles. It writes
	 * no header, has no cap, and uses the stream's histograms only to format each tuple.
	 */
	public static String CreateNewOptimizerStatisticsSampleFiles(String subDir, Hashtable hashSTQMDataSamplesGlobalStorage)
	{
		String fullNameSubDir = OPTIMIZER_STATISTICS_SAMPLES_DIR + subDir + File.separator;
		
		// creating new sub-directory
		File newDir = new File(fullNameSubDir);
		newDir.mkdir();
		
		Enumeration e = hashSTQMDataSamplesGlobalStorage.keys();
		
        // for each stream generate new data sample file
        while(e.hasMoreElements())
        {
        	int key = Integer.parseInt(e.nextElement().toString());
        	DataSampleStorage ds = (DataSampleStorage)hashSTQMDataSamplesGlobalStorage.get(key);
        	TrainingTupleCollectorOperatorImp physOp = ds.GetOp();
        	ArrayList newSample = physOp.GetNewTuplesSample();
        	
        	String currStreamSamplesFileName = "SAMPLE_STREAM" + key + ".txt";
        	
        	Hashtable histogramsTable = physOp.histogramsTable;
        	
        	String currAllTuplesStr = "";
    		
    	    // Every tuple in the new sample is written, in list order. Null entries are skipped,
    	    // so an empty or all-null sample produces an empty string for that stream's file.
    	    for (int p = 0; p < newSample.size(); p++)
    		{
    			XATTuple inputTuple = (XATTuple) newSample.get(p);
    			
    			// create a string from the tuple
        		if (inputTuple != null) 
        		{
        			String currentTupleStr = SampleStatsCollectorOperatorImp.CreateSampleTupleString(inputTuple, histogramsTable);
	    			
	    			currAllTuplesStr += currentTupleStr + System.getProperty("line.separator");
        		}
    		}
    	    
    	    // The optimizer reads its statistics samples with '|' between the values.
    	    Helper.WriteToFile(fullNameSubDir + currStreamSamplesFileName, currAllTuplesStr.replace("  ", "|"));
        }
        
        return subDir;
	}
}
