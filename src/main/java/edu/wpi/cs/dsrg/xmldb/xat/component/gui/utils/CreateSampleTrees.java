/*
 * Builds small XATDag query plans for the GUI, linking DagNodes by hand from both sides, with
 * setOpChild on the parent and setParent or addParent on the child. createSampleTrees stores the
 * result of createTree1 in the shared trees array. createTree1 is the only builder that also gives
 * its operators IDs, chooses queue classes from the DATA_MODEL system property and fills the
 * queues with sample tuples. The other builders return bare shapes: a fork, a two-level tree, a
 * DAG with a shared node, a two-root DAG, and a sixteen-node chain whose operators get no IDs or
 * queues.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.DagNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.DagNodeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATDag;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATDagImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATMemoryQueueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPersistentQueueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.ProbabilisticMultiStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.ProbabilisticMultiStreamOperatorImp;

public class CreateSampleTrees {

    public CreateSampleTrees() {}

    /**
     * Writes a new tree1 into slot 0 of the shared trees field and returns that same array, not a
     * copy, so each call replaces the earlier tree for every holder of the array; createTree1 may
     * end the JVM instead of returning.
     */
    public XATDag[] createSampleTrees() {
        trees[0] = createTree1();
        return trees;
    } // End of createSampleTrees()

    protected XATDag createTree1() {
        XATDag tree1 = new XATDagImp();

        DagNode A = new DagNodeImp();
        DagNode B = new DagNodeImp();
        DagNode C = new DagNodeImp();

        tree1.setRoot(A);
        // Links are set in both directions: the parent takes the child at operand position 0, and
        // the child records its parent, giving the chain A over B over C with A as root.
        A.setOpChild(0, B);
        B.setOpChild(0, C);
        B.setParent(A);
        C.setParent(B);

        // Each operator is built around its own node; the OBJECT_ID values below number them 1 to
        // 3 from the root down.
        ProbabilisticMultiStreamOperator Aop = new ProbabilisticMultiStreamOperatorImp(A);
        ProbabilisticMultiStreamOperator Bop = new ProbabilisticMultiStreamOperatorImp(B);
        ProbabilisticMultiStreamOperator Cop = new ProbabilisticMultiStreamOperatorImp(C);

        // Any exception from setting these IDs is discarded, so the tree is still built without
        // them.
        try {
            tree1.setProperty("TREE_ID", "1");
            Aop.setProperty("OBJECT_ID", "1");
            Bop.setProperty("OBJECT_ID", "2");
            Cop.setProperty("OBJECT_ID", "3");
        } catch (Exception e) {}

        // Only Atuple1 to Atuple4 and Btuple1 to Btuple3 are enqueued below, as four tuples in Aq
        // and three in Bq.
        XATTuple Atuple1 = new XATTupleImp();
        XATTuple Atuple2 = new XATTupleImp();
        XATTuple Atuple3 = new XATTupleImp();
        XATTuple Atuple4 = new XATTupleImp();
        XATTuple Btuple1 = new XATTupleImp();
        XATTuple Btuple2 = new XATTupleImp();
        XATTuple Btuple3 = new XATTupleImp();
        XATTuple Ctuple1 = new XATTupleImp();
        XATTuple Ctuple2 = new XATTupleImp();
        XATTuple IAtuple1 = new XATTupleImp();
        XATTuple IAtuple2 = new XATTupleImp();
        XATTuple IAtuple3 = new XATTupleImp();

        // These defaults are replaced in whichever DATA_MODEL branch runs, so they only keep the
        // variables assigned.
        XATQueue Aq = new XATMemoryQueueImp();
        XATQueue Bq = new XATMemoryQueueImp();
        XATQueue IAq1 = new XATMemoryQueueImp();

        // DATA_MODEL is matched by suffix, so a fully qualified class name ending in
        // XATMemoryQueueImp or XATPersistentQueueImp selects that queue class; an unset property
        // reads as an empty string and falls through to the error branch.
        if (System.getProperty("DATA_MODEL", "").endsWith("XATMemoryQueueImp")) {
            Aq = new XATMemoryQueueImp();
            Bq = new XATMemoryQueueImp();
            IAq1 = new XATMemoryQueueImp();
        } else if (System.getProperty("DATA_MODEL", "").endsWith("XATPersistentQueueImp")) {
            Aq = new XATPersistentQueueImp();
            Bq = new XATPersistentQueueImp();
            IAq1 = new XATPersistentQueueImp();
        } else {
            System.out.println("!!! Error: Unknow type of DATA_MODEL !!!");
            // System.exit ends the JVM, so the return null after it only satisfies the compiler.
            System.exit(-1);
            return null;
        }

        // Each queue is owned by the operator that writes it: Bop writes Aq and Cop writes Bq,
        // matching the output queues set below.
        Aq.addNewOwner(Bop);
        Bq.addNewOwner(Cop);

        // Each tuple in Aq is tagged with node B, whose operator writes Aq; the tuples in Bq are
        // tagged with C in the same way.
        Aq.enqueue(Atuple1, B);
        Aq.enqueue(Atuple2, B);
        Aq.enqueue(Atuple3, B);
        Aq.enqueue(Atuple4, B);

        Bq.enqueue(Btuple1, C);
        Bq.enqueue(Btuple2, C);
        Bq.enqueue(Btuple3, C);

        // Data moves upward: C writes Bq, B reads Bq and writes Aq, and A reads Aq, so C has no
        // input queue and A has no output queue.
        Aop.setInputQueue(Aq);
        Bop.setInputQueue(Bq);
        Bop.setOutputQueue(Aq);
        Cop.setOutputQueue(Bq);

        return tree1;
    } // End of createTree1()

    protected XATDag createTree2() {
        XATDag tree2 = new XATDagImp();

        DagNode A = new DagNodeImp();
        DagNode B = new DagNodeImp();
        DagNode C = new DagNodeImp();

        tree2.setRoot(A);
        A.setOpChild(0, B);
        // A fork: root A has B at position 0 and C at position 1, with no operators or queues.
        A.setOpChild(1, C);
        B.setParent(A);
        C.setParent(A);

        return tree2;
    } // End of createTree2()

    protected XATDag createTree3() {
        XATDag tree3 = new XATDagImp();

        DagNode A = new DagNodeImp();
        DagNode B = new DagNodeImp();
        DagNode C = new DagNodeImp();
        DagNode D = new DagNodeImp();
        DagNode E = new DagNodeImp();

        tree3.setRoot(A);
        // Root A has children B and E, and B in turn has C and D, giving a two-level tree whose
        // leaves are C, D and E.
        A.setOpChild(0, B);
        A.setOpChild(1, E);
        B.setParent(A);
        E.setParent(A);
        B.setOpChild(0, C);
        B.setOpChild(1, D);
        C.setParent(B);
        D.setParent(B);

        return tree3;
    } // End of createTree3()

    protected XATDag createTree4() {
        XATDag tree4 = new XATDagImp();

        DagNode A = new DagNodeImp();
        DagNode B = new DagNodeImp();
        DagNode C = new DagNodeImp();
        DagNode D = new DagNodeImp();
        DagNode E = new DagNodeImp();

        tree4.setRoot(A);
        A.setOpChild(0, B);
        A.setOpChild(1, E);
        B.setParent(A);
        E.setParent(A);
        B.setOpChild(0, C);
        B.setOpChild(1, D);
        // D is shared as a child of both B and E; setParent records B first and addParent adds E
        // as a second parent, which makes this a DAG rather than a tree.
        E.setOpChild(0, D);
        C.setParent(B);
        D.setParent(B);
        D.addParent(E);

        return tree4;
    } // End of createTree4()

    protected XATDag createTree5() {
        XATDag tree5 = new XATDagImp();

        DagNode A = new DagNodeImp();
        DagNode B = new DagNodeImp();
        DagNode C = new DagNodeImp();
        DagNode D = new DagNodeImp();
        DagNode E = new DagNodeImp();
        DagNode F = new DagNodeImp();
        DagNode G = new DagNodeImp();
        DagNode H = new DagNodeImp();

        tree5.setRoot(A);
        // Two roots: setRoot installs A and addRoot adds B. D is shared by A and B, F by C and D,
        // and E fans out to G and H.
        tree5.addRoot(B);
        A.setOpChild(0, C);
        A.setOpChild(1, D);
        C.setParent(A);
        D.setParent(A);
        B.setOpChild(0, D);
        B.setOpChild(1, E);
        D.addParent(B);
        E.setParent(B);
        C.setOpChild(0, F);
        F.setParent(C);
        D.setOpChild(0, F);
        F.addParent(D);
        E.setOpChild(0, G);
        E.setOpChild(1, H);
        G.setParent(E);
        H.setParent(E);

        return tree5;
    } // End of createTree5()

    protected XATDag createTree6() {
        XATDag tree6 = new XATDagImp();

        DagNode A = new DagNodeImp();
        DagNode B = new DagNodeImp();
        DagNode C = new DagNodeImp();
        DagNode D = new DagNodeImp();
        DagNode E = new DagNodeImp();
        DagNode F = new DagNodeImp();
        DagNode G = new DagNodeImp();
        DagNode H = new DagNodeImp();
        DagNode I = new DagNodeImp();
        DagNode J = new DagNodeImp();
        DagNode K = new DagNodeImp();
        DagNode L = new DagNodeImp();
        DagNode M = new DagNodeImp();
        DagNode N = new DagNodeImp();
        DagNode O = new DagNodeImp();
        DagNode P = new DagNodeImp();

        tree6.setRoot(A);
        // A sixteen-node chain from A down to P, with each node at operand position 0 of the node
        // above it.
        A.setOpChild(0, B);
        B.setOpChild(0, C);
        C.setOpChild(0, D);
        D.setOpChild(0, E);
        E.setOpChild(0, F);
        F.setOpChild(0, G);
        G.setOpChild(0, H);
        H.setOpChild(0, I);
        I.setOpChild(0, J);
        J.setOpChild(0, K);
        K.setOpChild(0, L);
        L.setOpChild(0, M);
        M.setOpChild(0, N);
        N.setOpChild(0, O);
        O.setOpChild(0, P);
        B.setParent(A);
        C.setParent(B);
        D.setParent(C);
        E.setParent(D);
        F.setParent(E);
        G.setParent(F);
        H.setParent(G);
        I.setParent(H);
        J.setParent(I);
        K.setParent(J);
        L.setParent(K);
        M.setParent(L);
        N.setParent(M);
        O.setParent(N);
        P.setParent(O);

        // One operator per node; none of them gets an ID or a queue here.
        ProbabilisticMultiStreamOperator Aop = new ProbabilisticMultiStreamOperatorImp(A);
        ProbabilisticMultiStreamOperator Bop = new ProbabilisticMultiStreamOperatorImp(B);
        ProbabilisticMultiStreamOperator Cop = new ProbabilisticMultiStreamOperatorImp(C);
        ProbabilisticMultiStreamOperator Dop = new ProbabilisticMultiStreamOperatorImp(D);
        ProbabilisticMultiStreamOperator Eop = new ProbabilisticMultiStreamOperatorImp(E);
        ProbabilisticMultiStreamOperator Fop = new ProbabilisticMultiStreamOperatorImp(F);
        ProbabilisticMultiStreamOperator Gop = new ProbabilisticMultiStreamOperatorImp(G);
        ProbabilisticMultiStreamOperator Hop = new ProbabilisticMultiStreamOperatorImp(H);
        ProbabilisticMultiStreamOperator Iop = new ProbabilisticMultiStreamOperatorImp(I);
        ProbabilisticMultiStreamOperator Jop = new ProbabilisticMultiStreamOperatorImp(J);
        ProbabilisticMultiStreamOperator Kop = new ProbabilisticMultiStreamOperatorImp(K);
        ProbabilisticMultiStreamOperator Lop = new ProbabilisticMultiStreamOperatorImp(L);
        ProbabilisticMultiStreamOperator Mop = new ProbabilisticMultiStreamOperatorImp(M);
        ProbabilisticMultiStreamOperator Nop = new ProbabilisticMultiStreamOperatorImp(N);
        ProbabilisticMultiStreamOperator Oop = new ProbabilisticMultiStreamOperatorImp(O);
        ProbabilisticMultiStreamOperator Pop = new ProbabilisticMultiStreamOperatorImp(P);

        return tree6;
    }

    /**
     * Has a single slot, which createSampleTrees overwrites; because the field is public, callers
     * can also read or replace the array directly.
     */
    public XATDag[] trees = new XATDag[1];
}
