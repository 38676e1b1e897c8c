/*
 * Estimates each machine's memory load from queue and join partition statistics and writes it into
 * a new CostTable. For every machine in the StatisticsTable it records the reported USED_MEMORY as
 * the cost. It then sums input queue tuples over all query objects, and sums output queue tuples,
 * partition counts and partition sizes over operators whose class name ends in
 * SymmMwayHashJoinOperatorImp. The queue total plus the partition size, in kilobytes, becomes the
 * raw cost.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.costmodel;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.LightWeightQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.pattern.DistributionTable;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.LightWeightStatistic;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

/*
 Simulates the total memory usage of a node based on:
 number of partitions and size of sum queues.
 */

public class SimMemoryUsed extends CostModel {

    public SimMemoryUsed(StatisticsTable st) {
        this.st = st;
        // The list must exist before setStatistics appends the four statistic names to it.
        requiredStats = new ArrayList();
        setStatistics();
    }
    /*
     * @see edu.wpi.cs.dsrg.xmldb.xat.component.distribution.costmodel.CostModel#requiredStatistics()
     */
    public Iterator requiredStatistics() {
        return requiredStats.iterator();
    }

    protected void setStatistics() {
        super.setStatistics();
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
             // A machine without a USED_MEMORY value still gets a cost, of 0.
             ct.put(m, mem);

            int totalInQueue = 0;
            int totalOutQueue = 0;
            Enumeration en = lws.getKeys();
            while (en.hasMoreElements()) {
                LightWeightQueryObject xqo = (LightWeightQueryObject) en.nextElement();
                String inStr = lws.get(xqo, "NUMBER_OF_TUPLES_IN_INPUT_QUEUES");
                String outStr = null;

                // Output queues are counted only for join operators, since outStr stays null
                // otherwise. Partition number and size add up across every join on the machine, so
                // joins with sizes 300 and 700 give 1000.
                if (xqo.getClassName().endsWith("SymmMwayHashJoinOperatorImp")) {

                    outStr = lws.get(xqo, "NUMBER_OF_TUPLES_IN_OUTPUT_QUEUES");
                    String partNumStr = lws.get(xqo, "JOIN_PARTITION_NUMBER");
                    if (partNumStr != null) partNum +=  Integer.parseInt(partNumStr);
                    String partSizeStr = lws.get(xqo, "JOIN_PARTITION_SIZE");
                    if (partSizeStr != null) partSize +=  Integer.parseInt(partSizeStr);

                }
                if (inStr != null) totalInQueue += Integer.parseInt(inStr);
                if (outStr != null) totalOutQueue += Integer.parseInt(outStr);
            }

            // Damp large output queue sizes
            if (totalOutQueue > 15000) {
                // Keeps only a tenth of the excess over 15000, with integer division, so 15010
                // becomes 15001.
                totalOutQueue = 15000 + (totalOutQueue-15000) / 10;
            }

            int queSum = totalInQueue + totalOutQueue;

            //In Kilobytes.
            double  rate =  (queSum*1.0 + partSize) / 1024;
            // With 1024 queued tuples and a partition size of 1024 the raw cost is 2.0; partNum is
            // only printed and is not part of the cost.
            ct.putRawCost(m, rate);

            System.out.println(m.getMachineName() + " SimUM: " + rate + " PART:SIZE:QN " + partNum+":"+partSize+":"+queSum);
        }

        return ct;

    }
}
