/*
 * One @BeforeClass run starts PositionRewriteRun in a child JVM in samples/xquery and keeps its
 * combined output. The first four tests each search that shared output for one printed line. The
 * last test starts a second child in a temporary folder whose properties name a fresh in-memory H2
 * database, and checks the open-connection count there as well.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.xatrewrite;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The position rules read samples/xquery/properties.txt from the working directory and look the
 * path up in the metadata table of the in-process database it names, so PositionRewriteRun runs
 * in its own JVM in that folder.
 */
public class ReWritePositionRulesTest {

    /**
     * This is set once before any test runs and only read afterwards; each test passes it as the
     * assertion message so a failure shows everything the child printed.
     */
    private static String output;

    @BeforeClass
    public static void runTheRulesInTheSampleFolder() throws Exception {
        output = run(new File("samples/xquery"));
    }

    /**
     * Each class-path entry is made absolute because the child runs in a different working
     * directory, where relative entries would resolve to the wrong place.
     */
    private static String run(File folder) throws Exception {
        StringBuilder classPath = new StringBuilder();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
            classPath.append(new File(entry).getAbsolutePath()).append(File.pathSeparator);
        // The child uses the same Java installation as the test, and stderr is merged into stdout
        // so that stack traces end up in the returned text.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classPath.toString(),
                PositionRewriteRun.class.getName())
                .directory(folder).redirectErrorStream(true).start();
        // readAllBytes blocks until the child closes its output, which keeps the child from
        // stalling on a full pipe; the 60-second wait after it then only covers the exit itself.
        String output = new String(p.getInputStream().readAllBytes());
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        // A nonzero exit status fails the run with the child's output as the message, so every
        // test sees a clean exit.
        assertEquals(output, 0, p.exitValue());
        return output;
    }

    @Test
    public void positionOverANavigationBecomesAMultiStepOrderWithTheMetadataRow() {
        assertTrue(output, output.contains("function/navigate: multisteporder [/library/book, fully, /library, A] $pos"));
    }

    @Test
    public void positionGroupedOverANavigationBecomesASingleStepOrderWithTheGroupColumns() {
        assertTrue(output, output.contains(
                "groupby/navigate: singlesteporder [/library/book/price, partially, /library:/library/book, N, $g] $pos"));
    }

    @Test
    public void positionGroupedOverAGroupByReadsTheNavigationUnderTheInnerGroupBy() {
        assertTrue(output, output.contains("groupby/groupby: multisteporder [/library/book, fully, /library, A, $g] $pos"));
    }

    @Test
    public void eachRuleClosesItsMetadataConnection() {
        assertTrue(output, output.contains("metadata connections left open: 0"));
    }

    @Test
    public void aFailedMetadataQueryClosesItsConnection() throws Exception {
        // a database without the metadata table: every rule's query fails
        File folder = Files.createTempDirectory("position").toFile();
        File properties = new File(folder, "properties.txt");
        // The password is left empty, and the uri has no semicolon, so the child's split keeps it
        // whole; a fresh mem database has no XML_METADATA table.
        Files.writeString(properties.toPath(), "username=sa\npassword=\nuri=jdbc:h2:mem:xqmissing\nmetadataTable=XML_METADATA\n");
        String missingTable = run(folder);
        // The file is deleted before the folder because File.delete does not remove a non-empty
        // directory; both go before the assertion, so a failed check leaves no folder behind.
        properties.delete();
        folder.delete();
        assertTrue(missingTable, missingTable.contains("metadata connections left open: 0"));
    }
}
