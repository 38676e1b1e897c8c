/*
 * Carries an array of operator states to a target operator. The constructors copy the array's
 * slots into a new array, so reassigning slots in the caller's array later does not affect this
 * rule, though the OperatorState objects themselves are shared. getToOperator returns the target
 * identifier, which the one-argument constructor leaves null until setToOperatorID is called. All
 * other routing getters throw ConnectionException with the class name.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;

/**
 * This ConnectionRule carries the state of an operator
 */
public class State implements Connection {

   /**
    * Same length as the array passed in; an empty array gives an empty copy, and a null array
    * throws NullPointerException on state.length.
    */
   private OperatorState[] state;
   private String toOperatorID;

   /**
    * Leaves toOperatorID null, so setToOperatorID must run before getToOperator is used for
    * routing.
    */
   public State(OperatorState[] state) {
      this.state           = new OperatorState[state.length];
      for(int i=0;i<state.length;i++)
         this.state[i] = state[i];
   }//endState



   public State(String operatorID, OperatorState[] state) {
      this.toOperatorID    = operatorID;
      this.state           = new OperatorState[state.length];
      // Element-by-element copy, equivalent to a shallow clone of the array.
      for(int i=0;i<state.length;i++)
         this.state[i] = state[i];
   }//endState


   /**
    * Also overwrites an identifier given to the two-argument constructor.
    */
   public void setToOperatorID(String ID) {
      this.toOperatorID = ID;
   }//endSetToOperatorID


   /**
    * Abstract routines - must be implemented for each rule
    */

   /** Returns the name of this class */
   public String getClassName() {
      return this.getClass().getName();
   }//endGetClassName

   public String getFromIPAddress() throws ConnectionException {
      throw new ConnectionException(getClassName());
   }//endGetFromIPAddress

   public String getFromOperator() throws ConnectionException {
      throw new ConnectionException(getClassName());
   }//endGetFromOperator

   public int getFromPort() throws ConnectionException {
      throw new ConnectionException(getClassName());
   }//endGetFromPort

   public int getFromQueueNumber() throws ConnectionException {
      throw new ConnectionException(getClassName());
   }//endGetFromQueueNumber

   public int getStreamLength() throws ConnectionException {
      throw new ConnectionException(getClassName());
   }//endGetStreamLength

   public String getStreamName() throws ConnectionException {
      throw new ConnectionException(getClassName());
   }//endGetStreamName

   public String getToIPAddress() throws ConnectionException {
      throw new ConnectionException(getClassName());
   }//endGetToIPAddress

   public String getToOperator() throws ConnectionException {
      return this.toOperatorID;
   }//endGetToOperator

   public int getToPort() throws ConnectionException {
      throw new ConnectionException(getClassName());
   }//endGetToPort

   public int getToQueueNumber() throws ConnectionException {
      throw new ConnectionException(getClassName());
   }//endGetToQueueNumber

   /**
    * Returns the internal copy itself, so a caller can replace slots in it.
    */
   public OperatorState[] getState() {
      return this.state;
   }//endGetState

   public String toString() {
      // Example: target "op3" gives "Created state for Operatorop3"; with no target set, the text
      // ends in "null".
      return "Created state for Operator"+toOperatorID;
   }//endToString
}
