/*
 * Draws Pareto values by inverting the distribution function, using its own seeded
 * java.util.Random rather than the inherited uniformRand. alpha is the scale and the smallest
 * possible value, and beta is the shape. UpdateHelpers caches 1/beta in helper1, so it must run
 * after beta is set. Both generateRandom forms ignore the timestamp and never call
 * updateIntervals, and updateMeanInterval only stores mean, which sampling does not read.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server;

import java.util.ArrayList;
import java.util.Random;

public class ParetoRandomGenerator extends RandomGenerator {
   double mean;
   Random generator = new Random();

   private double alpha = 1.0;
   private double beta = 1.0;

// 	Helper variables
   private double helper1;

   public ParetoRandomGenerator(ArrayList vecIntervals, long seed) {
      super(vecIntervals);
      UpdateHelpers();
      generator = new Random(seed);

   }

   public ParetoRandomGenerator(ArrayList vecIntervals, double alphaVal,
                                double betaVal, long seed) {
      super(vecIntervals);
      alpha = alphaVal;
      this.beta = betaVal;

      // Runs after alpha and beta are assigned; running it earlier would leave helper1 computed
      // from the default beta of 1.
      UpdateHelpers();
      generator = new Random(seed);
   }

   public double generateRandom() {
      return paretoRand();
   }

   /**
    * Returns a Pareto random variable
    *
    * @return
    */

   public double paretoRand() {
      return NextDouble();
   }

   public static double getUniform(Random rgen) {
      return rgen.nextDouble();
   }

   public boolean IsValidAlpha(double value) {
      if (value > 0) {
         return true;
      } else {
         return false;
      }
   }

   public boolean IsValidBeta(double value) {
      if (value > 0) {
         return true;
      } else {
         return false;
      }
   }

   private void UpdateHelpers() {
      helper1 = 1.0 / beta;
   }

   public double Minimum() {
      return alpha;
   }

   public double Maximum() {
      return Double.MAX_VALUE;
   }

   public double Mean() {
      if (beta > 1.0) {
         return (alpha * beta) / (beta - 1.0);
      } else {
         return Double.NaN;
      }
   }

   public double Median() {
      return alpha * Math.pow(2.0, 1.0 / beta);
   }

   public double Variance() {
      if (beta > 2.0) {
         return (beta * Math.pow(alpha, 2)) / Math.pow((beta - 1.0), 2) / (beta - 2.0);
      } else {
         return Double.NaN;
      }
   }

   public double[] Mode() {
      return new double[] { alpha };
   }

   public double NextDouble() {
      // nextDouble lies in [0, 1), so the divisor lies in (0, 1] and the result is never below
      // alpha; with alpha 1, beta 2 and a draw of 0.75 it is 1 / 0.25^0.5 = 2.
      return alpha / Math.pow(1.0 - getUniform(generator), helper1);
   }

   @Override
   public double generateRandom(long currentTimeStamp) {
      return NextDouble();
   }

   @Override
   public void updateMeanInterval(int avgInterval) {
      mean = avgInterval;

   }
}
