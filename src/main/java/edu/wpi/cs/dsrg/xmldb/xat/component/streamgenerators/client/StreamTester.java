/*
 * Command-line driver that builds a StreamClient from a config file and registers itself as its
 * listener. It starts streaming and blocks until the receive threads end, printing a line when the
 * end of the streams is reported.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.client;

import java.io.IOException;

public class StreamTester implements Listener{
    public StreamTester(String fileName){
        try {
            XATStreamController mc = new StreamClient(fileName);
            mc.addListener(this);
            mc.startGeneratingStreams();
            // Returns once every receive thread has ended; endOfStream comes later, from the
            // client's own thread after the feeder stops.
            mc.join();
        } catch ( InterruptedException e){
            e.printStackTrace();
        } catch (CannotServeStreamException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ServerNotFoundException e){
            System.out.println("One or more servers could not be found.");
        }
    }
    public static void main(String[] args){
        if(args.length != 1){
            System.out.println("Usage: MainClient <clientconfig.xml>");//now only has configuration file
            return;
        }
        new StreamTester(args[0]);
        
    }
    public void endOfStream(){
        System.out.println("-----End of Streams------");
    }
}
