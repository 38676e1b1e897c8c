package edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.function;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.ColumnName;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATTable;

import java.util.Collection;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * FunTOKEN implement the description of TOKEN in spic
 *
 */
 public class FunTOKEN extends FunctionImp
  {
  /**
   * Appends a column holding the counter-th token of each cell of the given column.
   *
   */
  public void execute()
  {
    try{

      XATTable xatOutput=(XATTable)this.getPrimaryDataSource().deepCloneDataSource();
      String colName=this.getOutputColumnName();
      //extracting info about string
      Object[] paramV=this.getParams();
      int i;
      String r1;//temporary
	  Vector tokV=new Vector();
      Vector colDom, col;
    
// paramV[0] is the ColumnName
    // get the column name
      colDom = xatOutput.getColumn(xatOutput.getColumnPosition(((ColumnName)paramV[0]).getColumnName()));

//convert colDom to col which is with data type of String
      col = new Vector();
      for (int j=0; j<colDom.size(); j++){
        col.add(((XATDataValue)colDom.elementAt(j)).convertToString());
      }
      
// get the tok      
      String tok= (String) paramV[1];
      // The token number is 1-based; surrounding spaces are trimmed before parsing.
      int counter = Integer.parseInt(((String)paramV[2]).trim());
      r1=null;


      for(i=0;i<col.size();i++){
        int fcou = counter;// fcou is used to record the count number for each tuple item.
        Object cellItem = col.elementAt(i);
        //  if the tuple item is a collection of string
        if (cellItem instanceof Collection)
	    {
          Vector vCell = (Vector)cellItem;
          // this token vector is used to store all token string
          Vector newR = new Vector();
          for (int j=0; j<vCell.size(); j++)
            {
              StringTokenizer tokenizer = new StringTokenizer((String)vCell.elementAt(j), tok);
              while (fcou >0) {
                if (tokenizer.hasMoreTokens()) r1 = tokenizer.nextToken();
                else r1 = "";
                fcou--;
              }
              newR.add(new XATDataValueImp(r1));
            }
          tokV.add(newR);
	    }	
        else //  the tuple item is a string
        {
          // StringTokenizer treats each delimiter character separately and skips empty tokens;
          // with "-", token 2 of "a--b-c" is "b".
          StringTokenizer tokenizer = new StringTokenizer((String)cellItem, tok);
        // After the loop, r1 holds the counter-th token, or "" if the cell has fewer tokens.
        while (fcou >0) {
          if (tokenizer.hasMoreTokens()) r1 = tokenizer.nextToken();
          else r1 = "";
          fcou--;
          }
        tokV.add(new XATDataValueImp(r1));
      }
      }
    // Each tuple gets one value, appended in row order.
    xatOutput.appendColumn(colName, tokV);
    this.setOutput(xatOutput);

    } catch (Exception e){e.printStackTrace(); throw new RuntimeException(e);}
  }
    }
