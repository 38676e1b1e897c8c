package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.client;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.Packet;

import java.util.HashMap;

public class StreamFeeder implements Runnable{
   HashMap streamTable = null;
   Consumer consumer = null;
   Thread t = null;
   boolean enable = true;
   public StreamFeeder(HashMap streamTable, Consumer consumer){
       if(streamTable == null || consumer == null) {
           throw new IllegalArgumentException();
       }
       this.streamTable = streamTable;
       this.consumer = consumer;
       t = new Thread(this,"Stream Feeder");
       t.setDaemon(true);
       
   }
   public void run(){
       try{
        while(enable){  
               Packet p = consumer.removePacket();
               Stream s =(Stream) streamTable.get(p.getIdentifier());
               if(s == null){
                   throw new NoSuchStreamException();
               }
               if(p.getControlMessage().compareTo("schema") == 0){
                   System.out.println("Received the schema for the stream "+p.getIdentifier());
                   s.setXATQueueSchema((XATQueueSchema) p.getObject());
                   continue;
               }
               s.addTuple((XATTuple) p.getObject());
           }
       }catch(InterruptedException e){
           System.out.println("------Shutting down the Client No Servers Alive----");
       }
   }
   public void start(){
       t.start();
   }
   /**
    * The feeder still hands on the packets left in the pool; the interrupt ends its wait once the
    * pool is empty. Returns when it has ended, so the end of the streams is told after their last
    * tuples are in the queues.
    */
   public void disable(){
      t.interrupt();
      try {
          t.join();
      } catch (InterruptedException e) {
      }
   }
}
