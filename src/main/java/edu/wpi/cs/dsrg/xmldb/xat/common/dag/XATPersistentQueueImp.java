package edu.wpi.cs.dsrg.xmldb.xat.common.dag;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.LightWeightQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.component.queuemanager.PlaceHolder;
import edu.wpi.cs.dsrg.xmldb.xat.component.queuemanager.XATQueueManager;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class implements interface XATQueue. It is the concrete implementation of XATQueue with
 * BerkeleyDB structures. It maintains the following data members:
 *
 * <p>
 * 1) <b>contents</b> is a list of XATTuple where the tuples are actually stored 2) <b>customerMap</b> is a
 * hash map of customer to cursor which remembers where the corresponding customer left off from the
 * queue contents 3) <b>cachedCursor</b> is a stateless pointer to a location in contents where a
 * customer cursor left off. 4) <b>phIndex</b> is the index of the last place holder inside the
 * queue. 5) <b>queueManager</b> defines an instance of the queue manager class which does all the
 * BerkeleyDB access for an XATPersistentQueueImp obj. 6) <b>queueSize</b> is used to store the size
 * of the queue
 */

public class XATPersistentQueueImp extends XATQueueImp {

    /**
     * an integer value used to store the index of the last place holder inside the queue.
     */
    private int phIndex = -1;

    /**
     * defines an instance of the queue manager class which does all the berkeley db stuff.
     */
    private XATQueueManager queueManager;

    /**
     * an integer value used to store the size of the queue since that's now expensive.
     */
    private int queueSize = 0;

    {
        // set the queue manager instance
        queueManager = XATQueueManager.getQueueManager();
    }

    /**
     * Default Constructor for XATPersistentQueueImp.
     */
    public XATPersistentQueueImp() {
        super();
    }

    /**
     * Constructor for XATPersistentQueueImp.
     *
     * @param owner the owner of this queue.
     */
    public XATPersistentQueueImp(Object owner) {
        super(owner);

    }

    /**
     * Constructor for XATPersistentQueueImp.
     *
     * @param owner     the owner for this queue.
     * @param queueName the name of this queue.
     */
    public XATPersistentQueueImp(Object owner, String queueName) {
        super(owner, queueName);
    }

    /**
     * This method removes consumed tuples. All tuples are removed when there is no cached customer;
     * consumed tuples are also removed when both CachedCursor and MinCursor have hit some minimum
     * threshold, in which case every customer cursor is shifted back accordingly.
     */
    public void cleanTuples() {

        // Clears everything when there is no cached customer. The threshold trim below is then
        // skipped.
        if (cachedCustomer == null) {
            contents.clear();
        }
        // After trimming min tuples, every customer cursor and minCursor are shifted back by min,
        // so positions stay relative to the new head. Example: with min 120, a customer at 130
        // moves to 10.
        if (cachedCustomer != null && cachedCursor > CLEANTHRESHOLD && minCursor > CLEANTHRESHOLD) {
            int min = Math.min(minCursor, cachedCursor);
            cachedCursor -= min;
            Set keySet;
            // With no customerMap, cursors and minCursor are left unshifted.
            if (customerMap == null) {
                ;
            } else {
                keySet = customerMap.keySet();

                Iterator it = keySet.iterator();
                Object curCustomer;
                while (it.hasNext()) {
                    curCustomer = it.next();
                    XATQueueCursor oldCursor = (XATQueueCursor) customerMap.get(curCustomer);
                    oldCursor.setCursor(oldCursor.getCursor() - min);
                }
                minCursor -= min;
            }
            // Removes head entries one at a time from index 0.
            for (int i = 0; i < min; i++) {
                contents.remove(0);
            }

        }
        // queueSize and phIndex are caches, so they are rebuilt after any removal.
        computeQueueSize();
    }

    /**
     * This method computes the queue size, counting each place holder as the number of tuples it
     * stands for, and records the index of the last place holder.
     */
    private synchronized void computeQueueSize() {
        // A place holder adds its getNumTuples() to the size; any other entry adds one. Example:
        // [T, PH(3), T] gives queueSize 5 and phIndex 1. With no place holder, phIndex is -1.
        queueSize = 0;
        boolean noPH = true;
        for (int i = 0; i < contents.size(); i++) {
            if (contents.get(i) instanceof PlaceHolder) {
                queueSize += ((PlaceHolder) contents.get(i)).getNumTuples();
                phIndex = i;
                noPH = false;
            } else
                queueSize++;
        }

        if (noPH)
            phIndex = -1;
    }

    /**
     * Dequeues number tuples from the queue as a tuple array for use by the specified customer.
     */
    public synchronized XATTuple[] dequeue(int number, Object customer) {
        if (!isRegistered(customer))
            register(customer);

        int cursor = this.getCursor(customer);

        // The limit comes from the whole queue size, place-holder tuples included, minus this
        // customer's cursor.
        if (cursor + number > this.getQueueSize()) {
            number = this.getQueueSize() - cursor;
        }

        XATTuple[] result = null;

        // queueManager reads the tuples. cleanTuples may then shift cursors, so the cursor is read
        // again after it, and the advance is applied to the shifted value.
        result = queueManager.dequeue(this, number, customer);
        this.cleanTuples();

        // this will sync this cursor with the one in the customerMap
        this.setCursor(customer, this.getCursor(customer) + number);

        // Recompute the cached queue size.
        computeQueueSize();

        totalDequeued += result.length;

        return result;
    }

    public synchronized XATTuple dequeue(Object customer) throws XATQueueException {
        final int number = 1;
        XATTuple result = null;

        if (!isRegistered(customer))
            register(customer);

        int cursor = this.getCursor(customer);
        // Throws when the cursor has reached the cached queue size.
        if (cursor + number > this.getQueueSize())
            throw new XATQueueException("Not enough tuples to dequeue");

        result = queueManager.dequeue(this, customer);
        this.cleanTuples();

        // this will sync this cursor with the one in the customerMap
        this.setCursor(customer, this.getCursor(customer) + 1);

        // Recompute the cached queue size.
        computeQueueSize();

        totalDequeued += 1;

        return result;
    }

    /**
     * Dequeues number tuples from the queue as a list for use by the specified customer.
     */
    public synchronized List dequeueN(int number, Object customer) {
        if (!isRegistered(customer))
            register(customer);

        int cursor = this.getCursor(customer);

        if (cursor + number > this.getQueueSize()) {
            number = this.getQueueSize() - cursor;
        }

        List result = queueManager.dequeueN(this, number, customer);
        this.cleanTuples();

        // this will sync this cursor with the one in the customerMap
        this.setCursor(customer, this.getCursor(customer) + number);

        // Recompute the cached queue size.
        computeQueueSize();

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
        // The cached size is recomputed after each enqueue, because stored place holders can count
        // for more than one tuple.
        queueManager.enqueue(this, newTuples);

        // Recompute the cached queue size.
        computeQueueSize();
        totalEnqueued += newTuples.size();
    }

    /**
     * Adds a new tuple(s) to this queue. This method varies in implementation depending on whether a
     * tuple array or a List will be put on the queue.
     *
     * @param newTuple XATTuple object to be enqueued.
     */
    public synchronized void enqueue(XATTuple newTuple, Object provider) {
        queueManager.enqueue(this, newTuple);

        // Recompute the cached queue size.
        computeQueueSize();
        totalEnqueued++;
    }

    /**
     * Adds a new tuple(s) to this queue. This method varies in implementation depending on whether a
     * tuple array or a List will be put on the queue.
     *
     * @param newTuples of XATTuple object to be enqueued.
     */
    public synchronized void enqueue(XATTuple[] newTuples, Object provider) {
        queueManager.enqueue(this, newTuples);

        // Recompute the cached queue size.
        computeQueueSize();
        totalEnqueued += newTuples.length;
    }

    /**
     * Negative tuples are accepted and discarded here as well.
     */
    public void enqueue(XATTupleNegativeImp newTuple, Object provider) {
    }

    public void enqueue(XATTupleNegativeImp[] newTuples, Object provider) {
    }

    /**
     * Returns a light weight query object which doesn't clone any of the node table data on send.
     *
     * @return the light weight query object.
     */
    public LightWeightQueryObject getLightWeightQueryObject() {

        // This queue reports the tag "XATQueueImp", while the in-memory queue reports
        // "XATMemoryQueue".
        LightWeightQueryObject result = new LightWeightQueryObject("XATQueueImp", this.getClass()
                .getName(), true);
        return result;
    }

    /**
     * This method returns the index of the last place holder within the queue.
     *
     * @return an integer value representing the index of the last place holder within the queue, or
     *         -1 if there is none.
     */
    public synchronized int getPHIndex() {
        return phIndex;
    }

    /**
     * This method returns a string representation of the layout of this queue. The queue would look
     * as follows where "|T->x|" would be the number of tuples in that particular segment and if that
     * segment had a PH at the end then "|PH->#|" would follow.
     *
     * <p>
     * So as an example: {@code |T->2||PH->3||T->5||PH->2||T->1||PH->4||T->3| }
     *
     * <p>
     * The above example tells us that the first 2 tuples all contain data in the base xml file, the
     * next 3 tuples contain place holders pointing to the base xml file, etc.
     *
     */
    public String getQueueLayout() {
        String str = "";
        Object curr;
        int tupCount = 0;

        // put the open bracket before the first tuple
        str += "|";

        // Plain tuples are counted until a place holder closes the segment. Example: [T, T, PH(3),
        // T] gives "|T->2|PH->3|T->1|". A leading place holder gives a "T->0" segment, and an
        // empty queue gives "|T->0|".
        for (int i = 0; i < this.getContents().size(); i++) {
            curr = this.getContents().get(i);
            if (this.getContents().get(i) instanceof PlaceHolder) {
                str += "T->" + tupCount + "|";
                str += "PH->" + ((PlaceHolder) curr).getNumTuples() + "|";
                tupCount = 0;
            } else {
                tupCount++;
            }
        }
        str += "T->" + tupCount + "|";
        return str;
    }

    /**
     * This method gets the queue manager stored in this class. There should only be one.
     *
     * @return the queue manager associated with this class.
     */
    public XATQueueManager getQueueManager() {
        return queueManager;
    }

    /**
     * This method returns the size of this queue.
     *
     */
    public synchronized int getQueueSize() {
        // Returns the value cached by the last computeQueueSize, not a fresh count.
        return queueSize;
    }

    /**
     * Inserting is not supported by this class; calling this method terminates the program.
     *
     */
    public synchronized void insertTuple(int position, XATTuple tuple, Object provider) {
        // Ends the whole JVM, not just this call.
        System.out.println("The method is not supported in this class!!!");
        System.exit(-1);
    }

    /**
     * Returns an array of XATTuple objects from this queue, without later consumption, and without
     * advancing the cursor for the specified customer.
     *
     * <p>
     * `Should throw` IndexOutOfBoundsException
     *
     */
    public XATTuple[] peek(int number, Object customer) {
        if (!isRegistered(customer))
            register(customer);

        int cursor = this.getCursor(customer);

        if (cursor + number > this.getQueueSize()) {
            number = this.getQueueSize() - cursor;
        }

        return queueManager.peek(this, number, customer);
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
        final int number = 1;

        if (!isRegistered(customer))
            register(customer);

        int cursor = this.getCursor(customer);
        if (cursor + number > this.getQueueSize())
            throw new XATQueueException("Not enough tuples to dequeue");

        // The single-tuple read is delegated to queueManager after the size check.
        return queueManager.peek(this, customer);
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

        // The check uses the cached size, which counts place-holder tuples.
        if (1 > this.getQueueSize())
            throw new XATQueueException("Not enough tuples to dequeue");

        return queueManager.peekLast(this);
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

        int cursor = this.getCursor(customer);

        if (cursor + number > this.getQueueSize()) {
            number = this.getQueueSize() - cursor;
        }

        return queueManager.peekN(this, number, customer);
    }

    /**
     * Peeking at the nth tuple is not supported by this class; calling this method terminates the
     * program.
     */
    public synchronized XATTuple peekNthTuple(int number, Object customer) {
        System.out.println("The method is not supported in this class!!!");
        System.exit(-1);
        return null;
    }

    /**
     * A display method for displaying the entire content of the queue.
     *
     */
    public String printContent(Object caller) {
        StringBuffer rs = new StringBuffer();
        rs.append(queueSize);
        rs.append(" tuples: \n");
        XATTuple[] tempResult = null;
        XATTuple tuple = null;
        int i;
        if (caller != null) {

            // Prints from the caller's cursor to the end of the queue.
            int n = queueSize - this.getCursor(caller);
            tempResult = this.peek(n, caller);
            for (i = 0; i < n; i++) {
                tuple = tempResult[i];
                rs.append(tuple.toString());
                rs.append("\n");
            }
        } else {
            // A null caller registers the fixed key "new-caller" and resets it to 0, so the whole
            // queue is printed. The registration stays after the call.
            caller = "new-caller";
            this.register(caller);
            this.setCursor(caller, 0);
            tempResult = this.peek(queueSize, caller);
            for (i = 0; i < queueSize; i++) {
                tuple = tempResult[i];
                rs.append(tuple.toString());
                rs.append("\n");
            }
        }
        return rs.toString();
    }

    /**
     * Sets the stored place holder index.
     *
     */
    public synchronized void setPHIndex(int newIndex) {
        // The value set here is overwritten by the next computeQueueSize.
        phIndex = newIndex;
    }

    /**
     * <b>This method should only be used internally; Do not call directly.</b>
     *
     * <p>
     * Sets queue contents as specified by the List parameter.
     */
    public synchronized void setTuples(List newTuples) {
        // Stores the given list itself. The size cache is rebuilt from it right away.
        contents = newTuples;

        // Recompute the cached queue size.
        computeQueueSize();
    }

    /**
     *
     * This method can be used to skip next tuple on the queue.
     *
     *
     */
    public synchronized void skip(Object customer) throws XATQueueException {
        int cursor = this.getCursor(customer);

        // Checks against the cached size and moves the cursor only. Nothing is read through
        // queueManager.
        if (cursor >= queueSize) {
            throw new XATQueueException("Not enough tuples to skip!");
        }
        this.setCursor(customer, this.getCursor(customer) + 1);
    }

    /**
     *
     * This method can be used to skip the next n tuples on the queue.
     *
     */
    public synchronized void skipN(int number, Object customer) throws XATQueueException {
        int cursor = this.getCursor(customer);

        // An oversized skip is refused whole rather than clamped.
        if (cursor + number > this.queueSize) {
            throw new XATQueueException("Not enough tuples to dequeue!");
        }

        this.setCursor(customer, this.getCursor(customer) + number);
    }
}
