/*
 * Runs a sliding-window binary join in which a pair of tuples inside the window is emitted only
 * when a draw from rand falls below the current selectivity. run() takes everything waiting on
 * both input queues and probes each batch against the opposite side's state. It then stores the
 * batch in its own side's state and, for a root operator, passes the output count to the DAG.
 * About every 30 seconds run() replaces the selectivity with a uniform draw from selectRand and
 * keeps the old value in oldselectivity. joinFIFOStates uses oldselectivity to re-join the two
 * FIFO states pair by pair. The left state is states[0] and the right state is states[1].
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

public class ChangingWMJoinOperatorImp extends ProbabilisticMultiStreamOperatorImp {
      private double delay;
      private boolean isOldBoxLeaf = false;
      private boolean isOldBoxRoot = false;
      private boolean isOldOperator = false;
      /**
       * When this is true, run() reports output counts to dag, which setDag must have supplied.
       */
      private boolean isRoot = false;

      /**
       * Drives both evalJoinPredicate and joinFIFOStates, so a rebuild advances the same sequence
       * the live join uses.
       */
      private Random rand;
      /**
       * Emission probability for pairs inside the window. The value -1 means it has not been read
       * yet, and it is then loaded from REAL_SELECTIVITY.
       */
      private double selectivity;
      /**
       * Value in force before the latest runtime redraw, read by joinFIFOStates.
       */
      private double oldselectivity;
      /**
       * Window width in timestamp units, kept in step with both states by setTimeWindow. It is 0
       * until set.
       */
      long timeWindow;
      /**
       * Source of each new selectivity picked in run(); setSelectRandSeed makes that series
       * repeatable.
       */
      Random selectRand;
      long selectInterval;
      /**
       * Start of the current selectivity period, reset whenever run() draws a new value.
       */
      long startTime;

      XATDag dag;

      /**
       * Shares the old operator's Random instances and selection timer. oldselectivity is not
       * copied.
       */
      public ChangingWMJoinOperatorImp(ChangingWMJoinOperatorImp oldop, XATNode newnode){
    		super(oldop, newnode);
    		this.delay = oldop.delay;
    		this.rand = oldop.rand;
    		this.selectRand = oldop.selectRand;
    		this.startTime = oldop.startTime;
    		this.selectivity = oldop.selectivity;
    		this.timeWindow = oldop.timeWindow;
      }


      public ChangingWMJoinOperatorImp(XATNode node){
          super(node);
          selectivity = -1.0;
          delay = -1.0;
          rand = new Random();
          // The fixed seed repeats the same sequence of join decisions for the same input order.
          rand.setSeed(0);

          selectRand = new Random();
          startTime = System.currentTimeMillis();
          
    	  // States are created by reflection from STATE_TYPE and must be WOperatorState instances.
    	  // On failure the exception is printed and any entry not built stays null.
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
       * Returns true with probability selectivity: at 0.37 roughly 37 of every 100 calls succeed,
       * at 0 none do, and at 1 or more all do.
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
       * Joins a batch from one input with the opposite state, enqueues each result and returns the
       * count. left keeps the left input's columns first in every result. A tuple with max
       * timestamp -1 is a sync marker and is passed to processSyncTuple instead of being joined.
       */
      public int execOperator(XATTuple[] tuples, WOperatorState state, boolean left){
    	  // With an empty opposite state, only sync markers are handled and 0 is returned.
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
      	  
      	  // A single purge per batch, keyed on its first tuple, happens before the snapshot, so
      	  // removed tuples are not scanned.
      	  state.purgeByTuple(tuples[0]);
      	  
      	  XATTuple [] stateTuples = state.getAllStateTuples();

      	  for (int i = 0 ; i < tuples.length ; ++i){
      		XATTuple t1, t2;
      		t1 = tuples[i];
			if (t1.getMaxTimeStamp() != -1) {
				for (int j = 0; j < stateTuples.length; j++) {

					t2 = stateTuples[j];
					// The random draw happens only after the window test passes, which keeps
					// rand's sequence tied to pairs inside the window.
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
       * Concatenates lTuple's values and then rTuple's into a new tuple (2 plus 3 values give 5,
       * left first) and takes its timestamps from combineTimeStamps over both inputs.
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
       * Queue sizes are captured once, so later arrivals wait for the next call. It always returns
       * true.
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
            	  // nextDouble returns a value in [0, 1), so every new selectivity lies inside the
            	  // 0 to 2 range that setProperty accepts for REAL_SELECTIVITY.
            	  this.selectivity = this.selectRand.nextDouble();
            	  startTime = System.currentTimeMillis();
            	  
            	  try {
            		  // SELECTIVITY goes through the superclass setter, so oldselectivity keeps
            		  // the value saved above. A failure only prints a stack trace.
            		  this.setProperty("SELECTIVITY",""+this.selectivity);
            		  System.out.println("\n\nnew selectivity = "+ this.selectivity + " for operator " + this.getObjectID());
            		  
				} catch (Exception e) {
					e.printStackTrace();
				}
              }
              

              // The left batch probes the right state before it is stored. The right batch below
              // then sees it in the left state, so a pair that arrives within one call is emitted
              // once, by the right probe.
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
       * The FIFO state default matches the cast in joinFIFOStates. REAL_SELECTIVITY 0.5 is the
       * predicate's starting value if nothing else sets selectivity first.
       */
      protected void setDefaultProperties() {
          super.setDefaultProperties();
          addProperty("RESULT_DELAY","100");
          addProperty("REAL_SELECTIVITY",".5");
          addProperty("STATE_TYPE", "edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.WFIFOState");
          addProperty("SELECT_RAND_SEED", "0");
        }
        /**
         * Selectivity is assigned only after the range check, so a rejected value such as 3 is
         * not applied.
         */
        public void setProperty(String name, String value) throws Exception {
            // Invalid names throw a plain Exception. REAL_SELECTIVITY is range-checked here, and
            // other valid names go to the superclass.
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
                                    // An accepted value is also copied to SELECTIVITY in the
                                    // superclass.
                                    super.setProperty("SELECTIVITY", value);
                                        }
                                } catch (NumberFormatException e) {
                                   // Parse errors and range errors both end here and produce the
                                   // same message.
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
         * Both states must already exist and be WOperatorState instances, because each one is
         * given the same window.
         */
        public void setTimeWindow(long newWindow){
    		this.timeWindow = newWindow;
    		((WOperatorState)this.states[0]).setTimeWindow(newWindow);
    		((WOperatorState)this.states[1]).setTimeWindow(newWindow);
        }
        
        /**
         * Sets both fields, so joinFIFOStates uses s until run() draws a new selectivity.
         */
        public void setSelectivity(double s) {
        	this.selectivity = s;
        	this.oldselectivity = s;
        }

        public void setSelectRandSeed(String seed){
        	// A non-numeric seed throws NumberFormatException from Long.parseLong.
        	selectRand.setSeed(Long.parseLong(seed));
            System.out.println("\n\nSetting select rand seed as " + seed);
        }
    	/**
    	 * Returns the simple class name, OBJECT_ID (or the hash code when it is -1), the active
    	 * flag, the window size and the total state size as lines of text.
    	 */
    	public String toToolTipString() {
    		   String rs = new String();

    		   //cls name
    		   String sName = this.getClass().getName();
    		   int index=0;
    		   // Finds the last dot to drop the package. If there is none, index reaches -1 and
    		   // the whole name is kept.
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
       * Recomputes joined tuples by testing every left and right pair of the FIFO states. A pair
       * is kept when a draw from rand falls below oldselectivity and joinable accepts it. For
       * example, 10 and 20 tuples give 200 tests, and with 0.2 about 40 results if every pair is
       * inside the window. The draw comes before the window test, so every pair consumes one value
       * of rand. Both states must be WFIFOState, or the casts throw.
       */
      public ArrayList joinFIFOStates(){
    	  ArrayList tuples= new ArrayList();
          int lstatesize = this.states[0].getStateSize();
          int rstatesize = this.states[1].getStateSize();
          XATTuple ltuple, rtuple, result;
          WFIFOState lstate, rstate;
          
          lstate = (WFIFOState)this.states[0];
          rstate = (WFIFOState)this.states[1];
          for (int i = 0 ; i < lstatesize ; ++i){
        	  ltuple = lstate.getStateTuple(i);
        	  for (int j = 0; j < rstatesize; ++j){
        		  rtuple = rstate.getStateTuple(j);
        		  if (rand.nextDouble() < oldselectivity 
        				  && joinable(ltuple, rtuple)){
            		  result = this.join(ltuple, rtuple);
            		  tuples.add(result);        			  
        		  }
        	  }
          }
          System.out.println("lstate size = " + lstatesize + " rstate size = " + rstatesize + " old selectivity = " + oldselectivity);
          System.out.println("recomputed state tuples = " + tuples.size());
    	return tuples;    	  
      }
  
}
