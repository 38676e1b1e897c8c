/*
 * Wraps one int given at construction and returns it unchanged from call.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.security.fence;

import java.io.Serializable;

class Robin implements Serializable {

	  private int i;

	  public Robin(int i) { 
		  this.i = i; 
	  }

	  public int call() { 
		  return i; 
	  }
	
	
}
