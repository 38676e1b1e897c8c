package edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestreamoperator;

import java.io.BufferedReader;
import java.io.FileReader;

public class ExpConvert {

	public static void main(String args[]) throws Exception{
		int ret = 0;
		BufferedReader in = new BufferedReader( new FileReader(args[0]));
		while(in.ready()){
			// Each printed value is the running sum, so lines 3 and 4 print 3 then 7.
			ret+=Integer.parseInt(in.readLine());
			System.out.println(ret);
		}
	}
}
