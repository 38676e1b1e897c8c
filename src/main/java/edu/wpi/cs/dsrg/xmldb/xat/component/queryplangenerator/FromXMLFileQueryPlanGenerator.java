/*
 * Builds the query plan DAG from the XML file named by the FILE_NAME property. Each operator
 * element supplies an id, a root flag, an operator class name, and four sections in a fixed order:
 * classVariables, properties, parents, children. operatorTable maps id strings to DagNodes.
 * Because of this, references in parents or children lists and the operator element for the same
 * id all resolve to one node, whatever order they appear in. After all operators are parsed, a
 * stream-operator root has its children's output queues wired into it, depth-first, and
 * connectTreeToStreams is then called.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryplangenerator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.DagNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.DagNodeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.Source;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.SourceImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.ProbabilisticWindowJoinOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATMultiQueueStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.WBinaryJoinOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FromXMLFileQueryPlanGenerator extends QueryPlanGeneratorImp 
{
	
	/**
	 * Id attribute string to DagNode, shared by parseOperator, addChildren and addParents:
	 * whichever meets an id first creates the node and the others reuse it.
	 */
	private Hashtable operatorTable;
	private ClassVariableVisitor variableVisitor;
	private String dataModel;
	
	public FromXMLFileQueryPlanGenerator()
	{
		super();
		operatorTable = new Hashtable();
		variableVisitor = new ClassVariableVisitor();
	}
	
	/**
	 * Links node to every element listed in its children section, in both directions, creating
	 * placeholder DagNodes for ids not yet seen; the operator is set later when that id's own
	 * operator element is parsed.
	 */
	private void addChildren(Node children, DagNode node)
	{
		NodeList childList = children.getChildNodes();
		for(int i = 0; i < childList.getLength(); i++)
		{
			Node next = childList.item(i);
			
			// Skips whitespace text and comments between the listed elements.
			if(next.getNodeType() == Node.ELEMENT_NODE)
			{
				NamedNodeMap attrs = next.getAttributes();
				Node idN = attrs.getNamedItem("id");
				String id = idN.getNodeValue();
				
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
				node.addOpChild(child);
				child.addParent(node);
			}
		}
	}
	
	/**
	 * Hands the whole section to the visitor first. Then, for the two window-join types, reads a
	 * size attribute from every element child, so with several elements the last one wins. For
	 * example, size="1000" sets a window of 1000. A non-numeric size throws NumberFormatException,
	 * which makeQueryPlan wraps.
	 */
	private void addClassVariables(Node classVariables, DagNode node)
	{
		variableVisitor.visit(node.getOperator(), classVariables);
		
		NodeList classList = classVariables.getChildNodes();
		for(int i = 0; i < classList.getLength(); i++)
		{
			Node next = classList.item(i);
			
			if(next.getNodeType() == Node.ELEMENT_NODE)
			{
				NamedNodeMap attrs = next.getAttributes();
				
				// Checked before WBinaryJoinOperator, so an operator matching both only gets
				// setTimeWindow.
				if(node.getOperator() instanceof ProbabilisticWindowJoinOperatorImp)
				{
					Node idN = attrs.getNamedItem("size");
					String id = idN.getNodeValue();
					ProbabilisticWindowJoinOperatorImp xat = (ProbabilisticWindowJoinOperatorImp)node.getOperator();
					xat.setTimeWindow(Long.parseLong(id));
				}
				else if(node.getOperator() instanceof WBinaryJoinOperator)
				{
					Node idN = attrs.getNamedItem("size");
					String id = idN.getNodeValue();
					WBinaryJoinOperator xat = (WBinaryJoinOperator)node.getOperator();
					xat.setWindowSize(Long.parseLong(id));
				}
			}
		}
	}
	
	/**
	 * Mirror of addChildren: each listed id becomes a parent of node, and node is added to that
	 * parent's children.
	 */
	private void addParents(Node parents, DagNode node)
	{
		NodeList parentList = parents.getChildNodes();
		for(int i = 0; i < parentList.getLength(); i++)
		{
			Node next = parentList.item(i);
			
			if(next.getNodeType() == Node.ELEMENT_NODE)
			{
				NamedNodeMap attrs = next.getAttributes();
				Node idN = attrs.getNamedItem("id");
				String id = idN.getNodeValue();
				
				DagNode parent;
				
				if(operatorTable.containsKey(id))
				{
					parent = (DagNode)operatorTable.get(id);
				}
				else
				{
					parent = new DagNodeImp();
					operatorTable.put(id, parent);
				}
				node.addParent(parent);
				parent.addOpChild(node);
			}
		}
	}
	
	/**
	 * Each element child must carry name and value attributes; the pair goes to the operator's
	 * setProperty, so the operator must already be set on node.
	 */
	private void addProperties(Node properties, DagNode node)throws Exception
	{
		NodeList propertiesList = properties.getChildNodes();
		for(int i = 0; i < propertiesList.getLength(); i++)
		{
			Node next = propertiesList.item(i);
			
			if(next.getNodeType() == Node.ELEMENT_NODE)
			{
				NamedNodeMap attrs = next.getAttributes();
				
				String name = attrs.getNamedItem("name").getNodeValue();
				String value = attrs.getNamedItem("value").getNodeValue();
				node.getOperator().setProperty(name, value);
			}
		}
	}
	
	/**
	 * Walks depth-first from root. Each child whose operator is a stream operator contributes its
	 * output queue as an input of root: it is appended for multi-queue operators and replaces the
	 * previous input otherwise. A single-input operator with two stream children therefore keeps
	 * only the last one. Non-stream children are neither wired nor descended into.
	 */
	private void connectQueues(XATStreamOperator root)throws Exception
	{
		XATNode[] children = root.getNode().getOpChildren();
		
		for(int i = 0; i < children.length; i++)
		{
				XATNode node = children[i];

				if( node.getOperator() instanceof XATStreamOperator)
				{
					XATStreamOperator child = (XATStreamOperator)node.getOperator();
				
					XATQueue queue = child.getOutputQueue();
					
					if (root instanceof XATMultiQueueStreamOperator)
						((XATMultiQueueStreamOperator)root).addInputQueue(queue);
					else
						root.setInputQueue(queue);

					connectQueues(child);
				}
		}
	}
	
	/**
	 * Skips non-element nodes from sibling onward. The first element found must have exactly this
	 * name, or the document is rejected; a null sibling or running out of siblings gives "not
	 * found". This is what forces the four sections into their fixed order with nothing between
	 * them.
	 */
	private Node getNodeByName(String name, Node sibling) throws IOException
	{
		Node currentNode = sibling;
		while(currentNode != null)
		{
			if(currentNode instanceof Element)
			{
				if( ((Element)currentNode).getNodeName().equals(name) )
				{
					return currentNode;
				}
				else
				{
					throw new IOException("The XML document does not conform to the default Schema");
				}
			}
			currentNode = currentNode.getNextSibling();
		}
	
		throw new IOException("The element was not found");
	}
	
	/**
	 * Every failure, whether parser setup, I/O, reflection or number parsing, is rethrown as
	 * QueryPlanGeneratorException carrying only the cause's toString text.
	 */
	public XATTree makeQueryPlan() throws QueryPlanGeneratorException 
	{
		try
		{
			// Parse File and Create Dag here
			String key = "javax.xml.parsers.DocumentBuilderFactory";
			String value = "org.apache.xerces.jaxp.DocumentBuilderFactoryImpl";
			
			// The system property is process-wide, so every later
			// DocumentBuilderFactory.newInstance in this JVM also gets Xerces.
			System.setProperty(key, value);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// These feature names are parser-specific; if the chosen factory rejects one,
			// setFeature throws and makeQueryPlan fails.
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			
			DocumentBuilder builder = factory.newDocumentBuilder();
			
			Document document = builder.parse(getProperty("FILE_NAME"));
			
			// Returns operator elements at any depth, in document order.
			NodeList operators = document.getElementsByTagName("operator");
			for(int i = 0; i < operators.getLength(); i++)
			{
				parseOperator(operators.item(i));
			}
			
			XATOperator operator = ( (DagNode)getDag().getRoot() ).getOperator();
			
			
			// Queues are wired only when the root operator is a stream operator; otherwise the DAG
			// is returned unwired.
			if(operator instanceof XATStreamOperator)
			{
				connectQueues( (XATStreamOperator)operator );
				connectTreeToStreams();
			}
		}
		catch(Exception e)
		{
			throw new QueryPlanGeneratorException(e.toString());
		}
		
		return (XATTree)getDag();
	}
	
	/**
	 * The operator's DagNode may already exist from an earlier parents or children reference; here
	 * it receives its operator and its links.
	 */
	private void parseOperator(Node operatorElement)throws Exception
	{
		if(operatorElement.getNodeType() != Node.ELEMENT_NODE)
		{
			throw new DOMException(DOMException.INVALID_ACCESS_ERR, "The parameter was not a DOM Element");
		}
		
		if(operatorElement.getNodeName().equalsIgnoreCase("operator") == false)
		{
			throw new DOMException(DOMException.INVALID_ACCESS_ERR, "The parameter was not an operator Element");
		}
		
		NamedNodeMap nodeAttributes = operatorElement.getAttributes();
		Attr nodeIdentifier = (Attr) nodeAttributes.getNamedItem("id");
		if(nodeIdentifier == null)
		{
			throw new DOMException(DOMException.SYNTAX_ERR, "The ID attribute was not set properly");
		}
		String id = nodeIdentifier.getValue();
		
		DagNode dagNode;
		
		if(operatorTable.containsKey(id))
		{
			dagNode = (DagNode)operatorTable.get(id);
		}
		else
		{
			dagNode = new DagNodeImp();
			operatorTable.put(id, dagNode);
		}
		
		nodeIdentifier = (Attr)nodeAttributes.getNamedItem("root");
		// Boolean(String) is true only for "true" in any case, so root="TRUE" marks a root and
		// root="yes" does not.
		Boolean isRoot = new Boolean(nodeIdentifier.getValue());
		if(isRoot.booleanValue() == true)
		{
			getDag().addRoot(dagNode);
		}
		
		nodeIdentifier = (Attr) nodeAttributes.getNamedItem("className");
		if(nodeIdentifier == null)
		{
			throw new DOMException(DOMException.SYNTAX_ERR, "The className attribute was not set properly");
		}
		String className = nodeIdentifier.getValue();
		
		// Create XATOperator for wrapping the dagnode
		Class t1 = Class.forName(className);
		// The operator is built by its constructor that takes the node alone.
		Constructor construct = t1.getConstructor(new Class[] {XATNode.class});
		XATOperator operator = null; 

		// The class name comparison ignores case. Any other class must be an XATStreamOperator,
		// and its id must parse as an int: id="3" works, id="op3" throws NumberFormatException.
		if (className.equalsIgnoreCase("edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.SourceImp"))
        {
                operator = (Source) construct.newInstance(new Object[]{dagNode});
                ((SourceImp)operator).setName(id);
        }
		else
        {
                operator = (XATOperator) construct.newInstance(new Object[]{dagNode});
                ((XATStreamOperator)operator).setOperatorID(Integer.parseInt(id));
        }

		// Must happen before addProperties and addClassVariables, which both call getOperator on
		// this node.
		dagNode.setOperator(operator);

		Node nextNode = operatorElement.getFirstChild();
		
		Node classVariables = null;
		Node properties = null;
		Node parents = null;
		Node children = null;
		
		// Each search starts just after the previous section, so the sections must appear in this
		// order.
		classVariables = getNodeByName("classVariables", nextNode);
		nextNode = classVariables.getNextSibling();
		
		properties = getNodeByName("properties", nextNode);
		nextNode = properties.getNextSibling();
		
		parents = getNodeByName("parents", nextNode);
		nextNode = parents.getNextSibling();
		
		children = getNodeByName("children", nextNode);
		
		addChildren(children, dagNode);
		addParents(parents, dagNode);
		addProperties(properties, dagNode);
		addClassVariables(classVariables, dagNode);
	}
	
	/**
	 * Default file name, passed to DocumentBuilder.parse as a URI string.
	 */
	protected void setDefaultProperties()
	{
		super.setDefaultProperties();
		addProperty("FILE_NAME", "queryplan.xml");
	}

	public void setProperty(String name, String value) throws Exception 
	{
		super.setProperty(name, value);
	}
}
