/*
 * Hashtable-backed SingleIndex that maps each key to a SingleINode chaining the TNodes stored
 * under it.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate;

import java.util.Hashtable;

public class SingleHashIndexImp extends SingleIndexImp implements SingleIndex
{
    Hashtable iNodeHash;

    public SingleHashIndexImp()
    {
        iNodeHash=new Hashtable();
    }
    
    public void addIndexNode(Object key, SingleINode node)
    {
        iNodeHash.put(key,node);
    }
    
    /**
     * The first TNode for a key creates the SingleINode; later ones are appended to that node's
     * chain.
     */
    public void addTNode(Object key, TNode node)
    {
        SingleINode iNode=(SingleINode)iNodeHash.get(key);
        
        if(iNode==null)
        {
            iNode=new SingleINodeImp(key,node);
            iNodeHash.put(key,iNode);
        }
        else
        {
            iNode.addTNode(node);
        }
    }
    
   /**
    * The flag is overwritten on every call, so the most recent call decides the node's flag.
    */
   public void addTNode(Object key, TNode node, int punctFlag)
   {
        SingleINode iNode=(SingleINode)iNodeHash.get(key);
        
        if(iNode==null)
        {
            iNode=new SingleINodeImp(key,node);
            iNode.setPunctFlag(punctFlag);
            iNodeHash.put(key,iNode);
        }
        else
        {
            iNode.addTNode(node);
            iNode.setPunctFlag(punctFlag);
        }
   }

    public void removeIndexNode(Object key)
    {
        iNodeHash.remove(key);
    }

    public SingleINode getIndexNode(Object key)
    {
        return (SingleINode)iNodeHash.get(key);
    }

    public void clear()
    {
        iNodeHash.clear();
    }
}
