package edu.wpi.cs.dsrg.STeM.Partition;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Queue implementation with a Linked List Data structure. 
 */

@SuppressWarnings("hiding")
public class PartitionListQueue<Partition> implements
		Iterable<edu.wpi.cs.dsrg.STeM.Partition.Partition> {
	/**
	 * Walks the nodes from the head captured at creation and never removes any.
	 */
	public class QueueIterator implements
			Iterator<edu.wpi.cs.dsrg.STeM.Partition.Partition> {

		
		private Node current;
		
		public QueueIterator(){
			
			this.current = first;
			
		}

		
		public boolean hasNext() {
			if(current!=null)
				return true;
			else
				return false;
		}

		
		public void remove() {
			throw new UnsupportedOperationException();
			
		}

		
		public edu.wpi.cs.dsrg.STeM.Partition.Partition next() {
			if(!hasNext()) throw new NoSuchElementException();
			edu.wpi.cs.dsrg.STeM.Partition.Partition item = current.item;
			current = current.next;
			return item;
		}

	}

	public class Node {
		public edu.wpi.cs.dsrg.STeM.Partition.Partition item;
		public Node next;
		
		
	}

	/**
	 * The type parameter named Partition hides the interface, so members spell out the full
	 * interface name.
	 */
	private Node first=null;
	private Node last=null;
	/**
	 * Counted apart from the links and changed only by enqueue, enqueueFront and dequeue.
	 */
	private int N;               // number of elements on queue
	
	/**
	 * Check if the Queue is Empty
	 * @return true if the queue holds no partition
	 */
	public boolean isEmpty() {
		if(first==null) return true;
		else return false;
	}

	/**
	 * Get the length of the Queue
	 * @return number of partitions in the queue
	 */
	public int length() {
		return N;
	}
	
	public int size(){
		return N;
	}
	
	/**
	 * Appends an Partition at the End of the Queue
	 * @param item
	 */
	public void enqueue(edu.wpi.cs.dsrg.STeM.Partition.Partition item) {
		Node x= new Node();
		x.item = item;
			
		if(isEmpty()){
			first=x;
			last=x;
		}
		else{
			last.next=x;
			last=x;
		}
		N++;
	}
	
	/**
	 * Keeps the head node object: its item moves into the new second node, and the head then takes
	 * the new item. A node held from getFirstNode therefore now holds the new item.
	 */
	public void enqueueFront(edu.wpi.cs.dsrg.STeM.Partition.Partition item) {
		Node x= new Node();
		
		if(isEmpty()){
			x.item = item;
			first=x;
			last=x;
		}
		else{
			x.item=first.item;
			x.next = first.next;
			first.item = item;
			first.next = x;
			if(x.next==null){
				last=x;
			}
		}
		N++;
	}

	/**
	 * Get the last Partition of the Queue
	 * @return the last partition
	 */
	
	public edu.wpi.cs.dsrg.STeM.Partition.Partition getLast() {
		if (isEmpty())
			throw new RuntimeException("Queue underflow");
		return last.item;
	}
	
	public edu.wpi.cs.dsrg.STeM.Partition.Partition getFirst() {
		if (isEmpty())
			throw new RuntimeException("Queue underflow");
		return first.item;
	}
	
	public Node getLastNode() {
		if (isEmpty())
			throw new RuntimeException("Queue underflow");
		return last;
	}
	
	public Node getFirstNode() {
		if (isEmpty())
			throw new RuntimeException("Queue underflow");
		return first;
	}

	
	public edu.wpi.cs.dsrg.STeM.Partition.Partition getPartition(int PartitionNum) {
		
		Node n = first;
		
		if(n==null){
			return null;
		}
		
		// Linear scan that stops at the first match. Returns null for an empty queue or no match.
		while(n.item.getPartitionNumber() != PartitionNum && n.next!=null){
			n=n.next;
		}
		if(n.item.getPartitionNumber() == PartitionNum){
			return n.item;
		}else{
			return null;
		}
	}
	
public Node getPartitionNode(int PartitionNum) {
		
		Node n = first;
		
		if(n==null){
			return null;
		}
		
		while(n.item.getPartitionNumber() != PartitionNum  && n.next!=null){
			n=n.next;
		}
		if(n.item.getPartitionNumber() == PartitionNum){
			return n;
		}else{
			return null;
		}
	}

/**
 * Assumes partitions are in ascending number order. It stops at the first number not below the
 * target and returns null unless that number is equal.
 */
public edu.wpi.cs.dsrg.STeM.Partition.Partition getPartitionFront(int PartitionNum) {
	
	Node n = first;
	edu.wpi.cs.dsrg.STeM.Partition.Partition p1;
	
	if(n==null){
		return null;
	}
	
	p1 = n.item;
	
	while(p1.getPartitionNumber() < PartitionNum && n.next!=null){
		n=n.next;
		p1 = n.item;
	}
	if(p1.getPartitionNumber() == PartitionNum){
		return p1;
	}else{
		return null;
	}
}
	/**
	 * Remove and return the head of the Queue
	 * @return the first partition
	 */
	public edu.wpi.cs.dsrg.STeM.Partition.Partition dequeue() {
		if(isEmpty()) throw new RuntimeException("Queue underflow");
		edu.wpi.cs.dsrg.STeM.Partition.Partition item=first.item;
 		first=first.next;
		N--;
		return item;
	}

	/**
	 * Get the Partitions in the Queue
	 * @return the partitions separated by spaces
	 */
	public String toString() {
		// Relies on each partition's toString. Each item is followed by a space.
		String s="";
		for (Node x=first;x!=null;x=x.next) {
			s=s+x.item+" ";
			
		}
		return s;
	}

	public Iterator<edu.wpi.cs.dsrg.STeM.Partition.Partition> iterator() {
		
		return new QueueIterator();
	}

	
}
