/*
 * Abstract base that restates the SingleIndex methods and adds Serializable, so concrete indexes
 * such as SingleHashIndexImp inherit that marker.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate;

import java.io.Serializable;

public abstract class SingleIndexImp implements SingleIndex, Serializable
{
    public abstract void addIndexNode(Object key, SingleINode node);
    public abstract void addTNode(Object key, TNode node);
    public abstract void addTNode(Object key, TNode node, int punctFlag);

    public abstract void removeIndexNode(Object key);

    public abstract SingleINode getIndexNode(Object key);
    
    public abstract void clear();
    
}
