/*
 * Keeps an ordered list of continuous results, appended by Add and emptied by Clear, and renders
 * them as text. The list is a raw ArrayList, so both text methods cast each element back to
 * MotionContinuousResult. GetContinuousResults hands out that same list, so anything of another
 * type put in through it would make those casts fail.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.results.collections;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.results.MotionContinuousResult;

import java.util.ArrayList;

public class MotionContinuousResultsCollection {

	//////////////////////////////////////////////////////////////////////////////////////////
	// Add Methods			
	//////////////////////////////////////////////////////////////////////////////////////////
	public void Add (MotionContinuousResult newResult)
	{
		continuousResults.add(newResult);
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	// Clear Methods				
	//////////////////////////////////////////////////////////////////////////////////////////
	public void Clear()
	{
		continuousResults.clear();
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	// toString Methods				
	//////////////////////////////////////////////////////////////////////////////////////////
    private String statisticsToString() { 
	    // The header has no trailing newline, so the first result's text starts on the same line;
	    // each result is then followed by an extra newline.
	    String outputString = "*** Results Collection Statistics ***";
	    for(int i=0;i<this.continuousResults.size();i++)
	    {
			MotionContinuousResult tmp = (MotionContinuousResult)this.continuousResults.get(i);
			outputString = outputString + tmp.toString() + "\n";
		}
	    return outputString;
    } 
        
    public String toString() { 
	    String outputString = "MotionContinuousResultsCollection():\n";
	    for(int i=0;i<this.continuousResults.size();i++)
	    {
			MotionContinuousResult mcr = (MotionContinuousResult)this.continuousResults.get(i);
	    	// No separator is added here, because each MotionContinuousResult.toString already
	    	// ends with a newline.
	    	outputString += mcr.toString(); 
		}	    
	    return outputString;
	}
	    
	//////////////////////////////////////////////////////////////////////////////////////////
	// Helper Methods	
	//////////////////////////////////////////////////////////////////////////////////////////	
    public ArrayList GetContinuousResults()
    {
    	// Returns the live list, not a copy, so additions or removals made through it change this
    	// collection.
    	return this.continuousResults;
    }
    
    
    ArrayList continuousResults = new ArrayList();
}
