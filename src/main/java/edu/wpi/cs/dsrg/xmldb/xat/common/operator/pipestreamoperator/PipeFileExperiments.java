package edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestreamoperator;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StreamTokenizer;

/**
 * 
 * PipeFileExperiments(String filename, int fileno) constructor creates a
 * FileInputStream from "filename", then creates a StreamTokenizer from "file",
 * and then instructs the tokenizer to treat all "."s and "-"s as ordinary
 * characters.
 */

/**
 * 
 * NOTE: The output of processTokensToString() function must then be passed to
 * fileOutput(String sToFile) as an argument.
 */

/**
 * 
 * Description: This class tokenizes/parses textfiles (specifically pertaining
 * to Pipestream performance), which can be input via command line. It then
 * processes
 * 
 * each token where pipestream is concerned its job is to put the data into an
 * array, then it takes the data in the array, does some computations and
 * finally outputs a textfile with desired results.
 * 
 */

class PipeFileExperiments {

	protected String ffname;

	protected FileInputStream file;

	protected StreamTokenizer st;

	/**
	 * Indexed as [file number][row][column], with three columns per row.
	 */
	protected long[][][] valuesFromFile;
	protected long[][] valuesFromFileAggr;
	
	protected String s;
	
	protected String str;
	
	protected int fileNumber = 0;
	
	protected int fileCount = 0;
	
	protected int rowCount = 0;
	
	PipeFileExperiments() {}
	
	PipeFileExperiments(String filename, int fileno) throws FileNotFoundException {
		try {
			/* create file input stream */
			this.fileNumber = fileno;
			this.fileCount++;
			this.ffname = filename;
			// up to 1000 rows of three columns, in the slot of this file's number
			valuesFromFile = new long[fileno + 1][1000][3];
			file = new FileInputStream(filename);
			st = new StreamTokenizer(file);
			// By default the tokenizer reads '.' and '-' as part of numbers; here "12.5" comes
			// back as 12, '.', 5, and the characters are echoed by the default case.
			st.ordinaryChar('.');
			st.ordinaryChar('-');
			st.eolIsSignificant(true);
		} catch (FileNotFoundException e) {
			System.out.println("Could not open " + filename);
			throw e;
		}
	}

	/**
	 * Calls file.close() exception handling could occur within context of this
	 * function if necessary it should be put in a finally block context.
	 */
	public void cleanup() {
		try {
			file.close();
		} catch (java.io.IOException e) {
			System.out.println("file.close() unsuccessful");
		}
	}

	/**
	 * 
	 * Parses the file token by token. The first number of the file is taken
	 * as the base; in every row the first number is stored relative to that
	 * base, the second as its distance from the first, and the third as it
	 * is. Returns the text built from the parsed tokens.
	 */

	public String processTokensToString() {
		try {
			// construct output string
			this.s = new String();
			/* array indexes */
			int i = 0;
			int j = 0;

			long firstColRow = 0;
		
			// do not start until you encounter a number in the first col
			// the first col number determines the value for the
			// following number of tokens to extract.

			if (st.nextToken() != StreamTokenizer.TT_EOF) {
				if (st.ttype == StreamTokenizer.TT_NUMBER) // if first token
															// is a number...
				{
					// The first number of the file is the base that later first-column values are
					// measured from.
					firstColRow = (long) st.nval;
					// set val-value equal to zero since this is known
					// already and the comparison to firstColRow is meaningful.
					this.valuesFromFile[fileNumber][i][j] = 0;
					this.s += Long
							.toString(this.valuesFromFile[fileNumber][i][j]);
					// increment the column # (prepare for next column)
					j++;
					rowCount++;
				}
			}

			// we are going to do this comparison thing for the rest of
			// the file now...
			while (st.nextToken() != StreamTokenizer.TT_EOF) // for each token
			{
				// depending on the type of character, set variable to stream
				// token variable
				
				switch (st.ttype) {
					case StreamTokenizer.TT_NUMBER: {
						// With base 100, the row "150 170 8" is stored as 50, then 20 (170 - (50 +
						// 100)), then 8.
						if (j == 0) {
							// offset from the first number of the file
							this.valuesFromFile[fileNumber][i][j] = (long) st.nval
									- firstColRow;
							j++; // put next value in col + 1
						} else if (j == 1) {
							// for next column we want to get the difference
							// between the number encountered and the first col
							// # -1 the value at that offset
							this.valuesFromFile[fileNumber][i][j] = (long) st.nval
									- (this.valuesFromFile[fileNumber][i][j - 1] + firstColRow);
							j++; // put next value in col + 1
						} else {
							// After the third column the index wraps to 0, so every three numbers
							// form one row.
							this.valuesFromFile[fileNumber][i][j] = (long) st.nval;
							// reset column counter index to zero... prepare to
							// be
							// called successively for the next token.
							j = 0;
						}
							
						this.s += Long.toString(this.valuesFromFile[fileNumber][i][(j + 2) % 3]);

						break;
					}
					case StreamTokenizer.TT_WORD: {
					
						this.s += st.sval;

						break;
					}
					case StreamTokenizer.TT_EOL: {
						// increment the row counter
						i++;
						rowCount++;
						this.s += "\n";
						break;
					}
						
					default:
						// Any other single character, such as '.' or '-', is copied into the text
						// unchanged.
						this.s += Character.toString((char) st.ttype);

						break;

				}
			}

		} catch (java.io.IOException e) {
			System.out.println("st.nextToken() unsuccessful");
			// A read failure returns null, so fileOutput would write the text "null".
			return null;
		}
		return this.s;
	}

	public void fileInput(String argFile) throws java.io.IOException {
		// Print the file contents
		try {
			FileInputStream fis = new FileInputStream(argFile);
			DataInputStream in = new DataInputStream(fis);
			while (in.available() != 0) {
				System.out.println(in.readLine());
			}
			in.close();
		} catch (Exception e) {
			System.err.println("File input error");
		}

	}

	public void fileOutput(String sToFile) throws java.io.IOException {
		// Write to <input file>_out.txt
		try {
			// Output goes beside the input as <input name>_out.txt and replaces any earlier file.
			FileOutputStream out = new FileOutputStream(ffname + "_out.txt");
			PrintStream p = new PrintStream(out);
			p.println(sToFile);
			p.close();
		} catch (Exception e) {
			System.err.println("Error writing to file");
		}
	}
	/* aggregate file values 
	 * 
	 */
	private long[][] aggregateFile(){
		
		try{
			// Row r keeps file 0's first column and, after the second loop, the sum of column 2
			// over all files; column 1 is not set here, and any exception returns null.
			for(int r=0;r<rowCount;r++){
				valuesFromFileAggr[r][0] = valuesFromFile[0][r][0];
				valuesFromFileAggr[r][2] = valuesFromFile[fileCount-1][r][2];
			} 
			for(int r=0;r<rowCount;r++){
				long summationRow2 = 0;
				for(int f=0;f<fileCount;f++){
					summationRow2 = summationRow2 + valuesFromFile[f][r][2];
				}
				valuesFromFileAggr[r][2] = summationRow2;
			}
			return valuesFromFileAggr;
		} catch (Exception e) {
			System.err.println("Error aggregating File");
			return null;
		}
	}
	
	/* convert long values to String 
	 * 
	 */
	public String convertLongToString(long [][] tmpValues){
		
		try{
			this.str = new String();
			// Writes rowCount rows of three tab-separated values, e.g. "0\t20\t8\n".
			for(int r=0;r<rowCount;r++){
				for(int c=0;c<3;c++){
					this.str += Long.toString(tmpValues[r][c]);
					if(c < 2){
						this.str += "\t";
					}
				}
				this.str += "\n";
			}
			return this.str;
		} catch(Exception e) {
			System.err.println("Error converting long to string");
			return null;
		}
		
	}
	
	public void fileOutputAggr(String sToFile) throws java.io.IOException {
		// Write to the aggregate output file
		try {
			// A fixed name in the working directory, replaced on every call.
			FileOutputStream out = new FileOutputStream(
					"Aggregate_Output.txt");
			PrintStream p = new PrintStream(out);
			p.println(sToFile);
			p.close();
		} catch (Exception e) {
			System.err.println("Error writing to file");
		}
	}

	/**
	 * 
	 * This Main method will instantiate an instance of this class with error
	 * handling if any exceptionsOccur.
	 */

	public static void Main(String args[]) throws java.io.IOException {

		// The capital M means the JVM does not start here; each argument is handled on its own,
		// and a failing file only prints its stack trace before the next one is tried.
		for (int i = 0; i < args.length; i++) {
			try {
				PipeFileExperiments pf = new PipeFileExperiments(args[i],i);

				// Parse, tokenize, and import file(s) into string variable
				try {
					pf.fileOutput(pf.processTokensToString());
				} finally {
					pf.cleanup();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
