/*
 * Declares the configuration contract for a partitioning eddy operator, built on the multi-queue
 * window stream operator. Most settings come as setter and getter pairs: partition sizes, index
 * choices, migration modes and statistics weights. Stream count, operator count, operator ids and
 * router are set but not read back. The interface holds no state, so implementations decide when
 * each setting takes effect.
 */
package edu.wpi.cs.dsrg.eddyBatch.operator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.XATMultiQueueWindowStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;

import java.util.ArrayList;
import java.util.BitSet;

public interface EddyPartitionOperator extends XATMultiQueueWindowStreamOperator {

	/**
	 * Stream and operator counts are write-only here; the interface declares no getters for them.
	 */
	public void setNumStreams(int numStreams);

	public void setNumOps(int numOps);
	
	/**
	 * Operator ids arrive one index at a time, each as a String rather than a parsed number.
	 */
	public void setOpStringIds(int index, String opIds);

	public void setRouter(String router);

	public void InitializeVariables();

	public ExpressionStr getExpression();

	public void setExpression(ExpressionStr expression);

	public ArrayList<BitSet> getPreFilledPerStream();

	public void setAdaptingIndice(boolean doAdaptingIndice);
	
	public boolean getAdaptingIndice();

	public void setMaxPartitionSize(int maxPartitionSize);
	
	public int getMaxPartitionSize();
	
	public void setMaxPartitionWindowSize(int maxPartitionWindowSize);
	
	public int getMaxPartitionWindowSize();

	public void setIsPartitioned(boolean isPartitioned);
	
	public boolean getIsPartitioned();
	
	public void setUseIMPIndex(boolean useIMPIndex);
	
	public boolean getUseIMPIndex();
	
	public void setNumLimitedIndices(int numLimitedIndices);
	
	public int getNumLimitedIndices();
	
	/**
	 * The three migration choices are separate boolean setters, and nothing in the interface keeps
	 * them mutually exclusive.
	 */
	public void setNoMigration(boolean noMigration);

	public void setSymmetricMigration(boolean symmetricMigration);
	
	public void setPartitionMigration(boolean partitionMigration);

	public boolean getNoMigration();

	public boolean getSymmetricMigration();

	public boolean getPartitionMigration();

	public void setSRIA(boolean SRIA);

	public boolean getSRIA();

	public void setHH(boolean HH);

	public boolean getHH();

	public boolean getCombinedStats();

	public void setCombinedStats(boolean combinedstats);

	public void setNumCombinedStats(int numCS);

	public int getNumCombinedStats();

	/**
	 * Combined-stats factors arrive as a double array; nothing here ties its length to
	 * setNumCombinedStats.
	 */
	public void setCombinedStatsFactor(double[] d);
	
	public double[] getCombinedStatsFactor();

	public void setDegreeCostIncr(double d);
	
	public double getDegreeCostIncr();

	public void setDegreeFreqIncr(double d);

	public double getDegreeFreqIncr();

	public void setCostFactorSignificance(double d);

	public double getCostFactorSignificance();

	public void setHHErrorRate(double d);

	public double getHHErrorRate();

}
