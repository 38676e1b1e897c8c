/*
 * Checks that a STeMData window capped at two tuples evicts by arrival order, not by key. Two
 * tuples with key 1 and one with key 2 are inserted, and a probe on key 1 must still find the
 * newer key-1 tuple after the oldest has left.
 */
package edu.wpi.cs.dsrg.STeM;

import static org.junit.Assert.assertEquals;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;

/** The window rule of a STeM. Tuples are (k, counter). */
public class STeMDataTest {

    /**
     * Column 0 is the join key; column 1 is a counter that tells tuples with the same key apart.
     */
    private static XATTuple tuple(int k, long n) {
        return new XATTupleImp(new XATDataValue[] {new XATDataValueImp(Integer.valueOf(k)), new XATDataValueImp(Long.valueOf(n))});
    }

    /** A STeM of one stream hashed on column 0. */
    private static STeMData stem(int stream) {
        STeMData sd = new STeMData();
        ArrayList<ArrayList<Integer>> keys = new ArrayList<ArrayList<Integer>>();
        keys.add(new ArrayList<Integer>(Arrays.asList(0)));
        sd.init(stream, keys);
        return sd;
    }

    private static final ArrayList<Integer> ON_K = new ArrayList<Integer>(Arrays.asList(0));

    @Test
    public void windowPurgeDropsTheOldestTupleButKeepsItsKey() {
        STeMData a = stem(0);
        a.SetMaxWindowSize(2);
        XATTuple old = tuple(1, 1), newer = tuple(1, 2);
        a.Insert(old);
        a.Insert(newer);
        a.Insert(tuple(2, 3)); // the window holds 2: the oldest leaves
        // The inserts are (1,1), (1,2) and (2,3) into a window of 2, so only (1,2) and (2,3)
        // remain, and a probe on column 0 with key 1 must return exactly the one tuple newer.
        assertEquals(Arrays.asList(newer), a.Probe(tuple(1, 4), 0, ON_K));
    }
}
