package edu.wpi.cs.dsrg.xmldb.xat.common.dag;

import diva.graph.modular.Node;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNodeImp;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.Set;

/**
 * This class is a data structure designed for query optimization. You can
 * put it into a DAG to indicate that it is dependent on some other node of the
 * DAG
 */
public class DagNodeImp extends XATNodeImp implements DagNode, Serializable {

    /**
     * This field is transient, so the visual node is not serialized. A deserialized node has null
     * here until setVisualObject is called.
     */
    protected transient Node _visualObject = null;

    /* This boolean variable helps traversal of the DAG. */
    boolean visited = false;

    /**
     * Append a parent to this DagNode
     * 
     * @param newParent
     *                The parent node to add
     */
    @Override
    public void addParent(XATNode newParent) {
        // A parent that is already present is ignored, so addParent never stores the same parent
        // twice.
        if (!parent.contains(newParent)) {
            parent.add(newParent);
        }
    }

    /**
     * Delete a parent from this direct node
     * 
     * @param removeParent
     *                The parent to remove
     */
    @Override
    public void deleteParent(XATNode removeParent) {
        parent.remove(removeParent);
    }

    /**
     * Remove all the parents of this node
     */
    @Override
    public void deleteAllParents() {
        parent.clear();
    }

    /**
     * Get a certain parent of this node
     * 
     * @param id
     *                The integer containing the id of the parent you are
     *                getting.
     * @return The parent
     */
    @Override
    public DagNode getParent(int id) {
        // The cast requires the stored parent to be a DagNode, although addParent and setParent
        // accept any XATNode.
        return (DagNode) parent.get(id);
    }

    /**
     * Get all the parents of this node
     * 
     * @return The iterator containing all the parents of this node
     */
    @Override
    public Iterator getParents() {
        return parent.iterator();
    }

    /**
     * Get the number of parents of this node
     * 
     * @return The number of parents of this node
     */
    @Override
    public int getParentsSize() {
        return parent.size();
    }

    /**
     * Get the node associated with this DagNode, if any.
     * 
     * @return The node
     */
    @Override
    public Node getVisualObject() {
        return _visualObject;
    }

    /**
     * Set a certain parent of this node
     * 
     * @param id
     *                Contains the id of the parent you are setting
     * @param newParent
     *                The parent node
     */
    @Override
    public void setParent(int id, XATNode newParent) {
        // Unlike addParent, this has no duplicate check. The index must already exist in the
        // parent list.
        parent.set(id, newParent);
    }

    /**
     * set the new schema for this node.
     * 
     * @param newSchema
     *                The new schema to assign to this node
     * @return The previous schema
     */
    @Override
    public Set setSchema(Set newSchema) {
        // The Set is stored by reference, not copied, and the previous one is handed back to the
        // caller.
        Set old = schema;
        schema = newSchema;
        return old;
    }

    /**
     * Set node associated with this node for a visualization
     * 
     * @param node
     *                The graph node graphically representing this node
     */
    @Override
    public void setVisualObject(Node node) {
        _visualObject = node;

    }

    /**
     * Create a new node with the same id/parameters as this node. The new node
     * has no parent or children
     * 
     * @return The new node
     */
    @Override
    public DagNode makeNewCopy() {
        DagNode newnode = new DagNodeImp();

        // The copy shares this node's schema Set, so changing its contents affects both nodes.
        newnode.setSchema(schema);
        newnode.setTreeID(treeID);
        // The operator is rebuilt through a public constructor taking (its own class, XATNode). If
        // the class has no such constructor, the exception is printed and the copy is returned
        // without an operator.
        Class[] c = new Class[2];
        c[0] = operator.getClass();
        c[1] = XATNode.class;
        try {
            Constructor construct = operator.getClass().getConstructor(c);
            newnode.setOperator((XATStreamOperator) construct.newInstance(
                    operator, newnode));
        } catch (Exception e) {
            e.printStackTrace();
            // @todo Replace w/ a better way to deal with oeprator
            // initialization
        }
        return newnode;
    }

    public boolean hasBeenVisited() {
        return this.visited;
    }

    public void setHasBeenVisited(boolean temp) {
        this.visited = temp;
    }

}
