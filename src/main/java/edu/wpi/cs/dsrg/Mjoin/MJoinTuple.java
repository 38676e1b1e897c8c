/*
 * Declares an answer tuple made of one XATTuple per position, with access to its creation time and
 * its whole array of tuples.
 */
package edu.wpi.cs.dsrg.Mjoin;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;

import java.util.Date;

public interface MJoinTuple extends XATTuple {

	public abstract Date GetCreationDate();

	public abstract XATTuple getTuple(int pos);

	public abstract void addTuple(int pos, XATTuple t);

	public abstract int getNumTuplesInAnswer();

	public abstract XATTuple[] getAnswer();

	public abstract void setAnswer(XATTuple[] newAnswer);

}
