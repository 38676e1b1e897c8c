/*
 * Stand-in for the Diva graph library, which no registry serves: only what this project calls.
 */
package diva.graph.layout;

import diva.graph.basic.BasicLayoutTarget;
import diva.graph.modular.BasicEdge;
import diva.graph.modular.BasicGraph;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * Lays a directed graph out in levels: a node's level is the length of the longest edge path
 * reaching it, nodes no edge reaches are on level 0 at the bottom, and every edge points upwards.
 * Within a level, nodes are ordered by the mean position of the nodes their edges come from, and
 * levels and nodes are spread evenly over the pane.
 */
public class LevelLayout implements GlobalLayout {
    private final BasicLayoutTarget target;

    public LevelLayout(BasicLayoutTarget target) {
        this.target = target;
    }

    public void layout(Object composite) {
        LinkedHashSet nodes = new LinkedHashSet();
        for (Iterator it = ((BasicGraph) composite).nodes(); it.hasNext();) {
            nodes.add(it.next());
        }
        HashMap preds = new HashMap();
        HashMap succs = new HashMap();
        HashMap indegree = new HashMap();
        for (Iterator it = nodes.iterator(); it.hasNext();) {
            Object n = it.next();
            preds.put(n, new ArrayList());
            succs.put(n, new ArrayList());
            indegree.put(n, Integer.valueOf(0));
        }
        for (Iterator it = target.getGraphModel().getEdges(); it.hasNext();) {
            BasicEdge e = (BasicEdge) it.next();
            if (!nodes.contains(e.getTail()) || !nodes.contains(e.getHead()) || e.getTail() == e.getHead()) {
                continue;
            }
            ((ArrayList) succs.get(e.getTail())).add(e.getHead());
            ((ArrayList) preds.get(e.getHead())).add(e.getTail());
            indegree.put(e.getHead(), Integer.valueOf(((Integer) indegree.get(e.getHead())).intValue() + 1));
        }

        // Longest path levels, in topological order; nodes on a cycle stay where the walk leaves them.
        HashMap level = new HashMap();
        ArrayList ready = new ArrayList();
        for (Iterator it = nodes.iterator(); it.hasNext();) {
            Object n = it.next();
            level.put(n, Integer.valueOf(0));
            if (((Integer) indegree.get(n)).intValue() == 0) {
                ready.add(n);
            }
        }
        while (!ready.isEmpty()) {
            Object n = ready.remove(0);
            int l = ((Integer) level.get(n)).intValue();
            for (Iterator it = ((ArrayList) succs.get(n)).iterator(); it.hasNext();) {
                Object s = it.next();
                if (((Integer) level.get(s)).intValue() < l + 1) {
                    level.put(s, Integer.valueOf(l + 1));
                }
                int d = ((Integer) indegree.get(s)).intValue() - 1;
                indegree.put(s, Integer.valueOf(d));
                if (d == 0) {
                    ready.add(s);
                }
            }
        }
        int levels = 0;
        for (Iterator it = nodes.iterator(); it.hasNext();) {
            levels = Math.max(levels, ((Integer) level.get(it.next())).intValue() + 1);
        }
        ArrayList[] rows = new ArrayList[levels];
        for (int i = 0; i < levels; i++) {
            rows[i] = new ArrayList();
        }
        for (Iterator it = nodes.iterator(); it.hasNext();) {
            Object n = it.next();
            rows[((Integer) level.get(n)).intValue()].add(n);
        }

        // Order each level by the mean place of the nodes below that point into it.
        HashMap place = new HashMap();
        for (int i = 0; i < levels; i++) {
            final HashMap key = new HashMap();
            for (int j = 0; j < rows[i].size(); j++) {
                Object n = rows[i].get(j);
                double sum = 0;
                int count = 0;
                for (Iterator it = ((ArrayList) preds.get(n)).iterator(); it.hasNext();) {
                    Double p = (Double) place.get(it.next());
                    if (p != null) {
                        sum += p.doubleValue();
                        count++;
                    }
                }
                key.put(n, Double.valueOf(count == 0 ? (j + 1.0) / (rows[i].size() + 1.0) : sum / count));
            }
            rows[i].sort((a, b) -> Double.compare(((Double) key.get(a)).doubleValue(), ((Double) key.get(b)).doubleValue()));
            for (int j = 0; j < rows[i].size(); j++) {
                place.put(rows[i].get(j), Double.valueOf((j + 1.0) / (rows[i].size() + 1.0)));
            }
        }

        Dimension size = target.getViewportSize();
        double rowHeight = levels == 0 ? 0 : size.getHeight() / levels;
        for (int i = 0; i < levels; i++) {
            double y = size.getHeight() - (i + 0.5) * rowHeight;
            for (int j = 0; j < rows[i].size(); j++) {
                Object n = rows[i].get(j);
                target.placeNode(n, ((Double) place.get(n)).doubleValue() * size.getWidth(), y);
            }
        }
        target.refresh();
    }
}
