package edu.wpi.cs.dsrg.xmldb.xat.common.calculators;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsObject;

/**
 * This class is extended from StatisticsObject to inherit all the properties
 * and capabilities. The method of the calculateNewValue is implemented to
 * calculate the used memeory.
 */
public class UsedMemoryCalculator extends StatisticsObject
{

    /**
     * Default constructor creates a default UsedMemoryCalculator
     */
    public UsedMemoryCalculator() {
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
    public UsedMemoryCalculator(String name, XATQueryObject queryObject) {
        super(name, queryObject);
    }

    /**
     * This function is used to calculate the size of used memory by call
     * Runtime API. Every time when we call this function or method, the most
     * recent used memory size is stored. All the numbers are divided by
     * 1024 * 1024, finally we will get the size in Mb.
     */
    public void calculateNewValue() {
        Runtime rt = Runtime.getRuntime();
        // 1048576 is 1024 * 1024, which turns bytes into megabytes. Dividing by a double keeps the
        // fractional part.
        double freeMem = rt.freeMemory() / 1048576.0;
        double totalMem = rt.totalMemory() / 1048576.0;
        // Used memory is the heap currently reserved minus its free part, e.g. 64.0 - 24.5 = 39.5
        // MB. Heap not yet reserved up to the JVM maximum is not counted.
        double usedMem = totalMem - freeMem;

        setPropertyValue(usedMem + "");
    }
}
