package edu.wpi.cs.dsrg.xmldb.xat.common.security;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunctImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;

import java.util.Hashtable;
import java.util.List;

/**
 * Security Punctuation Extension. Extends the XAT Punctuation Class to Hold Security Punctuations (SPs).
 * 
 *        This class extends the general XATPunctImp Class by adding support for security punctuations.
 * 
 * 
 */

public class XATSecPunctImp extends XATPunctImp implements XATSecPunct {

	// Type of SecPunct
	public enum SEC_PUNCT_ENFORCEMENT_TYPE {
		/**
		 * UNDEFINED stays in place until the six-argument setter sees a recognised code.
		 */
		IMMEDIATE_ENFORCEMENT, DEFERRED_ENFORCEMENT, UNDEFINED
	};
	public enum SEC_PUNCT_TYPE {
		DATA_SP, QUERY_SP, UNDEFINED
	};
	
	// Type and Access Control Model Array
	protected SEC_PUNCT_TYPE secPunctType = SEC_PUNCT_TYPE.UNDEFINED;
	protected AccessControlModel[] acmModels = null;
	protected String sign = "";
	protected boolean isImmutable = false;

	protected SEC_PUNCT_ENFORCEMENT_TYPE secEnforcementType = SEC_PUNCT_ENFORCEMENT_TYPE.UNDEFINED;
	protected int effectWindow = 0;
	protected String spTimestamp = "";

	// Init
	public XATSecPunctImp() {
		// Every constructor sets objTypeID to 2 after super, so all instances carry the same id
		// whichever constructor is used.
		this.objTypeID = 2;
	}

	public XATSecPunctImp(XATDataValue[] array) {
		// data values assigned here
		super(array);
		this.objTypeID = 2;
	}

	public XATSecPunctImp(int length) {
		// data values assigned here
		super(length);
		this.objTypeID = 2;
	}

	// Constructor with List<XATDataValue>
	public XATSecPunctImp(List list) {
		super(list);
		this.objTypeID = 2;
	}

	// Method For Setting the current Security Punctuation Type Array. This
	// member is used for checking matching access control models between
	// different sps.
	// Input:int[] containing the security punctuation type array; This should
	// be saved as member; array type index should correspond to the array type
	// value, example: flagarray[3] = 1 which means data column number 4(count
	// from 1) is the one checked in this security punctuation
	public void setSecPunctTypeArray(int[] pTypeArray,
			AccessControlModel[] spAcmModels, String spSign, boolean spIsImmutable) {
		// Arrays are stored by reference, not copied; later caller changes are visible here.
		this.punctTypeArray = pTypeArray;
		this.acmModels = spAcmModels;
		this.sign = spSign;
		this.isImmutable = spIsImmutable;
	}
        
        // Method For Setting the current Security Punctuation Type Array. This
	// member is used for checking matching access control models between
	// different sps.
	// Input:int[] containing the security punctuation type array; This should
	// be saved as member; array type index should correspond to the array type
	// value, example: flagarray[3] = 1 which means data column number 4(count
	// from 1) is the one checked in this security punctuation
	public void setSecPunctTypeArray(int[] pTypeArray,
			AccessControlModel[] spAcmModels, String spSign,
                        String spType,String spEnforcement,String spTimestampVal) {
		this.punctTypeArray = pTypeArray;
		this.acmModels = spAcmModels;
		this.sign = spSign;
		this.isImmutable = false;
                // Enforcement codes are case-sensitive "D" or "I". Any other value keeps the
                // previous type, and null throws.
                if (spEnforcement.equals("D"))
                    this.secEnforcementType = SEC_PUNCT_ENFORCEMENT_TYPE.DEFERRED_ENFORCEMENT;
                else if(spEnforcement.equals("I"))
                    this.secEnforcementType = SEC_PUNCT_ENFORCEMENT_TYPE.IMMEDIATE_ENFORCEMENT;
                    
                this.spTimestamp = spTimestampVal;
                
                // Type codes "dsp" and "qsp" match ignoring case. Anything else keeps the prior
                // type.
                if(spType.equalsIgnoreCase("dsp"))
                    this.secPunctType = SEC_PUNCT_TYPE.DATA_SP;
                else if(spType.equalsIgnoreCase("qsp"))
                    this.secPunctType = SEC_PUNCT_TYPE.QUERY_SP;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("\nSP: ");

		for (int i = 0; i < this.getLength(); i++) {
			Object cellValue = this.getCell(i).getValue();
			// A null cell prints as a space so the column separators stay in place.
			if (cellValue != null) {
				sb.append(cellValue.toString());
			} else {
				sb.append(" ");
			}

			// Separator goes only between cells, never after the last.
			if (i < (this.getLength() - 1))
				sb.append("  |  ");
		}

		if(this.acmModels!=null)
		{
			for(int i=0;i<this.acmModels.length;i++)
			{
				sb.append("  |  source: " + this.acmModels[i].getACMSource() +" "+ acmModels[i].getACMTypeString()+ ":" + this.acmModels[i].getACMValue());	
			}
		}
		
		sb.append("| auth: " + this.sign);
		
		sb.append("  |  " + this.minTimeStamp + "  |  "
				+ this.maxTimeStamp);
		return sb.toString();
	}
	
	/**
	 * Return the short string for the Security Punctuation Object
	 */
	public String toShortString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("\nSP: \n");
		// Sign, immutability and models print only when acmModels is set; otherwise only the
		// header appears.
		if(this.acmModels!=null)
		{
			sb.append("sign: "+this.sign + "\n");
			if(this.isImmutable){
				sb.append("is immutable: true\n");
			}
			else{
				sb.append("is immutable: false\n");
			}
			
			for(int i=0;i<this.acmModels.length;i++)
			{
				sb.append("\tsource: " + this.acmModels[i].getACMSource() + "\n");	
				sb.append("\t" + this.acmModels[i].getACMTypeString() + ": ");
				sb.append(this.acmModels[i].getACMValue() + "\n");
			}
			
		}
		return sb.toString();
	}

	// Get access Control Model for Security Punctuation
	public AccessControlModel[] getAccessControlModels() {
		// Returns the internal array itself, which is null until a setter runs.
		return this.acmModels;
	}

	// Get the signature of the Security Punctuation
	public String getSign() {
		return this.sign;
	}

	public SEC_PUNCT_TYPE getSecPunctType() {
		return (this.secPunctType);
	}

	public SEC_PUNCT_ENFORCEMENT_TYPE getSecPunctEnforcementType() {
		return (this.secEnforcementType);
	}

	/**
	 * No method here assigns effectWindow, so it stays 0 unless a subclass sets it.
	 */
	public int getSecPunctEffectWindow() {
		return (this.effectWindow);
	}

        /**
	 * Check if current DDP is non specific, which means all the values in the DDP
	 * are wildcards - *
	 * 
	 * @return true if all the values in the security puncutation DDP are
	 *         wildcards.
	 */
	public boolean isDDPNonSpecific() {
		// An empty DDP counts as non-specific. Every cell must be non-null.
		XATDataValue[] ddpElements = this.getArrayData();

		// iterate through the whole DDP, if we find any non wildcard, return
		// false, otherwise the DDP is nonspecific and we reutrn true
		for (int i = 0; i < ddpElements.length; i++) {
			XATDataValue currDataValue = ddpElements[i];

			// "*" is the wildcard. For example, [*, *] gives true and [*, 5] gives false.
			if (!currDataValue.convertToString().equalsIgnoreCase("*")) {
				return false;
			}
		}

		return true;
	}
        
        /**
	 * Check if current DDP contains at least one empty litral
	 * 
	 * @return true if at least one empty value in the DDP exist otherwise false
	 */
	public boolean isDDPContainAtLeastOneEmpty() {
		// An empty DDP returns false.
		XATDataValue[] ddpElements = this.getArrayData();

		// iterate through the whole DDP, if we find any empty value ("-"),
		// return true, otherwise return false
		for (int i = 0; i < ddpElements.length; i++) {
			XATDataValue currDataValue = ddpElements[i];

			// "-" marks an empty literal; the first one found ends the scan.
			if (currDataValue.convertToString().equalsIgnoreCase("-")) {
				return true;
			}
		}

		return false;
	}
        

	/**
	 * Extract the DDP Security Predicate
	 */
	public Hashtable extractSecurityPredicate() {
		// Keys are column indices as strings. For example, [*, A, *, 5] gives {"1"=A, "3"=5}, and
		// an all-wildcard DDP gives an empty table.
		Hashtable<String, String> hashSecPredicatesByAttributeIndex = new Hashtable<String, String>();

		XATDataValue[] ddpElements = this.getArrayData();

		// iterate through the whole DDP and collect every non wildcard value
		// keyed by its attribute index
		for (int i = 0; i < ddpElements.length; i++) {
			// do not insert the wildcard values into the hashtable
			XATDataValue currDataValue = ddpElements[i];
			if (!currDataValue.convertToString().equalsIgnoreCase("*")) {
				hashSecPredicatesByAttributeIndex.put(i + "",
						currDataValue.convertToString());
			}
		}

		return hashSecPredicatesByAttributeIndex;
	}
}
