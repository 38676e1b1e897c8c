/*
 * Collects every node of every query plan once, at construction, and later checks that a
 * distribution table places each of them; validate answers false at the first node the table
 * lacks.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.pattern;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.QueryPlan;

import java.util.ArrayList;
import java.util.Iterator;

public class DistributionValidator
{
	ArrayList nodes = new ArrayList();
	
	public DistributionValidator(QueryPlan[] qp) {
		try {
			for(int i=0; i<qp.length; i++) {
				XATNode[] nodeArray = qp[i].getQueryPlan().convertToArray();
				for(int j=0; j<nodeArray.length; j++) {
					nodes.add(nodeArray[j]);
				}
			}
		} catch(Exception e) {
		}
	}

	public boolean validate(DistributionTable t) {
		Iterator i = nodes.iterator();
		XATNode n;
		
		while(i.hasNext()) {
			n = (XATNode) i.next();
			if(!t.contains(n)) return false;
		}
		
		return true;
	}
}
