/*
 * Builds a five-machine CostTable by hand, with machine costs, raw costs and per-node cost shares.
 * It then converts the table to a DistributionTable and prints both tables. Each of the fourteen
 * nodes wraps an active ProbabilisticSingleStreamOperatorImp tagged with its own OBJECT_ID, and
 * every machine's node shares add up to 1. No redistribution policy is run, so the printed tables
 * show the data exactly as entered.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.redistribution;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.ProbabilisticSingleStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNodeImp;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.costmodel.CostTable;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.costmodel.NodeCost;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.pattern.DistributionTable;

/**
 * Builds a sample cost table and prints it together with the
 * distribution table converted from it.
 */
public class BalanceTest {
	
	public static void main(String[] args) {
	
		try{
		// Built with 5, the same as the number of machines added below.
		CostTable ct = new CostTable(5);
		
		// All five machines share port 8000 and differ only in address and name.
		Machine m1 = new Machine();
		m1.setIPAddress("1.1.1.1");
		m1.setPort(8000);
		m1.setMachineName("Machine 1");
		
		Machine m2 = new Machine();
		m2.setIPAddress("2.2.2.2");
		m2.setPort(8000);
		m2.setMachineName("Machine 2");
	
		Machine m3 = new Machine();
		m3.setIPAddress("3.3.3.3");
		m3.setPort(8000);
		m3.setMachineName("Machine 3");
		
		Machine m4 = new Machine();
		m4.setIPAddress("4.4.4.4");
		m4.setPort(8000);
		m4.setMachineName("Machine 4");
		
		Machine m5 = new Machine();
		m5.setIPAddress("5.5.5.5");
		m5.setPort(8000);
		m5.setMachineName("Machine 5");
	
		// Each operator is constructed around its own node, then marked active. The OBJECT_ID
		// values run from 1 to 14, one per node.
		XATNode n1 = new XATNodeImp();
		n1.setOperator(new ProbabilisticSingleStreamOperatorImp(n1));
		((XATStreamOperator)n1.getOperator()).setProperty("OBJECT_ID", "1");
		((XATStreamOperator)n1.getOperator()).setActive(true);
		
		XATNode n2 = new XATNodeImp();
		n2.setOperator(new ProbabilisticSingleStreamOperatorImp(n2));
		((XATStreamOperator)n2.getOperator()).setProperty("OBJECT_ID", "2");
		((XATStreamOperator)n2.getOperator()).setActive(true);
		
		XATNode n3 = new XATNodeImp();
		n3.setOperator(new ProbabilisticSingleStreamOperatorImp(n3));
		((XATStreamOperator)n3.getOperator()).setProperty("OBJECT_ID", "3");
		((XATStreamOperator)n3.getOperator()).setActive(true);
		
		XATNode n4 = new XATNodeImp();
		n4.setOperator(new ProbabilisticSingleStreamOperatorImp(n4));
		((XATStreamOperator)n4.getOperator()).setProperty("OBJECT_ID", "4");
		((XATStreamOperator)n4.getOperator()).setActive(true);
		
		XATNode n5 = new XATNodeImp();
		n5.setOperator(new ProbabilisticSingleStreamOperatorImp(n5));
		((XATStreamOperator)n5.getOperator()).setProperty("OBJECT_ID", "5");
		((XATStreamOperator)n5.getOperator()).setActive(true);
		
		XATNode n6 = new XATNodeImp();
		n6.setOperator(new ProbabilisticSingleStreamOperatorImp(n6));
		((XATStreamOperator)n6.getOperator()).setProperty("OBJECT_ID", "6");
		((XATStreamOperator)n6.getOperator()).setActive(true);
		
		XATNode n7 = new XATNodeImp();
		n7.setOperator(new ProbabilisticSingleStreamOperatorImp(n7));
		((XATStreamOperator)n7.getOperator()).setProperty("OBJECT_ID", "7");
		((XATStreamOperator)n7.getOperator()).setActive(true);
		
		XATNode n8 = new XATNodeImp();
		n8.setOperator(new ProbabilisticSingleStreamOperatorImp(n8));
		((XATStreamOperator)n8.getOperator()).setProperty("OBJECT_ID", "8");
		((XATStreamOperator)n8.getOperator()).setActive(true);
		
		XATNode n9 = new XATNodeImp();
		n9.setOperator(new ProbabilisticSingleStreamOperatorImp(n9));
		((XATStreamOperator)n9.getOperator()).setProperty("OBJECT_ID", "9");
		((XATStreamOperator)n9.getOperator()).setActive(true);
		
		XATNode n10 = new XATNodeImp();
		n10.setOperator(new ProbabilisticSingleStreamOperatorImp(n10));
		((XATStreamOperator)n10.getOperator()).setProperty("OBJECT_ID", "10");
		((XATStreamOperator)n10.getOperator()).setActive(true);
		
		XATNode n11 = new XATNodeImp();
		n11.setOperator(new ProbabilisticSingleStreamOperatorImp(n11));
		((XATStreamOperator)n11.getOperator()).setProperty("OBJECT_ID", "11");
		((XATStreamOperator)n11.getOperator()).setActive(true);
		
		XATNode n12 = new XATNodeImp();
		n12.setOperator(new ProbabilisticSingleStreamOperatorImp(n12));
		((XATStreamOperator)n12.getOperator()).setProperty("OBJECT_ID", "12");
		((XATStreamOperator)n12.getOperator()).setActive(true);
		
		XATNode n13 = new XATNodeImp();
		n13.setOperator(new ProbabilisticSingleStreamOperatorImp(n13));
		((XATStreamOperator)n13.getOperator()).setProperty("OBJECT_ID", "13");
		((XATStreamOperator)n13.getOperator()).setActive(true);
		
		XATNode n14 = new XATNodeImp();
		n14.setOperator(new ProbabilisticSingleStreamOperatorImp(n14));
		((XATStreamOperator)n14.getOperator()).setProperty("OBJECT_ID", "14");
		((XATStreamOperator)n14.getOperator()).setActive(true);
		
		// Machine costs range from 0.2 on m4 to 1.0 on m1 and m3, so m4 is the lightest machine,
		// and m1 and m3 tie as the heaviest.
		ct.put(m1, 1.0);
		ct.put(m2, 0.5);
		ct.put(m3, 1.0);
		ct.put(m4, 0.2);
		ct.put(m5, 0.7);
		
		// Raw costs are the machine costs times 1000; for example, 0.7 on m5 becomes 700.0.
		ct.putRawCost(m1, 1000.0);
		ct.putRawCost(m2, 500.0);
		ct.putRawCost(m3, 1000.0);
		ct.putRawCost(m4, 200.0);
		ct.putRawCost(m5, 700.0);
		
		// Per-machine shares sum to 1: m1 has 0.6+0.2+0.1+0.1, m2 has 0.6+0.4, m3 has
		// 0.4+0.6+0.0+0.0, m4 has 1.0 and m5 has 0.5+0.25+0.25.
		ct.put(m1, new NodeCost(n1, 0.6));
		ct.put(m1, new NodeCost(n2, 0.2));
		ct.put(m1, new NodeCost(n3, 0.1));
		ct.put(m1, new NodeCost(n4, 0.1));
		ct.put(m2, new NodeCost(n5, 0.6));
		ct.put(m2, new NodeCost(n6, 0.4));

		ct.put(m3, new NodeCost(n7, 0.4));
		ct.put(m3, new NodeCost(n8, 0.6));
		// n9 and n10 are entered with zero cost, so m3 lists four nodes while its whole share is
		// carried by n7 and n8.
		ct.put(m3, new NodeCost(n9, 0.0));
		ct.put(m3, new NodeCost(n10, 0.0));
		ct.put(m4, new NodeCost(n11, 1.0));
		ct.put(m5, new NodeCost(n12, .5));
		ct.put(m5, new NodeCost(n13, .25));
		ct.put(m5, new NodeCost(n14, .25));
		
		Balance b = new Balance();

		// The table is converted as entered, because nothing is redistributed before this call.
		DistributionTable t = ct.convertToDistributionTable();
		
		System.out.println(t);
		System.out.println(ct);

		}catch(Exception e){
			// Any failure while building or converting the tables is only printed, and main then
			// returns normally.
			e.printStackTrace();
		}
	}

	
}
