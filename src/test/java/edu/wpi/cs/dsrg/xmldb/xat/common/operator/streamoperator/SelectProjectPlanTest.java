package edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator;

import static org.junit.Assert.assertEquals;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryplangenerator.PlanHarness;
import java.util.Arrays;
import org.junit.Test;

public class SelectProjectPlanTest {

    @Test
    public void selectionThenProjectionFromAPlanFile() throws Exception {
        PlanHarness h = new PlanHarness("plans/select-project.xml");
        h.feed(2, "S", "S.item:string", "S.price:double")
                .add(1, "pen,3").add(2, "book,12").add(3, "cup,5").add(4, "lamp,7.5");
        h.run(2);
        assertEquals(Arrays.asList(Arrays.asList("book"), Arrays.asList("lamp")),
                PlanHarness.rows(h.output(1)));
    }
}
