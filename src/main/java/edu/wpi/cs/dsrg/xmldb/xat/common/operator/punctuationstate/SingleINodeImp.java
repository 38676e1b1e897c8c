/*
 * Index entry that chains TNodes with the same key through their next-same-value links and records
 * a punctuation flag telling a probe how to treat matches.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate;

public class SingleINodeImp implements SingleINode
{
    /**
     * The three flag values are join and drop, join and insert, and drop only; new nodes start
     * with join and insert.
     */
    public static int JOINANDDROPTUPLE=1;
    public static int JOINANDINSERTTUPLE=0;
    public static int DROPTUPLE=-1;
    
    Object key;
    TNode head;
    TNode tail;
    int punctFlag = JOINANDINSERTTUPLE;

    public SingleINodeImp(Object key)
    {
       this.key=key;
    }

    public SingleINodeImp(Object key, TNode tnode)
    {
       this.key=key;
       head=tnode;
       tail=tnode;
    }

    public Object getKey()
    {
        return key;
    }

    public void setKey(Object key)
    {
        this.key=key;
    }

    public TNode getHead()
    {
        return head;
    }

    public void setHead(TNode head)
    {
        this.head=head;
    }

    public TNode getTail()
    {
        return tail;
    }

    public void setTail(TNode tail)
    {
        this.tail=tail;
    }

    public int getPunctFlag()
    {
        return punctFlag;
    }

    public void setPunctFlag(int pFlag)
    {
        punctFlag=pFlag;
    }

    public void addTNode(TNode tnode)
    {
        // A null tail marks an empty chain, so the new node becomes both head and tail.
        if(tail==null)
        {
            head=tnode;
            tail=tnode;
        }
        else
        {
            tail.setNextSameValueTNode(tnode);
            tail=tnode;
        }
    }
    
    /**
     * Counts only nodes whose tuple was still set, so for a chain of three nodes with one already
     * cleared it returns 2.
     */
    public int clearTNodes()
    {
        // do not remove the list of tnode but just set each tuple as null 
        int numTuplesDeleted=0;
        TNode headTNode=head;
    
        while(headTNode!=null)
        {
            if(headTNode.getTuple()!=null)
            {
                numTuplesDeleted++;
                headTNode.setTuple(null);
            }

            headTNode=headTNode.getNextSameValueTNode();
        }

        // Only the entry's references are dropped; the TNodes keep their links to each other.
        head=null;
        tail=null;
        
        return numTuplesDeleted;
    }
}
