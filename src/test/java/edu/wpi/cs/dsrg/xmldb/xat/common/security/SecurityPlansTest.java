package edu.wpi.cs.dsrg.xmldb.xat.common.security;

import static org.junit.Assert.assertEquals;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryplangenerator.PlanHarness;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** Security shield, SC join and fence operator built from plan files. */
public class SecurityPlansTest {

    /** A "%%" security punctuation record granting the given flat RBAC role. */
    private static String sp(String role) {
        return "%%*,*%dsp%frbac:{" + role + "}%+%I%0";
    }

    /** Output in order, security punctuations as "SP:role". */
    private static List<String> show(List<XATTuple> out) {
        List<String> s = new ArrayList<String>();
        for (XATTuple t : out)
            s.add(t.isSecPunct() ? "SP:" + ((XATSecPunctImp) t).getAccessControlModels()[0].getACMValue()
                    : PlanHarness.values(t).toString());
        return s;
    }

    @Test
    public void shieldPassesTuplesOnlyUnderAnAdmittedRole() throws Exception {
        PlanHarness h = new PlanHarness("plans/security-shield.xml");
        h.feed(1, "S", "S.pid:int", "S.pulse:int").add(1, sp("doctor")).add(2, "1,80")
                .add(3, sp("nurse")).add(4, "2,90").add(5, sp("doctor")).add(6, "3,70");
        h.run(1);
        assertEquals(Arrays.asList("SP:{doctor}", "[1, 80]", "SP:{doctor}", "[3, 70]"), show(h.output(1)));
    }

    @Test
    public void scJoinMatchesOnlyTuplesUnderTheSameRole() throws Exception {
        PlanHarness h = new PlanHarness("plans/sc-join.xml");
        h.feed(1, "L", "L.pid:int", "L.pulse:int").add(1, sp("doctor")).add(2, "1,80").add(5, "2,81");
        h.feed(1, "R", "R.pid:int", "R.room:string").add(3, sp("doctor")).add(4, "1,r1")
                .add(6, sp("nurse")).add(7, "2,r2");
        h.run(1);
        // r1 finds the doctor-tagged left tuple with pid 1; r2, under nurse, finds none
        assertEquals(Arrays.asList("[1, 80]"), show(h.output(1)));
        new File("SCJoinstats.txt").delete();
    }

    @Test
    public void fenceJoinsTheAdmittedTuplesOfItsQuerySpace() throws Exception {
        File space = PlanHarness.sample("plans/fence-space.xml");
        String plan = new String(Files.readAllBytes(PlanHarness.sample("plans/fence.xml").toPath()), "UTF-8")
                .replace("samples/operators/plans/fence-space.xml", space.getAbsolutePath());
        File planFile = File.createTempFile("fence", ".xml");
        planFile.deleteOnExit();
        Files.write(planFile.toPath(), plan.getBytes("UTF-8"));

        PlanHarness h = new PlanHarness(planFile);
        h.feed(1, "Vitals", "V.pid:int", "V.pulse:int").add(1, sp("nurse")).add(2, "1,80")
                .add(3, sp("doctor")).add(5, "2,81");
        h.feed(1, "Rooms", "R.pid:int", "R.room:string").add(4, "1,r1").add(7, "2,r2");
        h.run(1);
        // pulse 80 came under nurse and was kept out of the space, so only pid 2 joins
        assertEquals(Arrays.asList("SP:{doctor}", "[2, 81, 2, r2]"), show(h.output(1)));
    }
}
