/*
 * Holds one scheduling preference: a statistic name, a direction (MAX or MIN) and a weight, with
 * setters that reject values out of range. The adapter's score update reads all three for each
 * preference, scaling a statistic's normalized deviation by the weight.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.scheduler;

import java.io.Serializable;

public class XATPreference implements Serializable{

    public static int MAX = 1;

    public static int MIN = -1;

    private String statistic;

    /**
     * A z-score with the same sign keeps the full score; an opposite sign cuts it to a quarter.
     */
    private int quantifier; //+1 -> max ; -1 -> min

    private double weight; //0 - 1

    public int getQuantifier(){
        return quantifier;
    }

    public String getStatistic(){
        return statistic;
    }

    public double getWeight(){
        return weight;
    }

    public void setQuantifier(int newQuantifier){
        // Only exactly 1 or -1 is kept; 0 or 2 throws.
        if (( newQuantifier == MAX )||( newQuantifier == MIN )){
            quantifier = newQuantifier;
        } else {
            throw new IllegalArgumentException("The quantifier should be 1 or -1");
        }
    }

    public void setStatistic( String newStatistic ){
        statistic = newStatistic;
    }

    public void setWeight( double newWeight ){
        // Both bounds are inclusive, so 0 and 1 are stored while 1.5 throws.
        if ((newWeight < 0) || (newWeight > 1)) {
            throw new IllegalArgumentException("The weight must be between 0 and 1 inclusive");
        } else {
            weight = newWeight;
        }
    }

    @Override
    public String toString() {
        String s="";

        s="XATPreference: ";
        s+="\t Statistic: " + statistic;
        s+="\t Quantifier: " + quantifier;
        s+="\t Weight: " + weight;

        return s;
    } // end toString()

} // end class
