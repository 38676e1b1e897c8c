package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server;

import edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.exceptions.NoItemsInListException;

import java.util.EmptyStackException;

/**
 * Singly linked list kept in ascending key order. Tail is kept pointing at the last node, so
 * getLastKey and getLast need no walk.
 */
public class Linearlist {
   // Instance variables:
   private Node head = null; // Head of the list
   private Node tail = null; // Tail of the list

   /**
    * Constructor for objects of class Linearlist initializes head and tail
    */

   public Linearlist() {
      head = null;
      tail = null;
   }

   /**
    * Inserts a new node in the linked list based on timestamp
    * @param key object's timestamp
    * @param o object to be inserted
    */

   public void insertIntoList(long key, Object o) {
      Node prev, current;
      prev = current = head;

      // if list is empty, insert the element
      if (head == null) {
         Node temp = new Node(key, o, head);
         head = temp;
         tail = temp;
      } else {
         // iterate through the list until a bigger key is found
         // if the list doesn't have this bigger key, add this element to the end
         // also if head has a bigger key, add this element before head

         if (key >= head.getKey()) {
            // Because the test is >=, a new node goes after every node with an equal key, so
            // entries with the same timestamp keep arrival order. For example, inserting key 5
            // into 3,5,5 puts it after the second 5.
            while ((current != null) && (key >= current.getKey())) {
               prev = current;
               current = current.getNext();
            }

            Node temp = new Node(key, o, current);
            prev.setNext(temp);
            // A null current means the walk passed the end, so the new node is the new tail.
            if (current == null) {
               tail = temp;
            }

         } else {
            // A key smaller than head's becomes the new head. Tail stays as it is because the list
            // was not empty.
            Node temp = new Node(key, o, head);
            head = temp;
         }
      }
   }

   /**
    * Removes a node in the linked list based on reference
    * @param o object's reference
    * @return object being removed
    */

   public Object removeNode(Object o) {
      // Matches by reference, not equals. Throws IllegalArgumentException when no node holds o.
      // The list must not be empty.
      Node prev, current, temp;
      temp = null;
      prev = current = head;

      // if the object to be removed is head, then remove without iteration

      if (o != head.getO()) {
         while ((current != null) && (o != current.getO())) {
            prev = current;
            current = current.getNext();
         }

         if (current == null) {
            throw new IllegalArgumentException("No such value in list");
         }

         temp = current;

         // When the last node is removed, its predecessor becomes the tail.
         if (tail == current) {
            tail = prev;
         }

         prev.setNext(current.getNext());

      } else {
         temp = head;

         // With a single node, tail's next is null, so head and tail both end up null.
         if (head == tail) {
            tail = tail.getNext();
         }

         head = head.getNext();
      }

      return temp.getO();

   }

   /**
    * Removes a the first node in the linked list
    * @return object being removed
    */

   public Object removeFirst()
      throws NoItemsInListException {
      // On an empty list this throws the unchecked EmptyStackException.
      if (head == null) {
         throw new EmptyStackException();
      }

      Node temp = null;

      temp = head;

      if (head == tail) {
         tail = tail.getNext();
      }

      head = head.getNext();

      return temp.getO();

   }

   /**
    * Checks whether the linked list is empty
    * @return true if it is empty and false otherwise
    */

   public boolean isEmpty() {
      if (head == null) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Gets the first node's timestamp
    * @return timestamp
    */

   public long getFirstKey() {
      // This getter and the three other accessors require a non-empty list.
      return head.getKey();
   }

   /**
    * Gets the last node's timestamp
    * @return timestamp
    */

   public long getLastKey() {
      return tail.getKey();
   }

   /**
    * Override to display the contents of linked list
    */

   @Override
   public String toString() {
      Node temp = head;

      String newString = "";

      while (temp != null) {
         newString += (temp.getKey()) + " ";
         temp = temp.getNext();
      }

      return newString;
   }

   /**
    * Gets the first node's object
    * @return object
    */

   public Object getFirst() {
      return head.getO();
   }

   /**
    * Gets the last node's object
    * @return object
    */

   public Object getLast() {
      return tail.getO();
   }
}
