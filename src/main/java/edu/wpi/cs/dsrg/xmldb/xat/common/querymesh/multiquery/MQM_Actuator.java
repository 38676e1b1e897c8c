/*
 * Rebuilds the query mesh execution decision tree from the XML file named by STQM.NEW_QM_XML and
 * installs it into the online classifier. ExecuteQMAdaptivity logs which drift case applies and
 * hands off to CreateNewQMInstantiateInCAPE. That method parses the first globalDecisionTree
 * element into the classifier, asks the execution controller to build a new tree from the
 * classifier's stream data, and gives the result back to the classifier. Failures are not thrown;
 * they are recorded in rebuildFailed and reported through the boolean result. The XML path must
 * already be set, as BuildNewQueryMesh does, before adaptation runs.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.multiquery;

import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.Helper;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.DecisionTreeNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.OnlineClassifierOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.RusterNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.node;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.selftuning.STQM;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.selftuning.STQM_Analyzer;
import edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.DistributedExecutionController;
import edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.MultiQueryQueryMeshExecutionController;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryplangenerator.ClassVariableVisitor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MQM_Actuator {

	/**
	 * Builds the new execution decision tree during a rebuild; it is set once, by the constructor.
	 */
	MultiQueryQueryMeshExecutionController currExecutionController;

	/**
	 * Set by any catch block of CreateNewQMInstantiateInCAPE and reset at the start of each
	 * ExecuteQMAdaptivity call, so the result reflects only the latest rebuild.
	 */
	private boolean rebuildFailed = false;

	public MQM_Actuator(MultiQueryQueryMeshExecutionController executionControllerVal) {
		 System.out.println("Constructor call to STQM Actuator");
		 
		 currExecutionController = executionControllerVal;
	}

	/**
	 * All three drift recommendations take the same path, a full rebuild of classifier and routes.
	 * NONE, or any other value, changes nothing. The result is false when a parse or I/O
	 * failure stops the rebuild.
	 */
	public boolean ExecuteQMAdaptivity(STQM_Analyzer.STQM_TUNING_RECOMMENDATIONS currentRecommendations, OnlineClassifierOperatorImp OnlineClassifierRef) {
		boolean isAdaptationSuccessful = true; 
		rebuildFailed = false;
		
		if (currentRecommendations==STQM_Analyzer.STQM_TUNING_RECOMMENDATIONS.NEW_CLASSIFIER_NEW_ROUTES) {
			Helper.WriteToFile(Helper.LOG_FILE, Helper.GetCurrentTimeString() + ": --- Adapting entire QM (CLASSIFIER + ROUTES) --- ");
			CreateNewQMInstantiateInCAPE(OnlineClassifierRef);
		} else if (currentRecommendations==STQM_Analyzer.STQM_TUNING_RECOMMENDATIONS.NEW_CLASSIFIER_OLD_ROUTES) {
			Helper.WriteToFile(Helper.LOG_FILE, Helper.GetCurrentTimeString() + ": --- Adapting only CLASSIFIER --- ");
			CreateNewQMInstantiateInCAPE(OnlineClassifierRef);
		} else if (currentRecommendations==STQM_Analyzer.STQM_TUNING_RECOMMENDATIONS.OLD_CLASSIFIER_NEW_ROUTES) {
			Helper.WriteToFile(Helper.LOG_FILE, Helper.GetCurrentTimeString() + ": --- Adapting only ROUTES --- ");
			CreateNewQMInstantiateInCAPE(OnlineClassifierRef);
		}
		return isAdaptationSuccessful && !rebuildFailed;
	}
	
	private void CreateNewQMInstantiateInCAPE(OnlineClassifierOperatorImp OnlineClassifierRef) {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

	    try {
	      
	    	// parse new QM from new xml file
	    	DocumentBuilder db = dbf.newDocumentBuilder();
	        // Reads the path that BuildNewQueryMesh last stored; an unreadable or missing file
	        // ends in the SAXException or IOException handler.
	        Document dom = db.parse(STQM.NEW_QM_XML);
			Element docEle = dom.getDocumentElement();
			NodeList nl = docEle.getElementsByTagName("globalDecisionTree");
			// Only the first globalDecisionTree element is used; with none, item(0) gives null,
			// which is passed on to the parser.
			Node currNode = nl.item(0);
			Node next = currNode;
	        NamedNodeMap attrs = null;
	        
	        Helper.WriteToFile(Helper.LOG_FILE, Helper.GetCurrentTimeString() + ": --- Parsing QM decision tree --- ");
	        
	        OnlineClassifierRef.setNumStreams(OnlineClassifierRef.getNumStreams());
	        // Loads the parsed tree into the classifier, whose stream count, per-stream trees and
	        // ruster maps are read back below as the inputs for the new instance.
	        ClassVariableVisitor.ParseQMExecutionDecisionTree(OnlineClassifierRef, next, attrs);
	        
	        Helper.WriteToFile(Helper.LOG_FILE, Helper.GetCurrentTimeString() + ": --- Parsing... Done --- ");
	        
	        ArrayList<node> edt = null;
			ArrayList<ArrayList<DecisionTreeNode>> StreamDT = null;
			ArrayList<HashMap<Integer, RusterNode>> RusterPerStream = null;
			node rootDt = null;
	        
			int NumStreams = OnlineClassifierRef.getNumStreams();
			StreamDT = OnlineClassifierRef.getStreamDT();
			RusterPerStream = OnlineClassifierRef.getRusterPerStream();
			edt = new ArrayList<node>(NumStreams);

	        Helper.WriteToFile(Helper.LOG_FILE, Helper.GetCurrentTimeString() + ": --- Creating new decision tree instance --- ");
	        
			//a new edt is created, so the suplementar STQM data from the previous edt have to be cleared
			DistributedExecutionController.hashSTQMRouteSignaturesGlobalStorage.clear();
			
			// rootDt is null and edt is only an empty list with capacity NumStreams; the list the
			// controller returns replaces it.
			edt = currExecutionController.CreateExecutionDecisionTree(NumStreams, edt, rootDt, StreamDT, RusterPerStream);

			Helper.WriteToFile(Helper.LOG_FILE, Helper.GetCurrentTimeString() + ": --- Creation... Done --- ");
			Helper.WriteToFile(Helper.LOG_FILE, Helper.GetCurrentTimeString() + ": --- Updating online classifier with new decision tree instance --- ");
			
			//Finally, the created edt is added to the online-classifier.
			OnlineClassifierRef.setExecutionDecisionTree(edt);

			Helper.WriteToFile(Helper.LOG_FILE, Helper.GetCurrentTimeString() + ": --- Update of online classifier... Done --- ");
	    
			}catch (ParserConfigurationException pce) {
	    	  // Each error is printed and recorded rather than rethrown, and the classifier only
	    	  // receives the new tree when every step above completed.
	    	  rebuildFailed = true;
	    	  pce.printStackTrace();
	      	}catch (SAXException se) {
	      	  rebuildFailed = true;
		  	  se.printStackTrace();
		    }catch (IOException ioe) {
		       rebuildFailed = true;
		       ioe.printStackTrace();
		    }catch (RuntimeException re) {
		       // A decision tree the parser could not read, or none in the file.
		       rebuildFailed = true;
		       re.printStackTrace();
		}
	}

}
