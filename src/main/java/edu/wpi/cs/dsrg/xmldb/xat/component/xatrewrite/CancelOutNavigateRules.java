/*
 * Cancels a Navigate that repeats an ancestor's navigation. When both have the same entry point
 * and destination, the descendant's node is switched to a column-renaming operator that exposes
 * the descendant's binding under the ancestor's binding, so the path is not walked twice.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.xatrewrite;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.NameColumnImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Navigate;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NavigationStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

public class CancelOutNavigateRules extends ReWriteRules {

	public Object visit(Navigate ancestor, Navigate descendent) {
		ReWriteResult result = new ReWriteResult();
		XATNode node = descendent.getNode();

		NavigationStep[] ancestorEntryPoint = ancestor.getEntryPoint();
		NavigationStep[] ancestorDestination = ancestor.getDestination();
		NavigationStep[] descendentEntryPoint = descendent.getEntryPoint();
		NavigationStep[] descendentDestination = descendent.getDestination();

		String ancestorEntryString = createString(ancestorEntryPoint);
		String ancestorDestinationString = createString(ancestorDestination);
		String descendentEntryString = createString(descendentEntryPoint);
		String descendentDestinationString = createString(descendentDestination);
		// Steps are compared through their createString forms. Both the entry point and the
		// destination must be equal, so a match on the entry point alone leaves the tree
		// untouched.
		if (ancestorEntryString.equals(descendentEntryString)
				&& ancestorDestinationString
						.equals(descendentDestinationString)) {
			String newColumnNameString = ancestor.getBinding();
			String origColumnNameString = descendent.getBinding();

			if (this.isDebug()) {
				System.out.println("Found a match");
				System.out.println("Renaming " + origColumnNameString + " into "
						+ newColumnNameString);
			}

			NameColumnImp columnNameOp = new NameColumnImp(node,
					newColumnNameString, origColumnNameString);
			node.setOperator(columnNameOp);

			// The renaming operator's column path comes from the variable table entry for the
			// descendant's old binding, looked up after the Navigate has been replaced.
			NavigationStep[] columnPath = this.getVariableTable()
					.getVariableValue(origColumnNameString);
			columnNameOp.setColumnPath(columnPath);

			result.setFinalPosition(true);
		} else {
			result.setSwapped(false);
			result.setFinalPosition(false);
		}

		return result;
	}
}
