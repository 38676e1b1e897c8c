/*
 * Stores a join graph in two hash tables: vertices keyed by label, and edges keyed by
 * "startLabel:endLabel". fetchEdge tries both key orders, so lookups treat edges as undirected,
 * while addEdge stores each edge under the order it was given. The edge-list, neighbour and
 * removal methods scan the edges and compare endpoints by label. Two vertex objects with the same
 * label therefore count as one vertex.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.classes;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.classes.exceptions.JoinGraphException;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.Edge;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.JoinGraph;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.Vertex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Java Class: JoinGraphImpl
 */
public class JoinGraphImpl implements JoinGraph {

	/**
	 * Maps a key such as "A:B" (start label, colon, end label) to its EdgeImpl.
	 */
	Hashtable edges = new Hashtable();
	Hashtable vertices = new Hashtable();

    /**
     * Method: getVertex
     * @param _label label of vertex
     * @return Vertex
     */
    public Vertex getVertex(String _label) {
		return (Vertex) vertices.get(_label);
	}

	/**
	 * Method: fetchEdge
	 * @param _start
	 * @param _end
	 * @return Object
	**/
	private Object fetchEdge(Vertex _start, Vertex _end) {
	    // Tries the given order first, then the reverse, so fetchEdge(B, A) finds an edge stored
	    // as "A:B". It returns null if neither key exists.
	    Object edgeObject  = edges.get(_start.getLabel() + ":" + _end.getLabel());
	    if ( edgeObject != null ) {
            return  edgeObject;
        } else {
	        return edges.get( _end.getLabel() + ":" + _start.getLabel());
        }
    }

	/**
	 * Method: addVertex
	 * @param _node
	**/
	public void addVertex(Vertex _node) {
		// Hashtable.put replaces any vertex already stored under the same label.
		vertices.put(_node.getLabel(), _node);
	}

    public void removeAllEdges() {
        // A new table replaces the old one, so enumerations taken earlier from getEdges still walk
        // the old edges.
        edges = new Hashtable();
    }

	/**
	 * Method: addEdge
	 * @param _start
	 * @param _end
	 * @param _value
	**/
	public void addEdge( Vertex _start, Vertex _end, double _value ) throws JoinGraphException {
		// Self-edges are refused by label, even when the two Vertex objects are different.
		if ( _start.getLabel().compareTo( _end.getLabel()) == 0 ) {
			JoinGraphException e = new JoinGraphException( " Start Vertex and End Vertex have same label");
			throw e;
	    }
	    EdgeImpl newEdge = new EdgeImpl( _start, _end, _value);
	    String key = _start.getLabel() + ":" + _end.getLabel();
	    // Only the exact start:end key is checked here. Calling addEdge(A, B) twice keeps the
	    // first edge and prints "ERROR:A:B" instead of throwing.
	    if ( edges.get( key) == null ) { // edge doesnt exist
	        edges.put( key, newEdge);
	    } else {
	            System.out.println("ERROR:" + _start.getLabel() + ":" + _end.getLabel());
	    }
    }

	/**
	 * Method: hasEdge
	 * @param _start
	 * @param _end
	 * @return boolean
	 */
	public boolean hasEdge(Vertex _start, Vertex _end) {
		// Returns true when an edge is stored under either "A:B" or "B:A".
		Edge edge = (Edge) fetchEdge( _start, _end);
		if ( edge == null ) {
			edge = (Edge) fetchEdge( _end, _start);
			if (edge == null)
				return false;
			else
				return true;
		} else
			return true;
	}

    /**
	 * Method: getEdge
	 * @param _start
	 * @param _end
	 * @return Edge
	 */
	public Edge getEdge(Vertex _start, Vertex _end) throws JoinGraphException {
		// Uses the same two-order lookup as hasEdge, but a missing edge raises JoinGraphException
		// instead of returning false.
		Edge edge = (Edge) fetchEdge( _start, _end);
		if ( edge == null ) {
			edge = (Edge) fetchEdge( _end, _start);
			if ( edge == null ) {
			JoinGraphException e = new JoinGraphException( "No edge between Start Vertex" +  _start.getLabel() + "and End " + _end.getLabel() + " Vertex" );
			throw e;
			}
			else
				return edge;
		} else
			return edge;
	}

	/**
	 * Method: getVertices
	 * @return Enumeration
	 */
	public Enumeration getVertices() {
		return vertices.elements();
	}

	/**
	 * Method: getEdges
	 * @return Enumeration
	 */
	public Enumeration getEdges() {
		return edges.elements();
	}

	/**
	* Method: getVerticesCount
	* @return int
	 */
	public int getVerticesCount() {
		return vertices.size();
	}


	/**
	 * Method: print
	 */
	public void print() {
		System.out.println ( "\n**** Join Graph ****" );
		System.out.println ( " Vertices:");
		Enumeration vertexEnum = getVertices();
		while ( vertexEnum.hasMoreElements() ) {
         Vertex tempVertex = (Vertex) vertexEnum.nextElement();
		 tempVertex.print();
		}
		System.out.println (" Edges:");
		Enumeration edgeEnum = getEdges();
		while ( edgeEnum.hasMoreElements() ) {
		 Edge tempEdge = (Edge) edgeEnum.nextElement();
		 tempEdge.print();
		}
		System.out.println ("**** ****");
	}

    /**
     * Method: getEdges
     * @param _node
     * @return Vector
     */
	public Vector<Edge> getEdges(Vertex _node) {
		final Vector<Edge> result = new Vector();
		final Enumeration allEdges = edges.elements();
        while (allEdges.hasMoreElements() ) {
            final Edge nextEdge = (Edge) allEdges.nextElement();
            // Keeps each edge that has the node's label at either end, so the cost grows with the
            // total number of edges.
            if ( nextEdge.getVertexA().getLabel().compareTo(_node.getLabel()) == 0 || nextEdge.getVertexB().getLabel().compareTo(_node.getLabel()) == 0  )
                result.add(nextEdge);
        }
		return result;
	}

    /**
     * Method: getNeighbors
     * @param _current
     * @return Vector
     */
    public Vector<Vertex> getNeighbors(Vertex _current) {
		final Vector<Edge> connectedEdges = getEdges(_current);
		final Vector<Vertex> result = new Vector();
		final String currentLabel = _current.getLabel();
		int i;
		if ( connectedEdges != null ) {
			for (i = 0; i < connectedEdges.size(); i++) {
			    final Vertex a = connectedEdges.get(i).getVertexA();
			    final Vertex b = connectedEdges.get(i).getVertexB();
				// Takes whichever endpoint is not the current vertex. For edges "A:B" and "C:A",
				// the neighbours of A are B and C.
				if ( a.getLabel().compareTo( currentLabel ) != 0 ) {
					result.add( a );
				} else {
					result.add( b  );
				}
			}
			return result;
		}
		return  null;
	}

    /**
     * Method: removeAllVertex
     */
    public void removeAllVertex() {
        // Clears the edges as well as the vertices, so no edge is left that names a removed
        // vertex.
        removeAllEdges();
        vertices = new Hashtable();
    }

    /**
     * Method: removeEdge
     * @param edge
     */
    public void removeEdge(Edge edge){
        final Vertex _start = edge.getVertexA();
        final Vertex _end = edge.getVertexB();
        Edge edgeTemp = (Edge) fetchEdge( _start, _end);
		// Removes the edge under whichever key order it was stored, so an Edge(B, A) removes a
		// stored "A:B".
		if ( edgeTemp == null ) {
		    edgeTemp = (Edge) fetchEdge( _end, _start);
		    edges.remove( _end.getLabel() + ":" + _start.getLabel() );
		} else {
		    if ( edges.remove( _start.getLabel() + ":" + _end.getLabel()) == null )
		        edges.remove( _end.getLabel() + ":" + _start.getLabel() );
        }
    }

    /**
     * Method: removeVertex
     * @param vertex
     * @return Vector
     */
    public Vector removeVertex(Vertex vertex) {
        // This local Vector hides the edges field. It collects the incident edges before any
        // removal, so the loop does not run over a table that is changing.
        final Vector edges = getEdges(vertex);
        for ( int  i=0; i< edges.size(); i++ ) {
            removeEdge( (Edge) edges.get(i) );
        }
        // Returns the removed incident edges, which is an empty Vector if the vertex had none.
        vertices.remove( vertex.getLabel() );
        return edges;
    }
}
