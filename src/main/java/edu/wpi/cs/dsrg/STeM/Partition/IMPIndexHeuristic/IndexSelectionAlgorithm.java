package edu.wpi.cs.dsrg.STeM.Partition.IMPIndexHeuristic;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class IndexSelectionAlgorithm {
	PartitionHeuristic heuristic;

	public IndexSelectionAlgorithm() {
	}

	/**
	 * className is prefixed with the fixed package below. The class needs a public no-arg
	 * constructor and must extend PartitionHeuristic. On failure, the stack trace is printed and
	 * an IllegalArgumentException is thrown.
	 */
	public void init(String className, String configFile, float cCost,
			float hCost, float nTuples, float nQueries, float window) {
		try {
			heuristic = (PartitionHeuristic) Class
					.forName(
							"edu.wpi.cs.dsrg.STeM.Partition.IMPIndexHeuristic."
									+ className).newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalArgumentException("Cannot instantiate heuristic "
					+ className, e);
		}
		heuristic.init(configFile, cCost, hCost, nTuples, nQueries, window);
	}

	public void run() {
		// The timing covers only computeOptimalConfig, not the file output.
		long startTime = System.currentTimeMillis();
		heuristic.computeOptimalConfig();
		long execTime = System.currentTimeMillis() - startTime;
		IndexConfig optCfg = heuristic.getOptimalConfig();

		try {
			// Appends one line per run to "indexselectionstat": configuration, cost, elapsed
			// milliseconds, and the number of configurations checked.
			BufferedWriter writer = new BufferedWriter(new FileWriter(
					"indexselectionstat", true));
			writer.write(optCfg + " " + optCfg.getCost() + " " + execTime + " "
					+ heuristic.getNumConfigsChecked() + "\n");
			writer.flush();
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Arguments: heuristic class, config file, compare cost, hash cost, tuples, queries, window.
	 */
	public static void main(String[] args) {
		String heuristicClass = args[0];
		String configFile = args[1];
		float cCost = Float.parseFloat(args[2]);
		float hCost = Float.parseFloat(args[3]);
		float nTuples = Float.parseFloat(args[4]);
		float nQueries = Float.parseFloat(args[5]);
		float window = Float.parseFloat(args[6]);
		IndexSelectionAlgorithm algo = new IndexSelectionAlgorithm();
		algo.init(heuristicClass, configFile, cCost, hCost, nTuples, nQueries,
				window);
		algo.run();
	}
}
