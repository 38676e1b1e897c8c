/*
 * One link of the Linearlist chain: a long sort key, a payload that must not be null, and the next
 * link, which only setNext changes after construction.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server;

class Node {
   private Node next = null;
   private long key = 0L; // dimension for comparing
   private Object o = null;

   public Node(long key, Object o, Node next) {
      this.key = key;

      // A null payload is refused here, so getO never returns null.
      if (o == null) {
         throw new IllegalArgumentException();
      }

      this.o = o;
      this.next = next;
   }

   public Node(long key, Object o) {
      this.key = key;

      if (o == null) {
         throw new IllegalArgumentException();
      }

      this.o = o;
   }

   public long getKey() {
      return key;
   }

   public Node getNext() {
      return next;
   }

   public Object getO() {
      return o;
   }

   public void setNext(Node node) {
      this.next = node;
   }
}
