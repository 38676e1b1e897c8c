package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.optimization;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Estimates join selectivity between two inputs by comparing join attribute values read from
 * '|'-delimited sample files, optionally using pre-split partition values for one side.
 */
public class JoinSelectivityEstimator implements Serializable {
	
	// input is an operator itself
	SimpleOperatorInputSpecification input1;
	boolean isPartitionBasedEstimation1;
	int joinAttributeIdx1;
	ArrayList input1PartitionVal; 
	
	SimpleOperatorInputSpecification input2;
	boolean isPartitionBasedEstimation2;
	int joinAttributeIdx2; 
	ArrayList input2PartitionVal; 
	
	Hashtable hashTupleAttrTitles;
	
	public JoinSelectivityEstimator(SimpleOperatorInputSpecification input1Val, 
									boolean isPartitionBasedEstimation1Val,
									int joinAttributeIdx1Val,
									ArrayList input1PartitionValues,
									
									SimpleOperatorInputSpecification input2Val, 
									boolean isPartitionBasedEstimation2Val,
									int joinAttributeIdx2Val,
									ArrayList input2PartitionValues,
									
									Hashtable hashTupleAttrTitlesVal) {
		input1 = input1Val;
		isPartitionBasedEstimation1 = isPartitionBasedEstimation1Val;
		joinAttributeIdx1 = joinAttributeIdx1Val;
		input1PartitionVal = input1PartitionValues;
		
		input2 = input2Val;
		isPartitionBasedEstimation2 = isPartitionBasedEstimation2Val;
		joinAttributeIdx2 = joinAttributeIdx2Val;
		input2PartitionVal = input2PartitionValues;
		
		hashTupleAttrTitles = hashTupleAttrTitlesVal;
	}
	
	/*
	 * Creates a descriptor for printing purposes
	 */
	public String getDescriptor() {
		String NEW_LINE = System.getProperty("line.separator");
		String descriptor = "";
		
		// Produces e.g. "(A.2-->subset-stats , B.0-->overall-stats)"; both labels are 13
		// characters wide because of the trailing space after subset-stats.
		descriptor += "(" + input1.getId() + "." + joinAttributeIdx1 + "-->" + 
				(isPartitionBasedEstimation1 ? "subset-stats " : "overall-stats") + ", ";
		descriptor += input2.getId() + "." + joinAttributeIdx2 + "-->" + 
				(isPartitionBasedEstimation2 ? "subset-stats " : "overall-stats") + ")";
		
		return descriptor;
	}
	
	/**
	 * Returns matching pairs divided by the number of compared pairs (the product of both sizes):
	 * 6 matches over samples of 10 and 20 tuples gives 6 / 200 = 0.03. Any exception returns 0.
	 */
	public double getSelectivity() {
		double selectivity = 0;
		
		try {
			// TODO: issue appropriate queries against test data to estimate join selectivity!!!
			
			// 1. read in the input stream tuples
			//     assumes delimiter is '|'
			ArrayList inputTuples1 = readInInputSample(input1.getStatisticsFileName());

			ArrayList inputTuples2 = readInInputSample(input2.getStatisticsFileName());
						
			// 2. generate join selectivity based on relationship (if any) 
			//	  and distinct and/or avg number of distinct values of join attributes
			double joinCardinality = 0;
			// When both sides ask for subset stats, nothing is estimated and the result stays 0.
			if (!isPartitionBasedEstimation1 || !isPartitionBasedEstimation2) {
				if (isPartitionBasedEstimation1) {
					double currValueJoinCardinality = 0;

					// use subset-stats for the outer input and overall stats for the inner
					// for all partitions per outer input join over matching inner input values
					for (int i = 0; i < input1PartitionVal.size(); i++) {
						// Partition entries are already split into fields, so they are indexed
						// directly by the join attribute index.
						String[] tokensOuter = (String[])input1PartitionVal.get(i);
						
						// for each outer tuple go over all the inner ones and compare
						for (int j = 0; j < inputTuples2.size(); j++) {
							String innerTupleStr = (String)inputTuples2.get(j);
							// split takes a regex, so the pipe must be escaped; an unescaped "|"
							// would split between every character. Trailing empty fields are
							// dropped, so a short row can throw on indexing. The catch below turns
							// that into 0. Values are compared ignoring case.
							String[] tokensInner = innerTupleStr.split("\\|");
							
							// let's now check the attribute
							if (tokensOuter[joinAttributeIdx1].equalsIgnoreCase(tokensInner[joinAttributeIdx2])) {
								// matching tokens found
								currValueJoinCardinality++;
							}
						}					
					}
					
					// Zero matches leave the result at 0. A non-zero count means a sample was
					// non-empty, so the divisor is never 0 here.
					if (currValueJoinCardinality != 0) {
						joinCardinality +=  (currValueJoinCardinality / 
								((double)input1PartitionVal.size() * inputTuples2.size()));
					}
				}
				else if (isPartitionBasedEstimation2) {
					double currValueJoinCardinality = 0;

					// use subset-stats for the inner input and overall stats for the outer
					// for all partitions per inner input join over matching outer input values
					for (int i = 0; i < input2PartitionVal.size(); i++) {
						String[] tokensOuter = (String[])input2PartitionVal.get(i);
						
						// for each outer tuple go over all the inner ones and compare
						String attr_name = input2.getAttrNameByIndex(joinAttributeIdx2);
						String str_transl_attr_idx = (String)hashTupleAttrTitles.get(attr_name);
						
						for (int j = 0; j < inputTuples1.size(); j++) {
							String innerTupleStr = (String)inputTuples1.get(j);
							String[] tokensInner = innerTupleStr.split("\\|");
							
							// TODO: fix indexes here
							// let's now check the attribute
							if (tokensOuter[joinAttributeIdx2].equalsIgnoreCase(tokensInner[joinAttributeIdx1])) {
								// matching tokens found
								currValueJoinCardinality++;
							}
						}
					}
					
					if (currValueJoinCardinality != 0) {
						joinCardinality +=  (currValueJoinCardinality / 
								((double)inputTuples1.size() * input2PartitionVal.size()));
					}
				}
				else {
					double currValueJoinCardinality = 0;

					// use overall join statistics for both inputs
					for (int i = 0; i < inputTuples1.size(); i++) {
						String outerTupleStr = (String)inputTuples1.get(i);
						String[] tokensOuter = outerTupleStr.split("\\|");
						
						// for each outer tuple go over all the inner ones and compare
						for (int j = 0; j < inputTuples2.size(); j++) {
							String innerTupleStr = (String)inputTuples2.get(j);
							String[] tokensInner = innerTupleStr.split("\\|");
							
							// let's now check the attribute
							if (tokensOuter[joinAttributeIdx1].equalsIgnoreCase(tokensInner[joinAttributeIdx2])) {
								// matching tokens found
								currValueJoinCardinality++;
							}
						}
					}
					
					if (currValueJoinCardinality != 0) {
						joinCardinality +=  (currValueJoinCardinality / 
								((double)inputTuples1.size() * inputTuples2.size()));
					}
				}
			}
			else {
				System.out.println("JORDAN FIX THIS");
			}
			
			selectivity = joinCardinality;
		}
		catch (Exception ex) {
			// Any failure, such as a missing field index or a bad cast, is only printed;
			// selectivity keeps its initial 0.
			System.out.println(ex.getMessage());
			ex.printStackTrace();
		}
		
		return selectivity;
	}
	
	/**
	 * Reads non-empty lines as tuples. Lines starting with "//" are skipped, except the first
	 * line, which is kept whenever it is non-empty.
	 */
	private ArrayList readInInputSample(String statisticsFile) {
		ArrayList tuples = new ArrayList();
		
		try {
			FileReader input = new FileReader(statisticsFile);
			BufferedReader bufRead = new BufferedReader(input);
			
			String line = bufRead.readLine();
			
			if (line != null && !line.equalsIgnoreCase("")) {
				tuples.add(line);
			}

			// let's read in the file line by line
			while (line != null) {
				// read next line
				line = bufRead.readLine();

				// The loop condition ends the read once null has been seen here.
				if (line == null) continue;
				
				if (!line.startsWith("//") && !line.equals("")) {
					tuples.add(line);
				}
			}

			// close the readers/writers
			bufRead.close();
		} 
		catch (IOException e) {
			// A read error is only reported, and whatever was read so far is returned.
			System.err.println("!!! Unable to read from file [" + statisticsFile + "]!!!");
		}
		
		return tuples;
	}
	
}
