/*
 * Tree node that carries an integer depth alongside the parent and operator inherited from
 * XATNodeImp; the depth is set at construction or later through setDepth.
 */
package edu.wpi.cs.dsrg.utils;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNodeImp;

public class XATLeaf extends XATNodeImp
{
   //==============================================================
   //  Tree node that also records its depth
   //==============================================================   
	 
    private int depth;  
    /**
     * The depth field keeps Java's default of 0 here.
     */
    public XATLeaf(){}
    public XATLeaf(int dep)
    {
        depth = dep;
    }

    /**
     * Copies only the given node's parent and operator, not its children.
     */
    public XATLeaf(XATNode node, int dep)
    {
        setParent(node.getParent());
        setOperator(node.getOperator());
        depth = dep; 
    }

    public int getDepth()
    { 
       	 return depth; 
    }
    
    public void setDepth(int dep)
    { 
       	 depth = dep; 
    }
   
}
