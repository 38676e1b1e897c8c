package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.algorithms;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.experiments.Experiment_1;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.JoinGraph;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.Vertex;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.CombinedRankedNodeImpl;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.RankedRootedTreeNodeImpl;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.interfaces.RankedRootedTreeNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.interfaces.RootedTreeNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.source.interfaces.Source;

import java.io.BufferedWriter;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Algorithm for determining the optimal subtree ordering of streams at each level.
 * IK algorithm implementing <b>order</b> function and its helper functions
 * @see JoinGraph
 */
public class IKAlgorithm {

    /**
     * isChain
     * Helper function determines if current node is part of a chain or not
     * @param _current Current tree node
     * @return true if is a chain, otherwise returns false
     */
    public static boolean isChain(RootedTreeNode _current) {

        // check 1st entry condition: must be more than 1 child or not
        if( _current.chidrenCount() > 1 )
            return false;

        // check 2nd entry condition: must be no children
        if( _current.chidrenCount() == 0 )
            return true;

        // if there is only 1 children... we call it recursively by passing the child node
        return isChain( (RootedTreeNode) _current.getChild( 0 ) );
    }

    /**
     * isSortedChain
     * Helper function determines if current node is part of a sorted chain based on IK algorithm
     * @param _current Current tree node
     * @return true if is a sorted chain, otherwise returns false
     */
    public static boolean isSortedChain(RankedRootedTreeNode _current) {

        // check 1st entry condition: test for isChain()
        if( isChain( _current ) ) {
            // check 2nd entry condition: the node can be a leaf node
            if( _current.chidrenCount() == 0 )
                return true;
            // check 3rd entry condition: test for rank lower than its child
            RankedRootedTreeNode child = (RankedRootedTreeNode) _current.getChild( 0 );
            // Equal ranks count as sorted; ranks that never fall down the chain make a
            // sorted chain.
            if( _current.getRank() <= child.getRank() )
                return isSortedChain( child );
            else
                return false;
        } else {
            return false;
        }
    }

    /**
     * Helper function used by order wedge - find the node with cheapest rank
     */
    public static int cheapestRankedNode(Vector<RootedTreeNode> _set) {
        // A strict less-than keeps the first index on ties. An empty set also returns 0, so
        // callers must pass at least one node.
        double cheapestRank = Double.MAX_VALUE;
        int index = 0;
        for(int i = 0; i < _set.size(); i++)
            if( ((RankedRootedTreeNode)_set.get( i )).getRank() < cheapestRank ) {
                index = i;
                cheapestRank = ((RankedRootedTreeNode)_set.get( i )).getRank();
            }
        return index;
    }

    /**
     * OrderWedge
     * The wedge ordering in IK algorithm
     */
    public static RankedRootedTreeNode orderWedge(Vector<RootedTreeNode> _set, RankedRootedTreeNode _parent) {

        // check entry condition: set == singleton
        if( _set.size() == 1 ) {
            // The last remaining node drops its own children and becomes the only child of
            // _parent, so it ends up as the leaf of the rebuilt chain.
            _set.get( 0 ).removeAllChildren();
            _set.get( 0 ).setParentNode( _parent );
            _parent.removeAllChildren();
            _parent.addChild( _set.get( 0 ) );
            return _parent;
        } else {
            // find the next cheapest ranked node
            int index = cheapestRankedNode( _set );
            // Removing the cheapest node before recursing shrinks the set by one per call. Each
            // later node hangs below the previous cheapest. Example: ranks {0.5, 0.2, 0.9} under P
            // give P -> 0.2 -> 0.5 -> 0.9.
            RankedRootedTreeNode nextCheapest = (RankedRootedTreeNode) _set.get( index );
            _set.remove( index );

            // recursively find all the cheaper rank node
            nextCheapest = orderWedge( _set, nextCheapest );

            // adjust the parent and child of the current tree node
            nextCheapest.setParentNode( _parent );
            // All former children of _parent are replaced, so the whole wedge becomes one chain
            // below it.
            _parent.removeAllChildren();
            _parent.addChild( nextCheapest );

            // return parent
            return _parent;
        }    
    }

    /**
     * OrderChain
     * The chain ordering in IK algorithm - 1st call must directly after isChain()
     * @param _current Current rooted tree node for ordering
     */
    public static RankedRootedTreeNode orderChain(RankedRootedTreeNode _current) {

        // check 1st entry condition: test for isSortedChain()
        if( !isSortedChain( _current ) ) {

            // check 2nd entry condition: if there are 0 children
            if( _current.chidrenCount() == 0 ) {
                _current.removeAllChildren();
                return _current;
            }

            // Only child 0 is read, so _current must be a chain (see isChain).
            RankedRootedTreeNode child = (RankedRootedTreeNode) _current.getChild( 0 );

            // we check if there is a child with lower rank
            if( child.getRank() < _current.getRank() ) {                            
                // create a combined node using _current and child
                CombinedRankedNodeImpl combinedNode = new CombinedRankedNodeImpl( _current, child );
                // The combined node takes over the grandchild. Clearing the child's children
                // afterwards leaves the grandchild reachable only through the combined node.
                if(child.getChild( 0 ) != null)
                    combinedNode.addChild( child.getChild( 0 ) );
                child.removeAllChildren();
                // recursively call orderChain() on the combined node
                if( !isSortedChain( combinedNode ) )
                    return orderChain( combinedNode );
                else
                    return combinedNode;
            } else {
                // recursively call orderChain() on the child node
                child = orderChain( child );
                // The reordered child replaces the old one. _current is checked again because the
                // child's new head may now rank below _current.
                _current.removeAllChildren();
                _current.addChild( child );
                if( !isSortedChain( _current ) )
                    return orderChain( _current );
                else
                    return _current;
            }
        }
        return _current;
    }

    /**
     * Undo the operation of orderChain
     */
    public static RankedRootedTreeNode unMergeChain(RankedRootedTreeNode _current) {

        // check 1st entry condition
        if( isChain( _current ) ) {
            // undo case: combined ranked node
            if( _current instanceof  CombinedRankedNodeImpl ) {

                // initialize the old nodes
                RankedRootedTreeNode ancestor = (RankedRootedTreeNode) _current.getParent();
                // The head goes back into the combined node's place under its ancestor, and the
                // combined node's child moves under the tail.
                RankedRootedTreeNode head = ((CombinedRankedNodeImpl)_current).getHead();
                RankedRootedTreeNode tail = ((CombinedRankedNodeImpl)_current).getTail();

                // add the head to the ancestor
                if( ancestor != null ) {
                    // The ancestor is part of a chain, so the combined node was its only child and
                    // clearing loses nothing else.
                    ancestor.removeAllChildren();
                    ancestor.addChild( head );
                }

                // add the child of the combined node to the tail
                if( tail != null && _current.getChild( 0 ) != null )
                    tail.addChild( _current.getChild( 0 ) );

                // recursively call the function on the head
                return unMergeChain( head );
            }

            // case: only have 1 child
            else if( _current.chidrenCount() > 0 ) {
                // Children are unmerged bottom-up before being reattached, so nested combined
                // nodes are all split.
                RankedRootedTreeNode child = unMergeChain( (RankedRootedTreeNode) _current.getChild( 0 ) );
                _current.removeAllChildren();
                _current.addChild( child );
                child.setParentNode( _current );

                // return the current node
                return _current;
            }
            // case: no children
            else {
                return _current;
            }
        }
        // Trees that are not chains give null; the callers cast this result directly.
        return null;
    }

    /**
     * The IK algorithm executed by every tree node that is a stream
     * @param _current Current rooted tree node
     */
    public static RankedRootedTreeNode order(RankedRootedTreeNode _current) {

        // A chain ends the recursion. Every other branch reshapes _current into a chain before
        // calling order again.
        if( isChain( _current ) ) {
            return orderChain( _current );
        } else {
            // If there is no child to the current node, we return it since there is no optimization to be carried out
            if( _current.chidrenCount() == 0 )
                return _current;

            // The operation order(P)
            Vector<RootedTreeNode> children = new Vector<RootedTreeNode>();
            // Every child subtree is ordered on its own first; both branches of the test do the
            // same call.
            for( int i=0; i<_current.chidrenCount(); i++ ) {
                if( isChain((RootedTreeNode) _current.getChild( i )) ) {
                    // apply order()
                    children.add( (order( (RankedRootedTreeNode)_current.getChild( i ) )) );
                } else {
                    // apply order()
                    children.add( order( (RankedRootedTreeNode)_current.getChild( i ) ) );
                }
            }

            // if there is only one child, reattach it to the current node
            if( children.size() == 1 ) {
                _current.removeAllChildren();
                _current.addChild( children.get( 0 ) );
                children.get( 0 ).setParentNode( _current );
            }

            // apply wedge ordering
            else {

                // get all the decendents of the children so we can find the cheapest ranked one and merge it with the parent
                Vector<RootedTreeNode> set = new Vector<RootedTreeNode>();
                // The set holds the children and all their descendants, so orderWedge flattens
                // them into one chain ordered by rank. The next order call then takes the chain
                // branch.
                set.addAll( children );
                for( int k=0; k<children.size(); k++ )
                    set.addAll( children.get( k ).getDescendants() );
                _current = orderWedge( set, _current );
            }
        }

        // recurively calling order() again
        return order( _current );
    }

    /**
     * Generates a rooted tree from a join graph
     * @param _acyclicJoinGraph Join graph to generate the rooted tree
     * @param _start Source at which the root of the rooted tree is
     * @param _current Current node for generating neighbors
     * @param _parent Parent node from the adjacent_0 visit
     */
    public static RankedRootedTreeNode generateRootedTree(JoinGraph _acyclicJoinGraph, Vertex _start, RankedRootedTreeNode _current, RankedRootedTreeNode _parent) {
        // A node with no Source keeps c and t at 0 and rank 0.
        double cValue = 0, tValue = 0;
        double rank;

        try {
            // A vertex that is not a Source fails this cast, and the catch below returns null for
            // this subtree.
            Source currentSource = (Source)_current.getVertex();
            // the start vertex case
            if (_parent == null) {
                // The root has no incoming edge, so its c value and rank are 0 and its t value
                // comes straight from the source.
                cValue = 0;
                tValue = currentSource.getValue();
                rank = 0;
            }

            // general case
            else if (currentSource != null){
                // find the cardinality, window size, and selectivity to the parent node

                double inputRate = currentSource.getCardinality();
                double windowSize = currentSource.getWindowSize();
                double selectivity = _acyclicJoinGraph.getEdge( _parent, _current ).getValue();

                // Example: cardinality 10, selectivity 0.1, window 5 give c = t = 5 and rank = (5
                // - 1) / 5 = 0.8. When c is 0 the rank is (0 - 1) / 0 = -Infinity.
                cValue = inputRate*selectivity*windowSize;
                tValue = cValue;
                rank = (tValue-1)/cValue;
            } else {
                rank = 0;
            }

            // set the appropriate values to the current tree node
            _current.setCValue(cValue);
            _current.setTValue(tValue);
            _current.setRank(rank);

            // generates neighbors
            Vector<Vertex> children = _acyclicJoinGraph.getNeighbors( _current.getVertex() );
            for(int i=0; i<children.size(); i++) {
                Vertex nextVertex = children.elementAt(i);
                // Neighbors are compared to the parent by label, so the walk never goes back up
                // its edge. In an acyclic graph this visits each vertex once.
                if(_parent==null || nextVertex.getLabel().compareTo(_parent.getLabel())!=0) {
                    // if parent is not on it
                    RankedRootedTreeNodeImpl newNode = new RankedRootedTreeNodeImpl(nextVertex);
                    newNode.setParentNode(_current);
                    // recursively add the child node to the current node using the generateRootedTree() method
                    newNode = (RankedRootedTreeNodeImpl)generateRootedTree(_acyclicJoinGraph, _start, newNode, _current);
                    _current.addChild( newNode );
                }
            }
        } catch (Exception e) {
            // Any exception thrown while building this node or its subtree makes this call return
            // null.
            e.printStackTrace();
            return null;
        }

        return _current;
    }

    /**
     * Generate optimal stream sequence for MJoin streaming queries
     * @param _acyclicJoinGraph The acyclic join graph to generate the optimal ordering from
     * @param _startStream The starting stream, anchor of the rooted tree
     * @return stream sequence for the acyclic join graph
     */
    public static RankedRootedTreeNode generateOptimalOrdering (JoinGraph _acyclicJoinGraph, Source _startStream) {

        // create a rooted tree directed from the start vertex
        RankedRootedTreeNodeImpl newNode = new RankedRootedTreeNodeImpl(_startStream);
        // The root is built with a null parent, so its rank is fixed at 0.
        newNode = (RankedRootedTreeNodeImpl) generateRootedTree(_acyclicJoinGraph, _startStream, newNode, null);

        // apply IK algorithm to optimally order it
        newNode = (RankedRootedTreeNodeImpl) order(newNode);

        // undo the merging operation in the IK agorithm
        newNode = (RankedRootedTreeNodeImpl) unMergeChain(newNode);

        // return the root
        return newNode;
    }

    /**
     * The spanning tree is built first because generateRootedTree needs an acyclic graph. Its
     * selectivities are written to _out before ordering.
     */
    public static RankedRootedTreeNode generateOptimalMJoinOrdering (JoinGraph _graph, Source _startStream, BufferedWriter _out) {

        // generate a minimum spanning tree using Kruskal's Algorithm
        JoinGraph acyclicJoinGraph = MinimumSpanningTree.kruskalAlgorithm(_graph);

        // print the join selectivities of the minimum spanning tree
        Experiment_1.printSelectivity(acyclicJoinGraph, _out);

        // generate the optimal ordering using the IK algorithm
        RankedRootedTreeNode result = generateOptimalOrdering(acyclicJoinGraph, _startStream);

        // return the result
        return result;
    }

    /**
     * Generates optimal rooted tree ordering of MJoin for each vertex of the graph based on the IK algorithm
     * @return Rooted trees with optimal ordering for each node inside the graph
     */
    public static Vector<RankedRootedTreeNode> generateOptimalMJoin(JoinGraph _graph) {

        // initializing	the result
        Vector<RankedRootedTreeNode> result = new Vector<RankedRootedTreeNode>();

        // generate a minimum spanning tree using Kruskal's Algorithm
        JoinGraph acyclicJoinGraph = MinimumSpanningTree.kruskalAlgorithm(_graph);

        // for each stream
        Enumeration enums = acyclicJoinGraph.getVertices();
        // One independent rooted tree is built and ordered per vertex, each using that vertex as
        // the start stream.
        while (enums.hasMoreElements()) {
            Source startStream = (Source) enums.nextElement();

            // create a rooted tree directed from the start vertex
            RankedRootedTreeNodeImpl newNode = new RankedRootedTreeNodeImpl(startStream);
            newNode = (RankedRootedTreeNodeImpl) generateRootedTree(acyclicJoinGraph, startStream, newNode, null);

            // apply IK algorithm to optimally order it
            newNode = (RankedRootedTreeNodeImpl) order(newNode);

            // undo the merging operation in the IK agorithm
            newNode = (RankedRootedTreeNodeImpl) unMergeChain(newNode);

            // add the result
            result.add(newNode);
        }

        // return the result
        return result;
    }
}
