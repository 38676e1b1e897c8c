package edu.wpi.cs.dsrg.xmldb.xat.common.security;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunct;

/*********************************************************************************************************/
// Security Punctuation Interface. To be implemented by classes which implement the Security Punctuation
// Extension

public interface XATSecPunct extends XATPunct {
	/**
	 * One overload takes an immutability flag. The other takes type, enforcement and timestamp
	 * codes and always clears immutability.
	 */
	void setSecPunctTypeArray(int[] pTypeArray, AccessControlModel[] spAcmModels, String spSign, boolean spIsImmutable);
       void setSecPunctTypeArray(int[] pTypeArray, AccessControlModel[] spAcmModels, String spSign,String spType,String spEnforcement,String spTimestampVal);
}
