/*
 * Places every operator node of every query plan on machines[0], leaving any other machines
 * unused.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.pattern;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.QueryPlan;

/**
 * This class gets all the query plans and puts all operators on the only machine
 * 
 *
 */
public class NoDistribution extends DesignPattern
{
	public NoDistribution(Machine[] m, QueryPlan[] qp) {
		super(m, qp);
	}
	
	public DistributionTable distribute() {
		System.out.println("Distributing Query Plan");

		DistributionTable table = new DistributionTable(); 

		try {
			for(int i=0; i<queryPlans.length; i++) {
				XATNode[] nodes = queryPlans[i].getQueryPlan().convertToArray();
				for(int j=0; j<nodes.length; j++) {
					// With an empty machine array this index throws on the first node, the
					// exception is printed, and the returned table has no entries.
					table.add(nodes[j], machines[0]);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return table;
	}
}
