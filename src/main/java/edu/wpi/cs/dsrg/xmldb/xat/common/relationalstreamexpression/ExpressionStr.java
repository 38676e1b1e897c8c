/*
 * Contract for expression trees evaluated over stream input: eval gets a list holding one tuple
 * per input queue plus the calling operator and returns the value. The position methods let
 * callers remap the columns a tree reads, or test which queue and columns it reads, and extract
 * the matching subtree.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression;

import edu.wpi.cs.dsrg.xmldb.xat.common.expression.Expression;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.Visitable;

import java.util.List;

/**
 * Generic interface
 * Expression used in XAT
 * 
 */
public abstract interface ExpressionStr extends Visitable, Expression, java.lang.Cloneable {
    /**
     * Chained codes: comparison operators run LT=0 to NEQ=5 and value types run STRING=6 to
     * BOOL=10; terminal constants store one of the type codes.
     */
    public static final int LT   = 0;
    public static final int GT   = LT + 1;
    public static final int LEQ  = GT + 1;
    public static final int GEQ  = LEQ + 1;
    public static final int EQ   = GEQ + 1;
    public static final int NEQ  = EQ + 1;
    public static final int STRING = NEQ + 1;
    public static final int DOUBLE = STRING + 1;
    public static final int LONG = DOUBLE + 1;
    public static final int INTEGER = LONG + 1;
    public static final int BOOL = INTEGER + 1;


    /**
     * The list is indexed by queue position, so entry i must be the current tuple of queue i.
     */
    public abstract Object eval( List queue, XATStreamOperator streamOper );
    
    public boolean resetColumnPosition( int[][] newPositionMap );

    public ExpressionStr getRelatedSubExpression(int queuePos, int[] thisPosition);
    
    /**
     * True when this tree reads, from queue queuePos, any of the column indexes in thisPosition.
     */
    public boolean containColumnPositions( int queuePos, int[] thisPosition);
	
    public String getName();

    public void setName(String name);
}
