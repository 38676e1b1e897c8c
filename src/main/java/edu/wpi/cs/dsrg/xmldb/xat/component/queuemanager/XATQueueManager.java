package edu.wpi.cs.dsrg.xmldb.xat.component.queuemanager;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPersistentQueueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueException;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager.StorageManager;
import edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager.exceptions.InvalidStorageManagerInstanceException;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

public final class XATQueueManager implements Serializable {

    /**
     * Static, so one value is shared by every instance. The constructor resets it.
     */
    private static long MEMORYTHRESHOLD; // memory threshold for the queue manager
    private static XATQueueManager queueManager = null; // The singleton Queue Manager
    private List queues; // List of PersistentQueues controlled by this Q Manager
    private Hashtable queueToPartitionMapping = null; // link the queue to a storage manager partition
    private Hashtable queueToSMMapping = null; // link the instance of a queue to the storage manager for it

    /**
     * Create a new M.Q.M. XATQueueManager instance. This should only ever be called once by the getQueueManager() method.
     */
    public XATQueueManager() {

        queueToSMMapping = new Hashtable();

        // Writes the shared static threshold, so creating any instance resets it for all.
        updateMemoryThreshold(); // get an updated copy of the memory threshold for this M.Q.M. instance

        queues = new ArrayList(); // list instance for XATPersistentQueues handled by this Queue Manager
        queueToPartitionMapping = new Hashtable(); // partitions for this Q.M.
    }

    /**
     * Add a queue to the Queue Manager. This should ONLY be called by the XATPersistentQueue instance method to register with this manager.
     *
     * @param queue
     *            XATPersistentQueue The Q to register with this M.Q.M.
     */
    public synchronized void addQueue(XATPersistentQueueImp queue) {

        // No duplicate check here. The enqueue, dequeue and peekLast paths call isRegistered
        // first.
        queues.add(queue);
    } // end of the addQueue method

    /**
     * Check the current memory status.
     * 
     * @return boolean Whether there is enough space for queuing a SINGLE tuple. (i.e. is available memory > memory threshold).
     */
    private synchronized boolean checkMemory() {

        // Until setMemoryThreshold gives another value, MEMORYTHRESHOLD is Long.MAX_VALUE, which
        // freeMemory() cannot exceed, so every non-empty enqueue takes the disk branch.
        if (Runtime.getRuntime().freeMemory() > MEMORYTHRESHOLD)
            return true;
        else
            return false;
    } // end of the checkMemory method

    /**
     * Dequeue a specified number of tuples from the specified queue. The removed tuples are returned.
     * 
     * @param queue
     *            XATPersistentQueue The Q to dequeue from.
     * @return XATTuple[] Array of the removed tuples. This method always returns a NEW array; never modifies arrays passed in.
     */
    public synchronized XATTuple[] dequeue(XATPersistentQueueImp queue, int number, Object customer) {

        String logMessage = "DEQUEUE: ";
        PlaceHolder ph;
        boolean readFromFile = false;

        // Unregistered queues are added on first use, so getNumQueues, getQueue and the totals
        // include them.
        if (!isRegistered(queue)) // make sure the queue is registered with the manager
            addQueue(queue);

        // dequeue the tuples and remove them from the queue
        int cursor = queue.getCursor(customer); // get the current position in the queue
        int newCursor = cursor;
        // Sized by the requested count before any widening, so it holds only the tuples from
        // cursor onward.
        XATTuple[] result = new XATTuple[number]; // the queues tuples from the specified started at position
        int rInd = 0;
        int phIndex = queue.getPHIndex(); // the index of the placeholder (if it does not exist it is set to -1).
        // Requests running past the end fail before the queue is touched.
        if (cursor + number > queue.getQueueSize()) {
            throw new XATQueueException("Not enough tuples to dequeue!");
        }

        // Layout of the contents list: indices below phIndex map one to one to queue positions.
        // The placeholder stands for its numTuples positions on disk, starting at phIndex.
        // Contents index phIndex + k holds position phIndex + numTuples + k - 1. Disk reads start
        // at the front of the partition, so a cursor strictly inside the disk range cannot be
        // served directly and reading restarts at the placeholder.
        if (phIndex >= 0 && cursor > phIndex) { // placeholder exists and
            if (cursor <= phIndex + ((PlaceHolder) queue.getContents().get(phIndex)).getNumTuples()) {
                // cursor points to an on disk partition!! will modify the number and position to dequeue, and read the on
                // disk partition!
                newCursor = phIndex;
                // Widen the read to cover the disk tuples skipped over. Example: phIndex 3, 5 on
                // disk, cursor 5, number 2 gives newCursor 3 and number 4. The two extra tuples
                // land only in fullResult.
                number += cursor - newCursor;
                System.out.println("Adjusted cursor and number to dequeue. (BAD)");
            }
        }

        int leftToRead = number;

        /*
         * This variable is used when we are in the case of a placeholder. It stores all the items traversed as well as the
         * results from disk or memory. 
         * That is because in this case, we MUST restore the queue on memory to [tuples_before, average_tuple, tuples_after] 
         * where [tuples_before, average_tuple, tuples_after] are the items that we read from the disk and memory.
         * In the case of NO placeholder, we can only preserve the items behind the cursor, i.e. just [tuples_after]
         */
        XATTuple[] fullResult = new XATTuple[number];
        int frInd = 0;

        if (queue.getPHIndex() < 0) {
            // No place holder!!
            for (int i = cursor; (i < queue.getContents().size()) && (leftToRead > 0); leftToRead--, i++, rInd++) {
                result[rInd] = (XATTuple) queue.getContents().get(i);
            }
            logMessage += result.length + " tuples read from main memory.";
        } else {
            // there are items on Disk!!!
            for (int i = newCursor; (i < phIndex) && (leftToRead > 0); leftToRead--, i++) {
                // read items from memory
                if (i >= cursor) {
                    result[rInd++] = (XATTuple) queue.getContents().get(i);
                }
                fullResult[frInd++] = (XATTuple) queue.getContents().get(i);
            }
            try {
                if (leftToRead > 0 && newCursor <= phIndex) {
                    // purge is true, so the tuples read leave the partition. The rewrite below
                    // must put them back into memory, or they drop out of the queue.
                    XATTuple[] tempResult = getFromFile(queue, leftToRead, true);
                    readFromFile = true;
                    for (int j = 0; j < tempResult.length; j++) {
                        // Disk tuple j sits at queue position phIndex + j. Only those at or past
                        // the caller's cursor belong in the result.
                        if ((phIndex + j) >= cursor) {
                            result[rInd++] = tempResult[j];
                        }
                        fullResult[frInd++] = tempResult[j];
                        leftToRead--;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // If the disk read fails, the placeholder's tuples are counted as consumed so the
                // loop below goes on with the in-memory tuples after it. Result slots that were
                // never filled stay null.
                leftToRead = leftToRead - ((PlaceHolder) queue.getContents().get(phIndex)).getNumTuples();
            }
            if (leftToRead > 0) {
                int i = Math.max(1, newCursor - phIndex - ((PlaceHolder) queue.getContents().get(phIndex)).getNumTuples() + 1);
                // Contents index phIndex + i holds tuples enqueued in memory after the spill.
                while ((leftToRead > 0) && ((phIndex + i) < queue.getContents().size())) {
                    result[rInd++] = (XATTuple) queue.getContents().get(phIndex + i);
                    fullResult[frInd++] = (XATTuple) queue.getContents().get(phIndex + i);
                    leftToRead--;
                    i++;
                }
            }
            // Reports the requested count, not how many tuples actually came from disk.
            logMessage += result.length + " tuples read from disk.";
        }

        // Rebuild the contents in this order: tuples before newCursor, then everything just read
        // in queue order, then the placeholder if disk tuples remain, then the untouched tail.
        if (readFromFile) {

            List newTuples = new ArrayList();
            for (int i = 0; i < newCursor; i++) {
                newTuples.add(queue.getContents().get(i));
            }

            for (int i = 0; i < fullResult.length; i++) {
                newTuples.add(fullResult[i]);
            }

            ph = (PlaceHolder) queue.getContents().get(phIndex);

            // newCursor + fullResult.length is the queue position just past the read. If it is
            // below phIndex + numTuples, part of the partition is still on disk and the
            // placeholder keeps that count. Example: phIndex 3, 5 on disk, newCursor 3, 4 read
            // leaves 5 - (7 - 3) = 1.
            if (newCursor + fullResult.length < phIndex + ph.getNumTuples()) {
                ph.setNumTuples(ph.getNumTuples() - (newCursor + fullResult.length - phIndex));
                newTuples.add(ph);
                // The placeholder now sits after the re-read block, so its index must follow it.
                queue.setPHIndex(newTuples.size() - 1);
                for (int i = phIndex + 1; i < queue.getContents().size(); i++) {
                    newTuples.add(queue.getContents().get(i));
                }
            } else {
                // All disk tuples were read. Copy the tail from the contents index of position
                // newCursor + fullResult.length. Example: phIndex 3, 2 on disk, newCursor 3, 4
                // read: position 7 is index 7 - 2 + 1 = 6.
                for (int i = newCursor + fullResult.length - ph.getNumTuples() + 1; i < queue.getContents().size(); i++) {
                    newTuples.add(queue.getContents().get(i));
                }
                // The placeholder is not copied into the new list, so the queue no longer has one.
                queue.setPHIndex(-1);
            }

            queue.setTuples(newTuples);

        }

        /* log the dequeue */
        FileWriter out = null;
        try {
            // Appends one line per dequeue to queue_history.txt in the working directory. An I/O
            // failure is only printed, and the dequeue still returns its tuples.
            out = new FileWriter("queue_history.txt", true);
            out.write(logMessage + "  -----> " + queue.getQueueLayout() + "\n");
            out.close();
        } catch (IOException e) {
            System.out.println(e);
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } // end of try-catch

        queue.cleanTuples();
        return result;

    } // end of the dequeue(XATPersistentQueue, int, Object) method

    /**
     * Dequeue the tuple at the head of the line (index 0) from the specified queue. The removed tuple is returned.
     * 
     * @param queue
     *            XATPersistentQueue The Q to dequeue from.
     * @return XATTuple Removed tuple.
     * @throws XATQueueException
     *             When an error occurs in dequeuing.
     */
    public synchronized XATTuple dequeue(XATPersistentQueueImp queue, Object customer) throws XATQueueException {

        // Element 0 is the tuple at the customer's cursor.
        XATTuple result = dequeue(queue, 1, customer)[0]; // use dequeue list method to perform

        return result;
    } // end of the dequeue(XATPersistentQueue, Object) method

    /**
     * Dequeue a specified number of tuples from the specified queue. The removed tuples are returned.
     * 
     * @param queue
     *            XATPersistentQueue The Q to dequeue from.
     * @return List The list of tuples that were dequeued from the specified queue.
     */
    public synchronized List dequeueN(XATPersistentQueueImp queue, int number, Object customer) {

        List result = new ArrayList();
        XATTuple[] tempResult = dequeue(queue, number, customer);

        for (int i = 0; i < tempResult.length; i++) {
            result.add(tempResult[i]);
        }

        return result;
    } // end of the dequeueN method

    /**
     * Enqueue a list of tuples onto the specified queue. Checks for available memory space before continuing.
     * 
     * @param queue
     *            XATPersistentQueue Queue instance.
     * @param tuples
     *            List The list of XATTuples.
     */
    public synchronized void enqueue(XATPersistentQueueImp queue, List tuples) {

        PlaceHolder ph;

        if (!isRegistered(queue)) // make sure the queue is registered with the manager
            addQueue(queue);

        if (checkMemory() || tuples.isEmpty()) { // is there room in memory?
            queue.addTuples(tuples);
        } else {
            // memory almost full - last resort is to send to disk
            sendToFile(queue, tuples);
            // A queue holds at most one placeholder. Later spills add to its count instead of
            // inserting another.
            if (queue.getPHIndex() > -1) { // PlaceHolder exists. Increment its value
                ph = (PlaceHolder) queue.getContents().get(queue.getPHIndex());
                ph.setNumTuples(ph.getNumTuples() + tuples.size());
            } else {
                // The first spill appends a new placeholder at the current end of the contents.
                ph = new PlaceHolder(tuples.size());
                queue.addTuple(ph);
            }
        }
    } // end of the enqueue(XATPersistentQueue, List) method

    /**
     * Enqueue a tuple onto the specified queue. Checks for available memory space before continuing.
     * 
     * @param queue
     *            XATPersistentQueue Queue instance.
     * @param tuple
     *            XATTuple The tuple.
     */
    public synchronized void enqueue(XATPersistentQueueImp queue, XATTuple tuple) {

        PlaceHolder ph;

        if (!isRegistered(queue)) // make sure the queue is registered with the manager
            addQueue(queue);

        if (checkMemory()) { // is there room in memory?
            queue.addTuple(tuple);
        } else {
            // memory almost full - last resort is to send to disk
            sendToFile(queue, (XATTupleImp) tuple);
            // Same placeholder rule as the list overload, counting one tuple.
            if (queue.getPHIndex() > -1) { // PlaceHolder exists. Increment its value
                ph = (PlaceHolder) queue.getContents().get(queue.getPHIndex());
                ph.setNumTuples(ph.getNumTuples() + 1);
            } else {
                ph = new PlaceHolder(1);
                queue.addTuple(ph);
            }
        }
    } // end of the enqueue(XATPersistentQueue, XATTuple) method

    /**
     * Enqueue an array of XATTuples onto the specified queue. Checks for available memory space before continuing.
     * 
     * @param queue
     *            XATPersistentQueue The queue to enqueue to.
     * @param tuples
     *            XATTuple[] The tuples to enqueue.
     */
    public synchronized void enqueue(XATPersistentQueueImp queue, XATTuple[] tuples) {

        PlaceHolder ph;
        XATTupleImp[] tempTuples = null;

        if (!isRegistered(queue)) // make sure the queue is registered with the manager
            addQueue(queue);

        if (checkMemory() || tuples.length == 0) { // is there room in memory?
            for (int i = 0; i < tuples.length; i++) {
                queue.addTuple(tuples[i]);
            }
        } else { // memory full, last resort is to send to disk
            // sendToFile takes XATTupleImp, so each tuple is cast. A tuple of another class throws
            // ClassCastException here, before anything is written.
            tempTuples = new XATTupleImp[tuples.length];
            for (int i = 0; i < tuples.length; i++) {
                tempTuples[i] = (XATTupleImp) tuples[i];
            }
            sendToFile(queue, tempTuples);
            // Same placeholder rule as the list overload, counting the array length.
            if (queue.getPHIndex() > -1) { // PlaceHolder exists. Increment its value
                ph = (PlaceHolder) queue.getContents().get(queue.getPHIndex());
                ph.setNumTuples(ph.getNumTuples() + tuples.length);
            } else {
                ph = new PlaceHolder(tuples.length);
                queue.addTuple(ph);
            }
        }
    } // end of the enqueue(XATPersistentQueue, XATTuple[]) method

    /**
     * Retrieve a number of tuples from the disk for the specified queue. If the number specified to retrieve is greater than the
     * number of Tuples on the disk, then only the tuples on the disk will be returned.
     * 
     * @param queue
     *            XATPersistentQueue The queue whose tuples are to be retrieved.
     * @param number
     *            int Number of tuples to retrieve.
     * @param purge
     *            boolean To purge afterwards or not.
     * @return XATTuple[] The array of tuples that were retrieved.
     * @throws InvalidStorageManagerInstanceException
     *             When no Storage Manager exists for the given queue.
     */
    public synchronized XATTuple[] getFromFile(XATPersistentQueueImp queue, int number, boolean purge)
            throws InvalidStorageManagerInstanceException {
        StorageManager sm = null;
        // Only sendToFile creates a storage manager, so this throws for a queue that never
        // spilled.
        if (queueToSMMapping == null || queueToSMMapping.containsKey(queue) == false
                || queueToSMMapping.get(queue) == null) {
            throw new InvalidStorageManagerInstanceException("No instance of Storage Manager for this queue's schema.");
        } else {
            sm = (StorageManager) queueToSMMapping.get(queue);
        }

        XATTuple[] result;
        int partitionNumber;

        // No partition yet means nothing on disk, so an empty array is returned.
        if (!queueToPartitionMapping.containsKey(queue))
            return new XATTuple[0];
        partitionNumber = ((Integer) queueToPartitionMapping.get(queue)).intValue();

        // First, check to see if other tuples are on the disk. If not, just return those that ARE on the disk
        if (number > sm.size(partitionNumber))
            number = (int) sm.size(partitionNumber);

        // Sized to the capped count.
        result = new XATTuple[number];

        try {
            result = sm.retrieveFromDisk(partitionNumber, number, purge);
        } catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
            throw new XATQueueException(e.toString());
        }

        return result;
    } // end of the getFromFile method

    /**
     * Get the current memory threshold for this M.Q.M. instance.
     * 
     * @return long Memory threshold.
     */
    public synchronized long getMemoryThreshold() {

        return MEMORYTHRESHOLD;
    } // end of the getMemoryThreshold method

    /*
     * Getters and Setters
     */
    /**
     * Get the total number of queues being handled by the Queue Manager.
     * 
     * @return int Number of queues.
     */
    public synchronized int getNumQueues() {

        return queues.size();
    } // end of the getNumQueues method

    /**
     * Return the queue currently at the specified index in the Queue Manager's queue list.
     * 
     * @param index
     *            int Index of the queue.
     * @return XATPersistentQueue The queue at the given index.
     */
    public synchronized XATPersistentQueueImp getQueue(int index) {

        return (XATPersistentQueueImp) queues.get(index);

    } // end of the getQueue method

    /**
     * Get the current Queue Manager instance. Only ever one instance of a Queue Manager allowed at a time. Use only this method to
     * get the Queue Manager, not the constructor.
     */
    public static XATQueueManager getQueueManager() {

        // Created on first call and returned to every later caller.
        synchronized (XATQueueManager.class) {
            if (queueManager == null)
                queueManager = new XATQueueManager();
        }
        return queueManager;
    } // end of the getQueueManager method

    /**
     * Get the total number of tuples currently being handled for ALL the queues on the disk.
     * 
     * @return int How many tuples are being handled.
     */
    public synchronized int getTotalOnDisk() {

        int total = 0;
        XATPersistentQueueImp currQ;
        PlaceHolder ph;

        for (int i = 0; i < queues.size(); i++) {
            currQ = (XATPersistentQueueImp) queues.get(i);
            if (currQ.getPHIndex() >= 0) { // some tuples have been placed on disk for the current queue
                // Sums only the placeholder counts; in-memory tuples are not included.
                ph = (PlaceHolder) currQ.getContents().get(currQ.getPHIndex());
                total += ph.getNumTuples();
            } // end of if some tuples are on disk
        } // end of the for loop

        return total;
    } // end of the getTotalOnDisk method

    /**
     * Get the total size of all the queues managed by this Queue Manager.
     * 
     * @return int Number of tuples in the current queue.
     */
    public synchronized int getTotalTuples() {

        int total = 0;
        XATPersistentQueueImp currQ;

        for (int i = 0; i < queues.size(); i++) {
            currQ = (XATPersistentQueueImp) queues.get(i);
            total += currQ.getQueueSize();
        }
        return total;
    } // end of the getTotalTuples method

    /**
     * Determine whether the (valid) specified queue is managed by this Queue Manager.
     * 
     * @param queue
     *            XATPersistentQueue The queue to check.
     * @return boolean Whether the queue is registered.
     */
    public synchronized boolean isRegistered(XATPersistentQueueImp queue) {

        boolean result = false;

        if (queues.contains(queue))
            result = true;

        return result;
    } // end of the isRegistered method

    /**
     * Return an array of the first specified number of elements in the queue, without removing them.
     * 
     * @param queue
     *            XATPersistentQueue The queue to peek in.
     * @param number
     *            int How many elements to return.
     * @return XATTuple[] Array of the tuples.
     */
    public synchronized XATTuple[] peek(XATPersistentQueueImp queue, int number, Object customer) {
        // Behaves exactly like dequeue with these arguments, including the disk read and the
        // rewrite of the queue's contents.
        return dequeue(queue, number, customer);
    } // end of the peek(XATPersistentQueue, int, Object) method

    /**
     * Return the first tuple in the queue, without removing it. This is typically the Tuple at the head of the queue (index 0).
     * 
     * @return XATTuple The first tuple in the queue.
     */
    public synchronized XATTuple peek(XATPersistentQueueImp queue, Object customer) {

        // Behaves exactly like dequeue(queue, customer).
        return dequeue(queue, customer);
    } // end of the peek method

    /**
     * Get the XATtuple at the TAIL of the specified queue.
     * 
     * @param queue
     *            XATPersistentQueue The Q to peek.
     * @return XATTuple Tuple at the end of the queue.
     */
    public synchronized XATTuple peekLast(XATPersistentQueueImp queue) {

        int number = 1;

        if (!isRegistered(queue)) // make sure the queue is registered with the manager
            addQueue(queue);

        // Reads only the last position. A cursor inside the disk range widens the read to start at
        // the placeholder, as in dequeue.
        int cursor = queue.getQueueSize() - 1; // position of the last tuple in the queue
        int newCursor = cursor;
        XATTuple[] result = new XATTuple[number]; // the queues tuples from the specified started at position
        int rInd = 0;
        int phIndex = queue.getPHIndex(); // the index of the placeholder (if it does not exist it is set to -1).
        // With number 1 and cursor at size - 1, the sum equals the size, so this test is false.
        if (cursor + number > queue.getQueueSize()) {
            throw new XATQueueException("Not enough tuples to dequeue!");
        }

        if (phIndex >= 0 && cursor > phIndex) { // placeholder exists and
            if (cursor <= phIndex + ((PlaceHolder) queue.getContents().get(phIndex)).getNumTuples()) {
                // cursor points to an on disk partition!! will modify the number and position to dequeue, and read the on
                // disk partition!
                newCursor = phIndex;
                number += cursor - newCursor;
            }
        }

        int leftToRead = number;

        /*
         * This variable is used when we are in the case of a placeholder. It stores all the items traversed as well as the
         * results from disk or memory. 
         * That is because in this case, we MUST restore the queue on memory to [tuples_before, average_tuple, tuples_after] 
         * where [tuples_before, average_tuple, tuples_after] are the items that we read from the disk and memory.
         * In the case of NO placeholder, we can only preserve the items behind the cursor, i.e. just [tuples_after]
         */
        XATTuple[] fullResult = new XATTuple[number];
        int frInd = 0;

        if (queue.getPHIndex() < 0) {
            // No place holder!!
            for (int i = cursor; (i < queue.getContents().size()) && (leftToRead > 0); leftToRead--, i++, rInd++) {
                result[rInd] = (XATTuple) queue.getContents().get(i);
            }
        } else {
            // there are items on Disk!!!
            for (int i = newCursor; (i < phIndex) && (leftToRead > 0); leftToRead--, i++) {
                // read items from memory
                if (i >= cursor) {
                    result[rInd++] = (XATTuple) queue.getContents().get(i);
                }
                fullResult[frInd++] = (XATTuple) queue.getContents().get(i);
            }
            try {
                if (leftToRead > 0 && newCursor <= phIndex) {
                    // Purges what it reads, so the rewrite below has to restore those tuples into
                    // memory.
                    XATTuple[] tempResult = getFromFile(queue, leftToRead, true);
                    System.out.println("Read from File: " + tempResult.length);
                    for (int j = 0; j < tempResult.length; j++) {
                        if ((phIndex + j) >= cursor) {
                            result[rInd++] = tempResult[j];
                        }
                        fullResult[frInd++] = tempResult[j];
                        leftToRead--;
                    }
                }
            } catch (Exception e) {
                System.out.println(e.toString());
                leftToRead = leftToRead - ((PlaceHolder) queue.getContents().get(phIndex)).getNumTuples();
            }
            if (leftToRead > 0) {
                int i = Math.max(1, newCursor - phIndex - ((PlaceHolder) queue.getContents().get(phIndex)).getNumTuples() + 1);
                while (leftToRead > 0) {
                    result[rInd++] = (XATTuple) queue.getContents().get(phIndex + i);
                    fullResult[frInd++] = (XATTuple) queue.getContents().get(phIndex + i);
                    leftToRead--;
                    i++;
                }
            }
        }

        // Rewrites when a placeholder exists, the read started at it and every tuple was read, as
        // dequeue does after a disk read.
        if (phIndex >= 0 && newCursor <= phIndex && frInd == fullResult.length && newCursor + fullResult.length >= phIndex) {

            List newTuples = new ArrayList();
            for (int i = 0; i < newCursor; i++) {
                newTuples.add(queue.getContents().get(i));
            }

            for (int i = 0; i < fullResult.length; i++) {
                newTuples.add(fullResult[i]);
            }

            PlaceHolder ph = (PlaceHolder) queue.getContents().get(phIndex);

            if (newCursor + fullResult.length < phIndex + ph.getNumTuples()) {
                ph.setNumTuples(ph.getNumTuples() - (newCursor + fullResult.length - phIndex));
                newTuples.add(ph);
                queue.setPHIndex(newTuples.size() - 1);

                for (int i = phIndex + 1; i < queue.getContents().size(); i++) {
                    newTuples.add(queue.getContents().get(i));
                }
            } else {
                for (int i = newCursor + fullResult.length - ph.getNumTuples() + 1; i < queue.getContents().size(); i++) {
                    newTuples.add(queue.getContents().get(i));
                }
                queue.setPHIndex(-1);
            }

            queue.setTuples(newTuples);
        }

        // Element 0 is the tuple at the last position.
        return result[0];
    }

    /**
     * Return a list of the first specified number of elements in the queue, without removing them.
     * 
     * @param queue
     *            XATPersistentQueue The queue to peek in.
     * @param number
     *            int How many elements to return.
     * @return List The list of the tuples.
     */
    public synchronized List peekN(XATPersistentQueueImp queue, int number, Object customer) {

        // Behaves exactly like dequeueN with these arguments.
        return dequeueN(queue, number, customer);
    } // end of the peekN method

    /**
     * Write out the queues.
     */
    public synchronized void printQueues() {

        for (int i = 0; i < queues.size(); i++) {
            System.out.println(queues.get(i).toString());
        }
    }

    /**
     * Remove a valid queue from the Queue Manager.
     * 
     * @param queue
     *            XATPersistentQueue The queue to remove.
     */
    public synchronized void removeQueue(XATPersistentQueueImp queue) {

        queues.remove(queue);
    } // end of the removeQueue method

    /**
     * Write the tuples to the storage manager partition assigned to the queue.
     * 
     * @param queue
     *            XATPersistentQueue The queue.
     * @param tuples
     *            XATTupleImp[] The tuples to write to disk.
     */
    public synchronized void sendToFile(XATPersistentQueueImp queue, XATTupleImp[] tuples) {

        int partitionNumber = 0;

        if (queueToPartitionMapping.containsKey(queue))
            partitionNumber = ((Integer) queueToPartitionMapping.get(queue)).intValue();
        else {
            // The first spill for a queue picks a random partition number not held by any other
            // queue. The mapping then keeps the queue on that partition for later spills and
            // reads.
            Random rand = new Random();
            do {
                partitionNumber = Math.abs(rand.nextInt());
            } while (queueToPartitionMapping.containsValue(new Integer(partitionNumber)) == true);
            queueToPartitionMapping.put(queue, new Integer(partitionNumber));
        }

        // Recreated if missing, so the lookups below never hit a null table.
        if (queueToSMMapping == null) {
            queueToSMMapping = new Hashtable();
        }

        StorageManager sm = null;
        if (queueToSMMapping.containsKey(queue) == false) {
            // The first spill seeds the queue's StorageManager from tuples[0], so that call needs
            // at least one tuple.
            sm = new StorageManager(tuples[0]);
            queueToSMMapping.put(queue, sm);
        } else {
            sm = (StorageManager) queueToSMMapping.get(queue);
        }

        try {
            sm.saveToDisk(partitionNumber, tuples);
        } catch (Exception e) {
            e.printStackTrace();
            throw new XATQueueException(e.toString());
        }
    } // end of the sendToFile(XATPersistentQueue, XATTupleImp[]) method

    /**
     * Write the tuples to the specified queue.
     * 
     * @param queue
     *            XATPersistentQueue Queue instance.
     * @param tuples
     *            List The list of XATTuples.
     */
    public synchronized void sendToFile(XATPersistentQueueImp queue, List tuples) {

        XATTupleImp[] tupleArray = new XATTupleImp[tuples.size()];

        for (int i = 0; i < tuples.size(); i++) {
            tupleArray[i] = (XATTupleImp) tuples.get(i);
        }
        sendToFile(queue, tupleArray);
    } // end of the sendToFile(XATPersistentQueue, List) method

    /**
     * Send a SINGLE tuple to disk. Used when memory has reached capacity. The storage location is specified by the queue
     * parameter.
     * 
     * @param queue
     *            XATPersistentQueue The queue.
     * @param tuple
     *            XATTuple The tuple to write to disk.
     */
    public synchronized void sendToFile(XATPersistentQueueImp queue, XATTupleImp tuple) {

        XATTupleImp[] tuples = { tuple };
        sendToFile(queue, tuples);

    } // end of the sendToFile(XATPersistentQueue, XATTupleImp) method

    /**
     * Set the current memory threshold for this M.Q.M. instance.
     */
    public synchronized void setMemoryThreshold(long newThreshold) {

        MEMORYTHRESHOLD = newThreshold;
    } // end of the setMemoryThreshold method

    /**
     * Set the lit of queues to this Queue Manages's list.
     * 
     * @param newQueues
     *            List The new list of queues.
     */
    public synchronized void setQueues(List newQueues) {

        queues = newQueues;
    } // end of the setQueues method

    /**
     * Update the current memory threshold for this M.Q.M. instance.
     */
    public synchronized void updateMemoryThreshold() {

        MEMORYTHRESHOLD = Long.MAX_VALUE;
    } // end of the updateMemoryThreshold method

} // end of the M.Q.M. class
