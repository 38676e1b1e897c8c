package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.client;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;

public interface XATStreamController extends Runnable, XATQueryObject {

    public int getStreamTotal();

    public XATQueue getQueue(String streamName);

    /**
     * This method will be called when deploying the query plan tree. For each
     * leaf node in the tree, it represents an input stream. After this method
     * is called, the tree will be a DAG acturally. FIXME: consider the cycle
     * problem
     *
     * @param queryTree
     */
    public void connectStreamsWithTree(XATTree queryTree);

    public void startGeneratingStreams();

    public void addListener(Listener l);

    public void join() throws InterruptedException;
}
