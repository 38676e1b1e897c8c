/*
 * Runs a console walk-through of the XAT query operators, tables and trees by building objects,
 * calling their methods and printing what comes back. main first calls CreateTrees to fill the
 * static default trees, then runs an ExecuteVisitor over the first tree and prints the table
 * produced at its root. It then prints menu text and calls every test method in a fixed order.
 * Most operator tests follow one pattern: bind a new operator to a fresh node, call its getters
 * and setters, give the node one or two children that hold their own operators, then ask for the
 * primary source. Some tests catch and print the exception from that last call; others let it end
 * the run.
 */
package edu.wpi.cs.dsrg.xmldb.xat.testfiles;

import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATNodeDoesNotExistException;
import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATTableTupleNoMatchException;
import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATTreeNodeHasNoParentException;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.BinCOMPExpression;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.Expression;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.Expose;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.ExposeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.FOR;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.FORImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.Source;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.SourceImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.GroupBy;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.GroupByImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.LeftOuterJoin;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.LeftOuterJoinImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.LeftSemiJoin;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.LeftSemiJoinImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.OrderBy;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.OrderByImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.Project;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.ProjectImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.RightOuterJoin;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.RightOuterJoinImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.RightSemiJoin;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.RightSemiJoinImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.Select;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.SelectImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.ThetaJoin;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.ThetaJoinImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.Union;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.UnionImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Aggregate;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.AggregateImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.NavUnnestImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Navigate;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Tagger;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.TaggerImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.DOMPatternImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTreeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNodeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATTable;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATTableImp;
import edu.wpi.cs.dsrg.xmldb.xat.component.operatorexec.ExecuteVisitor;

import java.lang.reflect.Array;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The XATOperatorTest class contains the tests for testing the XATOperators
 *  and the necessary functions to work with them
 */

class XATOperatorTest {
  
  /**
   * Filled only by CreateTables: a table named "Default 1" with three columns of four string
   * values each.
   */
  private static XATTable xtbDefault1;
  
  /**
   * Filled only by CreateTables, after the first table in the same try block: two columns of four
   * string values each.
   */
  private static XATTable xtbDefault2;

  /**
   * Built by CreateTrees and executed in main: an Expose operator on the root over one child that
   * holds a Source operator.
   */
  private static XATTree xtrDefault1;
  
  /**
   * Built by CreateTrees as a root with two children; none of its three nodes is given an
   * operator.
   */
  private static XATTree xtrDefault2;

  JPanel jPanel1 = new JPanel();

  JPanel jPanel2 = new JPanel();

  JButton jButton1 = new JButton();
  
////////////////
//test methods//
////////////////
  
//---------------------------------------------------//
// AggregateTest
//---------------------------------------------------//
  /**
   * @throws XATNodeDoesNotExistException If a child node cannot be accessed
   */
  private static void AggregateTest() throws XATNodeDoesNotExistException {
    // The same node and tree are passed to both constructors, so both Aggregate instances are
    // bound to one node.
    XATNode node = new XATNodeImp();
    XATTree xattree = new XATTreeImp();
    
    System.out.println("Testing Aggregate.");
    
    //Constructors
    Aggregate aAgtest = new AggregateImp(node);
    // Reassigning drops the node-only instance; every later call in this method goes to the
    // node-and-tree instance.
    aAgtest = new AggregateImp(node, xattree);
    
    //Get/set
    aAgtest.getXATTree();
    // The return values are discarded; these calls only show whether the getters and setter run
    // without throwing.
    aAgtest.getNode();
    aAgtest.setXATTree(xattree);
    
    // Get primary DataSource
    node.addChild(new XATNodeImp());
    // Gives node a child that holds its own Aggregate operator before getPrimaryDataSource is
    // asked, so the call sees a node with one populated child rather than none.
    try {
      ((XATNode) node.getChild(0)).setOperator(new AggregateImp((XATNode) node.getChild(0)));
    } catch (XATNodeDoesNotExistException e) {
      // A new exception is thrown in place of the caught one, so the caller gets the same type but
      // not the original message or stack trace.
      throw new XATNodeDoesNotExistException();
    }

    try {
      // Any exception from this call is caught and printed as its class and message, so a failure
      // here does not stop main's remaining tests.
      aAgtest.getPrimaryDataSource();
    } catch (Exception eException) {
      System.out.println("Caught exception: " + eException.getClass() + "-" + eException.getMessage());
    }
  }
  
  /**
   * Creates default XATTables for use in testing
   */
  
  public static void CreateTables() {
    // One try block covers both tables, so an append failure stops the method at that column and
    // leaves the later columns, or all of xtbDefault2, unbuilt.
    try {
      xtbDefault1 = new XATTableImp();
    xtbDefault1.setName("Default 1");
    
    String sColName = "Philosphers";
    Vector vCol2Add = new Vector();
    
    vCol2Add.addElement("Socrates");
    vCol2Add.addElement("Plato");
    vCol2Add.addElement("Aristotle");
    vCol2Add.addElement("DesCartes");

    // appendColumn takes a column name and a Vector of cell values; every column vector in this
    // method holds four values, so within each table the column lengths agree.
    xtbDefault1.appendColumn(sColName, vCol2Add);
    
    sColName = "Writers";
    
    // A new Vector is built for each column instead of clearing the one already passed to the
    // table.
    vCol2Add = new Vector();
    vCol2Add.addElement("Shakespeare");
    vCol2Add.addElement("Gibson");
    vCol2Add.addElement("Ginsberg");
    vCol2Add.addElement("Stephenson");

    xtbDefault1.appendColumn(sColName, vCol2Add);
    
    
    sColName = "Times";
                vCol2Add = new Vector();

    vCol2Add.addElement("noon");
    vCol2Add.addElement("5:00");
    vCol2Add.addElement("2am");
    vCol2Add.addElement("6:47AM");
    

    xtbDefault1.appendColumn(sColName, vCol2Add);
    // The second table is created only after all three columns of the first have been appended
    // without an exception.
    xtbDefault2 = new XATTableImp();
    xtbDefault2.setName("Default 2");
    
    
    
    sColName = "Women";
    vCol2Add = new Vector();
    vCol2Add.addElement("Debbie");
    vCol2Add.addElement("Rachel");
    vCol2Add.addElement("Delilah");
    vCol2Add.addElement("Laura");

    xtbDefault2.appendColumn(sColName, vCol2Add);
    
    
    sColName = "Integers";
                vCol2Add = new Vector();

    vCol2Add.addElement("5");
    vCol2Add.addElement("42");
    vCol2Add.addElement("187");
    vCol2Add.addElement("15346");
    

    // The catch below is empty, so a XATTableTupleNoMatchException leaves no output and the method
    // returns normally with the tables as far as they were built.
    xtbDefault2.appendColumn(sColName, vCol2Add);

    } catch (XATTableTupleNoMatchException xte) {
      //shouldn't happen if code is correct
    }
    
  }

/**
 * Creates default trees for use in testing
 */
public static void CreateTrees() {
  System.out.println("Creating default tree one");

  xtrDefault1 = new XATTreeImp();
  
  System.out.println("Setting root");
  // The root has to exist before getRoot is called on the next lines, because the Expose operator
  // is bound to whatever node getRoot returns.
  xtrDefault1.setRoot(new XATNodeImp());
 
   XATNode xnRootNode = xtrDefault1.getRoot();
   // The same "/" string is used for the Expose column name, its output column name and the Source
   // output column name below, so all three refer to one column.
   String sName = "/";
   Expose expTest = new ExposeImp (xnRootNode);
   expTest.setColumnName(sName);
   expTest.setOutputColumnName(sName);
   // The operator is constructed with the node and also set on it, so the node and its operator
   // each hold the other.
   xnRootNode.setOperator(expTest);

  System.out.println("Adding first child");
  // addNode with the root as second argument places the new node under the root, which is why
  // getChild(0) below reaches it.
  xtrDefault1.addNode(new XATNodeImp(), xtrDefault1.getRoot());
  
  try {
    // getChild does not return an XATNode type, so the cast is needed before setOperator can be
    // called.
    XATNode xnSourceNode = (XATNode) xtrDefault1.getRoot().getChild(0);
    
    String sLocation = "XOptXMLDocTest.xml";
    
    // The Source is built with its node, a document location string and an integer type of 0.
    Source sRcTest = new SourceImp(xnSourceNode, sLocation , 0);
    sRcTest.setOutputColumnName(sName);
    // If the child lookup throws, the empty catch below leaves the child without an operator and
    // tree construction carries on silently.
    xnSourceNode.setOperator(sRcTest);
  
  } catch (XATNodeDoesNotExistException eException) {
  }

 
  System.out.println("Creating default tree two");
  // The second tree only gets structure: a root and two children added under it, none with an
  // operator.
  xtrDefault2 = new XATTreeImp();
  
  System.out.println("Setting root");
  xtrDefault2.setRoot(new XATNodeImp());

  System.out.println("Adding first child");
  xtrDefault2.addNode(new XATNodeImp(), xtrDefault2.getRoot());

  System.out.println("Adding second child");
  xtrDefault2.addNode(new XATNodeImp(), xtrDefault2.getRoot());

  
}

//---------------------------------------------------//
//    FOR
//---------------------------------------------------//

private static void FORTest() throws XATNodeDoesNotExistException{
  XATNode node = new XATNodeImp();
  // An empty array and a two-name array are both set below, so the empty case is exercised before
  // the real one.
  String emptycolnames[] = { };
  String colnames[] = {"name1", "name2"};
  
  System.out.println("Testing FOR");
  
  //Constructors
  FOR fFoTest = new FORImp(node);
  
  //Gets/sets/predicates
  node.addChild(new XATNodeImp());

  // These return values are discarded; the calls only check that the getters run on an operator
  // whose node has an empty child.
  fFoTest.getColumnNames();
  fFoTest.getInnerSource();
  fFoTest.getNode();
  fFoTest.getOuterSource();
  fFoTest.getOutputDataSource();
  fFoTest.setColumnNames( emptycolnames );
	// This second call replaces the empty array set just above, so getColumnNames later returns
	// the two names.
	fFoTest.setColumnNames( colnames );

  // Gives the child its own FOR operator so the primary-source request below sees a populated
  // child.
  try {
    ((XATNode) node.getChild(0)).setOperator(new FORImp((XATNode) node.getChild(0)));
  } catch (XATNodeDoesNotExistException e) {
    throw new XATNodeDoesNotExistException();
  }
  
  String[] sColNames = fFoTest.getColumnNames();
  
  // Array.getLength gives the same count as sColNames.length for a String array; with the two
  // names set above it prints "name1" and "name2" on separate lines.
  for (int i= 0; i< Array.getLength(sColNames); i++ ) {
    System.out.println( sColNames[i] + "\n");
  }
  // Error testing
  try {
    // Caught and printed rather than propagated, so main goes on to GroupByTest even if this call
    // throws.
    fFoTest.getPrimaryDataSource();
  } catch (Exception eException) {
    System.out.println("Caught exception: " + eException.getClass() + "-" + eException.getMessage());
  }

  
  
}
//---------------------------------------------------//
//GroupBy Test
//---------------------------------------------------//

private static void GroupByTest() throws XATNodeDoesNotExistException{
  String colnames[] = {"name1", "name2"};
  XATNode node = new XATNodeImp();
  XATTree tree = new XATTreeImp();
  
  System.out.println("Testing GroupBy");
  
  // Constructors
  GroupBy gGbTest = new GroupByImp(node);
  // Replaces the node-only instance, so the rest of the method exercises the node-and-tree
  // GroupBy.
  gGbTest = new GroupByImp(node, tree);
  
  // Getters/setters/predicates
  node.addChild(new XATNodeImp());

  
  // Results are ignored; getColumnNames here runs before any names are set.
  gGbTest.getColumnNames();
  gGbTest.getNode();
  gGbTest.getOutputDataSource();
  gGbTest.getXATTree();
  // After this call getColumnNames returns the two-name array, which the loop below prints.
  gGbTest.setColumnNames(colnames);
  gGbTest.setXATTree(tree);

  // The child gets its own GroupBy so the node has a populated child when getPrimaryDataSource is
  // requested.
  try {
    ((XATNode) node.getChild(0)).setOperator(new GroupByImp((XATNode) node.getChild(0)));
  } catch (XATNodeDoesNotExistException e) {
    throw new XATNodeDoesNotExistException();
  }
  
  String[] sColNames = gGbTest.getColumnNames();
  
  for (int i= 0; i< Array.getLength(sColNames); i++ ) {
    System.out.println( sColNames[i] + "\n");
  }
  // Error testing

	
  try {
    // Any exception is caught and printed, so main continues to LeftOuterJoinTest.
    gGbTest.getPrimaryDataSource();
  } catch (Exception eException) {
    System.out.println("Caught exception: " + eException.getClass() + "-" + eException.getMessage());
  }


}

//---------------------------------------------------//
//LeftOuterJoin
//---------------------------------------------------//

private static void LeftOuterJoinTest() throws XATNodeDoesNotExistException {
  XATNode node = new XATNodeImp();
  // A null Expression is passed to every join built here and set again below, so every join in
  // this method runs with no join condition.
  Expression expression = null;
  
  System.out.println("Testing LeftOuterJoin");
  
  LeftOuterJoin lOjTest = new LeftOuterJoinImp(node, expression);
  
  // Two children are added so the join node has both a left and a right input position filled.
  node.addChild(new XATNodeImp());
  node.addChild(new XATNodeImp());
  
  try {
    ((XATNode) node.getChild(0)).setOperator(new LeftOuterJoinImp((XATNode) node.getChild(0), expression));
    ((XATNode) node.getChild(1)).setOperator(new LeftOuterJoinImp((XATNode) node.getChild(1), expression));

  } catch (XATNodeDoesNotExistException e) {
    throw new XATNodeDoesNotExistException();
  }
  
  //Get/Set methods
  lOjTest.getExpression();
  lOjTest.getLeft();
  lOjTest.getNode();
  lOjTest.getOutput();
  lOjTest.getRight();
  lOjTest.setExpression(expression);
  
 
  // Despite the variable name this holds the join's Expression; with null set above, string
  // concatenation prints it as "null".
  Expression sColNames = lOjTest.getExpression();
  
 
  System.out.println(sColNames + "\n");
  
  // getLeft and getRight return XATTable values, which are printed through string concatenation,
  // so a null table prints as "null".
  XATTable xtLeft = lOjTest.getLeft();
  System.out.println("left: " + xtLeft);
  
  XATTable xtRight = lOjTest.getRight();
  System.out.println("right: " + xtRight);
  
  // Error testing
  try {
    // The join operators use getPrimarySource, while Aggregate, FOR and GroupBy use
    // getPrimaryDataSource; the exception, if any, is caught and printed.
    lOjTest.getPrimarySource();
  } catch (Exception eException) {
    System.out.println("Caught exception: " + eException.getClass() + "-" + eException.getMessage());
  }
 
}

//---------------------------------------------------//
//LeftSemiJoinTest
//---------------------------------------------------//

private static void LeftSemiJoinTest() throws XATNodeDoesNotExistException {
  XATNode node = new XATNodeImp();
  Expression expression = null;
  
  System.out.println("Testing LeftSemiJoin");
  
  // The operator under test is a LeftSemiJoin, while the children set below carry LeftOuterJoin
  // operators.
  LeftSemiJoin lSjTest = new LeftSemiJoinImp(node, expression);
  
  node.addChild(new XATNodeImp());
  node.addChild(new XATNodeImp());
  
  // Two children, each given a LeftOuterJoin with the null expression, fill the semi join's two
  // input positions.
  try {
    ((XATNode) node.getChild(0)).setOperator(new LeftOuterJoinImp((XATNode) node.getChild(0), expression));
    ((XATNode) node.getChild(1)).setOperator(new LeftOuterJoinImp((XATNode) node.getChild(1), expression));

  } catch (XATNodeDoesNotExistException e) {
    throw new XATNodeDoesNotExistException();
  }
  
  //Get/Set methods
  lSjTest.getExpression();
  lSjTest.getLeft();
  lSjTest.getNode();
  lSjTest.getOutput();
  lSjTest.getRight();
  lSjTest.setExpression(expression);
  
 
  // Holds the Expression, printed as "null" because null was set above.
  Expression sColNames = lSjTest.getExpression();
  
 
  System.out.println(sColNames + "\n");
  
  XATTable xtLeft = lSjTest.getLeft();
  System.out.println("left: " + xtLeft);
  
  XATTable xtRight = lSjTest.getRight();
  System.out.println("right: " + xtRight);
  
  // Error testing
  try {
    // Any exception is caught and printed, so main moves on to NavigateTest.
    lSjTest.getPrimarySource();
  } catch (Exception eException) {
    System.out.println("Caught exception: " + eException.getClass() + "-" + eException.getMessage());
  }
 
}

//---------------------------------------------------//
//main
//---------------------------------------------------//

  
  
  /**
   * @param argv Command line arguments
   * @throws XATNodeDoesNotExistException If nodes don't exist trying to be accessed
   * @throws XATTreeNodeHasNoParentException If a node to be deleted has no parent
   */
  
public static void main(String[] argv) throws XATNodeDoesNotExistException, 
XATTreeNodeHasNoParentException
  {
  
  
  // CreateTrees must run before the visit below, because it is the only code that assigns
  // xtrDefault1.
  CreateTrees();
  
  ExecuteVisitor execTest1 = new ExecuteVisitor();
  
  // The visitor runs over the whole default tree, Expose root and Source child; the root
  // operator's output is read only after this returns.
  execTest1.visit(xtrDefault1);
  
  XATNode xnoOutRoot = xtrDefault1.getRoot();
  
  XATOperator xopOutOperator = xnoOutRoot.getOperator();
  
  // The output table is taken from the root node's operator, so it is the table at the top of the
  // executed tree.
  XATTable xtbOutTable = xopOutOperator.getOutput();
  
  String sOutput = xtbOutTable.toString();
  
  System.out.print(sOutput);
  
  

  
  
  
  // These prompts are only printed; no input is read and the tests below always run in the same
  // order.
  System.out.println("Welcome to the XOpt demo");
  
  System.out.println("Please select a run option");
  System.out.println("1) Merging");
  System.out.println("2) Cutting");
  System.out.println("3) Executing");
  
  
  System.out.println("Which XATTable would you like to use");
  System.out.println("1) Default1");
  System.out.println("2) Default2");
  System.out.println("3) ");
  
  
  System.out.println("Which XATTree would you like to use");
  System.out.println("1) Default1");
  System.out.println("2) Default2");
  System.out.println("3) ");
  
  
    // The tree test runs first because it also prints structure with printNode; both caught
    // exception types are rethrown as new instances of the same type.
    try {
      XATTreeTest();
      AggregateTest();
    } catch (XATNodeDoesNotExistException e) {
      throw new XATNodeDoesNotExistException();
    } catch (XATTreeNodeHasNoParentException f) {
      throw new XATTreeNodeHasNoParentException();
    }

  // These calls have no surrounding catch, so the first exception that escapes any of them ends
  // main and skips every test after it.
  FORTest();
  GroupByTest();
  LeftOuterJoinTest();
  LeftSemiJoinTest();
  NavigateTest();
  OrderByTest();
  ProjectTest();
  RightOuterJoinTest();
  RightSemiJoinTest();
  SelectTest();
  SourceTest();
  TaggerTest();
  ThetaJoinTest();
  UnionTest();
  XATTableTest();
  }

  
//---------------------------------------------------//
//NavigateTest
//---------------------------------------------------//
  
 private static void NavigateTest() throws XATNodeDoesNotExistException{
    String path= "testpath";
    String newpath= "newpath";
    XATNode node = new XATNodeImp();
    
    System.out.println("Testing Navigate");
    
    // The Navigate operator is built as a NavUnnestImp bound to node.
    Navigate nAtTest = new NavUnnestImp(node);
    
    nAtTest.getNode();
    nAtTest.getDestination();
    nAtTest.getEntryPoint();
	
    // Destination and entry point are both set to null, so the print below shows whatever the
    // getters return after a null set.
    nAtTest.setDestination(null);
    nAtTest.setEntryPoint(null);

    node.addChild(new XATNodeImp());
    // The child gets its own NavUnnest operator so getPrimarySource below sees a populated child.
    try {
      ((XATNode) node.getChild(0)).setOperator(new NavUnnestImp((XATNode) node.getChild(0)));
    } catch (XATNodeDoesNotExistException e) {
      throw new XATNodeDoesNotExistException();
    }

    System.out.println("getNode: " + nAtTest.getNode());
    // Prints the entry point and destination concatenated under a "getNode" label, one directly
    // after the other with no separator.
    System.out.println("getNode: " + nAtTest.getEntryPoint()
				+ nAtTest.getDestination());

    try {
      // Any exception is caught and printed, so main continues to OrderByTest.
      nAtTest.getPrimarySource();
    } catch (Exception eException) {
      System.out.println("Caught exception: " + eException.getClass() + "-" + eException.getMessage());
    }
  }
  
  //---------------------------------------------------//
  //OrderByTest
  //---------------------------------------------------//

  private static void OrderByTest() throws XATNodeDoesNotExistException{
    String columnNames[] = {"col1", "col2", "col3"};
    XATNode node = new XATNodeImp();
    
    System.out.println("Testing OrderBy");
    
    // Results of these first getters are ignored; getColumnNames here runs before the three names
    // are set.
    OrderBy oRrTest = new OrderByImp(node);
    oRrTest.getColumnNames();
    oRrTest.getNode();
    oRrTest.getOutput();
    oRrTest.setColumnNames(columnNames);

    node.addChild(new XATNodeImp());
    try {
      ((XATNode) node.getChild(0)).setOperator(new NavUnnestImp((XATNode) node.getChild(0)));
    } catch (XATNodeDoesNotExistException e) {
      throw new XATNodeDoesNotExistException();
    }

    String[] cols = oRrTest.getColumnNames();
    // Prints each name set above, so with the three-element array this prints col1, col2 and col3
    // in that order.
    for (int i = 0; i < cols.length; i++)
      System.out.println("getColumnNames: " + cols[i]);
    
    System.out.println("getNode: " + oRrTest.getNode());
    System.out.println("getOutput: " + oRrTest.getOutput());

    try {
      // Any exception is caught and printed, so main continues to ProjectTest.
      oRrTest.getPrimarySource();
    } catch (Exception eException) {
      System.out.println("Caught exception: " + eException.getClass() + "-" + eException.getMessage());
    }
  }

  /**
   * Prints a node's hash code and then recurses into each child from getOpChildren with one extra
   * tab, so depth shows as indentation; for a root with two leaf children it prints the root at no
   * indent and each child under it with one tab. The recursion ends at nodes whose getOpChildren
   * array is empty.
   */
  private static void printNode(String sIndent, XATNode xnDotNode) {
    
    XATNode[] cache = xnDotNode.getOpChildren();
    
    System.out.println(sIndent + xnDotNode.hashCode());
    
    // Array.getLength gives the same count as cache.length for a node array.
    for (int i = 0; i < Array.getLength(cache); i++) {
      
      XATNode carch = cache[i];
      
      printNode(sIndent + "\t", carch);
      
    }
  }

  //---------------------------------------------------//
  //ProjectTest
  //---------------------------------------------------//
  
  private static void ProjectTest() throws XATNodeDoesNotExistException{
    String colNames[] = {"proj1", "proj2", "proj3"};
    XATNode node = new XATNodeImp();
    
    System.out.println("Testing Project");
    
    // Initial getters run before names are set; their results are discarded.
    Project pRjTest = new ProjectImp(node);
    pRjTest.getColumnNames();
    pRjTest.getNode();
    pRjTest.getOutput();
    pRjTest.setColumnNames(colNames);

    node.addChild(new XATNodeImp());
    try {
      ((XATNode) node.getChild(0)).setOperator(new NavUnnestImp((XATNode) node.getChild(0)));
    } catch (XATNodeDoesNotExistException e) {
      throw new XATNodeDoesNotExistException();
    }

    String[] cols = pRjTest.getColumnNames();
    for (int i = 0; i < cols.length; i++)
      System.out.println("getColumnNames: " + cols[i]);
    
    System.out.println(pRjTest.getNode());
    System.out.println(pRjTest.getOutput());
    
    // Sets the same three-name array a second time, after the names and the output have been
    // printed.
    pRjTest.setColumnNames(colNames);

    try {
      // Any exception is caught and printed, so main continues to RightOuterJoinTest.
      pRjTest.getPrimarySource();
    } catch (Exception eException) {
      System.out.println("Caught exception: " + eException.getClass() + "-" + eException.getMessage());
    }
  }
  
//---------------------------------------------------//
//RightOuterJoin
//---------------------------------------------------//

private static void RightOuterJoinTest() throws XATNodeDoesNotExistException {
XATNode node = new XATNodeImp();
// As in the left joins, the join condition is null for every operator built here.
Expression expression = null;

System.out.println("Testing RightOuterJoin");

RightOuterJoin rOjTest = new RightOuterJoinImp(node, expression);

// Two children fill the right outer join's two input positions, each given its own RightOuterJoin
// below.
node.addChild(new XATNodeImp());
node.addChild(new XATNodeImp());

try {
((XATNode) node.getChild(0)).setOperator(new RightOuterJoinImp((XATNode) node.getChild(0), expression));
((XATNode) node.getChild(1)).setOperator(new RightOuterJoinImp((XATNode) node.getChild(1), expression));

} catch (XATNodeDoesNotExistException e) {
throw new XATNodeDoesNotExistException();
}

//Get/Set methods
rOjTest.getExpression();
rOjTest.getLeft();
rOjTest.getNode();
rOjTest.getOutput();
rOjTest.getRight();
rOjTest.setExpression(expression);


// Error testing
try {
// Any exception is caught and printed, so main continues to RightSemiJoinTest.
rOjTest.getPrimarySource();
} catch (Exception eException) {
  System.out.println("Caught exception: " + eException.getClass() + "-" + eException.getMessage());
}

}

//---------------------------------------------------//
//RightSemiJoinTest
//---------------------------------------------------//

private static void RightSemiJoinTest() throws XATNodeDoesNotExistException {
XATNode node = new XATNodeImp();
Expression expression = null;

System.out.println("Testing RightSemiJoin");

// Unlike LeftSemiJoinTest, the children below carry operators of the same type as the one under
// test.
RightSemiJoin rSjTest = new RightSemiJoinImp(node, expression);

node.addChild(new XATNodeImp());
node.addChild(new XATNodeImp());

try {
((XATNode) node.getChild(0)).setOperator(new RightSemiJoinImp((XATNode) node.getChild(0), expression));
((XATNode) node.getChild(1)).setOperator(new RightSemiJoinImp((XATNode) node.getChild(1), expression));

} catch (XATNodeDoesNotExistException e) {
throw new XATNodeDoesNotExistException();
}

//Get/Set methods
rSjTest.getExpression();
rSjTest.getLeft();
rSjTest.getNode();
rSjTest.getOutput();
rSjTest.getRight();
rSjTest.setExpression(expression);

// Error testing
try {
// Any exception is caught and printed, so main continues to SelectTest.
rSjTest.getPrimarySource();
} catch (Exception eException) {
System.out.println("Caught exception: " + eException.getClass() + "-" + eException.getMessage());
}

}
  
//---------------------------------------------------//
//SelectTest
//---------------------------------------------------//
  
  
  private static void SelectTest() throws XATNodeDoesNotExistException{
    XATNode node = new XATNodeImp();
    // The Select takes a BinCOMPExpression, here null, for both the operator under test and its
    // child's operator.
    BinCOMPExpression expression = null;
    
    System.out.println("Testing Select");
    
    Select sLcTest = new SelectImp(node, expression);
    
    sLcTest.getExpression();
    sLcTest.getNode();
    sLcTest.getOutput();
    
    
        node.addChild(new XATNodeImp());
    try {
      ((XATNode) node.getChild(0)).setOperator(new SelectImp((XATNode) node.getChild(0), expression));
    } catch (XATNodeDoesNotExistException e) {
      throw new XATNodeDoesNotExistException();
    }
    
    // This call has no catch in the method, so an exception here leaves SelectTest before
    // setExpression runs and ends main, skipping the later tests.
    sLcTest.getPrimarySource();
    sLcTest.setExpression(expression);
  }
//---------------------------------------------------//
//SourceTest
//---------------------------------------------------//

  private static void SourceTest() throws XATNodeDoesNotExistException{
    XATNode node = new XATNodeImp();
    String string = "test";
    int type = 1;
    
    System.out.println("Testing Source");
    
    // The node-only instance is replaced at once by one built with name "test" and type 1.
    Source sRcTest = new SourceImp(node);
    sRcTest = new SourceImp(node,string, type);

    sRcTest.getName();
    sRcTest.getNode();
	sRcTest.getOutput();
	try {
		// Only XATNodeDoesNotExistException is caught, and it is rethrown; node has no children
		// here, so the primary source is requested from a childless node.
		sRcTest.getPrimarySource();
	} catch (XATNodeDoesNotExistException e) {
		throw new XATNodeDoesNotExistException();
	}        
	sRcTest.getType();
    // Sets the same name and type that were passed to the constructor.
    sRcTest.setName(string);
	sRcTest.setType(type);
  }
//---------------------------------------------------//
//TaggerTest
//---------------------------------------------------//

  private static void TaggerTest() throws XATNodeDoesNotExistException {
    XATNode node = new XATNodeImp();
    System.out.println("Testing Tagger");
    // Each Tagger here, and its child's, is given a new DOMPatternImp; setPattern then replaces
    // the constructor's pattern with another new one.
    Tagger tGrTest = new TaggerImp(node,new DOMPatternImp()) ;
    tGrTest.setPattern(new DOMPatternImp());
    tGrTest.getPattern();
    tGrTest.getOutputDataSource();
    tGrTest.getNode();
    
    node.addChild(new XATNodeImp());
    try {
      ((XATNode) node.getChild(0)).setOperator(new TaggerImp((XATNode) node.getChild(0), 
								new DOMPatternImp()));
      
    } catch (XATNodeDoesNotExistException e) {
      throw new XATNodeDoesNotExistException();
    }
    // Not wrapped in a catch, so an exception here ends main before ThetaJoinTest runs.
    tGrTest.getPrimaryDataSource();
  }

//---------------------------------------------------//
//ThetaJoinTest
//---------------------------------------------------//

  private static void ThetaJoinTest() throws XATNodeDoesNotExistException{
    XATNode node = new XATNodeImp();
    Expression expression = null;
    
    System.out.println("Testing ThetaJoin");
    
    // The theta join gets a null condition; getExpression is called before any children exist.
    ThetaJoin tTaTest = new ThetaJoinImp(node, expression);
    
    tTaTest.getExpression();
    
	node.addChild(new XATNodeImp());
  	node.addChild(new XATNodeImp());
    // Both children get their own ThetaJoin with the same null expression, filling the left and
    // right inputs.
    try {
		((XATNode) node.getChild(0)).setOperator(new ThetaJoinImp((XATNode) node.getChild(0),
                                             expression));
		((XATNode) node.getChild(1)).setOperator(new ThetaJoinImp((XATNode) node.getChild(1),
                                             expression));
    } catch (XATNodeDoesNotExistException e) {
			  throw new XATNodeDoesNotExistException();
    }
    tTaTest.getLeft();
    tTaTest.getNode();
    tTaTest.getOutput();
    // Called with no catch inside this method, so an exception here ends main and skips UnionTest
    // and XATTableTest.
    tTaTest.getPrimarySource();
    tTaTest.getRight();
    tTaTest.setExpression(expression);
    
  }

//---------------------------------------------------//
//UnionTest
//---------------------------------------------------//

  private static void UnionTest() throws XATNodeDoesNotExistException{
    // Position passed to getDataSourceAt below, where node has two children.
    int pos= 1;
    XATNode node = new XATNodeImp();
    
    System.out.println("Testing Union");
    
    Union uNnTest = new UnionImp(node);
    
    // These getters run before node has any children; their results are discarded.
    uNnTest.getNode();
    uNnTest.getOutputDataSource();
    
    node.addChild(new XATNodeImp());
    node.addChild(new XATNodeImp());

    // Each of the two children gets its own Union operator, so all three data-source getters below
    // see two populated children.
    try {
      ((XATNode) node.getChild(0)).setOperator(new UnionImp((XATNode) node.getChild(0)));
      ((XATNode) node.getChild(1)).setOperator(new UnionImp((XATNode) node.getChild(1)));
      
    } catch (XATNodeDoesNotExistException e) {
      throw new XATNodeDoesNotExistException();
    }
    
    uNnTest.getPrimaryDataSource();
    uNnTest.getDataSourceAt(pos);
    uNnTest.getDataSources();
}

//---------------------------------------------------//
//XATTableTest
//---------------------------------------------------//


  private static void XATTableTest(){
    
    // The same name is used for two columns appended below, so the table is given a duplicate
    // column name.
    String name = "Triple G's";
    Vector column = new Vector();
    Vector column2 = new Vector();
    Vector column3 = new Vector();
    column3.addElement("eskimo");
    column3.addElement("Hobbes");
    Object cBrainFry = new Object();
    int pos = 1;
    
    System.out.println("Testing XATTable");
    
    XATTable xTbTest1 = new XATTableImp();
    // Built from xTbTest1 while xTbTest1 is still empty, before any column is appended; xTbTest2
    // is not used again.
    XATTable xTbTest2 = new XATTableImp(xTbTest1);
    try {
      // Vector.clone makes a shallow copy, so the two appended columns are empty vectors that do
      // not change when column has an element added later.
      xTbTest1.appendColumn(name, (Vector) column.clone());
      xTbTest1.appendColumn(name, (Vector) column.clone());
    } catch (Exception eException) {
      System.out.println("Caught appendColumn exception: " + eException.getClass() + "-" + eException.getMessage());
    }

    System.out.println("appended 2 columns of " + column);
    
    System.out.println(xTbTest1.toString());
    
    try {
      // column now holds one element, the name string, and is appended twice as a one-value tuple
      // to a table that has two columns; any exception is printed.
      column.add(name);
      xTbTest1.appendTuple((Vector) column.clone());
      xTbTest1.appendTuple((Vector) column.clone());
    } catch (Exception eException) {
      System.out.println("Caught appendTuple exception: " + eException.getClass() + "-" + eException.getMessage());
    }

    System.out.println("append tuple " + column);
    
    System.out.println(xTbTest1.toString());
    
    String sColName = "Misc";
    
    column2.add("home");
    column2.add("evil");
    column2.add("Gilligan");
    
    try {
      // column2 holds three values and is appended as the table's next column under "Misc".
      xTbTest1.appendColumn(sColName, column2);
    } catch (Exception eException) {
      System.out.println("Caught appendColumn exception: " + eException.getClass() + "-" + eException.getMessage());
    }

    System.out.println("append column " + column2);
    xTbTest1.print();
    
    try {
      // Each getter below is in its own try, so one failing lookup does not skip the rest.
      System.out.println("column one: " + xTbTest1.getColumn(1)); 
    } catch (Exception eException) {
      System.out.println("Caught getColumn exception: " + eException.getClass() + "-" + eException.getMessage());
    }

    System.out.println(xTbTest1.toString());
    
    try {
      // Reads two cells by column and row position; if the first throws, the second read is
      // skipped because both share one try.
      System.out.println("Cell (1,1): " + xTbTest1.getValue(1,1)); 
      System.out.println("Cell (2,2): " + xTbTest1.getValue(2,2)); 
    } catch (Exception eException) {
      System.out.println("Caught getValue exception: " + eException.getClass() + "-" + eException.getMessage());
    }

    System.out.println(xTbTest1.toString());
    
    try {
      // Renames positions 1, 2 and 3; position 2 becomes "home", which getColumnPosition looks up
      // below.
      xTbTest1.setColumnName("T3",1);
      xTbTest1.setColumnName("home",2);
      xTbTest1.setColumnName("words",3);
    } catch (Exception eException) {
      System.out.println("Caught SetColumnName exception: " + eException.getClass() + "-" + eException.getMessage());
    }
    
    try {
      xTbTest1.setName("goethe");
    } catch (Exception eException) {
      System.out.println("Caught insertTuple exception: " + eException.getClass() + "-" + eException.getMessage());
    }
    
    try {
      System.out.println("tablename: " + xTbTest1.getName());
    } catch (Exception eException) {
      System.out.println("Caught getName exception: " + eException.getClass() + "-" + eException.getMessage());
    }
    
    try {
      System.out.println("column2: " + xTbTest1.getColumnName(2));
    } catch (Exception eException) {
      System.out.println("Caught getColumn exception: " + eException.getClass() + "-" + eException.getMessage());
    }
    
    try {
	    // Searches by the name set on position 2 above, so after a successful rename it reports
	    // the position of that renamed column.
	    System.out.println("The Column number for Triple G's is: " + xTbTest1.getColumnPosition("home"));
    } catch (Exception eException) {
      System.out.println("Caught getColumnPosition exception: " + eException.getClass() + "-" + eException.getMessage());
    }

    System.out.println(xTbTest1.toString());
    
    try {
      System.out.println("num cols: " + xTbTest1.getNumberOfColumns());
    } catch (Exception eException) {
      System.out.println("Caught getNumberOfColumns exception: " + eException.getClass() + "-" + eException.getMessage());
    }
    
    try {
      System.out.println("num tuples: " + xTbTest1.getNumberOfTuples());
    } catch (Exception eException) {
      System.out.println("Caught getNumberOfTuples exception: " + eException.getClass() + "-" + eException.getMessage());
    }
    
    try {
      System.out.println("tuple 3: " + xTbTest1.getTuple(3));
    } catch (Exception eException) {
      System.out.println("Caught getTuple exception: " + eException.getClass() + "-" + eException.getMessage());
    }
    
    Vector colstuff = new Vector();
    sColName = "Crazy";
    colstuff.addElement("eskimo");
    colstuff.addElement("Hobbes");
    colstuff.addElement("Hume");
    
    try {
      // Inserts a three-value column named "Crazy" at position 2 and prints the position
      // insertColumn returns.
      System.out.println("new col position: " + xTbTest1.insertColumn(2,sColName,colstuff));
    } catch (Exception eException) {
      System.out.println("Caught insertColumn exception: " + eException.getClass() + "-" + eException.getMessage());
    }
    
    System.out.println(xTbTest1.toString());
    
    try {
      // The same colstuff Vector passed to insertColumn is also inserted as a tuple at position 2.
      System.out.println("insert tuple: " + colstuff + " : " + 
									xTbTest1.insertTuple(2,colstuff));
    } catch (Exception eException) {
      System.out.println("Caught insertTuple exception: " + eException.getClass() + "-" + eException.getMessage());
    }
    
    xTbTest1.print();

    
    try {
      System.out.println("move col  3 to 1");
      // Moves column 3 to position 1 and then row 1 to position 3 in the next try; the table is
      // printed between moves to show each effect.
      xTbTest1.moveColumn(3,1);
    } catch (Exception eException) {
      System.out.println("Caught insertTuple exception: " + eException.getClass() + "-" + eException.getMessage());
    }
    
    System.out.println(xTbTest1.toString());
    
    try {
      System.out.println("move tup  1 to 3");
      xTbTest1.moveTuple(1,3);
    } catch (Exception eException) {
      System.out.println("Caught moveTuple exception: " + eException.getClass() + "-" + eException.getMessage());
    }
    
    xTbTest1.print();
    try {
      // Writes a new XATDataValueImp into cell (1,1) and reads it back so the printed value shows
      // whether the update took effect.
      xTbTest1.updateValue(1,1,new XATDataValueImp("nitze"));
      
      System.out.println("Cell (1,1): " + xTbTest1.getValue(1,1));
      
    } catch (Exception eException) {
      System.out.println("Caught updateCell exception: " + eException.getClass() + "-" + eException.getMessage());
    }
    
    try {
      Vector updateVect = new Vector();
      updateVect.addElement("Socrates");
	    updateVect.addElement("Plato");
	    updateVect.addElement("Aristotle");
	    updateVect.addElement("DesCartes");
      // updateColumn returns the column it replaced, which is printed before the four-value vector
      // that replaced it.
      System.out.println("this column is replaced: " + xTbTest1.updateColumn(1, updateVect));
      System.out.println("this column replaces: " + updateVect);
    } catch (Exception eException) {
      System.out.println("Caught updateColumn exception: " + eException.getClass() + "-" + eException.getMessage());
    }
    
    System.out.println(xTbTest1.toString());

    try {
      Vector updatemonkeycun = new Vector();
      updatemonkeycun.addElement("GOA");
      updatemonkeycun.addElement("TraNCE");
      updatemonkeycun.addElement("Hamdbag");
      updatemonkeycun.addElement("night stick");
      // updateTuple returns the tuple it replaced at position 4; the four new values go in its
      // place.
      System.out.println("this column is replaced: " + xTbTest1.updateTuple(4, updatemonkeycun));
    } catch (Exception eException) {
      System.out.println("Caught updateTuple exception: " + eException.getClass() + "-" + eException.getMessage());
    }

    System.out.println(xTbTest1.toString());
    
    
    try {
      // deleteTuple and deleteColumn each return what they removed, which is printed before the
      // table.
      System.out.println("this tuple was deleted: " + xTbTest1.deleteTuple(1));
    } catch (Exception eException) {
      System.out.println("Caught deleteTuple exception: " + eException.getClass() + "-" + eException.getMessage());
    }

    xTbTest1.print();
    
  
   
    try {
      System.out.println("this column was deleted: " + xTbTest1.deleteColumn(3));
    } catch (Exception eException) {
      System.out.println("Caught deleteColumn exception: " + eException.getClass() + "-" + eException.getMessage());
    }
    
    
    xTbTest1.print();
   
   
    try {
      
      // The empty table created here is replaced on the next line by the deep clone of xTbTest1.
      XATTable xTbClone = new XATTableImp();
      
      // After cloning, only the clone is changed; printing the original after each change shows
      // whether any data is shared between the two.
      xTbClone = (XATTable) xTbTest1.deepCloneDataSource();
      
      
      Vector merchant = new Vector();
      
      merchant.addElement("Shylock");
      merchant.addElement("Portia");
      merchant.addElement("Jessica");
      
      // Replaces column 1 of the clone with three values, then deleteColumn removes column 2 of
      // the clone only.
      xTbClone.updateColumn(1, merchant);
      
      System.out.println("Original table: ");
      
      xTbTest1.print();
   
      System.out.println("Cloned (modified) table: ");
      
      xTbClone.print();

      System.out.println("this column was deleted: " + xTbClone.deleteColumn(2));

      System.out.println("Original table: ");
      
      xTbTest1.print();
      
      System.out.println("Cloned (modified) table: ");
      
      xTbClone.print();
      
    } catch (Exception eException) {
      System.out.println("Caught deepClone exception: " + eException.getClass() + "-" + eException.getMessage());
    }
  
   
  }
  
  //---------------------------------------------------//
  //XATTreeTest
  //---------------------------------------------------//

  private static void XATTreeTest() throws XATNodeDoesNotExistException, XATTreeNodeHasNoParentException{
    System.out.println("Testing XATTable");
    
    System.out.println("Creating tree");
    // Each tree change below is followed by printNode, so the console shows the tree's shape after
    // every step.
    XATTree tree = new XATTreeImp();

    System.out.println("Setting root");
    tree.setRoot(new XATNodeImp());

    printNode("", tree.getRoot());

    System.out.println("Adding first child");
    // addNode with the root as second argument adds the new node under the root; two such calls
    // give the root children at indexes 0 and 1.
    tree.addNode(new XATNodeImp(), tree.getRoot());
    
    printNode("", tree.getRoot());

    System.out.println("Adding second child");
    tree.addNode(new XATNodeImp(), tree.getRoot());
    printNode("", tree.getRoot());

    System.out.println("Moving child 1 to child 2");
    try {
      // Moves the root's first child relative to its second; the index-based calls below act on
      // whatever children the root holds after this move.
      tree.moveNode((XATNode) tree.getRoot().getChild(0), (XATNode) tree.getRoot().getChild(1));
    } catch (XATNodeDoesNotExistException e) {
      throw new XATNodeDoesNotExistException();
    }
    printNode("", tree.getRoot());

    System.out.println("deleting child 1");
    try {
      // Deletes the node at root index 0; the caught exception is rethrown as a new instance of
      // the same type.
      tree.deleteNode((XATNode) tree.getRoot().getChild(0));
    } catch (XATTreeNodeHasNoParentException f) {
      throw new XATTreeNodeHasNoParentException();
    }
    printNode("", tree.getRoot());

    System.out.println("Adding child 3");
    tree.addNode(new XATNodeImp(), tree.getRoot());
    printNode("", tree.getRoot());

    System.out.println("Adding child 1 of child 2");
    // Adds a child under whatever node is at root index 0 at this point, giving the tree a second
    // level.
    tree.addNode(new XATNodeImp(), (XATNode) tree.getRoot().getChild(0));
    printNode("", tree.getRoot());

    System.out.println("Moving child 3 to child 2");
    // The three-argument moveNode takes a position, here 0, along with the node to move and the
    // target.
    tree.moveNode((XATNode) tree.getRoot().getChild(1), (XATNode) tree.getRoot().getChild(0), 0);
    printNode("", tree.getRoot());

    // getLeaves returns the nodes with no children, printed by hash code so they can be matched
    // against the earlier printNode output.
    XATNode[] cache = tree.getLeaves();
    
    System.out.println("Leaves:");
    for (int i = 0; i < Array.getLength(cache); i++) {
      XATNode cacher = cache[i];
      System.out.println("\t" + cacher.hashCode());
    }
  }


}
