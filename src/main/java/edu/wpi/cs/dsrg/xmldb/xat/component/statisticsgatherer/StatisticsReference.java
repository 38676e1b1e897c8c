/*
 * Maps statistic property names to the fully qualified names of the classes that compute them,
 * using two inner tables built once in the constructor. A lookup checks the specific table, then
 * the generic table, and otherwise falls back to the generic table's DEFAULT entry, so a name that
 * appears in neither table still yields a class name. isGenericProperty reports membership in the
 * generic table only. No shown code changes the tables after construction.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer;

import java.io.Serializable;
import java.util.Hashtable;

public class StatisticsReference implements Serializable {
	/**
	 * Holds exactly two nested Hashtables under the keys "GENERIC" and "SPECIFIC"; the lookup
	 * methods cast these values without checks, so both entries must exist before either method
	 * runs.
	 */
	private Hashtable referenceTable;

	public static final int LAST = -1;
	public static final int HIGHEST = -2;
	public static final int LOWEST = -3;
	public static final int AVERAGE = -4;
	public static final int VALUE = -5;

	/**
	 * Fallback class name; it is stored under the generic "DEFAULT" key and is also reused for
	 * several generic properties such as TUPLE_COUNT.
	 */
	private static String DEFAULT =
		"edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsObject";

	/**
	 * Constructs a new <code>StatisticsReference</code> object.
	 */
	public StatisticsReference() {
		referenceTable = new Hashtable();
		// Must follow the assignment above, since initReferenceTable puts the two inner tables
		// into referenceTable.
		initReferenceTable();
	}

	/**
	 * This method is used to lookup the name of the class that calculates a
	 * particular property.
	 * 
	 * @param propertyName -
	 *            the name of the property
	 * @return the name of the class that is used to calculate this property
	 */
	public String getStatisticsObjectName(String propertyName) {
		// Specific entries take precedence, so a name present in both tables resolves to its
		// specific class. A null propertyName makes Hashtable.containsKey throw
		// NullPointerException.
		if (((Hashtable) referenceTable.get("SPECIFIC"))
				.containsKey(propertyName)) {
			return (String) ((Hashtable) referenceTable.get("SPECIFIC"))
					.get(propertyName);
		}
		else if (((Hashtable) referenceTable.get("GENERIC"))
				.containsKey(propertyName)) {
			return (String) ((Hashtable) referenceTable.get("GENERIC"))
					.get(propertyName);
		}
		// Reached for unknown names: for example, "FOO" is in neither table, so the result is the
		// DEFAULT class name. This entry is put during construction and never removed, so the
		// method does not return null for a non-null name.
		return (String) ((Hashtable) referenceTable.get("GENERIC")).get("DEFAULT");
	}

	/**
	 * Initializes the <code>referenceTable</code> hashtable.
	 */
	private void initReferenceTable() {
		// Generic entries are consulted by getStatisticsObjectName only after a specific miss, and
		// they are the only ones isGenericProperty reports as generic.
		Hashtable generic = new Hashtable();
		Hashtable specific = new Hashtable();
		referenceTable.put("GENERIC", generic);
		referenceTable.put("SPECIFIC", specific);

		// add defaults
		generic.put("DEFAULT", StatisticsReference.DEFAULT);
		// REAL_SELECTIVITY maps to the default class here, while SELECTIVITY in the specific table
		// maps to a separate calculator.
		generic.put("REAL_SELECTIVITY", StatisticsReference.DEFAULT);
		generic.put("RESULT_DELAY", StatisticsReference.DEFAULT);
		generic.put("TUPLE_COUNT", StatisticsReference.DEFAULT);
		generic
				.put(
						"NUMBER_OF_TUPLES_IN_INPUT_QUEUES",
						"edu.wpi.cs.dsrg.xmldb.xat.common.calculators.NumberOfTuplesInInputQueues");
		generic
				.put(
						"NUMBER_OF_TUPLES_IN_OUTPUT_QUEUES",
						"edu.wpi.cs.dsrg.xmldb.xat.common.calculators.NumberOfTuplesInOutputQueues");
		generic
				.put(
						"OLDEST_TUPLE_IN_QUEUE",
						"edu.wpi.cs.dsrg.xmldb.xat.common.calculators.OldestTupleInQueue");

		// add specific property calculators
		specific
				.put(
						"NUMBER_OF_TIMES_RUN",
						"edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.IncrementValueByN");
		specific
				.put(
						"TIME_TOOK_TO_RUN_TOTAL",
						"edu.wpi.cs.dsrg.xmldb.xat.common.calculators.TimeTookToRunTotal");
		specific
				.put(
						"NUMBER_OF_TUPLES_OUTPUTTED",
						"edu.wpi.cs.dsrg.xmldb.xat.common.calculators.NumberOfTuplesOutputted");
		specific
				.put(
						"NUMBER_OF_TUPLES_OUTPUTTED_TOTAL",
						"edu.wpi.cs.dsrg.xmldb.xat.common.calculators.NumberOfTuplesOutputtedTotal");
		specific
				.put(
						"NUMBER_OF_TUPLES_DEQUEUED_TOTAL",
						"edu.wpi.cs.dsrg.xmldb.xat.common.calculators.NumberOfTuplesToDequeueTotal");
		specific
				.put(
						"NUMBER_OF_TUPLES_DEQUEUED",
						"edu.wpi.cs.dsrg.xmldb.xat.common.calculators.NumberOfTuplesToDequeue");
		specific
				.put(
						"NUMBER_OF_POSSIBLE_OUTPUTS",
						"edu.wpi.cs.dsrg.xmldb.xat.common.calculators.NumberOfPossibleOutputs");
		specific
				.put(
						"SELECTIVITY",
						"edu.wpi.cs.dsrg.xmldb.xat.common.calculators.SelectivityCalculator");
		specific
				.put(
						"AVERAGE_TUPLE_PROCESSING_TIME",
						"edu.wpi.cs.dsrg.xmldb.xat.common.calculators.AverageTupleProcessingTime");
		specific
				.put(
						"GREEDY_PRIORITY",
						"edu.wpi.cs.dsrg.xmldb.xat.common.calculators.GreedyPriorityCalculator");
		specific
				.put(
						"AVERAGE_OUTPUT_RATE",
						"edu.wpi.cs.dsrg.xmldb.xat.common.calculators.OperatorOutputRateCalculator");
		specific
				.put(
						"REDUCTION_FACTOR",
						"edu.wpi.cs.dsrg.xmldb.xat.common.calculators.ReductionFactorCalculator");
		specific
				.put(
						"OPERATOR_UTILIZATION",
						"edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.OperatorUtilization");

		specific
				.put(
						"OUTPUT_RATE",
						"edu.wpi.cs.dsrg.xmldb.xat.common.calculators.TreeOutputRateCalculator");
		specific
				.put(
						"TIMESLICE_OUTPUT_RATE",
						"edu.wpi.cs.dsrg.xmldb.xat.common.calculators.TreeTimeSliceOutputRateCalculator");
		specific
				.put(
						"THROUGHPUT",
						"edu.wpi.cs.dsrg.xmldb.xat.common.calculators.TreeThroughputCalculator");
		specific
				.put(
						"NUMBER_OF_TIMES_OPERATORS_WERE_RUN",
						"edu.wpi.cs.dsrg.xmldb.xat.common.calculators.NumberOfTimesOperatorRunTotal");
		specific
				.put(
						"TOTAL_TUPLES_IN_QUEUES",
						"edu.wpi.cs.dsrg.xmldb.xat.common.calculators.TotalTuplesInAllQueues");
		// Average tuple delay
		specific
				.put(
						"AVERAGE_TUPLE_DELAY",
						"edu.wpi.cs.dsrg.xmldb.xat.common.calculators.AverageTupleDelay");
		specific
				.put(
						"TOTAL_TUPLES_IN_STATES",
						"edu.wpi.cs.dsrg.xmldb.xat.common.calculators.TotalTuplesInAllStates");

		// Accumulated tuples in stream queues
		specific
				.put(
						"NUMBER_OF_TUPLES_IN_STREAM_QUEUES",
						"edu.wpi.cs.dsrg.xmldb.xat.common.calculators.NumberOfAccumulatedTuplesInStreamQueues");
		specific
		.put(
				"LAST_LOCAL_MIGRATION_TIME",
				"edu.wpi.cs.dsrg.xmldb.xat.common.calculators.LastLocalMigrationTime");
		
		specific
		.put(
				"LAST_PARTITION_ADAPTATION_TIME",
				"edu.wpi.cs.dsrg.xmldb.xat.common.calculators.LastPartitionAdaptationTime");

		// These two go into the generic table even though they come after the specific entries;
		// the order of puts has no effect, only which table holds the key. IncrementValueByN is
		// mapped here and also for NUMBER_OF_TIMES_RUN in the specific table, so the same class
		// serves both kinds.
		generic
				.put(
						"NUMBER_OF_TIMES_RULES_APPLIED",
						"edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.IncrementValueByN");
		generic
				.put(
						"TIME_SPENT_EVALUATING_RULES_TOTAL",
						"edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.TimeSpentEvaluatingRulesTotal");
		// for state op
		specific
				.put(
						"NUMBER_OF_TUPLES_IN_STATE",
						"edu.wpi.cs.dsrg.xmldb.xat.common.calculators.NumberOfTuplesInState");
		specific
				.put(
						"NUMBER_OF_TUPLES_IN_EACH_STATE",
						"edu.wpi.cs.dsrg.xmldb.xat.common.calculators.NumberOfTuplesInEachState");

		// for joins
		specific
				.put(
						"NUMBER_OF_PUNCTS_OUTPUTTED_BY_JOIN",
						"edu.wpi.cs.dsrg.xmldb.xat.common.calculators.NumberOfPunctsOutputtedByJoin");
		specific
				.put(
						"NUMBER_OF_TUPLES_IN_LEFT_STATE",
						"edu.wpi.cs.dsrg.xmldb.xat.common.calculators.NumberOfTuplesInLeftBinaryJoinState");
		specific
				.put(
						"NUMBER_OF_TUPLES_IN_RIGHT_STATE",
						"edu.wpi.cs.dsrg.xmldb.xat.common.calculators.NumberOfTuplesInRightBinaryJoinState");

		specific.put(
				"JOIN_PARTITION_NUMBER",
				"edu.wpi.cs.dsrg.xmldb.xat.common.calculators.TotalPartitionsCalculator");

		specific
				.put(
						"JOIN_PARTITION_SIZE",
						"edu.wpi.cs.dsrg.xmldb.xat.common.calculators.PartitionSizeCalculator");
		
		//Memory
		specific
		.put(
				"USED_MEMORY",
				"edu.wpi.cs.dsrg.xmldb.xat.common.calculators.UsedMemoryCalculator");

		specific
		.put(
				"FREE_MEMORY",
				"edu.wpi.cs.dsrg.xmldb.xat.common.calculators.FreeMemoryCalculator");

		specific
		.put(
				"TOTAL_MEMORY",
				"edu.wpi.cs.dsrg.xmldb.xat.common.calculators.TotalMemoryCalculator");

		specific
		.put(
				"MAX_MEMORY",
				"edu.wpi.cs.dsrg.xmldb.xat.common.calculators.MaxMemoryCalculator");
		specific
		.put(
				"USED_MEMORY_PERCENTAGE",
				"edu.wpi.cs.dsrg.xmldb.xat.common.calculators.UsedMemoryPctCalculator");
		
		// MEMORY_SATURATION is the final specific entry. New properties can be added anywhere in
		// this method as long as each key is unique within its table, since a repeated put
		// silently replaces the earlier class name.
		specific
		.put(
				"MEMORY_SATURATION",
				"edu.wpi.cs.dsrg.xmldb.xat.common.calculators.MemorySaturationCalculator");
	}

	
	/**
	 * Checks only the generic table, so it can disagree with getStatisticsObjectName:
	 * "SELECTIVITY" gives false and "REAL_SELECTIVITY" gives true. An unknown name also gives
	 * false, even though the lookup would still return the generic DEFAULT class name.
	 */
	public boolean isGenericProperty(String propertyName){
		
		return ((Hashtable) referenceTable.get("GENERIC")).containsKey(propertyName);
	}
	
}
