package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstreamoperator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * Writes a test stream file with one line per tuple and, after each batch of tuples, lines that
 * start with "##" and carry a query pattern.
 */
public class QueryStreamGenerator {
	String punctIndicator = "##";
	String wildcard = "*";
	String fieldDelim = ", ";
	String recordDelim = "\n";
	int totalNumTuples; // Number of tuples in the output data file
	int numAttrs; // Number of attributes
	int[] startValue; // In the output data file, each attr. has a startValue
	int[] numDistinctValues; // each attr has numDistinctValue distinct
								// values
	double numTuplesBetweenQuery; // Given some constants, the number of query
									// patterns to be generated in the output
									// file can be determined from this number.
	String dataFileName; // output data file
	/**
	 * Pool for attribute i is startValue[i] .. startValue[i]+numDistinctValues[i]-1; e.g. start 5
	 * with 3 distinct values gives {5, 6, 7}.
	 */
	int[][] candidateValues; // value pool for each attribute
	/**
	 * Seeding each attribute's generator from its own seed makes the data sequence repeat exactly
	 * across runs with the same seeds.
	 */
	Random[] dataAttrValIndexGen; // For each attribute, given a seed Random
									// number generators can generate the same
									// sequence of data values thru index
	Random[] queryAttrValIndexGen; // one for each attr., seeded the same as
									// dataAttrValIndexGen
	int[][] queryPatterns;
	/**
	 * Must be filled by generateQueryPatterns or getQueryPatternsFromFile before
	 * generateUniformQueryData, or its first query step throws and the exception is only printed.
	 */
	int numQueryPatterns;


	/*
	 * Constructor with basic values assigned
	 */
	public QueryStreamGenerator() {
		totalNumTuples = 10000;
		numAttrs = 1;
		// startValue stays 0 here, so the default pool is 0..99.
		startValue = new int[1];
		numDistinctValues = new int[] { 100 };
		numTuplesBetweenQuery = 20;
		dataFileName = "resources\\PGroupby\\Data\\testdata.dat";
		dataAttrValIndexGen = new Random[numAttrs];
		queryAttrValIndexGen = new Random[numAttrs];
		candidateValues = new int[1][];
		candidateValues[0] = new int[numDistinctValues[0]];
		for (int i = 0; i < numDistinctValues[0]; i++) {
			candidateValues[0][i] = startValue[0] + i;
		}
		dataAttrValIndexGen[0] = new Random(1);
		queryAttrValIndexGen[0] = new Random(1);
	}


	/**
	 * startValue, numDistinctValues and seed need at least numAttrs entries each; the first two
	 * arrays are kept by reference, not copied.
	 */
	public QueryStreamGenerator(int totalNumTuples, int numAttrs,
			int[] startValue, int[] numDistinctValues,
			double numTuplesBetweenQuery, String dataFileName, int[] seed) {
		this.totalNumTuples = totalNumTuples;
		this.numAttrs = numAttrs;
		this.startValue = startValue;
		this.numDistinctValues = numDistinctValues;
		this.numTuplesBetweenQuery = numTuplesBetweenQuery;
		candidateValues = new int[numAttrs][];
		this.dataFileName = dataFileName;
		dataAttrValIndexGen = new Random[numAttrs];
		queryAttrValIndexGen = new Random[numAttrs];
		for (int i = 0; i < numAttrs; i++) {
			candidateValues[i] = new int[numDistinctValues[i]];
			for (int j = 0; j < numDistinctValues[i]; j++) {
				candidateValues[i][j] = startValue[i] + j;
			}
			dataAttrValIndexGen[i] = new Random(seed[i]);
			queryAttrValIndexGen[i] = new Random(seed[i]);
		}
	}


	/*
	 * Method for generating uniform query data
	 */
	public void generateUniformQueryData() {
		Random qPatternRan = new Random();
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(
					new FileWriter(dataFileName));
			int numTuplesGenerated = 0;
			// Batch rule: numTuplesBetweenQuery 20.7 writes one query after every 20 tuples; 0.25
			// leaves the batch at -1 and writes (int)(1/0.25) = 4 queries after every tuple;
			// exactly 0 writes none.
			int numTuplesInCurrentBatch = -1; // # tuples has to be generated
			// before the next query pattern
			int numQueriesInCurrentBatch = 1; // # queries has to be generated
			// after current batch.
			if (numTuplesBetweenQuery >= 1.0)
				numTuplesInCurrentBatch = (int) numTuplesBetweenQuery;
			else if (numTuplesBetweenQuery == 0)
				numQueriesInCurrentBatch = 0;
			else
				numQueriesInCurrentBatch = (int) (1 / numTuplesBetweenQuery);

			boolean genQuery = false; // while numTuplesInCurrentBatch is
										// counting down to 0, it is going to be
										// a query.
			while (numTuplesGenerated < totalNumTuples) {
				// Generate a new tuple
				int dataValIndex;
				// All attributes but the last end with fieldDelim; the last ends with recordDelim,
				// so each tuple is exactly one line.
				for (int i = 0; i < numAttrs - 1; i++) {
					dataValIndex = dataAttrValIndexGen[i]
							.nextInt(numDistinctValues[i]);
					writer.write(candidateValues[i][dataValIndex] + fieldDelim);
				}
				dataValIndex = dataAttrValIndexGen[numAttrs - 1]
						.nextInt(numDistinctValues[numAttrs - 1]);
				writer.write(candidateValues[numAttrs - 1][dataValIndex]
						+ recordDelim);
				// Flushing per line keeps every finished line on disk if a later write throws.
				writer.flush();
				numTuplesGenerated++;
				// The countdown skips the query step until it reaches zero, then resets to the
				// batch size.
				if (numTuplesInCurrentBatch > 0) { // the number of tuple can be
													// generated is defined.
					numTuplesInCurrentBatch--;
					if (numTuplesInCurrentBatch != 0)
						continue;
					else {
						genQuery = true;
						numTuplesInCurrentBatch = (int) numTuplesBetweenQuery;
					}
				} else
					genQuery = true;

				if (genQuery) {
					for (int i = 0; i < numQueriesInCurrentBatch; i++) {
						writer.write(punctIndicator);
						// generate a query pattern
						int qPatternIndex = qPatternRan
								.nextInt(numQueryPatterns);
						int[] qPattern = queryPatterns[qPatternIndex];
						for (int j = 0; j < numAttrs - 1; j++) {
							// 0 in the pattern writes the wildcard; any other value writes a
							// random value from that attribute's pool.
							if (qPattern[j] == 0) {
								writer.write(wildcard + fieldDelim);
							} else {
								// Draws from the query generator, so query values do not shift
								// the data sequence.
								int queryValIndex = queryAttrValIndexGen[j]
										.nextInt(numDistinctValues[j]);
								writer.write(candidateValues[j][queryValIndex]
										+ fieldDelim);
							}
						}
						if (qPattern[numAttrs - 1] == 0)
							writer.write(wildcard + recordDelim);
						else {
							int queryValIndex = queryAttrValIndexGen[numAttrs - 1]
									.nextInt(numDistinctValues[numAttrs - 1]);
							writer.write(candidateValues[numAttrs - 1][queryValIndex]
									+ recordDelim);
						}
						writer.flush();
					}
					genQuery = false;
				}
			}
			writer.close();
			System.out.println("Done.");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}


	/*
	 * Method for generating the data stream with bare punctuation indicators
	 * after each batch of tuples; alpha is not used
	 */
	public void generateZipfQueryData(double alpha) {
		try {
			BufferedWriter writer = new BufferedWriter(
					new FileWriter(dataFileName));
			int numTuplesGenerated = 0;
			int numTuplesInCurrentBatch = -1; // # tuples has to be generated
			// before the next query pattern
			int numQueriesInCurrentBatch = 1; // # queries has to be generated
			// after current batch.
			if (numTuplesBetweenQuery >= 1.0)
				numTuplesInCurrentBatch = (int) numTuplesBetweenQuery;
			else if (numTuplesBetweenQuery == 0)
				numQueriesInCurrentBatch = 0;
			else
				numQueriesInCurrentBatch = (int) (1 / numTuplesBetweenQuery);

			boolean genQuery = false; // while numTuplesInCurrentBatch is
										// counting down to 0, it is going to be
										// a query.
			while (numTuplesGenerated < totalNumTuples) {
				// Generate a new tuple
				int dataValIndex;
				for (int i = 0; i < numAttrs - 1; i++) {
					dataValIndex = dataAttrValIndexGen[i]
							.nextInt(numDistinctValues[i]);
					writer.write(candidateValues[i][dataValIndex] + fieldDelim);
				}
				dataValIndex = dataAttrValIndexGen[numAttrs - 1]
						.nextInt(numDistinctValues[numAttrs - 1]);
				writer.write(candidateValues[numAttrs - 1][dataValIndex]
						+ recordDelim);
				writer.flush();
				numTuplesGenerated++;
				if (numTuplesInCurrentBatch > 0) { // the number of tuple can be
													// generated is defined.
					numTuplesInCurrentBatch--;
					if (numTuplesInCurrentBatch != 0)
						continue;
					else {
						genQuery = true;
						numTuplesInCurrentBatch = (int) numTuplesBetweenQuery;
					}
				} else
					genQuery = true;

				if (genQuery) {
					for (int i = 0; i < numQueriesInCurrentBatch; i++) {
						// Only the bare indicator is written, on its own line.
						writer.write(punctIndicator + recordDelim);
						writer.flush();
					}
					genQuery = false;
				}
			}
			writer.close();
			System.out.println("Done.");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/*
	 * Method for generating all query patterns
	 */
	public void generateQueryPatterns() {

		// Builds all 2^numAttrs 0/1 patterns; for numAttrs = 2 the result is {0,0}, {1,0}, {0,1},
		// {1,1}.
		int[][] patterns = new int[2][numAttrs];
		patterns[0][0] = 0;
		patterns[1][0] = 1;

		for (int i = 1; i < numAttrs; i++) {
			patterns[0][i] = 0;
			patterns[1][i] = 0;
		}

		for (int i = 1; i < numAttrs; i++) {
			int numOldPatterns = patterns.length;
			int numNewPatterns = 2 * numOldPatterns;

			int[][] newPatterns = new int[numNewPatterns][numAttrs];
			for (int j = 0; j < numOldPatterns; j++) {
				// Existing rows are reused; each doubled row is a fresh copy with attribute i set
				// to 1.
				newPatterns[j] = patterns[j];
				newPatterns[j + numOldPatterns] = new int[numAttrs];
				for (int k = 0; k < numAttrs; k++)
					newPatterns[j + numOldPatterns][k] = patterns[j][k];
				newPatterns[j + numOldPatterns][i] = 1;
			}
			patterns = newPatterns;
		}

		queryPatterns = patterns;
		numQueryPatterns = queryPatterns.length;
	}


	/*
	 * Method for getting query patterns from existing file where query patterns
	 * have been generated. 0 at the jth position of a pattern in the file means
	 * the jth attribute value is wildcard *
	 */
	public void getQueryPatternsFromFile(String inputFile) {

		// First line is "numQueryPatterns, numAttrs"; each later line is one comma-separated
		// pattern. Extra lines or values throw, are printed, and are rethrown.
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(inputFile));
			String new_line = reader.readLine();
			StringTokenizer st = new StringTokenizer(new_line, ",");
			numQueryPatterns = Integer.parseInt(st.nextToken().trim());
			// Must equal the constructor's numAttrs, which sized the pools and generators.
			if (Integer.parseInt(st.nextToken().trim()) != numAttrs)
				throw new IllegalArgumentException("Pattern file attribute count does not match numAttrs");
			this.queryPatterns = new int[numQueryPatterns][numAttrs];
			int cursor = 0;
			while ((new_line = reader.readLine()) != null) {
				// A blank line yields no tokens and still takes a row, giving an all-wildcard
				// pattern.
				new_line = new_line.trim();
				st = new StringTokenizer(new_line, ",");
				int index = 0;
				while (st.hasMoreTokens()) {
					this.queryPatterns[cursor][index] = Integer
							.parseInt(st.nextToken().trim());
					index++;
				}
				cursor++;
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}


	public static void main(String[] args) {
		// 0:totalNumTuples
		// 1:numAttrs
		// 2 - 2+numAttrs-1: start_value for each attr
		// 2+numAttrs - 2+2*numAttrs-1: numDistinctValues for each attr
		// 2+2*numAttrs: numTuplesBetweenQuery
		// 2+2*numAttrs+1:outputFileName
		// 2+2*numAttrs+2 - 2+3*numAttrs+1: seed for each attr value generation
		// 2+3*numAttrs+2: alpha
		int total_num_tuples = Integer.parseInt(args[0]);
		int num_attrs = Integer.parseInt(args[1]);
		int cursor = 2;
		int[] start_value = new int[num_attrs];
		for (int i = 0; i < num_attrs; i++) {
			start_value[i] = Integer.parseInt(args[cursor]);
			cursor++;
		}
		int[] num_distinct_values = new int[num_attrs];
		for (int i = 0; i < num_attrs; i++) {
			num_distinct_values[i] = Integer.parseInt(args[cursor]);
			cursor++;
		}
		double num_tuples_betw_query = Double.parseDouble(args[cursor]);
		cursor++;
		String data_file_name = args[cursor];
		cursor++;
		int[] seed = new int[num_attrs];
		for (int i = 0; i < num_attrs; i++) {
			seed[i] = Integer.parseInt(args[cursor]);
			cursor++;
		}
		// The alpha argument must be present and numeric; its value is not used.
		Double.parseDouble(args[cursor]);

		QueryStreamGenerator qsGen = new QueryStreamGenerator(
				total_num_tuples, num_attrs, start_value, num_distinct_values,
				num_tuples_betw_query, data_file_name, seed);
		
		// The pattern file's attribute count must match num_attrs.
		qsGen.getQueryPatternsFromFile("resources/PGroupby/data/qpattern-4.txt");
		qsGen.generateUniformQueryData();
	}
}
