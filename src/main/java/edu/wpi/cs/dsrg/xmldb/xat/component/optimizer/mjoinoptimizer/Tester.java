/*
 * Prints two Hashtable lookups and a char arithmetic result, then feeds each position of the
 * p-string "A" to the ExhaustiveSearchOptimizer p-string helpers and prints each result with its
 * root input.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.optimizer.mjoinoptimizer;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATDag;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATDagImp;

import java.util.Hashtable;

public class Tester {
	public static void main(String args[]) {
	Hashtable table = new Hashtable();
	table.put("1", new Integer(100));
	table.put("2", new Integer(20));
	System.out.println(table.get("1"));
	System.out.println(table.get("2"));
	
	char c='C';
	// c becomes 'D', so i = 65 - 68 + 1 = -2.
	c++;
	char x = c;
	int i = 65- c +1;
	System.out.println(i);
	
	//test get largest letter function
	XATDag dag = new XATDagImp();
	ExhaustiveSearchOptimizer optimizer = new ExhaustiveSearchOptimizer(dag);
	String pstring="A";
	System.out.println("pstring is "+pstring);
	char largestletter = optimizer.getLargestLetter(pstring);
	System.out.println("largest letter is "+largestletter);
	
	// Adding 1 to the char code gives the following letter, for example 'A' becomes 'B'.
	char nextinputletter = (char)(largestletter+1);
	System.out.println("next letter is "+nextinputletter);
	
	String newpstring=null;
	// The helper is chosen by the character at k: '(' , a letter, or ')'. Any other character
	// leaves the result null and prints nothing.
	for(int k=0; k<pstring.length(); k++) { 
		// Resetting to null keeps the previous position's result from being printed again.
		newpstring = null;
	    if(pstring.charAt(k) == '(') {
	    	newpstring = optimizer.createPStringWithNewJoin(pstring, nextinputletter, k);
	    } else if(Character.isLetter(pstring.charAt(k))) {
	    	newpstring = optimizer.createPStringWithNewLeafJoin(pstring, nextinputletter, k);
	    } else if(pstring.charAt(k) == ')') {
	    	newpstring = optimizer.createPStringWithOneLargerJoin(pstring, nextinputletter, k);
	    }
	    
	    if(newpstring != null) {
	      System.out.println(newpstring);
	      System.out.println(optimizer.getRootInputPString(newpstring));
	    }
		}
}
}
