/*
 * Maps string values to nodes for one tuple attribute, so an equality test is a single hash
 * lookup. FindMatch converts the probe tuple's cell at attributeId to a string and returns the
 * node stored under that key.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;

import java.util.HashMap;

public class EqualOperatorNode{
    int attributeId;
    HashMap <String, node> nodeList; //for multiple possible matches
    
    public EqualOperatorNode(int atrbId)
    {
        attributeId = atrbId;
        nodeList = new HashMap <String,node> ();
    }
    
    /**
     * A later addNode call with the same key replaces the earlier node.
     */
    public void addNode(String rhs)
    {
        node n = new node();
        nodeList.put(rhs, n);
    }
    public void addNode(String rhs, node n)
    {
        nodeList.put(rhs, n);
    }
    
    public node FindMatch(XATTuple ProbeTuple)
    {
        try
        {
            String key = ProbeTuple.getCell(attributeId).toString();
            node n = nodeList.get(key);
            if (n == null)
                return null;
            else
                return n;
        }
        catch (Exception ex)
        {
            // Any exception from reading or converting the cell, such as a null cell, yields null
            // just as a missing key does.
            return null;
        }
            
            
    }
    
    //SHOULD NEVER BE UPDATED
    public int getAttributeId()
    {
        return attributeId;
    }
 
}
