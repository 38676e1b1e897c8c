/*
 * Builds an executable query plan DAG from an XML plan file named by the FILE_NAME property. Each
 * operator element becomes a DagNode keyed by its id string in operatorTable; nodes referenced as
 * a parent or child before their own element is read are created empty and filled in when that
 * element is parsed. After all operators are parsed, spreadfire processing operators may be
 * wrapped with generated merge and split operators. Queues are then wired depth-first from each
 * root, root output queues are marked final, and recorded output schemas are applied. Visit marks
 * and connectQueuesDone flags are cleared around the wiring pass so later traversals start fresh.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryplangenerator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.DagNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.DagNodeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.migration.probablisticjoinoperator.ChangingWBJoinOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.spreadfire.ReplicatedStreamSplitOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.spreadfire.SpreadfireMergeOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATMultiQueueStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DistributedFromXMLFileQueryPlanGenerator extends QueryPlanGeneratorImp{

	/**
	 * Maps the id string of each operator to its DagNode, for both XML ids and generated split and
	 * merge ids; every key must parse as an int, because ids are later passed to Integer.parseInt.
	 */
	private Hashtable operatorTable;

	/**
	 * Maps an operator id string to the output schema read from its schema element; it holds only
	 * operators whose schema element has at least one child node.
	 */
	private Hashtable operatorOutputSchemaTable;
	/**
	 * Applies the contents of each classVariables element to the operator of the node being
	 * parsed.
	 */
	private ClassVariableVisitor variableVisitor;
	/**
	 * Set when any parsed className contains "spreadfire" together with "Split" or "Merge"; while
	 * it is true, doSpreadfirePlanMigration does nothing.
	 */
	private boolean hasSupportOperatorsAlready = false;
	
	public DistributedFromXMLFileQueryPlanGenerator() {
		super();
		operatorTable = new Hashtable();
		operatorOutputSchemaTable = new Hashtable();
		variableVisitor = new ClassVariableVisitor();
	}

	/**
	 * For each element child, type "operator" resolves or creates the child DagNode by id, records
	 * which of the child's output queues feeds this node, and appends it; type "stream" appends
	 * the stream name as a String, which connectQueues later turns into an input queue. Elements
	 * of any other type are skipped, and an element without a type attribute fails with a
	 * NullPointerException.
	 */
	private void addChildren(Node children, DagNode node) {
		//children is element each of whose child NodeType is a DagNode
		NodeList childList = children.getChildNodes();

		for (int i = 0; i < childList.getLength(); i++) {
			Node next = childList.item(i);
			if (next.getNodeType() == Node.ELEMENT_NODE) {
				//get the attributes
				NamedNodeMap attrs = next.getAttributes();
				//check if it's an operator or a stream
				Node idN = attrs.getNamedItem("type");
				String iD = idN.getNodeValue();
				if (iD.equals("operator")) {
					Node idO = attrs.getNamedItem("id");
					String id = idO.getNodeValue();
					//get the dagNode from the table too if it exists
					// (it will if the child was added before the parent)
					DagNode child;
					if (operatorTable.containsKey(id)) {
						child = (DagNode) operatorTable.get(id);
					} else {
						child = new DagNodeImp();
						operatorTable.put(id, child);
					}
					//add the child
					Attr  idQ = (Attr)attrs.getNamedItem("queueId");

					if(idQ !=null) {
						int value = (Integer.parseInt(idQ.getValue()));
						// For example, an operator child with id "7" and queueId "2" records that
						// this node reads output queue 2 of operator 7. Without queueId, queue 0
						// is used. The node's operator must already be set, which parseOperator
						// ensures.
						node.getStreamOperator().addOutputQueueIdFromChildren(Integer.parseInt(id), value);
					} else
						node.getStreamOperator().addOutputQueueIdFromChildren(Integer.parseInt(id), 0);
					node.appendChild(child);
				}
				if (iD.equals("stream")) { 
					Node idS = attrs.getNamedItem("name");
					String name = idS.getNodeValue();
					node.appendChild(name); 
				}
			}
		} // for

	} // addChildren

	private void addClassVariables(Node classVariables, DagNode node) {
		variableVisitor.visit(node.getOperator(), classVariables);
	}
	/**
	 * Each element child must have name "col_name"; its value attribute is appended as the next
	 * column. Other names print a message and are skipped.
	 */
	private void assignSchema(Node schema, DagNode node, String opID) {
		XATQueueSchema outSchema = new XATQueueSchema();
		NodeList nodeList = schema.getChildNodes();
		// getLength also counts whitespace text nodes, so a schema element containing only
		// whitespace still stores an empty schema.
		if(nodeList.getLength() > 0) {
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node next = nodeList.item(i);
				if(next.getNodeType() == Node.ELEMENT_NODE) {
					NamedNodeMap attrs = next.getAttributes();
					String name = attrs.getNamedItem("name").getNodeValue();
					if(name.equals("col_name"))
						outSchema.addColumn(attrs.getNamedItem("value").getNodeValue());
					else
						System.out.println("Wrong configuration!");
				}
			}
			operatorOutputSchemaTable.put(opID, outSchema);
		}
	}
	/**
	 * Resolves each parent element by id in the same way as addChildren, creating an empty DagNode
	 * when the parent has not been seen yet.
	 */
	private void addParents(Node parents,DagNode node) {
		//parents is element each of whose child NodeType is a DagNode
		NodeList parentList = parents.getChildNodes();

		for (int i = 0; i < parentList.getLength(); i++) {
			Node next = parentList.item(i);
			if (next.getNodeType() == Node.ELEMENT_NODE) {
				//get the attributes
				NamedNodeMap attrs = next.getAttributes();
				Node idN = attrs.getNamedItem("id");
				String id = idN.getNodeValue();
				//get the dagNode from the table too if it exists
				// (it will if the parent was added before the child)
				DagNode parent;
				if (operatorTable.containsKey(id)) {
					parent = (DagNode) operatorTable.get(id);
				} else {
					parent = new DagNodeImp();
					operatorTable.put(id, parent);
				}

				node.addParent(parent);
			}
		}//for
		node.getStreamOperator();
	}

	/**
	 * Passes each element's name and value attributes to the operator's setProperty, in document
	 * order; the operator must already be set.
	 */
	private void addProperties(Node properties,DagNode node) throws Exception {
		NodeList propertiesList = properties.getChildNodes();
		for (int i = 0; i < propertiesList.getLength(); i++) {
			Node next = propertiesList.item(i);
			if (next.getNodeType() == Node.ELEMENT_NODE) {
				//get the attributes
				NamedNodeMap attrs = next.getAttributes();
				String name = attrs.getNamedItem("name").getNodeValue();
				String value = attrs.getNamedItem("value").getNodeValue();
				node.getOperator().setProperty(name, value);
			}
		}
	}

	/**
	 * Depth-first wiring from root: each String child gets a new data-model queue as input, and
	 * each operator child has its recorded output queues connected as inputs before the recursion
	 * continues into it. The visited mark and the connectQueuesDone flag both stop shared subtrees
	 * from being wired twice. Every operator must be an XATStreamOperatorImp because of the cast
	 * below.
	 */
	private void connectQueues(XATStreamOperator root) throws Exception {
		if(((DagNode)root.getNode()).hasBeenVisited()) {
			return;
		}
		((DagNode)root.getNode()).setHasBeenVisited(true);

		if( ((XATStreamOperatorImp)root).connectQueuesDone == true )
			return;
		for (int j = 0; j <root.getNode().getChildrenSize(); j++) {
			XATQueue q1;

			Object name = root.getNode().getChild(j);
			if (name instanceof String && root instanceof XATStreamOperator) {
				Constructor[] constructors = Class.forName(datamodel).getConstructors();
				
				// use the first single-argument constructor of the data model queue
				Constructor construct;
				Class parameterTypes[];
				int count =0;
				// Scans from index 0 for the first public constructor of the datamodel class that
				// takes exactly one parameter; if there is none, the index runs past the array and
				// an exception is thrown.
				do {
					construct = constructors[count];
		
					parameterTypes = construct.getParameterTypes();
					count++;
				} while(parameterTypes.length != 1);

				Object[] args = new Object[1];
				args[0] = root;

				q1 = (XATQueue) construct.newInstance(args);

				String sName = ((String)name).toString();
				q1.setQueueName(sName);
				System.out.println("queue name is " + sName + " which is (name): "+name);
				root.addInputQueue(q1);

			} 
			if (name instanceof XATNode) {
				
				System.out.println("name is XATNode: "+name);
					XATNode node = (XATNode) name;
					XATStreamOperator child = (XATStreamOperator) node.getOperator();					
										
					// Connects every output queue id this root recorded for the child; for
					// example, recorded ids 0 and 2 connect the child's queues 0 and 2.
					// Multi-queue operators accumulate them, while other operators receive each
					// one through setInputQueue.
					for(int i = 0; i < root.getOutputQueueIdFromChild(child.getOperatorID()).size(); i++) {
						XATQueue queue =	child.getOutputQueue(((Integer)root.getOutputQueueIdFromChild(child.getOperatorID()).get(i)).intValue());
					
						if(root instanceof XATMultiQueueStreamOperator) 
							((XATMultiQueueStreamOperator)root).addInputQueue(queue);
						else
							root.setInputQueue(queue);
						System.out.println("connects operators"+name);
						
					}
					// Recursing after connecting wires the child's own inputs; the child's visited
					// mark keeps a node shared by several parents from being processed again.
					this.connectQueues(child);
			}
		} //for
		((XATStreamOperatorImp)root).connectQueuesDone = true;
	} //connectQueues

	/**
	 * Skips non-element siblings such as whitespace text and returns the first element only if it
	 * has the expected name; any other element, or running out of siblings, throws. This enforces
	 * the order classVariables, properties, schema, parents, children.
	 */
	private Node getNodeByName(String name, Node sibling) throws IOException {

		while (sibling != null) {
			if (sibling instanceof Element) {
				if (sibling.getNodeName().equals(name)) {

					return sibling;
				} else {
					throw new IOException(
					"The XML document does not conform to the default Schema");
				}
			} else {
				sibling = sibling.getNextSibling();
			}
		}
		throw new IOException("The element was not found");
	}

	public XATTree makeQueryPlan() throws QueryPlanGeneratorException {
		try {
			// Sets a JVM-wide system property, so every later DocumentBuilderFactory.newInstance
			// call in the process selects the Xerces implementation.
			System.setProperty("javax.xml.parsers.DocumentBuilderFactory",
			"org.apache.xerces.jaxp.DocumentBuilderFactoryImpl");

			DocumentBuilderFactory factory =DocumentBuilderFactory.newInstance();
			// do not resolve external entities of the plan file
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Create builder and parse file
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(getProperty("FILE_NAME"));

			// Collects every element named "operator" in document order, so forward and backward
			// references between operators both work through operatorTable.
			NodeList node = document.getElementsByTagName("operator");
			//go through every operator
			for (int i = 0; i < node.getLength(); i++) {
				parseOperator(node.item(i));
			}
			
	        // Runs before queue wiring so that the generated split and merge nodes are part of the
	        // graph connectQueues walks.
	        doSpreadfirePlanMigration();
			
			(getDag()).clearHasBeenVisitedMark();
			Iterator rootIterator = getDag().getRoots();
			while(rootIterator.hasNext()){
				clearConnectQueueSign((XATNode)rootIterator.next());
			}
			(getDag()).clearHasBeenVisitedMark();
			Iterator rootIterator2 = getDag().getRoots();
			while(rootIterator2.hasNext()){
				XATOperator o = ((XATNode)rootIterator2.next()).getOperator();
				// Only the output queues of root operators are marked final.
				if (o instanceof XATStreamOperator) connectQueues((XATStreamOperator) o);
				Iterator j = ((XATStreamOperator) o).getOutputQueues();
				while(j.hasNext()) {
					((XATQueue)j.next()).setAsFinalQueue(true);
				}
			}
			
			(getDag()).clearHasBeenVisitedMark();
			Iterator rootIterator3 = getDag().getRoots();
			while(rootIterator3.hasNext()){
				clearConnectQueueSign((XATNode)rootIterator3.next());
			}
			(getDag()).clearHasBeenVisitedMark();
			// Assign Schema for output queue of the proper operator
			Enumeration en = operatorOutputSchemaTable.keys();
			// Each stored schema is set on the default output queue returned by getOutputQueue();
			// additional output queues receive no schema here.
			while(en.hasMoreElements()) {
				Object opID = en.nextElement();
				XATQueueSchema outSchema = (XATQueueSchema) operatorOutputSchemaTable.get(opID);
		       ((DagNode)operatorTable.get(opID)).getStreamOperator().getOutputQueue().setSchema(outSchema);

			}
			return getDag();

		} catch (Exception e) {
			e.printStackTrace();
			throw new QueryPlanGeneratorException(e.toString());
		}
	}

	/**
	 * Depth-first reset of connectQueuesDone for each reachable operator node; String stream
	 * children are skipped, and the visited mark stops shared nodes from being visited twice.
	 */
	private void clearConnectQueueSign(XATNode root) {
		if(((DagNode)root).hasBeenVisited()) {
			return;
		}
		((DagNode)root).setHasBeenVisited(true);
		((XATStreamOperatorImp)(root.getOperator())).connectQueuesDone = false;
		for (int i = 0; i <root.getChildrenSize(); i++) {
			Object name = root.getChild(i);
			if (name instanceof XATNode){
				clearConnectQueueSign((XATNode) root.getChild(i));
			}
		}
	}
	/**
	 * Turns one operator element into a filled DagNode: resolve or create the node, mark it as a
	 * root if requested, instantiate the operator reflectively, set its id and output queues, then
	 * read the five required child sections.
	 */
	private void parseOperator(Node operatorElement) throws Exception {
		// Check for errors first
		if (operatorElement.getNodeType() != Node.ELEMENT_NODE) {
			throw new DOMException(DOMException.INVALID_ACCESS_ERR,
			"The parameter was not a DOM Element");
		}
		if (!operatorElement.getNodeName().equalsIgnoreCase("operator")) {
			throw new DOMException(DOMException.INVALID_ACCESS_ERR,
			"The parameter was not an operator Element");
		}
		Node nextNode;

		// Initialize nodes
		Node classVariables = null;
		Node properties = null;
		Node schema = null;
		Node parents = null;
		Node children = null;

		NamedNodeMap nodeAttributes = operatorElement.getAttributes();
		Attr nodeIdentifier = (Attr) nodeAttributes.getNamedItem("id");
		if (nodeIdentifier == null) {
			throw new DOMException(DOMException.SYNTAX_ERR,
			"The ID attribute was not set properly");
		}
		String id = nodeIdentifier.getValue();

		//retreive the node if it's already in the Hashtable
		//(e.g. if this was previously added as a parent)
		DagNode dagNode;
		if (operatorTable.containsKey(id)) {
			dagNode = (DagNode) operatorTable.get(id);
		} else {
			dagNode = new DagNodeImp();
			operatorTable.put(id, dagNode);
		}

		nodeIdentifier = (Attr) nodeAttributes.getNamedItem("root");
		// A missing root attribute gives a NullPointerException here; new Boolean is true only for
		// "true", ignoring case.
		Boolean isRoot =  new Boolean(nodeIdentifier.getValue()) ;
		if(isRoot) {
			(getDag()).addRoot(dagNode);
		}

		nodeIdentifier = (Attr) nodeAttributes.getNamedItem("className");
		if (nodeIdentifier == null) {
			throw new DOMException(DOMException.SYNTAX_ERR,
			"The className attribute was not set properly");
		}
		String className = nodeIdentifier.getValue();
		
		// Detecting an explicit spreadfire Split or Merge class is what turns off automatic split
		// and merge insertion.
		if(className.indexOf("spreadfire")>=0 && (className.indexOf("Split")>=0 || className.indexOf("Merge")>=0)){
			hasSupportOperatorsAlready = true;
		}
		
		Constructor[] constructors = Class.forName(className).getConstructors();	
		System.out.print("Constructor length " + constructors.length);
		boolean right_constructor = false;
		int temp = 0;
		XATOperator operator = null;
	
		
		// Tries each public constructor with the DagNode as its only argument. An
		// IllegalArgumentException, such as from a wrong arity or type, moves on to the next
		// constructor, and other reflective exceptions propagate. If no constructor fits, operator
		// stays null.
		while (!right_constructor && temp <  constructors.length){
			Constructor construct = constructors[temp];
			try
			{
			  operator = (XATOperator) construct.newInstance(new Object[]{dagNode});
			  right_constructor = true;
			  
			}
			catch(IllegalArgumentException e)
			{
				temp = temp + 1;
			}
			
			
		}
		
		// This join operator also needs the DAG and knowledge of whether it is a root.
		if(operator instanceof ChangingWBJoinOperatorImp) {
			if(isRoot){
				((ChangingWBJoinOperatorImp)operator).setAsRootOperator(true);
				
			}
			((ChangingWBJoinOperatorImp)operator).setDag(getDag()); 
		}
		
	
		dagNode.setOperator(operator);
		((XATStreamOperator) operator).setOperatorID(Integer.parseInt(id));
		// Output queues with indices 1 through value-1 are added here, and index 0 is not; for
		// example, a value of 3 calls addOutputQueue(1) and addOutputQueue(2).
		nodeIdentifier = (Attr) nodeAttributes.getNamedItem("numberOfOutputQueue");
		if(nodeIdentifier != null) {
			int value = Integer.parseInt(nodeIdentifier.getValue());
			((XATStreamOperator) operator).setNumberOfOutputQueue(value);
			if(value > 1) {
				for (int i = 1; i < value; i++) {
					((XATStreamOperator) operator).addOutputQueue(i);
				}
			}
		}
		//parse out class variables, properties, schema, parents and children in this fixed order
		nextNode = operatorElement.getFirstChild();

		classVariables = getNodeByName("classVariables", nextNode);
		// Move to next sibling
		nextNode = classVariables.getNextSibling();

		properties = getNodeByName("properties", nextNode);
		nextNode = properties.getNextSibling();

		//parse the schema
		schema = getNodeByName("schema", nextNode);
		nextNode = schema.getNextSibling();

		parents = getNodeByName("parents", nextNode);
		nextNode = parents.getNextSibling();

		children = getNodeByName("children", nextNode);
		//end of parsing elements
		//fill the node
		addChildren(children, dagNode);
		addParents(parents, dagNode);
		assignSchema(schema, dagNode, id);
		addProperties(properties, dagNode);
		addClassVariables(classVariables, dagNode);
	} //parseOperator
	
	/**
	 * For every spreadfire operator that is not a split or merge, inserts a generated
	 * SpreadfireMergeOperator as its parent and a ReplicatedStreamSplitOperatorImp between it and
	 * each of its children. The table is iterated through a clone so that the inserted nodes are
	 * not processed and operatorTable can be modified during the loop.
	 */
	public void doSpreadfirePlanMigration(){
		if(hasSupportOperatorsAlready){
			return;
		}
		
		Hashtable newtable = (Hashtable) operatorTable.clone();		
		Enumeration en = newtable.elements();
		DagNodeImp dagNode;
		while(en.hasMoreElements()){
			dagNode = (DagNodeImp)en.nextElement();
			boolean isReplicatedOperator = false;
			String className = dagNode.getStreamOperator().getClass().getName();
			if (className.indexOf("spreadfire")>=0){
				if (!(className.indexOf("Split")>=0 || className.indexOf("Merge")>=0)) {// operator to process and no split nor merge operator
					if(!hasSupportOperatorsAlready) {
						
					isReplicatedOperator = true;
					}
				}
			}

			DagNode mergeParentNode = null;
			DagNode[] splitChildrenNodes = null;
				
			if(isReplicatedOperator){

				mergeParentNode = new DagNodeImp();
				mergeParentNode.setOperator(
						new SpreadfireMergeOperator(mergeParentNode)
				);

				String parentID = null;
				// Draws random ids from 0 to 65536 until one is not already in operatorTable,
				// which keeps generated ids distinct from all existing ones.
				do{
					parentID = Long.toString(Math.round(Math.random() * 65536));	
				} while (operatorTable.containsKey(parentID));
				System.out.println("Query plan generator: inserting generated parent with ID " + parentID);
				
				mergeParentNode.getStreamOperator().setOperatorID(Integer.parseInt(parentID));
				operatorTable.put(parentID, mergeParentNode);
					
				mergeParentNode.setOpChild(0, dagNode);
				boolean isRoot = dagNode.getParentsSize() == 0;
				
				// The parent returned by getParent is redirected from the operator to the merge
				// node, and it now reads output queue 0 of the merge node.
				XATNode tempParent = dagNode.getParent();

				dagNode.setParent(mergeParentNode);

				mergeParentNode.setParent(tempParent);
				if(tempParent != null) {
	    			tempParent.setOpChild(tempParent.getIndexOfChild(dagNode), mergeParentNode);
	    			tempParent.getStreamOperator().addOutputQueueIdFromChildren(Integer.parseInt(parentID), 0);
				}

				mergeParentNode.getStreamOperator().addOutputQueueIdFromChildren(dagNode.getStreamOperator().getOperatorID(), 0);

				// An operator without a parent is a root, so its entry in the DAG root list is
				// replaced by the merge node at the matching position i.
				if(tempParent == null) {
					java.util.Iterator it = getDag().getRoots();
					int i = 0;
					while(it.hasNext()){
						DagNode root = (DagNode) it.next();
						if (root.getStreamOperator().getOperatorID() == dagNode.getStreamOperator().getOperatorID() ) {
							getDag().setNthRoot(i, mergeParentNode);
						} else {
							i++;
						}
					}
					
				}
				// insert multiple generated split operators
				System.out.println("node " + dagNode.getStreamOperator().getOperatorID() + " has " + dagNode.getChildrenSize() + " children");
				// One split is created for every child, whether that child is an operator node or
				// a stream name, and the operator reads output queue 0 of each split.
				splitChildrenNodes = new DagNode[dagNode.getChildrenSize()];

				for(int i = 0; i < splitChildrenNodes.length; i++){
					String currentChildID = null;
					do{
						currentChildID = Long.toString(Math.round(Math.random() * 65536));
					} while (operatorTable.containsKey(currentChildID));
					System.out.println("Query plan generator: inserting generated child with ID " + currentChildID);
					
					splitChildrenNodes[i] = new DagNodeImp();
					operatorTable.put(currentChildID, splitChildrenNodes[i]);
					dagNode.getStreamOperator().addOutputQueueIdFromChildren(Integer.parseInt(currentChildID), 0);
					splitChildrenNodes[i].setOperator(new ReplicatedStreamSplitOperatorImp(splitChildrenNodes[i]));
					splitChildrenNodes[i].getStreamOperator().setOperatorID(Integer.parseInt(currentChildID));
					splitChildrenNodes[i].setParent(dagNode);
					
				}
				// Child i moves under split i. An operator child becomes the split's only recorded
				// input, read from its queue 0, after the split's recorded ids are cleared; a
				// stream name becomes a stream child of the split.
				for(int i = 0; i < dagNode.getChildrenSize(); i++){
					if(dagNode.getChild(i) instanceof XATNode) {
						splitChildrenNodes[i].addOpChild((DagNode) dagNode.getChild(i));
						((DagNode)dagNode.getChild(i)).setParent(splitChildrenNodes[i]);
						splitChildrenNodes[i].getStreamOperator().clearOutputQueueIdsFromChildren();
						splitChildrenNodes[i].getStreamOperator().addOutputQueueIdFromChildren(((DagNode)dagNode.getChild(i))
								.getStreamOperator().getOperatorID(), 0);
					} else {
					splitChildrenNodes[i].addStreamChild((String) dagNode.getChild(i));
					} 
				}

				// now children of split operators are children of former operator
				// now splitChildrenNodes array replaces former children of current replicated operator
				dagNode.replaceChildren(splitChildrenNodes);			
					
				System.currentTimeMillis();
			}

		}
	}
	
    /**
	 * Sets all properties to their defaults by chaining back
	 * to super class to reset those properties as well.
	 */
	protected void setDefaultProperties() {
		// Chains to the superclass defaults first, then adds the plan file and query file names
		// used by this generator.
		super.setDefaultProperties();
		//reset properties specific to this class.
		addProperty("FILE_NAME", "queryplan.xml");
		addProperty("QUERY_FILE_NAME", "query.txt");
	}

	/**
     * Set a property with specified name and value
     *
     * @param name the property name
     * @param value the value of the property
     * @exception Exception exception thrown by superclass if there is an error in setting the property.
      */
    public void setProperty(String name, String value) throws Exception {
            super.setProperty(name, value);
    }
}
