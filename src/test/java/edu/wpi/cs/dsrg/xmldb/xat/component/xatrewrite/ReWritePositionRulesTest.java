package edu.wpi.cs.dsrg.xmldb.xat.component.xatrewrite;

import static org.junit.Assert.*;

import java.io.File;
import java.util.concurrent.TimeUnit;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The position rules read samples/xquery/properties.txt from the working directory and look the
 * path up in the metadata table of the in-process database it names, so PositionRewriteRun runs
 * in its own JVM in that folder.
 */
public class ReWritePositionRulesTest {

    private static String output;

    @BeforeClass
    public static void runTheRulesInTheSampleFolder() throws Exception {
        StringBuilder classPath = new StringBuilder();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
            classPath.append(new File(entry).getAbsolutePath()).append(File.pathSeparator);
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classPath.toString(),
                PositionRewriteRun.class.getName())
                .directory(new File("samples/xquery")).redirectErrorStream(true).start();
        output = new String(p.getInputStream().readAllBytes());
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(output, 0, p.exitValue());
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
}
