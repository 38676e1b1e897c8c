/*
 * Declares a graph of vertices joined by valued edges, with adding, lookup by endpoints or by
 * label, per-vertex edge and neighbor queries, counting, printing and removal. addEdge and getEdge
 * may throw JoinGraphException, and getVertices and getEdges hand back raw Enumerations rather
 * than typed collections.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.classes.exceptions.JoinGraphException;

import java.util.Enumeration;
import java.util.Vector;

public interface JoinGraph {
    public Enumeration getVertices();

    public Enumeration getEdges();

    public void addVertex(Vertex _sourceNode);

    public void addEdge(Vertex _sourceA, Vertex _sourceB, double _value)
            throws JoinGraphException;

    public boolean hasEdge(Vertex _sourceA, Vertex _sourceB);

    public Edge getEdge(Vertex _sourceA, Vertex _sourceB)
            throws JoinGraphException;

    public int getVerticesCount();

    public void print();

    public Vector<Edge> getEdges(Vertex _source);

    public Vector<Vertex> getNeighbors(Vertex _source);

    public void removeAllEdges();

    public void removeAllVertex();

    public Vertex getVertex(String _label);

    public Vector removeVertex(Vertex _vertex);

    public void removeEdge(Edge _edge);
}
