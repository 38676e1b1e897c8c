package edu.wpi.cs.dsrg.xmldb.xat.component.xatrewrite;

/**
 * This class implements the result value of a Rewrite rule execution. 
 * It inclues information about what operations to be done on XATTree.
 * 
 */
public class ReWriteResult
{

	/**
	 * Flag if swap the positions of parent and childnode in XATTree.
	 */
	private boolean swapped = false;

	/**
	 * Flag if reached the final position in XATTree.
	 */
	private boolean finalPosition = false;

	/**
	 * Flag if delete the parent node of XATTree.
	 * 
	 */
	private boolean deleteParentNode = false;

	/**
	 * Flag if delete the child node of XATTree.
	 * 
	 */
	private boolean deleteChildNode = false;

	/**
	 * Flag if child has moved below the parent.
	 * 
	 */
	private boolean moved = false;

	/**
	 * Constructor
	 * 
	 */
	public ReWriteResult()
	{
	}

	/**
	 * Returns the flag if delete the child node of XATTree.
	 * 
	 * @return boolean
	 */
	public boolean isDeleteChildNode()
	{
		// All five flags start false, so a result whose setters are never called requests no
		// change to the XATTree.
		return deleteChildNode;
	}

	/**
	 * Returns the flag if delete the parent node of XATTree.
	 * 
	 * @return boolean
	 */
	public boolean isDeleteParentNode()
	{
		return deleteParentNode;
	}

	/**
	 * Returns the flag of reached the final position in XATTree.
	 * 
	 * @return boolean
	 */
	public boolean isFinalPosition()
	{
		return finalPosition;
	}

	/**
	 * Returns the flag if child has moved below the parent.
	 * 
	 * @return boolean
	 */
	public boolean isMoved()
	{
		return moved;
	}

	/**
	 * Returns the flag if swap the positions of parent and childnode in XATTree.
	 * 
	 * @return boolean
	 */
	public boolean isSwapped()
	{
		return swapped;
	}

	/**
	 * Set the flag of deleting the child node of XATTree.
	 * 
	 * @param newDeleteChildNode
	 *            delete child
	 */
	public void setDeleteChildNode(boolean newDeleteChildNode)
	{
		deleteChildNode = newDeleteChildNode;
	}

	/**
	 * Set the flag of deleting the parent node of XATTree.
	 * 
	 * @param newDeleteNode
	 *            delete parent
	 */
	public void setDeleteParentNode(boolean newDeleteNode)
	{
		deleteParentNode = newDeleteNode;
	}

	/**
	 * Set the flag of reaching the final position in XATTree.
	 * 
	 * @param newPushedDown
	 *            new pushed down
	 */
	public void setFinalPosition(boolean newPushedDown)
	{
		// Whatever the parameter name, this value is what isFinalPosition returns. The position
		// rules always set it to true.
		finalPosition = newPushedDown;
	}

	/**
	 * Set the flag if child has moved below the parent.
	 * 
	 * @param newMoved
	 *            newMoved flag
	 */
	public void setMoved(boolean newMoved)
	{
		moved = newMoved;
	}

	/**
	 * Set the flag of swaping the positions of parent and childnode in the XATTree.
	 * 
	 * @param newSuccessful
	 *            the new value
	 */
	public void setSwapped(boolean newSuccessful)
	{
		// The argument becomes the swap flag read by isSwapped. The position rules pass false,
		// leaving parent and child in place.
		swapped = newSuccessful;
	}
}
