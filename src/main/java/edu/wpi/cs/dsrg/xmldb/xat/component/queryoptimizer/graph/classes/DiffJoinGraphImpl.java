package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.classes;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.classes.exceptions.JoinGraphException;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.DiffJoinGraph;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.Edge;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.JoinGraph;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces.Vertex;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Java Class: DiffJoinGraphImpl
 */
public class DiffJoinGraphImpl implements DiffJoinGraph {

    /**
     * Method: removeVertex
     * @param vertex
     * @return Vector
     */
    public Vector removeVertex(Vertex vertex) {
        // Nothing is removed, and callers get null rather than an empty Vector, so they must check
        // for null before iterating.
        return null;
    }

    /**
     * Method: removeEdge
     * @param edge
     */
    public void removeEdge(Edge edge) {}

    public DiffJoinGraphImpl() {}

    /**
     * Method: getVertex
     * @param _label
     * @return
     */
    public Vertex getVertex(String _label) {
		return null;
	}


    /**
     * Method: addEdge
     * @param _start
     * @param _end
     * @param _value
     * @throws JoinGraphException
     */
    public void addEdge( Vertex _start, Vertex _end, double _value ) throws JoinGraphException {

	}

	/**
	 * Method: addVertex
	 * @param _node
	 */
	public void addVertex(Vertex _node) {

	}

    /**
     * Method: getEdge
     * @param _start
     * @param _end
     * @return Edge
     * @throws JoinGraphException
     */
    public Edge getEdge(Vertex _start, Vertex _end) throws JoinGraphException {
		return null;
	}

    /**
     * Method: getVertices
     * @return Enumeration
     */
    public Enumeration getVertices() {
		// Gives null, not an empty Enumeration, so a loop that calls hasMoreElements on the result
		// needs a null check first.
		return null;
	}

	/**
	 * Method: getEdges
	 * @return Enumeration
	 */
	public Enumeration getEdges() {
		return null;
	}

    /**
     * Method: getVerticesCount
     * @return int
     */
    public int getVerticesCount() {
		// Stays zero whatever was passed to addVertex, because addVertex keeps nothing.
		return 0;
	}

    /**
     * Method: getEdges
     * @param _node
     * @return  Vector
     */
      public Vector<Edge> getEdges(Vertex _node) {
      	return null;
      }

      /**
       * Method: getNeighbors
       * @param _node
       * @return Vector
       */
      public Vector<Vertex> getNeighbors(Vertex _node) {
        return null;
      }


    /**
     * Method: print
     */
    public void print() {

	}

    /**
     * Method: removeAllEdges
     */
        public void removeAllEdges() {
		return;
	}

    /**
     * Method: removeAllVertex
     */
    public void removeAllVertex() {
		return;
	}

    /**
     * Method: hasEdge
     * @param _start
     * @param _end
     * @return boolean
     */
    public boolean hasEdge(Vertex _start, Vertex _end) {
        // Always false, so code that adds only missing edges will call addEdge for every pair
        // here.
        return false;
    }

    /**
     * Method: addDiffEdge
     * @param _start
     * @param _end
     * @param _value
     * @throws JoinGraphException
     */
    public void addDiffEdge( JoinGraph _start, JoinGraph _end, double _value ) throws JoinGraphException {

  }

    /**
     * Method: addDiffVertex
     * @param _Jnode
     */
      public void addDiffVertex(JoinGraph _Jnode) {

  }

    /**
     * Method: getDiffEdge
     * @param _start
     * @param _end
     * @return Edge
     * @throws JoinGraphException
     */
      public Edge getDiffEdge(JoinGraph _start, JoinGraph _end) throws JoinGraphException {
    // Never throws the declared JoinGraphException. A missing edge shows only as null.
    return null;
  }

    /**
     * Method: getDiffEdges
     * @return Enumeration
     */
      public Enumeration getDiffEdges() {
    return null;
  }

    /**
     * Method: getDiffEdges
     * @param _Jnode
     * @return Vector
     */
        public Vector<Edge> getDiffEdges(JoinGraph _Jnode) {
    return null;
  }

    /**
     * Method: getDiffVertices
     * @return Enumeration
     */
      public Enumeration getDiffVertices() {
    return null;
  }

    /**
     * Method: getDiffVerticesCount
     * @return int
     */
      public int getDiffVerticesCount() {
    // Stays zero whatever was passed to addDiffVertex, because it stores nothing.
    return 0;
  }

    /**
     * Method: getNeighbors
     * @param _node
     * @return Vector
     */
        public Vector<Vertex> getNeighbors(JoinGraph _node) {
    return null;
  }

    /**
     * Method: printDiff
     */
        public void printDiff() {

  }

} // end of DiffJoinGraphImpl
