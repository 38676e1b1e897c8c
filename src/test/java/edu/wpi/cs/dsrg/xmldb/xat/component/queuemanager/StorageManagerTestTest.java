/*
 * Runs StorageManagerTest's main with System.out redirected to a buffer, then matches the printed
 * text for a row labelled one-field followed by a row labelled two-fields whose next cell is 2.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queuemanager;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * StorageManagerTest's run: two persistent queues with schemas of one and two fields give back the
 * tuple enqueued in each.
 */
public class StorageManagerTestTest {

    @Test
    public void eachQueueGivesBackItsTuple() {
        File history = new File("queue_history.txt");
        // The run may leave queue_history.txt in the working folder; it is deleted afterwards only
        // if it was absent before, so an existing file survives.
        boolean hadHistory = history.exists();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            StorageManagerTest.main(new String[0]);
        } finally {
            System.setOut(out);
            if (!hadHistory)
                history.delete();
        }
        String text = new String(printed.toByteArray(), StandardCharsets.UTF_8);
        // (?s) lets each .* run across line breaks, so the two rows may sit on different lines.
        assertTrue(text, text.matches("(?s).*one-field +\\|.*two-fields +\\| +2 +\\|.*"));
    }
}
