/*
 * Builds samples of a stream's tuples in three ways, and turns a tuple into a line of training
 * text. DoClassifierDrivenSample keeps every current tuple. As a side step, it writes the old
 * sample as training text to a temporary file and hands that file to DecisionTreeID3.
 * DoRouteDrivenSample classifies the old and current tuples into routes and takes part of each
 * route's current tuples, sized by how far that route's percentage moved. DoRandomSample keeps
 * each tuple on a coin flip, and PrepareTupleString maps attribute values to bins of this object's
 * histograms.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.multiquery;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.BasicHist;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.Coin;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.DecisionTreeID3;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.Helper;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.HistogramBuilderOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.StringBasicHist;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.OnlineClassifierOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.selftuning.TrainingTupleCollectorOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Bunch of operations to get a sample from a local stream. 
 */
public class MQM_Monitor {
	
	/**
	 * Flipped once per tuple by DoRandomSample; created in the constructor, so it is never null
	 * once an instance exists.
	 */
	Coin flipCoin ;

	//The histograms table that maps the bin value for each tuple attribute.
	Hashtable histogramsTable = new Hashtable();
	
	/**
	 * C'tor
	 */
	public MQM_Monitor()
	{
		flipCoin = new Coin();
	}

			
	
	/**
	 * Returns every tuple of tuples in its original order. The old sample feeds only the training
	 * file built below, not the result.
	 */
	public ArrayList DoClassifierDrivenSample(int streamId, XATTuple[] tuples, ArrayList oldTuplesSample, int tuplesToSample, OnlineClassifierOperatorImp OnlineClassifierRef, TrainingTupleCollectorOperatorImp physOp) {
			
		XATTuple inputTuple = null;
		ArrayList newTuplesSample = new ArrayList();
		
		for (int index=0;index<tuples.length;index++)
		{
			inputTuple = tuples[index];
			newTuplesSample.add(inputTuple);
		}
		
		// These come from the collector operator, so the local histogramsTable hides this object's
		// field of the same name.
		Hashtable usedNotUsedAttributes = physOp.usedNotUsedAttributes;		
		Hashtable histogramsTable = physOp.histogramsTable;			

		String currAllTuplesStr = "";
		
		// The text starts with a header built from the decision tree's attributes, followed by one
		// line per old-sample tuple, each ending with the platform line separator.
		currAllTuplesStr = currAllTuplesStr + HistogramBuilderOperatorImp.CreateTrainingTupleFileHeader(physOp.GetDecisionTreeAttributes(), usedNotUsedAttributes)+System.getProperty("line.separator");
		
		for(int index=0;index<oldTuplesSample.size();index++)
		{
			inputTuple= (XATTuple)oldTuplesSample.get(index);			
			String currentTupleStr = HistogramBuilderOperatorImp.CreateTrainingTupleString(inputTuple,usedNotUsedAttributes, histogramsTable);
			currAllTuplesStr = currAllTuplesStr + currentTupleStr +System.getProperty("line.separator");									
		}
		
		// Helper.GetPath picks the file location from a Windows-style path and a relative one; the
		// same path is written twice below.
		String tmpFile = Helper.GetPath("C:\\QueryMesh\\tmp\\tmp.xml", "tmp/tmp.xml"); 

		Helper.WriteToFile(tmpFile,currAllTuplesStr);
		
		DecisionTreeID3.createDTSplitCriteriaSignature(tmpFile);
		
		
		// The same header and old-sample lines are built again, the file is rewritten, and the
		// split-criteria signature is computed a second time.
		currAllTuplesStr="";
		
		currAllTuplesStr = currAllTuplesStr + HistogramBuilderOperatorImp.CreateTrainingTupleFileHeader(physOp.GetDecisionTreeAttributes(), usedNotUsedAttributes)+System.getProperty("line.separator");
		
		for(int index=0;index<oldTuplesSample.size();index++)
		{
			inputTuple= (XATTuple)oldTuplesSample.get(index);			
			String currentTupleStr = HistogramBuilderOperatorImp.CreateTrainingTupleString(inputTuple,usedNotUsedAttributes, histogramsTable);
			currAllTuplesStr = currAllTuplesStr + currentTupleStr +System.getProperty("line.separator");									
		}
		
		Helper.WriteToFile(tmpFile,currAllTuplesStr);
		
		DecisionTreeID3.createDTSplitCriteriaSignature(tmpFile);
		
		return newTuplesSample;

	}
	

	
	
	/**
	 * Samples tuples per route, giving more tuples to routes whose share changed between the old and the current sample.
	 */
	public ArrayList DoRouteDrivenSample(int streamId, ArrayList oldTuplesSample, XATTuple[] tuples, int tuplesToSample, OnlineClassifierOperatorImp OnlineClassifierRef, Hashtable hashSTQMRouteSignaturesGlobalStorage) {

		// The result is built route by route, in the order the routes appear in the old signature.
		ArrayList newTuplesSample = new ArrayList();
		int numTuplesToBeActuallySampled=0;
		
		// Caps the budget at the number of available tuples, for example min(50, 30) = 30.
		if (tuples.length>tuplesToSample)
			numTuplesToBeActuallySampled = tuplesToSample;
			else
				numTuplesToBeActuallySampled = tuples.length;
		

		XATTuple inputTuple = null;
		ArrayList currentSample = new ArrayList();
		
		
		for (int index=0;index<tuples.length;index++)
		{
			inputTuple = tuples[index];
			currentSample.add(inputTuple);
		}

		// Each classification call fills its map with route id to that route's tuples and returns
		// a space-separated signature of "id:percent" tokens.
		Hashtable<Integer, ArrayList> hashOldSampleClassificationTuples =  new Hashtable<Integer, ArrayList>();   
		String oldSampleSignature = OnlineClassifierRef.GetPercentBasedClassificationSignature(streamId,oldTuplesSample, hashSTQMRouteSignaturesGlobalStorage, hashOldSampleClassificationTuples); 
		
		Hashtable<Integer, ArrayList> hashCurrentSampleClassificationTuples =  new Hashtable<Integer, ArrayList>();   
		String currentSampleSignature = OnlineClassifierRef.GetPercentBasedClassificationSignature(streamId,currentSample, hashSTQMRouteSignaturesGlobalStorage, hashCurrentSampleClassificationTuples);
		
		String[] arrOldSignature = oldSampleSignature.split(" ");
		String[] arrNewSignature = currentSampleSignature.split(" ");
		
		
		// The i-th old token is paired with the i-th new token, so the route id used for lookup
		// comes from the new signature.
		for (int i=0;i<arrOldSignature.length;i++)
		{
			// The length arithmetic reduces to substring(0, indexOf(":")), so "3:25.0" gives id
			// "3" and percentage "25.0".
			String oldSignatureRouteId = arrOldSignature[i].toString().substring(0,arrOldSignature[i].toString().length()-(arrOldSignature[i].toString().length()-arrOldSignature[i].toString().indexOf(":")));
			String oldSignatureRoutePercentage = arrOldSignature[i].toString().substring(arrOldSignature[i].toString().indexOf(":")+1,arrOldSignature[i].toString().length());
			
			String newSignatureRouteId = arrNewSignature[i].toString().substring(0,arrNewSignature[i].toString().length()-(arrNewSignature[i].toString().length()-arrNewSignature[i].toString().indexOf(":")));
			String newSignatureRoutePercentage = arrNewSignature[i].toString().substring(arrNewSignature[i].toString().indexOf(":")+1,arrNewSignature[i].toString().length());
			
			double numTuplesToSampleAssignedToCurrentRoute = 0;
			// check percentage difference between old and new signature for current route ID
			if (Math.abs(Double.parseDouble(oldSignatureRoutePercentage)-Double.parseDouble(newSignatureRoutePercentage))==0)
			{
				// An unchanged route gets an equal share, using integer division: 100 tuples over
				// 4 routes gives 25.
				numTuplesToSampleAssignedToCurrentRoute = numTuplesToBeActuallySampled/hashCurrentSampleClassificationTuples.size();
			}
			else
			{
				// Parsed as (budget / routes) - 1. For a changed route, 100 over 4 gives 24, and a
				// move of 10 points (0.1) gives 24 + 2.4 = 26.4.
				int tmp = numTuplesToBeActuallySampled/hashCurrentSampleClassificationTuples.size()-1;
				double tmpPercentDiff = Math.abs(Double.parseDouble(oldSignatureRoutePercentage)-Double.parseDouble(newSignatureRoutePercentage))/100;
				
				numTuplesToSampleAssignedToCurrentRoute = tmp+tmpPercentDiff*tmp;
			}

			ArrayList currentSubSample = new ArrayList();
			
			ArrayList currentRouteTuples = hashCurrentSampleClassificationTuples.get(Integer.parseInt(newSignatureRouteId));
			int count=0;
			// A route id with no tuples in the current classification adds nothing.
			if (currentRouteTuples!=null)
			{
				// The share is capped at the route's tuple count. The loop takes that route's
				// first tuples in order, so a share of 26.4 takes 27 tuples.
				if (currentRouteTuples.size()<numTuplesToSampleAssignedToCurrentRoute)
					numTuplesToSampleAssignedToCurrentRoute = currentRouteTuples.size();
			
				while (currentSubSample.size() < numTuplesToSampleAssignedToCurrentRoute){
					currentSubSample.add(currentRouteTuples.get(count++));
				}
	
				newTuplesSample.addAll(currentSubSample);
			}
			
		}

		
		return newTuplesSample;

	}
	
	
	
	/**
	 * The number kept depends only on the flips, not on tuplesToSample. About half the tuples are
	 * kept when the coin is fair.
	 */
	public ArrayList DoRandomSample(XATTuple[] tuples, int tuplesToSample, Hashtable usedNotUsedAttributes) {
		String currentTupleStr = "";
		XATTuple inputTuple = null;
		ArrayList tmpArray = new ArrayList(); 
		ArrayList newTuplesSample = new ArrayList();
		
		for (int index=0;index<tuples.length;index++)
		{
			inputTuple = tuples[index];
			flipCoin.flip();
			if (flipCoin.toString().equals("Heads"))
					newTuplesSample.add(inputTuple);

		}
		
		
		return newTuplesSample;

	}
	
	
	
	/**
	 * Builds the tuple's string, replacing histogrammed attribute values by their bins; the target attribute goes last.
	 */
	
	public String PrepareTupleString(XATTuple inputTuple, Hashtable usedNotUsedAttributes)
	{
		String currentTupleStr ="";
		String targetAttributeValue = "";

		XATDataValue[] arrValues = inputTuple.getArrayData();
		
	
			for (int r=0;r<inputTuple.getLength();r++)
			{
				// usedNotUsedAttributes is looked up by the Integer position, while
				// histogramsTable below is looked up by the position as a String.
				String usedNotUsedThisAttribute = (String) usedNotUsedAttributes.get(r);

				if (usedNotUsedThisAttribute.startsWith("used"))
				{

					String key = ""+r;
					
					Object objectHistogram =  histogramsTable.get(key);
				
					XATDataValueImp xatVal = (XATDataValueImp) arrValues[Integer.parseInt(key)];
					
					// A cell with a null value adds no token at all.
					if (xatVal.getValue()!=null)
					{
						
						// An attribute without a histogram is written as its raw cell text with
						// spaces removed.
						if (!histogramsTable.containsKey(key))
						{
							if (!usedNotUsedThisAttribute.equals("used+target"))
								currentTupleStr += inputTuple.getCell(r).toString().replace(" ", "")+"  ";
							else
							{
								targetAttributeValue = inputTuple.getCell(r).toString().replace(" ", "")+"  ";
							}
						
						}
						else if (objectHistogram != null)
						{
							// An exact class-name match is required, so any other histogram object
							// is cast to StringBasicHist.
							if (objectHistogram.getClass().toString().equals("class edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.BasicHist"))
							{
								BasicHist updateBasicHistogram = (BasicHist) objectHistogram;

								try
								{
									
									System.out.println("for key ["+key.toString()+"] value ["+xatVal+"]");
									
									String strVal = xatVal.convertToString();
									
									// Removing '%' lets "12.5%" parse as 12.5. If parsing fails,
									// a message is printed and the raw value is written in place
									// of the bin.
									strVal = strVal.replace("%", "");
									
									double val = Double.parseDouble(strVal);
									
									// The value is added to the histogram before its bin is read,
									// so the bin reflects the update. The token has the form
									// "bin<n>:<ranges>".
									updateBasicHistogram.add(val);
									
									String binNumber = "bin"+Integer.toString(updateBasicHistogram.getBinByValue(val))+":"+updateBasicHistogram.getBinRangesByValue(val);
									
									if (usedNotUsedThisAttribute.equals("used+target"))
										targetAttributeValue =  binNumber+"  ";
									else
										currentTupleStr += binNumber+"  "; 			
																	
								}
								catch(Exception ex)
								{
									String msg = ex.getMessage();
	
									System.out.println("failed: "+msg);									
									String rawVal = inputTuple.getCell(r).toString().replace(" ", "")+"  ";
									if (usedNotUsedThisAttribute.equals("used+target"))
										targetAttributeValue = rawVal;
									else
										currentTupleStr += rawVal;
								}


							}
							else
							{								
								StringBasicHist updateStringBasicHistogram = (StringBasicHist) objectHistogram;

								String val = xatVal.convertToString();

								// String values are also added to their histogram before the bin
								// is looked up.
								updateStringBasicHistogram.add(val);

								String bin = updateStringBasicHistogram.getBinByValue(val);

								String binNumber = "bin"+bin;
								
								if (usedNotUsedThisAttribute.equals("used+target"))
									targetAttributeValue = binNumber+"  ";
								else
									currentTupleStr += binNumber+"  ";								

							}
						}							
					}				
			}
			}
			
			// Appending the target value last keeps the class label in the final column, whatever
			// the attribute order.
			currentTupleStr += targetAttributeValue;
			
		return currentTupleStr;
		
	}


	
}
