/*
 * Indexes the query plan trees shown by the GUI, keying each tree to its own map that holds an
 * ArrayList of stream operators under OPERATORS and one of queues under QUEUES. setOperators and
 * setQueues fill these maps per tree. The getAll methods flatten the lists across trees, and the
 * lookup methods search them by the OBJECT_ID or TREE_ID property. Lookups that find nothing
 * return a plain new Object rather than null, so callers must test the result's type.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.gui.storage;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

//==============================================================================
//Class: TreeStorage
//==============================================================================
public class TreeStorage
{
    /**
     * The key is the XATTree itself; the value is the map holding its OPERATORS and QUEUES lists.
     */
    private HashMap _trees;

    public TreeStorage()
    {
        _trees = new HashMap();
    }

    public Object getOperator(String objectID)
    {
        XATStreamOperator op = null;
        try
        {
            Iterator ops = getAllOperators();
            while (ops.hasNext()) {
				op = (XATStreamOperator)ops.next();
				// Linear search over every operator of every tree; an operator without OBJECT_ID
				// throws and ends the search, so the plain Object is returned.
				if (op.getProperty("OBJECT_ID").equals(objectID))
					return op;
			}
        }
        catch(Exception exception)
        {
            System.err.println("The XATStreamOperator with the given objectID does not exist.");
        }
        return new Object();
    }

    // The objectID holds the tree id, operator id and queue number, each behind one leading character
    public Object getQueue(String objectID)
    {
        try
        {
            // Any punctuation character splits the id, and substring(1) drops the leading
            // character of each part, so t1.o4.q0 gives tree 1, operator 4 and queue number 0.
            String ids[] = objectID.split("\\p{Punct}");
            XATTree tree = (XATTree)getTree(ids[0].substring(1));
            ArrayList ops = (ArrayList)getOperators(tree);
            Iterator opsIt = ops.iterator();
            while(opsIt.hasNext()) 
            {
            	XATStreamOperator op = (XATStreamOperator)opsIt.next();
            	if (op.getProperty("OBJECT_ID").equals(ids[1].substring(1))) 
            	{
            		Iterator queues = op.getOutputQueues();
            		while(queues.hasNext()) 
            		{
            			XATQueue queue = (XATQueue)queues.next();
            			// A queue part that is not a number throws NumberFormatException, which is
            			// caught and printed with a stack trace.
            			if (queue.getQueueNumber() == Integer.parseInt(ids[2].substring(1)))
            				return queue;
            		}
            	}
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            System.err.println("The XATQueue with the given objectID does not exist.");
        }
        return new Object();
    }

    public Object getTree(String objectID)
    {
        try
        {
        	Iterator trees = getAllTrees();
            while (trees.hasNext()) {
				XATTree tree = (XATTree)trees.next();
				if (tree.getProperty("TREE_ID").equals(objectID))
					return tree;
			}
        }
        catch(Exception exception)
        {
            System.err.println("The XATTree with the given objectID does not exist.");
        }
        return new Object();
    }

    public Object getOperators(XATTree tree)
    {
        // A tree with no entry throws NullPointerException, because the map lookup result is used
        // unchecked.
        return ((HashMap)_trees.get(tree)).get("OPERATORS");
    }

    public Object getQueues(XATTree tree)
    {
        return ((HashMap)_trees.get(tree)).get("QUEUES");
    }

    public Iterator getAllOperators()
    {
        ArrayList operators = new ArrayList();
        for(Iterator it = _trees.values().iterator(); it.hasNext();)
        {
            // Both getAll methods need every tree to have both lists set; a tree holding only one
            // list throws when the other is iterated.
            ArrayList opsList = (ArrayList)((HashMap)it.next()).get("OPERATORS");
            Iterator it2 = opsList.iterator();
            while(it2.hasNext()) 
            {
            	Object op = it2.next();
            	operators.add(op);
            }
        }
        return operators.iterator();
    }

    public Iterator getAllQueues()
    {
        ArrayList queues = new ArrayList();
        for(Iterator it = _trees.values().iterator(); it.hasNext();)
        {
            ArrayList qList = (ArrayList)((HashMap)it.next()).get("QUEUES");
            Iterator it2 = qList.iterator();
            while(it2.hasNext()) 
            {
            	Object queue = it2.next();
            	queues.add(queue);
            }
        }
        return queues.iterator();
    }

    public Iterator getAllTrees()
    {
        return getKeys().iterator();
    }

    /**
     * Returns the map's live key set, so it reflects trees added later.
     */
    public Set getKeys()
    {
        return _trees.keySet();
    }

    public void setOperators(XATTree key, ArrayList ops)
    {
        // The first call for a tree creates its map; later calls replace only this list and keep
        // the other.
        if(_trees.get(key) == null)
        {
            HashMap treeMap = new HashMap();
            treeMap.put("OPERATORS", ops);
            _trees.put(key, treeMap);
        } else
        {
            ((HashMap)_trees.get(key)).put("OPERATORS", ops);
        }
    }

    public void setQueues(XATTree key, ArrayList qs)
    {
        if(_trees.get(key) == null)
        {
            HashMap treeMap = new HashMap();
            treeMap.put("QUEUES", qs);
            _trees.put(key, treeMap);
        } else
        {
            ((HashMap)_trees.get(key)).put("QUEUES", qs);
        }
    }
}
