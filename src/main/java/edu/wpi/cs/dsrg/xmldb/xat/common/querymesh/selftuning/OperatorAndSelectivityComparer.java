/*
 * Orders OperatorAndSelectivity objects by ascending selectivity for sorting.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.selftuning;

import java.util.Comparator;

public class OperatorAndSelectivityComparer implements Comparator 
{

  public int compare( Object oas1, Object oas2 )
  {
    try
    {
    double opSel1 = ((OperatorAndSelectivity)oas1).GetOperatorSelectivity();
	double opSel2 = ((OperatorAndSelectivity)oas2).GetOperatorSelectivity();
	
	if ( oas1 == null || oas2 == null )
	  return -1;
	
	// Lower selectivity comes first; for example, 0.2 sorts before 0.7.
	return Double.compare( opSel1, opSel2 );
    }
    catch ( Exception e )
    {
      // Arguments that are not OperatorAndSelectivity fail the cast and compare as equal.
      return 0;
    }
  }
}
