package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATDag;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATPropertiesImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryplangenerator.QueryPlanGenerator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * One query plan of the system: the plan built by its query plan generator
 * from the &lt;QueryPlan&gt; entry of the configuration, and the properties
 * of that entry. The plan travels with the DistributionConfiguration to every
 * query processor.
 */
public class QueryPlan extends XATPropertiesImp implements Serializable {

    /**
     * The number of this plan; every node of the plan gets it as tree id.
     */
    private int treeID;

    /**
     * The generator is only needed where the plan is built (the manager).
     */
    private transient QueryPlanGenerator generator;

    /**
     * The plan.
     */
    private XATDag dag;

    public QueryPlan(int treeID) {
        super();
        this.treeID = treeID;
    }

    protected void setDefaultProperties() {
        super.setDefaultProperties();
        addProperty("QUERY_ID", "0");
    }

    /**
     * Any property of the &lt;QueryPlan&gt; entry is kept.
     */
    public void setProperty(String name, String value) throws Exception {
        setNewPropertyValue(name, value);
    }

    public void setQueryPlanGenerator(QueryPlanGenerator gen) {
        this.generator = gen;
    }

    /**
     * Builds the plan through the generator and marks the plan (property
     * TREE_ID) and every node with the tree id of this plan.
     */
    public void generateQueryPlan() throws Exception {
        dag = (XATDag) generator.makeQueryPlan();
        dag.setProperty("TREE_ID", String.valueOf(treeID));
        XATNode[] nodes = dag.convertToArray();
        for (int i = 0; i < nodes.length; i++)
            nodes[i].setTreeID(String.valueOf(treeID));
    }

    public XATDag getQueryPlan() {
        return dag;
    }

    public int getTreeID() {
        return treeID;
    }

    /**
     * Numbers the operators of the plan, from start on, in the order of
     * convertToArray. The number is both the OBJECT_ID property and the
     * operator id.
     *
     * @return the next free number
     */
    public int numberQueryPlanOperators(int start) throws Exception {
        int id = start;
        XATNode[] nodes = dag.convertToArray();
        for (int i = 0; i < nodes.length; i++) {
            XATStreamOperator operator = (XATStreamOperator) nodes[i].getOperator();
            operator.setProperty("OBJECT_ID", Integer.toString(id));
            operator.setOperatorID(id);
            id++;
        }
        return id;
    }

    /**
     * Numbers the states of the operators of the plan, from start on.
     *
     * @return the next free number
     */
    public int numberQueryPlanStates(int start) {
        int id = start;
        XATNode[] nodes = dag.convertToArray();
        for (int i = 0; i < nodes.length; i++)
            id = ((XATStreamOperator) nodes[i].getOperator()).setStateID(id);
        return id;
    }

    /**
     * Numbers the queues of the plan (the input and output queues of its
     * operators, each once), from start on.
     *
     * @return the next free number
     */
    public int numberQueryPlanQueues(int start) {
        int id = start;
        ArrayList numbered = new ArrayList();
        XATNode[] nodes = dag.convertToArray();
        for (int i = 0; i < nodes.length; i++) {
            XATStreamOperator operator = (XATStreamOperator) nodes[i].getOperator();
            ArrayList queues = new ArrayList();
            Iterator in = operator.getInputQueues();
            while (in.hasNext())
                queues.add(in.next());
            Iterator out = operator.getOutputQueues();
            while (out.hasNext())
                queues.add(out.next());
            for (int q = 0; q < queues.size(); q++) {
                XATQueue queue = (XATQueue) queues.get(q);
                if (queue == null || containsQueue(numbered, queue))
                    continue;
                queue.setQueueID(id++);
                numbered.add(queue);
            }
        }
        return id;
    }

    private boolean containsQueue(ArrayList list, Object queue) {
        for (int i = 0; i < list.size(); i++)
            if (list.get(i) == queue)
                return true;
        return false;
    }

    public String toString() {
        String ret = "Query Plan " + treeID + " (QUERY_ID " + getProperty("QUERY_ID") + ")\n";
        if (dag != null)
            ret += dag.toString() + "\n";
        return ret;
    }
}
