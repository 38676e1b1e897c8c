/*
 * Reads the client configuration XML, making a Stream for each "stream" element and a RecvThread
 * for each "server" element, all sharing one PacketPool. Streams must be read first, because
 * makeStream fills serverTable with each server's comma-joined stream names and makeServer sends
 * that list during the connection handshake. The constructor therefore connects to every listed
 * server before it returns. The stream table, receive threads and pool are then taken through the
 * getters.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.client;

import edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.Parser;

import java.io.IOException;
import java.net.ConnectException;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Parser to parse the client.xml file
 *
 */
public class ClientConfigFileParser extends Parser{
    
    /**
     * Maps each stream name to its Stream; StreamClient hands it to the StreamFeeder to route
     * packets.
     */
    private HashMap streamTable;
    private Stream[] arrStream = null;
    private RecvThread[] servers = null;
    PacketPool pp = null;
    /**
     * Maps each server name to the comma-joined names of the streams configured on it.
     */
    private HashMap serverTable = null;
    
    public ClientConfigFileParser(String inputFileName) throws CannotServeStreamException, IOException,ServerNotFoundException{
        super(inputFileName);
        pp = new PacketPool();
        serverTable = new HashMap();
        streamTable = new HashMap();
        traverseTheTree(doc);
    }
    
    private void traverseTheTree(Document doc) throws CannotServeStreamException, IOException, ServerNotFoundException{
        NodeList nodeList = doc.getElementsByTagName("stream");
        arrStream = new Stream[nodeList.getLength()];
        for(int i =0;i <nodeList.getLength();i++){
            Node node = nodeList.item(i);
            arrStream[i] = makeStream(node);
        }
        // Servers are handled only after all streams, so that each server's full list of stream
        // names is known.
        nodeList = doc.getElementsByTagName("server");
        servers = new RecvThread[nodeList.getLength()];
        System.out.println(nodeList.getLength());
        for(int i=0;i<nodeList.getLength();i++){
            Node node = nodeList.item(i);
            servers[i] = makeServer(node);
        }
    }
    private RecvThread makeServer(Node serverNode) throws  CannotServeStreamException, IOException,ServerNotFoundException{
        NamedNodeMap attributes = serverNode.getAttributes();
        RecvThread rt;
        // getNamedItem returns null for an absent attribute, so each of these three attributes has
        // to be present in the element.
        String serverName = attributes.getNamedItem("name").getNodeValue();
        String ipAddress = attributes.getNamedItem("ip_address").getNodeValue();
        String port = attributes.getNamedItem("port").getNodeValue();
        String streamNames = (String) serverTable.get(serverName);
        rt = null;
        try{
            rt = new RecvThread(pp,serverName,ipAddress,port,streamNames);
        }catch (ConnectException ce){
            System.out.println("Server "+serverName+ " does not exist");
            throw new ServerNotFoundException(serverName);
            
        }
        return rt;
    }
    public Stream makeStream(Node streamNode) throws IOException{
        NamedNodeMap attributes = streamNode.getAttributes();
        String streamName = attributes.getNamedItem("name").getNodeValue();
        String server = attributes.getNamedItem("server").getNodeValue();
        String tempStreamName = "";
        // Example: streams a and b both naming server S1 give S1 → "a" after the first element and
        // "a,b" after the second.
        if(serverTable.get(server)!=null){
            tempStreamName = (String)serverTable.get(server);
            tempStreamName = tempStreamName + ","+streamName;
        }else{
            tempStreamName = streamName;
        }
        
        serverTable.put(server,tempStreamName);
        Stream stream = new Stream(streamName);
        // A repeated stream name replaces the earlier Stream here, but the name is still appended
        // again to the server's list.
        streamTable.put(streamName,stream);
        return stream;
    }
    public HashMap getStreamTable(){
        return streamTable;
    }
    public RecvThread[] getRecvThreads(){
        return servers;
    }
    public PacketPool getPacketPool(){
        return pp;
    }
}
