/*
 * Extends HashSet with set algebra that returns new sets and leaves this one unchanged, plus
 * recursive builders of all subsets and of all set partitions. partitionsBySubsetCount repeats the
 * step of partitions and keeps only partitions with a given number of blocks.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.optimization;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 *  Set with some template methods
 */
public class S<T> extends HashSet<T> {
        private static final long serialVersionUID = -8875179328198507416L;

        public S(Collection<T> collection) {
                super(collection);
        }

        public S(T arg) {
                add(arg);
        }

        public S(T... args) {
                super(Arrays.asList(args));
        }

        /**
         * Private because it changes this set in place; the other methods call it only on sets
         * they have just created.
         */
        private S<T> unionHere(T arg) {
                add(arg);
                return this;
        }

        public S<T> union(T arg) {
                return new S<T>(this).unionHere(arg);
        }

        public S<T> union(Collection<T> collection) {
                S<T> copy = new S<T>(this);
                copy.addAll(collection);
                return copy;
        }

        public S<T> difference(T arg) {
                S<T> copy = new S<T>(this);
                copy.remove(arg);
                return copy;
        }

        public S<T> difference(Collection<T> collection) {
                S<T> copy = new S<T>(this);
                copy.removeAll(collection);
                return copy;
        }

        /**
         * Elements in exactly one of the two sets: {1,2} with {2,3} gives {1} union {3} = {1,3}.
         */
        public S<T> symDifference(Collection<T> collection) {
                return difference(collection)
                .union(new S<T>(collection).difference(this));
        }

        public S<T> intersection(Collection<T> collection) {
                S<T> copy = new S<T>(this);
                copy.retainAll(collection);
                return copy;
        }

        /**
         * Starts from a set holding the empty set; for each element it adds every subset of the
         * rest, both without and with that element, and duplicates collapse in the hash set. For
         * {a,b} that gives {}, {a}, {b}, {a,b}.
         */
        public S<S<T>> combinations() {
                S<S<T>> result = new S<S<T>>(new S<T>());
                for (T current : this) {
                        S<S<T>> comb = difference(current).combinations();
                        result.addAll(comb);
                        for (S<T> set : comb)
                                result.unionHere(set.union(current));
                }
                return result;
        }

        /**
         * Below two elements the set itself is the only block. Otherwise one element x is taken,
         * the rest is partitioned, and x is added to each result both as its own block and inside
         * each existing block in turn: {a,b} gives {{a},{b}} and {{a,b}}.
         */
        public S<S<S<T>>> partitions() {
                S<S<S<T>>> result = new S<S<S<T>>>(new S[0]);
                if (size() < 2)
                        return result.unionHere(new S<S<T>>(this));
                T current = iterator().next();
                S<S<S<T>>> part = difference(current).partitions();
                for (S<S<T>> set : part) {
                        result.unionHere(set.union(new S<T>(current)));
                        for (S<T> elem : set) {
                                S<S<T>> copy = set.difference(elem);
                                result.unionHere(copy.unionHere(elem
                                .union(current)));
                        }
                }
                return result;
        }
        
        /**
         * The set must be non-empty, since its first element is taken with iterator().next().
         * Example: {a,b,c} with subsetCount 2 keeps 3 of its 5 partitions.
         */
        public ArrayList partitionsBySubsetCount(int subsetCount) {
        	ArrayList prunedResult = new ArrayList();
        	
        	S<S<S<T>>> result = new S<S<S<T>>>(new S[0]);
            T current = iterator().next();
            
            S<S<S<T>>> part = size() < 2 ? new S<S<S<T>>>(new S<S<T>>())
                    : difference(current).partitions();
            for (S<S<T>> set : part) {
                result.unionHere(set.union(new S<T>(current)));
                for (S<T> elem : set) {
                    S<S<T>> copy = set.difference(elem);
                    result.unionHere(copy.unionHere(elem.union(current)));
                }
            }
           
            Iterator iter = result.iterator();
            while (iter.hasNext()) {
            	Object key = iter.next();
            	S<S> inner = (S<S>)key;
            	if (inner.size() == subsetCount) {
            		prunedResult.add(inner);
            	}
            }
            
            return prunedResult;
        }
}
