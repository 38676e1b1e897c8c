/*
 * Stores an id, a name and an attribute list for one input, with the list kept as passed; toString
 * shows only the id and name.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.optimization;

import java.io.Serializable;
import java.util.ArrayList;

public class TrainingSetCollectorOperatorInputSpecification implements Serializable {

    private String id;
    private String name;
    private ArrayList attributes;


    public TrainingSetCollectorOperatorInputSpecification(String idVal, String nameVal, ArrayList attributesVal){
       this.id = idVal;
       this.name = nameVal;
       this.attributes = attributesVal;
    }

    public String toString(){
        StringBuilder result = new StringBuilder();
        String NEW_LINE = System.getProperty("line.separator");

        result.append("-----------operator input ----------------" + NEW_LINE);
        result.append("Input Id: " + this.id + NEW_LINE);
        result.append("Input Name: " + this.name + NEW_LINE);
        result.append("-----------end operator input-------------" + NEW_LINE);

        return result.toString();
    }

    public String GetId(){
       return this.id;
    }

    public String GetInputName(){
      return this.name;
    }

    public ArrayList GetAttributes(){
       return this.attributes;
    }

}
