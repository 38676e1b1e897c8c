/*
 * Weighted edge between two join-graph vertices, carrying each side's input rate and the pair's
 * selectivity. The weight is rate1 times rate2 times selectivity, computed in the constructor and
 * again by updateWeight, so it must be recomputed after rates or selectivity change. For rates 10
 * and 5 with selectivity 0.02 the weight is 1.0. Stream sizes start at 1 and rootedWeight at 0
 * until set.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.optimizer.mjoinoptimizer;

import java.io.Serializable;

public class Edge implements Serializable {
    protected int v1;
    protected int v2;
    protected double rate1; //it is the input rates of window1
    protected double rate2; //it is the input rates of window2
    protected double selectivity;
    protected double weight;
    protected int streamsize1;
    protected int streamsize2;
    protected double rootedWeight;

    public Edge(int v1, int v2, double rate1, double rate2, double s) {
        streamsize1 = 1;
        streamsize2 = 1;
        rootedWeight = 0.0;
        this.v1 = v1;
        this.v2 = v2;
        this.rate1 = rate1;
        this.rate2 = rate2;
        this.selectivity = s;
        this.weight = rate1 * rate2 * s;
    }

    public int getv1() {
        return v1;
    }

    public int getv2() {
        return v2;
    }

    public double getWeight() {
        return weight;
    }

    public void setRootedWeight(double w) {
        rootedWeight = w;
    }

    public double getRootedWeight() {
        return rootedWeight;
    }

    public void updateWeight() {
        weight = rate1 * rate2 * selectivity;
    }

    public String toString() {
        String rs = new String();

        rs += "(EDGE: ";
        rs += v1 + " " + v2 + " s=" + selectivity + " w=" + weight + ")";
        return rs;
    }


}
