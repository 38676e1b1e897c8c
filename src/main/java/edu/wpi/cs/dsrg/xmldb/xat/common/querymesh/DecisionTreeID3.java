package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh;

import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.optimization.QueryMeshOptimizer;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.optimization.SimpleOperatorInputSpecification;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.translation.DecisionTreeNodeSignature;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * ID3 decision tree the query mesh optimizer builds for one input stream.
 * <br><br>
 * Training file layout: the first line holds the attribute names separated by two spaces, the
 * class column last; lines starting with "//" are skipped; every other line is one training tuple,
 * values separated by two spaces, its class last. Each internal node tests one attribute and has
 * one child per value seen; a leaf carries a class (a ruster name or a route).
 */
public class DecisionTreeID3 implements Serializable {

	/**
	 * Counter for the ids of the node signatures; the caller sets it to 1 before each tree, the
	 * root being "0".
	 */
	public static int NodeID = 1;

	static String NEW_LINE = System.getProperty("line.separator");

	/**
	 * A tree node: a test on one attribute with one child per value of that attribute (in the
	 * sorted order of the Attribute), or a leaf whose Attribute holds the class label.
	 */
	public static class DTNode implements Serializable {
		Attribute attribute;
		int column = -1;
		DTNode[] children;
		String majorityLabel;

		DTNode(Object label) {
			attribute = new Attribute(label);
			majorityLabel = label.toString();
		}

		DTNode(Attribute attributeVal, int columnVal, String majorityLabelVal) {
			attribute = attributeVal;
			column = columnVal;
			majorityLabel = majorityLabelVal;
			children = new DTNode[attributeVal.getValues().length];
		}

		public boolean isLeaf() {
			return children == null;
		}

		public String getLabel() {
			return attribute.toString();
		}

		public Attribute getAttribute() {
			return attribute;
		}

		public DTNode[] getChildren() {
			return children;
		}
	}

	private String header;
	private String[] attributeNames;
	private int[] attributeIndexes;
	private ArrayList trainingRows;
	private DTNode root;
	private String streamId = "";

	/**
	 * Reads the training file and builds the tree on it.
	 */
	public DecisionTreeID3(String trainingFileName) throws IOException {
		trainingRows = new ArrayList();
		BufferedReader in = new BufferedReader(new FileReader(trainingFileName));
		String line;
		while ((line = in.readLine()) != null) {
			if (line.equals("") || line.startsWith("//"))
				continue;
			if (header == null)
				header = line;
			else
				trainingRows.add(line.split("  "));
		}
		in.close();

		if (header == null)
			header = "";
		String[] headerTokens = header.split("  ");
		attributeNames = new String[Math.max(headerTokens.length - 1, 0)];
		attributeIndexes = new int[attributeNames.length];
		ArrayList attrs = new ArrayList();
		for (int j = 0; j < attributeNames.length; j++) {
			attributeNames[j] = headerTokens[j];
			attributeIndexes[j] = j;
			attrs.add(j);
		}

		root = build(trainingRows, attrs, "null");
	}

	/**
	 * Builds the tree of the optimizer's input file and writes outputFileName: the header, a "//"
	 * line, then each training tuple with the class the tree gives it in place of its own.
	 */
	public static DecisionTreeID3 optimizerCreateDT(SimpleOperatorInputSpecification input,
			String inputFileName, String outputFileName) {
		DecisionTreeID3 dt = null;
		try {
			dt = new DecisionTreeID3(inputFileName);
		} catch (IOException e) {
			System.err.println("!!! Unable to read from file [" + inputFileName + "]!!!");
			return null;
		}

		// an attribute of the stream schema is tested at its schema index, any other at its column
		dt.streamId = input.getId();
		Hashtable schemaMapping = input.getSchemaMapping();
		for (int j = 0; j < dt.attributeNames.length; j++) {
			if (schemaMapping != null && schemaMapping.containsKey(dt.attributeNames[j]))
				dt.attributeIndexes[j] = Integer.parseInt((String) schemaMapping.get(dt.attributeNames[j]));
		}

		new File(outputFileName).delete();
		WriteToDTDumpFile(outputFileName, dt.header);
		WriteToDTDumpFile(outputFileName, "//**************************************");
		for (int i = 0; i < dt.trainingRows.size(); i++) {
			String[] row = (String[]) dt.trainingRows.get(i);
			String stringToWrite = "";
			for (int j = 0; j < row.length - 1; j++)
				stringToWrite += row[j] + "  ";
			stringToWrite += dt.classify(row);
			WriteToDTDumpFile(outputFileName, stringToWrite);
		}

		return dt;
	}

	/**
	 * Cost of evaluating the tree on the stream: the number of attribute tests it makes to
	 * classify every tuple of the statistics sample ('|'-separated values in schema order). A
	 * tuple whose value the tree has not seen stops at that test.
	 */
	public double getDTCost(String statisticsFileName) {
		double cost = 0;
		try {
			BufferedReader in = new BufferedReader(new FileReader(statisticsFileName));
			String line = in.readLine();
			boolean isFirstLine = true;
			while (line != null) {
				if (!line.startsWith("//") && (isFirstLine || !line.equals("")))
					cost += countTests(line.split("\\|"));
				isFirstLine = false;
				line = in.readLine();
			}
			in.close();
		} catch (IOException e) {
			System.err.println("!!! Unable to read from file [" + statisticsFileName + "]!!!");
		}
		return cost;
	}

	/**
	 * Appends one line to the file.
	 */
	public static void WriteToDTDumpFile(String fileName, String line) {
		QueryMeshOptimizer.WriteToDumpFile(fileName, line);
	}

	/**
	 * Builds the tree of a training tuple file (class in the last column) and returns the
	 * signature of its split criteria: attribute(value:subtree,...), a leaf giving its class.
	 */
	public static String createDTSplitCriteriaSignature(String trainingFileName) {
		try {
			DecisionTreeID3 dt = new DecisionTreeID3(trainingFileName);
			return dt.getSplitSignature(dt.root);
		} catch (IOException e) {
			System.err.println("!!! Unable to read from file [" + trainingFileName + "]!!!");
			return "";
		}
	}

	public DTNode GetRoot() {
		return root;
	}

	/**
	 * Adds to allNodes the signatures of the nodes under the given tree node and returns the ids
	 * of those hanging directly below parentNodeId. A test on attribute A with values v1..vk gives
	 * k internal signatures "A EQ vi", each holding the signatures of its subtree; a leaf gives a
	 * leaf signature whose test is its class.
	 */
	public ArrayList prepareNodeSignatures(String parentNodeId, DTNode node, ArrayList allNodes) throws Exception {
		ArrayList nodeIds = new ArrayList();
		if (node.isLeaf()) {
			String nodeId = "" + NodeID++;
			allNodes.add(new DecisionTreeNodeSignature(parentNodeId, nodeId, "leaf", streamId,
					"", "", "", "", node.getLabel(), new ArrayList()));
			nodeIds.add(nodeId);
			return nodeIds;
		}

		String[] values = node.attribute.getValues();
		for (int i = 0; i < values.length; i++) {
			String nodeId = "" + NodeID++;
			ArrayList childrenIds = prepareNodeSignatures(nodeId, node.children[i], allNodes);
			allNodes.add(new DecisionTreeNodeSignature(parentNodeId, nodeId, "internal", streamId,
					"" + attributeIndexes[node.column], node.attribute.getAttributeName(), "false",
					"EQ", values[i], childrenIds));
			nodeIds.add(nodeId);
		}
		return nodeIds;
	}

	/**
	 * XML text of the subtree, one element a node, indented by level.
	 */
	public String printXmlTree(DTNode node, String nestedLevel) {
		int level = Integer.parseInt(nestedLevel);
		String indent = "";
		for (int i = 0; i < level; i++)
			indent += "\t";

		if (node.isLeaf())
			return indent + "<Leaf level=\"" + level + "\" class=\"" + node.getLabel() + "\"/>" + NEW_LINE;

		String str = indent + "<Node level=\"" + level + "\" attr_name=\"" + node.attribute.getAttributeName()
				+ "\" attr_idx=\"" + attributeIndexes[node.column] + "\">" + NEW_LINE;
		String[] values = node.attribute.getValues();
		for (int i = 0; i < values.length; i++) {
			str += indent + "\t<Branch value=\"" + values[i] + "\">" + NEW_LINE;
			str += printXmlTree(node.children[i], (level + 2) + "");
			str += indent + "\t</Branch>" + NEW_LINE;
		}
		str += indent + "</Node>" + NEW_LINE;
		return str;
	}

	/**
	 * Class the tree gives a tuple (values by training file column). A value the tree has not
	 * seen gets the majority class of the node where it stops.
	 */
	public String classify(String[] row) {
		DTNode node = root;
		while (!node.isLeaf()) {
			int childIdx = node.attribute.indexValue(valueOf(row, node.column));
			if (childIdx < 0)
				return node.majorityLabel;
			node = node.children[childIdx];
		}
		return node.getLabel();
	}

	private int countTests(String[] statsRow) {
		int tests = 0;
		DTNode node = root;
		while (!node.isLeaf()) {
			tests++;
			int col = attributeIndexes[node.column];
			if (col >= statsRow.length)
				break;
			int childIdx = node.attribute.indexValue(statsRow[col]);
			if (childIdx < 0)
				break;
			node = node.children[childIdx];
		}
		return tests;
	}

	private String getSplitSignature(DTNode node) {
		if (node.isLeaf())
			return node.getLabel();
		String str = node.attribute.getAttributeName() + "(";
		String[] values = node.attribute.getValues();
		for (int i = 0; i < values.length; i++) {
			if (i > 0)
				str += ",";
			str += values[i] + ":" + getSplitSignature(node.children[i]);
		}
		return str + ")";
	}

	/**
	 * The value of a training row at a column; the class is the last token, so a short row has
	 * "" for the columns it lacks.
	 */
	private static String valueOf(String[] row, int column) {
		if (column < row.length - 1)
			return row[column];
		return "";
	}

	private static String labelOf(String[] row) {
		return row[row.length - 1];
	}

	/**
	 * ID3: a pure set gives a leaf; otherwise the attribute of highest information gain among
	 * those with two or more values in the set is tested (the first on ties), and each of its
	 * values gets the subtree of its tuples. With no such attribute left the majority class is
	 * the leaf.
	 */
	private DTNode build(ArrayList rows, ArrayList attrs, String parentMajority) {
		if (rows.size() == 0)
			return new DTNode(parentMajority);

		Map labelCounts = countLabels(rows);
		String majority = majorityOf(labelCounts);
		if (labelCounts.size() == 1)
			return new DTNode(majority);

		double setEntropy = entropy(labelCounts, rows.size());
		int best = -1;
		double bestGain = -1;
		for (int a = 0; a < attrs.size(); a++) {
			int column = ((Integer) attrs.get(a)).intValue();
			Map groups = groupByValue(rows, column);
			if (groups.size() < 2)
				continue;
			double remainder = 0;
			Iterator it = groups.values().iterator();
			while (it.hasNext()) {
				ArrayList group = (ArrayList) it.next();
				remainder += ((double) group.size() / rows.size()) * entropy(countLabels(group), group.size());
			}
			double gain = setEntropy - remainder;
			if (gain > bestGain) {
				bestGain = gain;
				best = column;
			}
		}
		if (best < 0)
			return new DTNode(majority);

		Map groups = groupByValue(rows, best);
		String[] values = (String[]) groups.keySet().toArray(new String[0]);
		DTNode node = new DTNode(new Attribute(attributeNames[best], values), best, majority);

		ArrayList remainingAttrs = new ArrayList(attrs);
		remainingAttrs.remove(Integer.valueOf(best));
		String[] sortedValues = node.attribute.getValues();
		for (int i = 0; i < sortedValues.length; i++)
			node.children[i] = build((ArrayList) groups.get(sortedValues[i]), remainingAttrs, majority);
		return node;
	}

	private static Map groupByValue(ArrayList rows, int column) {
		Map groups = new LinkedHashMap();
		for (int i = 0; i < rows.size(); i++) {
			String[] row = (String[]) rows.get(i);
			String value = valueOf(row, column);
			ArrayList group = (ArrayList) groups.get(value);
			if (group == null) {
				group = new ArrayList();
				groups.put(value, group);
			}
			group.add(row);
		}
		return groups;
	}

	private static Map countLabels(ArrayList rows) {
		Map counts = new LinkedHashMap();
		for (int i = 0; i < rows.size(); i++) {
			String label = labelOf((String[]) rows.get(i));
			Integer count = (Integer) counts.get(label);
			counts.put(label, count == null ? 1 : count.intValue() + 1);
		}
		return counts;
	}

	private static String majorityOf(Map labelCounts) {
		String majority = null;
		int max = -1;
		Iterator it = labelCounts.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			int count = ((Integer) entry.getValue()).intValue();
			if (count > max) {
				max = count;
				majority = (String) entry.getKey();
			}
		}
		return majority;
	}

	private static double entropy(Map labelCounts, int total) {
		double entropy = 0;
		Iterator it = labelCounts.values().iterator();
		while (it.hasNext()) {
			double p = ((Integer) it.next()).doubleValue() / total;
			entropy -= p * Math.log(p) / Math.log(2);
		}
		return entropy;
	}
}
