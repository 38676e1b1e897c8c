/*
 * Keeps a time-stamped history of each statistic for every tree, queue and stream operator in the
 * GUI's tree storage, plus the system object. initialize must run after the tree storage is
 * filled; it gives each object a map from statistic name to an empty list. Each update call then
 * asks the StatisticsGatherer singleton for the current value of every statistic registered for
 * that object and appends it with the current time. getStatistic hands back the list built so far.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.gui.storage;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.CAPE_GUI;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsGatherer;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

//==============================================================================
//Class: StatisticStorage
//==============================================================================
public class StatisticStorage
{
    /**
     * Maps each object to a HashMap from statistic name to an ArrayList of StatisticValue, in
     * order of arrival.
     */
    private HashMap _stats;
    private CAPE_GUI _gui;

    public StatisticStorage(CAPE_GUI gui)
    {
        _stats = new HashMap();
        _gui = gui;
    }

    public Object getStatistic(Object key, String statistic)
    {
        // For an object that was never registered, the lookup throws inside the try and this empty
        // list is returned; a known object with an unknown statistic returns null instead.
        ArrayList values = new ArrayList();
        try
        {
            HashMap statMap = (HashMap)_stats.get(key);
            values = (ArrayList)statMap.get(statistic);
        }
        catch(Exception exception)
        {
            System.err.println("StatisticStorage: Error retrieving statistic from storage.");
        }
        return values;
    }

    public void initialize()
    {
        try
        {
            for(Iterator trees = _gui.getTreeStorage().getAllTrees(); trees.hasNext();)
            {
            	XATTree tree = (XATTree)trees.next();
                HashMap treeStats = new HashMap();
                // The loop body is empty; its update clause registers each statistic name with a
                // fresh list.
                for(Enumeration stats = tree.getStatistics(); stats.hasMoreElements(); treeStats.put(stats.nextElement(), new ArrayList()));
                _stats.put(tree, treeStats);
            }

            for(Iterator queues = _gui.getTreeStorage().getAllQueues(); queues.hasNext();)
            {
            	XATQueue queue = (XATQueue)queues.next();
                HashMap queueStats = new HashMap();
                for(Enumeration stats = queue.getStatistics(); stats.hasMoreElements(); queueStats.put(stats.nextElement(), new ArrayList()));
                _stats.put(queue, queueStats);
            }

            for(Iterator ops = _gui.getTreeStorage().getAllOperators(); ops.hasNext();)
            {
            	XATStreamOperator op = (XATStreamOperator)ops.next();
                HashMap opStats = new HashMap();
                for(Enumeration stats = op.getStatistics(); stats.hasMoreElements(); opStats.put(stats.nextElement(), new ArrayList()));
                _stats.put(op, opStats);
            }

            HashMap sysStats = new HashMap();
            for(Enumeration stats = _gui.getSystemObject().getStatistics(); stats.hasMoreElements(); sysStats.put(stats.nextElement(), new ArrayList()));
            _stats.put(_gui.getSystemObject(), sysStats);
        }
        catch(Exception e)
        {
            // An exception stops registration partway, leaving any objects not yet reached
            // unregistered.
            System.err.println("StatisticStorage: Error initializing.");
        }
    }

    private void setStatisticValue(XATQueryObject queryObject, String statistic, String value)
    {
        try
        {
            Timestamp timestamp = new Timestamp(System.currentTimeMillis());
            HashMap statMap = (HashMap)_stats.get(queryObject);
            ArrayList values = (ArrayList)statMap.get(statistic);
            values.add(new StatisticValue(value, timestamp));
        }
        catch(Exception exception)
        {
            System.err.println("StatisticStorage: Error setting statistic value.");
        }
    }

    public void update(Object queryObject)
    {
        StatisticsGatherer gatherer = StatisticsGatherer.getStatisticsGather();
        try
        {
            // Nodes keep their statistics under their operator
            if(queryObject instanceof XATNode)
            {
                queryObject = ((XATNode)queryObject).getOperator();
            }
            // An object with no map throws here, so nothing is recorded and only the error line is
            // printed.
            Iterator stats = ((HashMap)_stats.get(queryObject)).keySet().iterator();
            while(stats.hasNext())
            {
                String stat = (String)stats.next();
                // One value per registered statistic is appended on each call, so the lists grow
                // for as long as updates continue.
                setStatisticValue((XATQueryObject)queryObject, stat, gatherer.getValue(stat, (XATQueryObject)queryObject));
            }
        }
        catch(Exception exception)
        {
            System.err.println("StatisticStorage: Error updating statistic(s).");
        }
    }
}
