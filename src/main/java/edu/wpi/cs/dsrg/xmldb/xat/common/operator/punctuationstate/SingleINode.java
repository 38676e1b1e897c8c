/*
 * Index entry for one key: a chain of TNodes from head to tail, plus a punctuation flag.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate;

public interface SingleINode
{
    public Object getKey();
    public void setKey(Object key);
    public TNode getHead();
    public void setHead(TNode head);
    public TNode getTail();
    public void setTail(TNode tail);
    public int getPunctFlag();
    public void setPunctFlag(int punctFlag);
    
    public void addTNode(TNode tnode);
    public int clearTNodes();
}
