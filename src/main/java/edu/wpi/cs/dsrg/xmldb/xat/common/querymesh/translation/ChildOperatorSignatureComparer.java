package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.translation;

import java.util.Comparator;

public class ChildOperatorSignatureComparer implements Comparator
{
	 /**
	  * Compares ids as strings, so "10" sorts before "9". A null id sorts first. A wrong
	  * type is caught and counts as equal.
	  */
	 public int compare(Object childOp1, Object childOp2)
	 {
	 	   int comparisonResult;
	 	   
	 	   try
	 	   {
	 	   	    String opId1 = ((ChildOperatorSignature)childOp1).GetOpId();
	 	   	    String opId2 = ((ChildOperatorSignature)childOp2).GetOpId();
	 	   	     		   		   
	 	        if (opId1 == null) return (opId2 == null) ? 0 : -1;
	 	        if (opId2 == null) return 1;
	 	        comparisonResult = opId1.compareTo(opId2);
	 	        return comparisonResult;
	 	   }
	 	   catch (Exception e)
	 	   {
	 		    return 0;
	 	   }
	 	   
	 }
}
