/*
 * Serializable plain record of one decision tree node, with public fields for an attribute test, a
 * bucket range, a route, and integer lists of children and parents.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution;

import java.io.Serializable;
import java.util.ArrayList;

public class DecisionTreeNode implements Serializable {

    public int id;
    public int attr_idx;
    public String attr_name = "";
    public boolean is_bucket_value;
    public int bucket_range_start;
    public int bucket_range_end;
    public String operation = "";
    public int route_id;
    public String test_value;
    public ArrayList<Integer> children = new ArrayList<>();
    public ArrayList<Integer> parents = new ArrayList<>();
}
