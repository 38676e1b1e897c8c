package edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression;

/**
 * Expression implement interface-Terminal Constant
 *
 *
 * get and set values for the Terminal Constant Expression
 */

public interface TerminalConstant extends ExpressionStr {

    public abstract int getType();

    public abstract Object getValue();

    /**
     * Type codes are the STRING to BOOL constants declared in ExpressionStr.
     */
    public abstract void setType( int iType );

    public abstract void setValue( double dValue );

    public abstract void setValue( String sValue );

    public abstract void setValue( boolean bValue );

    public abstract void setValue( int iValue );

    public abstract void setValue( long lValue );
}
