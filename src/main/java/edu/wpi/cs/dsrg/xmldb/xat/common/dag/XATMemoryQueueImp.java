package edu.wpi.cs.dsrg.xmldb.xat.common.dag;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.LightWeightQueryObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class implements interface XATQueue. It is the concrete implementation of XATQueue with
 * in-memory structures. It maintains the following three data members:
 *
 * <p>
 * 1) <b>contents</b> is a list of XATTuple where the tuples are actually stored 2) <b>customerMap</b> is a
 * hash map of customer to cursor which remembers where the corresponding customer left off from the
 * queue contents 3) <b>cachedCursor</b> is a stateless pointer to a location in contents where a
 * customer cursor left off.
 */

public class XATMemoryQueueImp extends XATQueueImp {
    /**
     * Running count of tuples trimmed by cleanTuples. It resets to zero once it passes 2000, so it
     * only holds a recent tally.
     */
    int have_been_cleaned_up = 0;

    /**
     * Writes cursor state to standard output for debugging. It does not take the queue lock.
     */
    public void printOutCursorInfo() {
        System.out.println(
                "MINI CURSOR:" +
                        this.minCursor +
                        "CACH CURSOR:" +
                        this.cachedCursor + "QID:" +
                        this.queueNumber + "QOWN" +
                        this.queueOwners.toString());
    }

    public XATMemoryQueueImp() {
        super();
    }

    /**
     * Constructor for XATMemoryQueueImp.
     *
     * @param owner the owner of this queue.
     */
    public XATMemoryQueueImp(Object owner) {
        super(owner);

    }

    /**
     * Constructor for XATMemoryQueueImp.
     *
     * @param owner     the owner of this queue.
     * @param queueName the name of this queue.
     */
    public XATMemoryQueueImp(Object owner, String queueName) {
        super(owner, queueName);
    }

    /**
     * This method removes consumed tuples. All tuples are removed when there is no cached customer;
     * otherwise consumed tuples are removed only when both CachedCursor and MinCursor have hit some
     * minimum threshold, in which case every customer cursor is shifted back accordingly.
     */
    public synchronized void cleanTuples() {
        // With no other customer, a minCursor of zero or less counts as unbounded. The Math.min
        // below then picks cachedCursor, and the threshold test only depends on cachedCursor. A
        // second customer at cursor 0 keeps minCursor 0, so nothing it has not read is removed.
        if (minCursor <= 0 && customerMap.isEmpty())
            minCursor = Integer.MAX_VALUE;
        // With no cached customer, every stored tuple is dropped, whether or not any customer has
        // read it.
        if (cachedCustomer == null) {
            contents.clear();
        } else if (cachedCursor > CLEANTHRESHOLD && minCursor > CLEANTHRESHOLD) {
            // Trims only up to the smaller cursor, so nothing past either position is removed,
            // and shifts every cursor back by the same amount so positions stay relative to the
            // new head. Example: minCursor 120 and cachedCursor 150 remove 120 tuples, leave
            // cachedCursor at 30 and the customer at 120 at 0.
            int min = Math.min(minCursor, cachedCursor);
            cachedCursor -= min;
            for (Iterator it = customerMap.values().iterator(); it.hasNext();)
                ((XATQueueCursor) it.next()).decrementCursor(min);
            minCursor -= min;
            have_been_cleaned_up += min;
            if (have_been_cleaned_up > 2000)
                have_been_cleaned_up = 0;

            // Removes the first min elements in one range operation on the backing list.
            contents.subList(0, min).clear();
        }
    }

    /**
     * Dequeues number tuples from the queue as a tuple array for use by the specified customer.
     */
    public synchronized XATTuple[] dequeue(int number, Object customer) {
        // An unknown customer is registered on first use instead of being rejected.
        if (!isRegistered(customer))
            register(customer);

        // A request larger than what remains for this customer is cut down. When nothing remains,
        // the result is an empty array.
        if (number > this.getQueueSize(customer))
            number = this.getQueueSize(customer);

        int cursor = this.getCursor(customer);
        XATTuple[] result = new XATTuple[number];
        for (int i = 0; i < number; i++)
            result[i] = (XATTuple) contents.get(cursor + i);
        this.setCursor(customer, cursor + number);
        // When customerMap holds no entries, minCursor follows this customer's new position, so
        // cleanTuples can trim up to it.
        if (customerMap.size() == 0) {
            minCursor = cursor + number;
        }
        // Runs after the cursor moves, so the tuples just read count as consumed.
        this.cleanTuples();

        totalDequeued += result.length;
        return result;

    }

    public synchronized XATTuple dequeue(Object customer) throws XATQueueException {

        if (!isRegistered(customer))
            register(customer);

        // An exhausted customer gets an exception here, never a null tuple.
        if (this.getQueueSize(customer) == 0)
            throw new XATQueueException("Not enough tuples to dequeue");

        int cursor = this.getCursor(customer);
        XATTuple result = (XATTuple) contents.get(this.getCursor(customer));
        this.setCursor(customer, cursor + 1);
        if (customerMap.size() == 0) {
            minCursor = cursor + 1;
        }
        this.cleanTuples();

        totalDequeued += 1;

        return result;
    }

    /**
     * Dequeues number tuples from the queue as a list for use by the specified customer.
     */
    public synchronized List dequeueN(int number, Object customer) {
        if (!isRegistered(customer))
            register(customer);

        if (number > this.getQueueSize(customer))
            number = this.getQueueSize(customer);

        int cursor = this.getCursor(customer);
        List result = new ArrayList(number);
        for (int i = 0; i < number; i++) {
            result.add(contents.get(cursor + i));
        }
        this.setCursor(customer, cursor + number);
        if (customerMap.size() == 0) {
            minCursor = cursor + number;
        }
        this.cleanTuples();
        totalDequeued += result.size();

        return result;
    }

    /**
     * Adds a new tuple(s) to this queue. This method varies in implementation depending on whether a
     * tuple array or a List will be put on the queue.
     *
     * @param newTuples of XATTuple objects to be enqueued.
     */
    public synchronized void enqueue(List newTuples, Object provider) {
        // Appends at the tail. The provider argument is not used by any enqueue here.
        contents.addAll(newTuples);
        totalEnqueued += newTuples.size();
    }

    /**
     * Adds a new tuple(s) to this queue. This method varies in implementation depending on whether a
     * tuple array or a List will be put on the queue.
     *
     * @param newTuple XATTuple object to be enqueued.
     */
    public synchronized void enqueue(XATTuple newTuple, Object provider) {
        contents.add(newTuple);
        totalEnqueued++;
    }

    /**
     * Adds a new tuple(s) to this queue. This method varies in implementation depending on whether a
     * tuple array or a List will be put on the queue.
     *
     * @param newTuples of XATTuple object to be enqueued.
     */
    public synchronized void enqueue(XATTuple[] newTuples, Object provider) {
        int numNewTuples = newTuples.length;
        for (int i = 0; i < numNewTuples; i++) {
            contents.add(newTuples[i]);
        }
        totalEnqueued += numNewTuples;
    }

    /**
     * Negative tuples are accepted and discarded. Nothing is stored and totalEnqueued is
     * unchanged.
     */
    public void enqueue(XATTupleNegativeImp newTuple, Object provider) {
    }

    public void enqueue(XATTupleNegativeImp[] newTuples, Object provider) {
    }

    /**
     * @see edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataSource#getLightWeightQueryObject()
     */
    public LightWeightQueryObject getLightWeightQueryObject() {

        LightWeightQueryObject result = new LightWeightQueryObject("XATMemoryQueue", this.getClass()
                .getName(), true);
        return result;

    }

    /**
     * This method returns a string representation of the layout of this queue. An in-memory queue
     * holds no place holders, so the layout is a single segment "|T->x|" where x is the number of
     * tuples in the queue.
     *
     * @see edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataSource#getQueueLayout
     */
    public String getQueueLayout() {

        // Counts every stored tuple, not one customer's remaining view. An empty queue gives
        // "|T->0|".
        return "|T->" + this.getQueueSize() + "|";

    }

    /**
     * This method returns the true queue size.
     *
     */
    public synchronized int getQueueSize() {
        return contents.size();
    }

    /**
     * Inserts the specified tuple at the specified location in this queue. Each tuple after and
     * including the tuple at the specified position is shifted to higher indices provided that no
     * references are held below that point.
     *
     * <p>
     * `Should throw` IndexOutOfBoundsException
     *
     */
    public synchronized void insertTuple(int position, XATTuple tuple, Object provider) {
        // The position is relative to cachedCursor, not to the list head. Example: cachedCursor 5
        // and position 2 insert at list index 7.
        contents.add(cachedCursor + position, tuple);
    }

    /**
     * Returns an array of XATTuple objects from this queue, without later consumption, and without
     * advancing the cursor for the specified customer.
     *
     * <p>
     * `Should throw` IndexOutOfBoundsException
     *
     */
    public synchronized XATTuple[] peek(int number, Object customer) {
        // Same clamping as dequeue, but the cursor stays put and cleanTuples is not run.
        if (!isRegistered(customer))
            register(customer);
        if (number > this.getQueueSize(customer))
            number = this.getQueueSize(customer);

        int cursor = this.getCursor(customer);
        XATTuple[] result = new XATTuple[number];
        for (int i = 0; i < number; i++)
            result[i] = (XATTuple) contents.get(cursor + i);
        return result;

    }

    /**
     * Returns the first XATTuple object from this queue, without later consumption, and without
     * advancing the cursor for the corresponding customer.
     *
     * <p>
     * Should throw IndexOutOfBoundsException
     *
     */
    public synchronized XATTuple peek(Object customer) throws XATQueueException {

        if (!isRegistered(customer))
            register(customer);

        if (this.getQueueSize(customer) == 0)
            throw new XATQueueException("Not enough tuples to peek.");

        XATTuple result = (XATTuple) contents.get(this.getCursor(customer));
        return result;
    }

    /**
     * Returns the last XATTuple object from this queue, without later consumption, and without
     * advancing the cursor for the corresponding customer.
     *
     * <p>
     * Should throw IndexOutOfBoundsException
     *
     */
    public synchronized XATTuple peekLast() throws XATQueueException {

        if (this.getQueueSize() == 0)
            throw new XATQueueException("Not enough tuples to peek.");

        // Returns the tail of the stored list, whatever any customer's cursor is.
        return (XATTuple) contents.get(this.getQueueSize() - 1);
    }

    /**
     * Returns a list of XATTuple objects from this queue, without later consumption, and without
     * advancing the cursor for the corresponding customer.
     *
     * <p>
     * Should throw IndexOutOfBoundsException
     *
     */
    public synchronized List peekN(int number, Object customer) {
        if (!isRegistered(customer))
            register(customer);
        if (number > this.getQueueSize(customer))
            number = this.getQueueSize(customer);

        int cursor = this.getCursor(customer);
        List result = new ArrayList();
        for (int i = 0; i < number; i++)
            result.add(contents.get(cursor + i));
        return result;
    }

    /**
     * <b>This method should only be used internally; Do not call directly.</b>
     *
     * <p>
     * Sets queue contents as specified by the List parameter.
     *
     */
    public synchronized void setTuples(List newTuples) {
        // Stores the given list itself, so later changes to that list show in this queue. Cursors
        // are left as they were.
        contents = newTuples;
    }

    /**
     * A display method for displaying the entire content of the queue.
     *
     */
    public synchronized String printContent(Object customer) {
        StringBuffer rs = new StringBuffer();
        rs.append(this.getQueueSize());
        rs.append(" tuples: \n");
        int number;
        XATTuple[] result;
        if (customer != null) {

            number = this.getQueueSize(customer);
            result = this.peek(number, customer);
            for (int i = 0; i < number; i++)
                rs.append(result[i].toString() + "\n");
        } else {
            // A null customer registers the fixed key "new-customer". That registration stays
            // after the call, and repeat calls reuse its cursor.
            customer = "new-customer";
            this.register(customer);
            number = this.getQueueSize(customer);
            result = this.peek(number, customer);
            for (int i = 0; i < number; i++)
                rs.append(result[i].toString() + "\n");
        }

        return rs.toString();
    }

    /**
     *
     * This method can be used to skip one tuples on the queue.
     *
     */
    public synchronized void skip(Object customer) throws XATQueueException {
        // Moves the cursor only. No tuple is read and no cleanup runs.
        if (this.getQueueSize(customer) == 0) {
            throw new XATQueueException("Not enough tuples to skip!");
        }
        this.setCursor(customer, this.getCursor(customer) + 1);
    }

    /**
     *
     * This method can be used to skip the next n tuples on the queue.
     *
     *
     */
    public synchronized void skipN(int number, Object customer) throws XATQueueException {

        // Unlike dequeue, an oversized skip is refused whole rather than clamped.
        if (number > this.getQueueSize(customer)) {
            throw new XATQueueException("Not enough tuples to dequeue!");
        }
        this.setCursor(customer, this.getCursor(customer) + number);
    }

    /**
     *
     * Returns the XATTuple without consumption at the specified position for a given customer.
     */
    public synchronized XATTuple peekNthTuple(int number, Object customer) {
        if (!isRegistered(customer))
            register(customer);
        // The offset counts from the customer's cursor, so offset 0 is the next unread tuple.
        if (number >= this.getQueueSize(customer))
            number = Math.max(0, this.getQueueSize(customer) - 1);

        int cursor = this.getCursor(customer);
        XATTuple result = (XATTuple) contents.get(cursor + number);
        return result;
    }
}
