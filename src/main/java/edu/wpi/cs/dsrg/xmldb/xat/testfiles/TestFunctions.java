/*
 * Builds a two-node XAT tree and runs it. A source node outputs a one-column table holding "100"
 * and "20". A function node above it is the tree's root and applies MIN to col1. The test executes
 * the function and prints both the input and output tables.
 */
package edu.wpi.cs.dsrg.xmldb.xat.testfiles;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.ColumnNameImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.Source;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.SourceImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.function.Function;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.function.FunctionImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTreeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNodeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATTable;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATTableImp;

import java.util.Vector;

public class TestFunctions {

  public static void main(String[] args) {
    test1();

  }

  public static void test1() {
    XATTree testTree = new XATTreeImp();

    XATNode srcNode = new XATNodeImp();

    XATTable testTable = new XATTableImp();
    testTable.setName("testXinz");
    Vector column = new Vector();
    // The column values are strings held in data values, as the table accepts only XATDataValue.
    column.addElement(new XATDataValueImp("100"));
    column.addElement(new XATDataValueImp("20"));
    try {
      // If appending fails, the trace is printed and the test continues with the table as it
      // stands.
      testTable.appendColumn("col1", column);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    System.out.println("Test Table: " + testTable);

    // The source and its node are linked both ways, and the table becomes the source's output.
    Source srcOp = new SourceImp(srcNode);
    srcNode.setOperator(srcOp);
    srcOp.setOutput(testTable);

    XATNode funNode = new XATNodeImp();
    testTree.setRoot(funNode);
    funNode.addChild(srcNode);

    Function f = new FunctionImp(funNode);
    funNode.setOperator(f);

    f.setName("MIN");
    // The column is named through ColumnNameImp rather than passed as a plain string.
    f.setParams(new Object[] {new ColumnNameImp("col1")});
    // Output is read only after execute, since the output table is printed next.
    f.execute();
    System.out.println("The Output Table: " + f.getOutputDataSource());
  }
}
