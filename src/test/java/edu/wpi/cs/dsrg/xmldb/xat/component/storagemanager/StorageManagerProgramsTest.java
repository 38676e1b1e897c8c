/*
 * Tests the storage manager in two ways. run launches the Test and Dummy programs in a child JVM
 * inside a temporary folder and compares everything they print. The other cases call
 * StorageManager directly: saved builds one-cell tuples and stores them, and the tests check
 * retrieval, purging, sizes and the round trip of stored values. Each direct case uses a partition
 * number of its own and calls cleanup at its end.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager;

import static org.junit.Assert.*;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Test and Dummy, run as a user runs them, in a temporary folder: their partition files go to the
 * working folder. The other cases call StorageManager directly.
 */
public class StorageManagerProgramsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String run(Class program) throws Exception {
        StringBuilder classPath = new StringBuilder();
        // Relative class path entries would resolve against the child's working folder, so each
        // one is made absolute first.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
            classPath.append(new File(entry).getAbsolutePath()).append(File.pathSeparator);
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classPath.toString(),
                program.getName()).directory(folder.getRoot()).redirectErrorStream(true).start();
        // The output is read to its end before waitFor, so the child cannot stall on a full pipe.
        // Carriage returns are dropped, so the expected text needs only \n.
        String printed = new String(p.getInputStream().readAllBytes()).replace("\r", "");
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        // The printed text is the failure message, so a crash in the child shows its stack trace.
        assertEquals(printed, 0, p.exitValue());
        return printed;
    }

    /** A partition file that cannot be opened fails the store's creation with the file's name. */
    @Test
    public void aPartitionFileInAMissingFolderIsReportedByName() {
        // The missing subfolder is never created, so the partition file cannot be opened.
        String name = new File(folder.getRoot(), "missing/1").getPath();
        try {
            new DiskFile(name, null);
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Cannot open " + name, e.getMessage());
        }
    }

    @Test
    public void dummyReadsBackBothBatchesOfTimeStampedTuples() throws Exception {
        // The 17 stamps are i for i = 0..11, then i - 2 for i = 12..16, which gives 10..14; the
        // second batch overlaps the first at 10 and 11.
        StringBuilder expected = new StringBuilder("Size 17\n!!!\n");
        for (int i = 0; i < 17; i++)
            expected.append("The value of the retreived Tuples  with time stamp ").append(i < 12 ? i : i - 2).append("  \n");
        assertEquals(expected + "Size 17\n", run(Dummy.class));
    }

    @Test
    public void testReadsBack81OfEachHundredSaved() throws Exception {
        // The fully qualified name is needed because org.junit.Test is imported under the same
        // simple name.
        String printed = run(edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager.Test.class);
        String tuple = "\n 2248710  |  -  |  -  |  [04/May/1998:22:00:02 +0000]  |  GET /english/hosts/cfo/cfo.html HTTP/1.0"
                + "  |  200  |  5029  |  0  |  0 old \n\n";
        // Each of the three passes, headed 0, 1 and 2, prints the same tuple 81 times.
        String pass = "";
        for (int i = 0; i < 81; i++)
            pass += tuple;
        assertEquals("0\n" + pass + "1\n" + pass + "2\n" + pass, printed);
    }

    /** Tuples of one cell each, with the given values, saved to a partition of a new StorageManager. */
    private StorageManager saved(int partition, Object[] values) throws Exception {
        XATTupleImp[] tuples = new XATTupleImp[values.length];
        for (int i = 0; i < tuples.length; i++) {
            tuples[i] = new XATTupleImp();
            tuples[i].addCell(new XATDataValueImp(values[i]));
            // Tuple i gets the one-element timestamp {i}, so the stored tuples stay in order 0, 1,
            // 2, ….
            tuples[i].setTimeStamp(new long[] { i });
        }
        StorageManager sm = new StorageManager(tuples[0]);
        sm.saveToDisk(partition, tuples);
        return sm;
    }

    @Test
    public void retrievingAllWithPurgeEmptiesThePartition() throws Exception {
        StorageManager sm = saved(41, new Object[] { 1, 2, 3 });
        assertEquals(3, sm.retrieveFromDisk(41, true).length);
        assertEquals(0, sm.size(41));
        sm.cleanup();
    }

    @Test
    public void retrievingWithPurgeLowersTheTotalSize() throws Exception {
        StorageManager sm = saved(47, new Object[] { 1, 2, 3 });
        // Two of the three tuples are taken with purge, so the one left is the whole total.
        assertEquals(2, sm.retrieveFromDisk(47, 2, true).length);
        assertEquals(1, sm.totalSize());
        sm.cleanup();
    }

    @Test
    public void aByteBudgetOfTwoGigabytesGivesEveryTuple() throws Exception {
        StorageManager sm = saved(42, new Object[] { 1, 2, 3 });
        // 1L << 31 is 2,147,483,648, one past Integer.MAX_VALUE, so this budget only fits in a
        // long.
        assertEquals(3, sm.retrieveFromDisk(42, 1L << 31, false).length);
        sm.cleanup();
    }

    /** A value class with a static instance of itself, as a singleton has, and Double and Character fields. */
    public static class Cell {
        /**
         * The static field holds another Cell, so storing a Cell meets a reference from the class
         * back to its own type.
         */
        public static final Cell NONE = new Cell();
        public String name = "none";
        public Double weight = 0.0;
        public Character mark = 'n';
    }

    @Test
    public void valuesWithAStaticSelfReferenceRoundTrip() throws Exception {
        Cell a = new Cell();
        a.name = "a";
        a.weight = 2.5;
        a.mark = 'a';
        StorageManager sm = saved(43, new Object[] { a });
        Cell read = (Cell) ((XATDataValueImp) sm.retrieveFromDisk(43, false)[0].getCell(0)).getValue();
        assertEquals("a", read.name);
        assertEquals(Double.valueOf(2.5), read.weight);
        assertEquals(Character.valueOf('a'), read.mark);
        sm.cleanup();
    }

    @Test
    public void intArrayValuesRoundTrip() throws Exception {
        StorageManager sm = saved(44, new Object[] { new int[] { 4, 5, 6 } });
        Object read = ((XATDataValueImp) sm.retrieveFromDisk(44, false)[0].getCell(0)).getValue();
        assertArrayEquals(new int[] { 4, 5, 6 }, (int[]) read);
        sm.cleanup();
    }

    /** A partition store that fails with an I/O error, as on a full disk. */
    @Test
    public void aSaveTheStoreFailsIsReportedToTheCaller() throws Exception {
        StorageManager sm = saved(45, new Object[] { 1 });
        // Partition 46 is mapped by hand to a DiskFile whose save always throws, while partition
        // 45 keeps its normal file.
        sm.PartitionToFileMapping.put(new Integer(46), new DiskFile(new File(folder.getRoot(), "46").getPath(), sm.newFactory) {
            public void saveToDisk(Record[] records) throws IOException {
                throw new IOException("No space left on device");
            }
        });
        try {
            // The records of 45 are read without purge, so they stay on disk when the save to 46
            // fails.
            sm.saveToDisk(46, sm.retrieveFromDisk(45, false));
            fail();
        } catch (RuntimeException expected) {
            assertTrue(expected.getCause() instanceof IOException);
        }
        // The failed save adds nothing, and partition 45 still holds its one tuple.
        assertEquals(1, sm.totalSize());
        sm.cleanup();
    }
}
