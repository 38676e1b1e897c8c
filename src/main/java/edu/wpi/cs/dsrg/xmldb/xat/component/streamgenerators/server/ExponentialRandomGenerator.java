package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server;

import java.util.ArrayList;

public class ExponentialRandomGenerator extends RandomGenerator{

    double mean;


    /**
     * Constructs an exponential random number generator.
     * @param vecIntervals a {@link java.util.ArrayList} object with a vector of inter-arrival times
     */
    public ExponentialRandomGenerator(ArrayList vecIntervals) {
        super(vecIntervals);
    }

    /**
     * Constructs an exponential random number generator.
     * @param vecInterArrivals a {@link java.util.ArrayList} object with a vector of inter-arrival times
     * @param seed a long value to seed the random number
     */
    public ExponentialRandomGenerator(ArrayList vecInterArrivals, long seed) {
        super(vecInterArrivals, seed);

    }

    /**
     * <p>exponentialRand.</p>
     *
     * @return a double.
     */
    public double exponentialRand() {
        double dum; //so we don't take log of 0
        do {
            dum = uniformRand();
        } while (dum == 0.0);
        return (-mean * Math.log(dum));
    }

    /** {@inheritDoc} */
    @Override
    public double generateRandom(long currentTimeStamp){        
            super.updateIntervals(currentTimeStamp);
            return exponentialRand();
        }
    /**
     * <p>updateMean.</p>
     *
     * @param mean a double.
     */
    public void updateMean(double mean) {
        this.mean = mean;
    }

    /**
     * <p>updateMean.</p>
     *
     * @param mean a int.
     */
    public void updateMean(int mean) {
        this.mean = mean;
    }

    /**
     * <p> Updates the mean from the average interval. </p>
     * @param avgInterval a int.
     */
    @Override
    public void updateMeanInterval(int avgInterval){
       this.mean = avgInterval;
    }



}
