/*
 * Applies a selection predicate to eddy tuples. run evaluates the expression on the tuple of this
 * operator's stream. For tuples that pass, it clears the ready bits and sets the done bits at the
 * positions from EddyGetOpBitsPos, then sends the tuple on; failing tuples are dropped. The eddy
 * operator uses the raised done-bit count to put a returned tuple on its next level.
 */
package edu.wpi.cs.dsrg.eddy.operator;

import edu.wpi.cs.dsrg.eddy.datastructure.EddyTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.XATMultiQueueWindowStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.Vector;

public class EddyStreamSelectOperatorImp
extends XATMultiQueueWindowStreamOperatorImp
implements EddyStreamSelectOperator {
 private ExpressionStr expression;

 public EddyStreamSelectOperatorImp(XATNode init) {
  super(init);
 }

 @Override
 public boolean run()
   throws Exception
 {
  XATQueueSchema inSchema;
  // Without an input schema nothing is dequeued and false is returned.
  if ((inSchema = getInputQueue().getSchema()) == null) {
   return false;
  }
  int tableCount = inSchema.getLength();
  for (int i = 0; i < getOutputQueueCount(); i++) {
   if (getOutputQueue(i).getSchema() == null) {
    init(i);
   }
  }
  int howMany = Integer.parseInt(getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));
  XATTuple[] tuples = getInputQueue().dequeue(howMany, this);
  Vector tupleList = new Vector();
  EddyTuple e;
  for (int i = 0; i < tuples.length; i++) {
   // A maximum timestamp of -1 marks a sync tuple, handled by processSyncTuple instead of the
   // predicate.
   if (tuples[i].getMaxTimeStamp() == -1L) {
    processSyncTuple();
   } else {
    e = (EddyTuple) tuples[i];
    // The tuple of this operator's stream goes to index 0 of the list handed to expression.eval.
    tupleList.add(0, e.getTuple(GetStreamID()));
    Object out = expression.eval(tupleList, this);
    // Only a Boolean true counts as a pass; any other result, including null, drops the tuple.
    if ((out instanceof Boolean) && (((Boolean) out).booleanValue() == true)) { // passed select predicate
     // first clear ready bits
     for (int h=0; h< EddyGetOpBitsPos().size(); h++){
      e.ClearReadyBit(EddyGetOpBitsPos().get(h));
     }
     // Then set done bits
     for (int h=0; h< EddyGetOpBitsPos().size(); h++){
      e.SetDoneBit(EddyGetOpBitsPos().get(h));
     }
     getOutputQueue().enqueue(e, this); 
    }
   }
  }
  return true;
 }
 
 @Override
 public void init(int i) {
     // Skips setup while the default input queue has no schema; otherwise output queue i takes the
     // input schema if it lacks one.
     XATQueueSchema inSchema = getInputQueue().getSchema();
     if (inSchema == null || inSchema.getLength() == 0) {
         return;
     }
     XATQueueSchema outSchema = getOutputQueue(i).getSchema();
     if (outSchema == null || outSchema.getLength() == 0) {
         getOutputQueue(i).setSchema(inSchema);
     }
     this.computeOutputPositions();
     this.numOutputColumns = outputPositions[0].length;
     this.setHasInit(true);
 }
 
 public String toToolTipString() {
  return "Select";
 }
 
 public ExpressionStr getExpression() { return expression; }
 public void setExpression(ExpressionStr expression) { this.expression = expression; }
 /**
  * Returns a fixed result; no tuple state is kept across calls.
  */
 public boolean cleanAccumulatedTuples(long maxtimestamp) {
  return true;
 }
 
 public boolean cleanAllAccumulatedTuples() {
  return true;
 }
 
 public boolean hasUnmatchedState() {
  return false;
 }
 
 public boolean matchStates(XATStreamOperator op) {
  return false;
 }
 
 public boolean recomputeUnmatchedState() {
  return true;
 }
 
 @Override
 public int setStateID(int nextid) {
  return nextid;
 }

 public boolean finalizeOperation() {
  return true;
 }

}
