/*
 * Groups the fixed codes that expressions share: each string array lists names, and the int
 * constants after it are positions in that array, so NAMES[CODE] gives the text for a code.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.expression;

/**
 * Shared constants for axes, node types, operators and value types.
 */
public interface Constants
{
	//Axis specifiers
	public static final String[] AXISSPECIFIERS =
	{ "ancestor", "ancestor-or-self", "attribute", "child", "descendant",
			"descendant-or-self", "following", "following-sibling",
			"namespace", "parent", "preceding", "preceding-sibling", "self" };

	/**
	 * Axis codes index AXISSPECIFIERS; for example CHILD_AXIS is 3 and AXISSPECIFIERS[3] is
	 * "child".
	 */
	public static final int ANCESTOR_AXIS = 0;
	public static final int ANCESTOR_SELF_AXIS = 1;
	public static final int ATTRIBUTE_AXIS = 2;
	public static final int CHILD_AXIS = 3;
	public static final int DESCENDANT_AXIS = 4;
	public static final int DESCENDANT_SELF_AXIS = 5;
	public static final int FOLLOWING_AXIS = 6;
	public static final int FOLLOWING_SIBLING_AXIS = 7;
	public static final int NAMESPACE_AXIS = 8;
	public static final int PARENT_AXIS = 9;
	public static final int PRECEDING_AXIS = 10;
	public static final int PRECEDING_SIBLING_AXIS = 11;
	public static final int SELF_AXIS = 12;

	//Value Quantifiers
	public static final String[] QUANTIFIERS =
	{ "SOME", "EVERY" };
	public static final int SOME = 0;
	public static final int EVERY = 1;

	//Node test types
	public static final String[] NODETYPES =
	{ "node", "root", "element", "text", "attribute", "namespace", "comment",
			"processing-instruction" };

	public static final int NODE_TYPE = 0;
	public static final int ROOT_NODE = 1;
	public static final int ELEMENT_NODE = 2;
	public static final int TEXT_NODE = 3;
	public static final int ATTRIBUTE_NODE = 4;
	public static final int NAMESPACE_NODE = 5;
	public static final int COMMENT_NODE = 6;
	public static final int PROCESSING_NODE = 7;

	//Comparison Operator
	public static final String[] COMPOPS =
	{ "<", ">", ">=", "<=", "=", "!=" };

	/**
	 * Comparison codes index COMPOPS, so COMPOPS[GEQ] is ">=".
	 */
	public static final int LT = 0;
	public static final int GT = 1;
	public static final int GEQ = 2;
	public static final int LEQ = 3;
	public static final int EQ = 4;
	public static final int NEQ = 5;

	/**
	 * Maps each comparison code to the one that holds when the two operands swap sides:
	 * COMPOPS_REVERSE[LT] is GT because a < b means b > a, GEQ and LEQ swap, and EQ and NEQ map to
	 * themselves.
	 */
	public static final int[] COMPOPS_REVERSE =
	{ GT, LT, LEQ, GEQ, EQ, NEQ };

	//Node List Operators
	public static final String[] NODELISTOPS =
	{ "|", "INTERSECT", "AFTER", "BEFORE" };

	/**
	 * List operator codes index NODELISTOPS; KEEP_UNION at 0 matches "|".
	 */
	public static final int KEEP_UNION = 0;
	public static final int KEEP_INTER = 1;
	public static final int KEEP_AFTER = 2;
	public static final int KEEP_BEFORE = 3;

	//Value Types
	public static final String[] VALUETYPES =
	{ "any", "node-list", "node", "string", "num", "bool" };

	public static final int TYPE_ANY = 0;
	public static final int TYPE_NODELIST = 1;
	public static final int TYPE_NODE = 2;
	public static final int TYPE_STRING = 3;
	public static final int TYPE_NUM = 4;
	public static final int TYPE_BOOL = 5;

	/**
	 * Ordering results follow the usual sign convention of negative, zero and positive;
	 * NOT_COMPARABLE uses Integer.MIN_VALUE so it can't be confused with BEFORE, SAME or AFTER.
	 */
	public static final int SAME = 0;
	public static final int BEFORE = -1;
	public static final int AFTER = 1;
	public static final int NOT_COMPARABLE = Integer.MIN_VALUE;
}
