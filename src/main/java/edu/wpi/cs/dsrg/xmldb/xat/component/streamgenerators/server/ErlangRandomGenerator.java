package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server;

import java.util.ArrayList;
import java.util.Random;

public class ErlangRandomGenerator extends RandomGenerator {
    double mean;
    Random generator = new Random();
    //--------------------------------------------------------------------------------------------------------------------------------------------------
    // Fields and Properties
    //--------------------------------------------------------------------------------------------------------------------------------------------------

    private double alpha = 1.0; // shape

    private double lambda = 1.0; // rate

    // helper
    private double helper1; // (-1/lambda)
    //--------------------------------------------------------------------------------------------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Initializes a new instance of the ErlangRandomGenerator class.
     *
     */
    public ErlangRandomGenerator(ArrayList vecIntervals, long seed) {       
        super(vecIntervals, seed);
        this.UpdateHelpers();
        this.generator = new Random(seed);
    }

    /// <summary>
    /// Initializes a new instance of the ErlangRandomGenerator class.
    /// </summary>
    /// <param name="alphaVal">Shape parameter</param>
    /// <param name="lambdaVal">Rate parameter</param>
    public ErlangRandomGenerator(ArrayList vecIntervals,double alphaVal, double lambdaVal, long seed) {         
        super(vecIntervals, seed);
        this.alpha = alphaVal;
        this.lambda = lambdaVal;
        this.UpdateHelpers();
        this.generator = new Random(seed);
    }
    
    public double generateRandom(){
        return this.paretoRand();
    }

    public double paretoRand(){
        return this.NextDouble();
    }
    
    public static double getUniform(Random rgen){
        return rgen.nextDouble();
    }
    //--------------------------------------------------------------------------------------------------------------------------------------------------
    // Check Parameters
    //--------------------------------------------------------------------------------------------------------------------------------------------------

    /// <summary>
    /// Checks whether the parameter is valid for the distribution.
    /// </summary>
    /// <returns>
    /// <c>true</c> when the parameter is valid for the distribution; otherwise, <c>false</c>.
    /// </returns>
    public boolean IsValidAlpha(double value) {
        if (value > 0.0) {
            return true;
        }

        return false;
    }

    public boolean IsValidLambda(double value) {
        if (value > 0.0) {
            return true;
        }

        return false;
    }
    //--------------------------------------------------------------------------------------------------------------------------------------------------
    // Private Helper
    //--------------------------------------------------------------------------------------------------------------------------------------------------

    /// <summary>
    /// Update internal helpers
    /// </summary>
    private void UpdateHelpers() {
        this.helper1 = -1 / this.lambda;
    }
    //--------------------------------------------------------------------------------------------------------------------------------------------------
    // Distribution Properties
    //--------------------------------------------------------------------------------------------------------------------------------------------------

    /// <summary>
    /// Gets the minimum value of the distribution.
    /// </summary>
    public double Minimum() {
        return 0.0;
    }

    /// <summary>
    /// Gets the maximum value of the distribution.
    /// </summary>
    public double Maximum() {
        return Double.MAX_VALUE;
    }

    /// <summary>
    /// Gets the mean of the distribution.
    /// </summary>
    public double Mean() {
        return this.alpha / this.lambda;
    }

    /// <summary>
    /// Gets the median of the distribution.
    /// </summary>
    public double Median() {
        return Double.NaN;
    }

    /// <summary>
    /// Gets the variance of the distribution.
    /// </summary>
    public double Variance() {
        return this.alpha / Math.pow(this.lambda, 2.0);
    }

    public double[] Mode() {
        return new double[]{(this.alpha - 1.0) / this.lambda};
    }

    public double NextDouble(){
        double product = 1.00;
        for (int i=0; i<this.alpha; i++)
            product *= this.getUniform(generator);
        return this.helper1 * Math.log(product);
    }

    @Override
    public double generateRandom(long currentTimeStamp) {
        return this.NextDouble();
    }

    /**
     *  Updates the mean interval.
     * @param avgInterval the average interval
     */
    @Override
    public void updateMeanInterval(int avgInterval){
        this.mean = avgInterval;

    }



}
