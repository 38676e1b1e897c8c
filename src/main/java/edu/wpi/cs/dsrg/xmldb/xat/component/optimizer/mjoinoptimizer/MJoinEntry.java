/*
 * Holds one multi-way join of a plan under costing: child IDs, how many streams lie beneath each
 * child, their arrival rates, pairwise selectivities and window. Once selectivities and input
 * rates are set, calculateProbeOrders builds a JoinGraph with Cartesian products allowed, takes
 * one probe order per input and derives per-step probe selectivities. calculateCPUCost reads both
 * of those results, so it must run afterwards. calculateMemoryCost and calculateOutputRate need
 * only rates, stream counts and window, and createEntryOperator passes the same settings to a new
 * WMJoinOperator.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.optimizer.mjoinoptimizer;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.DagNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.DagNodeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.migration.probablisticjoinoperator.WMJoinOperator;

/**
 * An entry recording a join operator, its children inputs, parent, cost, arrival rates, selectivities, etc.
 */
public class MJoinEntry {
    //The unit CPU costs for operations.
    private static final double COST_TUPLE_INSERT = 0.0002;
    private static final double COST_TUPLE_DELETE = 0.0002;
    private static final double COST_TUPLE_JOIN = 0.0022;

    /**
     * Length of childrenIDs; childrenstreamsizes, inputRates and the selectivity rows are indexed
     * by this child position, not by child ID.
     */
    public int            inputSize;
    public int                    numOfStreams; //the total number of input streams. An approximation.
    public int                  entryID = -1;
    public int [] childrenIDs; //IDs of children, leave inputs or internal join operators
    public int[] childrenstreamsizes; //total number of streams beneath one children. an approximation.
    public int totalsize; //total number of streams connected by this join entry.

    public double [] inputRates;
    public double[][]           selectivities;

    /**
     * Row i lists the other inputs in the order an arrival on input i probes them, inputSize-1
     * entries.
     */
    private int   probeOrders[][];
    private double              probeSelectivities[][];

    private JoinGraph           joinGraph = null;

    private long      timeWindow; //unit milli-seconds

    private double CPUCost;
    private double memoryCost;
    private double outputRate;

    public int            parentID = -1;
    public boolean        connected = false; //true if the entry is connected to other entries, false otherwise.
    public WMJoinOperator  operator;
    public boolean removed = false;

    public MJoinEntry( int entryid, int[] inputindex, int[] streamsizes, long window, WMJoinOperator operator ) {
        this.entryID = entryid;
        this.inputSize = inputindex.length; //number of inputs/children
        this.childrenIDs = inputindex; //the input indeces
        this.timeWindow = window;
        this.operator = operator;
        this.childrenstreamsizes = streamsizes;
        // Sum of the per-child stream counts, e.g. {1,3} gives 4.
        this.numOfStreams = 0;
        for (int i=0; i<streamsizes.length; i++)
            numOfStreams += streamsizes[i];

        this.connected = false;
    }

    /**
     * Hands the current selectivities and inputRates arrays to the operator, so both must be set
     * before this call; the new operator replaces the one given to the constructor.
     */
    public void createEntryOperator() {
        DagNode newnode = new DagNodeImp();
        operator = new WMJoinOperator( newnode );

        operator.setRunningMode( "mjoin" );           
        operator.setNumOfInputs( inputSize );
        operator.setSelectivityMatrix( selectivities );
        
        operator.setArrivalRates( inputRates );
        operator.setTimeWindow( timeWindow );
        operator.setupStates();
        operator.computeProbeSequence();
        }

	public void calculateProbeOrders() {
        this.probeOrders = new int[ inputSize ][ inputSize - 1 ];

        joinGraph = null;
        // With true every pair is an edge, so each order lists all other inputs; the window is set
        // next because ranks, not the tree, depend on it.
        joinGraph = new JoinGraph( selectivities, inputRates, true ); //Use JoinGraph to generate join orders
        joinGraph.setTimeWindow( timeWindow );

        // find a join order for each input
        for ( int i = 0; i < inputSize; i++ ) {
            probeOrders[ i ] = joinGraph.computeIthJoinOrder( i );
        }

        this.calculateProbeSelectivities();
        }

    private void calculateProbeSelectivities() {
        this.probeSelectivities = new double[ inputSize ][ inputSize - 1 ];
        
        for ( int i = 0; i < inputSize; i++ ) {
            // Same product as JoinGraph.computeProbeSelectivityMatrix: first step s[i][p0], later
            // steps also multiplied by the selectivities to inputs already probed.
            int index0 = probeOrders[ i ][ 0 ];
            probeSelectivities[ i ][ 0 ] = selectivities[ i ][ index0 ];
            
            for ( int j = 1; j < inputSize - 1; j++ )// for each later position in the probe order
            {
                int indexj = probeOrders[ i ][ j ];
                probeSelectivities[ i ][ j ] = selectivities[ i ][ indexj ];
                for ( int k = 0; k < j; k++ ) {
                    int indexk = probeOrders[ i ][ k ];
                    probeSelectivities[ i ][ j ] *= selectivities[ indexj ][ indexk ];
                }
            }
        }
    }

    @SuppressWarnings("unused")
    private void printProbeOrders() {
        for ( int i = 0; i < inputSize; i++ ) {
            System.out.print( "join order for input " + i + ": " );
            for ( int k = 0; k < inputSize - 1; k++ ) {
                System.out.print( " -> " + probeOrders[ i ][ k ] );
            }
            System.out.println();
        }
    }
    @SuppressWarnings("unused")
    private void printProbeSelectivities() {
        for ( int i = 0; i < inputSize; i++ ) {
            System.out.print( "join selectivity for input " + i + ": " );
            for ( int k = 0; k < inputSize - 1; k++ ) {
                System.out.print( " -> " + probeSelectivities[ i ][ k ] );
            }
            System.out.println();
        }
        System.out.print( "children input size: " );
        for ( int i = 0; i < inputSize; i++ ) {
            System.out.print( childrenstreamsizes[ i ] + " " );
        }
        System.out.println();
    }

    public void calculateMemoryCost() {
        memoryCost = 0;
        for ( int i = 0; i < inputRates.length; i++ ) {
            // Tuples held in each state over the window, weighted by stream count: rate 10, 2
            // streams, 5000 ms gives 100.
            memoryCost += inputRates[ i ] * childrenstreamsizes[ i ] * timeWindow / 1000;
        }
    }

    public void calculateCPUCost() {
        CPUCost = 0;
        
        for ( int i = 0; i < inputSize; i++ ) {
            // cost for inserting tuples into and deleting them from this input state
            CPUCost += inputRates[ i ] * childrenstreamsizes[ i ] * ( COST_TUPLE_INSERT + COST_TUPLE_DELETE );
            // inter_results starts as input i's arrivals and, per probe, is multiplied by the
            // probed state size and probe selectivity; each resulting tuple costs COST_TUPLE_JOIN.
            // Example: 10 arrivals probing a state of 20 at selectivity 0.01 yields 2 tuples and
            // cost 0.0044.
            double inter_results = inputRates[ i ] * childrenstreamsizes[ i ];
            for ( int k = 0; k < inputSize - 1; k++ )// for each probed input
            {
                int probedinput = probeOrders[ i ][ k ];//next probed input
                double statesize = inputRates[ probedinput ] * childrenstreamsizes[ probedinput ] * timeWindow / 1000;//tuples in the state
                double temp = inter_results * statesize * probeSelectivities[ i ][ k ];
                CPUCost += temp * COST_TUPLE_JOIN;
                inter_results = temp;
                }
        }
    }

    public void calculateOutputRate()
    {
        outputRate = 1;
        for ( int i = 0; i < inputRates.length; i++ ) {
                outputRate *= inputRates[ i ]*timeWindow/1000;
            }
        // j starts at i+1, so each input pair's selectivity is applied once.
        for ( int i = 0; i < selectivities.length; i++ ) {
            for ( int j = i + 1; j < selectivities.length; j++ ) {
                outputRate *= selectivities[ i ][ j ];
            }
        }
        // Turns the window result count back into a rate: rates 10 and 20, window 2000 ms,
        // selectivity 0.05 give 20 × 40 × 0.05 = 40, then 40 × 1000/2000 = 20.
        outputRate = outputRate*1000/timeWindow;
    }

    public void setConnected() {
        connected = true;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Matches on child ID; IndexOfChildID below returns that child's position instead, or -1 when
     * absent.
     */
    public boolean containIndex( int i ) {
        for ( int k = 0; k < inputSize; k++ ) {
            if ( childrenIDs[ k ] == i ) return true;
        }
        return false;
    }

    public int IndexOfChildID( int cid ) {
        for ( int k = 0; k < inputSize; k++ ) {
            if ( childrenIDs[ k ] == cid ) return k;
        }
        return -1;
    }

    @Override
    public String toString() {
        String rs = new String();
        rs += "\nJoinEntry: ";
        rs += "ID=" + entryID;
        rs += " children IDs: ";
        for ( int i = 0; i < childrenIDs.length; i++ ) {

            rs += childrenIDs[ i ] + " ";
        }
        rs += " memcost: " + memoryCost;
        rs += " cpucost: " + CPUCost;
        return rs;
    }

    public double getMemoryCost() {
        return memoryCost;
    }

    public double getCPUCost() {
        return CPUCost;
    }

    public double getOutputRate() {
        return outputRate;
    }

    /**
     * return the index of the fastest input among the children whose ID is above maxStreamEntryID, or -1.
     */
    public int getIndexOfFastestInput( int maxStreamEntryID ) {
        // Returns a child position, not an ID; strict > keeps the first on ties and never picks a
        // rate of 0 or below.
        int index = -1;
        double max_state = 0;
        for ( int i = 0; i < childrenIDs.length; i++ ) {
            if ( ( childrenIDs[ i ] > maxStreamEntryID ) && ( inputRates[ i ] > max_state ) ) {
                index = i;
                max_state = inputRates[ i ];
            }
        }
        return index;
    }
    
    /**
     * These setters keep the caller's arrays, so later changes to them show through here.
     */
    public void setSelectivities(double s[][]) {this.selectivities=s;}
    public void setInputRates(double[] r) {this.inputRates = r;}
    public void setTimeWindow(long w) {this.timeWindow=w;}
    public void setProbeOrders(int[][] o) {this.probeOrders = o;}
    
    public void setProbeSelectivities(double[][] s) {this.probeSelectivities = s;}
    public void setCPUCost(double c) {this.CPUCost = c;}
    public void setMemoryCost(double m) {this.memoryCost = m;}
}
