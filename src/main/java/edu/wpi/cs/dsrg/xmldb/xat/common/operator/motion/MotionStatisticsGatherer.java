/*
 * Collects performance figures for a motion-join run and renders them as text. Per-interval
 * figures (counts, start and end timestamps, memory readings) are public instance fields that
 * callers write directly, while run-wide totals are static fields shared by every instance. Each
 * of the four report methods reads both kinds, derives durations as end minus start and
 * populations as entered minus removed, then calls ResetStatistics, which zeros only the static
 * totals. ShortDiscreteStatisticsHeaderToString supplies the column titles for
 * ShortDiscreteStatisticsToString rows.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion;

import java.io.Serializable;

/**
 * Java serialization does not write static fields, so a deserialized copy carries only the
 * per-interval instance fields; the run-wide totals it reports are whatever the receiving JVM
 * currently holds.
 */
public class MotionStatisticsGatherer implements Serializable
{
	// --------------------------------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------------------------
	public int executionCount;
	public int numberOfObjectsInTheSystem;
	public int numberOfQueriesInTheSystem;
	/**
	 * Start and end of the covered time interval, printed together as start-end, e.g. 10 and 20
	 * print as 10-20; no difference is computed from them.
	 */
	public int intervalTimeStart;
	public int intervalTimeEnd;
	
	/**
	 * Intersections produced by the join, printed in all four reports; numberOfMergedResults
	 * appears only in the two continuous reports.
	 */
	public int numberOfIntersectionResults;
	public int numberOfMergedResults;
	
	public int numberOfObjectsEnteredSystem;
	public int numberOfObjectsLeftSystem;
	public int numberOfQueriesEnteredSystem;
	public int numberOfQueriesLeftSystem;
	public int numberOfObjectsLocationUpdates;
	public int numberOfQueriesLocationUpdates;
		
	public int numberOfObjectsBeingJoined;   // measured as the amount of object tuples fed into the cross-join  
	public int numberOfQueriesBeingJoined;   // measured as the amount of query tuples fed into the cross-join  
	 
	public int tuplesObjectsDequeued; 
	public int tuplesQueriesDequeued;
	public int tuplesObjectsDropped; 
	public int tuplesObjectsKept; 
	public int tuplesObjectsReturned; 
	public int tuplesQueriesDropped; 
	public int tuplesQueriesKept; 
	public int tuplesQueriesReturned; 	
	
	
	/**
	 * Fake-queue start and end marks; the two short reports print end minus start for objects and
	 * then for queries as their last two columns.
	 */
	public double  timeFakeQObjectsStart;
	public double  timeFakeQQueriesStart;
	
	public double  timeFakeQObjectsEnd;
	public double timeFakeQQueriesEnd;
				
	public double timeOverallStart;
	public double timeOverallEnd;	
		
	public double timeInitializationStart;
	public double timeInitializationEnd;
	
	public double timeObjectsUpdateStart;
	public double timeObjectsUpdateEnd;
	
	public double timeQueriesUpdateStart;
	public double timeQueriesUpdateEnd;
	
	/**
	 * The join duration is printed in every report as end minus start, while merge and timeline
	 * durations appear only in the continuous reports; the unit is whatever the caller stored.
	 */
	public double timeJoinStart;
	public double timeJoinEnd;
	
	public double timeMergeStart;
	public double timeMergeEnd;
	
	public double timeTimelineStart;
	public double timeTimelineEnd;	
	
	
		
// --------------------------------------------------------------------------------------------------------------	
	int numberIntersections;     

// --------------------------------------------------------------------------------------------------------------	
 // for the entire run	
	public static int totalTimeElapsed = 0;
	/**
	 * Run-wide totals shared by all instances and cleared by every report through ResetStatistics,
	 * so a report from one instance also clears totals that another instance has gathered.
	 */
	public static int totalTimeElapsedObjectsUpdate = 0;
	public static int totalTimeElapsedQueriesUpdate = 0;
	public static int totalTimeUpdate = 0;	
		
	public static int totalNumberObjectsEnteredIntoHashTable = 0;  // keeps track if an object's id exists in the hashtable. Objects only, not interval segments 
	public static int totalNumberQueriesEnteredIntoHashTable= 0;

	public static int totalNumberObjectsRemovedFromHashTable = 0;  // keeps track if an object's id exists in the hashtable. Objects only, not interval segments 
	public static int totalNumberQueriesRemovedFromHashTable= 0;
	
			
	public static int totalNumberObjectsLocationUpdates = 0;     // keeps track of the amount of location updates only  
	public static int totalNumberQueriesLocationUpdates= 0;
	
	public static int numberObjectsLocationUpdatesNotParticipatingInJoin = 0;     // keeps track of the amount of location updates that are NOT participating in the JOIN, i.e. either outside the query range or not intersecting with any queries 
	public static int numberQueriesLocationUpdatesNotParticipatingInJoin= 0;
	
	 // for the entire run	
// --------------------------------------------------------------------------------------------------------------	
 
	
  public  void ResetStatistics()
  {
	   // Zeros every static total, totalTimeElapsed included, and leaves all instance fields
	   // (counts, timestamps, memory readings) untouched, so those carry over into the next report
	   // unless the caller sets them again.
	   totalTimeElapsed = 0;
		totalTimeElapsedObjectsUpdate = 0;
		totalTimeElapsedQueriesUpdate = 0;
		totalTimeUpdate = 0;	
			
		totalNumberObjectsLocationUpdates = 0;     // keeps track of the amount of location updates only  
		totalNumberQueriesLocationUpdates= 0;
		
		totalNumberObjectsEnteredIntoHashTable = 0;
		totalNumberQueriesEnteredIntoHashTable = 0;
		
		totalNumberObjectsRemovedFromHashTable = 0;
		totalNumberQueriesRemovedFromHashTable = 0;
		
		numberObjectsLocationUpdatesNotParticipatingInJoin = 0;
		numberQueriesLocationUpdatesNotParticipatingInJoin = 0;
  }	
	
	/**
	 * Requests a collection and waits 20 ms so it has a chance to run before a memory reading;
	 * System.gc is only a hint, and an interrupt during the sleep is caught and discarded, leaving
	 * the thread's interrupted flag cleared.
	 */
	public static void giveGarbageCollectionAChance() {
		  System.gc();
		  try {
		    Thread.sleep(20);
		  } catch (InterruptedException e) { }
		}
	
	/**
	 * Heap bytes in use now, computed as allocated heap minus its free part, e.g. 256 MB total and
	 * 100 MB free give 156 MB; heap the JVM has not yet claimed from the system is not counted.
	 */
	public static long getUsedMemory(){
		Runtime r = Runtime.getRuntime();  
		return (	r.totalMemory() - r.freeMemory() );			
	}
	
	/**
	 * Memory readings that the two short reports print raw, before and then after.
	 */
	public long memoryBefore;
	public long memoryAfter;

	
	/**
	 * Labelled multi-line report for the continuous case, which adds merge and timeline durations
	 * and the merged-result count to the discrete figures. Calling it clears the static totals, so
	 * a second call straight afterwards shows them as zero.
	 */
	public String ContinuousStatisticsToString ()
	{
		String rs = new String ();
				
		rs = ("\n");		
		rs = "\nExecution interval ["		+ executionCount + "]\n";
	
		rs += "Total time elapsed ["						+ totalTimeElapsed + "]\n";
		
		rs += "Corresponding time interval ["						+ intervalTimeStart + "-" +  intervalTimeEnd + "]\n";
		
		
		rs += "Total time elapsed - objects update ["		+ totalTimeElapsedObjectsUpdate + "]\n";
		rs += "Total time elapsed - queries update ["		+ totalTimeElapsedQueriesUpdate + "]\n";	
		// Update time is derived rather than stored: 40 for objects plus 15 for queries prints 55.
		rs += "Total time elapsed - update ["						+ (totalTimeElapsedObjectsUpdate  + totalTimeElapsedQueriesUpdate) + "]\n";	

		rs += "Total time elapsed - join ["						+ (timeJoinEnd - timeJoinStart) + "]\n";
		rs += "Total time elapsed - merge ["					+ (timeMergeEnd - timeMergeStart) + "]\n";
		rs += "Total time elapsed - timeline ["					+ (timeTimelineEnd - timeTimelineStart) + "]\n";
		
		rs += "Total Number of objects location updates[" 					+ totalNumberObjectsLocationUpdates + "]\n";
		rs += "Total Number of queries location updates["					+ totalNumberQueriesLocationUpdates   + "]\n";
		rs += "Total Number of objects location updates NOT participating in JOIN ["					+ numberObjectsLocationUpdatesNotParticipatingInJoin + "]\n";
		rs += "Total Number of queries location updates NOT participating in JOIN [" 				+ numberQueriesLocationUpdatesNotParticipatingInJoin  + "]\n";
		
		rs += "Number of objects segments being joined [" 		+ numberOfObjectsBeingJoined + "]\n";
		rs += "Number of queries segments being joined ["			+ numberOfQueriesBeingJoined   + "]\n";
		
		rs += "Total number of intersection results - after join ["		+ numberOfIntersectionResults + "]\n";
		rs += "Total number of results - after merging ["		+ numberOfMergedResults + "]\n";

		// Population is entered minus removed; because every report ends in ResetStatistics, both
		// counters cover only the span since the previous report, e.g. 30 entered and 5 removed
		// print 25.
		rs += "Total number of objects in the system ["			+ (totalNumberObjectsEnteredIntoHashTable - totalNumberObjectsRemovedFromHashTable) + "]\n";
		rs += "Total number of queries in the system ["			+ (totalNumberQueriesEnteredIntoHashTable - totalNumberQueriesRemovedFromHashTable) + "]\n";
		
		// The reset comes after the string is built, so the printed figures are the ones gathered
		// before it.
		ResetStatistics();

		return rs;
	}
		
	/**
	 * One tab-separated row of 23 columns in a fixed order: the continuous figures plus memory
	 * readings and fake-queue durations. The discrete header's 22 titles follow a different order,
	 * so they do not line up with this row.
	 */
	public String ShortContinuousStatisticsToString ()
	{
		String rs = new String ();
				
		rs = "\n";		
		rs = executionCount	 +	"\t";
	
		rs += totalTimeElapsed						+ "\t";
		
		rs += intervalTimeStart + "-" +  intervalTimeEnd + "\t";
				
		rs += totalTimeElapsedObjectsUpdate		+ "\t";
		rs += totalTimeElapsedQueriesUpdate		+ "\t";	
		rs += (totalTimeElapsedObjectsUpdate  + totalTimeElapsedQueriesUpdate) + "\t";
		
		rs += (timeJoinEnd - timeJoinStart)						+ "\t";
		rs += (timeMergeEnd - timeMergeStart)					+ "\t";
		rs += (timeTimelineEnd - timeTimelineStart)						+ "\t";
		
		rs += totalNumberObjectsLocationUpdates 					+ "\t";
		rs += totalNumberQueriesLocationUpdates					+ "\t";
		rs += numberObjectsLocationUpdatesNotParticipatingInJoin + "\t";
		rs += numberQueriesLocationUpdatesNotParticipatingInJoin + "\t";
		
		rs += numberOfObjectsBeingJoined 		+ "\t";
		rs += numberOfQueriesBeingJoined				+ "\t";
		
		rs += numberOfIntersectionResults		+ "\t";
		rs += numberOfMergedResults		+ "\t";

		rs += (totalNumberObjectsEnteredIntoHashTable - totalNumberObjectsRemovedFromHashTable) + "\t";
		rs += (totalNumberQueriesEnteredIntoHashTable - totalNumberQueriesRemovedFromHashTable) + "\t";
		
		rs += memoryBefore				+ "\t";
		rs += memoryAfter 				+ "\t";
		
		// Evaluated as (end - start) + tab, so the double subtraction happens before string
		// concatenation and a single duration is appended rather than two joined numbers.
		rs += timeFakeQObjectsEnd - timeFakeQObjectsStart				+ "\t";
		// The final column has no trailing tab.
		rs += timeFakeQQueriesEnd - timeFakeQQueriesStart ;		
		
		ResetStatistics();

		return rs;
	}
	
	/**
	 * Tab-separated row of 22 columns whose order matches the titles from
	 * ShortDiscreteStatisticsHeaderToString; like the other reports, it clears the static totals.
	 */
	public String ShortDiscreteStatisticsToString ()
	{
		String rs = new String ();
				
		rs = "\n";		
		rs = executionCount	 +	"\t";
	
		rs += totalTimeElapsed						+ "\t";
		
		rs += intervalTimeStart + "-" +  intervalTimeEnd + "\t";
				
		rs += totalTimeElapsedObjectsUpdate		+ "\t";
		rs += totalTimeElapsedQueriesUpdate		+ "\t";	
		rs += (totalTimeElapsedObjectsUpdate  + totalTimeElapsedQueriesUpdate) + "\t";
		
		rs += (timeJoinEnd - timeJoinStart)						+ "\t";
		

		rs += numberOfObjectsBeingJoined 		+ "\t";
		rs += numberOfQueriesBeingJoined				+ "\t";
		
		rs += numberOfIntersectionResults		+ "\t";

		rs += totalNumberObjectsLocationUpdates 					+ "\t";
		rs += totalNumberQueriesLocationUpdates					+ "\t";
		rs += numberObjectsLocationUpdatesNotParticipatingInJoin + "\t";
		rs += numberQueriesLocationUpdatesNotParticipatingInJoin + "\t";
		
		// The joined-object and joined-query counts appear a second time here, filling the
		// header's two tuples-being-joined columns.
		rs += numberOfObjectsBeingJoined 		+ "\t";
		rs += numberOfQueriesBeingJoined				+ "\t";
		
		
		rs += (totalNumberObjectsEnteredIntoHashTable - totalNumberObjectsRemovedFromHashTable) + "\t";
		rs += (totalNumberQueriesEnteredIntoHashTable - totalNumberQueriesRemovedFromHashTable) + "\t";
		
		rs += memoryBefore				+ "\t";
		rs += memoryAfter 				+ "\t";
		
		rs += timeFakeQObjectsEnd - timeFakeQObjectsStart				+ "\t";
		rs += timeFakeQQueriesEnd - timeFakeQQueriesStart ;		
		
		ResetStatistics();

		return rs;
	}
	
	/**
	 * Labelled multi-line form of the discrete report, without the merge, timeline, memory and
	 * fake-queue figures.
	 */
	public String DiscreteStatisticsToString ()
	{
		String rs = new String ();
				
		rs = ("\n");		
		rs = "\nExecution interval ["		+ executionCount + "]\n";
	
		rs += "Total time elapsed ["						+ totalTimeElapsed + "]\n";

		rs += "Corresponding time interval ["						+ intervalTimeStart + "-" +  intervalTimeEnd + "]\n";
				

		rs += "Total time elapsed - objects update ["		+ totalTimeElapsedObjectsUpdate + "]\n";
		rs += "Total time elapsed - queries update ["		+ totalTimeElapsedQueriesUpdate + "]\n";	
		rs += "Total time elapsed - update ["						+ (totalTimeElapsedObjectsUpdate  + totalTimeElapsedQueriesUpdate) + "]\n";	
		
		rs += "Total time elapsed - join ["						+ (timeJoinEnd - timeJoinStart) + "]\n";			
		
		rs += "Number of objects being joined [" 						+ numberOfObjectsBeingJoined + "]\n";
		rs += "Number of queries being joined ["							+ numberOfQueriesBeingJoined + "]\n";
		
		rs += "Total number of intersection results - after join ["	+ numberOfIntersectionResults + "]\n";
		
		rs += "Total Number of objects location updates[" 					+ totalNumberObjectsLocationUpdates + "]\n";
		rs += "Total Number of queries location updates["					+ totalNumberQueriesLocationUpdates  + "]\n";
		rs += "Total Number of objects location updates NOT participating in JOIN ["					+ numberObjectsLocationUpdatesNotParticipatingInJoin  + "]\n";
		rs += "Total Number of queries location updates NOT participating in JOIN [" 				+ numberQueriesLocationUpdatesNotParticipatingInJoin  + "]\n";	
		
		// Repeats the joined-object and joined-query counts under tuple labels, mirroring the
		// short discrete layout.
		rs += "Number of objects tuples being joined [" 			+ numberOfObjectsBeingJoined + "]\n";
		rs += "Number of queries tuples being joined ["					+ numberOfQueriesBeingJoined + "]\n";
		

		rs += "Total number of objects in the system ["			+ (totalNumberObjectsEnteredIntoHashTable - totalNumberObjectsRemovedFromHashTable) + "]\n";
		rs += "Total number of queries in the system ["			+ (totalNumberQueriesEnteredIntoHashTable - totalNumberQueriesRemovedFromHashTable) + "]\n";
		
		ResetStatistics();

		return rs;
	}
	
	/**
	 * Column titles for ShortDiscreteStatisticsToString rows, tab-separated with no trailing tab;
	 * it reads no fields and resets nothing. Any column added to that row needs a title here in
	 * the same position.
	 */
	public String ShortDiscreteStatisticsHeaderToString ()
	{
		String rs = new String ();
				
		rs = "Exec count\t";
		rs += "Total time elapsed\t";
		rs += "Time interval\t";
		rs += "Total time elapsed - objects update\t";
		rs += "Total time elapsed - queries update\t";	
		rs += "Total time elapsed - update\t";		
		rs += "Total time elapsed - join\t";
		rs += "# objects being joined\t";
		rs += "# queries being joined\t";
		
		rs += "# of intersection results - after join\t";
		rs += "# objects location updates\t";
		rs += "# of queries location updates\t";
		rs += "# objects location updates NOT participating in JOIN\t";
		rs += "# queries location updates NOT participating in JOIN\t";	
		rs += "# objects tuples being joined\t";
		rs += "# of queries tuples being joined\t";
		rs += "Total # objects in system\t";
		rs += "Total # queries in system\t";	
		rs += "Memory before\t";
		rs += "Memory after\t";
		rs += "Time spent on objects fake queue\t";
		rs += "Time spent on queries fake queue";

		return rs;
	}
}
