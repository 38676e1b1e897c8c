/*
 * Stand-in for the JSetL constraint library (University of Parma), which no registry serves: only
 * what this project calls. A Set is either known (its elements are given, numbers or other sets)
 * or a variable whose value a SolverClass looks for.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.optimization.JSetL;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

public class Set {

	private String name;
	private LinkedHashSet<Object> elements;

	/**
	 * An unknown set: a variable for the solver.
	 */
	public Set() {
		name = "_";
		elements = null;
	}

	/**
	 * The known set of the given numbers.
	 */
	public Set(int[] values) {
		name = "_";
		elements = new LinkedHashSet<Object>();
		for (int i = 0; i < values.length; i++)
			elements.add(Integer.valueOf(values[i]));
	}

	/**
	 * A named set with the value of another one.
	 */
	public Set(String nameVal, Set value) {
		name = nameVal;
		elements = value.elements;
	}

	Set(java.util.Collection<?> values) {
		name = "_";
		elements = new LinkedHashSet<Object>(values);
	}

	boolean isBound() {
		return elements != null;
	}

	LinkedHashSet<Object> elements() {
		return elements;
	}

	/**
	 * The constraint "this set is a subset of s".
	 */
	public Constraint subset(Set s) {
		return new Constraint(this, s);
	}

	/**
	 * Prints "name = {...}" (without a line break); an unknown set prints as its name.
	 */
	public void output() {
		System.out.print(name + " = " + toString());
	}

	public String toString() {
		if (elements == null)
			return name;
		StringBuilder sb = new StringBuilder("{");
		Iterator<Object> it = elements.iterator();
		while (it.hasNext()) {
			sb.append(it.next().toString());
			if (it.hasNext())
				sb.append(",");
		}
		return sb.append("}").toString();
	}

	public boolean equals(Object o) {
		if (!(o instanceof Set))
			return false;
		Set other = (Set) o;
		if (elements == null || other.elements == null)
			return this == other;
		return elements.equals(other.elements);
	}

	public int hashCode() {
		return elements == null ? System.identityHashCode(this) : elements.hashCode();
	}

	/**
	 * All subsets of this known set, smaller ones first.
	 */
	ArrayList<Set> subsets() {
		Object[] items = elements.toArray();
		ArrayList<Set> result = new ArrayList<Set>();
		for (int size = 0; size <= items.length; size++)
			addSubsets(items, 0, size, new ArrayList<Object>(), result);
		return result;
	}

	private static void addSubsets(Object[] items, int from, int size, ArrayList<Object> chosen, ArrayList<Set> result) {
		if (chosen.size() == size) {
			result.add(new Set(chosen));
			return;
		}
		for (int i = from; i < items.length; i++) {
			chosen.add(items[i]);
			addSubsets(items, i + 1, size, chosen, result);
			chosen.remove(chosen.size() - 1);
		}
	}
}
