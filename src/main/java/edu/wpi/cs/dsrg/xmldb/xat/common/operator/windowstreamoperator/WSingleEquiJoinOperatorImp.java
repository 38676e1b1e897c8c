/*
 * Window equi-join that inherits everything from the punctuation single equi-join except run,
 * which returns true without processing any tuples.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstreamoperator.BinaryPWSingleEquiJoinOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

public class WSingleEquiJoinOperatorImp extends BinaryPWSingleEquiJoinOperatorImp {

	public WSingleEquiJoinOperatorImp(XATNode init) {
		super(init);
	}

	@Override
	public boolean run() throws Exception {
		return true;
	}
}
