package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.selftuning;

import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.Helper;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.OnlineClassifierOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.optimization.GlobalQueryMesh;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.optimization.QueryMeshOptimizer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Detects virtual drift, where a stream's sample classification signature changes, and real drift,
 * where a route's operator order changes. Builds a new query mesh when either is found.
 */
public class STQM_Analyzer {

    public enum STQM_VCD_METHOD {
    	// Virtual drift detection method using misclassification rate criterion.
    	MISCLASSIFICATION_RATE,
		SIGNATURE_BASED,           // Virtual drift detection method using stream signature, counting class tuples.  
    };
    
    public enum STQM_RCD_METHOD {
    	NUMBER_OF_AFFECTED_ROUTES, // Old and new route is compared from the same stream. 
        ROUTE_EDIT_DISTANCE,
        DISSIMILAR_SUBSEQUENCE,
    };

    /**
     * NONE means neither kind of drift was counted, and no new mesh is built.
     */
    public enum STQM_TUNING_RECOMMENDATIONS {
    	// Based on the combination of real drift and virtual drift detection results.
    	NEW_CLASSIFIER_OLD_ROUTES,  // Classifier is retrained but reuse the old route. 
    	OLD_CLASSIFIER_NEW_ROUTES,  // Apply new routes but reuse old classifier. 
    	NEW_CLASSIFIER_NEW_ROUTES,  // Classifier is retrained AND new routes are generated.
    	NONE,
    }

	public STQM_Analyzer() { 
		System.out.println("Constructor call to STQM Analyzer");
	}

	
	/**
	 * Checks every stream for virtual concept drift and every ruster route for real concept drift,
	 * and stores the recomputed routes in STQM.NEW_ROUTES.
	 */
	public void DoQMAnalysis(Hashtable hashSamplesPerStream,
			                 Hashtable hashSamplesPerOperator,
			                 Hashtable hashSTQMRouteSignaturesGlobalStorage,
			                 OnlineClassifierOperatorImp OnlineClassifierRef,
			                 STQM_VCD_METHOD vcdMethod,
			                 STQM_RCD_METHOD rcdMethod,
			                 Hashtable hashVirtualConceptDriftResults,
			                 Hashtable hashRealConceptDriftResults) {
		// Step 1. 
		// Check all streams whether virtual drift occurs.
		Helper.WriteToFile(Helper.LOG_FILE, "\t" + Helper.GetCurrentTimeString() + ": --- Checking each stream for virtual concept drift --- ");
		// Keys are read through toString, but the lookup below boxes the parsed int, so this table
		// must be keyed by Integer.
		Enumeration e = hashSamplesPerStream.keys(); 
		while(e.hasMoreElements()) {
			int key = Integer.parseInt(e.nextElement().toString());
			int streamId = key;
			StreamOldAndNewSamples ss = (StreamOldAndNewSamples)hashSamplesPerStream.get(key);
			boolean rcVirtual = false;
			// A stream without old samples counts as drifted. On a first round, every stream
			// therefore triggers a rebuild.
			if(ss.GetOldSamples().size() > 0) {
			    rcVirtual = this.IsVirtualConceptDrift(streamId, ss.GetOldSamples(), ss.GetNewSamples(), OnlineClassifierRef, hashSTQMRouteSignaturesGlobalStorage, vcdMethod);
			}
			else { // no old samples yet, treat as drift
				rcVirtual = true;
			}
			// The value is a Boolean; MakeQMRecommendations counts it by its toString.
			hashVirtualConceptDriftResults.put(key, rcVirtual);
		}
		
		//
		// Step 2. 
		// Recompute the route of each ruster group from current operator selectivities and
		// check it for real concept drift.
		//
		Helper.WriteToFile(Helper.LOG_FILE, "\t" + Helper.GetCurrentTimeString() + ": --- Checking each ruster groups for real concept drift -- ");
		// Replaced on every analysis, so only groups present in the current signature storage keep
		// routes. The keys look like "streamId:routeId".
		STQM.NEW_ROUTES = new Hashtable<String, String[]>();
		e = hashSTQMRouteSignaturesGlobalStorage.keys();
		while(e.hasMoreElements()) {
			String key = (String)e.nextElement();
			Hashtable hashStreamRoutesSignatures = (Hashtable)hashSTQMRouteSignaturesGlobalStorage.get(key);
			Enumeration eRoutes = hashStreamRoutesSignatures.keys();
			while(eRoutes.hasMoreElements()) {
				String keyRoute = (String)eRoutes.nextElement();
				RouteSignatureStorage rss = (RouteSignatureStorage)hashStreamRoutesSignatures.get(keyRoute);	
				// A route signature is a comma-separated list of operator ids, e.g. "3,1,7".
				String[] operators = rss.GetRouteSignature().split(",");
				// For example, stream key "2" and signature "3,1,7" give "2->3,1,7". The
				// per-operator statistics are stored under the same key.
				String globalStatsKey = key + "->" + rss.GetRouteSignature();
				// The clone is shallow, so operatorsNew holds the same String objects as
				// operators. IsRealConceptDrift relies on this for its reference comparison.
				String[] operatorsNew = ComputeRusterRouteBasedOnStatistics(globalStatsKey, hashSamplesPerOperator, hashStreamRoutesSignatures, operators.clone());
				boolean rcReal = IsRealConceptDrift(operators, operatorsNew, rcdMethod);
				hashRealConceptDriftResults.put(globalStatsKey, rcReal);
				STQM.NEW_ROUTES.put(rss.streamId + ":" + rss.routeId, operatorsNew);
			}
		}
	}

	
	/**
	 * Reorders the operators of a route by their sampled selectivities.
	 */
	public String[] ComputeRusterRouteBasedOnStatistics(String globalStatsKey,
			                                                      Hashtable hashSamplesPerOperator, 
				                                                  Hashtable hashStreamRoutesSignatures,
				                                                  String[] operators) {
		
		String[] oldOperatorOrder = operators.clone();
		ArrayList arrOperatorsAndSelectivities = new ArrayList();
		String[] newOperatorOrder = new String[operators.length];
		
		// Read selectivities of different operators.
		for(int p=0; p<operators.length; p++) {
			// Every operator id must parse as an int and have an Integer-keyed table in
			// hashSamplesPerOperator. Otherwise the next lookup throws NullPointerException.
			int key = Integer.parseInt(operators[p].toString());
			Hashtable hashNewSTQMRusterExploitationStatisticsLocalStorage = (Hashtable)hashSamplesPerOperator.get(key);
			OperatorIndividualSample opStatsSampleForRuster = (OperatorIndividualSample)hashNewSTQMRusterExploitationStatisticsLocalStorage.get(globalStatsKey);
			if(opStatsSampleForRuster == null) {
				//
				// The operator has no statistics for this ruster group yet; use a selectivity of 0.
				//
				System.out.println("Op: " + key + ". No exe stats for : " + globalStatsKey);
				// The position p is stored, not the operator id, so the sort reorders positions
				// within this route.
				OperatorAndSelectivity opAndSelectivity = new OperatorAndSelectivity(Integer.toString(p), 0);
				arrOperatorsAndSelectivities.add(opAndSelectivity);
			}
			else {
				// Also useful when opStatsSampleForRuster.GetTuplesIn() is 0.
				double selectivity = 0;
				if(opStatsSampleForRuster.GetTuplesIn() > 0) {
					// Example: 200 tuples in and 50 out give a selectivity of 0.25.
					selectivity = ((double)opStatsSampleForRuster.GetTuplesOut()/(double)opStatsSampleForRuster.GetTuplesIn());
				}
				else {
					selectivity = 0;
				}
				OperatorAndSelectivity opAndSelectivity = new OperatorAndSelectivity(Integer.toString(p), selectivity);
				arrOperatorsAndSelectivities.add(opAndSelectivity);
			}
		}
	    
	    // Sort operators by their selectivities.
	    Object[] opAndSelsArray = arrOperatorsAndSelectivities.toArray(); 
	    // Direction and tie-breaking come from OperatorAndSelectivityComparer. Arrays.sort on
	    // objects is stable, so entries it ranks equal keep their route order.
	    Arrays.sort(opAndSelsArray, new OperatorAndSelectivityComparer()); 
	    
		for(int p=0; p<operators.length; p++) {
			// Maps sorted positions back to ids. For operators {"3","1","7"}, sorted positions
			// 2,0,1 give {"7","3","1"}.
			newOperatorOrder[p] = operators[((OperatorAndSelectivity)(opAndSelsArray[p])).GetOperatorIndex()];
		}
		
		// Debug output
		System.out.println("");
		
		return newOperatorOrder;
	}
	
	
	/**
	 * 
	 * Returns false when the latest data is still consistent with the currently used training data set,
	 * returns true when the classification signatures of the old and new samples differ by more than the threshold.
	 * 
	 * @param oldSample
	 * @param newSample
	 * @return
	 */
	public boolean IsVirtualConceptDrift(int streamId,
			                             ArrayList oldSample, ArrayList newSample,
			                             OnlineClassifierOperatorImp OnlineClassifierRef,
			                             Hashtable hashSTQMRouteSignaturesGlobalStorage,
			                             STQM_VCD_METHOD vcdMethod) {
		
		boolean rc = false;
		// Drift requires strictly more than 20% differing entries. With 10 entries, 2 differences
		// give 0.2, which is no drift; 3 differences give 0.3, which is drift.
		double maxThreshold = 0.2;
		
		// Only SIGNATURE_BASED computes anything; every other method returns false.
		if(vcdMethod == STQM_VCD_METHOD.MISCLASSIFICATION_RATE) {
			// Not implemented.
		}
		else if(vcdMethod == STQM_VCD_METHOD.SIGNATURE_BASED) {
			//
			// Compare the count-based classification signatures of the old and new samples and
			// report a drift when the share of differing entries exceeds the threshold.
			//
			Hashtable<Integer, ArrayList> hashCurrentSampleClassificationTuples = new Hashtable<Integer, ArrayList>();
			String oldSampleSignature = OnlineClassifierRef.GetCountBasedClassificationSignature(streamId, oldSample, hashSTQMRouteSignaturesGlobalStorage, hashCurrentSampleClassificationTuples);
			Helper.WriteToFile(Helper.LOG_FILE,Helper.GetCurrentTimeString() +
					                           "Virtual Concept Drift Analysis [Signature-based]: Stream [" +
					                           streamId + "] OLD sample signature: " + oldSampleSignature);
			Hashtable<Integer, ArrayList> hashNewSampleClassificationTuples = new Hashtable<Integer, ArrayList>();
			String newSampleSignature = OnlineClassifierRef.GetCountBasedClassificationSignature(streamId, newSample, hashSTQMRouteSignaturesGlobalStorage, hashNewSampleClassificationTuples);
			Helper.WriteToFile(Helper.LOG_FILE,Helper.GetCurrentTimeString() +
                                               "Virtual Concept Drift Analysis [Signature-based]: Stream [" +
                                               streamId + "] NEW sample signature: " + newSampleSignature);

			int absDiff 	= countAbsoluteSignatureDifferences(oldSampleSignature, newSampleSignature);
			double relDiff 	= (double)absDiff/getSignatureLength(oldSampleSignature);
			if(relDiff > maxThreshold){
				rc = true;
			}
			else{
				rc = false;
			}
			
		}
		else {
			// Not implemented.
		}
		
		return rc;	
	}

	private int getSignatureLength(String currSignature){
		
		int signatureLength = 0;
		
		String[] arrCurrSignature = currSignature.split(" ");
		signatureLength = arrCurrSignature.length;
		
		return signatureLength;
	}
	
	/**
	 * Entries are compared by position, using the old signature's length. The new signature needs
	 * at least as many space-separated entries. Each entry needs an integer count after its first
	 * colon.
	 */
	private int countAbsoluteSignatureDifferences(String oldSignature, String newSignature){
		
		int absCount = 0;
		
		String[] arrOldSignature = oldSignature.split(" ");
		String[] arrNewSignature = newSignature.split(" ");
		
		for(int i=0 ; i < arrOldSignature.length ; i++){
			// Keeps the text after the first colon, e.g. "5:12" gives "12". An entry without a
			// colon is used whole.
			String oldSignatureOpCounter = arrOldSignature[i].toString().substring(arrOldSignature[i].toString().indexOf(":")+1,arrOldSignature[i].toString().length());
			String newSignatureOpCounter = arrNewSignature[i].toString().substring(arrNewSignature[i].toString().indexOf(":")+1,arrNewSignature[i].toString().length());
			
			if (Integer.parseInt(oldSignatureOpCounter) != Integer.parseInt(newSignatureOpCounter)){
				absCount++;
			}
		}	
		return absCount;
	}
	/**
	 * Returns true when the old and new operator orders of a route differ.
	 * 
	 * @param operatorsOldOrder
	 * @param operatorsNewOrder
	 * @return
	 */
	public boolean IsRealConceptDrift(String[] operatorsOldOrder, String[] operatorsNewOrder, STQM_RCD_METHOD rcdMethod) {
		// Only NUMBER_OF_AFFECTED_ROUTES computes anything; other methods return false. The new
		// order must be at least as long as the old one.
		boolean rc = false;
		
		int absDiffCount = 0;
		if(rcdMethod == STQM_RCD_METHOD.NUMBER_OF_AFFECTED_ROUTES) {
			// Both orders hold the same String instances, so a reference comparison detects a changed position.
			for(int i=0; i<operatorsOldOrder.length; i++) {
				if(operatorsOldOrder[i] != operatorsNewOrder[i]) {
					absDiffCount ++;
				}
			}
			// A single moved position is enough to report drift; the count matters only for being
			// above zero.
			if(absDiffCount > 0) {
			    rc = true;
			}
		}
		else if(rcdMethod == STQM_RCD_METHOD.ROUTE_EDIT_DISTANCE) {
			// Not implemented.
		
		}
		else if(rcdMethod == STQM_RCD_METHOD.DISSIMILAR_SUBSEQUENCE) {
			// Not implemented.
		}
		else {
			// Not implemented.
		}
		
		return rc;	
	}


	/**
	 * Derives a tuning recommendation from the drift results and builds a new query mesh when any drift was found.
	 */
	public STQM_TUNING_RECOMMENDATIONS MakeQMRecommendations(Hashtable hashSTQMDataSamplesGlobalStorage, 
		         Hashtable hashVirtualConceptDriftResults,
		         Hashtable hashRealConceptDriftResults) {
		
		int countVirtualDrifts = 0;
		int countRealDrifts = 0;
		STQM_TUNING_RECOMMENDATIONS currentRecommendations = STQM_TUNING_RECOMMENDATIONS.NONE;
		
		// Re-iterate the vcd-results table.
		Enumeration eConceptDrifts = hashVirtualConceptDriftResults.elements();
		while(eConceptDrifts.hasMoreElements()) {
			// Matching on toString counts both Boolean true and the string "true", in any case.
			if(eConceptDrifts.nextElement().toString().equalsIgnoreCase("true")){
				countVirtualDrifts++;
			}
		}
		
		// Re-iterate the rcd-results table.
		eConceptDrifts = hashRealConceptDriftResults.elements();
		while(eConceptDrifts.hasMoreElements()) {
			if(eConceptDrifts.nextElement().toString().equalsIgnoreCase("true")){
				countRealDrifts++;
			}
		}

		// Impose recommendations. Check if at least one is on.
		if(countVirtualDrifts > 0 && countRealDrifts > 0) { 
		    // The mesh is built before a drift recommendation is returned, so STQM.NEW_QM_XML
		    // names the new solution before the actuator reads it.
		    BuildNewQueryMesh(hashSTQMDataSamplesGlobalStorage);
			currentRecommendations = STQM_TUNING_RECOMMENDATIONS.NEW_CLASSIFIER_NEW_ROUTES;
		} 
		else if(countVirtualDrifts > 0 && countRealDrifts == 0) {
			BuildNewQueryMesh(hashSTQMDataSamplesGlobalStorage);
			currentRecommendations = STQM_TUNING_RECOMMENDATIONS.NEW_CLASSIFIER_OLD_ROUTES;
		} 
		else if(countVirtualDrifts == 0 && countRealDrifts > 0) {
			BuildNewQueryMesh(hashSTQMDataSamplesGlobalStorage);
			currentRecommendations = STQM_TUNING_RECOMMENDATIONS.OLD_CLASSIFIER_NEW_ROUTES;
		} 
		else {
			// Neither virtual nor real drifts.
		}
		Helper.WriteToFile(Helper.LOG_FILE, Helper.GetCurrentTimeString() + ": --- Current recommendation: " + currentRecommendations + " --- ");
		return currentRecommendations;
	}

	/////////////////////////////////////////////////////////
	//
	//
	// BEGIN: Helper functions in supporting QM build
	//
	//
	/////////////////////////////////////////////////////////
	/**
	 * Writes the current samples to files, runs the QM optimizer on them and stores the
	 * resulting solution as STQM.NEW_QM_XML.
	 */
	private void BuildNewQueryMesh(Hashtable hashSTQMDataSamplesGlobalStorage) {
		// Create a time and date indicator
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		// The name has one-second resolution. Two builds within the same second reuse the same
		// directory and solution file name.
		Date date = new Date();
		String datetime = dateFormat.format(date);

		// Replace separator characters to form a directory name.
		datetime = datetime.replaceAll(":", ".");
		datetime = datetime.replaceAll(" ", ".");
		// The pattern "yyyy/MM/dd HH:mm:ss" becomes a name of the form "yyyy.MM.dd.HH.mm.ss", with
		// no path or drive separators.
		datetime = datetime.replaceAll("/", ".");
		
		// Create the relative directory name
		String subDir = datetime;
		
		// Each ruster operator's statistical information.
		String statisticsSamplesSubDir = STQM.CreateNewOptimizerStatisticsSampleFiles(subDir, hashSTQMDataSamplesGlobalStorage);
		
		// Rows of data sample gathered by selected classifiers. 
		String trainingTuplesSamplesSubDir = STQM.CreateNewOptimizerTrainingTuplesFiles(subDir, hashSTQMDataSamplesGlobalStorage);
		
		// Update QM optimizer input xml file.
		STQM.UpdateOptimizerInputXmlFileWithLatestSettings(statisticsSamplesSubDir, trainingTuplesSamplesSubDir);
		
		//
		// Call global optimizer for producing a new detailed QM solution.
		//
		String inputfileName = STQM.OPTIMIZER_INPUT_XML_FILE;
		QueryMeshOptimizer.QM_SEARCH_STRATEGY searchHeuristic     = QueryMeshOptimizer.QM_SEARCH_STRATEGY.ITERATIVE_IMPROVEMENT;
    	int searchBound                        = 0;
    	QueryMeshOptimizer.QM_SEARCH_START_SOLUTION startSolution = QueryMeshOptimizer.QM_SEARCH_START_SOLUTION.CONTENT_DRIVEN;
    	QueryMeshOptimizer qmOptimizer = new QueryMeshOptimizer(inputfileName);
		Helper.WriteToFile(Helper.LOG_FILE, Helper.GetCurrentTimeString() + ": --- Calling QM optimizer --- ");
    	// Times are whole milliseconds held as doubles. For example, 2500 ms is logged as 2.5 sec.
    	double timeOptimizerStarted = System.currentTimeMillis();
    	GlobalQueryMesh bestQM = qmOptimizer.produceGlobalQueryMesh(searchHeuristic, searchBound, startSolution);
    	double timeOptimizerEnded = System.currentTimeMillis();
    	double timeOptimizerDuration = timeOptimizerEnded - timeOptimizerStarted;
    	double timeOptimizerDurationDurationSec = timeOptimizerDuration/1000;
		Helper.WriteToFile(Helper.LOG_FILE, Helper.GetCurrentTimeString() + ": --- QM optimizer is done [" + timeOptimizerDuration + "] msec or [" + timeOptimizerDurationDurationSec + "] sec --- ");

		//
    	// Finally, output the new qm solution into an xml file.
    	//
    	String outputXmlPlan = STQM.QM_SOLUTIONS_DIR + subDir + ".xml";
    	// STQM.NEW_QM_XML is assigned only after this call returns. An exception here leaves the
    	// previous solution name in place.
    	qmOptimizer.MaterializeQMSolutionIntoXmlFile(bestQM, outputXmlPlan);

    	// Publish the new solution file.
    	STQM.NEW_QM_XML = outputXmlPlan;
    	
	}

	/////////////////////////////////////////////////////////
	//
	//
	// END: Helper functions in supporting QM build
	//
	//
	/////////////////////////////////////////////////////////
}
