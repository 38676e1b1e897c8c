package edu.wpi.cs.dsrg.STeM.Partition.IMPIndexHeuristic;

import java.util.Vector;

/**
 * this is the old version that we consider accessing all the static memory
 * for the mixed Hash State
 */

public class ExhaustiveEnumOld extends QueryBasedPartitionHeuristic {
 
  /**
   * buildIndexConfigs here already costs every candidate, so the loop below passes the full-budget
   * ones to arrangeCost again.
   */
  public void computeOptimalConfig(){
    
    //create a number of bits with value 0 
    int[] bitsNoIndex = new int[numAttrs];
    for(int i = 0; i < numAttrs; i++){
       bitsNoIndex[i] = 0;  
    }      
    // The all-zero assignment is the starting optimum; if nothing beats it, no attribute gets an
    // index.
    optimalConfig = new IndexConfig(bitsNoIndex, computeNoIndexCost());   
    
    //consider all of the attributes
    numConsideredAttrs = numAttrs;
    
    //build all of the possible index configurations
    buildIndexConfigs();
    
    for (int i = 0; i < numAttrs; i++) {   
      IndexConfig[] ics = configGroups[i][numBits].getConfigs();
      int numConfigs = ics.length;
      for (int j = 0; j < numConfigs; j++) {
          IndexConfig ic = ics[j];
          arrangeCost(ic);          
      }
    }    
  }
  
  public void optimizedComputeOptimalConfig(){
    //find out the considered attributes
    computeOccurrenceWeight();
    
    //create a number of bits with value 0 
    int[] bitsNoIndex = new int[numAttrs];
    // Attributes with positive weight are appended from the current numConsideredAttrs, so that
    // count must be 0 on entry.
    for(int i = 0; i < numAttrs; i++){
      if(occurrenceWeight[i] > 0){
        consideredAttrs[numConsideredAttrs] = i;
        numConsideredAttrs++;
      }
      bitsNoIndex[i] = 0;      
    }
           
    optimalConfig = new IndexConfig(bitsNoIndex, computeNoIndexCost());
    
    // With no attribute having positive weight, the no-index configuration stands and nothing is
    // built.
    if(numConsideredAttrs == 0){
      return;
    }
    
    //build all of the possible index configurations
    OptimizedBuildIndexConfigsCost();
        
    //for optimized setting
    for (int i = 0; i < numConsideredAttrs; i++) { 
      IndexConfig[] ics = configGroups[i][numBits].getConfigs();
      int numConfigs = ics.length;
      for (int j = 0; j < numConfigs; j++) {
          //no need to check if it's not monotonic increase
          boolean skip = false;
          int[] icBits = ics[j].getNumBits();
          // Skips candidates that give an earlier considered attribute more bits than the optimum
          // recorded after that attribute's row.
          for(int k=0; k < i; k++){
            if(icBits[consideredAttrs[k]] > numBitsLimits[consideredAttrs[k]]){              
              skip =true;
              break;
            }
          }          
          if(!skip){
            arrangeCost(ics[j]);
          }         
      }
      
      //update the bits with i or lower atributes' index config
      for (int j = 0; j <= i; j++) {
        numBitsLimits[consideredAttrs[j]] = optimalConfig.getNumBits()[consideredAttrs[j]];
      }
      
    }
    
  }
  
  /**
   * Build all possible index configurations
   */
  protected void buildIndexConfigs(){
    configGroups = null;
    // configGroups[i][j] holds assignments totalling j bits whose highest attribute with bits is
    // i; columns 0 to numBits inclusive.
    configGroups = new IndexConfigGroup[numAttrs][numBits+1];
    
    //for 1st attribute - to be different, actually can be the same, 1st attribute's configuration
    for (int i = 0; i <= numBits; i++) {
      int[] bitsAssigned = new int[numAttrs];
      for(int k=0; k < numAttrs; k++){
        bitsAssigned[k] = 0; 
      }
      bitsAssigned[0] = i;
      IndexConfig ic = new IndexConfig(bitsAssigned);
      IndexConfig[] ics = {ic};
      IndexConfigGroup icg = new IndexConfigGroup(ics);           
      configGroups[0][i] = icg;
      
    }
    
    //for 2nd to last attributes
    for (int i = 1; i < numAttrs; i++) {
      for (int j = 0; j <= numBits; j++) {
        Vector newConfigs = new Vector();
        // k < j gives attribute i at least 1 bit, keeping rows disjoint. With 2 attributes and
        // numBits 2, row 1 column 2 is (0,2) and (1,1).
        for (int k = 0; k < j; k++) {
          for (int p = 0; p < i; p++) {
            IndexConfig[] cfg = configGroups[p][k].getConfigs();
            int nConfigs = cfg.length;
            for (int l = 0; l < nConfigs; l++) {
              int[] numBitsArray = cfg[l].getNumBits();              
              int[] newNumBitsArray = new int[numAttrs];
              for(int m = 0; m < numAttrs; m++){
                newNumBitsArray[m] = numBitsArray[m];
              }  
              newNumBitsArray[i] = (j - k);
              IndexConfig newcfg = new IndexConfig(newNumBitsArray);
              // Every generated assignment is costed, including those with fewer than numBits bits
              // in total.
              arrangeCost(newcfg);
              newConfigs.add(newcfg);
              
            }
          }
        }
        
        IndexConfigGroup newicg = new IndexConfigGroup((IndexConfig[]) newConfigs.toArray(new IndexConfig[0]));
        configGroups[i][j] = newicg;
        
      }
    }
   
  }
  
  /**
   * Build Optimized all possible index configurations
   * Considering optimized index configurations for each dimension in order attrs' 
   * i.e. we build (consider max to number of attrs)
   * e.g. 2, 2, 2, we build (0-2, 0, 0), (0-2,0-2,0), (0-2,0-2, 0-2) -alternatively
   *      3, 0, 1 we build (0-3, 0, 0), (0, 0-3, 0),  (0-2, 0, 0-3)
   */
  protected void OptimizedBuildIndexConfigs(){
    // Row i puts its bits on attribute consideredAttrs[i]. With {1,3} and numBits 2, row 1 column
    // 2 is (0,0,0,2) and (0,1,0,1).
    configGroups = new IndexConfigGroup[numConsideredAttrs][numBits+1];
    
    //for 1st attribute - to be different, actually can be the same, 1st attribute's configuration
    for (int i = 0; i <= numBits; i++) {
      int[] bitsAssigned = new int[numAttrs];
      for(int k=0; k < numAttrs; k++){
        bitsAssigned[k] = 0; 
      }
      bitsAssigned[consideredAttrs[0]] = i;
      IndexConfig ic = new IndexConfig(bitsAssigned);
      IndexConfig[] ics = {ic};
      IndexConfigGroup icg = new IndexConfigGroup(ics);           
      configGroups[0][i] = icg;
      
    }
    
    
    //for 2nd to last attributes
    for (int i = 1; i < numConsideredAttrs; i++) {
      
      for (int j = 0; j <= numBits; j++) {
        Vector newConfigs = new Vector();
        for (int k = 0; k < j; k++) {
          for (int p = 0; p < i; p++) {
            IndexConfig[] cfg = configGroups[p][k].getConfigs();
            int nConfigs = cfg.length;
            for (int l = 0; l < nConfigs; l++) {
              int[] numBitsArray = cfg[l].getNumBits();              
              int[] newNumBitsArray = new int[numAttrs];
              for(int m = 0; m < numAttrs; m++){
                newNumBitsArray[m] = numBitsArray[m];
              }  
              newNumBitsArray[consideredAttrs[i]] = (j - k);
              IndexConfig newcfg = new IndexConfig(newNumBitsArray);
              newConfigs.add(newcfg);
            }
            cfg = null;
          }
        }        
        
        IndexConfigGroup newicg = new IndexConfigGroup((IndexConfig[]) newConfigs.toArray(new IndexConfig[0]));
        configGroups[i][j] = newicg;        
        newConfigs = null;
      }
      
    }
        
  }
  
 /**
   * Build Optimized all possible index configurations
   * Considering optimized index configurations and computing costs
   * for each dimension in order attrs
   */
  protected void OptimizedBuildIndexConfigsCost(){
    configGroups = new IndexConfigGroup[numConsideredAttrs][numBits+1];
    
    //add by default i bits for the 1st attribute 
    for (int i = 0; i <= numBits; i++) {
      int[] bitsAssigned = new int[numAttrs];
      for(int k=0; k < numAttrs; k++){
        bitsAssigned[k] = 0; 
      }
      bitsAssigned[consideredAttrs[0]] = i;
      IndexConfig ic = new IndexConfig(bitsAssigned);
      IndexConfig[] ics = {ic};
      IndexConfigGroup icg = new IndexConfigGroup(ics);           
      configGroups[0][i] = icg;
      
    }
    
    //for 2nd to last attributes
    for (int i = 1; i < numConsideredAttrs; i++) {
      
      for (int j = 0; j <= numBits; j++) {
        Vector newConfigs = new Vector();
        for (int k = 0; k < j; k++) {
          for (int p = 0; p < i; p++) {
            IndexConfig[] cfg = configGroups[p][k].getConfigs();
            int nConfigs = cfg.length;
            for (int l = 0; l < nConfigs; l++) {
              // The clone is an independent array, so writing the slot leaves the source
              // configuration unchanged.
              int[] newNumBitsArray = cfg[l].getNumBits().clone();
              newNumBitsArray[consideredAttrs[i]] = (j - k);
              IndexConfig newcfg = new IndexConfig(newNumBitsArray);
              // Stored even when skipped, since later rows extend it.
              newConfigs.add(newcfg);
              
              boolean skip = false;
              for(int q = 0; q < i; q++){
                if(newcfg.getNumBits()[consideredAttrs[q]] > numBitsLimits[consideredAttrs[q]]){
                  skip = true;
                  break;                 
                }
              }
              if(!skip){
                arrangeCost(newcfg);
              }
            }
          }
        } 
        
        IndexConfigGroup newicg = new IndexConfigGroup((IndexConfig[]) newConfigs.toArray(new IndexConfig[0]));
        configGroups[i][j] = newicg;
        
        newConfigs = null; 
        
      }
      
    }
        
  }
    
  /**
   * computeCost
   * use the used query pattern information
   * Eval QP is recorded in the class and can be retrieved here
   * the computation of the cost is represented in this formula
   * \sum{\rfrac{fr_j}{2^{B_{P_j}}}}
   */
  public float computeCost(IndexConfig ic) {
    
    // A pattern ID is a bitmask of attributes whose bits add up and divide the weight; ID 5 under
    // (2,1,1) adds weight / 8.
    int[] nBitsAssigned = ic.getNumBits();
    float cost = 0;

    for (int i = 0; i < EvalQP.size(); i++) {
      int accumulatedBits = 0;
      QueryPattern qp = queryPatterns[EvalQP.get(i).intValue()];
      int pid = qp.getPatternID();     
      for (int j = 0; j < numAttrs; j++) {
        int mask = (int) Math.pow(2, j);
        if ((pid & mask) == mask) {
          accumulatedBits += nBitsAssigned[j];          
        }
      }
      cost += qp.weight / Math.pow(2, accumulatedBits);
    }
    // Every call resets numConsideredAttrs to numAttrs.
    numConsideredAttrs = numAttrs;    
    return cost;     
  }
  
  /**
   * computeQueryCost
   * Compute the join processing cost when the MHS is used.
   */
  public float computeQueryCost(IndexConfig ic, int nPR, int nBR) {
    int[] nBitsAssigned = ic.getNumBits();
    float cost = 0;
    computeOccurrenceWeightOnly();
    
    //compute coefficient
    float coefficient = 1;
    for(int i = 0; i < numAttrs; i++){
      // A weight of exactly 1 is skipped so it cannot zero the product.
      if(this.occurrenceWeight[i] != 1){
        coefficient =  coefficient * (1 - this.occurrenceWeight[i]);
      }
    }
    
    //compute probe factor
    float probeFactor = 1;
    int nBitPos = 0;
    for (int k = 0; k < numAttrs; k++) {
      float p = this.occurrenceWeight[k];
      // Weight p with b bits multiplies the factor by 1 + (p/(1-p))/2^b; p = 0.5 and b = 2 give
      // 1.25.
      if (this.occurrenceWeight[k] > 0 &&  nBitsAssigned[k] > 0) {
        // Weight 1 is left out of the coefficient, so its factor is 1/2^b.
        if (p == 1)
          probeFactor = (float) (probeFactor/Math.pow(2, nBitsAssigned[k]));
        else
          probeFactor = (float) (probeFactor*(1 + (p/(1-p))/Math.pow(2, nBitsAssigned[k])));        
        nBitPos++;
      }
    }
    
    // These assignments overwrite the numQueries, stateSize and compareCost fields on every call.
    numQueries = nPR;
    this.stateSize = nBR;    
        
    this.compareCost = 0.00009796f;

    if(coefficient > 0){ 
      cost = numQueries*compareCost*coefficient*probeFactor*stateSize;
    } else {
      cost = numQueries*compareCost*probeFactor*stateSize; 
    }
   
    return cost;
  }
  
  /**
   * computeEstUseQueryCost
   * Compute the join processing cost when the MHS has been used,
   * weighted by the estimated use.
   */
  public float computeEstUseQueryCost(IndexConfig ic, int nPR, int nBR, float estUse) {
    int[] nBitsAssigned = ic.getNumBits();
    float cost = 0;
    computeOccurrenceWeightOnly();
    
    //compute coefficient
    float coefficient = 1;
    // Every weight enters here, so any weight of 1 makes the cost 0.
    for(int i = 0; i < numAttrs; i++){
      coefficient =  coefficient * (1 - this.occurrenceWeight[i]);
    }
    
    //compute probe factor
    float probeFactor = 1;
    int nBitPos = 0;
    for (int k = 0; k < numAttrs; k++) {
      float p = this.occurrenceWeight[k];
      if (this.occurrenceWeight[k] != 0 && this.occurrenceWeight[k] != 1 &&  nBitsAssigned[k] > 0) {
        probeFactor = (float) (probeFactor*(1 + (p/(1-p))/Math.pow(2, nBitsAssigned[k])));        
        nBitPos++;
      }
    }    
    
    numQueries = nPR;
    this.stateSize = nBR;
    
    this.compareCost = 0.00009796f; 
        
    cost = estUse * numQueries*compareCost*coefficient*probeFactor*stateSize;
    
    return cost;
  }


  
  /**
   * computetupleCost
   * Compute the tuple production cost when the MHS has been used
   */
  public float computetupleCost(int nBR) {
    float hashCost = 0.00023501f;
    float tupleCost = this.numTuples * hashCost * numAttrs;
    return  tupleCost;
  }
  
  public void printAllCosts(){
    // The local optimalConfig shadows the field; configGroups must have numAttrs rows, as
    // buildIndexConfigs makes.
    IndexConfig optimalConfig = null;
    float optimalCost = Float.MAX_VALUE;
    int nDims = this.numAttrs;
    for (int i = 0; i < nDims; i++) {
      for (int k = 1; k <= numBits; k++) {
          IndexConfig[] ics = configGroups[i][k].getConfigs();
          int numConfigs = ics.length;
          for (int j = 0; j < numConfigs; j++) {
              IndexConfig ic = ics[j];
              float cost = computeCost(ic);
              if (cost < optimalCost) {
                  optimalCost = cost;
                  optimalConfig = ic;
              }
              System.out.println(ic + "  " + cost);
          }           
          System.out.println("--------------------");
      }
    }
    System.out.println("Optimal Config: " + optimalConfig);
    System.out.println("Optimal Cost: " + optimalCost);
  }
  
}
