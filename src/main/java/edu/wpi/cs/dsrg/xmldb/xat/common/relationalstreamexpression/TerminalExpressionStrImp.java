/*
 * Leaf that reads one column of one input tuple. eval takes the tuple at iQueuePosition from the
 * list and returns the element at iColumnPosition of its array data. Both positions default to 0
 * and are set through the setters before evaluation. containColumnPositions tests whether this
 * reference falls within a given set of columns for one queue.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.ColumnName;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;

import java.util.List;

/**
 * Expression Implement Class-Terminal Column Name
 *
 *
 * get  and  set  value for the Terminal Column Name
 */
public class TerminalExpressionStrImp extends ExpressionStrImp implements TerminalExpressionStr {
	/**
	 * Kept apart from the positions; eval does not read value or iType.
	 */
	Object value;

    public int iType;

    protected int iColumnPosition = 0;

    protected int iQueuePosition = 0;

	public TerminalExpressionStrImp() {
	}

	public java.lang.Object eval( List tuples, XATStreamOperator streamOper ) {
		
		// With queue 1 and column 3 this returns tuples.get(1).getArrayData()[3]; the entry must
		// be an XATTuple, or the cast fails.
		Object result = ((XATTuple)tuples.get(iQueuePosition)).getArrayData()[iColumnPosition]; 
		return result;
	}

	public int getType() {
		return iType;
	}

	public Object getValue() {
		return value;
	}

    /**
     * Set the column position of this terminal expression
     */
    public void setIColumnPosition( int newIColumnPosition ) {
        iColumnPosition = newIColumnPosition;
    }

    /**
     * Set the queue position (which queue in the queue list) of this terminal expression
     */
    public void setIQueuePosition( int newIQueuePosition ) {
        iQueuePosition = newIQueuePosition;
    }

	public void setType( int type ) {
		this.iType = type;
	}

	public void setValue( ColumnName cnValue ) {
		this.iType = 2;
		this.value = cnValue;
	}

	public java.lang.String toString() {
		return "Terminal(queuePos " + iQueuePosition + " columnPos " + iColumnPosition+")";
	}
        
	/**
	 * Positions are left as they are; remapping goes through the two setters instead.
	 */
	public boolean resetColumnPosition( int[][] newPositionMap ){
		return false;
	}
        
        public ExpressionStr getRelatedSubExpression(int queuePos, int[] thisPosition){ return null;};
            
        /**
         * For queue 0 and column 2, thisPosition {1,2} gives true; another queue or an empty array
         * gives false.
         */
        public boolean containColumnPositions( int queuePos, int[] thisPosition){
            if( queuePos != iQueuePosition )
                return false; // different queue
            for( int i=0; i<thisPosition.length; i++ ){
                if( iColumnPosition == thisPosition[i] )
                    return true;
            }
            return false;
        };

        
    public int getIColumnPosition() {
        return iColumnPosition;
    }

    public int getIQueuePosition() {
        return iQueuePosition;
    }
    
}
