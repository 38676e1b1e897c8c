/*
 * Runs the package's three command-line programs and checks what they print. TestStrip and
 * TestFunctions run in this JVM with System.out captured by printedBy, while XATOperatorTest runs
 * in a child JVM in samples/xquery because it reads its document from the working directory.
 * Carriage returns are stripped everywhere, so the expected strings use "\n" on any platform.
 */
package edu.wpi.cs.dsrg.xmldb.xat.testfiles;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/** The three command-line programs of this package, run as a user runs them. */
public class TestProgramsTest {

    /**
     * This is like Runnable but may throw checked exceptions, so lambdas can call main methods
     * that declare throws Exception.
     */
    private interface Program {
        void run() throws Exception;
    }

    private static String printedBy(Program program) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush makes println output reach the buffer at once, so nothing is lost when the
        // original stream is put back.
        System.setOut(new PrintStream(buffer, true));
        try {
            program.run();
        } finally {
            // The real System.out is restored in finally, so a program that throws does not leave
            // later tests writing into the buffer.
            System.setOut(out);
        }
        return buffer.toString().replace("\r", "");
    }

    @Test
    public void testStripKeepsOnlyTheColumnsOfTheSelectList() throws Exception {
        String printed = printedBy(() -> TestStrip.main(new String[0]));
        // The whole output must equal this one line exactly, including its column order and
        // trailing newline.
        assertEquals("SELECT DISTINCT \"s117010\".EDGES, \"$songMap\".NAME, \"s117017\".EDGES, \"$playMap\".NAME,"
                + " \"$playMap\".TARGET, \"$songMap\".SOURCE, \"$songMap\".TARGET, \"$songMap\".POSITION\n", printed);
    }

    @Test
    public void testFunctionsPrintsTheMinimumOfEachRow() throws Exception {
        String printed = printedBy(() -> TestFunctions.main(new String[0]));
        // The search starts at the "The Output Table" heading, so text printed before the table
        // cannot match.
        String result = printed.substring(printed.indexOf("The Output Table"));
        // the table prints its columns last to first: the function column, then col1
        assertTrue(printed, result.contains("Column(null) | Column(col1) | \n100.0 | 100 | \n20.0 | 20 | "));
    }

    @Test
    public void xatOperatorTestExecutesItsDocumentPlanAndPrintsTheTable() throws Exception {
        // Class-path entries are made absolute because the child's working directory is
        // samples/xquery, not the test's.
        StringBuilder classPath = new StringBuilder();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
            classPath.append(new File(entry).getAbsolutePath()).append(File.pathSeparator);
        // it reads XOptXMLDocTest.xml from the working directory
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classPath.toString(),
                XATOperatorTest.class.getName())
                .directory(new File("samples/xquery")).redirectErrorStream(true).start();
        String printed = new String(p.getInputStream().readAllBytes()).replace("\r", "");
        // Only completion within 60 seconds is checked here, not the exit status; all output has
        // already been read by this point.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));

        // The position of the table header anchors the later searches, so the title and "Testing
        // Select" must both appear after it.
        int table = printed.indexOf("Column(/) | \n<library>");
        assertTrue(printed, table > 0);
        assertTrue(printed, printed.indexOf("<title>Data on the Web</title>", table) > 0);
        assertTrue(printed, printed.indexOf("Testing Select", table) > 0);
    }
}
