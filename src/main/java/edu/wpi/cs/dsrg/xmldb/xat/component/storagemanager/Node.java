package edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager;

/**
 * Singly linked list node holding one IndexEntry; next is null at the tail.
 */
class Node
{
	protected IndexEntry indexEntry;
	protected Node next;
	

	public Node( IndexEntry ie )
	{
		indexEntry = ie;
		next = null;
	}

	/**
	 * Links the new node in front of ptrNext.
	 */
	public Node( IndexEntry ie, Node ptrNext )
	{
		indexEntry = ie;
		next = ptrNext;
	}

	public Node getNext()
	{
		return next;
	}

	public void setNext( Node next )
	{
		this.next = next;
	}
	
	public IndexEntry getIndexEntry()
	{
		return indexEntry;
	}

}
