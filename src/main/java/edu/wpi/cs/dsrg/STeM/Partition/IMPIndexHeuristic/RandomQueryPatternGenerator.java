/*
 * Builds a query-pattern statistics file in the layout that
 * QueryBasedPartitionHeuristic.initFromFile reads. The constructor makes one frequency slot for
 * each possible pattern, 2^numAttrs in all. main then draws numQueries normally distributed
 * positions around the middle pattern. It writes each pattern index with its count as the raw
 * weight.
 */
package edu.wpi.cs.dsrg.STeM.Partition.IMPIndexHeuristic;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Random;

public class RandomQueryPatternGenerator {
	int numAttrs;
	int numBits;
	int numQueries;
	double param;
	String patternFileName;

	int numPatterns; // not really the number of patterns if some has zero frequencies.
	int[] patternID;
	int[] frequency;
	Random ptnSelector;

	public RandomQueryPatternGenerator(int nAttrs, int nBits, int nQueries, double paramValue, String ptnFileName) {
		this.numAttrs = nAttrs;
		this.numBits = nBits;
		this.numQueries = nQueries;
		this.param = paramValue;
		this.patternFileName = ptnFileName;
		// Every subset of attributes is a pattern, e.g. 4 attributes give 16 IDs from 0 to 15.
		this.numPatterns = (int) Math.pow(2, this.numAttrs);
		this.patternID = new int[this.numPatterns];
		this.frequency = new int[this.numPatterns];
		for (int i = 0; i < numPatterns; i++) {
			this.frequency[i] = 0;
		}
	}
	
	public void setNumAttrs(int nAttrs) {
		this.numAttrs = nAttrs;
	}
	
	public void setPatternFileName(String ptnFileName) {
		this.patternFileName = ptnFileName;
	}

	protected void generatePatterns() {
		// The seed comes from the clock, so separate runs produce different draws.
		this.ptnSelector = new Random(System.currentTimeMillis());
		for (int i = 0; i < this.numPatterns; i++) {
			this.patternID[i] = ptnSelector.nextInt(this.numPatterns);
		}
	}

	/**
	 * Each query draws a Gaussian value scaled by param as the standard deviation, truncates it
	 * toward zero and shifts it by numPatterns/2; e.g. 16 patterns, param 2 and a draw of -0.5
	 * give -1 and position 7. Draws landing outside 0..numPatterns-1 are dropped, so the counts
	 * can total less than numQueries.
	 */
	public void generateByNormalDist() {
		Random normalDist = new Random(System.currentTimeMillis());
		int shift = this.numPatterns/2;
		for (int i = 0; i < this.numQueries; i++) {
			int pos = (int) (normalDist.nextGaussian()*this.param) + shift;
			if(pos >=0 && pos < this.numPatterns) {
				frequency[pos] ++; // weights are normalized when the pattern file is loaded
			}
		}
	}
	
	/**
	 * Writes three header lines, then one "a index count" line per pattern, where the index is
	 * itself the pattern ID. Patterns never drawn get count 0, which loading turns into zero
	 * weight.
	 */
	public void writePatternStatToFile() {
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(this.patternFileName));
			writer.write("numAttrs " + this.numAttrs + "\n");
			writer.write("numBits " + this.numBits + "\n");
			writer.write("numPatterns " + this.numPatterns + "\n");
			for (int i = 0; i < this.numPatterns; i++) {
				writer.write("a " + i + " " + this.frequency[i] + "\n");
			}
			writer.flush();
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The arguments are generator type, attributes, bits, queries, the normal spread and the
	 * output file. With a type other than "normal", the message is printed but the file is still
	 * written, with every count zero.
	 */
	public static void main(String[] args) {
		String flag = args[0];
		int nAttrs = Integer.parseInt(args[1]);
		int nBits = Integer.parseInt(args[2]);
		int nQueries = Integer.parseInt(args[3]);
		double paramValue = Double.parseDouble(args[4]);
		String ptnFileName = args[5];
		RandomQueryPatternGenerator gen = new RandomQueryPatternGenerator(nAttrs, nBits, nQueries, paramValue, ptnFileName);
		gen.generatePatterns();
		if (flag.equalsIgnoreCase("normal"))
			gen.generateByNormalDist();
		else {
			// Wrong input parameter for querypattern type
			System.out.println("Wrong generator type!");
		}
		gen.writePatternStatToFile();
		System.out.println("Done.");
	}
}
