/*
 * Generates string order keys that treat the letters a to z as base-26 digits, and appends them as
 * a column to a deep copy of the primary data source. With one parameter, "reset" only resets the
 * shared buffers; any other value fills one key per tuple by stepping the shared lowBuff forward
 * by a fixed distance through incrementBuff. With two parameters it appends one key placed between
 * the given low and high strings by findMedianOrder. The static buffers are shared by every
 * instance, so each call's starting key depends on earlier calls.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.function;

import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATNodeDoesNotExistException;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATTable;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATTableImp;

import java.util.Vector;

/**
 * FunLEXICOGRAPHICALORDER.java
 *
 */
public class FunLEXICOGRAPHICALORDER extends FunctionImp {
  private static float key_counter=1;
  /**
   * A letter's index here is its digit value; lookups scan linearly, and a character not found
   * encodes as 0, the same as 'a'.
   */
  private static char[] letterArr;
  /**
   * lowBuff holds the last key incrementBuff produced and is the start of the next step.
   */
  private static String lowBuff, highBuff;
  static{
    lowBuff = "aa"; highBuff = "zz";
    letterArr = new char[]{'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z' };
  }

public FunLEXICOGRAPHICALORDER() {
  super();
}

public void execute() {
  String retString = new String("");
  Vector newColItems = new Vector();
  Object[] params  = this.getParams();
  try{
    XATTable xatOutput; //create xatOutput for manipulation
    try
    {
      xatOutput = (XATTable)this.getPrimaryDataSource().deepCloneDataSource();
    }catch (XATNodeDoesNotExistException e){
      xatOutput = new XATTableImp();
    }
    xatOutput.setName("LEXICOGRAPHICALORDER");
    // The output is set before any column is appended, so the early returns still leave the cloned
    // table as output.
    this.setOutput(xatOutput);
    if (this.getParams().length==1){ //reset or next
      int childCount = xatOutput.getNumberOfTuples();
      // Matched case-insensitively; no column is appended in this case.
      if (String.valueOf(params[0]).toLowerCase().equals("reset")) {
        lowBuff="bb";
        highBuff = "zz";
        return;
      }
	  if(childCount==0){
	    xatOutput.appendColumn(this.getOutputColumnName());
	    lowBuff="a";
	    return;
	  }

      // strLength becomes the smallest length where 26^length is at least the tuple count, e.g.
      // 700 tuples: 26 and 676 are too small, so the length is 3.
      double strLength=1.0, twensix=26.0;
      while(Math.pow(twensix,strLength)<childCount) strLength++;
      //find num characters needed for the number of tuples
      String tempString;
      // A shorter lowBuff restarts from all 'a' at the needed length; a longer one is kept as it
      // is.
      if(lowBuff.length()<strLength){
          tempString=new String();
          for(int j=0;j<strLength;j++) tempString+='a';
      }
      else tempString= new String(lowBuff);
      lowBuff=tempString;
      // With 3 tuples at length 1 the step is 26/3, about 8.67 digit units.
      double distance= (Math.pow(twensix,strLength))/childCount;
      //distance between each tuple
      //populate the column
      for(int p=0;p<childCount;p++) {
        // incrementBuff rewrites lowBuff, so each key continues from the one before; the first key
        // is one step past the start.
        retString = incrementBuff(lowBuff, distance);
        newColItems.add(retString);
      }
      xatOutput.appendColumn(this.getOutputColumnName(), newColItems);
      lowBuff="a";	
      return;
    }
    // Any non-String parameter throws ClassCastException, which the catch below rethrows as
    // RuntimeException.
    String low = new String((String)params[0]);
    String high = new String((String)params[1]);

    retString = findMedianOrder(low,high);
    newColItems.add(retString);
    xatOutput.appendColumn(this.getOutputColumnName(), newColItems);
    lowBuff="a";

  }catch(Exception e){System.out.println("thrown in eval");e.printStackTrace();throw new RuntimeException(e);}
}


/**
 *
 * @return java.lang.String
 * @param lowEnd java.lang.String
 * @param highEnd java.lang.String
 */

public String findMedianOrder(String lowEnd, String highEnd){

  String newBuff = new String();
  int q = Math.max(lowEnd.length(),highEnd.length());
  char[] newBuffArr = new char[q];

  double[] encodeLow = new double[lowEnd.length()];
  double[] encodeHigh =  new double[highEnd.length()];
  int lastInd=0;
  
  double countLow = 0;
  for(int i=0; i<lowEnd.length();i++){

    int newInd=0;
    for(int j=0; j<letterArr.length;j++)
      if(letterArr[j]==lowEnd.charAt(i)){newInd=j;lastInd=j;break;}
    // Weights fall as 1, 1/26, 1/676, so the first letter is the most significant digit.
    encodeLow[i]=newInd*Math.pow(26.00,countLow--);

  }
  
  double countHigh = 0;
  for(int i=0; i<highEnd.length();i++){

    int newInd=0;
    for(int j=0; j<letterArr.length;j++)
      if(letterArr[j]==highEnd.charAt(i)){newInd=j;break;}
    encodeHigh[i]=newInd*Math.pow(26.00,countHigh--);

  }
  if(encodeHigh.length==encodeLow.length)
  {
    for(int k=0;k<encodeLow.length;k++){
      Double val1= new Double(Math.pow(26.0,k));
      Double locLow = new Double(encodeLow[k]*val1.intValue());
      Double locHigh = new Double(encodeHigh[k]*val1.intValue());
      // Each letter becomes the integer midpoint of the two letters at that position, e.g. "ac"
      // and "ag" give c(2) and g(6), so 4, and the key is "ae".
      int newInd =  ((int) Math.floor(locLow.intValue()+(((locHigh.intValue()-locLow.intValue())/2))));
      newBuffArr[k]= letterArr[newInd];
    }

    System.out.println(newBuffArr.toString()+" "+lowEnd.toString());
    newBuff = new String(newBuffArr);
    // When every midpoint rounds down to lowEnd, as with "ab" and "ac", 'm' is appended, giving
    // "abm".
    if(newBuff.toString().equals(lowEnd.toString())) newBuff = new String(lowEnd+'m');
    return newBuff;

  }
  
  else if(encodeHigh.length>encodeLow.length)
  {
    String temp= new String(lowEnd);
    int cInd=0;
    for(int k=encodeLow.length;k<encodeHigh.length;k++){
      Double val1= new Double(Math.pow(26.0,k));
      Double locLow = new Double(0);
      Double locHigh = new Double(encodeHigh[k]*val1.intValue());
      // lowEnd is kept and, for each extra letter of highEnd, the midpoint between 'a' and that
      // letter is appended, e.g. "a" and "am" give "ag".
      int newInd =  ((int) Math.floor(locLow.intValue()+(((locHigh.intValue()-locLow.intValue())/2))));
      temp = temp + letterArr[newInd];
    }
    newBuff = new String(temp);
    return newBuff;
  }
  else{
    String temp= new String(lowEnd);
    int cInd=0;
    for(int k=encodeHigh.length;k<encodeLow.length;k++){
      Double val1= new Double(Math.pow(26.0,k));
      Double locLow = new Double(encodeLow[k]*val1.intValue());
      Double locHigh = new Double(25);
      // Each extra letter of lowEnd is paired with 'z' (25), e.g. "am" and "b" give 12 + 13/2 =
      // 18, so "ams".
      int newInd =  ((int) Math.floor(locLow.intValue()+(((locHigh.intValue()-locLow.intValue())/2))));
      temp = temp + letterArr[newInd];
    }
    newBuff = new String(temp);
    return newBuff;
  }
}

/**
 *
 * @return java.lang.String
 * @param inBuff java.lang.String
 * @param distance double
 */
public String incrementBuff(String inBuff, double distance){
  String newBuff = new String();
  char[] newBuffCharArr = new char[inBuff.length()];

  double[] encodeCharInt = new double[inBuff.length()];
  boolean addCharToEnd = false;
  // A zero distance becomes 1 so the key still moves forward.
  if(distance==0) distance++;
  double count = 0;
  for(int i=0; i<inBuff.length();i++){
    int newInd=0;
    for(int j=0; j<letterArr.length;j++)
      if(letterArr[j]==inBuff.charAt(i)){newInd=j;break;}
    encodeCharInt[i]=newInd*Math.pow(26.00,count--);
  }

  count++;
  // The step is scaled to the weight of the last letter and added there.
  distance=distance*Math.pow(26.0,count);
  encodeCharInt[encodeCharInt.length-1]+=distance;
  char[] nextBuffArr = new char[inBuff.length()];
  
  
  for(int j=encodeCharInt.length-1;j>=0;j--){
    count++;
    double highVal = Math.pow(26,count);
    // highVal is one unit of the letter to the left; reaching it carries one unit left, e.g. "az"
    // plus 1 gives "ba".
    if(encodeCharInt[j]>=highVal){
      if(j!=0){
        double overFlowVal = encodeCharInt[j]-highVal;
        encodeCharInt[j] = overFlowVal;
        encodeCharInt[j-1]+=Math.pow(26.0,count);
      }
      else {
        // Overflow past the first letter clamps it to 'z' and marks the key for extension.
        encodeCharInt[j] = highVal-1;
        addCharToEnd = true;
      }
    }
  }

  for(int k=0, pow=0;k<encodeCharInt.length;k++){
    Double val1= new Double(Math.pow(26.0,pow++));
    Double loc = new Double(encodeCharInt[k]*val1.intValue());
    nextBuffArr[k]= letterArr[loc.intValue()];
  }
  if(addCharToEnd){
    char[] nextBuffTmp;
    nextBuffTmp = new char[nextBuffArr.length + 2];
    for(int l=0;l<nextBuffArr.length;l++) nextBuffTmp[l]= 'z';
    // The extended key is all 'z' followed by "bb", e.g. "zz" becomes "zzbb".
    nextBuffTmp[nextBuffTmp.length-2]='b';nextBuffTmp[nextBuffTmp.length-1]='b';
    nextBuffArr = nextBuffTmp;
  }
  newBuff = new String(nextBuffArr);
  lowBuff =newBuff;
  return newBuff;
}
}
