package edu.wpi.cs.dsrg.xmldb.xat.common.dag;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.LightWeightQueryObject;

import java.util.ArrayList;
import java.util.List;

/**
  *
  * Simple implementation of XATQueue with a single cached customer.
  */

public class XATSimpleQueueImp
  extends XATQueueImp {

    /** Create an empty queue. Cached customer is set as null.
      */
    public XATSimpleQueueImp(){
        // dequeued tuples are released as soon as there are any
        CLEANTHRESHOLD = 0;
    }

    /** Create an XAT queue.
      * @param owner is the queue owner operator instance.
      */
    public XATSimpleQueueImp(Object owner){
        super(owner);
        // Threshold 0 means consumed tuples are released as soon as the cursor moves past any of
        // them.
        CLEANTHRESHOLD = 0;
    }

    /** Create an XAT queue.
      * @param owner is the queue owner operator instance.
      * @param name is the queue name.
      */
    public XATSimpleQueueImp(Object owner,String name){
        super(owner,name);
        CLEANTHRESHOLD = 0;
    }

    /**
      * Delete head tuples in the queue if number of dequeued tuples > given
      * threshold.
      */
    public synchronized void cleanTuples(){
        // With CLEANTHRESHOLD at 0, cleaning runs as soon as any tuple has been consumed, so the
        // cursor is back to 0 after every dequeue. Example: 5 stored tuples with cursor 3 leave 2
        // tuples and cursor 0.
        if (this.cachedCursor > CLEANTHRESHOLD) {
            // Clearing the subList view removes the consumed prefix from contents and shifts the
            // unconsumed tuples to the front.
            contents.subList(0,this.cachedCursor).clear();
            // The removed tuples shifted every index down, so the cursor must restart at 0 or it
            // would skip that many unconsumed tuples.
            this.cachedCursor = 0;
        }
    }

    /** Dequeue the number of tuples by a given customer.
      * @param number is the given number.
      * @param customer is the given customer.
      * @return XATTuple[] is the returned tuples.
      */
    public synchronized XATTuple[] dequeue(int number,Object customer){
        // A request larger than what remains is cut down to the remaining count. With nothing
        // left, the result is an empty array.
        if (number > contents.size() - this.cachedCursor) {
            number = contents.size() - this.cachedCursor;
        }
        XATTuple[] result = new XATTuple[number];
        for (int i = 0; i < number; i++){
            result[i] = (XATTuple)contents.get(this.cachedCursor + i);
        }

        this.cachedCursor += number;

        // try to clean unused tuples.
        cleanTuples();
        // This counts the tuples actually returned, after clamping, not the number requested.
        totalDequeued += result.length;
        return result;
    }

    /** dequeue the head tuple by the given customer.
      * @param customer is the given customer.
      * @return XATtuple.
      */
    public synchronized XATTuple dequeue(Object customer)
        throws XATQueueException{

        if (contents.size() - this.cachedCursor == 0){
            throw new XATQueueException("Not enough tuples to dequeue");
        }
        XATTuple result = (XATTuple)contents.get(this.cachedCursor);
        this.cachedCursor++;

        // The list may drop the tuple here, but result already holds it, so the caller still gets
        // it.
        cleanTuples();
        totalDequeued ++;
        return result;
    }

    /** Dequeue the number of tuples by a given customer.
      * @param number is the given number.
      * @param customer is the given customer.
      * @return List is the returned tuples.
      */
    public synchronized List dequeueN(int number,Object customer){

        if (number > contents.size() - this.cachedCursor) {
            number = contents.size() - this.cachedCursor;
        }
        List result = new ArrayList(number);
        for (int i = 0; i < number; i++){
            // Capacity is preallocated to the clamped count.
            result.add(contents.get(this.cachedCursor + i));
        }
        this.cachedCursor += number;

        // try to clean unused tuples.
        cleanTuples();
        totalDequeued += result.size();

        return result;
    }

    /** enqueue a list of XATTuple into the queue. This method will
      * put <code>newTuples</code> into the last place of the
      * queue. Both this queue and <code>newTuples</code> keeps
      * unchanged.
      * @param newTuples is the list of XATTuple.
      * @param provider is the queue provider. We need this parameter to check
      * whether the provider has the permission to enqueue tuples into this
      * queue
      */
    public synchronized void enqueue(List newTuples,Object provider){
        contents.addAll(newTuples);
        // The total grows by the list's size. The elements are copied into contents and newTuples
        // itself is not kept.
        totalEnqueued += newTuples.size();
    }

    /** Enqueue a single XATTuple into this queue. This method will
      * put a data plain into the last place of the queue.
      *
      * @param newTuple is the tuple which will be append into the queue.
      * @param provider is the caller.
      */
    public synchronized void enqueue(XATTuple newTuple,Object provider){
        contents.add(newTuple);
        totalEnqueued ++;
    }

    /** enqueue XATtuple array into the queue. This method will
      * put <code>newTuples</code> into the last place of the
      * queue. Only this queue will be changed.
      * @param newTuples the array of XATTuples.
      */
    public synchronized void enqueue(XATTuple[] newTuples,Object provider){
        int newTuplesLen = newTuples.length;
        for (int i = 0; i < newTuplesLen; i++){
            contents.add(newTuples[i]);
        }
        totalEnqueued += newTuplesLen;
    }

    /** Check the queue owner operator capacity (if available).
      * @return LightWeightQueryObject.
      */
    public LightWeightQueryObject getLightWeightQueryObject(){
        return new LightWeightQueryObject("XATSimpleQueue",
                                          this.getClass().getName(),true);
    }

    /** Get the queue layout for physical plan tree display.
      * @return String
      */
    public String getQueueLayout(){
        // Example: 3 unconsumed tuples give "|T->3|".
        return "|T->"+getQueueSize()+"|";
    }

    /** Return the queue size counted from the cached cursor.
      * @return int the size of queue from cursor.
      */
    public synchronized int getQueueSize(){
            // This counts only unconsumed tuples. size() counts every stored tuple, including
            // skipped ones not yet cleaned.
            return (contents.size() - this.cachedCursor);
    }

    /**
     * There is only one cursor, so the customer argument does not change the count.
     */
    public synchronized int getQueueSize(Object customer){
            return (contents.size() - this.cachedCursor);
    }

    /** Return the queue content with the specified number of tuples.
      * If there are not enough current tuples, then it will return all of the
      * remaining tuples.
      * @param number is the specified number of tuples.
      * @return XATTuple[] the array of XATTuple.
      */
    public synchronized XATTuple[] peek(int number,Object customer){
        if (number > contents.size() - this.cachedCursor) {
            number = contents.size() - this.cachedCursor;
        }
        XATTuple[] result = new XATTuple[number];
        for (int i = 0; i < number; i++){
            result[i] = (XATTuple)contents.get(this.cachedCursor + i);
        }
        return result;
    }

    /**
      * Return the head tuple of the queue.
      * @param customer is the caller.
      * @return XATtuple the head tuple in the queue.
      */
    public synchronized XATTuple peek(Object customer)
        throws XATQueueException{
        if (contents.size() - this.cachedCursor == 0){
            throw new XATQueueException("Not enough tuples to peek.");
        }
        XATTuple result = (XATTuple)contents.get(this.cachedCursor);
        return result;
    }

    /**
      * Return the last tuple of the queue.
      * @return XATtuple the last tuple in the queue.
      */
    public synchronized XATTuple peekLast()
        throws XATQueueException{
        if (contents.size() - this.cachedCursor == 0){
            throw new XATQueueException("Not enough tuples to peek.");
        }
        // The check counts only unconsumed tuples. Once it passes, the last stored tuple is always
        // at or after the cursor, so it is the newest unconsumed one.
        return (XATTuple)contents.get(contents.size()-1);
    }

    /** Return the queue content with the specified number of tuples.
      * If there are not enough current tuples, then it will return all of the
      * remaining tuples.
      * @param number is the specified number of tuples.
      * @return List the list of XATTuple.
      */
    public synchronized List peekN(int number,Object customer){
        if (number > contents.size() - this.cachedCursor) {
            number = contents.size() - this.cachedCursor;
        }
        List result = new ArrayList();
        for (int i = 0; i < number; i++){
            result.add(contents.get(this.cachedCursor + i));
        }
        return result;
    }

    /** Return the Nth tuple from current position.
      */
    public synchronized XATTuple peekNthTuple(int number,Object customer){
        if (number >= contents.size() - this.cachedCursor) {
            number = Math.max(0, contents.size() - this.cachedCursor - 1);
        }
        // The count starts at 0 from the cursor, so 0 gives the head tuple.
        XATTuple result = (XATTuple)contents.get(this.cachedCursor+number);
        return result;
    }

    /** set tuples into this queue.
      * @param newTuples is the list of XATTuple.
      */
    public synchronized void setTuples(List newTuples){
        // need to check the queue count.
        contents = newTuples;
    }

    /** Print out all of tuples.
      * @param customer is the caller.
      * @return String the string content of the operator.
      */
    public synchronized String printContent(Object customer){
        StringBuffer rs = new StringBuffer();
        rs.append(getQueueSize());
        rs.append(" tuples: \n");
        int number = contents.size()-this.cachedCursor;
        // peek leaves the cursor where it is, so printing consumes nothing.
        XATTuple[] result = this.peek(number,customer);
        for (int i = 0; i < number; i++){
            rs.append(result[i].toString()+"\n");
        }
        return rs.toString();
    }

    /** skip the first tuple of the queue for the given customer.
      * @param customer is the customer instance.
      */
    public synchronized void skip(Object customer)
        throws XATQueueException{
        if (contents.size() - this.cachedCursor == 0){
            throw new XATQueueException("Not enough tuples to skip!");
        }
        // Skipped tuples are not cleaned here. They stay in the list until the next dequeue or
        // unregister calls cleanTuples.
        this.cachedCursor ++;
    }

    /** skip the number of tuples for the given customer.
      * @param number is the given number of tuples.
      * @param customer is the customer instance.
      */
    public synchronized void skipN(int number,Object customer)
        throws XATQueueException{
        // Unlike dequeue, a skip longer than what remains is rejected rather than clamped, and the
        // cursor does not move.
        if (number > contents.size() - this.cachedCursor){
            throw new XATQueueException("Not enough tuples to dequeue!");
        }
        this.cachedCursor += number;
    }

    /** Return the cursor of the customer within the queue.
      * The cached cursor will automatically set as 0 when
      * the queue is just as fresh as being created.
      * @param customer is the queue customer.
      * @return int the cached cursor.
      */
    public int getCursor(Object customer){
        // There is a single shared cursor and the customer is not consulted. It is 0 after any
        // dequeue because cleaning resets it.
        return this.cachedCursor;
    }

    public int getCustCursor(Object customer){
        return this.cachedCursor;
    }


    /** This method returns a list of queue customers. In fact, we use a single
      * cache mechanism. Therefore, we do not have a complex cache hope list.
      * The first customer of the list is operator node which uses this queue as
      * one of their input.
      * @return List of queue customers.
      */
    public List getQueueCustomer(){
        List customers = new ArrayList();
        // The list holds at most the one cached customer, and it is empty when none is registered.
        if (this.cachedCustomer != null)
            customers.add(this.cachedCustomer);
        return customers;
    }

    /** Check whether the given customer is already registered for this
      * queue or not.
      * @param customer is the given customer.
      * @return boolean true if the customer is already there.
      */
    public synchronized boolean isRegistered(Object customer){
        if (this.cachedCustomer == null)
            return false;
        // The comparison is by identity, so an equal but distinct customer object counts as not
        // registered.
        if (this.cachedCustomer == customer)
            return true;
        return false;
    }

    /** put data tuples into target position. This position is calculated based
      * on cached cursor.
      *
      *    |-+-------------------------+-+--+--+|
      *      ^       ^
      *  cursor      target
      *      |------>
      *      position
      *
      * @param position is the cursored based position.
      * @param tuple is the data plain.
      * @param provider is the caller instance.
      */
    public synchronized void insertTuple(int position,
                                         XATTuple tuple,
                                         Object provider){
        // The index is relative to the cursor. With cursor 2, position 1 inserts at list index 3,
        // and position 0 makes the tuple the next one dequeued.
        contents.add(this.cachedCursor+position,tuple);
    }

    /** Return the number of current tuples.
      * @return int the size of current tuples.
      */
    public int size(){
        return contents.size();
    }

    /** Register a given customer for this queue. This customer can be either an
      * operator or physical query plan.
      * <p>
      * Current implementation is only allowed single cache customer for this
      * queue. Old customer will be overwrite by new one. It is not allowed to
      * register twice. If the customer is already there, then the cache
      * cursor will not change.
      *
      * @param customer is the queue consumer. This value should not be null.
      */
    public synchronized void register(Object customer){
        // the customer has already be there, just return.
        if (this.cachedCustomer == customer)
            return;
        this.cachedCustomer = customer;
        // A new customer reads from the front of the stored list, so tuples skipped but not yet
        // cleaned become visible again. Registering the same customer again returns earlier and
        // keeps the cursor.
        this.cachedCursor = 0;
    }

    /** remove all tuples from the queue..
      */
    public synchronized void removeAllTuples(){
        contents.clear();
        // The enqueue and dequeue totals keep their values.
        this.cachedCursor = 0;
    }

    public String toString(){
        String ret = "Queue: ";
        ret += getQueueName() + " ";
        ret += getQueueNumber() + " ";
        ret += getQueueSize() + " ";
        ret += "Owner: " + getQueueOwner().toString();
        ret += "Customer: " + getQueueCustomer().toString();
        return ret;
    }

    /** unregister a given customer from the queue. Tuples already consumed
      * are cleaned.
      */
    public synchronized void unregister(Object customer)
        throws XATQueueException{
        System.out.println("Cached:"+this.cachedCustomer+
                           "To be unregistered:"+customer.toString());

        // Matching is by identity. Any other customer leaves the registration and the tuples as
        // they are.
        if (this.cachedCustomer == customer){
            this.cachedCustomer = null;
            // clean the old tuples.
            cleanTuples();
        }

    }

    /**
     * This behaves the same as the XATTuple version. It is chosen when the argument's static type
     * is XATTupleNegativeImp.
     */
    public synchronized void enqueue(XATTupleNegativeImp newTuple,Object provider){
        contents.add(newTuple);
        totalEnqueued ++;
    }

    public synchronized void enqueue(XATTupleNegativeImp[] newTuples,Object provider){
        int newTuplesLen = newTuples.length;
        for (int i = 0; i < newTuplesLen; i++){
            contents.add(newTuples[i]);
        }
        totalEnqueued += newTuplesLen;
    }
}
