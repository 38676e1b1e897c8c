/*
 * Loads one operator input's description: an id, a name, a schema map, a training-set file and a
 * statistics file. The constructor builds a reverse index of the schema and reads every training
 * tuple into memory, so both files must be readable when the object is created. Cardinality is
 * counted lazily from the statistics file and cached, while partition counts are recounted from a
 * given file on each call. getPartitionTuples selects training tuples by their position in the
 * list that the constructor loaded.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.optimization;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;

public class SimpleOperatorInputSpecification implements Serializable {


    private String id;
    private String name;
    private String trainingSetFile;
    private String statisticsFile;
    /**
     * -999 means the cardinality has not been computed yet; getCardinality replaces it on first
     * use.
     */
    private int overallCardinality = -999;

    private Hashtable schemaAttributes;
    private Hashtable reverseSchemaAttributes;

    private int numTrainingTuples;
    private ArrayList trainingTuples;

    public SimpleOperatorInputSpecification(String idVal, String nameVal, String trainingSetFileVal, String statisticsFileVal, Hashtable schemaAttributesVal){
        this.id = idVal;
        this.name = nameVal;
        this.trainingSetFile = trainingSetFileVal;
        this.statisticsFile = statisticsFileVal;
        this.schemaAttributes = schemaAttributesVal;
        // The reverse map must exist before getAttrNameByIndex or toString is used, so it is built
        // here from the given map.
        this.reverseSchemaAttributes = doReverseSchemaAttributeMapping(this.schemaAttributes);
        populateStatistics();
    }

    /**
     * Swaps keys and values. For example, {"price" -> "2"} becomes {"2" -> "price"}. If two keys
     * share a value, the one enumerated later wins, and Hashtable enumeration order is
     * unspecified.
     */
    private Hashtable doReverseSchemaAttributeMapping(Hashtable attributeIdxHash){
        Hashtable reverseAttributeIdxHash = new Hashtable();
        Enumeration en = attributeIdxHash.keys();
        while (en.hasMoreElements()){
            String currAttributeKey = (String)en.nextElement();
            String attrName = (String)attributeIdxHash.get(currAttributeKey);
            reverseAttributeIdxHash.put(attrName, currAttributeKey);
        }
        return reverseAttributeIdxHash;
    }

    /**
     * The index is turned into a string key, so getAttrNameByIndex(2) looks up "2". This works
     * only if the schema map's values are numeric strings; otherwise it returns null.
     */
    public String getAttrNameByIndex(int attr_idx){
        return (String)reverseSchemaAttributes.get(attr_idx+"");
    }
    public String toString(){
        StringBuilder result = new StringBuilder();
        String NEW_LINE = System.getProperty("line.separator");

        result.append("-----------operator input ----------------" + NEW_LINE);
        result.append("Input Id: " + this.id + NEW_LINE);
        result.append("Input Name: " + this.name + NEW_LINE);
        result.append("Input Training Set File: " + this.trainingSetFile + NEW_LINE);
        result.append("Input Statistics File: " + this.statisticsFile + NEW_LINE);
        result.append("Input Stream Schema: " + NEW_LINE);

        // Lines come out in Hashtable order, not sorted by index.
        Enumeration en = reverseSchemaAttributes.keys();
        while (en.hasMoreElements()){
            String currAttributeKey = (String)en.nextElement();
            String attrName = (String)reverseSchemaAttributes.get(currAttributeKey);
            result.append(currAttributeKey +". " + attrName + NEW_LINE);
        }


        result.append("-----------end operator input-------------" + NEW_LINE);

        return result.toString();
    }

    public String getId(){
        return this.id;
    }

    public Hashtable getSchemaMapping(){
        return this.schemaAttributes;
    }
    public String getInputName(){
        return this.name;
    }
    public String getStatisticsFileName(){
        return this.statisticsFile;
    }

    public int getNumTrainingTuples(){
         return this.numTrainingTuples;
    }
    public ArrayList getTrainingTuples(){
         return this.trainingTuples;
    }

    /**
     * Returns the overall cardinality, computed from the statistics file
     * on first use and cached afterwards.
     */
    public double getCardinality(){

        double card = 0.0;

        // A file with no counted lines caches 0, so later calls do not reread it.
        if (this.overallCardinality == -999){
            this.overallCardinality = computeCardinalityFromStatsFile();
        }

        card = this.overallCardinality;

        return card;
    }

    /**
     * Ignores everything up to the first line starting with "//". After it, each line whose last
     * double-space-separated token equals partitionName (ignoring case) is counted. For example,
     * "a  b  P1" counts for "p1". If no "//" line exists, the result is 0. On a read error the
     * count reached so far is returned.
     */
    public int computeCardinalityOfPartition(String partitionName, String workingFile){
        int cardinality = 0;
        int count = 0;

        BufferedReader bufRead = null;
		try {
            FileReader input = new FileReader(workingFile);
			bufRead = new BufferedReader(input);

            String line = bufRead.readLine();

            // skip ahead to the first "//" line
            if (line != null){
                while(line != null && !line.startsWith("//")){
                    line = bufRead.readLine();
                }
            }

            while (line != null){
                line = bufRead.readLine();

                if (line == null || line.startsWith("//"))
                    continue;

                // The separator is two spaces, so fields separated by a single space stay in one
                // token.
                String[] tokens = line.split("  ");
                String currTuplePartition = tokens[tokens.length - 1];
                if (currTuplePartition.equalsIgnoreCase(partitionName))
                    count++;

            }

            bufRead.close();
        } catch (IOException e) {
            System.err.println("!!! Unable to read from file ["+workingFile+"]!!!");
		} finally {
            if (bufRead != null) {
                try {
                    bufRead.close();
                } catch (IOException e) {
                }
            }
        }

        cardinality = count;
        return cardinality;

    }

    public int computeCardinalityFromStatsFile(){
        int cardinality = 0;
        int count = 0;


		try {
			FileReader input = new FileReader(statisticsFile);
			BufferedReader bufRead = new BufferedReader(input);

            String line = bufRead.readLine();

            // The first line is counted whenever it is non-empty, without the "//" check that
            // later lines get.
            if (line != null && !line.equalsIgnoreCase(""))
                count++;

            while (line != null){
                line = bufRead.readLine();
                // Each later line counts unless it is empty or starts with "//". A missing file
                // raises FileNotFoundException, is reported, and gives 0.
                if (line == null || line.startsWith("//") || line.equalsIgnoreCase(""))
                    continue;
                else
                    count++;
            }

            bufRead.close();
        } catch (IOException e) {
            System.err.println("!!! Unable to read from file ["+statisticsFile+"]!!!");
		}


        cardinality = count;
        return cardinality;

    }

    /**
     * Called from the constructor. It fills trainingTuples with one String array per data line,
     * and sets numTrainingTuples to the number of arrays added.
     */
    private void populateStatistics(){
        String str;
        int card = 0;
        this.trainingTuples = new ArrayList();

        try {
		      BufferedReader in = new BufferedReader(new FileReader(this.trainingSetFile));


		      while((str = in.readLine()) != null)
                  {
                      // Comment lines, empty lines and lines made of exactly one space are not
                      // tuples and are not counted.
                      if (str.startsWith("//") || str.equals("") || str.equals(" "))
                          {
                          }
                      else
                      {
                          // The pipe is escaped because split takes a regex. A line like "|||"
                          // gives zero tokens, since trailing empty strings are dropped, and is
                          // skipped by the check below.
                          String[] tokens = str.split("\\|");
                          int numAttributes = tokens.length;
                          if (numAttributes < 1) {
                              System.err.println("Read line: [" + str + "]");
                              System.err.println("Could not obtain attributes in the line");
                              System.err.println("Expecting at least one input attribute and one output attribute");
                              continue;
                          }

                          String[] attributes = new String[numAttributes];
                          for (int i = 0; i < numAttributes; i++){
                              attributes[i] = tokens[i];
                          }
                          trainingTuples.add(attributes);

                        card++;
                      }
                  }
                  in.close();
        } catch (IOException e) {
		      // Tuples read before the error are kept, and the count stays consistent with them.
		      e.printStackTrace();
		    }

        this.numTrainingTuples = card;
    }

    /**
     * Keeps each training tuple whose zero-based position is in the collection. The position is
     * boxed to Integer, so the collection must hold Integers. Output follows training order, and a
     * position listed twice still yields one tuple. For example, {2, 0} returns tuples 0 and 2 in
     * that order.
     */
    public <S extends Collection> ArrayList getPartitionTuples(S partitionTuplesIdxs){
         ArrayList partitionTuples = new ArrayList();

         ArrayList trainingTuples = this.getTrainingTuples();

         for(int p = 0; p < trainingTuples.size(); p++){
               if (partitionTuplesIdxs.contains(p)){
                 partitionTuples.add(trainingTuples.get(p));
               }
         }

         return partitionTuples;
    }

}
