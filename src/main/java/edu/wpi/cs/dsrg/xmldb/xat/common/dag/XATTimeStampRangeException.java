/*
 * Signals a column outside a timestamp's valid range; the int constructor puts the column into the
 * message.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.dag;

public class XATTimeStampRangeException extends XATTimeStampException
{
	public XATTimeStampRangeException()
	{
		super();
	}

	public XATTimeStampRangeException(int column)
	{
		super("The column: " + column + " is not a valid range for this timestamp");
	}

	public XATTimeStampRangeException(String message) {
		super(message);
	}

}
