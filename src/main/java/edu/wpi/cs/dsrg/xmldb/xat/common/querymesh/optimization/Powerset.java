/*
 * Builds the power set of a JSetL set by posting the constraint that r is a subset of s and
 * collecting the solutions for r with setof.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.optimization;

import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.optimization.JSetL.Failure;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.optimization.JSetL.Set;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.optimization.JSetL.SolverClass;

import java.io.IOException;

class Powerset {
  public static Set powerset(Set s)
    throws IOException,Failure {

    Set r = new Set();
    SolverClass sc = new SolverClass();
    sc.add(r.subset(s));
    return sc.setof(r);
  }

  public static void main(String[] args) throws IOException,Failure {
    // Seven elements give 2^7 = 128 subsets in the printed power set.
    int[] s_elems = {1, 2, 3, 4, 5, 6, 7};
    Set s = new Set(s_elems);
    Set ps = new Set("powerset",powerset(s));
    ps.output();
    System.out.println();
  }
}
