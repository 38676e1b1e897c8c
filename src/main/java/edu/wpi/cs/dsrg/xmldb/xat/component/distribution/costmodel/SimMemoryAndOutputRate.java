/*
 * Turns each machine's gathered statistics into two figures for a CostTable: a simulated memory
 * load in kilobytes as the raw cost, and the join's output tuples per partition as the cost. Each
 * calculateCost pass walks every machine in the StatisticsTable and sums its input queue counts
 * across all query objects. It reads output queue and join figures only from operators whose class
 * name ends in SymmMwayHashJoinOperatorImp. A per-machine record of earlier output totals, seeded
 * by the constructor, stays in this object between calls.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.costmodel;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.LightWeightQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.pattern.DistributionTable;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.LightWeightStatistic;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/*
 Simulates the total memory usage of a node based on:
 number of partitions and size of sum queues and the total number of outputted tuples.

 Results in number of outputted tuples per partition roughly: Output(rate) / Number Of Partitions

 */

public class SimMemoryAndOutputRate extends CostModel  {

    /**
     * Maps each Machine to its last output total as a String, seeded in the constructor and
     * overwritten at the end of each machine's pass.
     */
    Hashtable previousResults=new Hashtable();

    public SimMemoryAndOutputRate(StatisticsTable st) {
        this.st = st;
        // The list must exist before setStatistics, which appends these names after whatever the
        // parent adds.
        requiredStats = new ArrayList();
        setStatistics();
        Enumeration e = st.keys();
        while (e.hasMoreElements()) {
            Machine m = (Machine) e.nextElement();
            // Seeds "0" for every machine known at construction, so each has an entry that parses
            // as a number.
            previousResults.put(m,"0");
        }
    }
    /*
     * @see edu.wpi.cs.dsrg.xmldb.xat.component.distribution.costmodel.CostModel#requiredStatistics()
     */
    public Iterator requiredStatistics() {
        return requiredStats.iterator();
    }

    protected void setStatistics() {
        super.setStatistics();
        requiredStats.add("NUMBER_OF_TUPLES_OUTPUTTED_TOTAL");
        requiredStats.add("JOIN_PARTITION_NUMBER");
        requiredStats.add("JOIN_PARTITION_SIZE");
        requiredStats.add("NUMBER_OF_TUPLES_IN_INPUT_QUEUES");
        requiredStats.add("NUMBER_OF_TUPLES_IN_OUTPUT_QUEUES");
    }

    public CostTable calculateCost(StatisticsTable st, DistributionTable dt) {
        this.dt = dt;
        this.st = st;
        CostTable ct = new CostTable(st.size());

        Enumeration e = st.keys();
        while (e.hasMoreElements()) {
            Machine m = (Machine) e.nextElement();
            LightWeightStatistic lws = st.get(m);

            double mem = 0;
            double outputNum=0;
            int partNum = 0;
            int partSize = 0;
            String memS = lws.get("USED_MEMORY");
            if (memS != null) mem = Double.parseDouble(memS);

            int totalInQueue = 0;
            int totalOutQueue = 0;
            Enumeration en = lws.getKeys();
            while (en.hasMoreElements()) {
                LightWeightQueryObject xqo = (LightWeightQueryObject) en.nextElement();
                String inStr = lws.get(xqo, "NUMBER_OF_TUPLES_IN_INPUT_QUEUES");
                if (inStr != null) totalInQueue += Integer.parseInt(inStr);

                // Only join operators feed the output queue, partition and output figures, and
                // each later join on the same machine overwrites the earlier one's values rather
                // than adding to them. A non-numeric value makes parseInt or parseDouble throw,
                // and nothing here catches it.
                if (xqo.getClassName().endsWith("SymmMwayHashJoinOperatorImp")) {

                    String outStr=null;
                    outStr = lws.get(xqo, "NUMBER_OF_TUPLES_IN_OUTPUT_QUEUES");
                    if (outStr != null) totalOutQueue += Integer.parseInt(outStr);
                    String partNumStr = lws.get(xqo, "JOIN_PARTITION_NUMBER");
                    if (partNumStr != null) partNum = Integer.parseInt(partNumStr);
                    String partSizeStr = lws.get(xqo, "JOIN_PARTITION_SIZE");
                    if (partSizeStr != null) partSize = Integer.parseInt(partSizeStr);
                    String outNumS = lws.get(xqo, "NUMBER_OF_TUPLES_OUTPUTTED_TOTAL");
                    if (outNumS != null) outputNum = Double.parseDouble(outNumS);
                }
            }

            // Damp large output queue sizes
            if (totalOutQueue > 15000) {
                // Integer division keeps one tenth of the excess over 15000, so 25000 becomes
                // 15000 + 1000 = 16000.
                totalOutQueue = 15000 + (totalOutQueue-15000) / 10;
            }

            int queSum = totalInQueue + totalOutQueue;

            //In Kilobytes.
            double  memRate =  (queSum*1.0 + partSize) / 1024;
            // The raw cost is queued tuples plus partition size over 1024, so 2048 queued and a
            // size of 1024 give 3.0.
            ct.putRawCost(m, memRate);
            double rate = 0.0 ;
            Double.parseDouble((String)previousResults.get(m));
            // Guard against a divide by zero.
            if (partNum!=0){
              // This is output per partition, so 1200 tuples over 4 partitions gives 300.0; with
              // no partitions reported the rate stays 0.
              rate=outputNum/(double)partNum;
            }
            ct.put(m, rate);

            System.out.println("M: " + m.getMachineName() + " SimM: " + memRate + " Out:" +outputNum+" PNum:"+partNum+" Rate:"+rate);
            previousResults.put(m,outputNum+"");
        }
        return ct;

    }
}
