/*
 * Runs the FileCopy, SequenceNumber and CleanDB programs from both packages against a temporary
 * folder or an in-memory H2 database. FileCopy is called through main. SequenceNumber is started
 * twice as a separate JVM in its own folder, so its counter file carries state from one run to the
 * next. CleanDB.clean works on a database whose INIT script runs samples/utils/tabs.sql. Each test
 * counts rows of tabs through a connection held open for the whole test, which keeps the in-memory
 * database alive between calls.
 */
package edu.wpi.cs.dsrg.utils;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.concurrent.TimeUnit;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * FileCopy, SequenceNumber and CleanDB, both copies (this package and xmldb.xat.raindrop.utils),
 * run as a user runs them, in a temporary folder.
 */
public class UtilityProgramsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void fileCopyOverwritesTheOutputWithTheInput() throws Exception {
        // Covers every byte value, including zero and the negative ones, so text-only handling
        // would fail.
        byte[] data = new byte[2500];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) i;
        File in = folder.newFile("in.bin"), out = folder.newFile("out.bin");
        Files.write(in.toPath(), data);
        // The three-byte content is there so the check can tell that the output was replaced, not
        // appended to.
        Files.write(out.toPath(), "old".getBytes());
        FileCopy.main(new String[] {in.getPath(), out.getPath()});
        assertArrayEquals(data, Files.readAllBytes(out.toPath()));
        // Reset before the second copy so that its result is checked on its own.
        Files.write(out.toPath(), "old".getBytes());
        edu.wpi.cs.dsrg.xmldb.xat.raindrop.utils.FileCopy.main(new String[] {in.getPath(), out.getPath()});
        assertArrayEquals(data, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void sequenceNumberGoesOnFromWhereTheLastRunLeftItsCounter() throws Exception {
        for (Class<?> program : new Class<?>[] {SequenceNumber.class,
                edu.wpi.cs.dsrg.xmldb.xat.raindrop.utils.SequenceNumber.class})
            assertCountsOn(program, folder.newFolder(program.getName()));
    }

    @Test
    public void sequenceNumberFailsOnACounterFileItCannotRead() throws Exception {
        File counter = folder.newFile("counter1");
        Files.write(counter.toPath(), "old".getBytes());
        try {
            // A counter file holding text that is not a number must make get throw a
            // RuntimeException.
            new SequenceNumber(counter.getPath(), 1000).get();
            fail();
        } catch (RuntimeException expected) {
        }
        try {
            new edu.wpi.cs.dsrg.xmldb.xat.raindrop.utils.SequenceNumber(counter.getPath(), 1000).get();
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void cleanDBDropsEveryTableOfTheUserButNoneForSYS() throws Exception {
        // CleanDB opens its own connection to the same named in-memory database; INIT runs the
        // script on each connection.
        String url = "jdbc:h2:mem:cleandb;INIT=RUNSCRIPT FROM 'samples/utils/tabs.sql'";
        try (Connection con = DriverManager.getConnection(url, "sa", "")) {
            // B refers to A, so A can only go after B
            String create = "CREATE TABLE A(X INT PRIMARY KEY); CREATE TABLE B(Y INT REFERENCES A(X))";
            con.createStatement().execute(create);
            // Run as sys, both tables must survive.
            CleanDB.clean(url, "sys", "", 'Y');
            assertTables(con, 2);
            // Run as sa, both tables must go despite the foreign key.
            CleanDB.clean(url, "sa", "", 'Y');
            assertTables(con, 0);
            // The tables are recreated so that the second CleanDB faces the same foreign key.
            con.createStatement().execute(create);
            edu.wpi.cs.dsrg.xmldb.xat.raindrop.utils.CleanDB.clean(url, "sa", "", 'Y');
            assertTables(con, 0);
        }
    }

    /**
     * The timeout fails the test if clean does not return.
     */
    @Test(timeout = 20000)
    public void cleanDBAnsweredNKeepsTheTablesAndReturns() throws Exception {
        String url = "jdbc:h2:mem:cleandbn;INIT=RUNSCRIPT FROM 'samples/utils/tabs.sql'";
        try (Connection con = DriverManager.getConnection(url, "sa", "")) {
            con.createStatement().execute("CREATE TABLE A(X INT)");
            // Answering 'N' must leave the single table in place for both copies.
            CleanDB.clean(url, "sa", "", 'N');
            edu.wpi.cs.dsrg.xmldb.xat.raindrop.utils.CleanDB.clean(url, "sa", "", 'N');
            assertTables(con, 1);
        }
    }

    @Test(timeout = 20000)
    public void cleanDBReturnsWhenATableCannotBeDropped() throws Exception {
        String url = "jdbc:h2:mem:cleandbkept;INIT=RUNSCRIPT FROM 'samples/utils/tabs.sql'";
        try (Connection con = DriverManager.getConnection(url, "sa", "")) {
            // S.C, in another schema, refers to A, so A cannot be dropped
            con.createStatement().execute(
                    "CREATE TABLE A(X INT PRIMARY KEY); CREATE SCHEMA S; CREATE TABLE S.C(Y INT REFERENCES PUBLIC.A(X))");
            // Both copies must return, one given 'Y' and the other 'A', and the table count must
            // stay at 1.
            CleanDB.clean(url, "sa", "", 'Y');
            edu.wpi.cs.dsrg.xmldb.xat.raindrop.utils.CleanDB.clean(url, "sa", "", 'A');
            assertTables(con, 1);
        }
    }

    /**
     * Counts the rows of tabs, the relation the INIT script sets up.
     */
    private void assertTables(Connection con, int count) throws Exception {
        ResultSet rs = con.createStatement().executeQuery("select count(*) from tabs");
        rs.next();
        assertEquals(count, rs.getInt(1));
    }

    private void assertCountsOn(Class<?> program, File dir) throws Exception {
        // Entries are made absolute because the child JVM runs in dir, where relative entries
        // would not resolve.
        StringBuilder classPath = new StringBuilder();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
            classPath.append(new File(entry).getAbsolutePath()).append(File.pathSeparator);
        String printed = "";
        // Across both runs the combined output must be 0, 1000, up to 19000, one per line, so the
        // second run has to continue the sequence the first left in counter1.
        for (int run = 0; run < 2; run++) {
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classPath.toString(),
                    program.getName()).directory(dir).redirectErrorStream(true).start();
            // The output is read to its end before waitFor, and carriage returns are stripped so
            // the check holds with either line ending.
            printed += new String(p.getInputStream().readAllBytes()).replace("\r", "");
            assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        }
        StringBuilder expected = new StringBuilder();
        for (int i = 0; i < 20; i++)
            expected.append(i * 1000).append('\n');
        assertEquals(expected.toString(), printed);
        assertTrue(new File(dir, "counter1").exists());
    }
}
