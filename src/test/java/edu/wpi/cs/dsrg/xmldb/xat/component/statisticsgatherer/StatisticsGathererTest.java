package edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATMemoryQueueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.SystemObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The statistics table: values per category, the identifiers of StatisticsReference, generic
 * statistics and unsupported statistics.
 */
public class StatisticsGathererTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StatisticsGatherer stats;

    private SystemObject system;

    /** The printer's sequence file in the working folder, deleted after a test that made it. */
    private File sequence = new File("printer_sequence_num");

    private boolean hadSequence;

    @Before
    public void setUp() {
        hadSequence = sequence.exists();
        System.setProperty("AVERAGE_WEIGHT", "0.5");
        System.setProperty("StatisticsGatherer", "on");
        stats = StatisticsGatherer.getStatisticsGather();
        stats.reset();
        system = new SystemObject();
        stats.addNewQueryObject(system);
    }

    @After
    public void tearDown() {
        stats.reset();
        if (!hadSequence) {
            sequence.delete();
        }
    }

    private StatisticsPrinter csvPrinter() throws Exception {
        StatisticsPrinter printer = new StatisticsPrinter();
        printer.setProperty("FORMAT", "CSV");
        printer.setProperty("FILE_NAME", new File(tmp.getRoot(), "stats.csv").getPath());
        return printer;
    }

    /**
     * LAST, HIGHEST, LOWEST and AVERAGE of an aggregate statistic: values 2, 6, 4 with weight 0.5
     * give the means 2, 4, 4.
     */
    @Test
    public void identifiersReadTheAggregateOfTheValues() {
        stats.updateValue("SELECTIVITY", system, "2");
        stats.updateValue("SELECTIVITY", system, "6");
        stats.updateValue("SELECTIVITY", system, "4");
        assertEquals("4", stats.getValue("SELECTIVITY", system));
        assertEquals("4", stats.getValue("SELECTIVITY", system, StatisticsReference.LAST));
        assertEquals("6.0", stats.getValue("SELECTIVITY", system, StatisticsReference.HIGHEST));
        assertEquals("2.0", stats.getValue("SELECTIVITY", system, StatisticsReference.LOWEST));
        assertEquals("4.0", stats.getValue("SELECTIVITY", system, StatisticsReference.AVERAGE));
    }

    /**
     * An update counts in the current category and in HISTORICAL; the other categories keep the
     * statistic at 0.
     */
    @Test
    public void updatesCountInTheirCategoryAndInHistorical() {
        stats.addNewCategory("RoundRobin");
        stats.addNewCategory("Chain");
        stats.setCurrentCategory("RoundRobin");
        stats.updateValue("NUMBER_OF_TIMES_RUN", system);
        stats.updateValue("NUMBER_OF_TIMES_RUN", system);
        stats.setCurrentCategory("Chain");
        stats.updateValue("NUMBER_OF_TIMES_RUN", system);

        stats.setCurrentCategory("RoundRobin");
        assertEquals("2", stats.getValue("NUMBER_OF_TIMES_RUN", system));
        stats.setCurrentCategory("Chain");
        assertEquals("1", stats.getValue("NUMBER_OF_TIMES_RUN", system));
        stats.setCurrentCategory("HISTORICAL");
        assertEquals("3", stats.getValue("NUMBER_OF_TIMES_RUN", system));
        assertEquals(Collections.list(stats.getCategories()).toString(), "[HISTORICAL, GENERIC, RoundRobin, Chain]");
    }

    /** A calculator reads the statistics it builds on in its own category. */
    @Test
    public void calculatorsReadTheirOwnCategory() {
        stats.addNewCategory("RoundRobin");
        stats.setCurrentCategory("RoundRobin");
        stats.updateValue("TIME_TOOK_TO_RUN", system, "30");
        stats.updateValue("TIME_TOOK_TO_RUN_TOTAL", system);
        stats.updateValue("TIME_TOOK_TO_RUN", system, "12");
        stats.updateValue("TIME_TOOK_TO_RUN_TOTAL", system);
        assertEquals("42.0", stats.getValue("TIME_TOOK_TO_RUN_TOTAL", system));
        stats.setCurrentCategory("HISTORICAL");
        assertEquals("42.0", stats.getValue("TIME_TOOK_TO_RUN_TOTAL", system));
    }

    /** Generic statistics have one value whatever the current category. */
    @Test
    public void genericStatisticsIgnoreTheCategory() {
        XATQueue queue = new XATMemoryQueueImp(system);
        stats.addNewQueryObject(queue);
        stats.addNewCategory("RoundRobin");
        stats.setCurrentCategory("RoundRobin");
        stats.updateValue("TUPLE_COUNT", queue, "7");
        stats.setCurrentCategory("HISTORICAL");
        assertEquals("7", stats.getValue("TUPLE_COUNT", queue));
    }

    /**
     * getQueryObject(statistic, LAST) is the object with the highest value; an unknown object or
     * statistic is an IllegalArgumentException, and updates of unknown objects are ignored.
     */
    @Test
    public void findsObjectsAndRejectsWhatIsNotKept() {
        SystemObject other = new SystemObject();
        stats.addNewQueryObject(other);
        stats.updateValue("USED_MEMORY_PERCENTAGE", system, "10");
        stats.updateValue("USED_MEMORY_PERCENTAGE", other, "90");
        assertSame(other, stats.getQueryObject("USED_MEMORY_PERCENTAGE", StatisticsReference.LAST));

        SystemObject unknown = new SystemObject();
        stats.updateValue("USED_MEMORY_PERCENTAGE", unknown, "50");
        try {
            stats.getValue("USED_MEMORY_PERCENTAGE", unknown);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            stats.getValue("THROUGHPUT", system);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertTrue(stats.isStatisticSupported("THROUGHPUT"));
        assertTrue(stats.isStatisticSupported("TUPLE_COUNT"));
        assertFalse(stats.isStatisticSupported("NO_SUCH_STATISTIC"));
    }

    /** reset forgets the objects and categories of the last experiment. */
    @Test
    public void resetStartsAnEmptyTable() {
        stats.addNewCategory("RoundRobin");
        stats.reset();
        assertFalse(stats.getAllKnownQueryObjects().hasNext());
        assertEquals("[HISTORICAL, GENERIC]", Collections.list(stats.getCategories()).toString());
        assertEquals("HISTORICAL", stats.getCurrentCategory());
    }

    /** Statistics objects of one query object are equal when their names read the same. */
    @Test
    public void statisticsObjectsWithTheSameNameAreEqual() {
        StatisticsObject a = new StatisticsObject(new String("SELECTIVITY"), system);
        assertEquals(a, new StatisticsObject(new String("SELECTIVITY"), system));
    }

    /** A column added by its name alone prints the statistic's value. */
    @Test
    public void aColumnAddedByNamePrintsItsValue() throws Exception {
        StatisticsPrinter printer = csvPrinter();
        printer.addColumnHeader("NUMBER_OF_TIMES_RUN");
        stats.updateValue("NUMBER_OF_TIMES_RUN", system);
        stats.updateValue("NUMBER_OF_TIMES_RUN", system);
        printer.gatherStatistics();
        printer.print();
        String[] lines = new String(Files.readAllBytes(new File(printer.getFileName(false)).toPath())).split("\n");
        assertEquals("QueryObject, Timestamp, NUMBER_OF_TIMES_RUN", lines[1]);
        assertTrue(lines[2], lines[2].endsWith(",2"));
    }

    /** A second print adds to the overall file only the rows gathered since the first. */
    @Test
    public void theOverallFileGetsEachGatheringOnce() throws Exception {
        StatisticsPrinter printer = csvPrinter();
        printer.setProperty("OVERALL_FILENAME", new File(tmp.getRoot(), "overall.csv").getPath());
        printer.setProperty("ALWAYS_PRINT_OVERALL", "true");
        printer.addColumnHeader("NUMBER_OF_TIMES_RUN");
        printer.run();
        printer.gatherStatistics();
        printer.print();
        printer.print();
        String overall = new String(Files.readAllBytes(new File(printer.getFileName(true)).toPath()));
        assertEquals(1, overall.split("QueryObject").length - 1);
    }
}
