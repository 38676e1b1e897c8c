package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstreamoperator;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Random;

public class CorrelatedQueryStreamGenerator extends QueryStreamGenerator{

	public CorrelatedQueryStreamGenerator(){
		super();
	}
	
	public CorrelatedQueryStreamGenerator(int totalNumTuples, int numAttrs,
			int[] startValue, int[] numDistinctValues,
			double numTuplesBetweenQuery, String dataFileName, int[] seed) {
		super(totalNumTuples, numAttrs, startValue, numDistinctValues,
				numTuplesBetweenQuery, dataFileName, seed);
	}
	
	/**
	 * One row of attribute values is fixed for each distinct value of attribute 0, and every data
	 * tuple and query is drawn from these rows. So the other attributes are always determined by
	 * attribute 0.
	 */
	public void generateUniformQueryData(){
		
		//for each distinct value of the first attribute,
		//returning the respective other attribute values,
		//which should follow the order of attributes
		
		int [][] oAttrs = new int [numDistinctValues[0]][numAttrs];
		
		for (int i = 0; i < numDistinctValues[0]; i++){
			
			oAttrs[i][0] = candidateValues[0][i];
			
			for (int j = 1; j < numAttrs; j++){
				
				int randomIndex = dataAttrValIndexGen[j].nextInt(numDistinctValues[j]);
				oAttrs[i][j] = candidateValues[j][randomIndex];
			}
		}
		
		// This generator is unseeded, so the choice of query pattern differs between runs even
		// when the attribute seeds are fixed.
		Random qPatternRan = new Random();
		
		// Errors are only printed; the caller never sees an exception.
		BufferedWriter writer = null;
		try{
			writer = new BufferedWriter(new FileWriter(dataFileName));
			
			int numTuplesGenerated = 0;
			
			int numTuplesInCurrentBatch = -1;
			int numQueriesInCurrentBatch = 1;
			
			// For 1 or more, one query follows every (int) n tuples, e.g. 2.7 gives a query after
			// every 2 tuples. Between 0 and 1, the batch counter stays -1, so every tuple is
			// followed by (int)(1/n) queries, e.g. 0.3 gives 3. For 0, the flag is still raised
			// but zero queries are written.
			if (numTuplesBetweenQuery >= 1){
				
				numTuplesInCurrentBatch = (int) numTuplesBetweenQuery;
			}
			else{
				
				if (numTuplesBetweenQuery == 0){
					
					numQueriesInCurrentBatch = 0;
				}
				else{
					
					numQueriesInCurrentBatch = (int) (1 / numTuplesBetweenQuery);
				}
			}
			
			boolean genQuery = false;
			
			while (numTuplesGenerated < totalNumTuples){
				
				int dataValIndex = dataAttrValIndexGen[0].nextInt(numDistinctValues[0]);
					
				//get the value
				for (int i = 0; i < numAttrs - 1; i++){
					
					writer.write(oAttrs[dataValIndex][i] + fieldDelim);
				}
				
				//the last attribute ends the record
				writer.write(oAttrs[dataValIndex][numAttrs-1] + recordDelim);
				
				writer.flush();
				
				numTuplesGenerated++;
				
				// A counter of -1 means "after every tuple"; it is only reloaded when it reaches
				// 0.
				if (numTuplesInCurrentBatch > 0){
					
					numTuplesInCurrentBatch--;
					
					if (numTuplesInCurrentBatch == 0){
						
						genQuery = true;
						numTuplesInCurrentBatch = (int) numTuplesBetweenQuery;
					}
				}
				else{
					
					genQuery = true;
				}
				
				if (genQuery == false) continue;
				
				for (int i = 0; i < numQueriesInCurrentBatch; i++){
					
					writer.write(punctIndicator);
					
					int qPatternIndex = qPatternRan.nextInt(numQueryPatterns); 
					
					int[] qPattern = queryPatterns[qPatternIndex];
					
					writeQuery(writer, qPattern, oAttrs);
					
					writer.flush();
				}
				genQuery = false;
			}
			
			writer.close();
			
			System.out.println("Done.");
		}
		catch(Exception err){
			
			err.printStackTrace();
		}
		finally{
			if (writer != null) try{ writer.close(); } catch(IOException closeErr){}
		}
	}
	
	/**
	 * Builds the same correlated rows and writes data tuples and query lines as the uniform version
	 * does, but draws the query pattern from a Zipf distribution: pattern k (from 0) with a weight
	 * of 1/(k+1)^alpha, so alpha 0 is uniform and a large alpha picks the first pattern.
	 */
	public void generateZipfQueryData(double alpha){
		//for each distinct value of the first attribute,
		//returning the respective other attribute values,
		//which should follow the order of attributes
		
		int [][] oAttrs = new int [numDistinctValues[0]][numAttrs];
		
		for (int i = 0; i < numDistinctValues[0]; i++){
			
			oAttrs[i][0] = candidateValues[0][i];
			
			for (int j = 1; j < numAttrs; j++){

				int randomIndex = dataAttrValIndexGen[j].nextInt(numDistinctValues[j]);
				oAttrs[i][j] = candidateValues[j][randomIndex];
			}
		}
		
		double[] zipfSums = new double[numQueryPatterns];
		for (int k = 0; k < numQueryPatterns; k++){
			
			zipfSums[k] = (k == 0 ? 0 : zipfSums[k-1]) + 1 / Math.pow(k + 1, alpha);
		}
		
		Random qPatternRan = new Random();
		
		BufferedWriter writer = null;
		try{
			writer = new BufferedWriter(new FileWriter(dataFileName));
			
			int numTuplesGenerated = 0;
			
			int numTuplesInCurrentBatch = -1;
			int numQueriesInCurrentBatch = 1;
			
			if (numTuplesBetweenQuery >= 1){
				
				numTuplesInCurrentBatch = (int) numTuplesBetweenQuery;
			}
			else{
				
				if (numTuplesBetweenQuery == 0){
					
					numQueriesInCurrentBatch = 0;
				}
				else{
					
					numQueriesInCurrentBatch = (int) (1 / numTuplesBetweenQuery);
				}
			}
			
			boolean genQuery = false;
			
			while (numTuplesGenerated < totalNumTuples){
				
				int dataValIndex = dataAttrValIndexGen[0].nextInt(numDistinctValues[0]);
					
				//get the value
				for (int i = 0; i < numAttrs - 1; i++){
					
					writer.write(oAttrs[dataValIndex][i] + fieldDelim);
				}
				
				//the last attribute ends the record
				writer.write(oAttrs[dataValIndex][numAttrs-1] + recordDelim);
				
				writer.flush();
				
				numTuplesGenerated++;
				
				if (numTuplesInCurrentBatch > 0){
					
					numTuplesInCurrentBatch--;
					
					if (numTuplesInCurrentBatch == 0){
						
						genQuery = true;
						numTuplesInCurrentBatch = (int) numTuplesBetweenQuery;
					}
				}
				else{
					
					genQuery = true;
				}
				
				if (genQuery == false) continue;
				
				for (int i = 0; i < numQueriesInCurrentBatch; i++){
					
					writer.write(punctIndicator);
					
					double zipfDraw = qPatternRan.nextDouble() * zipfSums[numQueryPatterns-1];
					int qPatternIndex = 0;
					while (zipfSums[qPatternIndex] <= zipfDraw) qPatternIndex++;
					
					int[] qPattern = queryPatterns[qPatternIndex];
					
					writeQuery(writer, qPattern, oAttrs);
					
					writer.flush();
				}
				genQuery = false;
			}
			
			writer.close();
			
			System.out.println("Done.");
		}
		catch(Exception err){
			
			err.printStackTrace();
		}
		finally{
			if (writer != null) try{ writer.close(); } catch(IOException closeErr){}
		}
	}
	
	/**
	 * Writes the attribute part of one query line of the given pattern.
	 */
	private void writeQuery(BufferedWriter writer, int[] qPattern, int[][] oAttrs) throws IOException{
		
		//pick one correlated row of attribute values
		//for the non-wildcard positions
		
		boolean gotPattern = false;
		
		int[] attrValues = null;

		// A pattern entry of 0 writes the wildcard. Every non-zero position takes its
		// value from a single row, picked at the first bound position. So the bound
		// values of a query always occur together in some data tuple.
		for (int j = 0; j < numAttrs-1; j++){
			
			if (qPattern[j] == 0){
				
				writer.write(wildcard + fieldDelim);
			}
			else{
				
				if (gotPattern == true){
					
					writer.write(attrValues[j] + fieldDelim);
				}
				else{
					
					// Draws from the query generator, so query values do not shift the
					// data sequence.
					int queryValIndex = queryAttrValIndexGen[0].nextInt(numDistinctValues[0]);
					attrValues = oAttrs[queryValIndex];
					writer.write(attrValues[j] + fieldDelim);
							
					// pattern got
					gotPattern = true;
				}
			}
		}
		
		if (qPattern[numAttrs-1] == 0){
			
			writer.write(wildcard + recordDelim);
		}
		else{
			
			if (gotPattern == true){
				
				writer.write(attrValues[numAttrs-1] + recordDelim);
			}
			else{
				
				// Reached only when the last attribute is the sole bound position.
				int queryValIndex = queryAttrValIndexGen[0].nextInt(numDistinctValues[0]);
				attrValues = oAttrs[queryValIndex];
				writer.write(attrValues[numAttrs-1] + recordDelim);
			}
		}
	}
	
	/**
	 * Expects 3*numAttrs + 5 arguments, e.g. 11 for two attributes.
	 */
	public static void main(String[] args) {
		
		//first argument: num of total tuples
		//second argument: num of attributes
		//next numAttributes arguments: start value of each attribute
		//next numAttributes arguments: number of distinct values of each attribute
		//one argument: number of tuples generated between two neighbour query tuples
		//one argument: output data file name
		//next numAttributes arguments: the random seeds
		//final argument: zipf alpha
		
		int total_num_tuples = Integer.parseInt(args[0]);
		int num_attrs = Integer.parseInt(args[1]);
		
		int cursor = 2;
		
		int [] start_value = new int[num_attrs];
		for (int i = 0; i < num_attrs; i++){
			start_value[i] = Integer.parseInt(args[cursor]);
			cursor++;
		}
		
		int [] num_distinct_values = new int[num_attrs];
		for (int i = 0; i < num_attrs; i++){
			num_distinct_values[i] = Integer.parseInt(args[cursor]);
			cursor++;
		}
		
		double num_tuples_betw_query = Double.parseDouble(args[cursor]);
		cursor++;
		
		String data_file_name = args[cursor];
		cursor++;
		
		//random_seed can be zeros
		int [] seed = new int[num_attrs];
		for (int i = 0; i < num_attrs; i++){
			seed[i] = Integer.parseInt(args[cursor]);
			cursor++;
		}
		
		double zipfAlpha = Double.parseDouble(args[cursor]);
		
		CorrelatedQueryStreamGenerator cqsGen = 
			new CorrelatedQueryStreamGenerator(total_num_tuples, num_attrs, start_value,
				num_distinct_values, num_tuples_betw_query, data_file_name, seed);
		
		// The path is resolved against the working directory.
		cqsGen.getQueryPatternsFromFile("resources/PGroupby/data/qpattern-4.txt");
		
		cqsGen.generateZipfQueryData(zipfAlpha);
	}

}
