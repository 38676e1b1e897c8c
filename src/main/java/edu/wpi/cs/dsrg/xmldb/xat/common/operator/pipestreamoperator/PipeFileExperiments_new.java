/*
 * Merges several experiment files side by side. Line i of each input, taken in argument order,
 * becomes three columns of row i: its start time relative to the first line of the first file, its
 * second field minus its first, and its third field. Three summary columns follow: the first
 * file's start time, the sum of deltas across files, and the last file's third field. main opens
 * every reader, then genOutput fills the table, print writes it tab-separated, and close in the
 * finally block flushes the output and releases the readers.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestreamoperator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

public class PipeFileExperiments_new {
	ArrayList inputs;
	PrintWriter pw;
	PrintWriter pw1;
	long [][] valueFromFile;
	long rowCount = 0;
	
	public PipeFileExperiments_new(){
		inputs = new ArrayList();
		
		try{
			pw = new PrintWriter(new BufferedWriter(new FileWriter("c:/exp_out.txt")));
		}catch (IOException e){
			e.printStackTrace();
		}
	}
	
	public static void main(String args[]) throws IOException{
		if(args.length==0){
			System.out.println("please give input file path");
			return;
		}
		PipeFileExperiments_new pe = new PipeFileExperiments_new();
		// The constructor only prints an IOException, leaving pw null, so the run stops here.
		if(pe.pw==null){
			System.exit(1);
		}
		// Three columns per input plus three summary columns, up to 1000 rows.
		pe.valueFromFile = new long[1000][(args.length*3)+3];
		
		try{
			for(int i=0;i<args.length;i++){
				BufferedReader br = new BufferedReader(new FileReader(args[i]));
				pe.inputs.add(i,br);
			}
			pe.genOutput();
			pe.print();
		}finally{
			pe.close();
		}
	}

	private void close() throws IOException{
		for(int i=0;i<inputs.size();i++)
			((BufferedReader)inputs.get(i)).close();
		pw.close();
	}
	
	private void genOutput() throws IOException{
		String buf = null;
		String[] tmp = null;
		
		long initTime = 0;
		boolean firstLineFirstFile = true;
		int rowNum = 0;
		int colNum = 0;
		BufferedReader br = null;
		long startTime=0;
		long deltaTime=0;
		long tuples = 0;
 		long[] sumDeltaTime = new long[1000];
		
		for(int i = 0;i<inputs.size();i++){
			br = (BufferedReader) inputs.get(i);
			// Reset for each file, so after the loop it holds the last file's line count, which
			// limits both the summary rows and print.
			rowCount = 0;
			while(br.ready()){
				rowCount++;
				buf = br.readLine();
				buf = buf.trim();
				tmp = buf.split("\t");
				
				// initTime comes from the very first line read and is shared by all files. With
				// "100 130 5" first, that row stores 0, 30, 5, and a later "160 170 2" stores 60,
				// 10, 2.
				if(firstLineFirstFile){
					initTime = Long.valueOf(tmp[0]);
					firstLineFirstFile = false;
				}
				startTime = Long.valueOf(tmp[0]) - initTime;
				deltaTime = Long.valueOf(tmp[1]) - Long.valueOf(tmp[0]);
				tuples = Long.valueOf(tmp[2]);
				
				valueFromFile[rowNum][colNum] = startTime;
				valueFromFile[rowNum][colNum+1] = deltaTime;
				valueFromFile[rowNum][colNum+2] = tuples;
				
				sumDeltaTime[rowNum] += deltaTime;
				rowNum++;
			}//end inner while
			rowNum = 0;
			colNum = colNum + 3;
		}
		for(int i =0;i<rowCount;i++){
			valueFromFile[i][colNum] = valueFromFile[i][0];
			valueFromFile[i][colNum+1] = sumDeltaTime[i];
			// colNum-1 is the third column of the last file's block.
			valueFromFile[i][colNum+2] = valueFromFile[i][colNum-1];
		}
	}
	
	private void print(){
		long aggrDeltaTime = 0;
		long aggrTuples = 0;
		for(int i = 0;i < rowCount;i++){
			
			for(int j=0;j<(inputs.size()*3)+3;j++){
				pw.print(valueFromFile[i][j]+"\t");
			}
			pw.println();
		}
	}
}
