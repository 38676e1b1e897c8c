/*
 * Assigns each XAT node a schema, a set of column names, and stores it both on the node and in the
 * node's SchemaCleanupNode, found in a Hashtable shared with the creator. A node with a parent
 * takes its parent's required set. A root takes its own produced set if that is non-empty, else a
 * one-column set from a Project or Expose operator. Any other root visits its operator children
 * instead.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.schemacleanup;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.Expose;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.Project;
import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.InheritableVisitor;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class SchemaVisitor extends InheritableVisitor{
    Hashtable hash;
    public SchemaVisitor(Hashtable hash_init){
	hash = hash_init;
    }
    public Object dispatch(){return null;}
    public Object dispatch(Object o){return o;}

    public static boolean isDebug(){            
	if((System.getProperty("DEBUG_SchemaCleanUp"))!=null) return true;
	return false;
    }

    protected Set oneElementSet(Object o){
	Set s = new HashSet();
	s.add(o);
	return s;
    }

    public Object visit(XATNode node) {

	XATNode parent = node.getParent();
	// Every visited node, and the parent of each non-root, needs an entry in hash, or the field
	// accesses below throw NullPointerException.
	SchemaCleanupNode scn = (SchemaCleanupNode)hash.get(node);
	if(parent == null){ // if this is the Root node:
	    XATNode currentNode = node;
	    SchemaCleanupNode currentSCN = scn;
            
	    if(!currentSCN.produced.isEmpty()){
		// register its produced
		// set as schema
		scn.schema = currentSCN.produced;
		node.setSchema(currentSCN.produced);
		return scn.schema;
	    }

	    XATOperator op = currentNode.getOperator();
	    if (op instanceof Project) 
		{
		    String[] strings = ((Project)op).getColumnNames();
		    // Only the last projected column is kept, so columns {a, b, c} give the schema {c}.
		    Set s = oneElementSet(strings[strings.length - 1]);
		    scn.schema = s;
		    node.setSchema(s);
		    return s;
		}
	    else if (op instanceof Expose)
		{
		    String column = ((Expose)op).getColumnName();
		    Set s = oneElementSet(column);
		    scn.schema = s; 
		    node.setSchema(s);
		    return s;
		}
	    else
		{

		    XATNode[] children = currentNode.getOpChildren();
		    for (int i=0;i<children.length;i++)
			{
			    visit(children[i]);
			}
		    // Here the root's own schema is left unset and the result is null.
		    return null;
		}
	}
	else       	{//schema is the parent's required set
	    SchemaCleanupNode parentSCN = (SchemaCleanupNode)hash.get(parent);
	    scn.schema = parentSCN.required;
	    node.setSchema(scn.schema);
	    return parentSCN.required;
	}
    }
}
