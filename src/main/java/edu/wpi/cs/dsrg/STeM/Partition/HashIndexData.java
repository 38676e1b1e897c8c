/*
 * Bundles three int arrays, stored as given without copying, so later changes by the caller show
 * through.
 */
package edu.wpi.cs.dsrg.STeM.Partition;

public class HashIndexData {
	
	public int[] GroupAttrPosArray;
	public int[] IndexAttrPosArray;
	public int[] HashFactors;
	
	
	
	public HashIndexData(int[] GAPArray, int[] IAPArray, int[] HFactors){
		
		this.GroupAttrPosArray = GAPArray;
		this.IndexAttrPosArray = IAPArray;
		this.HashFactors = HFactors;
		
	}

}
