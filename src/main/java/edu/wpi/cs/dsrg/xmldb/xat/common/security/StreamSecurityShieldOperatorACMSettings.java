package edu.wpi.cs.dsrg.xmldb.xat.common.security;

import java.io.Serializable;

// this class captures the ACM and the value associated with the ACM model for the SS op parameters table.

public class StreamSecurityShieldOperatorACMSettings implements Serializable {
	
	public int type;
	public String name;
	public String value;
	
	/**
	 * Maps DAC to 1, MAC to 2, FRBAC to 3 and FPBAC to 4, with case-sensitive matching. Any other
	 * string leaves type at 0.
	 */
	public StreamSecurityShieldOperatorACMSettings(String newType, String newName, String newValue)
	{

		if("DAC".equals(newType))
		{
			this.type = 1;
		}
		else if("MAC".equals(newType))
		{
			this.type = 2;
			
		}
		else if ("FRBAC".equals(newType))
		{
			this.type = 3;
		}
		else if ("FPBAC".equals(newType))
		{
			this.type = 4;
		}
		
		this.name = newName;
		
		this.value = newValue;
		
	}

}
