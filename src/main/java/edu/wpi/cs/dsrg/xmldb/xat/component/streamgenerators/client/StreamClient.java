package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.client;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.LightWeightQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObjectImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.Source;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATMultiQueueStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Iterator;

/** Implementation of MainClient
 *
 */
public class StreamClient extends XATQueryObjectImp implements XATStreamController, Runnable{
    private RecvThread[] recvThreads = null;
    private HashMap streamTable = null;
    private StreamFeeder sf = null;
    PacketPool pool = null;
    Thread t = null;
    Listener listener = null;
    
    /**
     * constructor - parse the configuration file to find out all information
     * about streams and their servers
     */
    public StreamClient(String inputFileName) throws InterruptedException, CannotServeStreamException, IOException, ServerNotFoundException{
        ClientConfigFileParser cfp = new ClientConfigFileParser(inputFileName);
        recvThreads = cfp.getRecvThreads();
        streamTable = cfp.getStreamTable();
        pool = cfp.getPacketPool();
        sf = new StreamFeeder(streamTable,pool);
        t = new Thread(this,"StreamGenerator");
        
    }
    
    /**
     * connect the leaf nodes of an XAT tree with the streams: the parents of
     * each Source leaf get the queue of the related stream as input, and the
     * leaf is removed from them.
     */
    public void connectStreamsWithTree(XATTree queryTree){
        XATNode[] leaves = queryTree.getLeaves();
        int length = Array.getLength(leaves);
        
        //the tree is empty
        if(length == 0){
            System.out.println("The query plan tree is empty. Stop processing ...\n");
        }
        //if the number of leaves is greater than number of streams
        //some leaves share a stream or name one that is not configured
        if(length > streamTable.size()){//length > number of sources
            System.out.println("The total number of stream is less than the leaves of query tree.\n");
        }
        //replace the leaf node with a stream queue
        for(int i = 0; i < length; i ++){
            XATNode node = leaves[i];
            XATOperator operator = node.getOperator(); //should be Source operator
            if (operator instanceof Source) {
                String streamID = ((Source)operator).getName();
                Stream currentStream = (Stream)streamTable.get(streamID);
                if (currentStream == null) {
                    System.out.println("Stream " + streamID + " is not configured. Stop processing...\n");
                    return;
                }
                XATQueue streamQ = currentStream.getStreamQueue();

                //get the next upper node in the tree and the corresponding operator
                //notice: each Source node should have at least one parent!!
                Iterator it = node.getParents();                
                while(it.hasNext()) {
                    XATNode upperNode = (XATNode)it.next();
                    XATOperator upperOperator = upperNode.getOperator();
                    if (upperOperator instanceof XATMultiQueueStreamOperator) {
                        ((XATMultiQueueStreamOperator)upperOperator).addInputQueue(streamQ);
                    }else if (upperOperator instanceof XATStreamOperator) {
                        ((XATStreamOperator)upperOperator).setInputQueue(streamQ);
                    }else {
                        System.out.println("Invalid operator or Tree only consists of Navigate operators!");
                        return;
                    }
                
                    upperNode.deleteOpChild(node);
                }                
                
                //register this stream as current query object in the statstics part
                //Register before removing the current query object
                stats.addNewQueryObject(streamQ);
                stats.removeQueryObject(operator);

            }else {
                System.out.println("Invalid operator!");
            }
        }
    }
    
    /**
     * let the stream generator start to sending streams out;
     * in order to prevent stuck, the implementation should be multi-thread
     */
    public void startGeneratingStreams(){
        t.start();
    }
    
    public void join() throws InterruptedException{
        for(int i=0;i<recvThreads.length;i++){
            recvThreads[i].join();
        }
    }
    
    public static void main(String[] args) {
        
        if(args.length != 1){
            System.out.println("Usage: MainClient <clientconfig.xml>");//now only has configuration file
            return;
        }
        try {
            new StreamClient(args[0]);
            
        } catch (IOException e){
            e.printStackTrace();
        } catch (CannotServeStreamException e) {
            e.printStackTrace();
        }catch (InterruptedException e){
            e.printStackTrace();
        }catch(ServerNotFoundException se){
            System.out.println("----Shutting down the server-----");
        }
    }
    
    public int getStreamTotal(){
        return streamTable.size();
    }
    
    public XATQueue getQueue(String streamName){
        Stream s = (Stream)streamTable.get(streamName);
        return s.getStreamQueue();
    }
    
    public void run(){
        for(int i=0;i<recvThreads.length;i++){
            recvThreads[i].start();
        }
        sf.start();
        try {
            join();
        } catch (InterruptedException e){
            e.printStackTrace();
        }
        sf.disable();
        if(listener!=null){
            listener.endOfStream();
        }

    }
    public void addListener(Listener l){
        listener = l;
    }

    @Override
    public LightWeightQueryObject getLightWeightQueryObject() {
        return new LightWeightQueryObject("StreamClient", getClass().getName(), true);
    }
}
