package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.selftuning;

import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.Helper;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.DecisionTreeNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.OnlineClassifierOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.RusterNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.node;
import edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.DistributedExecutionController;
import edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.SelfTuningQueryMeshExecutionController;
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

/**
 * Turns a tuning recommendation into a running mesh by reloading the solution named by
 * STQM.NEW_QM_XML into the online classifier.
 */
public class STQM_Actuator {
	
	SelfTuningQueryMeshExecutionController currExecutionController;

	private boolean rebuildFailed = false;

	public STQM_Actuator(SelfTuningQueryMeshExecutionController executionControllerVal) { 
		System.out.println("Constructor call to STQM Actuator");
		this.currExecutionController = executionControllerVal;
	}

	/**
	 * Applies the given tuning recommendation by instantiating the newly built query mesh.
	 */
	public boolean ExecuteQMAdaptivity(STQM_Analyzer.STQM_TUNING_RECOMMENDATIONS currentRecommendations, OnlineClassifierOperatorImp OnlineClassifierRef) {		
		// The result is false when a parse or I/O failure stops the rebuild; NONE returns true.
		boolean isAdaptationSuccessful = true;
		rebuildFailed = false;
		// All three drift recommendations run the same full reload and differ only in their log
		// line. NONE, or a null recommendation, leaves the running mesh untouched.
		if(currentRecommendations == STQM_Analyzer.STQM_TUNING_RECOMMENDATIONS.NEW_CLASSIFIER_NEW_ROUTES) {
			// Apply new routes and retrain classifier (i.e. apply a whole new query mesh solution)
			Helper.WriteToFile(Helper.LOG_FILE, Helper.GetCurrentTimeString() + ": --- Adapting entire QM (CLASSIFIER + ROUTES) --- ");
			CreateNewQMInstantiateInCAPE(OnlineClassifierRef);
		} 
		else if(currentRecommendations == STQM_Analyzer.STQM_TUNING_RECOMMENDATIONS.NEW_CLASSIFIER_OLD_ROUTES) {
			// Retrain classifier to accept new samples and keep routes unchanged.		
			Helper.WriteToFile(Helper.LOG_FILE, Helper.GetCurrentTimeString() + ": --- Adapting only CLASSIFIER --- ");
			CreateNewQMInstantiateInCAPE(OnlineClassifierRef);
		} 
		else if(currentRecommendations == STQM_Analyzer.STQM_TUNING_RECOMMENDATIONS.OLD_CLASSIFIER_NEW_ROUTES) {
			// Apply new route and keep classifier unchanged.
			Helper.WriteToFile(Helper.LOG_FILE, Helper.GetCurrentTimeString() + ": --- Adapting only ROUTES --- ");
			CreateNewQMInstantiateInCAPE(OnlineClassifierRef);
		}
		else {
			// Keep program as it is running.
		}
		return isAdaptationSuccessful && !rebuildFailed;
	}

	/////////////////////////////////////////////////////////
	//
	//
	// BEGIN: Helper functions in supporting resource instantiation
	//
	//
	/////////////////////////////////////////////////////////
	private void CreateNewQMInstantiateInCAPE(OnlineClassifierOperatorImp OnlineClassifierRef) {
		// Parses the first globalDecisionTree element of the solution file into the classifier,
		// then builds a fresh execution decision tree from the classifier's per-stream trees and
		// ruster tables.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    	DocumentBuilder db = null;
    	try {
    		// do not resolve external entities
    		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
    		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    		dbf.setExpandEntityReferences(false);
    		db = dbf.newDocumentBuilder();
    		// STQM.NEW_QM_XML must already name a written solution; the analyzer assigns it only
    		// when a drift was found.
    		Document dom = db.parse(STQM.NEW_QM_XML);

    		// get the root element
    		Element docEle = dom.getDocumentElement();
    		NodeList nl = docEle.getElementsByTagName("globalDecisionTree");
    		Node currNode;
			// Only the first globalDecisionTree is used. When there is none, item(0) yields null,
			// and that null is passed on as next.
			currNode = nl.item(0);
			Node next=currNode;
			NamedNodeMap attrs=null;

			Helper.WriteToFile(Helper.LOG_FILE, Helper.GetCurrentTimeString() + ": --- Parsing QM decision tree --- ");
			OnlineClassifierRef.setNumStreams(OnlineClassifierRef.getNumStreams());
			ClassVariableVisitor.ParseQMExecutionDecisionTree(OnlineClassifierRef, next, attrs);
			Helper.WriteToFile(Helper.LOG_FILE, Helper.GetCurrentTimeString() + ": --- Parsing... Done --- ");

			ArrayList<node> edt = null;
			ArrayList<ArrayList<DecisionTreeNode>> StreamDT = null;
			ArrayList<HashMap<Integer, RusterNode>> RusterPerStream = null;
			node rootDt=null;
			int NumStreams = OnlineClassifierRef.getNumStreams();

			StreamDT=OnlineClassifierRef.getStreamDT();
			RusterPerStream =OnlineClassifierRef.getRusterPerStream();
			// The capacity is the stream count, but the list starts empty.
			edt = new ArrayList<node>(NumStreams);

			Helper.WriteToFile(Helper.LOG_FILE, Helper.GetCurrentTimeString() + ": --- Creating new decision tree instance --- ");
			// clear stq-mesh's distributed ruster stats storage. 
			DistributedExecutionController.hashSTQMRouteSignaturesGlobalStorage.clear();
			// rootDt is passed as null. The built tree comes back as the returned list, which
			// replaces edt.
			edt=currExecutionController.CreateExecutionDecisionTree(NumStreams, edt, rootDt, StreamDT, RusterPerStream);
			Helper.WriteToFile(Helper.LOG_FILE, Helper.GetCurrentTimeString() + ": --- Creation... Done --- ");

			Helper.WriteToFile(Helper.LOG_FILE, Helper.GetCurrentTimeString() + ": --- Updating online classifier with new decision tree instance --- ");
			// The classifier switches to the new tree only here, after the build has finished.
			OnlineClassifierRef.setExecutionDecisionTree(edt);
			Helper.WriteToFile(Helper.LOG_FILE, Helper.GetCurrentTimeString() + ": --- Update of online classifier... Done --- ");
		}
		catch (ParserConfigurationException pce) {
			// Errors are printed and make the result false. When db.parse fails, the classifier
			// keeps its current tree.
			rebuildFailed = true;
			pce.printStackTrace();
		}
		catch (SAXException se) {
			rebuildFailed = true;
			se.printStackTrace();
		}
		catch (IOException ioe) {
			rebuildFailed = true;
			ioe.printStackTrace();
		}
		catch (RuntimeException re) {
			// A decision tree the parser could not read, or none in the file.
			rebuildFailed = true;
			re.printStackTrace();
		}
	}
	/////////////////////////////////////////////////////////
	//
	//
	// END: Helper functions in supporting resource instantiation
	//
	//
	/////////////////////////////////////////////////////////
}
