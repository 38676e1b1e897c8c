package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunct;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorStateImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.StreamFunction;

import java.util.ArrayList;

/**
 * <p>Description: Base state for punctuation-aware group-by operators. It keeps
 * the group index attributes and the aggregate functions to be updated.</p>
 */
public abstract class PunctGroupbyStateImp extends OperatorStateImp implements PunctAwareState {

    /**
     * Initial capacity and load factor for the hash map that subclasses build in init(). init()
     * must run before the first probe.
     */
    protected int INIT_CAPACITY = 500;
    protected float LOAD_FACTOR = (float) 0.8;

    protected int numIndexAttrs;
    protected int[] indexAttrPosArray;
    protected int[] indexAttrTypeArray;

    protected int numAggFunctions;
    protected StreamFunction[] aggFunctions;

    /**
     * Stays Integer.MAX_VALUE until setBasicWindowSize is called.
     */
    protected int basicWindowSize = Integer.MAX_VALUE;

    /**
     * initialize data structures, like hashtables
     */
    public abstract void init();

    /**
     * inserts the coming tuple into its group
     *
     * @param tuple the coming tuple to be hashed
     */
    public abstract XATTuple[] probe(XATTuple tuple);

    /**
     * This default and the ones below return null or 0 and do nothing. Subclasses that support key
     * probing, purging or invalidation override them.
     */
    public XATTuple[] probe(Object key) {
        return null;
    }

    /**
     * to generate a list of groups
     *
     * @return the list of generated groups (ArrayList)
     */
    public abstract ArrayList generateGroups(XATPunct punct);


    /**
     * to purge the group identified by the input key
     *
     * @return the number of tuples purged in that group
     */
    public int purge(Object key) {
        return 0;
    }

    public int purge(XATPunct tuple) {
        return 0;
    }

    public void copyStateContent(OperatorState newstate) {
    }

    public Object[] invalidate(long earliestProcessTupleTime) {
        return null;
    }

    public Object[] invalidateSingleGroup(Object key, long earliestProcessTupleTime) {
        return null;
    }

    public Object getAllStateTuples() {
        return null;
    }

    public void setIndexAttrPosArray(int[] iAttrPosArray) {

        // The array is kept by reference, not copied, so later changes by the caller are seen
        // here. The count is reset to its length.
        numIndexAttrs = iAttrPosArray.length;
        indexAttrPosArray = iAttrPosArray;
    }

    public void setIndexAttrTypeArray(int[] iAttrTypeArray) {

        indexAttrTypeArray = iAttrTypeArray;
    }

    public int getNumIndexAttrs() {
        return numIndexAttrs;
    }

    /**
     * Subclass loops run up to this count, so it must not exceed the length of indexAttrPosArray.
     */
    public void setNumIndexAttrs(int nIndexAttrs) {

        numIndexAttrs = nIndexAttrs;
    }

    public int getBasicWindowSize() {
        return basicWindowSize;
    }

    public void setBasicWindowSize(int bWindowSize) {

        basicWindowSize = bWindowSize;
    }

    public StreamFunction getAggFunction(int pos) {

        return aggFunctions[pos];
    }

    public StreamFunction[] getAggFunctions() {
        return aggFunctions;
    }

    /**
     * setAggFunctions must have been called first, and pos must be below the length of that array.
     */
    public void setAggFunction(int pos, StreamFunction function) {

        aggFunctions[pos] = function;
    }

    public void setAggFunctions(StreamFunction[] functions) {
        aggFunctions = functions;
        numAggFunctions = functions.length;
    }

    public int getNumAggFunctions() {
        return numAggFunctions;
    }

    public void setNumAggFunctions(int numAggFuncs) {

        numAggFunctions = numAggFuncs;
    }

}
