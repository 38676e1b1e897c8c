/*
 * Evaluates a binary arithmetic expression over stream tuples. It uses long arithmetic when both
 * operands are Long and double arithmetic otherwise. The operator is stored as a character code
 * from BinArithExpressionStr and selects the case in both eval and toString. Terminal-column
 * queries recurse into both children, and the column names are cached after the first call.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.xmlstreamexpression;

import edu.wpi.cs.dsrg.xmldb.xat.common.expression.BinArithExpression;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.BinArithExpressionImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.Expression;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;

import java.util.List;
import java.util.Vector;

public class BinArithExpressionStrImp extends ExpressionStrImp implements BinArithExpressionStr{
    ExpressionStr eLeft,eRight;
    /**
     * Operator code. The two-operand constructor leaves it at 0, which matches no operator, so
     * eval returns null until setType is called.
     */
    int iType;

    /**
     * exp must be both a BinArithExpression and a BinArithExpressionImp, because the type code is
     * read through the implementation class. Any other input throws ClassCastException.
     */
    public BinArithExpressionStrImp(Expression exp){
        ExpressionStrImp eI = new ExpressionStrImp();
        eLeft = eI.createExpressionStr(((BinArithExpression)(exp)).getLeft());
        eRight = eI.createExpressionStr(((BinArithExpression)(exp)).getRight());
        iType = ((BinArithExpressionImp)(exp)).getType();
        this.untrueExpression =  (BinArithExpressionStrImp)this.clone();
    }
    public BinArithExpressionStrImp(ExpressionStr e1,ExpressionStr e2){
        eLeft = e1;eRight = e2;

        this.untrueExpression =  (BinArithExpressionStrImp)this.clone();
    }

	@Override
	public Object eval(XATOperator xopOper, int[] iPositions) {
		return null;
	}

	/**
	 * A null operand from the first evaluation returns null before any arithmetic is done.
	 * Non-numeric operands such as strings fail both the Long and the Number casts, so they also
	 * yield null.
	 */
	public Object eval(List tuples, XATStreamOperator op){
    	   Object oReturn;
		   try {
			   // Two Long operands use long arithmetic, where overflow wraps; DIVIDE still yields
			   // a Double, e.g. 7 / 2 gives 3.5. MOD with a zero right operand yields NaN, as
			   // the double pass does.
			   Object oLeft=eLeft.eval(tuples,op);
			   Object oRight=eRight.eval(tuples,op);
			   if (oLeft==null || oRight==null) return null;
			   long lLeft=((Long)oLeft).longValue();
			   long lRight=((Long)oRight).longValue();

			   switch (iType){
				   case PLUS: oReturn=new Long(lLeft+lRight);break;
				   case MINUS:oReturn=new Long(lLeft-lRight);break;
				   case MULTIPLE:oReturn=new Long(lLeft*lRight);break;
				   case DIVIDE:oReturn=new Double((double)lLeft/lRight);break;
				   case MOD:if(lRight==0)oReturn=new Double(Double.NaN);else oReturn=new Long(lLeft % lRight);break;
				   default:return null;
			   }
			   return oReturn;
		   }catch (ClassCastException e) {
			   // Not both Long: fall back to floating-point arithmetic
			   try {
				   // This fallback evaluates both children a second time instead of reusing the
				   // first results. Example: Long 7 with Double 2.0 gives 9.0 for PLUS and 1.0 for
				   // MOD.
				   double dLeft=((Number)eLeft.eval(tuples,op)).doubleValue();
				   double dRight=((Number)eRight.eval(tuples,op)).doubleValue();

				   switch (iType){
					   case PLUS: oReturn=new Double(dLeft+dRight);break;
					   case MINUS:oReturn=new Double(dLeft-dRight);break;
					   case MULTIPLE:oReturn=new Double(dLeft*dRight);break;
					   case DIVIDE:oReturn=new Double(dLeft/dRight);break;
					   case MOD:oReturn=new Double(dLeft % dRight);break;
					   default:return null;
				   }
				   return oReturn;
			   }
			   catch (ClassCastException ee) {
				return null;
			}
		   }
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
    /**
     * Replaces the untrue expression directly. The constructors seed it with a clone of this
     * object, and eval in this class never changes it.
     */
    public void setUntrueExpression(ExpressionStr expr){
        untrueExpression = expr;
    }
    /**
     * An unknown code renders as Arith(n), for example Arith(0) after the two-operand constructor
     * when setType was never called.
     */
    public String toString(){
        String sReturn = null;

        switch( iType){
          case PLUS: 
        	  sReturn = "(" + eLeft.toString() + " + " + eRight.toString() + ")";
        	  break;
          case MINUS: 
        	  sReturn = "(" + eLeft.toString() + " - " + eRight.toString() + ")";
        	  break;
          case MULTIPLE: 
        	  sReturn =  "(" + eLeft.toString() + " * " + eRight.toString() + ")";
        	  break;
          case DIVIDE: 
        	  sReturn = "(" + eLeft.toString() + " / " + eRight.toString() + ")";
        	  break;
          case MOD: 
        	  sReturn = "(" + eLeft.toString() + " % " + eRight.toString() + ")";
        	  break;
          default:
        	  sReturn = "(" + eLeft.toString() + " Arith(" + Integer.toString(iType)+ ") " + eRight.toString() + ")";
          }
        return sReturn;
    }
    /**
     * @return Vector all the expressions which contain terminal column;
     */
    public Vector getTerminalColumnExprs(){
        // Rebuilt on every call, with the left operand's expressions first.
        Vector results = new Vector();
        results.addAll(eLeft.getTerminalColumnExprs());
        results.addAll(eRight.getTerminalColumnExprs());

        return results;
    }

    /**
     * @return Vector all the columns names which contain terminal column;
     */
    public Vector  getTerminalColumnNames(){
        // Cached on first call. Later setLeft or setRight calls leave the cached names unchanged.
        if (terminalColumnNames == null){
	        terminalColumnNames = new Vector();
	        terminalColumnNames.addAll(eLeft.getTerminalColumnNames());
	        terminalColumnNames.addAll(eRight.getTerminalColumnNames());
        }
        return terminalColumnNames;
    }
}
