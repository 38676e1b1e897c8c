/*
 * Probe for a foreign-key equi-join state. A missing key gives null, and a drop-only flag gives a
 * package with just that flag. Otherwise every live tuple under the key is returned once and
 * removed from the entry.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;

import java.util.ArrayList;

public class SinglePWSingleEquiFKeyJoinStateImp extends SinglePWSingleEquiJoinStateImp
{
    public SinglePWSingleEquiFKeyJoinStateImp()
    {
        super();
    }

    public ResultPackage probe(Object value)
    {
        INode iNode=index.getIndexNode(value);
        
        if(iNode==null)
        {
            return null;
        }

        ResultPackage rPackage = new ResultPackageImp();
        
        if(iNode.getPunctFlag()==DROPTUPLE)
        {
            rPackage.setDropFlag(DROPTUPLE);
            return rPackage;
        }

        if(iNode.getPunctFlag()==JOINANDDROPTUPLE)
        {
            rPackage.setDropFlag(JOINANDDROPTUPLE);
        }

        ArrayList resultTupleList=new ArrayList();
        TNode node;
        
        // Leading TNodes whose tuple was purged are moved to the recycle list, and the head then
        // points at the first live node.
        for(node=iNode.getHead();node!=null;node=node.getNextSameValueTNode())
        {
            if(node.getTuple()==null)
            {
                // purged tnode, add it to the recycle list
                tnodeRecycle.insertTNode(node);
            }
            else
            {
                break;
            }
        }
        
        iNode.setHead(node);
        
        // If no live node remains, the entry is emptied and null is returned.
        if(node==null)
        {
            iNode.setTail(null);
            return null;
        }
        
        // Each returned tuple is cleared from its TNode, so the same tuples cannot be returned by
        // a later probe.
        while(node!=null)
        {
            resultTupleList.add(node.getTuple());
            node.setTuple(null);
            node=node.getNextSameValueTNode();
        }

        iNode.setHead(null);
        iNode.setTail(null);
        int numTuplesPurged=resultTupleList.size();
        
        if(numTuplesPurged!=0)
        {
            rPackage.setResultTuples((XATTuple[])resultTupleList.toArray(new XATTuple[0]));
        }

        return rPackage;
    }
}
