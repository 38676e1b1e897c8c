package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh;

import java.io.Serializable;

public class BasicHist implements Serializable{	
	int numBins;
	int bins[]; 
	
	int underflows, overflows;
	
	double lo, hi, range; // range is the difference between hi and lo
	
	/**
	 * Bins split [lo, hi) into numBins equal slots; hi must be greater than lo.
	 */
	public BasicHist(int numBins, double lo, double hi) { 
		this.numBins = numBins;
		bins = new int[numBins];
		
		this.lo = lo; 
		this.hi = hi; 
		
		this.range = hi-lo; 
	}
	
	public void add(double x) { 
		// x is at or above hi
		if (x >= hi) {
			// The upper bound is exclusive, so x equal to hi counts as an overflow.
			overflows++; 
			return; 
		}
		
		// x is below the range
		if (x < lo) {
			underflows++; 
			return;
		}
		
		// x is in range
		double val = (x - lo); // this should be in the range [0, range)
		// Example: lo 0, hi 10, numBins 5, x 7 gives 5 * 0.7 = 3.5, so bin 3.
		int bin = (int) (numBins * (val/range)); 
		
		bins[bin]++;
	}
	
    public int getBinByValue(double x) { 
        
        // x is at or above hi
        if (x >= hi) {
            return numBins;         
        }
        
        // x is below the range
        if (x < lo) {
            return -1;
        }
        
        // x is in range
        double val = (x - lo); // this should be in the range [0, range)
        int bin = (int) (numBins * (val/range)); 
        return bin; 
    }
    
    // Same as getBinByValue, but returns the bounds of the bin as a string.
    public String getBinRangesByValue(double x) {
        String binRanges = ""; 
        // x is at or above hi
        if (x >= hi) {
            return "overflows";         
        }
        
        // x is below the range
        if (x < lo) {
            return "underflows";
        }
        
        // x is in range
        double val = (x - lo); // this should be in the range [0, range)
        int bin = (int) (numBins * (val/range));
        
        // With the same example, bin 3 prints as "[6.0,8.0]".
        binRanges = "[" + (lo+(bin)*(range/numBins)) + "," + (lo+(bin+1)*(range/numBins)) + "]";
        
        return binRanges; 
    }
    
	public void clear() { 
		for (int i = 0; i < numBins; i++) { 
			bins[i] = 0; 
			overflows = 0; underflows = 0;
		}
	}
	
	/**
	 * Indexes below zero report underflows; indexes at or above numBins report overflows.
	 */
	public int getValue(int bin) {
		if (bin < 0) { 
			return underflows;
		}
		
		if (bin >= numBins) {
			return overflows; 
		}
		
		return bins[bin];
	}
	
}
