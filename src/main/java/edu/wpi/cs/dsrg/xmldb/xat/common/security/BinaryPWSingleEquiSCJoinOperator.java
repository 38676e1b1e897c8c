/*
 * Declares what a two-input windowed stream join must offer: the column each side joins on, purge
 * and invalidate thresholds, and how many tuples each side's window keeps.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.security;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstreamoperator.PunctuationStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.XATMultiQueueWindowStreamOperator;

public interface BinaryPWSingleEquiSCJoinOperator extends XATMultiQueueWindowStreamOperator , PunctuationStreamOperator{
	    public int getLeftJoinAttrPos();
	    public int getRightJoinAttrPos();	
	    
	    public int getInvalidateThreshold();
	    public int getPurgeThreshold();

	    /**
	     * Each position picks the cell read from that side's arriving tuples and the column probed
	     * in that side's stored window.
	     */
	    public void setLeftJoinAttrPos(int joinAttrPos);
	    public void setRightJoinAttrPos(int joinAttrPos);
	    
	    /**
	     * The implementing operator replaces a zero size with 100 only in its constructor, so a
	     * zero set later is kept.
	     */
	    public void setLeftWindowSize(int windowSize);
	    public void setRightWindowSize(int windowSize);
}
