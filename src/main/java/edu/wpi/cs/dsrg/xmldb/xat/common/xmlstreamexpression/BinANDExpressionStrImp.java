/*
 * Evaluates a conjunction of two stream subexpressions against a list of tuples and records which
 * part of the condition failed. Each call runs both children and combines their Boolean results.
 * It then stores an untrue expression assembled from the failing children, which an enclosing AND
 * can read back through getUntrueExpression.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.xmlstreamexpression;

import edu.wpi.cs.dsrg.xmldb.xat.common.expression.BinExpression;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.Expression;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;

import java.util.List;
import java.util.Vector;

public class BinANDExpressionStrImp extends ExpressionStrImp implements BinANDExpressionStr{
    ExpressionStr eLeft,eRight;

    /**
     * exp must be a BinExpression, or the cast throws ClassCastException. Each child is converted
     * through createExpressionStr. The untrue expression is assigned last because it clones this
     * object after both children are set.
     */
    public BinANDExpressionStrImp(Expression exp){
        ExpressionStrImp eI = new ExpressionStrImp();
        eLeft = eI.createExpressionStr(((BinExpression)(exp)).getLeft());
        eRight = eI.createExpressionStr(((BinExpression)(exp)).getRight());
        this.untrueExpression =  (BinANDExpressionStrImp)this.clone();

    }

    public BinANDExpressionStrImp(ExpressionStr e1,ExpressionStr e2){
        eLeft = e1;eRight = e2;


        this.untrueExpression =  (BinANDExpressionStrImp)this.clone();
    }

	@Override
	public Object eval(XATOperator xopOper, int[] iPositions) {
		return null;
	}
   /**
    * Both children are evaluated on every call, with no short-circuit, so each child updates its
    * own untrue expression before it is read below. A child result that is not a Boolean throws
    * ClassCastException, which makes the whole result null.
    */
   public Object eval(List tuples, XATStreamOperator op){

       try {
    	   Boolean bLeft = (Boolean)eLeft.eval(tuples,op);
    	   Boolean bRight = (Boolean)eRight.eval(tuples,op);

    	   ExpressionStr untrueExpLeft = null, untrueExpRight=null;
    	   // A failing AND, comparison or OR child contributes the narrower failing part it
    	   // recorded. Any other failing child contributes itself.
    	   if(!bLeft){
    		   if(eLeft instanceof BinANDExpressionStr ||
        		 eLeft instanceof BinCOMPExpressionStr ||
        		 eLeft instanceof BinORExpressionStr)
    			untrueExpLeft = eLeft.getUntrueExpression();
    		   else untrueExpLeft = eLeft;
    	   }

    	   if(!bRight){
    		   if(eRight instanceof BinANDExpressionStr ||
		       eRight instanceof BinCOMPExpressionStr ||
		       eRight instanceof BinORExpressionStr )
    			   untrueExpRight = eRight.getUntrueExpression();
    		   else untrueExpRight = eRight;
    	   }

    	   // Example: left false and right true stores only the left's untrue part. Both false
    	   // stores a new AND of the two parts. Both true leaves the previous untrue expression in
    	   // place.
    	   if(untrueExpLeft==null){
    		   if(untrueExpRight!=null)
    			   this.setUntrueExpression(untrueExpRight);
    	   }
		   else if(untrueExpRight==null)
			   this.setUntrueExpression(untrueExpLeft);
		   else this.setUntrueExpression(new BinANDExpressionStrImp(untrueExpLeft, untrueExpRight));

    	   return new Boolean(bLeft.booleanValue() && bRight.booleanValue());
       }catch (ClassCastException e) {
           return null;
      }
   }
    public ExpressionStr getLeft(){
        return eLeft;
    }
    public ExpressionStr getRight(){
        return eRight;
    }
    public void  setLeft(ExpressionStr e){
        eLeft = e;
    }
    public void setRight(ExpressionStr e){
        eRight = e;
    }
    public String toString(){
        return "(" + eLeft.toString() + " AND " + eRight.toString() + ")";
    }

    /**
     * @return Vector all the expressions which contain terminal column;
     */
    public Vector getTerminalColumnExprs(){
        Vector results = new Vector();
        results.addAll(eLeft.getTerminalColumnExprs());
        results.addAll(eRight.getTerminalColumnExprs());

        return results;
    }

    /**
     * @return Vector all the columns names which contain terminal column;
     */
    public Vector  getTerminalColumnNames(){
        // Computed once and cached. Later setLeft or setRight calls do not refresh the cache, and
        // a name that appears on both sides is kept twice.
        if (terminalColumnNames == null){
	        terminalColumnNames = new Vector();
	        terminalColumnNames.addAll(eLeft.getTerminalColumnNames());
	        terminalColumnNames.addAll(eRight.getTerminalColumnNames());
        }
        return terminalColumnNames;
    }
}
