/*
 * Reads a text file of three whole numbers per line into a table of at most 1000 rows, then writes
 * it tab-separated to a fixed output file. It reuses the parent's tokenizer, rowCount and
 * convertLongToString. The one-argument constructor sets up the tokenizer itself and does not
 * allocate the parent's per-file arrays. processTokensToAggrTable must run first, because it sets
 * rowCount, which bounds both convertLongToString and cummulativeAggregate. main runs parse,
 * convert and write in that order.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestreamoperator;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StreamTokenizer;

public class PipeFileExperimentsAggregate extends PipeFileExperiments {
	
	private long[][] aggrTable;
	
	private long[][] cummulativeAggrTable;
	PipeFileExperimentsAggregate(String fileName, int fileNo) throws FileNotFoundException {
		super(fileName,fileNo);
	}
	
	/**
	 * Builds its own tokenizer so that no file number is needed; both tables hold 1000 rows of
	 * three columns.
	 */
	PipeFileExperimentsAggregate(String fileName) throws FileNotFoundException {
		try {
			file = new FileInputStream(fileName);
			st = new StreamTokenizer(file);
			st.ordinaryChar('.');
			st.ordinaryChar('-');
			st.eolIsSignificant(true);
			aggrTable = new long[1000][3];
			cummulativeAggrTable = new long[1000][3];
		} catch (FileNotFoundException e) {
			System.out.println("Could not open " + fileName);
			throw e;
		}
	}

	/**
	 * Each number goes into column j of row i, and j cycles 0, 1, 2, 0 as numbers arrive. A line
	 * end moves to the next row without resetting j, so each line needs exactly three numbers.
	 * Because '.' and '-' are ordinary characters, a decimal point or minus sign arrives as its
	 * own token and is skipped, so "1.5" stores 1 and then 5. rowCount is set only when a number
	 * is stored, so trailing blank lines add no rows.
	 */
	public long[][] processTokensToAggrTable(){
		try {
			int i = 0;
			int j = 0;
		
			while(st.nextToken() != StreamTokenizer.TT_EOF)
				switch (st.ttype) {
					case StreamTokenizer.TT_NUMBER: {
						aggrTable[i][j] = (long)st.nval;
						rowCount = i + 1;
						if(j>=0 && j<2)
							j++;
						else
							j=0;
						break;
					}
					case StreamTokenizer.TT_EOL: {
						i++;
						break;
					}
					default:
						break;
				}
		} catch (java.io.IOException e) {
			System.out.println("st.nextToken() unsuccessful");
			return null;
		}
		return aggrTable;
	}
	
	/**
	 * Row 0 and column 0 are copied; any other cell adds this row's value to the previous row of
	 * the table passed in. Passing the returned cummulative table gives running totals, because
	 * row r-1 is filled before row r: column 1 values 2, 3, 4 become 2, 5, 9.
	 */
	public long[][] cummulativeAggregate(long[][] AggrTable){
			
			try{
				for(int r=0;r<rowCount;r++){
					for(int c=0;c<3;c++){
						if(r==0)
							cummulativeAggrTable[r][c]=aggrTable[r][c];
						else if(c==0)
							cummulativeAggrTable[r][c] = aggrTable[r][c];
						else
							cummulativeAggrTable[r][c] = aggrTable[r][c] + AggrTable[(r-1)][c];
					}
				} 
					return cummulativeAggrTable;
			} catch (Exception e) {
				System.err.println("Error computing cummulative Aggregate");
				return null;
			}
	}
	
	/**
	 * Writes to a different fixed file in the working directory than the parent's version,
	 * replacing any earlier contents.
	 */
	public void fileOutputAggr(String sToFile) throws java.io.IOException {
		// Write to the cumulative aggregate output file
		try {
			FileOutputStream out = new FileOutputStream(
					"cummulativeAggr_Output.txt");
			PrintStream p = new PrintStream(out);
			p.println(sToFile);
			p.close();
		} catch (Exception e) {
			System.err.println("Error writing to file");
		}
	}
	
	public static void main(String args[]){
		
		try{
			PipeFileExperimentsAggregate pfAggr = new PipeFileExperimentsAggregate(args[0]);
			pfAggr.fileOutputAggr(pfAggr.convertLongToString(pfAggr.processTokensToAggrTable()));
		} catch(IOException e){
			e.printStackTrace();
		}
	}
}
