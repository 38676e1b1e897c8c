/*
 * Reads tab-separated rows of three integers from the file in the first argument and writes them
 * to that name plus "_aggr.txt". Each output row keeps the first column and replaces the other two
 * with their running sums. read must run before print, which closes the writer.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestreamoperator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class PipeFileExperimentsAggregate_new {

		PrintWriter pw;
		BufferedReader br;
		long [][] valueFromFile = new long[1000][3];
		int rowCount = 0;
		
		
		private void print(){
			
			long aggrDeltaTime = 0;
			long aggrTuples = 0;
			
			for(int i=0;i<rowCount;i++){
				aggrDeltaTime = aggrDeltaTime + valueFromFile[i][1];
				aggrTuples = aggrTuples + valueFromFile[i][2];
				// Rows (0,2,10) and (5,3,4) print "0 2 10" and "5 5 14", tab-separated.
				pw.print(valueFromFile[i][0]+"\t"+aggrDeltaTime+"\t"+aggrTuples);
				pw.flush();
				pw.println();
			}
			pw.close();
		}
		
		private void read() throws IOException{
			String buf = null;
			String[] tmp = null;
			
			// Each line is trimmed and split on tabs; only the first three fields are parsed, and
			// at most 1000 rows fit.
			while(br.ready()){
				buf = br.readLine();
				buf = buf.trim();
				tmp = buf.split("\t");
				valueFromFile[rowCount][0] = Long.valueOf(tmp[0]);
				valueFromFile[rowCount][1] = Long.valueOf(tmp[1]);
				valueFromFile[rowCount][2] = Long.valueOf(tmp[2]);
				rowCount++;
			}
			br.close();
		}
		
		public static void main(String args[]) throws IOException {
			if(args.length==0){
				System.out.println("please specify input file");
				return;
			}
			PipeFileExperimentsAggregate_new pa = new PipeFileExperimentsAggregate_new();
			pa.pw = new PrintWriter(new BufferedWriter(new FileWriter(args[0]+"_aggr.txt")));
			pa.br = new BufferedReader(new FileReader(args[0]));
			
			pa.read();
			pa.print();
		}
	
}
