/*
 * Times a span in milliseconds between startTime and endTime calls, and appends lines of text to a
 * fixed results file.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.clusteroperator;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class ExpEval 
{
	long startTime;
	long endTime;
	String fileName = "C:\\results.txt";
	
	ExpEval(){}
	
	//starts the timer
	public void startTime(){
		startTime = System.currentTimeMillis();
	}

    //ends the timer
	public void endTime(){
		endTime = System.currentTimeMillis();
	}
	
	//returns the elapsed time
	public long difference(){
		// Call startTime and then endTime first, because a field that was never set stays 0.
		return endTime - startTime;
	}
	
	//writes to file
	public void logResults(String textToWrite)
	{
		try 
		{
			// The true flag opens the file in append mode, so earlier results stay in the file.
			BufferedWriter out = new BufferedWriter(new FileWriter(fileName, true));
			out.write(textToWrite + "\n");
			out.close();
		} 
		catch (Exception e) {}
	}
}
