package edu.wpi.cs.dsrg.xmldb.xat.component.xatrewrite;

import edu.wpi.cs.dsrg.utils.BindingTable;
import edu.wpi.cs.dsrg.utils.BindingTableComputer;
import edu.wpi.cs.dsrg.utils.RewriteUtilities;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.NameColumn;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.NameColumnImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Navigate;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 
 * This class performs the rewrite task on the converted XAT Tree
 *
 */

public class NavTaggerCancelout {
	/**
	 * Cancel out Navigate-Tagger operator pairs based on the rewriting rules.
	 * 
	 * @param tree The XAT Tree to be cancelled out of Navigate-Tagger pairs.
	 */
	public static void cancelOut(XATTree tree) {
		// The binding table is computed once, before any rewriting, so all three maps describe the
		// tree as it is before any Navigate is replaced.
		BindingTable btable = new BindingTableComputer().computeBindingTable(tree);
		
		//Key:		Value
		// +++ Simplified path		+++ Alias Vector
		// /sType	a	b	c	d	f 
		// /tutor	e	a1	c1	d2
		//No Alias:
		// /person				g	h	i
		Hashtable AliasHash = new Hashtable();
		
		//Key:		value
		// +++ Column name (Key, like a, d, g, etc.)		+++ Alias Vector
		// a	a	b	c	d	f 
		// d	d	f	r	a1
		//No Alias: 
		// g	g	h	i
		Hashtable KeyHash = new Hashtable();
		
		//Key: value
		// +++ Column name (Key, like a, d, g, etc.)		+++ Alias Chain
		// 		For reduction, use the last one of the aliases. For exactly those apear in AliasHash with the same Alias Vector, pick the last one int the vector
		// Aliases: a and d
		// a	e
		// b	a
		// c	c 
		// d	d
		// f	e
		//If it's a singleton, it will point to itself
		// g	g
		// h	h
		Hashtable ChainHash = new Hashtable();
		
		//Step (1):
		// Compute the alias table based on the binding table:
		{
			// Step (1) fills three maps. AliasHash groups columns by simplified path, KeyHash maps
			// each column to its group, and ChainHash maps each column to its usable aliases.
			for (Enumeration keys = btable.keys(); keys.hasMoreElements();) {
				String key = (String) keys.nextElement();
				String value = btable.navStepsToString(btable.computeSimplifiedFullPath(key));
				// All columns with the same simplified path share one Vector instance. Adding a
				// key later also changes the group already stored for earlier keys in KeyHash.
				Object alias = AliasHash.get(value);
				if (alias == null) {
					alias = new Vector();
				}
				((Vector)alias).add(key);
				AliasHash.put(value, alias);
				KeyHash.put(key, alias);
				// An empty vector here means the column has no alias it can be renamed from, so
				// its Navigate is kept.
				ChainHash.put(key, computeAlias(key, btable));
			}
			if ( isDebug() ) {
				System.out.println("***NavTagger Cancel Out: Binding Table.");
				System.out.println(btable.toString());
				System.out.println("***NavTagger Cancel Out: Binding Table (FULL PATH).");
				System.out.println(btable.toString(true));
				System.out.println("***NavTagger Cancel Out: AliasHash Table.");
				System.out.println(printHashtable(AliasHash));
				System.out.println("***NavTagger Cancel Out: KeyHash Table.");
				System.out.println(printHashtable(KeyHash));
				System.out.println("***NavTagger Cancel Out: ChainHash Table.");
				System.out.println(printHashtable(ChainHash));
			}
		}
		
		//Step (2): 
		// Go through the XAT tree, replace NAV with NAME
		replaceNavToName(tree.getRoot(), ChainHash);
		
		//Step (3):
		//  Regenerate the binding table and cleanup the XAT tree (remove any Ambiguous column, etc.)
		tree.setBindingTable(new BindingTableComputer().computeBindingTable(tree));
		// The binding table is rebuilt before cleanup because step 2 replaced Navigate operators,
		// so the first table no longer matches the tree.
		RewriteUtilities.cleanXATAfterGeneration(tree);
	}//sub
	
	/**
	 * Compute the entire alias of a given full path (with or without a function) label.
	 * The alias is defined as a list of columns that will generate the same navigation path.
	 * The list returned by the function is an ordered list, with the first element defined 
	 * as the left most element, and the last element defined as the right most one. The 
	 * caller of this function can make use of these information to compute the
	 * the reduction.
	 * For example: please see ChainHash in the cancelOut method of this class.
	 * 
	 */
	public static Vector computeAlias(String key, BindingTable btable) {
		Vector result = new Vector();
		// A null key or table gives an empty result, which replaceNavToName treats as "cannot be
		// reduced".
		if ( key == null || btable == null ) {
			return result;
		}
		
		String simpPath = btable.navStepsToString(btable.computeSimplifiedFullPath(key));
		Vector chain = btable.getChain(key);
		if ( isDebug() ) {
			System.err.println("Chain for key [" + key + "] is: " + chain);
		}
		// The result keeps the order of the chain, so its last element is the rightmost step whose
		// full path equals the simplified path.
		for (int i=0; i<chain.size(); i++) {
			String step = (String) chain.elementAt(i);
			String fullPath = btable.navStepsToString(btable.getVariableValue(step, true));
			if ( simpPath.equals(fullPath) ) {
				result.add(step);
			}
		}
		return result;
	}//method
	
	/**
	 * Check if the debug flag is set or not.
	 * The flag is set by checking the system property: DEBUG_NavTaggerCancelout
	 */
	public static boolean isDebug() {
		// Only the presence of the property counts; any value, even an empty one, turns debugging
		// on.
		if ( System.getProperty("DEBUG_NavTaggerCancelout") != null ) {
			return true;
		}
		return false;
	}//method
	
	/**
	 * Print the Hashtable properly with a Key->Value per line.
	 * 
	 */
	 static String printHashtable(Hashtable hash) {
		StringWriter strWrt = new StringWriter();
		PrintWriter pout = new PrintWriter(strWrt);
		
		if ( hash == null ) {
			return "NULL hashtable.";
		}
		
		Object key;
		Object value;
		// Hashtable enumeration order is unspecified, so lines may come out in any order.
		for (Enumeration keys = hash.keys(); keys.hasMoreElements();) {
			key = keys.nextElement();
			value = hash.get(key);
			pout.println(key + "\t|\t" + value);
		}
		return strWrt.toString();
	}//sub
	 
	/**
	 * Replace NAV operator with NAME (rename) operator. Recursively replace all NAV operators.
	 */
	 static void replaceNavToName(XATNode root, Hashtable ChainHash) {
	 	XATOperator op = root.getOperator();
	 	if ( op instanceof Navigate ) {
	 		//Now, make sure if it's a Navigate Operator, we replace it with NAME:
	 		String outCol = op.getOutputColumnName();
	 		// A missing entry means the output column was not in the binding table. The Navigate
	 		// operator is then kept unchanged.
	 		Vector value = (Vector) ChainHash.get(outCol);
	 		if ( value == null ) {
	 			if ( isDebug() ) {
	 				//Should not be here... well, let's not quit the program though.
	 				System.err.println("NavTaggerCancelOut.replaceNavToName CANNOT BE HERE. Check ChainHash generation!");
	 			}
	 		} else if ( value.size() == 0 ) {
	 			//No alias found: keep the Navigate operator as it is.
	 			if ( isDebug() ) {
	 				System.out.println(op + " cannot be reduced further.");
	 			}
	 		} else {
	 			//The last element of value should be the value that this column can be replaced with:
	 			String rename = (String)value.elementAt(value.size() - 1);
	 			// The node is kept and only its operator is swapped, so its children stay attached
	 			// and are still visited below.
	 			NameColumn nameOp = new NameColumnImp(root, rename, outCol);
	 			//Replace the Navigate operator with the Name operator.
	 			root.setOperator(nameOp);
	 			if ( isDebug() ) {
	 				System.out.println("Rename: " + rename + " --> " + outCol);
	 			}
	 		}//if
	 	}
	 	
	 	//Now, process children:
	 	XATNode[] children = root.getOpChildren();
	 	// A null children array marks a leaf. Recursion depth equals tree depth.
	 	if ( children == null ) {
	 		return;
	 	}
	 	
	 	for (int iChild=0; iChild<children.length; iChild++) {
	 		replaceNavToName(children[iChild], ChainHash);
	 	}
	 }//sub
	 
	 /**
	  * This is an instance method, but it sets a JVM-wide system property, so it turns debugging
	  * on or off for every caller of isDebug.
	  */
	 public void setDebug(boolean debug) {
	 	if ( debug ) {
	 		System.setProperty("DEBUG_NavTaggerCancelout", "OK");
	 	} else {
	 		System.clearProperty("DEBUG_NavTaggerCancelout");
	 	}
	 }
}//class
