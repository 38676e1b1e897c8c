/*
 * Keeps a singly linked list of index entries sorted by ascending position, so that it can count
 * how many recorded entries lie before a given one. addIndexEntry keeps the sort order on each
 * insert, and noOfEntriesBefore relies on that order to stop early. The list is held through head,
 * which is null when it is empty.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager;

public class DeletedIndexEntries{

	protected Node head=null;
    public DeletedIndexEntries(){

	head = null;

    }
    /**
     * The new entry goes before the first node whose position is greater than or equal to its own,
     * so equal positions come before older ones. For example, inserting 5 into 2,5,9 gives
     * 2,5,5,9.
     */
    public void addIndexEntry(IndexEntry newEntry){

	Node probe = null;
	Node temp = null;

        probe = head;


		if (probe != null){
	    	while (probe != null){

		if (probe.getIndexEntry()==null) {
		    // skip nodes without an entry
		    temp = probe;
		    probe = probe.next;
		    continue;
		}

		else if(probe.getIndexEntry().getPosition() < newEntry.getPosition()){

		    temp = probe;
		    probe = probe.next;
		}
		else break;
	    }

	    // probe is still head when the list's first position is not smaller than the new one, so
	    // the entry becomes the new head.
	    if (probe == head){
		head = new Node(newEntry,head);
	    }

	    else if (probe == null){

		temp.setNext (new  Node (newEntry) );

	    }
	    else{

		temp.setNext( new Node(newEntry,probe));
	    }
	}
	else {
	    head = new Node (newEntry);
	}

    }
    /**
     * Counts the nodes from head until the first position that is not smaller than the probe's.
     * For example, with positions 2,5,9 and a probe at 6 the result is 2.
     */
    public int noOfEntriesBefore(IndexEntry probeIndex){

	Node temp = head;
	int counter = 0;

	while (temp!=null && (probeIndex.getPosition() > temp.getIndexEntry().getPosition() ) ){
	    counter ++;
	    temp = temp.next;
	}
	return counter;
    }

    public void finalize(){

	while (head!=null){

	     Node temp = head;
	     temp = null;
	     head = head.getNext();
	 }

    }

    public int noOfNodes(){

	int counter = 0;
	Node temp = head;

	while (temp!=null){

	    temp = temp.next;
	    counter ++;

	}
	return counter;
    }
    public String toString(){

	Node temp = head;
	String value = "";

	while (temp != null){

	     value = value + temp.getIndexEntry().getPosition() + "  ";
	     temp = temp.getNext();

	 }

	 return value;
    }
}
