/*
 * Writes small inputs to temporary files and checks what each experiment file tool of the
 * pipelined operators makes of them. The aggregate reader prints a table, and the newer aggregator
 * writes running sums to a file next to its input. ExpConvert prints running sums to standard
 * output. PipeFileExperiments prints each row relative to the file's first number.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestreamoperator;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Test;

/** The experiment file tools of the pipelined operators. */
public class PipeFileToolsTest {

    private static File temp(String content) throws Exception {
        File f = File.createTempFile("pipe", ".txt");
        // Each input file is removed when the JVM exits, so repeated runs leave nothing behind.
        f.deleteOnExit();
        Files.write(f.toPath(), content.getBytes("UTF-8"));
        return f;
    }

    @Test
    public void aggregateReadsOneRowPerLine() throws Exception {
        PipeFileExperimentsAggregate aggr = new PipeFileExperimentsAggregate(temp("0 5 2\n10 7 3\n20 1 4\n").getPath());
        // Rows read as space-separated tokens come back tab-separated, one line per input row and
        // in input order.
        assertEquals("0\t5\t2\n10\t7\t3\n20\t1\t4\n", aggr.convertLongToString(aggr.processTokensToAggrTable()));
    }

    @Test
    public void aggregateNewWritesRunningSums() throws Exception {
        File in = temp("1000\t1020\t8\n1100\t1130\t5\n1200\t1210\t7\n");
        PipeFileExperimentsAggregate_new.main(new String[] {in.getPath()});
        // The result lands beside the input, named as the input path plus "_aggr.txt", and is
        // removed on exit too.
        File out = new File(in.getPath() + "_aggr.txt");
        out.deleteOnExit();
        // The first column is kept, while the others accumulate: 1020, 1020+1130=2150,
        // 2150+1210=3360 and 8, 8+5=13, 13+7=20.
        assertEquals(Arrays.asList("1000\t1020\t8", "1100\t2150\t13", "1200\t3360\t20"), Files.readAllLines(out.toPath()));
    }

    @Test
    public void expConvertPrintsRunningSums() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf));
        try {
            ExpConvert.main(new String[] {temp("5\n7\n-2\n10\n").getPath()});
        } finally {
            System.setOut(out);
        }
        // Running sums are 5, 5+7=12, 12-2=10 and 10+10=20. Splitting on any whitespace accepts
        // them on separate lines or on one.
        assertEquals(Arrays.asList("5", "12", "10", "20"), Arrays.asList(buf.toString().trim().split("\\s+")));
    }

    @Test
    public void experimentsWriteEachRowAgainstTheFirstNumber() throws Exception {
        PipeFileExperiments pf = new PipeFileExperiments(temp("100 120 8\n150 170 8\n").getPath(), 0);
        // The first field becomes less 100 and the second less its own row's first field, with the
        // third as is. Fields are joined with no separator, so 100 120 8 gives 0,20,8 and 150 170
        // 8 gives 50,20,8.
        assertEquals("0208\n50208\n", pf.processTokensToString());
    }
}
