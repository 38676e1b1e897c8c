package edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager;

import static org.junit.Assert.*;

import java.io.File;
import java.util.concurrent.TimeUnit;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Test and Dummy, run as a user runs them, in a temporary folder: their partition files go to the
 * working folder.
 */
public class StorageManagerProgramsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String run(Class program) throws Exception {
        StringBuilder classPath = new StringBuilder();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
            classPath.append(new File(entry).getAbsolutePath()).append(File.pathSeparator);
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classPath.toString(),
                program.getName()).directory(folder.getRoot()).redirectErrorStream(true).start();
        String printed = new String(p.getInputStream().readAllBytes()).replace("\r", "");
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(printed, 0, p.exitValue());
        return printed;
    }

    @Test
    public void dummyReadsBackBothBatchesOfTimeStampedTuples() throws Exception {
        StringBuilder expected = new StringBuilder("Size 17\n!!!\n");
        for (int i = 0; i < 17; i++)
            expected.append("The value of the retreived Tuples  with time stamp ").append(i < 12 ? i : i - 2).append("  \n");
        assertEquals(expected + "Size 17\n", run(Dummy.class));
    }

    @Test
    public void testReadsBack81OfEachHundredSaved() throws Exception {
        String printed = run(edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager.Test.class);
        String tuple = "\n 2248710  |  -  |  -  |  [04/May/1998:22:00:02 +0000]  |  GET /english/hosts/cfo/cfo.html HTTP/1.0"
                + "  |  200  |  5029  |  0  |  0 old \n\n";
        String pass = "";
        for (int i = 0; i < 81; i++)
            pass += tuple;
        assertEquals("0\n" + pass + "1\n" + pass + "2\n" + pass, printed);
    }
}
