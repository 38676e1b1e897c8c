/*
 * Sums the fractions numerators[i]/denominators[i] as floats; the two setters copy the input
 * arrays, and compute adds the ratios, while main parses the command-line arguments into both
 * arrays.
 */
package edu.wpi.cs.dsrg.STeM.Partition.IMPIndexHeuristic;

public class ProbeCostComputation {
    int numItems = 0;
    int[] numerators;
    int[] denominators;


    public void setNumerators(int[] nums) {
        // The first setter call fixes numItems, so a later array shorter than that throws and a
        // longer one is truncated.
        if (numItems==0) numItems = nums.length;
        numerators = new int[numItems];
        for (int i=0;i<numItems;i++) {
            numerators[i] = nums[i];
        }
    }


    public void setDenominators(int[] denoms) {
        if (numItems==0) numItems = denoms.length;
        denominators = new int[numItems];
        for (int i=0;i<numItems;i++) {
            denominators[i] = denoms[i];
        }
    }


    public float compute() {
        float sum = 0;
        for (int i=0;i<numItems;i++) {
            // Float division: a zero denominator yields infinity or NaN instead of throwing; e.g.
            // 1/2 and 1/4 sum to 0.75.
            sum += ((float)numerators[i]/(float)denominators[i]);
        }
        return(sum);
    }


    /* for testing */
    public static void main(String[] args) {
        int nArgs = args.length;
        // With five arguments, nItems is 2, so args 0–1 become numerators, args 2–3 denominators,
        // and arg 4 is ignored.
        int nItems = nArgs/2;
        int[] nums = new int[nItems];
        int[] denoms = new int[nItems];
        int cursor = 0;
        int index = 0;

        while (cursor<nItems) {
            nums[index] = Integer.parseInt(args[cursor]);
            index++;
            cursor++;
        }
        index = 0;
        while (cursor<nArgs && index<nItems) {
            denoms[index] = Integer.parseInt(args[cursor]);
            index++;
            cursor++;
        }

        ProbeCostComputation cost = new ProbeCostComputation();
        cost.setNumerators(nums);
        cost.setDenominators(denoms);
        System.out.println(cost.compute());
    }
}
