/*
 * Filters a batch of tuples in place using security punctuations. A punctuation is kept when one
 * of its access control models matches a configured setting, and data tuples that follow it pass
 * only while the last punctuation matched. run nulls out rejected array entries instead of
 * building a new array, and it always returns true. The active punctuation and the match flag
 * carry over between calls, while the counters are reset at the end of each run. Until
 * setAssociatedAccessControlModels supplies settings, the table is empty and no punctuation can
 * match.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.security.fence;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.security.AccessControlModel;
import edu.wpi.cs.dsrg.xmldb.xat.common.security.StreamSecurityShieldOperatorACMSettings;
import edu.wpi.cs.dsrg.xmldb.xat.common.security.XATSecPunctImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class FenceSecurityShieldOperator implements Serializable {

	public boolean run(XATTuple[] tuple) throws Exception {
		Vector queryResultVector_per_tuple = new Vector();
		
		for (int i = 0; i < tuple.length; i++) {
			// Tuples whose max timestamp is -1 are left as they are and are not counted.
			if (tuple[i].getMaxTimeStamp() != -1) {
				// If the tuple is a security punctuation.
				if (tuple[i].isSecPunct()) {
					// Security punctuation case: look for an access control model
					// whose value matches the configured settings
					numSecPunct++;
					totalTuples++;
					activeSP = (XATSecPunctImp) tuple[i];
					AccessControlModel[] spAcmModels = activeSP.getAccessControlModels();
					// Reset on every punctuation, so a rejected punctuation also blocks the data
					// tuples that follow it.
					matchFound = false;
					for(int m=0;m<spAcmModels.length;m++){
						String strAcmModel = spAcmModels[m].getACMTypeString().toUpperCase();
						// Drops the first and last character, so "[admin]" becomes "admin", and
						// trims the result before comparing it to the setting value. A value
						// shorter than two characters throws.
						String valueList = spAcmModels[m].value.substring(1, spAcmModels[m].value.length()-1);
						valueList = valueList.trim();
						// Settings are looked up by the model type in upper case, so the table
						// keys must be upper case.
						Vector acmElements = (Vector)accessControlModelsTable.get(new String(strAcmModel));
						if(acmElements != null){
							for(int n = 0; n < acmElements.size(); n++){
								StreamSecurityShieldOperatorACMSettings ssSettings = (StreamSecurityShieldOperatorACMSettings)acmElements.get(n);
								if(valueList.equals(ssSettings.value)){
									matchFound = true;
									tuple[i] = activeSP;
									break;
								}else if(n == acmElements.size() - 1){
									// The punctuation is nulled only after a model's whole
									// settings list misses. A later model that matches puts it
									// back. A punctuation whose models have no settings list stays
									// in the array while matchFound stays false.
									tuple[i] = null;	
								}
							}
						}
						if(matchFound)
							break;
					}					
				}else{
					// matchFound and activeSP are fields, so the last decision carries into later
					// batches of this instance. Before any punctuation, all data
					// tuples are dropped.
					if(matchFound){
						tuplesPassed++;
						totalTuples++;
					}else{
						tuple[i] = null;
						tuplesDropped++;
						totalTuples++;
					}
				}
			}
		}//end for
		// Counters are cleared after each batch, so they only hold counts from within one run
		// call.
		resetStatisticsVariables();
		return true;
	}
	
	private void resetStatisticsVariables() {
		numSecPunct = 0;
		tuplesPassed = 0;
		tuplesDropped = 0;
		totalTuples = 0;		
	}

	/**
	 * The node argument is not read. Only the counters are zeroed.
	 */
	public FenceSecurityShieldOperator(XATNode init) {

		tuplesPassed = 0;
		tuplesDropped = 0;
		numSecPunct = 0;
		totalTuples = 0;

	}

	public String toToolTipString() {
		return "SS";
	}
	
	public ExpressionStr getExpression() {
		return securityExpression;
	}

	public void setExpression(ExpressionStr expression) {
		this.securityExpression = expression;
	}	
	
	/**
	 * Matching is by substring after lower-casing, with "true" checked first. So "TRUE" and
	 * "untrue" both give true, and a value containing neither word also gives true.
	 */
	public void setPropagateSPFurtherFlag(String value){
		if(value.toLowerCase().contains("true"))
			propagateFlagFurther = true;
		else if(value.toLowerCase().contains("false"))
			propagateFlagFurther = false;
		else
			propagateFlagFurther = true;
	}
	
	public void setAssociatedProcessingOperators(Hashtable newApOperatorsTable){
		apOperatorsTable = newApOperatorsTable;
	}

	public void setAssociatedAccessControlModels(Hashtable newAccessControlModels){
		accessControlModelsTable = newAccessControlModels;
	}
	
	public String toShortString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\nSS state: \n");
		sb.append("propagate flag further: "+propagateFlagFurther+"\n");
		// Each table value is cast to a Vector of settings objects, and each entry is printed with
		// its index.
		for (Iterator it = accessControlModelsTable.entrySet().iterator(); it.hasNext();)
		{
		     Map.Entry e = (Map.Entry)it.next();
		     sb.append(e.getKey()+"=> "+"\n");
		     Vector acmVector = (Vector)e.getValue();
		     for(int i=0;i<acmVector.size();i++){
		    	 StreamSecurityShieldOperatorACMSettings acm = (StreamSecurityShieldOperatorACMSettings)acmVector.get(i);
		    	 sb.append("\t"+i+":\n");
		    	 sb.append("\t\tname: "+acm.name+"\n");
		    	 sb.append("\t\ttype: "+acm.type+"\n");
		    	 sb.append("\t\tvalue: "+acm.value+"\n");
		     }
		    sb.append("\n");
		}
		return sb.toString();
	}

	protected boolean propagateFlagFurther = true;
	protected Hashtable accessControlModelsTable = new Hashtable(); 
	protected Hashtable apOperatorsTable = new Hashtable();
	private ExpressionStr securityExpression;
	/**
	 * Transient, so after deserialization the shield has no active punctuation and drops data
	 * until a matching punctuation arrives.
	 */
	private transient XATSecPunctImp activeSP = null;
	private transient boolean matchFound = false;	
	private int totalTuples = 0;
	private int tuplesPassed = 0;
	private int tuplesDropped = 0;
	private int numSecPunct = 0;
	static int titleHelper = 1;
	
}
