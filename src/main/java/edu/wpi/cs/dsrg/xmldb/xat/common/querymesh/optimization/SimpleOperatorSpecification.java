/*
 * Holds one operator's id, type, list of input specifications and a map from input id to
 * join-attribute index. The list and map are stored as passed, not copied, and toString reports
 * only the id, type and input count.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.optimization;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

public class SimpleOperatorSpecification implements Serializable {

    private String id;
    private String operatorType;
    private ArrayList<SimpleOperatorInputSpecification> inputs;
    private double operatorSelectivity;
    /**
     * Values are numeric strings keyed by input id, and getJoinAttributeIdxByInputId parses them.
     */
    private Hashtable hashJoinAttributes;

    public SimpleOperatorSpecification(String idVal, String operatorTypeVal, ArrayList inputsVal, Hashtable hashJoinAttributesVal){
        this.id = idVal;
        this.operatorType = operatorTypeVal;
        this.inputs = inputsVal;
        this.hashJoinAttributes = hashJoinAttributesVal;
    }

    public String toString(){
        StringBuilder result = new StringBuilder();
        String NEW_LINE = System.getProperty("line.separator");

        result.append("---------------- operator----------------" + NEW_LINE);
        result.append("Op Id: " + this.id + NEW_LINE);
        result.append("Op Type: " + this.operatorType + NEW_LINE);
        result.append("# inputs: " + this.inputs.size() + NEW_LINE);
        result.append("-------------end operator----------------" + NEW_LINE);

        return result.toString();
    }

    public String getId(){
       return this.id;
    }

    public double computeOveralStreamSelectivity(){

        return this.operatorSelectivity;
    }

    public double computeOpSelectivityBasedOnPartition(){
        double partitionBasedOperatorSelectivity = 0.0;

        return partitionBasedOperatorSelectivity;
    }

    public ArrayList getInputs(){
       return this.inputs;
    }

    /**
     * Returns -1 when the input id has no entry. For example, a value of "3" gives 3, while a
     * non-numeric value throws NumberFormatException.
     */
    public int getJoinAttributeIdxByInputId(String inputId){
        if (hashJoinAttributes.containsKey(inputId)){
            Integer joinAttrIdx = Integer.parseInt((String)hashJoinAttributes.get(inputId)) ;
            return (int)joinAttrIdx;
        }
        return -1;
    }

}
