/*
 * Contract for an index from keys to SingleINode entries, with adding, lookup, removal and a full
 * clear.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate;

public interface SingleIndex
{
    public void addIndexNode(Object key, SingleINode node);
    public void addTNode(Object key, TNode node);
    public void addTNode(Object key, TNode node, int punctFlag);
    public void removeIndexNode(Object key);
    public SingleINode getIndexNode(Object key);
    
    // clear all index nodes
    public void clear();
}
