package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.translation;

import java.util.Comparator;

public class ParentOperatorSignatureComparer implements Comparator
{
	 /**
	  * Compares ids as strings, so "10" sorts before "9". A null id sorts first. A wrong
	  * type is caught and counts as equal.
	  */
	 public int compare(Object parent1, Object parent2)
	 {
	 	   int comparisonResult;
	 	   
	 	   try
	 	   {
	 	   	    String parentOpId1 = ((ParentOperatorSignature)parent1).GetOpId();
	 	   	    String parentOpId2 = ((ParentOperatorSignature)parent2).GetOpId();
	 	   	     		   		   
	 	        if (parentOpId1 == null) return (parentOpId2 == null) ? 0 : -1;
	 	        if (parentOpId2 == null) return 1;
	 	        comparisonResult = parentOpId1.compareTo(parentOpId2);
	 	        return comparisonResult;
	 	   }
	 	   catch (Exception e)
	 	   {
	 		    return 0;
	 	   }
	 	   
	 }
}
