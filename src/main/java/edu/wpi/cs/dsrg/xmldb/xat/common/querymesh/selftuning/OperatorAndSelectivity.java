/*
 * Pairs an operator index, kept as a string, with a selectivity value.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.selftuning;

public class OperatorAndSelectivity 
{
    private String opIndex;
    private double sel;
    
    public OperatorAndSelectivity( String opIndexVal, double selVal )
    {
      this.opIndex = opIndexVal;
      this.sel = selVal;
    }
    
    public int GetOperatorIndex()
    {
       // Parses the string on each call, so a non-numeric index throws NumberFormatException.
       return Integer.parseInt( this.opIndex );
    }
    
    public double GetOperatorSelectivity()
    {
	return this.sel;
    }
}
