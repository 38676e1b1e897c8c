/*
 * Keeps the tuples of a sliding-window join in arrival order in one list, where the join operator
 * can probe them and purge them. Inserts append to statetuples, so each purge removes only a
 * leading run of expired tuples and stops at the first tuple that still qualifies. The window
 * bounds set through setStartWindow and setEndWindow drive the time-based expiry tests and
 * joinable, so they must be set before purging or probing. The purge and probe methods reuse the
 * purgedStates and joinedtuples lists and clear them on each call, so a returned purge list is
 * only valid until the next purge.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestate;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleNegativeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.WOperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class PipeWFIFOState extends WOperatorState implements Serializable{

  /**
   * Shared result buffer for the purge methods; each call clears it first, so callers must copy
   * what they need before purging again.
   */
  List purgedStates = new ArrayList();
  /**
   * Reused by both probe overloads; it is cleared on entry and its contents are copied into a
   * fresh array before return.
   */
  ArrayList joinedtuples = new ArrayList();
  /**
   * Holds the two tuples handed to the join expression; index 0 is the left input and index 1 the
   * right.
   */
  List tuplepair = new Vector();
  List newvalues = new Vector();

  private long startWindow = 0;

  private long endWindow = 0;

  /**
   * Min time stamp of the tuple given to the last delayedPurgeByTuplePipeCross call; 0 before the
   * first call.
   */
  public long previousDelayedPurgeTimestamp = 0;

  public void setStartWindow(long start){
    startWindow = start;
  }

  public void setEndWindow(long end){
    endWindow = end;
  }

  public long getStartWindow(){
    return startWindow;
  }

  public long getEndWindow(){
    return endWindow;
  }


  public boolean checkAllOldTuplePurged(){
	  return false;
  }

  /**
   * Arrival-ordered tuples; the purge methods depend on older tuples sitting at the front.
   */
  protected ArrayList statetuples = new ArrayList();

  public int getStateSize(){
    return statetuples.size();
  }

  public ArrayList getStateTuples(){
    return statetuples;
  }

  public PipeWFIFOState(){
  }

  public PipeWFIFOState (XATStreamOperator op){
    super();
    setOperator(op);
  }

  public void init(int stateID){
    this.stateID = stateID;
  }

  public void insertTuple(XATTuple newTuple){
    statetuples.add(newTuple);
    // totalNumTuples counts every insert and is not lowered by any purge method here.
    totalNumTuples++;
  }

  public void insertTuple(XATTuple[] newTuples){
    int i;
    for(i = 0; i< newTuples.length; i++)
      statetuples.add(newTuples[i]);
    totalNumTuples += newTuples.length;
  }

  public void insertTuple(ArrayList newTuples){
    int i;
    for(i = 0; i< newTuples.size(); i++)
      statetuples.add(newTuples.get(i));
    totalNumTuples += newTuples.size();
  }


  /**
   * A tuple expires once the gap from its min time stamp exceeds the window width. With
   * startWindow 0, endWindow 10 and a min of 5, expireTimeStamp 15 keeps it (gap 10) and 16
   * expires it (gap 11).
   */
  public boolean timeStampExpiredSelf(long expireTimeStamp, XATTuple statetuple){
    if(expireTimeStamp - statetuple.getMinTimeStamp() > endWindow - startWindow)
      return true;
    else return false;
  }

  //for self join
  public boolean timeStampExpiredSelf(XATTuple newtuple, XATTuple statetuple){
    // Same width test, but the gap is measured from the new tuple's max time stamp.
    if(newtuple.getMaxTimeStamp() - statetuple.getMinTimeStamp() > endWindow - startWindow)
      return true;
    else return false;
  }

  //removes the leading state tuples that have expired relative to the given time stamp
  //for self join: there is only one source, so the time stamp array should contain only one value
  public List purgeByTimeStampSelf(long purgeIncrement){
    purgedStates.clear();
    int count = 0;
    // Stops at the first unexpired tuple even if later ones would also expire, relying on arrival
    // order.
    for (int i = 0; i < statetuples.size()
        && timeStampExpiredSelf(purgeIncrement, (XATTuple) statetuples.get(i));
        i++){
    	count++;
    }
    // The prefix is copied out before the subList view is cleared, because clearing the view drops
    // those tuples from statetuples.
    if(count > 0){
    	purgedStates.addAll(statetuples.subList(0, count));
    	statetuples.subList(0, count).clear();
    }
    return purgedStates;
  }

  //for self join: there is only one source, so the time stamp array should contain only one value
  public List purgeByTimeStampPipeSelf(XATTuple newTuple){
	    purgedStates.clear();
	    // A null tuple purges nothing and returns the cleared list.
	    if(newTuple == null)
	      return purgedStates;
	    int count = 0;
	    for (int i = 0; i < statetuples.size()
	        && timeStampExpiredSelf(newTuple, (XATTuple) statetuples.get(i));
	        i++){
	    	count++;
	    }
	    if(count > 0){
	    	purgedStates.addAll(statetuples.subList(0, count));
	    	statetuples.subList(0, count).clear();
	    }
	    return purgedStates;
  }

  //for self join
  public boolean NegativeTupleExpiredSelf(XATTuple negtuple, XATTuple statetuple){
      // && binds tighter than ||, so a state tuple matches when both its min and max time stamps
      // equal the negative tuple's, or when equals reports them the same.
      if(negtuple.getMaxTimeStamp() == statetuple.getMaxTimeStamp() &&
         negtuple.getMinTimeStamp() == statetuple.getMinTimeStamp() ||
         statetuple.equals(negtuple))
        return true;
      else return false;
  }

  public boolean timeStampExpiredCross(XATTuple newtuple, XATTuple statetuple){

      // Uses max time stamps on both sides and endWindow alone, not the window width: with
      // endWindow 10, a state tuple with max 5 expires once the new tuple's max passes 15.
      if(newtuple.getMaxTimeStamp() - statetuple.getMaxTimeStamp() > endWindow)
        return true;
      else return false;

  }

  /**
   * Reports, without removing anything, the state tuples that expire against newTuple but were not
   * already expired at the previous call's time stamp.
   */
  public List delayedPurgeByTuplePipeCross(XATTuple newTuple){
    purgedStates.clear();
    if(newTuple == null)
      return purgedStates;

    int count = 0;

    int count2 = 0;
    for (int i = 0; i < statetuples.size(); i++){
    	// The scan counts tuples already past previousDelayPurged in count2, counts those expired
    	// against newTuple in count, and stops at the first tuple that is neither.
    	if(previousDelayPurged((XATTuple)statetuples.get(i))) count2++;
    	else if( timeStampExpiredCross(newTuple, (XATTuple) statetuples.get(i))) count++;
    	else break;
    }

    if(count > 0){
    	// The reported slice starts after the count2 tuples already reported; statetuples itself
    	// is left unchanged.
    	purgedStates.addAll(statetuples.subList(count2, count + count2));
    }

    // Recorded so the next call treats tuples reported by this one as already handled.
    previousDelayedPurgeTimestamp = newTuple.getMinTimeStamp();

    return purgedStates;
}

private boolean previousDelayPurged(XATTuple statetuple){

    // Same test as timeStampExpiredCross, with the previous purge time stamp in place of the new
    // tuple's max.
    if(previousDelayedPurgeTimestamp - statetuple.getMaxTimeStamp() > endWindow)
      return true;
    else return false;
}

  public List purgeByTuplePipeCross(XATTuple newTuple){
      purgedStates.clear();
      if(newTuple == null)
        return purgedStates;

      int count = 0;

      // Unlike the delayed variant, this purge removes the expired prefix from the state.
      for (int i = 0; i < statetuples.size()
          && (timeStampExpiredCross(newTuple, (XATTuple) statetuples.get(i)));
          i++){
    	  count++;
      }

      if(count > 0){
      	purgedStates.addAll(statetuples.subList(0, count));
      	statetuples.subList(0, count).clear();
      }

      return purgedStates;
  }

  public List purgeByNegativeTupleSelf(XATTupleNegativeImp negTuple){
    purgedStates.clear();
    if(negTuple == null)
      return purgedStates;
    int count = 0;
    // Only a leading run of matching tuples is removed; a match behind a non-matching tuple stays.
    for (int i = 0; i < statetuples.size()
        && NegativeTupleExpiredSelf(negTuple, (XATTuple) statetuples.get(i));
        i++){
        count ++;
    }
    if(count > 0){
    	purgedStates.addAll(statetuples.subList(0, count));
    	statetuples.subList(0, count).clear();
    }
    return purgedStates;
  }

  public List purgeByTuplePipeSelf(XATTuple newTuple){
      purgedStates.clear();
      if(newTuple == null)
        return purgedStates;
      int count = 0;
      for (int i = 0; i < statetuples.size()
          && timeStampExpiredSelf(newTuple, (XATTuple) statetuples.get(i));
          i++){
          count++;
      }
      if(count > 0){
      	purgedStates.addAll(statetuples.subList(0, count));
      	statetuples.subList(0, count).clear();
      }
      return purgedStates;
  }

  public void purgeByTuple(XATTuple newTuple, long overall_min){

  }

  public void purgeByTuple(XATTuple newTuple){

  }

  /**
   * Joins the incoming tuple with every state tuple whose pair satisfies the expression,
   * projecting each side through the operator's output positions; no window test is made here.
   */
  public XATTuple[] probe(XATTuple tuple, ExpressionStr expression, int statepos){

    int[][] outPositions = operator.getOutputPositions();
    int outputsize = operator.getOutputPositions(0).length + operator.getOutputPositions(1).length;

    joinedtuples.clear();
    tuplepair.clear();

    for(int i = 0; i < statetuples.size(); i++){
      XATTuple nextstatetuple = (XATTuple)statetuples.get(i);

      tuplepair.clear();
      // statepos 0 puts the state tuple on the left of the pair and the incoming tuple on the
      // right; any other value swaps them.
      if(statepos == 0){
        tuplepair.add(nextstatetuple);
        tuplepair.add(tuple);
      }
      else{
        tuplepair.add(tuple);
        tuplepair.add(nextstatetuple);
      }

      if(((Boolean)expression.eval(tuplepair, operator)).booleanValue()){
        //build joined tuple
        newvalues.clear();
        long[] newtimes = new long[outputsize];
        int timeindex = 0;
        // Cells are taken left side first, then right, each with its own time stamp. With output
        // positions {{0,2},{1}}, outputsize is 3 and the row is left cell 0, left cell 2, right
        // cell 1.
        for(int j=0; j < 2; j++)
          for(int k=0; k < operator.getOutputPositions(j).length; k++){
            newvalues.add(((XATTuple)tuplepair.get(j)).getCell(outPositions[j][k]));
            newtimes[timeindex] = ((XATTuple)tuplepair.get(j)).getNthTimeStamp(outPositions[j][k]);
            timeindex++;
          }
        XATTuple joinedtuple = new XATTupleImp(newvalues);
        joinedtuple.setTimeStamp(newtimes);
        // The joined tuple spans the earlier of the two min time stamps and the later of the two
        // max time stamps.
        long m1 = tuple.getMinTimeStamp();
        long m2 = nextstatetuple.getMinTimeStamp();
        joinedtuple.setMinTimeStamp(m1 < m2? m1:m2);//this is the minimum time stamp for all source in XATTupleImp
        m1 = tuple.getMaxTimeStamp();
        m2 = nextstatetuple.getMaxTimeStamp();
        joinedtuple.setMaxTimeStamp(m1 > m2? m1:m2);

        joinedtuples.add(joinedtuple);

        // Marked new only when both inputs are new.
        if(tuple.isNew() && nextstatetuple.isNew())
          joinedtuple.setToNew(true);
        else joinedtuple.setToNew(false);
      }
    }
    return (XATTuple[])joinedtuples.toArray(new XATTuple[0]);
  }

  public XATTuple[] probe(XATTuple[] tuples, ExpressionStr expression, int statepos){
    return null;
  }

  public XATTuple[] probe(XATTuple tuple, ExpressionStr expression){

    joinedtuples.clear();
    tuplepair.clear();

    for(int i = 0; i < statetuples.size(); i++){
      XATTuple nextstatetuple = (XATTuple)statetuples.get(i);

      tuplepair.clear();

      tuplepair.add(nextstatetuple);
      tuplepair.add(tuple);

      // joinable is tested first, so the expression is skipped for pairs outside the window. The
      // expression sees the state tuple first, but the joined row puts the incoming tuple's cells
      // first.
      if(joinable(tuple, nextstatetuple) && ((Boolean)expression.eval(tuplepair, operator)).booleanValue()){
        XATTuple joinedtuple = join(tuple, nextstatetuple);

        joinedtuples.add(joinedtuple);
      }
    }

    return (XATTuple[])joinedtuples.toArray(new XATTuple[0]);

  }

  // tuples are from two streams

  public boolean joinable(XATTuple newTuple, XATTuple stateTuple){
	try{
	  // A missing tuple or time stamp array makes the pair unjoinable.
	  if(newTuple == null || newTuple.getTimeStamp() == null || stateTuple == null ||
		   stateTuple.getTimeStamp() == null)
		  return false;


	      // The gap from the state tuple's min to the new tuple's max must lie in [startWindow,
	      // endWindow]: with start 2 and end 10, gaps 2 and 10 join, while gaps 1 and 11 do not.
	      if(newTuple.getMaxTimeStamp() - stateTuple.getMinTimeStamp() < startWindow)
	        return false;
	      if(newTuple.getMaxTimeStamp() - stateTuple.getMinTimeStamp() <= endWindow)
	        return true;

	  }
	 catch(Exception e){
		 // Any exception from the time stamp getters is printed and treated as not joinable.
		 System.out.println(e);
		 return false;
	 }
    return false;
  }

public static XATTuple join(XATTuple lTuple, XATTuple rTuple){
    // concatenate the cells of lTuple and rTuple
    XATDataValue[] data1 = lTuple.getArrayData();
    XATDataValue[] data2 = rTuple.getArrayData();
    int size1 = data1.length;
    int size2 = data2.length;
    ArrayList newData = new ArrayList();
    for(int i = 0; i < size1; i++){
      newData.add(data1[i]);
    }
    for(int i = 0; i < size2; i++){
      newData.add(data2[i]);
    }
    // Cells of lTuple come first, then those of rTuple, so the result width is the sum of both;
    // combineTimeStamps then merges the two inputs' time stamps.
    XATTuple newTuple = new XATTupleImp((XATDataValue[])newData.toArray
                                        (new XATDataValue[0]));
    newTuple.combineTimeStamps(lTuple, rTuple);
    return newTuple;
  }

	public XATTuple[] getAllStateTuples() {

		return null;
	}

	public long[] getEarlistTimeStamp() {

		return null;
	}

	public XATTuple getEarlistTuple() {

		return null;
	}

	public long[] getLatestTimeStamp() {

		return null;
	}

	public XATTuple getLatestTuple() {

		return null;
	}

	public void copyStateContent(OperatorState newstate){

	}

	public void clearState(){

	}
}
