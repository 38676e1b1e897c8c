/*
 * Drives join operators by hand with small, fixed inputs. Each test builds an operator on a fresh
 * DagNodeImp and sets its parameters and state type. It then creates simple queues with one-column
 * schemas and fills them with timestamped tuples before calling run(). main runs the two-stream
 * test, then prints seeded random sequences.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.migration.probablisticjoinoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.DagNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.DagNodeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATDagImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATSimpleQueueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTupleImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;

import java.util.Random;

public class OperatorTester {
	public static void main(String[] args) {
		System.setProperty("DATA_MODEL", "XATSimpleQueueImp");
		TestChangingWBJoinOperator();
		// Prints ten doubles from a generator seeded with 0, then ten from one seeded with 1.
		// Equal seeds give equal sequences on every run, the same way ProbabilisticWBJoinOperator
		// seeds its generators with 0.
		Random rand = new Random(); 
		rand.setSeed(0);
		for(int i=0;i<10;i++){
			System.out.println(rand.nextDouble());
		}
		System.out.println();
		rand.setSeed(1);
		for(int i=0;i<10;i++){
			System.out.println(rand.nextDouble());
		}
	}

	/**
	 * Wires a ChangingWBJoinOperatorImp to two input queues and one output queue, feeds both
	 * inputs, then runs and finalizes it once as a root operator.
	 */
	public static void TestChangingWBJoinOperator(){
		DagNode node = new DagNodeImp();
		ChangingWBJoinOperatorImp operator = new ChangingWBJoinOperatorImp(node);
		// Selectivity 0.55 with a 100000 window; every timestamp fed below lies between 0 and
		// 1800.
		operator.setSelectivity(0.55);
		operator.setTimeWindow(100000L);
		try {
			operator.setProperty("STATE_TYPE", "edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.WFIFOState");
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.setProperty("DATA_MODEL", "XATSimpleQueueImp");
		XATQueue queueA = new XATSimpleQueueImp();
		XATQueue queueB = new XATSimpleQueueImp();
		XATQueue queueOut = new XATSimpleQueueImp();
		operator.addInputQueue(queueA);
		operator.addInputQueue(queueB);
		operator.addOutputQueue(queueOut);
		XATQueueSchema schema1 = new XATQueueSchema();
		XATQueueSchema schema2 = new XATQueueSchema();
		schema1.addColumn("A.a1");
		schema2.addColumn("B.b1");
		queueA.setSchema(schema1);
		queueB.setSchema(schema2);
		// Clears the init flag after the queues and schemas are attached, so initialisation sees
		// them.
		operator.setHasInit(false);

		// Queue A gets ten tuples holding 1.0, with timestamps 0, 200, …, 1800. Queue B gets five
		// holding 2.0, at 0, 300, …, 1200.
		for(int i=0;i<10;i++){
			XATTuple tuple = new XATTupleImp();
			tuple.addCell(new XATDataValueImp(new Double("1")));
			tuple.setUniTimeStamp(i*200);
			queueA.enqueue(tuple,null);			
		}
		for(int i=0;i<5;i++){
			XATTuple tuple = new XATTupleImp();
			tuple.addCell(new XATDataValueImp(new Double("2")));
			tuple.setUniTimeStamp(i*300);
			queueB.enqueue(tuple,null);			
		}
		operator.setAsRootOperator(true);
		operator.setDag(new XATDagImp());
		operator.run();
		operator.finalizeOperation();
		System.out.println("done.");
	}
	
	/**
	 * Builds a three-input ProbabilisticWMJoinOperator with arrival rates 10, 20 and 50, feeds
	 * three queues, and runs it once.
	 */
	public static void TestPWMJoinOperator(){
		DagNode node = new DagNodeImp();
		ProbabilisticWMJoinOperator operator = new ProbabilisticWMJoinOperator(node);
		double[] rates = new double[3];
		rates[0]=10;
		rates[1]=20;
		rates[2]=50;
		// The matrix starts at 1 everywhere. The A–B pair is then set to 0.05 and the B–C pair to
		// 0.3, in both [i][j] and [j][i], so the matrix stays symmetric.
		double[][] selectivities = new double[3][3];
		for(int i=0;i<3;i++){
			for(int j=0;j<3;j++){
				selectivities[i][j] = 1;
			}
		}
		selectivities[0][1]=0.05;
		selectivities[1][0]=0.05;
		selectivities[1][2]=0.3;
		selectivities[2][1]=0.3;
		
		
		operator.setNumOfInputs(3);
		operator.setArrivalRates(rates);
		operator.setSelectivityMatrix(selectivities);
		operator.setTimeWindow(1000L);	
		operator.setRunningMode("mjoin");
		operator.setCartesianProductStatus(true);
		operator.setUpdateSelectivityStatus(true);
		
		try {
			operator.setProperty("STATE_TYPE", "edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.WFIFOState");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// States and the probe sequence are built only after the input count, rates,
		// selectivities, window and STATE_TYPE are set, and before any queue is attached.
		operator.setupStates();
		operator.computeProbeSequence();
		System.setProperty("DATA_MODEL", "XATSimpleQueueImp");
		XATQueue queueA = new XATSimpleQueueImp();
		XATQueue queueB = new XATSimpleQueueImp();
		XATQueue queueC = new XATSimpleQueueImp();
		operator.addInputQueue(queueA);
		operator.addInputQueue(queueB);
		operator.addInputQueue(queueC);

		XATQueueSchema schema1 = new XATQueueSchema();
		XATQueueSchema schema2 = new XATQueueSchema();
		XATQueueSchema schema3 = new XATQueueSchema();
		schema1.addColumn("A.a1");
		schema2.addColumn("B.b1");
		schema3.addColumn("C.c1");
		queueA.setSchema(schema1);
		queueB.setSchema(schema2);
		queueC.setSchema(schema3);
		operator.setHasInit(false);

		for(int i=0;i<10;i++){
			XATTuple tuple = new XATTupleImp();
			tuple.addCell(new XATDataValueImp(new Double("1")));
			tuple.setUniTimeStamp(i*200);
			queueA.enqueue(tuple,null);			
		}
		for(int i=0;i<5;i++){
			XATTuple tuple = new XATTupleImp();
			tuple.addCell(new XATDataValueImp(new Double("2")));
			tuple.setUniTimeStamp(i*300);
			queueB.enqueue(tuple,null);			
		}
		// Queue C gets eight tuples holding 3.0, at 0, 200, …, 1400.
		for(int i=0;i<8;i++){
			XATTuple tuple = new XATTupleImp();
			tuple.addCell(new XATDataValueImp(new Double("3")));
			tuple.setUniTimeStamp(i*200);
			queueC.enqueue(tuple,null);			
		}
		operator.run();
	}
}
