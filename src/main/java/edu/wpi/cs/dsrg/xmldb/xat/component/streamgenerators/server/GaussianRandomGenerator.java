package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server;

import java.util.ArrayList;
import java.util.Random;

public class GaussianRandomGenerator extends RandomGenerator {
    //--------------------------------------------------------------------------------------------------------------------------------------------------
    // Fields and Properties
    //--------------------------------------------------------------------------------------------------------------------------------------------------
    /// <summary>
    /// Mu (Mean), the location parameter of the Gaussian distribution. Range: any Real value.
    /// </summary>

    private double mu = 1.0;

    /// <summary>
    /// Sigma (Standard Deviation), the scale parameter of the Gaussian distribution.
    /// </summary>

    private double sigma = 1.0;

    // helpers
    private double helper1;
    private boolean helper2;

    Random generator = new Random();

    /**
     * Constructs an gaussian random number generator with the default mu and sigma values.
     * @param vecIntervals a {@link java.util.ArrayList} object.
     * @param seed a long value to seed the random number
     */
    public GaussianRandomGenerator(ArrayList vecIntervals, long seed) {
        super(vecIntervals, seed);
        this.UpdateHelpers();
        this.generator = new Random(seed);
    }

    /**
     * Constructs an gaussian random number generator with the specified mu and sigma value for scaling the uniform
     * random numbers.
     * @param vecIntervals a {@link java.util.ArrayList} object.
     * @param muVal a {@link java.lang.double} object.
     * @param sigmaVal a {@link java.lang.double} object.
     * @param seed a long value to seed the random number
     */
    public GaussianRandomGenerator(ArrayList vecIntervals, double muVal, double sigmaVal, long seed) {
        super(vecIntervals, seed);
        this.mu = muVal;
        this.sigma = sigmaVal;
        this.UpdateHelpers();
        this.generator = new Random(seed);
    }

    /** {@inheritDoc} */
    @Override
    public double generateRandom(long currentTimeStamp) {
        super.updateIntervals(currentTimeStamp);
        return this.gaussianRand();
    }

    /**
     * <p>generateRandom.</p>
     *
     * @return a double.
     */
    public double generateRandom(){
        return this.gaussianRand();
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    // Private Helper
    //--------------------------------------------------------------------------------------------------------------------------------------------------
    /// <summary>
    /// Resets the internal parameters used to generate values.
    /// </summary>

    private void UpdateHelpers() {
        this.helper1 = 0.0;
        this.helper2 = false;
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------
    // Generating Random Variates
    //--------------------------------------------------------------------------------------------------------------------------------------------------
    /// <summary>
    /// Generates one Gaussian distributed random variate.
    /// </summary>

    public double gaussianRand(){
        return this.NextDouble();
    }

    /// <summary>
    /// Samples the distribution and return its result.
    /// </summary>
    /// <remarks>The distribution is sampled by using the uniform random generator of this class.</remarks>

    public double NextDouble() {
        /*
        * When several independent samples from Gaussian distribution are required, the preferred method is the
        * Polar method, described in Knuth, The Art of Computer Programming, Volume 2: Seminumerical Algorithms.
        * It has about the same performance as the Box-Muller method but avoids the use of trigonometric functions and
        * is therefore faster on all computers.
        */
        if (this.helper2) {
            this.helper2 = false;
            return this.helper1;
        }

        this.helper2 = true;
        double v1, v2, w;

        do {
            v1 = 2.0 * this.getUniform(this.generator) - 1.0;
            v2 = 2.0 * this.getUniform(this.generator) - 1.0;
            w = (v1 * v1) + (v2 * v2);
        } while (!(w <= 1.0));

        double y = Math.sqrt((-2.0 * Math.log(w)) / w) * this.sigma;
        this.helper1 = (v2 * y) + this.mu;
        return (v1 * y) + this.mu;
    }

    public static double getUniform(Random rgen){
        return rgen.nextDouble();
    }

    /** {@inheritDoc} */
    @Override
    public void updateMeanInterval(int meaninterval) {

    }

}
