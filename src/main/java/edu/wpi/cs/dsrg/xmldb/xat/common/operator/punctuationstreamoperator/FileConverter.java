/*
 * Line-based text utilities for stream experiment files: pulling one operator's timing values out
 * of a stats CSV, shifting a timestamp column by a growing offset, merging several streams column
 * by column, and appending an extra column. Each method opens its own reader and writer, handles
 * one line at a time, prints any error and then a completion message. The only shared state is the
 * punctuation prefix, which mergeFiles and appendNewColumns use to tell punctuation lines from
 * tuples. main passes every argument except the last to mergeFiles as inputs and uses the last as
 * the output.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstreamoperator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.FileReader;
import java.io.IOException;
import java.io.FileWriter;
import java.util.StringTokenizer;
import java.util.Vector;

public class FileConverter {

	/**
	 * Prefix that marks a punctuation line; mergeFiles drops exactly two characters after it, so
	 * it must stay two characters long.
	 */
	String punctIndicator = "##";
	
	public static void main(String[] args) {

		int numArgs = args.length;
		
		// With no arguments, numArgs-1 is -1 and creating the array throws
		// NegativeArraySizeException.
		String [] input_file_names = new String [numArgs-1];
		
		for (int i = 0; i < numArgs-1; i++){
			
			input_file_names[i] = args[i];
		}
		
		String output_file_name = args[numArgs-1];
		
		FileConverter dfMerger = new FileConverter();
		dfMerger.mergeFiles(input_file_names, output_file_name);
	}
	
	/**
	 * Keeps only lines of inFile + ".csv" that start with operatorName and writes each one's
	 * second comma-separated field, parsed as a long, to inFile + "-convert.csv". The writer opens
	 * only after reading ends, so a bad matching line produces no output.
	 */
	public void statFileConvert(String inFile, String operatorName){
		
		String outputFile = inFile + "-convert.csv";
		String inputFile = inFile + ".csv";
		
		int opNameLength = operatorName.length();
		
		Vector tuple_gen_time_vector = new Vector();
		
		BufferedReader reader = null;
		
		try{
			reader = new BufferedReader(new FileReader(inputFile));
			
			String new_line = null;
			
			while ((new_line = reader.readLine()) != null){
				
				new_line = new_line.trim();
				
				// This length check lets substring run without throwing on short lines.
				if (new_line.length() >= opNameLength){
					
					if (new_line.substring(0, opNameLength).equals(operatorName) == false){
						
						continue;
					}
				}
				else{
					
					continue;
				}

				StringTokenizer st = new StringTokenizer(new_line, ",");

				st.nextToken();
				tuple_gen_time_vector.add(new Long(st.nextToken().trim()));
			}
			
			reader.close();
			
			BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
			
			for (int i = 0; i < tuple_gen_time_vector.size(); i++){
				
				long gen_time = (Long) tuple_gen_time_vector.get(i);
				writer.write(gen_time + "\n");
			}
			
			writer.flush();
			
			writer.close();
			
			System.out.println("Done file conversion.");
		}
		catch(Exception err){
			
			err.printStackTrace();
		}
		finally{
			
			closeQuietly(reader);
		}
	}
	
	// timestamp is after column position (colPos)
	public void streamFileConvert(String inFile, int colPos, String colDivider, 
			int interval){
		
		// The column after the first colPos columns is treated as a timestamp, and the output goes
		// to inFile + "-convert.dat".
		String outputFile = inFile + "-convert.dat";
		
		String inputFile = inFile + ".dat";
		
		BufferedReader reader = null;
		BufferedWriter writer = null;
		
		try{
			
			reader = new BufferedReader(new FileReader(inputFile));
			writer = new BufferedWriter(new FileWriter(outputFile));
			
			String new_line_read = null;
			
			// cursor counts non-empty lines from 1. With interval 10, the third line "a,b,100" and
			// colPos 2 becomes "a,b,130". A "*" is copied unchanged but still advances cursor.
			int cursor = 1; //offset
			
			while ((new_line_read = reader.readLine()) != null){
				
				new_line_read = new_line_read.trim();

				if (new_line_read.length() == 0) continue;
				
				// StringTokenizer treats each character of colDivider as a delimiter and skips
				// empty fields, but the output rejoins fields with the whole colDivider string.
				StringTokenizer st = new StringTokenizer(new_line_read, colDivider); 

				String new_line_write = new String();
				
				for (int i = 0; i < colPos; i++){
					
					new_line_write += st.nextToken();
					new_line_write += colDivider;
				}

				String tobeconvertstr = st.nextToken();
				
				if (tobeconvertstr.trim().equals("*") == true){
					
					new_line_write += tobeconvertstr;
				}
				else{
					
					long timestamp = Long.parseLong(tobeconvertstr);
					timestamp += (cursor * interval);
					
					new_line_write += timestamp;
				}
				
				cursor++;
				
				while (st.hasMoreTokens()){
					
					new_line_write += colDivider;
					new_line_write += st.nextToken();
				}
				
				writer.write(new_line_write + "\n");
				
				writer.flush();
			}
			
			reader.close();
			writer.close();
			
			System.out.println("Done file conversion.");
		}
		catch(Exception err){
			
			err.printStackTrace();
		}
		finally{
			
			closeQuietly(reader);
			closeQuietly(writer);
		}
	}
	
	/**
	 * Ignores null and prints close errors, so finally blocks can call it on streams that are
	 * unopened or already closed.
	 */
	private static void closeQuietly(Closeable c){
		
		if (c == null) return;
		
		try{
			
			c.close();
		}
		catch(IOException err){
			
			err.printStackTrace();
		}
	}
	
	public void mergeFiles(String [] inputFileNames, String outputFileName){
		
		int numInputFiles = inputFileNames.length;
		
		BufferedReader [] readers = new BufferedReader [numInputFiles];
		BufferedWriter writer = null;
		
		try{
			
			for (int i = 0; i < numInputFiles; i++){
				
				readers[i] = new BufferedReader(new FileReader(inputFileNames[i]));
			}
		
			writer = new BufferedWriter(new FileWriter(outputFileName));
			
		}
		catch(Exception err){
			
			err.printStackTrace();
		}
		
		String [] cachedLines = new String[numInputFiles];
		
		boolean stop = false;
		
		try{
			
			// Each round reads one line per input. A punctuation line is written at once, padded
			// with "*, " for each earlier input and ", *" for each later one, and then the next
			// line of that input is cached. With three inputs and "##5" on input 1, the output is
			// "##*, 5, *". The first EOF on any input ends the loop and drops that round.
			while (stop == false){
				
				//read all files again to get the tuple or the punctuations
				for (int i = 0; i < numInputFiles; i++){
					
					String newLine = null;
					
					if ((newLine=readers[i].readLine()) != null){
						
						//if tuples are read
						if (newLine.startsWith(punctIndicator) == false){
							
							cachedLines[i] = newLine;
						}
						else{
							
							//start a punctuation merging
							StringBuffer sb = new StringBuffer();

							sb.append(punctIndicator);

							for (int j = 0; j < i; j++) sb.append("*, ");
							
							sb.append(newLine.substring(2, newLine.length()));
							//not starting 0, start with 2
							for (int j = i+1; j < numInputFiles; j++) sb.append(", *");
							
							writer.write(sb.toString() + "\n");
								
							//if can, continue reading, or stop this 
							if ((newLine = readers[i].readLine()) != null){
							
								cachedLines[i] = newLine;
							}
							else{
								
								//the first EOF is reached
								stop=true; 
								break;
							}
						}
					}
					else{
						//the first EOF is reached
						stop = true; 
						break;
					}
				}
				
				//if not stop, combine all data lines
				if (stop == true){
					
					//if break by EOF, directly skip the following
					break;
				}
				else{
					
					//construct the final line
					StringBuffer newOutputLine = new StringBuffer();
					
					// The k-th tuples of all inputs are joined with ", " into one output row.
					for (int i = 0; i < numInputFiles-1; i++){
						
						newOutputLine.append(cachedLines[i] + ", ");
					}
					
					newOutputLine.append(cachedLines[numInputFiles-1]); //the last one
					
					writer.write(newOutputLine.toString() + "\n");
				}
			}
			
			writer.flush();
			writer.close();
			
			for (int i = 0; i < numInputFiles; i++){
				
				readers[i].close();
			}
			
			System.out.println("Done.");
			
		}
		catch(Exception err){
			
			err.printStackTrace();
		}
		
	}
	
	/**
	 * Adds ", *" to punctuation lines and ", 1" to tuples, so every row gains one column.
	 */
	public void appendNewColumns(String inFileName, String outFileName){
				
		try{
			
			BufferedReader bReader = new BufferedReader(new FileReader(inFileName));
			BufferedWriter bWriter = new BufferedWriter(new FileWriter(outFileName));
			
			while (true){
				
				String newLine = null;
				
				if ((newLine = bReader.readLine()) != null){
					
					if (newLine.startsWith(punctIndicator) == true){
						
						bWriter.write(newLine + ", *" + "\n");
					}
					else{
						
						bWriter.write(newLine + ", 1" + "\n");
					}
				}
				else{

					break;
				}
				
				bWriter.flush();
			}
			
			bReader.close();
			bWriter.close();
			
			System.out.println("Done.");
		}
		catch(Exception err){
			
			err.printStackTrace();
		}
	}	
}
