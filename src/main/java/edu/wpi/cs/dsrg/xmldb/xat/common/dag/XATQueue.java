package edu.wpi.cs.dsrg.xmldb.xat.common.dag;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.LightWeightQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * This interface specfies the basic functionality of an XATQueue which is all it should know how to
 * do (e.g. dequeue/enqeueu/peek/peekN) regardless of the base data structure (which could be any
 * structure depending on the performance of the particular algorithm).
 *
 * <p>
 * Example implementations are XATMemoryQueueImp (the base data structure is a List) and
 * XATPersistentQueueImp (the base data structure is a BDB Database).
 *
 */
public interface XATQueue extends XATDataSource {

    /**
     * This method is used to add a new customer to this XATQueue's customer list and grant it
     * persmision to access the contents of this XATQueue.
     *
     * @param newCustomer is the new customer to be added to this XATQueue's customer list.
     */
    void addNewOwner(Object newCustomer);

    /**
     * This method is used to add a new XATTuple to this XATQueue.
     *
     * @param tuple is the XATTuple to be added to this XATQueue's tuple list.
     */
    void addTuple(Object tuple);

    /**
     * This method is used to add many new XATTuple objects to this XATQueue.
     *
     * @param tuples is the list of XATTuple objects to be added to this XATQueue's tuple list.
     */
    void addTuples(List tuples);

    /**
     * This method removes all consumed tuples. (All tuples whose index is less than the minimum
     * offset accross all customers and less than the cached cursor offset)
     */
    void cleanTuples();

    /**
     * A convenience method that dequeues the tuple(s) at the specified position.
     *
     * @param number is the number denoting how many tuples at the end of the XATQueue you would like
     *               to retrieve.
     * @return the retrieved tuple(s) stored in an XATTuple array.
     */
    XATTuple[] dequeue(int number, Object customer);

    /**
     * This method dequeues the first tuple in the queue.
     *
     * @return the removed tuple
     */
    XATTuple dequeue(Object customer);

    /**
     * This method dequeues the first number tuples in the queue.
     *
     * @return the removed tuple(s)
     */
    List dequeueN(int number, Object customer);

    /**
     * A convenience method that enqueues tuple(s) at the end of the specified queue. If the tuple(s)
     * specified are not XATTuple objects the method would create a new bag of tuple object with the
     * tuple objects as the value of the tuple.
     *
     * @param newTuples are the XATTuple objects we would like to put into this queue.
     */
    void enqueue(List newTuples, Object provider);

    /**
     * A convenience method that enqueues tuple(s) at the end of the specified queue. If the tuple(s)
     * specified are not XATTuple objects the method would create a new bag of tuple object with the
     * tuple objects as the value of the tuple.
     *
     * @param newTuple is the XATTuple object we would like to put into this queue.
     */
    void enqueue(XATTuple newTuple, Object provider);

    /**
     * A convenience method that enqueues tuple(s) at the end of the specified queue. If the tuple(s)
     * specified are not XATTuple objects the method would create a new bag of tuple object with the
     * tuple objects as the value of the tuple.
     *
     * @param newTuples are the XATTuple objects we would like to put into this queue.
     */
    void enqueue(XATTuple[] newTuples, Object provider);

    /**
     * Returns a list containing all the tuples in this XATQueue.
     *
     * @return the list of tuples in this XATQueue.
     */
    List getContents();

    /**
     * This method gets the current cached cursor position associated with this queue.
     *
     * @param customer is the customer whose corresponding address is requested.
     * @return an int denoting the position of the cached cursor in the queue.
     * @throws NullPointerException if caller is null.
     */
    int getCursor(Object customer);

    /**
     * This method gets the cusetomer's position in the queue.
     *
     * @param customer is the customer whose corresponding address is requested.
     * @return int denoting the cursor position of the given customer.
     * @throws NullPointerException if customer is null.
     */
    int getCustCursor(Object customer);

    /**
     * This method gets a light weight query object.
     */
    LightWeightQueryObject getLightWeightQueryObject();

    /**
     * This method is used to obtain access to the XATQueue's customer list.
     *
     * @return a list of the customers to this XATQueue object.
     */
    List getQueueCustomer();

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
    String getQueueLayout();

    /**
     * <b>This method should only be used internally; Do not call directly.</b> This is used in case
     * there are pre-defined queues in systems and the xql creators need to tell the system which
     * root and para queues are going to connect the defined queues together.
     *
     * @param queueName The queue id to set.
     */
    public void setQueueID(int queueName);

    /**
     * This method is used to obtain access to the XATQueue's ID.
     *
     * @return an Integer for the ID of the class.
     */
    int getQueueID();

    /**
     * Returns the name of this queue.
     *
     * @return the string name of this queue.
     */
    String getQueueName();

    /**
     * <b>This method should only be used internally; Do not call directly.</b>
     *
     * <p>
     * Gets the current cached result associated with this queue saved in a file. This is used so only
     * last time's result needs to be shipped to the box who want this as its input.
     *
     * @return the name of the file which contains the current result stored.
     */
    public String getCurrentResult();

    /**
     * This method clears the current result associated with this queue.
     */
    public void clearCurrentResult();

    /**
     * This method is used to obtain access to the XATQueue's ID. by getQueueID doesn't work here. The
     * reason is that no getXXX methods work after object is inserted into SharedDocs, which is
     * minidom.
     *
     * @return an Integer for the ID of the class.
     */
    int getQueueNumber();

    /**
     * This method is used to obtain access to the XATQueue's owner list.
     *
     * @return a list of all of the XATQueue's owner information.
     */
    List getQueueOwner();

    /**
     * This method returns the size of this queue.
     *
     */
    int getQueueSize();

    /**
     * This method returns the number of tuples in the indicated customer's view of the XATQueue.
     * Returns 0 if the list is null or empty. This method is used so a customer can obtain information
     * about the size of this XATQueue object.
     *
     * @param customer is the name of the XATQueue object.
     * @return an integer denoting the size of the XATQueue from the customer's point of view.
     * @throws NullPointerException if caller is null.
     */
    int getQueueSize(Object customer);

    /**
     * Returns the schema of this queue.
     *
     * @return the schema of this queue.
     */
    public XATQueueSchema getSchema();

    /**
     * Overload of getSchema() that selects by a queue number.
     */
    public XATQueueSchema getSchema(int queueNumb);

    /**
     * Returns the schemas as an ArrayList. setSchemas and addSchema are the matching setters.
     */
    public ArrayList getSchemas();

    /**
     * This method returns a reference that allows you to perform operations on the tuple list of this
     * XATQueue.
     *
     * @return the list of tuples in this XATQueue.
     */
    public List getTuples();

    /**
     * This method increases the cursor by the given value.
     *
     * @param value the amount to increase the cursor by.
     */
    void increaseCursor(int value);

    /**
     * Inserts the specified tuple at the specified location in this queue.
     *
     * @param position is the index denoting where you would like to add it. Should be >= 0. Throws
     *                 ArrayIndexOutOfBoundsException for illegal positions.
     * @param provider
     * @param tuple    is the XATTuple you would like to insert into this queue.
     * <p>
     * `Should throw` IndexOutOfBoundsException The tuple to insert must be empty or a XATTuple
     * object.
     */
    void insertTuple(int position, XATTuple tuple, Object provider);

    /**
     * This algorith may not be terribly efficient, but usually there won't be many owners, so just
     * looking at every item in the owners list is the easiest implementation.
     *
     * @param newOwner
     * @return boolean value determining whether newOwner is an actual owner of this queue
     * @throws NullPointerException if customer is null.
     */
    boolean isOwner(Object newOwner);

    /**
     * This method determines whether a customer has an entry in the hash map. This lets us know if the
     * customer is valid.
     *
     * @return a boolean which is true if there is a registration for the provided customer.
     * @throws NullPointerException if customer is null.
     */
    boolean isRegistered(Object customer);

    /**
     * Returns an array of XATTuple objects from this queue, without later consumption, and without
     * advancing the cursor pos.
     *
     * @param number is the number denoting how many tuples at the end of the XATQueue you would like
     *               to retrieve.
     * @param caller is the customer whose location in the queue we would like to access
     * @return the retrieved tuple(s) stored in an XATTuple array.
     * @throws java.lang.IndexOutOfBoundsException
     */
    XATTuple[] peek(int number, Object caller);

    /**
     * Returns the next XATTuple object from this queue, without later consumption, and without
     * advancing the cursor pos.
     *
     * @param caller is the customer whose location in the queue we would like to access
     * @return XATTuple retrieved.
     * @throws java.lang.IndexOutOfBoundsException
     */
    XATTuple peek(Object caller) throws XATQueueException;

    /**
     * Returns a list of XATTuple objects from this queue, without later consumption, and without
     * advancing the cursor pos.
     *
     * @param number is the number denoting how many tuples at the end of the XATQueue you would like
     *               to retrieve.
     * @param caller is the customer whose location in the queue we would like to access
     *
     * @return the retrieved tuple(s) stored in a list.
     * @throws java.lang.IndexOutOfBoundsException
     */
    List peekN(int number, Object caller);

    /**
     * Returns the XATTuple object after cursor. It does not advance the cursor pos.
     *
     * @param number the offset from the current cursor pos.
     * @param caller determines whose cursor pos is effected.
     * @return the XATTuple at the cursor pos offset by number.
     * @throws NullPointerException if caller is null.
     */
    XATTuple peekNthTuple(int number, Object caller);

    /**
     * A display method for displaying the entire content of the queue.
     *
     * @param caller is the customer whose location in the queue we would like to access
     * @return the string version of this xat queue appropriate for that caller.
     */
    String printContent(Object caller);

    /**
     * This method determines whether newOwner has an entry in the hash map. If there is no entry, a
     * new entry is added. This lets Customer know that it has a valid customer. This does the same
     * thing as addNewOwner.
     *
     * @param newOwner
     */
    void register(Object newOwner);

    /**
     * This method removes all of the tuples from the contents member variable.
     */
    void removeAllTuples();

    /**
     * This method removes a customer from the customers list and removes the corresponding ID--cursor
     * pair from the hash map. Throws a NoSuchElementException if doesn't exist.
     *
     * @param owner
     */
    void removeOwner(Object owner);

    /**
     * Changes the position of the cursor of the given customer.
     *
     * @param cursor to set to
     */
    void setCursor(Object customer, int cursor);

    /**
     * This method sets the name of the queue.
     *
     * @param queue The name to set.
     */
    void setQueueName(String queue);

    /**
     * This method is used to set the id of the queue
     *
     * @param queueNumber The new id of the queue.
     */
    void setQueueNumber(int queueNumber);

    /**
     * This method is used to set the boolean value determining whether a currently being enqued result
     * exists as a file. This representation should be used if some other node wants to query it.
     *
     */
    void setOldBoxInput(boolean val);

    /**
     * This method is used to get whether a currently being enqued result exists as a file. This
     * representation should be used if some other node wants to query it.
     *
     * @return a boolean which determines if the serialized version of this queue exists.
     */
    boolean isOldBoxInput();

    /**
     * Get the input queue id in the same entity layer. Usually it equals the queueNumber of queue
     * except those shared queue. queueNumber excludes the nodeCode offset.
     */
    public int getBoxInputQID();

    /**
     * Sets the input queue id if different from queueNumber of queue.
     *
     * @param inputQID
     */
    public void setBoxInputQID(int inputQID);

    /**
     * Read side of setInitialized.
     */
    boolean initialized();

    void setInitialized(boolean flag);

    /**
     * This method is used to add a new cursor pos to an XATQueue. Every cursor pos must have a
     * corresponding customer name
     *
     * @param newCustomer is the name of the XATQueue object.
     */
    void setQueueOwner(Object newCustomer);

    /**
     * <b>This method should only be used internally; Do not call directly.</b>
     *
     * <p>
     * This is used in case there are pre-defined node in systems and the xql creators need to tell the
     * system which root and para tables are going to connect the defined queues together
     *
     * @see XATQueueSchema
     */
    public void setSchema(XATQueueSchema schema);

    /**
     * Single-schema counterpart of setSchemas.
     */
    public void addSchema(XATQueueSchema schema);

    public void setSchemas(ArrayList schemas);

    /**
     * Sets a particular property of this object (Probably at construction time) with a string value
     * that corresponds to it.
     *
     * @param name
     * @param value
     */
    public void setProperty(String name, String value) throws Exception;

    /**
     * @see edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataSource#setTuples(java.util.List)
     */
    public void setTuples(List newTuples);

    /**
     * Returns the number of elements in this list. If this list contains more than Integer.MAX_VALUE
     * elements, returns Integer.MAX_VALUE.
     *
     * @return the number of elements in this list.
     */
    int size();

    /**
     * Skips the next XATTuple object in this queue by advancing the cursor pos of the caller.
     *
     * @param caller is the customer whose location in the queue we would like to access
     */
    void skip(Object caller) throws XATQueueException;

    /**
     * Skips the next number XATTuple objects in this queue by advancing the cursor pos of the caller.
     *
     * @param number
     * @param caller is the customer whose location in the queue we would like to access
     */
    void skipN(int number, Object caller) throws XATQueueException;

    /**
     * Returns a string representation of this list.
     *
     * @return a string representation of this list.
     */
    String toString();

    /**
     * Removes a customer from the customers list and removes the corresponding ID--cursor pos pair
     * from the hash map. Throws a NoSuchElementException if doesn't exist.
     *
     * @param customer
     * @throws XATQueueException
     */
    void unregister(Object customer) throws XATQueueException;

    /**
     * Marks whether this queue is the final queue.
     *
     * @param value
     */
    void setAsFinalQueue(boolean value);

    /**
     * Read side of setAsFinalQueue.
     */
    boolean isFinalQueue();

}
