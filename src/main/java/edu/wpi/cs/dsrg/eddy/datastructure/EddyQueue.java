/*
 * Singly linked FIFO queue whose first, last and count N are kept in step by enqueue, enqueueFront
 * and dequeue. Items are added at the tail or the head and removed from the head. Iteration walks
 * from head to tail.
 */
package edu.wpi.cs.dsrg.eddy.datastructure;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class EddyQueue<Item> implements Iterable<Item> 
	{
	public class Node
	{
		public Item item;
		private Node next;
	}

	/**
	 * first is the node dequeue removes and last is the node enqueue appends after; both are null
	 * before anything is added.
	 */
	private Node first    = null;	
	private Node last     = null;	
	private int N;

	public EddyQueue() 
	{
		N = 0;
	}
	public boolean isEmpty() 
	{
		if(N==0)
			return true;
		else
			return false;
	}
	public int length()
	{
		return N;
	}
	public int size() 
	{
		return N; 
	}
	public Node getLastNode()    
	{
		if (isEmpty()) throw new RuntimeException("Queue underflow");
		return last;
	}
	public Node getFirstNode()    
	{
		if (isEmpty()) throw new RuntimeException("Queue underflow");
		return first;
	}
	public void enqueue(Item item) 
	{
		Node x = new Node();
		x.item = item;
		if (isEmpty()) 
			{ first = x;  last = x; }
		else 
		{
			last.next = x;
			last = x;
		}
		N++;
	 }
	/**
	 * Instead of linking a node ahead of first, this copies first's item into a new second node
	 * and overwrites first's item, so the head node object stays the same. For example, with [a],
	 * enqueueFront(b) leaves first holding b and the new node holding a, and that new node becomes
	 * last.
	 */
	public void enqueueFront(Item item)
	{
		Node x = new Node();
		if(isEmpty())
		{
			x.item = item;
			first = x;
			last = x;			
		}
		else
		{
			x.item=first.item;
			x.next=first.next;
			first.item=item;
			first.next=x;
			if(x.next==null)
			{
				last=x;
			}
		}
		N++;
	}
	public Item dequeue() 
	{
		if (isEmpty()) throw new RuntimeException("Queue underflow");
		Item item = first.item;
		// last is not reset when the queue empties; isEmpty relies on N, and enqueue reassigns
		// both first and last whenever N is 0.
		first = first.next;
		N--;
	 
		return item;
	}
	public String toString() 
	{
		String s = "";
		for (Node x = first; x != null; x = x.next)
			s = s + x.item + " ";
		return s;
	}
	public Iterator<Item> iterator() {return new QueueIterator();  }
    
	/**
	 * Captures the head when created and follows next links from there; remove is unsupported.
	 */
	private class QueueIterator implements Iterator<Item> 
	{
		private Node current;

		private QueueIterator() 
		{
			current = first;
		}
		public boolean hasNext()  
		{ 
			if(current!=null)
				return true;
			else
				return false; 
		}
		public void remove()      
		{
			throw new UnsupportedOperationException();  
		}
		public Item next() 
		{
			 if (!hasNext()) throw new NoSuchElementException();
			    Item item = current.item;
			    current = current.next; 
			    return item;
		}
	}
}
