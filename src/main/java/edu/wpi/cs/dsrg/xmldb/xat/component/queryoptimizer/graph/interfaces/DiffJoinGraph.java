/*
 * Declares a join graph that, besides its own vertices and edges, keeps a second "diff" set whose
 * vertices are themselves join graphs, with adding, edge lookup, neighbor queries, counting and
 * printing mirroring those of JoinGraph.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.interfaces;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.classes.exceptions.JoinGraphException;

import java.util.Enumeration;
import java.util.Vector;

public interface DiffJoinGraph extends JoinGraph {
    public Enumeration getDiffVertices();

    public Enumeration getDiffEdges();

    public void addDiffVertex(JoinGraph _vertex);

    public void addDiffEdge(JoinGraph _vertexA, JoinGraph _vertexB,
            double _value) throws JoinGraphException;

    public Edge getDiffEdge(JoinGraph _vertexA, JoinGraph _vertexB)
            throws JoinGraphException;

    public int getDiffVerticesCount();

    public void printDiff();

    public Vector<Edge> getDiffEdges(JoinGraph _source);

    public Vector<Vertex> getNeighbors(JoinGraph _source);
}
