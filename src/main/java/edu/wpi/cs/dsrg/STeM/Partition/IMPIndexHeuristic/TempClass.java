/*
 * Writes a pattern file in the layout initFromFile reads, listing all 2^numAttrs pattern IDs with
 * raw weight 1.0, which loading normalizes to equal weights, e.g. 1/8 each for three attributes.
 * The arguments are attribute count, bit count and output file.
 */
package edu.wpi.cs.dsrg.STeM.Partition.IMPIndexHeuristic;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class TempClass {
public static void main(String[] args) {
	int numAttrs = Integer.parseInt(args[0]);
	int numBits = Integer.parseInt(args[1]);
	String dataFileName = args[2];
	int numPatterns = (int)Math.pow(2, numAttrs);
	float prob = (float)1.0;
	try{
		BufferedWriter writer = new BufferedWriter(new FileWriter(dataFileName));
		writer.write("numAttrs " + numAttrs + "\n");
		writer.write("numBits " + numBits + "\n");
		writer.write("numPatterns " + numPatterns + "\n");
		for(int i = 0; i < numPatterns; i++){
			writer.write("a " + i + " " + prob + "\n");
		}
		writer.flush();
		writer.close();
	}catch(Exception e){
		e.printStackTrace();
	}
	System.out.println("Done.");
}
}
