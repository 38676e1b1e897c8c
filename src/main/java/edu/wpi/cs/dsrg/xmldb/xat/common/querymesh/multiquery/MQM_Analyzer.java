/*
 * Detects concept drift in streamed query mesh data and decides whether a new mesh must be
 * optimized. DoQMAnalysis fills two result tables. One holds per-stream virtual drift, found by
 * comparing classification signatures of the old and new samples. The other holds per-route real
 * drift, found by reordering each route's operators by measured selectivity and checking whether
 * the order changed; the reordered routes go into STQM.NEW_ROUTES. MakeQMRecommendations then
 * counts the true entries in those tables and, on any drift, runs the optimizer and points
 * STQM.NEW_QM_XML at the new plan. DoQMAnalysis therefore has to run first, with the same result
 * tables.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.multiquery;

import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.Helper;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.OnlineClassifierOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.optimization.GlobalQueryMesh;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.optimization.QueryMeshOptimizer;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.selftuning.OperatorAndSelectivity;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.selftuning.OperatorAndSelectivityComparer;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.selftuning.OperatorIndividualSample;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.selftuning.RouteSignatureStorage;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.selftuning.STQM;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.selftuning.StreamOldAndNewSamples;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class MQM_Analyzer {
	
		/**
		 * Ways to judge real drift on a route; IsRealConceptDrift acts only on
		 * NUMBER_OF_AFFECTED_ROUTES, and the other values give false.
		 */
		public enum STQM_RCD_METHOD{
		    NUMBER_OF_AFFECTED_ROUTES,
		    ROUTE_EDIT_DISTANCE,
		    DISSIMILAR_SUBSEQUENCE
		}

		/**
		 * Ways to judge virtual drift on a stream; only SIGNATURE_BASED is evaluated, and any
		 * other value gives no drift.
		 */
		public enum STQM_VCD_METHOD{
		    MISCLASSIFICATION_RATE,
		    SIGNATURE_BASED
		}
		
		/**
		 * Returned by MakeQMRecommendations; NONE means no drift was counted and no new mesh was
		 * built.
		 */
		public enum STQM_TUNING_RECOMMENDATIONS{
		    NEW_CLASSIFIER_OLD_ROUTES,
		    OLD_CLASSIFIER_NEW_ROUTES,
		    NEW_CLASSIFIER_NEW_ROUTES,
		    NONE
		}		

		public MQM_Analyzer() {
			 System.out.println("Constructor call to STQM Analyzer");
		}
		
		/**
		 * Both result tables are filled in place and keep entries from earlier calls unless the
		 * caller clears them; MakeQMRecommendations later counts their true values.
		 */
		public void DoQMAnalysis(	Hashtable hashSamplesPerStream, //stream_id, (old_samples, new_samples)
									Hashtable hashSamplesPerOperator, // op_id, (<ruster_signature, stats_for_ruster>)
									Hashtable hashSTQMRouteSignaturesGlobalStorage, //(stream_id, (route_id, route_signatures)) 
									OnlineClassifierOperatorImp OnlineClassifierRef,
									STQM_VCD_METHOD vcdMethod, //virtual concept drift method
									STQM_RCD_METHOD rcdMethod, //real concept drift method
									Hashtable hashVirtualConceptDriftResults,
									Hashtable hashRealConceptDriftResults) {
			
			Helper.WriteToFile(Helper.LOG_FILE, "\t" + Helper.GetCurrentTimeString() + ": --- Checking each stream for virtual concept drift --- ");
			
			// step 1. check each stream for virtual drift
			Enumeration e = hashSamplesPerStream.keys();
			while( e.hasMoreElements() ){
				//take sample from each stream
				int key = Integer.parseInt(e.nextElement().toString());
				int streamId = key;
				StreamOldAndNewSamples ss = (StreamOldAndNewSamples)(hashSamplesPerStream.get(key));
				
				boolean rcVirtual = false;
				// A stream with an empty old sample counts as drifted without any comparison.
				if (ss.GetOldSamples().size()>0)
					rcVirtual = this.IsVirtualConceptDrift(streamId,ss.GetOldSamples(),ss.GetNewSamples(), OnlineClassifierRef, hashSTQMRouteSignaturesGlobalStorage, vcdMethod);
				else
					rcVirtual = true;	//this is the first quality measurement step in dawn of streaming time  
				
				hashVirtualConceptDriftResults.put(key, rcVirtual);
			}
			
			Helper.WriteToFile(Helper.LOG_FILE, "\t" + Helper.GetCurrentTimeString() + ": --- Checking each ruster groups for real concept drift -- ");

			//step 2. check each ruster group for real drift.
			STQM.NEW_ROUTES = new Hashtable();
			
			e = hashSTQMRouteSignaturesGlobalStorage.keys();
			while( e.hasMoreElements() ){
				String key = (String)e.nextElement(); //stream_id
				Hashtable hashStreamRoutesSignatures = (Hashtable)(hashSTQMRouteSignaturesGlobalStorage.get(key));
				
				Enumeration eRoutes = hashStreamRoutesSignatures.keys();
				while( eRoutes.hasMoreElements() ){ 
					String keyRoute = (String)eRoutes.nextElement();
					RouteSignatureStorage rss = (RouteSignatureStorage)(hashStreamRoutesSignatures.get(keyRoute));
					
					String[] operators = rss.GetRouteSignature().split(",");
					// Signatures are comma-separated operator ids: stream 2 with signature 5,7,9
					// gives operators [5,7,9] and the stats key 2->5,7,9, which must match the key
					// under which operator statistics were stored.
					String globalStatsKey = key + "->" + rss.GetRouteSignature();
					// The clone shares the same String objects as operators, which is what lets
					// IsRealConceptDrift compare them by reference.
					String[] operatorsNew = ComputeRusterRouteBasedOnStatistics(globalStatsKey, hashSamplesPerOperator, hashStreamRoutesSignatures, operators.clone());
					
					boolean rcReal = IsRealConceptDrift(operators,operatorsNew, rcdMethod);
					
					hashRealConceptDriftResults.put(globalStatsKey, rcReal);
					STQM.NEW_ROUTES.put(rss.GetStreamId()+":"+rss.routeId, operatorsNew);
				}
			}
			
		}

		/**
		 * Reorders one route's operators by the selectivity each operator showed on this route;
		 * hashStreamRoutesSignatures is not read. Every operator id in the route must have a table
		 * in hashSamplesPerOperator, keyed by its Integer id.
		 */
		public String[] ComputeRusterRouteBasedOnStatistics(String globalStatsKey, Hashtable hashSamplesPerOperator, Hashtable hashStreamRoutesSignatures, String[] operators){
			String[] oldOperatorOrder = operators.clone(); 
			
			//Step A: Add all operator selectivities from a global ruster into a local sortable array
			ArrayList arrOperatorsAndSelectivities = new ArrayList();
			
			String[] newOperatorOrder = new String[operators.length];
			
			for (int p=0; p<operators.length; p++){
				int key = Integer.parseInt(operators[p].toString());
				
				// step 2. for each operator results for selectivity
				Hashtable hashNewSTQMRusterExploitationStatisticsLocalStorage = (Hashtable)(hashSamplesPerOperator.get(key));
				OperatorIndividualSample opStatsSampleForRuster = (OperatorIndividualSample)(hashNewSTQMRusterExploitationStatisticsLocalStorage.get(globalStatsKey));
				
				// An operator with no statistics for this route gets selectivity 0.0 but still
				// takes part in the sort.
				if (opStatsSampleForRuster==null){
					System.out.println("Op: " + key + ". No exe stats for : " + globalStatsKey);
					
					// The entry records the position p, not the operator id, so step C can map
					// sorted entries back to operators.
					OperatorAndSelectivity opAndSelectivity = new OperatorAndSelectivity(Integer.toString(p), 0.0);
					arrOperatorsAndSelectivities.add(opAndSelectivity);
					
					continue;
				}
				
				double selectivity = 0;
				// With no input tuples the selectivity stays 0, so a zero count never reaches the
				// division.
				if (opStatsSampleForRuster.GetTuplesIn()>0)
					selectivity = opStatsSampleForRuster.GetTuplesOut()/opStatsSampleForRuster.GetTuplesIn(); 
				
				OperatorAndSelectivity opAndSelectivity = new OperatorAndSelectivity(Integer.toString(p), selectivity);
				arrOperatorsAndSelectivities.add(opAndSelectivity);
			}
			
			//Step B: Sort them by selectivity
			Object[] opAndSelsArray = arrOperatorsAndSelectivities.toArray();
			// The sort order is whatever OperatorAndSelectivityComparer defines.
			Arrays.sort(opAndSelsArray, new OperatorAndSelectivityComparer());
			
			//Step C: Update old ordering array with new ordering
			for (int p=0; p<operators.length; p++){
				// Example: operators [5,7,9] with sorted entries holding positions 2, 0, 1 gives
				// [9,5,7].
				newOperatorOrder[p] = operators[((OperatorAndSelectivity)opAndSelsArray[p]).GetOperatorIndex()];
			}
			
			System.out.println("");
			
			return newOperatorOrder;
		}
		
		/**
		 * Both samples are classified for the stream and summarised as space-separated count
		 * signatures. Drift is reported only under SIGNATURE_BASED, when the share of differing
		 * entries exceeds maxThreshold of 0.2.
		 */
		public boolean IsVirtualConceptDrift(	int streamId, 
												ArrayList oldSample, 
												ArrayList newSample, 
												OnlineClassifierOperatorImp OnlineClassifierRef,
												Hashtable hashSTQMRouteSignaturesGlobalStorage,
												STQM_VCD_METHOD vcdMethod){ 
			
			boolean rc = false;
			double maxThreshold = 0.2;
			
			if (vcdMethod == STQM_VCD_METHOD.SIGNATURE_BASED){
				
				//1. Compute the count-based classification signature on the old sample
				Hashtable<Integer, ArrayList> hashCurrentSampleClassificationTuples = new Hashtable<Integer, ArrayList>(); 
				String oldSampleSignature = OnlineClassifierRef.GetCountBasedClassificationSignature(streamId, oldSample, hashSTQMRouteSignaturesGlobalStorage, hashCurrentSampleClassificationTuples);
				Helper.WriteToFile(Helper.LOG_FILE, Helper.GetCurrentTimeString() + "Virtual Concept Drift Analysis [Signature-based]: Stream [" + streamId + "] OLD sample signature: " + oldSampleSignature);
				
				//2. Compute the count-based classification signature on the new sample
				Hashtable<Integer, ArrayList> hashNewSampleClassificationTuples = new Hashtable<Integer, ArrayList>(); 
				String newSampleSignature = OnlineClassifierRef.GetCountBasedClassificationSignature(streamId, newSample, hashSTQMRouteSignaturesGlobalStorage, hashNewSampleClassificationTuples);
				Helper.WriteToFile(Helper.LOG_FILE, Helper.GetCurrentTimeString() + "Virtual Concept Drift Analysis [Signature-based]: Stream [" + streamId + "] NEW sample signature: " + newSampleSignature);
				
				//3. Compare the two signatures for differences

				//3a. Find the number of absolute signature differences
				int absDiff = -1;
				absDiff = countAbsoluteSignatureDifferences(oldSampleSignature, newSampleSignature);
				
				//3b. Find the relative signature differences as (number of absolute signature differences) / (signature size)
				double relDiff = -1; 
				// Divides by the old signature's token count: 1 differing entry out of 5 gives
				// 0.2, which is not above the threshold, while 2 out of 5 gives 0.4 and marks
				// drift.
				relDiff = absDiff/(double)getSignatureLength(oldSampleSignature);
				
				if (relDiff > maxThreshold){
					rc = true;
				}else{
					rc=false;
				}
				
			}
			
			return rc;
		}

		/**
		 * Counts the space-separated tokens; an empty string still yields one token.
		 */
		private int getSignatureLength(String currSignature) {
			int signatureLength = 0;
			String arrCurrSignature[]=currSignature.split(" ");
			signatureLength=arrCurrSignature.length;
			return signatureLength;
		}

		/**
		 * Compares position by position, reading the text after each token's first colon as an
		 * integer, or the whole token when there is no colon. The new signature needs at least as
		 * many tokens as the old one, and any extra new tokens are ignored. Example: a:4 b:2
		 * against a:4 b:3 gives 1.
		 */
		private int countAbsoluteSignatureDifferences(String oldSignature, String newSignature) {
			int absCount = 0;
			String arrOldSignature[] = oldSignature.split(" ");
			String arrNewSignature[] = newSignature.split(" ");
			for (int i=0; i<arrOldSignature.length; i++){
				String oldSignatureOpCounter = arrOldSignature[i].toString().substring(arrOldSignature[i].toString().indexOf(":")+1, arrOldSignature[i].toString().length());
				String newSignatureOpCounter = arrNewSignature[i].toString().substring(arrNewSignature[i].toString().indexOf(":")+1, arrNewSignature[i].toString().length());
				if (Integer.parseInt(oldSignatureOpCounter) != Integer.parseInt(newSignatureOpCounter))
					absCount++;
			}
			return absCount;
		}

		/**
		 * Counts positions that hold a different String object; a single such position is enough
		 * for drift.
		 */
		public boolean IsRealConceptDrift(String[] operatorsOldOrder, String[] operatorsNewOrder, STQM_RCD_METHOD rcdMethod){
			boolean rc = false;
			int absDiffCount = 0;
			
			if (rcdMethod == STQM_RCD_METHOD.NUMBER_OF_AFFECTED_ROUTES){	
				// both arrays hold the same String instances, so a reference comparison detects reordering
				for (int i=0; i<operatorsOldOrder.length; i++)
					if (operatorsOldOrder[i] != operatorsNewOrder[i])
						absDiffCount++;
				if (absDiffCount>0)
					rc = true;
				
			} else if (rcdMethod == STQM_RCD_METHOD.ROUTE_EDIT_DISTANCE){
				//to do.
			} else if (rcdMethod == STQM_RCD_METHOD.DISSIMILAR_SUBSEQUENCE){
				//to do.				
			}
			
			return rc;
		}

		/**
		 * A result counts when its text equals true in any case, which matches the Boolean values
		 * DoQMAnalysis stores. Any drift first builds a new mesh, which updates STQM.NEW_QM_XML,
		 * and then picks the matching recommendation. With no drift nothing is built and NONE is
		 * returned.
		 */
		public STQM_TUNING_RECOMMENDATIONS MakeQMRecommendations(	Hashtable hashSTQMDataSamplesGlobalStorage,
																	Hashtable hashVirtualConceptDriftResults, 
																	Hashtable hashRealConceptDriftResults) {
			int countVirtualDrifts = 0;
			int countRealDrifts = 0;
			STQM_TUNING_RECOMMENDATIONS currentRecommendations = STQM_TUNING_RECOMMENDATIONS.NONE;
			
			//1. Count how many drifts were discovered - virtual and real.			
			Enumeration eConceptDrifts = hashVirtualConceptDriftResults.elements();
			while (eConceptDrifts.hasMoreElements()){
				if (eConceptDrifts.nextElement().toString().equalsIgnoreCase("true"))
					countVirtualDrifts++;
			}
			
			eConceptDrifts = hashRealConceptDriftResults.elements();
			while (eConceptDrifts.hasMoreElements()){
				if (eConceptDrifts.nextElement().toString().equalsIgnoreCase("true"))
					countRealDrifts++;
			}
			
			//2. Make a recommendation
			if ((countVirtualDrifts>0) && (countRealDrifts>0)){
				BuildNewQueryMesh(hashSTQMDataSamplesGlobalStorage);
				currentRecommendations = STQM_TUNING_RECOMMENDATIONS.NEW_CLASSIFIER_NEW_ROUTES;
			} else if ((countVirtualDrifts>0) && (countRealDrifts==0)){
				BuildNewQueryMesh(hashSTQMDataSamplesGlobalStorage);
				currentRecommendations = STQM_TUNING_RECOMMENDATIONS.NEW_CLASSIFIER_OLD_ROUTES;
			} else if ((countVirtualDrifts==0) && (countRealDrifts>0)){
				BuildNewQueryMesh(hashSTQMDataSamplesGlobalStorage);
				currentRecommendations = STQM_TUNING_RECOMMENDATIONS.OLD_CLASSIFIER_NEW_ROUTES;
			}
			
			Helper.WriteToFile(Helper.LOG_FILE, Helper.GetCurrentTimeString() + ": --- Current recommendation: " + currentRecommendations + " --- ");
			
			return currentRecommendations;
		}

		/**
		 * Writes sample files from the global storage and points the optimizer input XML at them.
		 * It then runs the optimizer with iterative improvement from a content-driven start and
		 * writes the best mesh under a timestamp name in QM_SOLUTIONS_DIR.
		 */
		private void BuildNewQueryMesh(Hashtable hashSTQMDataSamplesGlobalStorage) {
				//A. Create new directory name
				DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				Date date = new Date();
				String datetime = dateFormat.format(date);
				// Colons, spaces and slashes all become dots, so the timestamp serves as one name
				// for the sample subdirectories and the solution file; two calls within the same
				// second get the same name.
				datetime = datetime.replaceAll(":", ".");
				datetime = datetime.replaceAll(" ", ".");
				datetime = datetime.replaceAll("/", ".");
				
				String subDir = datetime;
				
				//B. Build Global Query Mesh
				String statisticsSamplesSubDir = STQM.CreateNewOptimizerStatisticsSampleFiles(subDir, hashSTQMDataSamplesGlobalStorage);
				String trainingTuplesSamplesSubDir = STQM.CreateNewOptimizerTrainingTuplesFiles(subDir, hashSTQMDataSamplesGlobalStorage);
				
				STQM.UpdateOptimizerInputXmlFileWithLatestSettings(statisticsSamplesSubDir, trainingTuplesSamplesSubDir);
		
				//B.1. Initialize optimizer input parameters
				//optimizer input xml file
				String inputfileName = STQM.OPTIMIZER_INPUT_XML_FILE;
				QueryMeshOptimizer.QM_SEARCH_STRATEGY searchHeuristic = QueryMeshOptimizer.QM_SEARCH_STRATEGY.ITERATIVE_IMPROVEMENT;
				int m = 0;
				QueryMeshOptimizer.QM_SEARCH_START_SOLUTION startSolution = QueryMeshOptimizer.QM_SEARCH_START_SOLUTION.CONTENT_DRIVEN;
		
				
				QueryMeshOptimizer qmOptimizer = new QueryMeshOptimizer(inputfileName); // construct new instance of optimizer
				Helper.WriteToFile(Helper.LOG_FILE, Helper.GetCurrentTimeString() + ": --- Calling QM optimizer --- ");
				double timeOptimizerStarted = System.currentTimeMillis();
				// run optimizer to produce query mesh execution plan
				GlobalQueryMesh bestQM = qmOptimizer.produceGlobalQueryMesh(searchHeuristic,m,startSolution);
				double timeOptimizerEnded = System.currentTimeMillis();
				double timeOptimizerDuration = timeOptimizerEnded - timeOptimizerStarted;
				// The duration is kept in milliseconds and divided by 1000 for seconds, so 2500 ms
				// logs as 2.5 sec.
				double timeOptimizerDurationDurationSec = timeOptimizerDuration/1000;
				Helper.WriteToFile(Helper.LOG_FILE, Helper.GetCurrentTimeString() + ": --- QM optimizer is done ["+timeOptimizerDuration+"] msec or ["+timeOptimizerDurationDurationSec+"] sec --- ");

				// write new query mesh to xml file
				String outputXmlPlan = STQM.QM_SOLUTIONS_DIR + subDir + ".xml";
				qmOptimizer.MaterializeQMSolutionIntoXmlFile(bestQM, outputXmlPlan);
				// Set only after the file is written; MQM_Actuator parses this path when it
				// rebuilds the decision tree.
				STQM.NEW_QM_XML = outputXmlPlan;
		}
}
