package edu.wpi.cs.dsrg.xmldb.xat.common.dag;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataSourceImp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The common part of the queues: contents, owners, customers and their cursors, names, schemas and
 * flags. The subclasses decide how tuples are stored, read and cleaned.
 *
 * <p>
 * The first customer to register is kept apart as the cached customer, with its cursor in
 * cachedCursor (when it unregisters, another customer takes its place); every further customer has
 * an XATQueueCursor in customerMap.
 */
public abstract class XATQueueImp extends XATDataSourceImp implements XATQueue {
    /** Consumed tuples are removed only once the cursors have passed this many. */
    protected int CLEANTHRESHOLD = 100;

    protected List contents = new ArrayList();

    protected Map customerMap = new HashMap();

    protected Object cachedCustomer;

    protected int cachedCursor;

    /**
     * The smallest cursor in customerMap. With customerMap empty it is 0, or whatever the subclass
     * keeps there (the memory queue follows its one customer's cursor).
     */
    protected int minCursor;

    protected long totalEnqueued;

    protected long totalDequeued;

    protected int queueNumber;

    protected List queueOwners = new ArrayList();

    protected int queueID;

    /** An unnamed queue has the empty name; callers test getQueueName().length() and equals. */
    protected String queueName = "";

    protected XATQueueSchema schema;

    protected ArrayList schemas = new ArrayList();

    protected boolean oldBoxInput;

    protected int boxInputQID;

    protected boolean initialized;

    protected boolean finalQueue;

    /** totalEnqueued when the current result was last cleared. */
    protected long resultMark;

    public XATQueueImp() {
        super();
    }

    /**
     * DEQUEUED_TUPLE_COUNT: how many tuples the reading operator takes in its current run.
     */
    protected void setDefaultProperties() {
        super.setDefaultProperties();
        addProperty("DEQUEUED_TUPLE_COUNT", "0");
    }

    /**
     * TUPLE_COUNT: the tuples on the queue, as the execution controller records it.
     */
    protected void setDefaultStatistics() {
        addStatistic("TUPLE_COUNT");
    }

    public XATQueueImp(Object owner) {
        this();
        queueOwners.add(owner);
    }

    public XATQueueImp(Object owner, String queueName) {
        this(owner);
        this.queueName = queueName;
    }

    public void addNewOwner(Object newOwner) {
        queueOwners.add(newOwner);
    }

    public void setQueueOwner(Object newOwner) {
        queueOwners.add(newOwner);
    }

    public boolean isOwner(Object owner) {
        return queueOwners.contains(owner);
    }

    public void removeOwner(Object owner) {
        queueOwners.remove(owner);
    }

    public List getQueueOwner() {
        return queueOwners;
    }

    public synchronized void register(Object customer) {
        if (isRegistered(customer))
            return;
        if (cachedCustomer == null) {
            cachedCustomer = customer;
            cachedCursor = 0;
        } else {
            customerMap.put(customer, new XATQueueCursor(0));
            minCursor = 0;
        }
    }

    public synchronized boolean isRegistered(Object customer) {
        return (cachedCustomer != null && cachedCustomer == customer) || customerMap.containsKey(customer);
    }

    public synchronized void unregister(Object customer) throws XATQueueException {
        if (cachedCustomer != null && cachedCustomer == customer) {
            cachedCustomer = null;
            cachedCursor = 0;
            // A null cachedCustomer means no customer at all (cleanTuples then drops every tuple),
            // so another customer, if any, takes the cached place with its cursor.
            if (!customerMap.isEmpty()) {
                cachedCustomer = customerMap.keySet().iterator().next();
                cachedCursor = ((XATQueueCursor) customerMap.remove(cachedCustomer)).getCursor();
            }
        } else if (customerMap.remove(customer) == null) {
            throw new XATQueueException("Customer is not registered: " + customer);
        }
        updateMinCursor();
    }

    public synchronized List getQueueCustomer() {
        List customers = new ArrayList();
        if (cachedCustomer != null)
            customers.add(cachedCustomer);
        customers.addAll(customerMap.keySet());
        return customers;
    }

    /**
     * @return the cursor of the customer; 0 for a customer that has not registered.
     */
    public synchronized int getCursor(Object customer) {
        if (cachedCustomer != null && cachedCustomer == customer)
            return cachedCursor;
        XATQueueCursor cursor = (XATQueueCursor) customerMap.get(customer);
        return cursor == null ? 0 : cursor.getCursor();
    }

    public int getCustCursor(Object customer) {
        return getCursor(customer);
    }

    public synchronized void setCursor(Object customer, int cursor) {
        register(customer);
        if (cachedCustomer == customer) {
            cachedCursor = cursor;
            return;
        }
        ((XATQueueCursor) customerMap.get(customer)).setCursor(cursor);
        updateMinCursor();
    }

    private void updateMinCursor() {
        int min = Integer.MAX_VALUE;
        for (Iterator it = customerMap.values().iterator(); it.hasNext();)
            min = Math.min(min, ((XATQueueCursor) it.next()).getCursor());
        minCursor = customerMap.isEmpty() ? 0 : min;
    }

    public synchronized void increaseCursor(int value) {
        cachedCursor += value;
    }

    /**
     * @return the number of tuples the customer has not read yet.
     */
    public synchronized int getQueueSize(Object customer) {
        return getQueueSize() - getCursor(customer);
    }

    public List getContents() {
        return contents;
    }

    public List getTuples() {
        return contents;
    }

    public synchronized void addTuple(Object tuple) {
        contents.add(tuple);
    }

    public synchronized void addTuples(List tuples) {
        contents.addAll(tuples);
    }

    public synchronized void removeAllTuples() {
        contents.clear();
        cachedCursor = 0;
        for (Iterator it = customerMap.values().iterator(); it.hasNext();)
            ((XATQueueCursor) it.next()).setCursor(0);
        minCursor = 0;
    }

    public synchronized int size() {
        return contents.size();
    }

    /**
     * @return the tuples enqueued since the last clearCurrentResult that are still on the queue,
     *         one a line.
     */
    public synchronized String getCurrentResult() {
        int n = (int) Math.min(contents.size(), totalEnqueued - resultMark);
        StringBuffer result = new StringBuffer();
        for (int i = contents.size() - n; i < contents.size(); i++)
            result.append(contents.get(i)).append('\n');
        return result.toString();
    }

    public synchronized void clearCurrentResult() {
        resultMark = totalEnqueued;
    }

    public void setQueueID(int queueID) {
        this.queueID = queueID;
    }

    public int getQueueID() {
        return queueID;
    }

    public String getQueueName() {
        return queueName;
    }

    public void setQueueName(String queueName) {
        this.queueName = queueName;
    }

    public int getQueueNumber() {
        return queueNumber;
    }

    public void setQueueNumber(int queueNumber) {
        this.queueNumber = queueNumber;
    }

    public XATQueueSchema getSchema() {
        return schema;
    }

    public void setSchema(XATQueueSchema schema) {
        this.schema = schema;
    }

    public XATQueueSchema getSchema(int n) {
        return (XATQueueSchema) schemas.get(n);
    }

    public ArrayList getSchemas() {
        return schemas;
    }

    public void addSchema(XATQueueSchema schema) {
        schemas.add(schema);
    }

    public void setSchemas(ArrayList schemas) {
        this.schemas = schemas;
    }

    public void setOldBoxInput(boolean val) {
        oldBoxInput = val;
    }

    public boolean isOldBoxInput() {
        return oldBoxInput;
    }

    public int getBoxInputQID() {
        return boxInputQID;
    }

    public void setBoxInputQID(int inputQID) {
        boxInputQID = inputQID;
    }

    public boolean initialized() {
        return initialized;
    }

    public void setInitialized(boolean flag) {
        initialized = flag;
    }

    public void setAsFinalQueue(boolean value) {
        finalQueue = value;
    }

    public boolean isFinalQueue() {
        return finalQueue;
    }

    public String toString() {
        return "Queue " + queueNumber + (queueName == null || queueName.length() == 0 ? "" : " " + queueName) + ": " + size() + " tuples";
    }
}
