/*
 * Records one decision tree node as plain strings: its id and parent id, node type, the stream and
 * attribute it tests, whether that attribute is bucketized, and the operation and test text.
 * Children are kept only as a list of ids, so a tree is rebuilt by looking nodes up by id. Values
 * are set once in the constructor and only read afterwards.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.translation;

import java.util.ArrayList;

public class DecisionTreeNodeSignature
{
	String parentNodeId = "";
	String nodeId = "";
	
	String nodeType = "";
	String streamId = "";
	String attrIdx = "";
	String attrName = "";
	String isBucketized = "";
	
	String nodeOperation = "";
	String nodeOperationTest = "";
	
	ArrayList childrenNodesIds = new ArrayList();
	
	public DecisionTreeNodeSignature(String parentNodeIdVal, String nodeIdVal, 
			                		 String nodeTypeVal, String streamIdVal, String attrIdxVal, String attrNameVal,
			                		 String isBucketizedVal, String nodeOperationVal, String nodeOperationTestVal,
			                		 ArrayList childrenNodesIdsVal)
	{
		this.parentNodeId = parentNodeIdVal;
		this.nodeId = nodeIdVal;
		
		this.nodeType = nodeTypeVal;
		this.streamId = streamIdVal;
		this.attrIdx = attrIdxVal;
		this.attrName = attrNameVal;		
	    this.isBucketized = isBucketizedVal;
	    
		this.nodeOperation = nodeOperationVal;
		this.nodeOperationTest = nodeOperationTestVal;
		
		// Keeps the caller's list itself, so later changes to that list show through
		// GetChildrenNodesIds.
		this.childrenNodesIds = childrenNodesIdsVal;
	}
	
	public ArrayList GetChildrenNodesIds()
	{
		return this.childrenNodesIds;
	}
	
	public String GetParentNodeId()
	{
		return this.parentNodeId;
	}

	public String GetNodeOperationTest()
	{
		return this.nodeOperationTest;
	}
	
	public String GetNodeOperation()
	{
		return this.nodeOperation;
	}

	public String GetIsBucketized()
	{
		return this.isBucketized;
	}

	public String GetAttrName()
	{
		return this.attrName;
	}	

	public String GetAttrIdxVal()
	{
		return this.attrIdx;
	}	
	
	public String GetStreamId()
	{
		return this.streamId;
	}	
	
	public String GetNodeId()
	{
		return this.nodeId;
	}	

	public String GetNodeType()
	{
		return this.nodeType;
	}		
}
