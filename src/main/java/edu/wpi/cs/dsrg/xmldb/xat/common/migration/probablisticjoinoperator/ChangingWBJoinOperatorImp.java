/*
 * Runs a sliding-window binary join in which the join predicate is a random draw: each pair of
 * tuples that fits the time window is emitted with probability equal to the current selectivity.
 * run() takes everything waiting on both input queues. It probes each batch against the opposite
 * side's state, then stores the batch in its own side's state, and for a root operator reports the
 * output count to the DAG. About every 30 seconds run() swaps the selectivity between 0.02 and 0.2
 * and records the previous value in oldselectivity. joinFIFOStates uses oldselectivity to rebuild
 * joined tuples from the two FIFO states. The left state is states[0], the right state is
 * states[1], and both share one time window.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.migration.probablisticjoinoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATDag;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.WFIFOState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.WOperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.ProbabilisticMultiStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.ArrayList;
import java.util.Random;

public class ChangingWBJoinOperatorImp extends ProbabilisticMultiStreamOperatorImp {
      private double delay;
      private boolean isOldBoxLeaf = false;
      private boolean isOldBoxRoot = false;
      private boolean isOldOperator = false;
      /**
       * Only when this is true does run() report output counts to dag, so setDag must be called
       * before a root operator emits anything.
       */
      private boolean isRoot = false;

      /**
       * Source of the per-pair join decisions made in evalJoinPredicate.
       */
      private Random rand;
      /**
       * Probability that a pair inside the window is emitted. The value -1 means it has not been
       * read yet, and evalJoinPredicate then loads it from REAL_SELECTIVITY.
       */
      private double selectivity;
      /**
       * Selectivity in force before the latest runtime switch, read by joinFIFOStates. setProperty
       * and setSelectivity set it equal to selectivity.
       */
      private double oldselectivity;
      /**
       * Window width in timestamp units, kept in step with both states by setTimeWindow. It stays
       * 0 until set, and with 0 joinable returns false for any pair in which each tuple's min
       * timestamp is at most its max.
       */
      long timeWindow;
      Random selectRand;
      String selectTrend;
      long selectInterval;
      /**
       * Start of the current 30-second selectivity period; run() resets it at every check that
       * passes.
       */
      long startTime;
      long trendStartTime;

      XATDag dag;

      /**
       * The Random instances and selection timer are shared with the old operator, not reseeded,
       * so both draw from one sequence. oldselectivity and selectTrend are not carried over and
       * keep their field defaults.
       */
      public ChangingWBJoinOperatorImp(ChangingWBJoinOperatorImp oldop, XATNode newnode){
    		super(oldop, newnode);
    		this.delay = oldop.delay;
    		this.rand = oldop.rand;
    		this.selectRand = oldop.selectRand;
    		this.startTime = oldop.startTime;
    		this.selectivity = oldop.selectivity;
    		this.timeWindow = oldop.timeWindow;
      }


      public ChangingWBJoinOperatorImp(XATNode node){
          super(node);
          selectivity = -1.0;
          delay = -1.0;
          rand = new Random();
          // The fixed seed makes the sequence of join decisions repeat from run to run for the
          // same input order.
          rand.setSeed(0);

          selectRand = new Random();
          startTime = System.currentTimeMillis();
          trendStartTime = startTime;
          
    	  // Both window states are built by reflection from the class named in STATE_TYPE, which
    	  // must be a WOperatorState. If loading or the cast fails, the exception is only printed
    	  // and any entry not yet built stays null.
    	  String statetype = this.getProperty("STATE_TYPE");
    	  try {
    	    states = new WOperatorState[2];
    		states[0] = (WOperatorState)Class.forName(statetype).newInstance();
    		states[1] = (WOperatorState)Class.forName(statetype).newInstance();
    		states[0].setOperator(this);
    		states[1].setOperator(this);
    		
    	  } catch (Exception e){
    		  e.printStackTrace();
    	  }
      }

      /**
       * Returns true with probability selectivity, using one draw from rand per call. With 0.2
       * about one call in five succeeds, with 0 none do, and with 1 or more every call does.
       * REAL_SELECTIVITY is read only while the -1 sentinel is still set.
       */
      public boolean evalJoinPredicate(){
          if (selectivity == -1){
              selectivity = Double.parseDouble(getProperty("REAL_SELECTIVITY"));                
          }
          if (rand.nextDouble() < selectivity ){
              return true;
          }
          return false;
      }
      
      /**
       * Probes a batch from one input against the opposite side's state, puts each emitted pair on
       * the output queue and returns how many were emitted. left says which input the batch came
       * from, so join keeps the left input's columns first either way. A tuple whose max timestamp
       * is -1 is a sync marker: it goes to processSyncTuple and is never joined.
       */
      public int execOperator(XATTuple[] tuples, WOperatorState state, boolean left){
    	  // When there is nothing to probe, only sync markers need handling and the result is 0.
    	  if (state.getStateSize() == 0) {
    		  for (int i = 0; tuples != null && i < tuples.length; ++i) {
    			  if (tuples[i].getMaxTimeStamp() == -1) this.processSyncTuple();
    		  }
    		  return 0;
    	  }
      	  int count = 0;
      	  double estsize = tuples.length * state.getStateSize() * selectivity ;
      	  Double.doubleToLongBits(estsize);
      	  if (tuples == null || tuples.length < 1) return 0;
      	  
      	  // The state is purged once per batch, relative to the batch's first tuple, before the
      	  // snapshot below is taken, so the scan sees only tuples that survive the purge.
      	  state.purgeByTuple(tuples[0]);
      	  
      	  XATTuple [] stateTuples = state.getAllStateTuples();

      	  for (int i = 0 ; i < tuples.length ; ++i){
      		XATTuple t1, t2;
      		t1 = tuples[i];
			if (t1.getMaxTimeStamp() != -1) {
				for (int j = 0; j < stateTuples.length; j++) {

					t2 = stateTuples[j];
					// The window test runs first, so rand is consumed only for pairs inside the
					// window; swapping the two tests would change every later random outcome.
					if (joinable(t1, t2)
							&& evalJoinPredicate()) {
						XATTuple joinTuple;
						if (left)
							joinTuple = join(t1, t2);
						else
							joinTuple = join(t2, t1);
						this.getOutputQueue().enqueue(joinTuple, this);
						count++;
					}
				}
			} else { // if there is sync tuple
				this.processSyncTuple();
			}
      	  }
      	  return count;
      }

      public OperatorState getLeftState(){
    	  return states[0];
      }

      public OperatorState getRightState(){
    	  return states[1];
      }

      public void setLeftState(OperatorState lstate){
          this.states[0] = lstate;
      }

      public void setRightState(OperatorState rstate){
          this.states[1] = rstate;
      }

      public int getStateSize(){
          return states[0].getStateSize()+
                 states[1].getStateSize();
      }

      public long getTimeWindow(){
          return timeWindow;
      }
      
      /**
       * Builds a tuple holding all of lTuple's values followed by all of rTuple's; for example, 2
       * and 3 values give 5, with the left two first. Its timestamps come from combineTimeStamps
       * over both inputs.
       */
      public XATTuple join(XATTuple lTuple, XATTuple rTuple) {
  		// both tuples must not be null
    	XATDataValue[] data1 = lTuple.getArrayData();
  		XATDataValue[] data2 = rTuple.getArrayData();
  
  		int size1 = data1.length;
  		int size2 = data2.length;
  
  		ArrayList newData = new ArrayList();
  
  		for (int i = 0; i < size1; i++) {
  			newData.add(data1[i]);
  		}
  
  		for (int i = 0; i < size2; i++) {
  			newData.add(data2[i]);
  		}
  
  		
  		XATTuple newTuple = new XATTupleImp((XATDataValue[]) newData
  				.toArray(new XATDataValue[0]));
  
  		newTuple.combineTimeStamps(lTuple, rTuple);

  		return newTuple;
      }
      
  	/*
  	 * This method checks to see whether two tuples are joinable with each other.
  	 * The timestamps of both tuples must lie within the time window of each other.
  	 * Otherwise, the older tuple will expire and will be removed from state
  	 * without being joined.
  	 * 
  	 * @param tuple1 one of the tuple to join
  	 * 
  	 * @param tuple2 the other tuple to join
  	 * 
  	 * @return true if tuple1 is joinable with tuple2 and vice versa
  	 */
  	public boolean joinable(XATTuple tuple1, XATTuple tuple2) {
  		try {
  		// if either of the tuple is null
  		if (tuple1 == null || tuple1.getTimeStamp() == null) return false;
  		if (tuple2 == null || tuple2.getTimeStamp() == null) return false;
  		
  		// if tuple2 will expire when joined with tuple1
  		if ((tuple1.getMaxTimeStamp() - tuple2.getMinTimeStamp()) >= timeWindow) {
  			return false;
  		} 
  		
  		// if tuple1 is still within the window of tuple2
  		if ((tuple2.getMaxTimeStamp() - tuple1.getMinTimeStamp()) < timeWindow) {
  			return true;
  		}
  		} catch (Exception e) {
  			System.out.println (e);
  		}
  		return false;
  	}

      /**
       * Queue sizes are read once at the start, so tuples that arrive during this call wait for
       * the next call. It always returns true.
       */
      public boolean run() {
              int tuplesInLeft = this.getLeftInputQueue().getQueueSize(this);
              int tuplesInRight = this.getRightInputQueue().getQueueSize(this);
              XATTuple[] leftTuples, rightTuples;
              this.getLeftState().getStateSize();
              this.getRightState().getStateSize();

              int leftOutput = 0, rightOutput = 0;
              //Control how selectivity changes at runtime
              if (System.currentTimeMillis()-startTime >= 30000){
            	  oldselectivity = this.selectivity;
            	  // The comparison is exact: only the values 0.02 and 0.2 alternate. Any other
            	  // value, such as -1 or 0.5, stays as it is, although the timer still resets.
            	  if (selectivity == 0.02){
            		  this.selectivity = 0.2;
            	  }
            	  else if (selectivity == 0.2){
            		  this.selectivity = 0.02;
            	  }

            	  startTime = System.currentTimeMillis();
            	  
            	  try {
            		  // SELECTIVITY is not REAL_SELECTIVITY, so this call goes to the superclass
            		  // setter and oldselectivity keeps the value saved above. A rejected name
            		  // only prints a stack trace.
            		  this.setProperty("SELECTIVITY",""+this.selectivity);
            		  System.out.println("\n\nnew selectivity = "+ this.selectivity + " for operator " + this.getObjectID());
            		  
				} catch (Exception e) {
					e.printStackTrace();
				}
              }
              

              // The left batch probes the right state before it is added to the left state. The
              // right batch below therefore also sees this call's left tuples, so a pair that
              // arrives within one call is produced once, by the right probe.
              if (tuplesInLeft > 0 ){
                 leftTuples = this.getLeftInputQueue().dequeue(tuplesInLeft,this);
                 //join with tuples in right state
                 leftOutput = this.execOperator(leftTuples, (WOperatorState)this.getRightState(), true);
 
            	 ((WOperatorState)this.getLeftState()).insertTuple(leftTuples);
              }
              if (tuplesInRight > 0 ){
                 rightTuples = this.getRightInputQueue().dequeue(tuplesInRight,this);
                 rightOutput = this.execOperator(rightTuples, (WOperatorState)this.getLeftState(), false);

             	 ((WOperatorState)this.getRightState()).insertTuple(rightTuples);
              }
              
              int totalOutput = leftOutput + rightOutput;
              if (totalOutput > 0 && isRoot) {
            	  dag.updateThroughputStats (totalOutput);
              }  
              return true;
      }

      public void setAsBoxLeaf(){
          this.isOldBoxLeaf = true;
      }

      public void setAsBoxRoot(){
          this.isOldBoxRoot = true;
      }

      public void setAsOldOperator(){
          this.isOldOperator = true;

      }

      /**
       * STATE_TYPE defaults to the FIFO state, which joinFIFOStates casts to. REAL_SELECTIVITY 0.5
       * is what the predicate uses if selectivity is not set another way first.
       */
      protected void setDefaultProperties() {
          super.setDefaultProperties();
          addProperty("RESULT_DELAY","100");
          addProperty("REAL_SELECTIVITY",".5");
          addProperty("STATE_TYPE", "edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.WFIFOState");
          addProperty("SELECT_RAND_SEED", "0");
        }
        /**
         * For REAL_SELECTIVITY, selectivity and oldselectivity are assigned only after the range
         * check, so a rejected value is not applied. NaN fails both comparisons and is rejected.
         */
        public void setProperty(String name, String value) throws Exception {
            // A name rejected by isValidPropertyName throws a plain Exception. REAL_SELECTIVITY is
            // handled here, and every other valid name goes to the superclass.
            if (isValidPropertyName(name)) {
                    if (name.equals("REAL_SELECTIVITY")){
                        try {
                                  double newSelectivity = Double.parseDouble(value);
                                  if (!(newSelectivity>=0)||!(newSelectivity<=2)) {
                                            throw new NumberFormatException(
                                                "The property named " +
                                                name +
                                                " requires a double value between 0 and 2 (inclusive)");
                                  } else {
                                            selectivity = newSelectivity;
                              this.oldselectivity = selectivity;
                              System.out.println("\n\nSetting op " + this + " selectivity to be " + this.selectivity);
                                            setNewPropertyValue(name, value);
                                    // The accepted value is also copied to SELECTIVITY through the
                                    // superclass.
                                    super.setProperty("SELECTIVITY", value);
                                        }
                                } catch (NumberFormatException e) {
                                   // A parse failure and an out-of-range value both end here and
                                   // produce the same NumberFormatException message.
                                   throw new NumberFormatException(
                                  "The property named " +
                                  name +
                                  " requires a double value between 0 and 2 (inclusive)");
                        }
                    } else {
                        super.setProperty(name, value);
                    }

            } else {
                throw new Exception(
                    "The DummyOperator does not support the property named " +
                    name);
            }
        }


        /**
         * The operator and both states are set to the same window, so states[0] and states[1] must
         * already exist and be WOperatorState instances.
         */
        public void setTimeWindow(long newWindow){
    		this.timeWindow = newWindow;
    		((WOperatorState)this.states[0]).setTimeWindow(newWindow);
    		((WOperatorState)this.states[1]).setTimeWindow(newWindow);
        }
        
        /**
         * Also sets oldselectivity, so joinFIFOStates uses s until run() next switches.
         */
        public void setSelectivity(double s) {
        	this.selectivity = s;
        	this.oldselectivity = s;
        }

        public void setSelectRandSeed(String seed){
        	// Long.parseLong throws NumberFormatException for a non-numeric seed before anything
        	// is printed.
        	selectRand.setSeed(Long.parseLong(seed));
            System.out.println("\n\nSetting select rand seed as " + seed);
        }

        public void setSelectTrend(String trend){
        	selectTrend = trend;
            System.out.println("\n\nSetting select trend as " + trend);
        }

    	/**
    	 * Builds a multi-line summary: the simple class name, OBJECT_ID (or the hash code when it
    	 * is -1), the active flag, the window size and the combined state size.
    	 */
    	public String toToolTipString() {
    		   String rs = new String();

    		   //cls name
    		   String sName = this.getClass().getName();
    		   int index=0;
    		   // Scans back to the last dot to strip the package. With no dot, index ends at -1
    		   // and the full name is kept.
    		   for(index=sName.length()-1;index>=0;index--){
    		     if(sName.charAt(index)=='.') break;
    		   }
    		   rs = sName.substring(index+1)+" ";

    		   //id number or default hash code
    		   String id = getProperty("OBJECT_ID");
    		   if("-1".equals(id)){ rs = rs + hashCode();}
    		   else { rs = rs + id;}

    		   //status
    		   if(isActive()){
    		    rs = rs + " ACTIVE ";
    		   }
    		   else{
    		    rs = rs + " INACTIVE ";
    		   }
    		   rs = rs + "\n";
    		   rs = rs + "window size = " + this.getTimeWindow() + "\n";

    		   //statistics
    		   rs = rs + "state size = " + this.getStateSize() + "\n";
    		   return rs;
    		 }
  	public void setAsRootOperator(boolean isroot) {
  		this.isRoot = isroot;
  	}
  	
  	public boolean isRootOperator() {
  		return this.isRoot;
  	}
      public void setDag(XATDag dag){
    	  this.dag = dag;
      }

      /**
       * Rebuilds joined tuples from the two FIFO states with no random draws and no window checks.
       * It takes pairs in row-major order and stops after lstatesize*rstatesize*oldselectivity
       * pairs. For example, 10 and 20 tuples with 0.2 allow 40 pairs: the first two left tuples,
       * each joined with all 20 right ones. A fractional limit rounds up, since 7.5 lets counter
       * values 0 to 7 through and yields 8 pairs. Both states must be WFIFOState, or the casts
       * throw.
       */
      public ArrayList joinFIFOStates(){
    	  ArrayList tuples= new ArrayList();
          int lstatesize = this.states[0].getStateSize();
          int rstatesize = this.states[1].getStateSize();
          XATTuple ltuple, rtuple, result;
          WFIFOState lstate, rstate;
          
          lstate = (WFIFOState)this.states[0];
          rstate = (WFIFOState)this.states[1];
          double newstatesize = lstatesize*rstatesize* oldselectivity;
          double counter = 0;
          boolean done = false;
          for (int i = 0 ; i < lstatesize && !done; ++i){
        	  ltuple = lstate.getStateTuple(i);
        	  for (int j = 0; j < rstatesize; ++j){
        		  rtuple = rstate.getStateTuple(j);
        		  if (counter < newstatesize){
            		  result = this.join(ltuple, rtuple);
            		  tuples.add(result);
            		  counter++;     			  
        		  }
        		  else {
        			  // Setting done also ends the outer loop, because break leaves only the inner
        			  // one.
        			  done = true;
        			  break;
        		  }
        	  }
          }
          System.out.println("lstate size = " + lstatesize + " rstate size = " + rstatesize + " old selectivity = " + oldselectivity);
          System.out.println("recomputed state tuples = " + tuples.size());
    	return tuples;    	  
      }
  
}
