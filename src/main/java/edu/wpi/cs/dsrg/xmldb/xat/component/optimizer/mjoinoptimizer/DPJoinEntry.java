/*
 * Estimates the costs of one candidate join plan for the exhaustive search. The caller sets
 * inputSize, input rates, child stream sizes, timeWindow and the pairwise selectivities of the
 * direct inputs. It must then call calculateProbeOrders before calculateCPUCost, which reads the
 * probe orders and probe selectivities that call builds. Tree costs are the caller's sum of this
 * entry's own cost and its inputs' tree costs.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.optimizer.mjoinoptimizer;

public class DPJoinEntry {

    /**
     * The 0.0004 insertion-plus-deletion charge in calculateCPUCost equals the first two of these
     * summed.
     */
    private static final double COST_TUPLE_INSERT = 0.0002;
    private static final double COST_TUPLE_DELETE = 0.0002;
    private static final double COST_TUPLE_JOIN = 0.0022;


    /**
     * Count of base input streams this plan covers; a single input is 1.
     */
    int streamsize;
    double memoryCost;
    double CPUCost;
    double treememorycost;
    double treecpucost;
    double outputRate;

    int inputSize;
    double inputRates[];
    double selectivities[][];
    long timeWindow;
    int childrenstreamsizes[];
    String pstring;
    /**
     * Row i lists the other inputs in the order a tuple arriving on input i probes them.
     */
    private int probeOrders[][];
    private double probeSelectivities[][];


    public DPJoinEntry(int streamsize, String pstring) {
        this.streamsize = streamsize;
        this.pstring = pstring;
    }


    public void setPString(String s) {
        this.pstring = s;
    }

    public void insertOrderCharacter(int position) {

    }

    public void setStreamSize(int s) {
        this.streamsize = s;
    }

    public int getStreamSize() {
        return streamsize;
    }

    public double getOutputRate() {
        return outputRate;
    }

    public void setInputSize(int i) {
        inputSize = i;
    }

    public void setInputRates(double[] rates) {
        inputRates = rates;
    }

    public void setInputStreamSizes(int[] streamsizes) {
        this.childrenstreamsizes = streamsizes;
    }

    public void calculateNewCombinedBinaryCosts(DPJoinEntry entryL, DPJoinEntry entryR) {

    }

    public void calculateNewCombinedMultiwaycosts(DPJoinEntry entry1, DPJoinEntry entry2) {

    }

    /**
     * Multiplies the tuples each input holds in the window (rate times timeWindow/1000) and every
     * pairwise selectivity once, then divides by timeWindow/1000 to get a rate again. Example:
     * rates 10 and 20, timeWindow 2000 and selectivity 0.1 give 20*40*0.1 = 80, and 80*1000/2000 =
     * 40. A zero timeWindow makes the last division yield NaN or Infinity.
     */
    public void calculateOutputRate() {
        outputRate = 1.0;
        for (int i = 0; i < inputRates.length; i++) {
            outputRate *= inputRates[i] * timeWindow / 1000.0;
        }
        for (int i = 0; i < selectivities.length; i++) {
            for (int j = i + 1; j < selectivities.length; j++) {
                outputRate *= selectivities[i][j];
            }
        }
        outputRate = outputRate * 1000.0 / timeWindow;
    }

    public void setMemoryCost(double m) {
        memoryCost = m;
    }

    public void setCPUCost(double c) {
        CPUCost = c;
    }

    public void setOutputRate(double r) {
        outputRate = r;
    }

    /**
     * For each input, charges insertion and deletion per arriving tuple, then walks that input's
     * probe order, multiplying the running intermediate count by the probed input's window size
     * and the step's probe selectivity and charging COST_TUPLE_JOIN per result. Example: rate 10,
     * stream size 1, one probe into a rate-20 input with timeWindow 1000 and selectivity 0.1 gives
     * 0.004 + 10*20*0.1*0.0022 = 0.048.
     */
    public void calculateCPUCost() {
        CPUCost = 0.0;
        for (int i = 0; i < inputSize; i++) {
            this.CPUCost += inputRates[i] * this.childrenstreamsizes[i] * 0.0004;  //insertion and deletion

            double inter_results = this.inputRates[i] * this.childrenstreamsizes[i]; //join
            for (int k = 0; k < inputSize - 1; k++) {
                int probedinput = probeOrders[i][k];
                //TODO is this accurate?
                double statesize = this.inputRates[probedinput] * timeWindow / 1000.0;
                double temp = inter_results * statesize * probeSelectivities[i][k];
                this.CPUCost += temp * COST_TUPLE_JOIN;
                inter_results = temp;
            }
        }
    }

    public void calculateMemoryCost() {
        this.memoryCost = 0.0;
        for (int i = 0; i < inputRates.length; i++) {
            this.memoryCost += inputRates[i] * timeWindow / 1000.0;
        }
    }

    /**
     * Each row is replaced by the array JoinGraph.computeIthJoinOrder returns for that input, and
     * the probe selectivities are then derived from these orders, so both are ready together.
     */
    public void calculateProbeOrders() {
        probeOrders = new int[inputSize][inputSize - 1];
        JoinGraph joinGraph = new JoinGraph(selectivities, inputRates, true);
        joinGraph.setTimeWindow(timeWindow);
        for (int i = 0; i < inputSize; i++) {
            probeOrders[i] = joinGraph.computeIthJoinOrder(i);
        }

        calculateProbeSelectivities();
    }

    /**
     * Step j of input i's order filters by the selectivity between i and the newly probed input,
     * times that input's selectivity with every input probed earlier. Example: order 2, 1 for
     * input 0 gives s[0][2], then s[0][1]*s[1][2].
     */
    private void calculateProbeSelectivities() {
        probeSelectivities = new double[inputSize][inputSize - 1];
        for (int i = 0; i < inputSize; i++) {
            int index0 = probeOrders[i][0];
            probeSelectivities[i][0] = selectivities[i][index0];

            for (int j = 1; j < inputSize - 1; j++) {
                int indexj = probeOrders[i][j];
                probeSelectivities[i][j] = selectivities[i][indexj];
                for (int k = 0; k < j; k++) {
                    int indexk = probeOrders[i][k];
                    probeSelectivities[i][j] *= selectivities[indexj][indexk];
                }
            }
        }
    }

    private void printProbeOrders() {
        for (int i = 0; i < inputSize; i++) {
            System.out.print("join order for input " + i + ": ");
            for (int k = 0; k < inputSize - 1; k++) {
                System.out.print(" -> " + probeOrders[i][k]);
            }
            System.out.println();
        }
    }

    private void printProbeSelectivities() {
        for (int i = 0; i < inputSize; i++) {
            System.out.print("join selectivity for input " + i + ": ");
            for (int k = 0; k < inputSize - 1; k++) {
                System.out.print(" -> " + probeSelectivities[i][k]);
            }
            System.out.println();
        }
    }

    public void setTreeMemoryCost(double m) {
        treememorycost = m;
    }

    public void setTreeCPUCost(double c) {
        treecpucost = c;
    }

}
