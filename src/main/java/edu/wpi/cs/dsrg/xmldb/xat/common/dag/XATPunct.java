package edu.wpi.cs.dsrg.xmldb.xat.common.dag;

/**
 * This class represents a punctuation object which contains punctuation information for example
 * "1<t<2".
 *
 */

public interface XATPunct extends XATTuple {

  /**
   * SINGLE_VALUE through NULL_VALUE (1 to 5) are the kinds returned by getPunctType for a field.
   */
  int SINGLE_VALUE = 1;

  int RANGE_VALUE = 2;

  int SET_VALUE = 3;

  int ALL_VALUE = 4;

  int NULL_VALUE = 5;

  /**
   * NO, YES and IGNORE are 0, 1 and 2. XATPunctImp starts mesgType at NO.
   */
  int NO = 0;

  int YES = 1;

  int IGNORE = 2;

  /**
   * This method returns the type of the punctuation for the given field.
   *
   * @param pos the position we would like punctuation information for.
   * @return the punctuation type which is one of the constants given above.
   */
  int getPunctType(int pos);

  /**
   * This method sets the type of the punctuation for the given field.
   *
   * @param pos the position we would like to set the type for.
   * @param type the new type of the punctuation.
   */
  void setPunctType(int pos, int type);

  /**
   * This method returns the type of the punctuation for every field.
   *
   * @return the punctuation type for every field as an int array.
   */
  int[] getPunctTypeArray();

  /**
   * This method sets the type of the punctuation for all the fields by passing in and array
   * describing each field type.
   *
   * @param pTypeArray the new type of the punctuation for all the fields.
   */
  void setPunctTypeArray(int[] pTypeArray);

  /**
   * This method gets the time at which this punctuation object becomes invalid.
   *
   * @return the invalid time for this punctuation object as a long.
   */
  long getInvalidTime();

  /**
   * This method sets the time at which this punctuation becomes invalid. Should this punctuation not
   * require the use, then one needn't call this method and it will be set to Long.MAX_VALUE.
   *
   * @param iTime the invalid time of this punctuation.
   */
  void setInvalidTime(long iTime);

  /**
   * This method returns the type of message for which this punctuation is applicable.
   *
   * @return an integer representing the message type for this punctuation.
   */
  int getMesgType();

  /**
   * This method sets the type of message this punctuation should be applied for. By default, all
   * punctuations are put on all messages.
   *
   * @param mesgType an int representing the mesg type for this punctuation applicability.
   */
  void setMesgType(int mesgType);

}
