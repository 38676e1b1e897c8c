/*
 * Orders ClassifierInputSignature objects by stream id, or by operator id when the first one has a
 * null stream id.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.translation;

import java.util.Comparator;

public class InputStreamSignatureComparer implements Comparator
{
	 public int compare(Object child1, Object child2)
	 {
	 	   int comparisonResult;
	 	   
	 	   try
	 	   {
	 	   	    // Only the first argument's stream id picks the branch; a null id in the second
	 	   	    // argument or a wrong type throws and is caught as 0, meaning equal. Ids compare
	 	   	    // as strings, so "10" sorts before "9".
	 	   	    if (((ClassifierInputSignature)child1).GetStreamId() != null)
	 	   	    {
	 	   	    	//compare stream nodes
	 	   	    	String streamId1 = ((ClassifierInputSignature)child1).GetStreamId();
	 	   	    	String streamId2 = ((ClassifierInputSignature)child2).GetStreamId();
	 	   	    	 
	 	   	    	comparisonResult = streamId1.compareTo(streamId2);
		 	        return comparisonResult;
	 	   	    }
	 	   	    else
	 	   	    {
	 	   	    	 //compare operator nodes
	 	   	    	String operatorId1 = ((ClassifierInputSignature)child1).GetOperatorId();
	 	   	    	String operatorId2 = ((ClassifierInputSignature)child2).GetOperatorId();
	 	   	    	
	 	   	    	comparisonResult = operatorId1.compareTo(operatorId2);
		 	        return comparisonResult;
	 	   	    }
	 	   }
	 	   catch (Exception e)
	 	   {
	 		    return 0;
	 	   }
	 	   
	 }
}
