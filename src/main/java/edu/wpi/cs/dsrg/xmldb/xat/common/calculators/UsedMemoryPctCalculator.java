package edu.wpi.cs.dsrg.xmldb.xat.common.calculators;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsObject;

/**
 * This class is extended from StatisticsObject to inherit all the properties
 * and capabilities. The method of the calculateNewValue is implemented to
 * calculate the used memeory percentage in Java.
 */
public class UsedMemoryPctCalculator extends StatisticsObject
{

    /**
     * Default constructor creates a default UsedMemoryPctCalculator
     */
    public UsedMemoryPctCalculator() {
        //do nothing
    }

    /**
     * Constructor takes its name and the queryobject that it is contained in
     *
     * @param name
     *                The name of the object
     * @param queryObject
     *                The query object that this object is contained in
     */
    public UsedMemoryPctCalculator(String name, XATQueryObject queryObject) {
        super(name, queryObject);
    }

    /**
     * This function is used to calculate the fraction of used memory by call
     * Runtime API. Every time when we call this function or method, the most
     * recent used memory fraction is stored.
     */
    public void calculateNewValue() {
        Runtime rt = Runtime.getRuntime();
        double freeMem = rt.freeMemory() / 1048576.0;
        double totalMem = rt.totalMemory() / 1048576.0;

        // The result is a fraction between 0 and 1, not a percentage: 48 MB free of 64 MB gives 1
        // - 0.75 = 0.25. The megabyte scaling cancels out in the ratio.
        double memPct = 1 - (freeMem / totalMem);

        setPropertyValue(memPct + "");
    }
}
