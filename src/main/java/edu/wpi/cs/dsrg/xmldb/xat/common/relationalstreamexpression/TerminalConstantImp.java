/*
 * Literal leaf of an expression tree that keeps a boxed value with its ExpressionStr type code.
 * Each typed constructor and setValue overload sets the code and the value together. eval returns
 * the value unchanged whatever tuples are passed. The position methods report no columns, since a
 * constant reads none.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.ColumnName;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;

import java.util.List;
import java.util.Vector;

/**
 * Constant terminal of a stream expression.
 */
public class TerminalConstantImp extends ExpressionStrImp implements TerminalConstant {

        /**
         * Public and also writable through setType, so the code can be changed without changing
         * the value; toString formats by this code.
         */
        public int iType;
	Object value;


    /**
     * Leaves iType at 0 and value null; 0 matches no type case, so toString prints "Terminal(0)".
     */
    public TerminalConstantImp() {
        super();
    }

    public TerminalConstantImp( String sValue ) {
        iType = STRING;
        value = sValue;
    }

    public TerminalConstantImp( double dValue ) {
        iType = DOUBLE;
        value = new Double( dValue );
    }

    public TerminalConstantImp( Double dValue ) {
        iType = DOUBLE;
        value = dValue;
    }

    public TerminalConstantImp( long lValue ) {
        iType = LONG;
        value = new Long( lValue );
    }

    public TerminalConstantImp( Long lValue ) {
        iType = LONG;
        value = lValue;
    }

    public TerminalConstantImp( int iValue ) {
        iType = INTEGER;
        value = new Integer( iValue );
    }

    public TerminalConstantImp( Integer iValue ) {
        iType = INTEGER;
        value = iValue;
    }

    public TerminalConstantImp( boolean bValue ) {
        iType = BOOL;
        value = new Boolean( bValue );
    }

    public TerminalConstantImp( Boolean bValue ) {
        iType = BOOL;
        value = bValue;
    }

	public int getType() {
		return iType;
	}

	public Object getValue() {
		return value;
	}

	public void setType( int type ) {
		this.iType = type;
	}

	public void setValue( String sValue ) {
		this.iType = STRING;
		this.value = sValue;
	}

	public void setValue( double dValue ) {
		this.iType = DOUBLE;
		value = new Double( dValue );
	}

	public void setValue( long lValue ) {
		this.iType = LONG;
		value = new Long( lValue );
	}

	public void setValue( int iValue ) {
		this.iType = INTEGER;
		value = new Integer( iValue );
	}

	public void setValue( boolean bValue ) {
		this.iType = BOOL;
		value = new Boolean( bValue );
	}

	/**
	 * Numeric and boolean codes print the plain value, STRING wraps it in quotes (abc gives
	 * "abc"), and any other code prints Terminal(n).
	 */
	public java.lang.String toString() {
		switch( iType ) {
			case DOUBLE:
			case INTEGER:
			case LONG:
			case BOOL:
				return value.toString();
			case STRING:
				return "\"" + value + "\"";
		}

		return "Terminal(" + Integer.toString(iType) + ")";
	}

	/**
	 * The tuples and operator are ignored; the same object is returned on every call.
	 */
	public java.lang.Object eval( List tuples, XATStreamOperator op ) {
		return value;
	}

	public ColumnName[] getRelatedColumnNames() {
		return null;
	}

	public Vector getTerminalColumnExprs() {
		return null;
	}

	public Vector getTerminalColumnNames() {
		return null;
	}
	
	/**
	 * There are no column positions to remap, so this reports false and changes nothing.
	 */
	public boolean resetColumnPosition( int[][] newPositionMap ){
		return false;
	}
    
    public ExpressionStr getRelatedSubExpression(int queuePos, int[] thisPosition){ return null;};
    
    public boolean containColumnPositions( int queuePos, int[] thisPosition){ return false;};
}
