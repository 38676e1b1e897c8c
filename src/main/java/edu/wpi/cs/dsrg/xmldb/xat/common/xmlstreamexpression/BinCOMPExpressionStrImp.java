/*
 * Evaluates a comparison between two stream subexpressions. When one side yields a collection, the
 * comparison is existential: it holds if any member satisfies it. Each scalar pair goes through
 * compAtomic, which tries a long comparison, then a double comparison, then a string comparison,
 * and handles strings separately for equality. After every evaluation the untrue expression is
 * null if the comparison held and this object if it failed. An enclosing AND reads that value back
 * for a false child.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.xmlstreamexpression;

import edu.wpi.cs.dsrg.xmldb.xat.common.expression.BinCOMPExpression;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.BinCOMPExpressionImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.Expression;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.raindrop.utils.XMLNodeManipulator;

import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BinCOMPExpressionStrImp extends ExpressionStrImp implements BinCOMPExpressionStr{
    ExpressionStr eLeft,eRight;
    int iType;

    /**
     * exp must be both a BinCOMPExpression and a BinCOMPExpressionImp, or the casts throw
     * ClassCastException. The children are converted with createExpressionStr before the clone is
     * taken.
     */
    public BinCOMPExpressionStrImp(Expression exp){
        ExpressionStrImp eI = new ExpressionStrImp();

        eLeft = eI.createExpressionStr(((BinCOMPExpression)(exp)).getLeft());
        eRight = eI.createExpressionStr(((BinCOMPExpression)(exp)).getRight());
        iType = ((BinCOMPExpressionImp)(exp)).getType();
        this.untrueExpression =  (BinCOMPExpressionStrImp)this.clone();
    }
    public BinCOMPExpressionStrImp(ExpressionStr e1,ExpressionStr e2,int iT){
        eLeft = e1;eRight = e2; iType = iT;

        this.untrueExpression =  (BinCOMPExpressionStrImp)this.clone();
    }
    /**
     * Always returns a Boolean and never null. A null operand reaching a cast or toString, or an
     * unknown operator code, gives FALSE.
     */
    public Boolean compAtomic(Object oLeft,Object oRight){
       try {
    	   String sLeft=null;
    	   String sRight=null;

    	   // When either side is a String, both sides are reduced to text. Elements and data
    	   // values are turned into their string form, and other objects into trimmed toString
    	   // text, so " 5 " EQ "5" is true. Only EQ and NEQ are decided here. Other codes fall
    	   // through, fail the Long cast because one side is a String, and end in the untrimmed
    	   // string comparison below.
    	   if(oLeft instanceof String || oRight instanceof String){
    		   Node node;
    		   
	           if(oLeft instanceof Element)
	        	   sLeft = new XATDataValueImp(oLeft).toString();
	       	   else if(oLeft instanceof XATDataValue){
	       		   if(((XATDataValueImp)oLeft).isNode()){
	       			   node = ((XATDataValueImp)oLeft).convertToDOM();
	       			   sLeft = XMLNodeManipulator.getStringValue(node);
	       		   }
	       		   else sLeft = oLeft.toString();
	       	   }
	           else sLeft = oLeft.toString().trim();

	           if(oRight instanceof Element)
	        	   sRight = new XATDataValueImp(oRight).toString();
	       	   else if(oRight instanceof XATDataValue){
	       		   node = ((XATDataValueImp)oRight).convertToDOM();
	       		   sRight = XMLNodeManipulator.getStringValue(node);
	       	   }
	           else sRight = oRight.toString().trim();

	           if(iType==EQ)
	           return new Boolean(sLeft.equals(sRight));
	           if(iType==NEQ)
	           return new Boolean(!sLeft.equals(sRight));
    	   }

		   // Reached for two Long values and for ordering tests that involve a String. In the
		   // String case this cast throws and control passes to the catch below.
		   long lLeft= ((Long) oLeft).longValue();
		   long lRight = ((Long)oRight).longValue();
		   boolean bReturn;

		   switch( iType){
		   case LT: 
			   bReturn = lLeft < lRight;break;
		   case GT: 
			   bReturn = lLeft > lRight;break;
		   case LEQ: 
			   bReturn = lLeft <= lRight;break;
		   case GEQ: 
			   bReturn = lLeft >= lRight;break;
		   case EQ: 
			   bReturn = lLeft == lRight;break;
		   case NEQ: 
			   bReturn = lLeft != lRight;break;
		   default: 
			   return Boolean.FALSE;
		   }
		   return new Boolean(bReturn);
       }catch (ClassCastException e) {
    	   // Not both Long: try numeric, then string comparison
    	   if (oLeft == null || oRight == null) return Boolean.FALSE;
    	   // Mixed numeric types are compared as doubles, so Long 3 GT Double 2.5 is true.
    	   try {
			   double dLeft = ((Number) oLeft).doubleValue();
			   double dRight = ((Number) oRight).doubleValue();
			   boolean bReturn;
			   
			   switch( iType){
			   case LT: 
				   bReturn = dLeft < dRight;break;
			   case GT: 
				   bReturn = dLeft > dRight;break;
			   case LEQ: 
				   bReturn = dLeft <= dRight;break;
			   case GEQ: 
				   bReturn = dLeft >= dRight;break;
			   case EQ: 
				   bReturn = dLeft == dRight;break;
			   case NEQ: 
				   bReturn = dLeft != dRight;break;
			   default: 
				   return Boolean.FALSE;
			   }
			   return new Boolean(bReturn);
		   }catch (ClassCastException ee) {
		   	   // Last resort for any pair that is not numeric. It compares the untrimmed toString
		   	   // text lexicographically, so "10" LT "9" is true.
		   	   String sLeft=oLeft.toString();
			   String sRight=oRight.toString();
			   boolean bReturn;
			   
			   switch( iType){
			   case LT: 
				   bReturn = sLeft.compareTo(sRight)<0;break;
			   case GT: 
				   bReturn = sLeft.compareTo(sRight)>0;break;
			   case LEQ:
				   bReturn = sLeft.compareTo(sRight)<=0;break;
			   case GEQ:
				   bReturn = sLeft.compareTo(sRight)>=0;break;
			   case EQ:
				   bReturn = sLeft.equals(sRight);break;
			   case NEQ:
				   bReturn = !sLeft.equals(sRight);break;
			   default: 
				   return Boolean.FALSE;
			   }
			   return new Boolean(bReturn);
		   } 
       }
       catch(NullPointerException e){
           return Boolean.FALSE;
      }
    }

	@Override
	public Object eval(XATOperator xopOper, int[] iPositions) {
		return null;
	}
    /**
     * Both children are always evaluated, left first. A data value is expanded through
     * convertToCollection, and a Vector is used as it is. When both sides are collections, only
     * the left one is expanded, and the whole right value is compared against each left member.
     */
    public Object eval(List tuples, XATStreamOperator op){
    	Object lValue = eLeft.eval(tuples,op);
    	Vector lCollection = new Vector();
       	Object  rValue = eRight.eval(tuples,op);
       	Vector rCollection = new Vector();
       	boolean left=false;

       	if (lValue instanceof XATDataValue){
       		lCollection= ((XATDataValue)lValue).convertToCollection();
       		left=true;
       	}
       	else if (lValue instanceof Vector){
       		lCollection=(Vector)lValue;
       		left=true;
       	}
       	else if (rValue instanceof XATDataValue)
       		rCollection=((XATDataValue)rValue).convertToCollection();
       	else if(rValue instanceof Vector)
       		rCollection=(Vector)rValue;
       	else {
       		// Scalar case. The untrue expression is cleared on success and set to this object on
       		// failure, and an enclosing AND obtains it through getUntrueExpression.
       		Boolean result=compAtomic(lValue,rValue);
       		if (Boolean.TRUE.equals(result))
       			this.setUntrueExpression(null);
       		else
       			this.setUntrueExpression((ExpressionStr)this);
       		return result;
       	}
       	// Existential comparison: true if any member of the collection matches
       	Boolean comp;
       	// Example: left members 1, 5 and 9 against a right value of 4 under GT stop at 5 and
       	// return TRUE. An empty collection skips the loop and returns FALSE, with this object as
       	// the untrue expression.
       	if (left){
       		for (int i=0;i<lCollection.size();i++){
               comp=compAtomic(lCollection.elementAt(i),rValue);
			   if (comp.equals(Boolean.TRUE)){
				   this.setUntrueExpression(null);
				   return comp;
			   }
       		}
       	}
       	else {
       		for (int i=0;i<rCollection.size();i++){
				comp=compAtomic(lValue, rCollection.elementAt(i));
				if (comp.equals(Boolean.TRUE)){
				  this.setUntrueExpression(null);
				  return comp;
				}
			}
       	}
		this.setUntrueExpression((ExpressionStr)this);
		return Boolean.FALSE;
    }
    public ExpressionStr getLeft(){
        return eLeft;
    }
    public ExpressionStr getRight(){
            return eRight;
    }
    public int getType(){
        return iType;
    }
    public void  setLeft(ExpressionStr e){
        eLeft = e;
    }
    public void setRight(ExpressionStr e){
        eRight = e;
    }
    public void setType(int i){
        iType = i;
    }
    public void setUntrueExpression(ExpressionStr expr){
        untrueExpression = expr;
    }
    /**
     * EQ renders as == and an unknown code renders as COMP(n).
     */
    public String toString(){
        String sReturn;

       	switch( iType){
       		case LT:  
       			sReturn = "(" + eLeft.toString() + " < " + eRight.toString() + ")";
       			break;
       		case GT: 
       			sReturn = "(" + eLeft.toString() + " > " + eRight.toString() + ")";
       			break;
       		case LEQ: 
       			sReturn = "(" + eLeft.toString() + " <= " + eRight.toString() + ")";
       			break;
       		case GEQ: 
       			sReturn = "(" + eLeft.toString() + " >= " + eRight.toString() + ")";
       			break;
       		case EQ: 
       			sReturn = "(" + eLeft.toString() + " == " + eRight.toString() + ")";
       			break;
       		case NEQ:
       			sReturn = "(" + eLeft.toString() + " != " + eRight.toString() + ")";
       			break;
       		default:
       			sReturn = "(" + eLeft.toString() + " COMP(" + Integer.toString(iType) + ") " + eRight.toString() + ")";
       			break;
       	}
      
        return sReturn;
    }
    /**
     * @return Vector all the expressions which contain terminal column;
     */
    public Vector getTerminalColumnExprs(){
        // Rebuilt on every call, with the left side first.
        Vector results = new Vector();
        results.addAll(eLeft.getTerminalColumnExprs());
        results.addAll(eRight.getTerminalColumnExprs());

        return results;
    }

    /**
     * @return Vector all the columns names which contain terminal column;
     */
    public Vector  getTerminalColumnNames(){
        // Computed once and cached. Later setLeft or setRight calls leave the cached names
        // unchanged.
        if (terminalColumnNames == null){
	        terminalColumnNames = new Vector();
	        terminalColumnNames.addAll(eLeft.getTerminalColumnNames());
	        terminalColumnNames.addAll(eRight.getTerminalColumnNames());
        }
        return terminalColumnNames;
    }
}
