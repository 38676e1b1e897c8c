package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution;

import java.io.Serializable;
import java.util.ArrayList;

public class RusterNode implements Serializable {
	/* This class represents a ruster and its operator list.
	 * The operator list is the stack of operators it has in the query request
	 * 
	 */
	
	/*
	 * two forms of the operator list string are stored for easy retrieval
	 * at the time of ruster token creation.
	 * In addition, matching rusters can be done using the operator stack instead
	 * of this string.
	 */
	//string representation of the operator list os, with the "," as a delimeter
	String strOpList = ""; 
	//This array represent the operator stack of operators ID
	ArrayList<Integer> os;
	
	//ruster id
	int RusterId;
	
	//if this is the default ruster created when an operator node shows up first time
	boolean bIsDefault = false;
	
	//constructor that also sets whether this is the default ruster
	public RusterNode(ArrayList<Integer> o, int RustId, boolean b){
		// The list is copied, so later changes by the caller do not alter this ruster's route.
		os = (ArrayList<Integer>)o.clone();
		RusterId = RustId;
		bIsDefault = b;
	}

	//constructor for a non-default ruster
	public RusterNode(ArrayList<Integer> o, int RustId){
		if(o == null){
			// Only a message is printed; the clone below still throws NullPointerException on
			// null.
			System.out.println("This should never happen");
		}
		os = (ArrayList<Integer>)o.clone();
		RusterId = RustId;
	}

	//return true if this is the default ruster
	public boolean IsDefault(){
		return bIsDefault;
	}
	
	
	//get ruster ID
	public String GetRusterId(){
		return Integer.toString(RusterId);
	}
	
	//get the operator list. Used for comparisons during ruster matching
	public String GetOpList(){
		// The string is built once and cached. An empty string means it has not been built yet.
		if(!strOpList.equalsIgnoreCase("")) return strOpList;

		String str="";
		for(int i=0; i < os.size(); i++){
			str += os.get(i) + ",";
		}
		// Removes the trailing comma: [2,5,9] gives "2,5,9". An empty os gives "".
		if(str.length() > 0) str = str.substring(0, str.length()-1);
		strOpList = str;
		return strOpList;
	}

	public String toString(){
		String str="\n\n";
		
		str += "Ruster id[" + RusterId + "]\n";
		str += "IsDefault[" + bIsDefault + "]\n";
		
		str += "route = " + os;
		
		return str;
	}
}
