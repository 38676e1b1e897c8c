/*
 * Pairs a stream operator with one of its queue numbers in a mutable holder; both parts can be
 * replaced through setters, and toString joins the operator's short form and the number with a
 * colon.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.connection;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;

/**
 * keep an operator and its queue number together
 */
public class OperatorQueue {
   private XATStreamOperator operator;
   private int queueNum;

   public OperatorQueue(XATStreamOperator operator, int queueNum) {
      this.operator=operator;
      this.queueNum=queueNum;      
   }

   public XATStreamOperator getOperator() {
      return operator;
   }
   public void setOperator(XATStreamOperator op) {
      operator = op;
   }
   public int getQueueNum() {
      return queueNum;
   }
   public void setQueueNum(int num) {
      queueNum = num;
   }

   public String toString() {
      // Calls toShortString on the operator, so a holder whose operator is null throws
      // NullPointerException here.
      return this.operator.toShortString() + ":" + this.queueNum;
   }
}
