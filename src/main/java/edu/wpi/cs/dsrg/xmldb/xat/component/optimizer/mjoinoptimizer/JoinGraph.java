/*
 * Builds a weighted graph over the inputs of a multi-way join and turns it into one probe order
 * per input. The constructor adds an edge for each input pair (only pairs with selectivity at most
 * 1 unless the Cartesian switch is on) and computes a minimum spanning tree once, storing it as a
 * 0/1 adjacency matrix. computeIthJoinOrder roots that tree at one input, gives every other node a
 * cost, a factor and a rank built from selectivity, arrival rate and time window, and flattens the
 * tree into a single chain ordered by rank. The time window must be set before orders are
 * computed, because ranks read it while the tree does not.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.optimizer.mjoinoptimizer;

import edu.wpi.cs.dsrg.xmldb.xat.common.migration.probablisticjoinoperator.RootedTreeNode;

import java.io.Serializable;
import java.util.Vector;

/**
 * JoinGraph represents the join graph generated from a MJoin query and derives probe orders for its inputs from the
 * minimum spanning tree of that graph.
 */
public class JoinGraph implements Serializable {
    int                 numEdges; //number of edges in the join graph
    int                 numNodes; //number of nodes in the join graph = numInputs
    /**
     * computeMinSpanningTree removes each edge as it examines it, so this vector is empty once
     * construction ends while numEdges keeps the original count.
     */
    Vector              edges; //a vector of the edges in the join graph
    Vector              minSpanningEdges; //the vector of the edges in the minimal spanning tree
    /**
     * Entry [a][b] is 1 exactly when a-b is a tree edge, set in both directions;
     * generateRootedTree walks it to root the tree.
     */
    int                 minJoinMatrix[][]; //the matrix representation of the min-spanning tree
    double[][]          selectivities; //the matrix representation of join selectivities
    double[]            arrivalRates; //the rates of input streams
    /**
     * Stays 0 after construction until setTimeWindow is called; with 0 every cvalue is 0 and every
     * rank becomes negative infinity.
     */
    long                timeWindow;
    boolean             useCartesianProductStatus = false;

    public JoinGraph( double [][] s, double[] r, boolean c ) {
        numEdges = 0;
        numNodes = 0;
        edges = new Vector();
        timeWindow = 0;
        minSpanningEdges = new Vector();
        useCartesianProductStatus = false;

        numNodes = r.length;
        selectivities = s;
        arrivalRates = r;
        useCartesianProductStatus = c;
        // Edges are added only for j < i, so each unordered pair appears once and the diagonal is
        // never read; with the switch on the graph is complete and the tree reaches every input.
        if ( c )   // if cartesian product switch on, all nodes should be connected
            {
            for ( int i = 0; i < numNodes; i++ ) {
                for ( int j = 0; j < i; j++ ) {
                    if ( i != j ) {
                        Edge edge = new Edge( i, j, arrivalRates[ i ], arrivalRates[ j ], selectivities[ i ][ j ] );
                        edges.add( edge );
                    }
                }
            }
        } else {
            for ( int i = 0; i < numNodes; i++ ) {
                for ( int j = 0; j < i; j++ ) {
                    // Pairs with selectivity above 1 get no edge, so the tree may then leave some
                    // inputs unreached.
                    if ( ( selectivities[ i ][ j ] <= 1 ) )   // no cartesian
                                                                                                        // product
                    {
                        Edge edge = new Edge( i, j, arrivalRates[ i ], arrivalRates[ j ], selectivities[ i ][ j ] );
                        edges.add( edge );
                    }
                }
            }
        }
        numEdges = edges.size();
        // The tree is built only here; later calls to setSelectivities or setNumNodes do not
        // rebuild it.
        computeMinSpanningTree();
    }

    public void setUseCartesianProductStatus( boolean s ) {
        useCartesianProductStatus = s;
    }

    public void setNumNodes( int num ) {
        numNodes = num;
    }

    public void setSelectivities( double s[][] ) {
        if ( selectivities == null ) selectivities = new double[ numNodes ][ numNodes ];
        selectivities = s;
    }

    public void setArrivalRates( double r[] ) {
        if ( arrivalRates == null ) arrivalRates = new double[ r.length ];
        arrivalRates = r;
    }

    public void setTimeWindow( long window ) {
        timeWindow = window;
    }

    /**
     * Kruskal algorithm, to generate the minimum spanning tree according to the edge weights of the join graph.
     */
    private void computeMinSpanningTree() {

        // flags[v] is 0 while v belongs to no fragment, otherwise the label of its fragment;
        // flagindex hands out fresh labels starting at 1.
        int[] flags = new int[ numNodes ];
        int flagindex = 0;
        
        for ( int i = 0; i < numNodes; i++ )
        //set up the flag for each nodes. 0 means not connected
        {
            flags[ i ] = 0;
        }

        double minweight = 0;
        int minindex = 0;
        // Each pass scans for the lightest remaining edge (strict <, so the earliest edge wins a
        // tie) and removes it, which is O(E²) work in all.
        while ( edges.size() > 0 )
        {
            minweight = ((Edge) edges.get( 0 )).getWeight();
            minindex = 0;
            for ( int k = 1; k < edges.size(); k++ )
            {
                if ( ((Edge) edges.get( k )).getWeight() < minweight )
                {
                    minindex = k;
                    minweight = ((Edge) edges.get( k )).getWeight();
                }
            }
            Edge minEdge = (Edge) edges.remove( minindex );

            // Both ends unlabelled starts a new fragment; exactly one end unlabelled adds that end
            // to the other's fragment.
            if ( flags[ minEdge.getv1() ] == 0 && flags[ minEdge.getv2() ] == 0 ) {
                minSpanningEdges.add( minEdge );
                flagindex++;
                flags[ minEdge.getv1() ] = flagindex;
                flags[ minEdge.getv2() ] = flagindex;
            } else if ( flags[ minEdge.getv1() ] == 0 && flags[ minEdge.getv2() ] != 0 ) {
                minSpanningEdges.add( minEdge );
                flags[ minEdge.getv1() ] = flags[ minEdge.getv2() ];

            } else if ( flags[ minEdge.getv1() ] != 0 && flags[ minEdge.getv2() ] == 0 ) {
                minSpanningEdges.add( minEdge );
                flags[ minEdge.getv2() ] = flags[ minEdge.getv1() ];

            } else {
                // Both ends already share a fragment, so the edge would close a cycle and is
                // dropped.
                if ( flags[ minEdge.getv1() ] == flags[ minEdge.getv2() ] ) {
                    continue;
                }

                else {
                    // The ends lie in different fragments, so both are relabelled to one fresh
                    // label: fragments 1={0,1} and 2={2,3} joined by edge 1-2 all become 3.
                    minSpanningEdges.add( minEdge );
                    flagindex++;
                    int flag1 = flags[ minEdge.getv1() ], flag2 = flags[ minEdge.getv2() ];
                    for ( int m = 0; m < numNodes; m++ ) {
                        if ( flags[ m ] == flag1 ) {
                            flags[ m ] = flagindex;
                        } else if ( flags[ m ] == flag2 ) {
                            flags[ m ] = flagindex;
                        }
                    }
                }
            }
        }
        setupMinJoinMatrix();
    }

    private void setupMinJoinMatrix() {
        minJoinMatrix = new int[ numNodes ][ numNodes ];
        for ( int i = 0; i < numNodes; i++ ) {
            for ( int k = 0; k < numNodes; k++ ) {
                minJoinMatrix[ i ][ k ] = 0;
            }
        }

        for ( int i = 0; i < minSpanningEdges.size(); i++ ) {
            int v1 = ((Edge) minSpanningEdges.get( i )).getv1();
            int v2 = ((Edge) minSpanningEdges.get( i )).getv2();
            minJoinMatrix[ v1 ][ v2 ] = 1;
            minJoinMatrix[ v2 ][ v1 ] = 1;
        }
    }

    //find one join order. index is the input node index that starts the order.
    public int[] computeIthJoinOrder( int index ) {
        // The start input is not part of the order, so the order holds numNodes-1 entries.
        int order[] = new int[ numNodes - 1 ];
        int visited[] = new int[ numNodes ];
        for ( int i = 0; i < visited.length; i++ ) {
            visited[ i ] = 0;
        }
        // Marking the root first keeps the depth-first walk from coming back to it.
        visited[ index ] = 1; // mark node index as visited

        RootedTreeNode rootNode = generateRootedTree( index, visited );
        // now we need to apply ik_algorithm
        applyIKAlgorithm( rootNode );

        // After applyIKAlgorithm each node from the root down has one child, so following the
        // first child numNodes-1 times lists every other input; this needs the tree to reach all
        // inputs.
        for ( int i = 0; i < numNodes - 1; i++ ) {
            RootedTreeNode cnode = (RootedTreeNode) rootNode.getChildren().get( 0 );
            order[ i ] = cnode.getNodeIndex();
            rootNode = cnode;
        }
        return order;
    }

    private RootedTreeNode generateRootedTree( int index, int visited[] ) {
        RootedTreeNode root = new RootedTreeNode( index );
        for ( int i = 0; i < numNodes; i++ ) {
            // A node is marked visited before the recursion, so each input appears once in the
            // rooted tree.
            if ( ( this.minJoinMatrix[ index ][ i ] == 1 ) && ( visited[ i ] == 0 ) ) {
                visited[ i ] = 1;
                RootedTreeNode child = generateRootedTree( i, visited );
                double selectivity = selectivities[ index ][ i ];
                double rate = arrivalRates[ i ];
                // Both values are the expected matches per arriving tuple: selectivity times rate
                // times window/1000, e.g. 0.1 × 50 × 2000/1000 = 10, giving rank (10-1)/10 = 0.9.
                // The root receives none of these values.
                double cvalue = selectivity * rate * timeWindow / 1000;
                double tvalue = selectivity * rate * timeWindow / 1000;
                double rank = ( tvalue - 1 ) / cvalue;
                child.setCValue( cvalue );
                child.setTValue( tvalue );
                child.setRank( rank );
                child.setParent( root );
                root.addChild( child );
            }
        }

        return root;
    }

    private void applyIKAlgorithm( RootedTreeNode rootNode ) {
        //merge branches for root; the sub-branches are ordered along the way
        mergeBranches( rootNode );
    }

    private void mergeBranches( RootedTreeNode rootNode ) {
        // Each child branch is first turned into a chain whose glued runs are marked as tail
        // nodes; the loop then appends the lowest-ranked pending segment to the end of the chain
        // built so far.
        RootedTreeNode cnodes[] = new RootedTreeNode[ rootNode.getChildren().size() ];
        for ( int i = 0; i < rootNode.getChildren().size(); i++ ) {
            cnodes[ i ] = (RootedTreeNode) rootNode.getChildren().get( i );
            orderOneBranch( cnodes[ i ] );
        }
        RootedTreeNode currentNode = rootNode;
        while ( !allSorted( cnodes ) ) {
            int index = getIndexWithLowestRank( cnodes );
            // Clearing before adding cuts the old link from the current end to the rest of its own
            // branch, whose next head is already held in cnodes.
            currentNode.getChildren().clear();
            currentNode.addChild( cnodes[ index ] );
            cnodes[ index ].setParent( currentNode );
            currentNode = cnodes[ index ];
            if ( currentNode.getChildren().size() == 0 ) cnodes[ index ] = null;
            if ( currentNode.getChildren().size() > 1 ) System.out
                    .println( "Error!! Something is wrong. The node cannot have more than one children node!" );

            // Children marked tail were glued to the node before them and must stay directly
            // behind it, so they are skipped; the first non-tail child becomes that branch's next
            // pending segment.
            while ( currentNode.getChildren().size() == 1 ) {
                RootedTreeNode tempnode = (RootedTreeNode) currentNode.getChildren().get( 0 );
                if ( tempnode.isTailNode() == false ) {
                    cnodes[ index ] = tempnode;
                    break;
                } else {
                    currentNode = tempnode;
                }
            }
            // A null slot marks the branch as used up; the outer loop ends once every slot is
            // null.
            if ( currentNode.isTailNode() && currentNode.getChildren().size() == 0 ) cnodes[ index ] = null;
        }
    }

    private void orderOneBranch( RootedTreeNode startnode ) {
        if ( startnode.getChildren().size() == 0 ) return;
        else if ( startnode.getChildren().size() > 1 ) mergeBranches( startnode );
        RootedTreeNode cnode = (RootedTreeNode) startnode.getChildren().get( 0 );
        // A child ranked lower than its parent is glued to it: cost c1 + t1·c2, factor t1·t2, rank
        // (t-1)/c, stored on both. Example: parent c=t=10 (rank 0.9), child c=t=0.5 (rank -1) give
        // c=15, t=5, rank 4/15 ≈ 0.27.
        if ( cnode.getRank() < startnode.getRank() )
        // merge two nodes into one
        {
            cnode.setAsTailNode();
            double cvalue = startnode.getCValue() + startnode.getTValue() * cnode.getCValue();
            double tvalue = startnode.getTValue() * cnode.getTValue();
            double rank = ( tvalue - 1 ) / cvalue;
            //set the values
            startnode.setCValue( cvalue );
            startnode.setTValue( tvalue );
            startnode.setRank( rank );
            cnode.setCValue( cvalue );
            cnode.setTValue( tvalue );
            cnode.setRank( rank );
        }
        // The recursion continues from the child, which now carries the combined values, so
        // further lower-ranked nodes extend the same glued run.
        orderOneBranch( cnode );
    }

    /**
     * An empty array counts as sorted, so a root with no children is left unchanged.
     */
    private boolean allSorted( RootedTreeNode[] nodes ) {
        for ( int i = 0; i < nodes.length; i++ ) {
            if ( nodes[ i ] != null ) return false;
        }
        return true;
    }

    private int getIndexWithLowestRank( RootedTreeNode[] nodes ) {
        int minindex = -1;
        double minrank = Double.MAX_VALUE;
        for ( int i = 0; i < nodes.length; i++ ) {
            // Strict < keeps the lowest index when ranks tie.
            if ( nodes[ i ] != null ) if ( nodes[ i ].getRank() < minrank ) {
                minindex = i;
                minrank = nodes[ i ].getRank();
            }
        }
        return minindex;
    }

    public double[][] getSelectivities() {
        return this.selectivities;
    }

    public double[] getArrivalRates() {
        return this.arrivalRates;
    }

    public long getTimeWindow() {
        return this.timeWindow;
    }

    public boolean getUseCartesianProductStatus() {
        return this.useCartesianProductStatus;
    }

    // generate the matrix storing selectivities between adjacent inputs in probe sequences.
    public double[][] computeProbeSelectivityMatrix( int probeOrders[][] ) {
        // Row i is input i's probe sequence; column j holds s[i][p_j] times s[p_j][p_k] for each
        // earlier p_k. Example: order [2,1] for input 0 gives [s[0][2], s[0][1]·s[1][2]].
        double probeSelectivityMatrix[][] = new double[ numNodes ][ numNodes - 1 ];

        for ( int i = 0; i < numNodes; i++ ) {
            int index0 = probeOrders[ i ][ 0 ];
            probeSelectivityMatrix[ i ][ 0 ] = selectivities[ i ][ index0 ];
            
            for ( int j = 1; j < numNodes - 1; j++ )// for each later position in the probe order
            {
                int indexj = probeOrders[ i ][ j ];
                probeSelectivityMatrix[ i ][ j ] = selectivities[ i ][ indexj ];
                for ( int k = 0; k < j; k++ ) {
                    int indexk = probeOrders[ i ][ k ];
                    probeSelectivityMatrix[ i ][ j ] *= selectivities[ indexj ][ indexk ];
                }
            }
        }
        return probeSelectivityMatrix;
    }

    /**
     * Row i is the order rooted at input i.
     */
    public int[][] generateJoinOrders() {
        int joinorders[][] = new int[ numNodes ][ numNodes - 1 ];
        for ( int i = 0; i < numNodes; i++ ) {
            joinorders[ i ] = this.computeIthJoinOrder( i );
        }
        return joinorders;
    }

}
