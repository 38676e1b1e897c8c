package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.manager;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/** The manager's handler for the result statistics a machine sends after its run. */
public class ResultReceiverHandlerTest {

    /** A machine sends its name, '@', its file and the end marker 0xFF, as the execution controllers do. */
    @Test
    public void resultFileHoldsTheBytesTheMachineSent() throws Exception {
        byte[] data = "name,value\ncafé,1\n".getBytes(StandardCharsets.UTF_8);
        File file = new File("handlertest-machine.csv");
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                Socket machine = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
            OutputStream out = machine.getOutputStream();
            out.write("handlertest-machine@".getBytes(StandardCharsets.US_ASCII));
            out.write(data);
            out.write(0xFF);
            machine.shutdownOutput();
            new ResultReceiverHandler(server.accept(), 0, new ResultReceiver(0, 1)).run();
            assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        } finally {
            file.delete();
        }
    }
}
