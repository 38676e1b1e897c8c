package edu.wpi.cs.dsrg.xmldb.xat.common.security;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstreamoperator.PunctuationStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.XATMultiQueueWindowStreamOperator;

/**
 * BinaryIndexSCJoinOperator describes a windowed join operator that handles punctuations
 */
public interface BinaryIndexSCJoinOperator extends XATMultiQueueWindowStreamOperator,
        PunctuationStreamOperator {

    // O=================================================================O
    // | Operator-specific Methods
    // O=================================================================O
    /**
     * Returns the attribute position for comparison (i.e., for the left / outer
     * stream)
     *
     * @return the attribute position for the value to compare (i.e., for the
     * left / outer stream)
     */
    public int getLeftJoinAttrPos();

    /**
     * Returns the attribute position for comparison (i.e., for the right / inner
     * stream)
     *
     * @return the attribute position for the value to compare (i.e., for the
     * right / inner stream)
     */
    public int getRightJoinAttrPos();

    /**
     * @return the invalidate threshold of this operator
     */
    public int getInvalidateThreshold();

    /**
     * @return the purge threshold of this operator
     */
    public int getPurgeThreshold();

    /**
     * Sets the attribute position for comparison (i.e., for the left / outer
     * stream)
     *
     * @param leftJoinAttrPos the new attribute position for the value to
     *                        compare (i.e., for the left / outer stream)
     */
    public void setLeftJoinAttrPos(int leftJoinAttrPos);

    /**
     * Sets the attribute position for comparison (i.e., for the right / inner
     * stream)
     *
     * @param rightJoinAttrPos the new attribute position for the value to
     *                         compare (i.e., for the right / inner stream)
     */
    public void setRightJoinAttrPos(int rightJoinAttrPos);

    /**
     * Sets the Outer Window Size this operator currently uses in evaluation
     *
     * @param windowSize the window size to use in evaluation
     */
    public void setLeftWindowSize(int windowSize);

    /**
     * Sets the Inner Window Size this operator currently uses in evaluation
     *
     * @param windowSize the window size to use in evaluation
     */
    public void setRightWindowSize(int windowSize);
}
