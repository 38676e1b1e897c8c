package edu.wpi.cs.dsrg.xmldb.xat.common.migration.probablisticjoinoperator;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class OperatorTesterTest {

    @Test
    public void testerJoinsItsTwoQueuesAndFinishes() {
        String model = System.getProperty("DATA_MODEL");
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf));
        try {
            OperatorTester.main(new String[0]);
        } finally {
            System.setOut(out);
            if (model != null)
                System.setProperty("DATA_MODEL", model);
        }
        assertTrue(buf.toString(), buf.toString().contains("done."));
    }
}
