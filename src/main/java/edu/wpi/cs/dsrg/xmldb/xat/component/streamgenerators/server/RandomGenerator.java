package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server;

import java.util.ArrayList;

/**
 * Base for generators driven by a schedule of mean intervals. Also supplies a seeded, shuffled
 * uniform generator and a log-gamma helper.
 */
public abstract class RandomGenerator {
   String streamName;
   final static double PI = 3.141592654;
   final static int IA = 16807;
   final static long IM = 2147483647L;
   final static double AM = 1.0 / IM;
   final static int IQ = 127773;
   final static int IR = 2836;
   final static int NTAB = 32;
   final static double NDIV = (1 + (IM - 1) / NTAB);
   final static double EPS = 1.0e-7;
   final static double RNMX = 0.9999999;


   protected long iy = 0;
   protected long seed = -1;                // Default value for seed
   protected long[] iv = new long[NTAB];
   protected static double[] cof =
      {
         76.18009172947146, -86.50532032941678, 24.01409824083091,
         -1.231739572450155, 0.1208650973866179e-2, -0.5395239384953e-5
      };
   /**
    * In each row, [0] is the timestamp at which the row takes effect and [1] is its mean,
    * truncated to int. Rows must be in ascending order of [0]. index is the last applied row, or
    * -1 before any.
    */
   double[][] interArrivals = null;
   int index = -1;

   public RandomGenerator(ArrayList vecInterArrivals) {
      // Every element must be a double[], or toArray throws ArrayStoreException.
      interArrivals = (double[][]) vecInterArrivals.toArray(new double[0][0]);
   }

   public RandomGenerator(ArrayList vecInterArrivals, long seed) {
      interArrivals = (double[][]) vecInterArrivals.toArray(new double[0][0]);
      this.seed = seed;
   }

   public void setStreamName(String name) {
      System.out.println("Set stream name in generator: " + this);
      streamName = name;
   }

   /**
    * Returns log-gamma function of xx.
    *
    * @param xx
    * @return
    * @see "Numerical Recipes in C Press et al. 1988-1992"
    */

   public double gammln(double xx) {
      double x, y, tmp, ser;

      int j;

      // gammln(n + 1) equals ln(n!). For example, gammln(4) is about ln 6, or 1.79. Needs xx > 0.
      y = x = xx;

      tmp = x + 5.5;

      tmp -= (x + 0.5) * Math.log(tmp);

      ser = 1.000000000190015;
      for (j = 0; j <= 5; j++) {
         ser += cof[j] / ++y;
      }
      return (-tmp + Math.log(2.5066282746310007 * ser / x));
   }

   public void updateIntervals(long currentTimeStamp) {
      try {
         // Advances at most one row per call. With rows at 0 and 100 and timestamp 150, the first
         // call applies row 0 and the next call applies row 100.
         if (((index + 1) < interArrivals.length) && (interArrivals[index + 1][0] <= currentTimeStamp)) {
            index++;
            double[] currentInterval = interArrivals[index];
            int avgInterval = (int) currentInterval[1];
            System.out.println("-----------------------");
            System.out.println("Setting the new mean to " + avgInterval + " for stream " + streamName);
            System.out.println("-----------------------");
            updateMeanInterval(avgInterval);
         }
      } catch (IndexOutOfBoundsException e) {
         System.out.println(e.toString());
         e.printStackTrace();
      }
   }

   public abstract double generateRandom(long currentTimeStamp);

   // Returns the current seed
   public long getSeed() {
      return seed;
   }

   // Changes the current seed to a new value
   public void setSeed(long newSeed) {
      seed = newSeed;
   }

   /**
    * Returns a random deviate uniformly distributed between 0.0 and
    * 1.0.
    * This is the "Minimal" random number generator from Numerical Recipes
    *
    * @return
    * @see "Numerical Recipes in C Press et al. 1988-1992"
    */

   public double uniformRand() {
// 	Generates a uniform random number based on Numerical Recipes implementation.
// 	Caution: The generator must be initialized with a seed.

      int j;
      long k;
      double temp;

      // Initialize the generator

      if (seed <= 0 || iy == 0) {
         if (seed == 0) {
            seed = 1;
         } else if (seed < 0) {
            seed = -seed;
         }

         for (j = (NTAB + 7); j >= 0; j--) {
            k = seed / IQ;
            seed = IA * (seed - k * IQ) - IR * k;

            if (seed < 0) {
               seed += IM;
            }

            if (j < NTAB) {
               iv[j] = seed;
            }
         }

         iy = iv[0];
      }

      k = seed / IQ;

      seed = IA * (seed - k * IQ) - IR * k;  // Schrage's method



      // Adding IM brings a negative result back into the positive range.
      if (seed < 0) {
         seed += IM;
      }

      // The previous output picks which slot to emit. That slot is then refilled with the fresh
      // value.
      j = (int) (iy / NDIV);           // Will be in the range 0..NTAB-1.

      iy = iv[j];            // Output previously stored value and refill the
      iv[j] = seed;          // shuffle table
      temp = AM * iy;        // to avoid endpoint values

      // Capped so 1.0 is never returned.
      if (temp > RNMX) {
         return RNMX;
      }

      return temp;
   }

   /**
    * Called by updateIntervals with the truncated mean of each newly reached row.
    */
   public abstract void updateMeanInterval(int avgInterval);


}
