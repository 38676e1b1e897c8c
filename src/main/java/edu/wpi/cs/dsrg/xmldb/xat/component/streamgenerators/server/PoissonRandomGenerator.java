package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server;

import java.util.ArrayList;

public class PoissonRandomGenerator extends RandomGenerator {
   /**
    * These cache values derived from oldm and are recomputed only when xm changes. The starting
    * oldm of -1 forces the first computation.
    */
   private double sq, alxm, g;
   private double oldm = -1.0;
   private double xm = 10.0;

   public PoissonRandomGenerator(ArrayList vecInterArrivals, double xm) {
      super(vecInterArrivals);
      this.xm = xm;
   }

   public PoissonRandomGenerator(ArrayList vecInterArrivals, double newxm,
                                 long newSeed) {
      super(vecInterArrivals, newSeed);
      xm = newxm;
      seed = newSeed;
   }

   public double generateRandom(long currentTimeStamp) {
      // May replace xm with the mean of a newly reached schedule row before drawing.
      super.updateIntervals(currentTimeStamp);

      return poissonRand(xm);
   }

   /**
    * *********************************************************************************************
    * Computes a Poisson random number (integer) with a specified mean.
    *
    * @param xm
    * @return
    * @see "Numerical Recipes in C Press et al. 1988-1992"
    */

   public double poissonRand(double xm) {
      double em, t, y;

//    If the mean is less than 12, we use a direct method, simulating the Poisson distribution
//	  from	the appropriate cumulative Poisson density function.

      if (xm < 12.0) {
         // Multiplies uniforms until the product drops to e^-xm or below. The count of factors
         // minus one is the sample. For example, xm 2 gives g of about 0.135.
         if (xm != oldm) {
            oldm = xm;
            g = Math.exp(-xm);
         }

         em = -1;
         t = 1.0;

         do {
            em += 1.0;
            t *= uniformRand();
         } while (t > g);
      } else {                        // Use rejection method.
         if (xm != oldm) {
            oldm = xm;
            sq = Math.sqrt(2.0 * xm);
            alxm = Math.log(xm);
            g = xm * alxm - gammln(xm + 1.0);
         }

         do {
            do {
               // A Cauchy-shaped candidate centred on xm. Negative candidates are redrawn.
               y = Math.tan(PI * uniformRand());
               em = sq * y + xm;
            } while (em < 0.0);

            em = Math.floor(em);
            // Acceptance ratio of the Poisson density to the comparison curve. The 0.9 factor
            // keeps it at or below 1.
            t = 0.9 * (1.0 + y * y) * Math.exp(em * alxm - gammln(em + 1.0) - g);
         }

         while (uniformRand() > t);
      }

      return em;
   }

   public void updateMeanInterval(int meaninterval) {
      xm = meaninterval;

   }
}
