/*
 * Supplies a constant value that ignores the timestamp and any mean update.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server;

import java.util.ArrayList;

public class FixedRandomGenerator extends RandomGenerator{

    /**
     * <p>Constructor for FixedRandomGenerator.</p>
     *
     * @param vecInterArrivals a {@link java.util.ArrayList} object.
     */
    public FixedRandomGenerator(ArrayList vecInterArrivals){
        super(vecInterArrivals);
    }

    /** {@inheritDoc} */
    @Override
    public double generateRandom(long currentTimeStamp){
        // Always the second entry of the superclass table's first row.
        return this.interArrivals[0][1];
    }

    /** {@inheritDoc} */
    @Override
    public void updateMeanInterval(int avgInterval){
    }

}
