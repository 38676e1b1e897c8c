/*
 * Appends a column numbering the tuples of a function's primary table from 1 upward, and gives the
 * result to that function as its output.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.function;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATTable;

import java.util.Vector;

public class FunPOSITION extends FunCall
{
  /**
   * Appends a column holding the 1-based position of each tuple.
   *
   * @param f edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.function.Function
   */
  public void iterator(Function f)
  {
    // Exceptions are printed and swallowed, so on failure the function's output is not set.
    try{
      XATTable xatInput = (XATTable)f.getPrimaryDataSource();
      // Working on a deep copy leaves the input table unchanged.
      XATTable xatOutput = (XATTable)xatInput.deepCloneDataSource();
      xatOutput.getNumberOfColumns();
      int resultTupleNum = xatOutput.getNumberOfTuples();
      Vector resultV = new Vector();
      for (int i=0;i<resultTupleNum;i++)
         resultV.add(new XATDataValueImp(new Integer(i+1)));
      xatOutput.appendColumn(f.getOutputColumnName(), resultV);
      f.setOutput(xatOutput);
    }catch (Exception e){e.printStackTrace();}
  }

  /**
   * Not used; always returns null.
   */
  public Object exec( Vector deRefParamV )throws Exception
  {

    return null;
  }
}
