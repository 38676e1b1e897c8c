/*
 * Turns an XML description of a continuous query plan into a DAG of operator nodes, then wires the
 * operators' queues together. Child and parent elements are resolved by operator id through
 * operatorTable, so an operator first seen as either becomes one DagNodeImp that later references
 * reuse. Stream children are kept as plain name strings, which connectQueues tells apart by type:
 * it builds a fresh input queue for each stream name, takes the output queue of each operator
 * child, and recurses down to the streams.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryplangenerator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.DagNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.DagNodeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATMultiQueueStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.lang.reflect.Constructor;
import java.util.Hashtable;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CQLQueryPlanGenerator extends QueryPlanGeneratorImp {

	/**
	 * Maps an operator id string to its DagNode and is shared by addChildren and addParents, so
	 * the first mention of an id creates the node and every later mention returns that same node.
	 */
	private Hashtable operatorTable=new Hashtable();
	/**
	 * Maps an operator id to the column schema that assignSchema read for it.
	 */
	private Hashtable operatorOutputSchemaTable=new Hashtable();
	private ClassVariableVisitor variableVisitor=new ClassVariableVisitor();
	protected CQLQueryPlanGenerator(){
		
	}
	
	private void addChildren(Node children,DagNode node)
	{
		NodeList childList= children.getChildNodes();
		System.out.println("adds children");
		for(int i = 0; i < childList.getLength(); i++) {
			Node next = childList.item(i);
			// Only element children count, so text and other DOM nodes between elements are
			// skipped.
			if(next.getNodeType() == Node.ELEMENT_NODE)
			{
				NamedNodeMap attrs = next.getAttributes();
				
				Node idN = attrs.getNamedItem("type");
				// An element with no type attribute makes idN null, and this call then throws a
				// NullPointerException.
				String iD = idN.getNodeValue();
				if(iD.equals("operator"))
				{
					System.out.println("adds operator to xmlOC");
					Node idO = attrs.getNamedItem("id");
					System.out.println("Operator id is:"+idO);
					String id = idO.getNodeValue();

					DagNode child;
					if(operatorTable.containsKey(id))
					{
						child = (DagNode)operatorTable.get(id);
					}
					else
					{
						child = new DagNodeImp();
						operatorTable.put(id, child);
					}
					// The link is made on both sides, with the child under this node and this node
					// as the child's parent, as addParents also does.
					node.appendChild(child);
					child.addParent(node);
				}
				if(iD.equals("stream"))
				{
					System.out.println("adds stream to xmlOC");
					Node idS = attrs.getNamedItem("name");
					String name = idS.getNodeValue();
					System.out.println("Stream name is "+name);
					
					// A stream is stored as its name string rather than as a node, and
					// connectQueues relies on that type to build an input queue for it.
					node.appendChild(name);
				}
				
			}
		}
	}
	private void addClassVariables(Node classVariables,DagNode node)
	{
		variableVisitor.visit(node.getOperator(),classVariables);
	}
	
	private void assignSchema(Node schema,DagNode node,String opID)
	{
		XATQueueSchema outSchema= new XATQueueSchema();
		NodeList nodeList=schema.getChildNodes();
		// A schema element with no child nodes stores nothing for opID, while one whose children
		// are all non-elements stores an empty schema.
		if(nodeList.getLength()>0)
		{
			for(int i=0;i<nodeList.getLength();++i)
			{
				Node next=nodeList.item(i);
				if(next.getNodeType()==Node.ELEMENT_NODE)
				{
					NamedNodeMap attrs=next.getAttributes();
					String name=attrs.getNamedItem("name").getNodeValue();
					if(name.equals("col_name"))
					{
						outSchema.addColumn(attrs.getNamedItem("value").getNodeValue());
					}
					else
					{
						// Entries other than col_name are reported and left out of the schema.
						System.out.println("Wrong configuration!");
					}
				}
			}
			operatorOutputSchemaTable.put(opID, outSchema);
		}
	}
	
	private void addParents(Node parents,DagNode node)
	{
		NodeList parentList=parents.getChildNodes();
		for(int i=0;i<parentList.getLength();++i)
		{
			Node next=parentList.item(i);
			if(next.getNodeType()==Node.ELEMENT_NODE)
			{
				NamedNodeMap attrs=next.getAttributes();
				Node idN=attrs.getNamedItem("id");
				String id=idN.getNodeValue();
				DagNode parent;
				if(operatorTable.containsKey(id))
				{
					parent=(DagNode)operatorTable.get(id);
				}
				else
				{
					parent=new DagNodeImp();
					operatorTable.put(id, parent);
				}
				node.addParent(parent);
				parent.appendChild(node);
			}
		}
	}
	
	private void addProperties(Node properties,DagNode node)throws Exception
	{
		NodeList propertiesList=properties.getChildNodes();
		for(int i=0;i<propertiesList.getLength();++i)
		{
			Node next=propertiesList.item(i);
			if(next.getNodeType()==Node.ELEMENT_NODE)
			{
				NamedNodeMap attrs=next.getAttributes();
				String name=attrs.getNamedItem("name").getNodeValue();
				String value=attrs.getNamedItem("value").getNodeValue();
				node.getOperator().setProperty(name, value); 
			}
		}
	}
	
	private void connectQueues(XATStreamOperator root)throws Exception
	{
		for(int j=0;j<root.getNode().getChildrenSize();++j)
		{
			System.out.println("children size is : "+root.getNode().getChildrenSize());
			System.out.println("j in for loop is:"+j);
			Object name= root.getNode().getChild(j);
			if(name instanceof String)
			{
				System.out.println("name is stream: "+name);
				if(root instanceof XATStreamOperator)
				{
					// pick the queue class constructor that takes a single argument
					Constructor[] constructors = Class.forName(datamodel).getConstructors();
					int count = 0;
					Constructor construct;
					Class[] parameterTypes;
					// If no public constructor takes exactly one parameter, count runs past the
					// array and an ArrayIndexOutOfBoundsException ends the loop.
					do{
						construct = constructors[count];
						parameterTypes = construct.getParameterTypes();
						count++;
					}
					while(parameterTypes.length != 1);
					// The queue is constructed with the operator that will read from it as its one
					// argument.
					XATQueue q = (XATQueue)construct.newInstance(new Object[] {root});
					String sName=(String)name;
					q.setQueueName(sName);
					System.out.println("queue name is "+sName+ " which is (name): "+name);
					root.addInputQueue(q);
				}
			}
			if(name instanceof XATNode)
			{
				System.out.println("name is XATNode: "+name);
					XATNode node=(XATNode)name;
					XATStreamOperator child=(XATStreamOperator)node.getOperator();
					XATQueue queue=child.getOutputQueue();
					// An operator that holds several input queues gathers one per operator child,
					// and any other operator is given the queue through setInputQueue.
					if(root instanceof XATMultiQueueStreamOperator)
					{
						((XATMultiQueueStreamOperator)root).addInputQueue(queue);
					}
					else
					{
						root.setInputQueue(queue);
					}
					System.out.println("connects operators"+name);
					// Recursion wires each child's own inputs, descending until stream leaves. If
					// XATNodeDoesNotExistException is thrown, it is passed on to the caller.
					connectQueues(child);
			}
		}
	}
	@Override
	public XATTree makeQueryPlan() throws QueryPlanGeneratorException {
		return null;
	}

	@Override
	protected void setDefaultProperties() {
		
		super.setDefaultProperties();
		// Both file name defaults are registered after the superclass has set its own.
		addProperty("FILE_NAME", "resources\\CQLParser\\input.txt");
		
		addProperty("QUERY_FILE_NAME", "query.txt");
		

	}

	@Override
	public void setProperty(String name, String value) throws Exception {
	
		super.setProperty(name, value);
	}

}
