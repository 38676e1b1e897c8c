/*
 * Singly linked FIFO queue with a size counter N: enqueue appends after last, enqueueFront inserts
 * at the head, and dequeue removes from first. enqueueFront keeps the existing head node and puts
 * the new item in it, moving the old head item into a fresh second node. As a result, references
 * held to the first node now see the new item. Iteration walks from first through the next links
 * and does not support removal.
 */
package edu.wpi.cs.dsrg.eddyBatch.datastructure;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class TupleQueue<Item> implements Iterable<Item>
{   
	 /**
	  * Item count kept separately from the links; both length and size return it.
	  */
	 private int N;

	
	 public class Node
	 {
		 public Item item;
		 public Node next; 
	 }
	 
     private Node first=null;//beginning of queue
     private Node last =null;  //end of queue
     
     public boolean isEmpty() { if (first== null)
     						     return true;
     						    else
     						     return false; }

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
      return last;	 
     }
     
     public Node getFirstNode()
     {
      return first;	 
     }
     
     public void enqueue(Item item)
     {
    	   Node x = new Node();
          
           x.item = item;
           // N is raised before the isEmpty check, but isEmpty reads first, not N, so an empty
           // queue still makes x both first and last.
           N++;
           
           if(isEmpty())
    	     first = last = x;
           else
           {
    		  last.next = x;
    		  last = x;  
    	   }
     }
     
     public void enqueueFront(Item item)
     {
    	 Node x = new Node();
         
         if(isEmpty())
         {
    	   x.item = item;
    	   first = last = x;
         }
         else
         {
        	x.item = first.item;
        	x.next= first.next;
        	
        	first.item = item;
        	first.next = x;
        	    	
            // If the old head was the only node, the copied node becomes the new tail.
            if(x.next==null)//to keep track of what is last when only one element
        	   last = x;
         }
         N++;
     }

     public Item dequeue()
     {
    	 // An empty queue (N of 0) yields null rather than throwing; the underflow exception is
    	 // reached only if N is positive while first is null.
    	 if(N<=0)//an empty queue yields null
    		return null;
    	 else
    	 {
    	    if(isEmpty())
           	   throw new RuntimeException("Queue underflow");
    	 
           Item item = first.item;
     
           // last is not reset when the final item leaves; the next enqueue sees first as null and
           // resets both ends.
           first = first.next;
           N--;
           return item;
    	 }
     }
          
     public String toString()
     {
    	 String s="";
    	 
    	 for (Node x = first; x != null; x = x.next)
    	 {
    	    // Each item's string form is followed by a space, so a nonempty result ends with a
    	    // trailing space.
    	    s+= x.item+ " ";
    	 }
     return s;
     }
     
     
     public Iterator<Item> iterator()  { return new QueueIterator(); }
     
     
     private class QueueIterator implements Iterator<Item>
     {
    	 /**
    	  * Captures the head when the iterator is created, so items added at the tail later are
    	  * still reached through the links.
    	  */
    	 private Node current = first;
    
    	 public boolean hasNext() { if(current != null) 
    		 					       return true; 
    		 					     else 
    		 						   return false; }
    	 
    	 public void remove() { throw new UnsupportedOperationException();  }

    	 public Item next()
    	 { 
           if (!hasNext()) 
               throw new NoSuchElementException();

    	   Item item = current.item;
    	   current = current.next; 
    	   return item;	 
    	 }
     }    
}
