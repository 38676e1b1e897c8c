package edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression;

/**
 * Expression Implement Interface-Terminal Column Name
 *
 *
 * set and get value for the Terminal Column Name
 */
public interface TerminalExpressionStr extends ExpressionStr{


	public int getType();

	public Object getValue();

	/**
	 * Column index into the tuple's data array; the queue position picks the tuple from the eval
	 * list.
	 */
	public void setIColumnPosition(int newIColumnPosition);

	public void setIQueuePosition(int newIQueuePosition);

    public int getIColumnPosition();

    public int getIQueuePosition();	
}
