/*
 * Replaces the join predicate of the FIFO window-join state with a random draw, so that a pair
 * joins with probability selectivity. Both probe overloads ignore the expression argument. The
 * two-argument probe still applies the window test in joinable and also burns a fixed amount of
 * random work per state tuple. The inherited insert and purge methods manage the state unchanged.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestate;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Vector;

public class ProbabilisticPipeWFIFOState extends PipeWFIFOState implements Serializable{

  /**
   * One generator serves both the join draws and the busy work, so changing dummyLoop also shifts
   * which pairs are selected.
   */
  private Random rand = new Random();
  
  /**
   * The default of 0 means no pair ever joins until a selectivity is set.
   */
  private double selectivity = 0;
  
  private int dummyLoop = 20;
  
  public ProbabilisticPipeWFIFOState (){
      super();
  }
  
  /**
   * The node argument is not kept and no operator is set, so setOperator must be called before the
   * statepos probe, which reads the operator.
   */
  public ProbabilisticPipeWFIFOState (XATNode node){
      super();
      
  }  
  public ProbabilisticPipeWFIFOState (XATStreamOperator op){
      super();
      setOperator(op);
  }
  
  public void setSelectivity(double select){
      selectivity = select;
  }
  
  public double getSelectivity(){
      return selectivity;
  }
  
  public int getDummyLoop(){
      return dummyLoop;
  }
  
  public void setDummyLoop( int dummyLoop ){
      this.dummyLoop = dummyLoop;
  }
  
  public boolean evalJoinPredicate(){
      // nextDouble is uniform in [0,1), so a selectivity of 0.3 passes about 30% of draws, 0
      // passes none, and 1 or more passes all.
      if(rand.nextDouble() < selectivity)
              return true;
      else return false;
  }
  
  public XATTuple[] probe(XATTuple tuple, ExpressionStr expression, int statepos){

      int[][] outPositions = operator.getOutputPositions();
      int outputsize = operator.getOutputPositions(0).length + operator.getOutputPositions(1).length;
      
      // Local lists here, unlike the inherited shared buffers, so this overload leaves
      // joinedtuples and tuplepair untouched.
      ArrayList joinedtuples = new ArrayList();
      List tuplepair = new Vector();
      
      for(int i = 0; i < statetuples.size(); i++){
        XATTuple nextstatetuple = (XATTuple)statetuples.get(i);

        tuplepair.clear();
        if(statepos == 0){
          tuplepair.add(nextstatetuple);
          tuplepair.add(tuple);
        }
        else{
          tuplepair.add(tuple);
          tuplepair.add(nextstatetuple);
        }

        // Only the random draw decides the join, with no window or expression test; the pair still
        // fixes cell order as in the parent.
        if(evalJoinPredicate()){
          //build joined tuple
          List newvalues = new Vector();
          long[] newtimes = new long[outputsize];
          int timeindex = 0;
          for(int j=0; j < 2; j++)
            for(int k=0; k < operator.getOutputPositions(j).length; k++){
              newvalues.add(((XATTuple)tuplepair.get(j)).getCell(outPositions[j][k]));
              newtimes[timeindex] = ((XATTuple)tuplepair.get(j)).getNthTimeStamp(outPositions[j][k]);
              timeindex++;
            }
          XATTuple joinedtuple = new XATTupleImp(newvalues);
          joinedtuple.setTimeStamp(newtimes);
          long m1 = tuple.getMinTimeStamp();
          long m2 = nextstatetuple.getMinTimeStamp();
          joinedtuple.setMinTimeStamp(m1 < m2? m1:m2);//this is the minimum time stamp for all source in XATTupleImp
          m1 = tuple.getMaxTimeStamp();
          m2 = nextstatetuple.getMaxTimeStamp();
          joinedtuple.setMaxTimeStamp(m1 > m2? m1:m2);

          joinedtuples.add(joinedtuple);

          if(tuple.isNew() && nextstatetuple.isNew())
            joinedtuple.setToNew(true);
          else joinedtuple.setToNew(false);
        }
      }
      return (XATTuple[])joinedtuples.toArray(new XATTuple[0]); 
    }
    
    
    
  public XATTuple[] probe(XATTuple tuple, ExpressionStr expression){

      joinedtuples.clear();
      tuplepair.clear();
      double distance = 0;
      for(int i = 0; i < statetuples.size(); i++){
        XATTuple nextstatetuple = (XATTuple)statetuples.get(i);

        tuplepair.clear();

        tuplepair.add(nextstatetuple);
        tuplepair.add(tuple);

        // busy work per state tuple; the result is not used
        distance = 0;  
        
        // Each pass draws two random numbers, so the default of 20 costs 40 draws per state tuple.
        for( int ii = 0; ii < dummyLoop; ii++){
          
            double doubleTemp = rand.nextDouble();
            distance +=Math.pow((doubleTemp - rand.nextDouble()),2.0);
            
        }
            
        // The random draw happens only for pairs inside the window, because && skips it otherwise.
        if(joinable(tuple, nextstatetuple) && evalJoinPredicate()){
          XATTuple joinedtuple = join(tuple, nextstatetuple);
          joinedtuples.add(joinedtuple);
        }
      }

      return (XATTuple[])joinedtuples.toArray(new XATTuple[0]);

    }
  
  
}
