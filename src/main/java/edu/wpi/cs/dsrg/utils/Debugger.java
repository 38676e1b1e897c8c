/*
 * Prints an XAT query tree to standard output as indented text for debugging. printTree writes the
 * node count, walks the tree from its root through printNode, and finishes with the tree's binding
 * table. printNode prints each node's hash code, passes the node's operator to visit, then
 * recurses into the operator children, so the output is pre-order, with each operator above its
 * children. Each visit overload prints one operator kind, and the FOR, IfExpr and GroupBy
 * overloads call printNode again on the nested trees they hold. The shared level field sets the
 * indentation width; those nested-tree printers raise it before recursing and lower it afterwards.
 */
package edu.wpi.cs.dsrg.utils;

import edu.wpi.cs.dsrg.xmldb.xat.common.dompattern.DOMPatternNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.Expose;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.FOR;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.IfExpr;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.Merge;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.NameColumn;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.SQLStmt;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.Source;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.XQueryStmt;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.function.Function;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.CartesianProduct;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.Distinct;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.GroupBy;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.Intersection;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.Join;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.LeftOuterJoin;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.OrderBy;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.Project;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.RightOuterJoin;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.Select;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.Union;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.updateoperator.Delete;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.updateoperator.Insert;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.updateoperator.Rename;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.updateoperator.Replace;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Aggregate;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.NavCollection;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.NavUnnest;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Tagger;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.XMLUnion;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NavigationStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.InheritableVisitor;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.lang.reflect.Array;

/****************************************************************************
* Visitor that prints an XAT tree to standard output for debugging
*****************************************************************************/
public class Debugger extends InheritableVisitor {
   // ---------------------------------------------------------------------
   // Data Members: 
   // ---------------------------------------------------------------------
  protected XATTree tree;
  
   //Level for indentation purposes - if a module is called from a module
  private int level;

   // ---------------------------------------------------------------------
   // Visitor dispatch: 
   // ---------------------------------------------------------------------
   @Override
   public Object dispatch() {
     
     // This module is the Debugger, so remain empty.
     return null;
  }
   
   /**
    * Prints only the runtime class of the subject, as a line beginning "Dispatch!! class", and
    * returns null without inspecting the subject any further.
    */
   @Override
   public Object dispatch(Object p_subject) {
      // A null subject throws NullPointerException here, because getClass is called on it.
      System.out.println("Dispatch!! " + p_subject.getClass().toString());
      
      return null;
   }


   // ---------------------------------------------------------------------
   // Public Methods: 
   // ---------------------------------------------------------------------

   // ---------------------------------------------------------------------
   //   CONSTRUCTOR
   // ---------------------------------------------------------------------
   public Debugger(XATTree p_tree) {
      tree = p_tree;
      // Level starts at zero, so top-level nodes print at the left margin; only the nested-tree
      // printers below ever raise it.
      level = 0;
   }
   
   // ---------------------------------------------------------------------
   //   GET - Tree
   // ---------------------------------------------------------------------
   public XATTree getTree() {
      return tree;
   }
   
   // ---------------------------------------------------------------------
   //   GET - Indentation
   // ---------------------------------------------------------------------
   String indent() {
      // Builds two spaces per level, so level 3 gives six spaces; a level of zero or less gives an
      // empty string because the loop body never runs.
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < level; i++) {
         sb.append("  ");
      }
      return sb.toString();
   }
   
   // ---------------------------------------------------------------------
   //   Prints the Head Subtree/tree of the Query
   // ---------------------------------------------------------------------
   private void printNode (XATNode p_node) {
      
      // get the children
      XATNode[] childArray = p_node.getOpChildren();
      // print the node id and its operator:
      System.out.println(indent() + "Node id:" + p_node.hashCode());
      // The operator is printed before any child is visited, which places every operator above the
      // subtrees of its children in the output.
      visit(p_node.getOperator());
      
      //for all the children -
      for (int i = 0; i < Array.getLength(childArray) ; i++) {
         // With two or more children, each child is framed by separator lines and labelled by its
         // index (Child 0, Child 1, and so on); a single child is printed without framing, so a
         // chain of one-child nodes reads as one column. printNode never changes level itself, so
         // children print at the same indentation as their parent.
         if (childArray.length > 1) {
            System.out.println(indent() + "_____________");
            System.out.println(indent() + "Child " + i + ": ");
            printNode(childArray[i]);
            System.out.println(indent() + "_____________");
         } else {
            printNode(childArray[i]);
         }
      }
      
   }
   
   /**
    * Walks a DOM pattern depth-first, printing each descendant with its parent before descending
    * into that descendant's own children; the node passed in is not printed itself, and level is
    * left unchanged, so all descendants share one indentation.
    */
   private void printTagger (DOMPatternNode p_node) {
      DOMPatternNode[] children = p_node.getChildren();
      //for all the children 
      for (int i = 0; i < Array.getLength(children) ; i++) {
            System.out.println(indent() + children[i].toString() + " parent: " + children[i].getParent());
            printTagger(children[i]);
      }
   }
      
   //-----------------Main Tree Function------------
   // This Method prints the entire Tree!!!
   //--------------------------------------------------------
   public void printTree() {
      
      // The header shows tree.size() between blank lines; a tree of five nodes, for example,
      // prints "XAT: with Nodes(5)".
      System.out.println("\n\nXAT: with Nodes(" + tree.size() + ")\n");
      
      // get the top-most Level
      printNode(tree.getRoot());
      // The binding table is printed once, after the whole node walk has finished, not per node.
      System.out.println(tree.getBindingTable().toString());
   }
   
   //--------------------------------------------------------
   //   SET - Tree
   //--------------------------------------------------------
   public void setTree(XATTree p_tree) {
      // Only the tree reference changes; level keeps its current value for the next walk.
      tree = p_tree;
   }
   
   /**
    * Ends with the "\t|" connector line that most operator printers here share, which links this
    * operator visually to the child output that printNode writes next.
    */
   public Object visit(Expose p_expose) {
      // expose node
      
      System.out.println(indent() + "Expose: " + p_expose.getColumnName());

      System.out.println(indent() + "\t|");
      return null;
  }

  /**
   * Prints only the first of the FOR's column names, so the array must hold at least one name; an
   * empty array throws ArrayIndexOutOfBoundsException.
   */
  public Object visit(FOR p_for) {
      // for node
      
      String[] binding = p_for.getColumnNames();
      
      System.out.println(indent() + "For Node: \n" + indent() + "binding: " + binding[0]);
      System.out.println(indent() + "\toutput col: " + p_for.getOutputColumnName());
      //recursive call to go through the XATTree
      
      level += 3;
      // The nested function tree prints three levels deeper (six extra spaces) between the
      // increment above and the matching decrement below, so the enclosing tree's indentation is
      // restored once the nested print returns normally.
      System.out.println(indent() +"FOR tree: ");
      printNode(p_for.getXtreFunctions().getRoot());
      System.out.println(indent() + "End for tree");
      level -= 3;
      
      System.out.println(indent() + "\t|");

      return null;
   }

  /**
   * Lists the parameters one per line: a null params array prints only the heading, null entries
   * are skipped, navigation steps show their step value, and any other parameter shows its
   * toString.
   */
  public Object visit(Function p_function) {
      // function node
      
      System.out.println(indent() + "Function node:\n" + indent() + "data: " );
      System.out.println(indent() + "  output col: " + p_function.getOutputColumnName());
      System.out.println(indent() + "  function type: " + p_function.getName() + "()");
      System.out.println(indent() + "  params:");
      
      Object[] params = p_function.getParams();
      if (params != null) {
         for (int i = 0; i < params.length; i++) {
            if (params[i] != null) {
               if (params[i] instanceof NavigationStep) {
                  NavigationStep navStep = (NavigationStep)params[i];
                  System.out.println(indent() + "\t" +
                        navStep.getStepValue());
               } else {
                  System.out.println(indent() + "\t" +
                        params[i].toString());
               }
            }
         }
      }
      
      System.out.println(indent() + "\t|");
      return null;
   }

  /**
   * Prints the condition, then the then and else subtrees, each one level deeper (two extra
   * spaces); each increment is undone right after its subtree, so both branches start at the same
   * indentation.
   */
  public Object visit(IfExpr p_if) {
      // If node
      
      System.out.println(indent() + "IfExpr node");
      System.out.println(indent() + "\toutput col: " + p_if.getOutputColumnName());
      System.out.println(indent() + "\tCondition: " + p_if.getIfExpr());
      System.out.println(indent() + "--------------------");
      System.out.println(indent() + "Then Subtree: ");
      System.out.println(indent() + "_____________ ");
      level++;
      printNode(p_if.getThenXAT().getRoot());
      level--;
      System.out.println(indent() + "--------------------");
      System.out.println(indent() + "--------------------");
      System.out.println(indent() + "Else Subtree: ");
      System.out.println(indent() + "_____________ ");
      level++;
      printNode(p_if.getElseXAT().getRoot());
      level--;
      System.out.println(indent() + "--------------------");
      System.out.println(indent() + "\t|");
      return null;
   }

  public Object visit(Merge p_merge) {
      // merge node
      
      System.out.println(indent() + "Merge");
      System.out.println(indent() + "Output Column:" + p_merge.getOutputColumnName());
      System.out.println(indent() + "\t|");

      return null;
   }

  /**
   * Text is gathered in a buffer before printing, so if a NullPointerException interrupts the
   * getters, the catch still prints what was gathered. For example, a null p_nameCol leaves only
   * the header line in the buffer, which is then printed with the connector.
   */
  public Object visit(NameColumn p_nameCol) {
      // NameColumn node
      
      StringBuffer sb = new StringBuffer();

      try {
         sb.append(indent() + "NameColumnNode: \n");
         sb.append(indent() + " originalName: " + p_nameCol.getOriginalColumnName() + "\n");
         sb.append(indent() + " newName: " + p_nameCol.getNewColumnName());
         System.out.println(sb.toString());
         System.out.println(indent() + "\t|");
      } catch ( NullPointerException npe ) {
         System.out.println(sb.toString());
         System.out.println(indent() + "\t|");
      }


      return null;
   }

  /**
   * Source is framed by its own top and bottom rule lines and ends without the "\t|" connector.
   */
  public Object visit(Source p_source) {
      // Source node

      System.out.println(indent() +"___________________");
      System.out.println(indent()+"   Source node     ");
      System.out.println(indent() + " Data: " + p_source.getName());
      System.out.println(indent() + "\toutput col: " + p_source.getOutputColumnName());
      System.out.println(indent() +"===================\n");
      
      return null;
   }

  /**
   * The statement text goes on its own line after the heading, and no connector line follows; the
   * XQuery printer below uses the same layout.
   */
  public Object visit(SQLStmt p_sqlStmt) {
      // SQL node
      
      System.out.println(indent() + "SQL Node: \n" + indent() + "  SQLStatement: ");
      System.out.println(indent() + p_sqlStmt.getStmt() );
      
      return null;
   }

  public Object visit(XQueryStmt p_xqueStmt) {
      
      System.out.println(indent() + "XQuery Node: \n" + indent() + "  XQueryStatement: ");
      System.out.println(indent() + p_xqueStmt.getStmt() );
      
      return null;
   }

   /////////Relational Operations here
  public Object visit(CartesianProduct p_cAx) {
      // CrossProduct node
      
      System.out.println(indent() +"Cartesian Product node\n" + indent() + "   children: ");
      System.out.println(indent() + "\t|");
      
      return null;
   }

  public Object visit(Distinct p_distinct) {
      // Distinct node
      
      System.out.println(indent() +"Distinct node\n" + indent() + "   data: ");
      System.out.println(indent() + "\tinputColumn: " + p_distinct.getInputColumnName());
      System.out.println(indent() + "\t|");
      
      return null;
   }

  public Object visit(GroupBy p_groupBy) {
      // Group By node
      
      String[] cols = p_groupBy.getColumnNames();
      
      System.out.println(indent() + "Group By node:");
      
	  // The grouping columns go on one line through print, and the next println begins with a
	  // newline to close that line.
	  System.out.print(indent() + "\tcolumns for grouping:");
      for (int i = 0; i < cols.length; i++) {
         System.out.print(" " + cols[i]);
      }
      
      System.out.println("\n" + indent() + "\toutput col: " + p_groupBy.getOutputColumnName());
      
      // Level is raised before getXATTree is called, so any failure while fetching or printing the
      // nested tree happens after the increment, and the catch's decrement restores the caller's
      // indentation. A GroupBy whose tree cannot be reached prints "no function node associated"
      // instead.
      try {
         System.out.println(indent() + "XATTree associated with group by: ");
         level++;
         printNode(p_groupBy.getXATTree().getRoot());
         System.out.println(indent() + "===========");
         level--;
      } catch (Exception e) {
         level--;
         System.out.println(indent() + "no function node associated");
      }
      System.out.println(indent() + "\t|");
      
      return null;
   }

  public Object visit(Intersection p_intersect) {
      // Intersection node
      
      System.out.println(indent() + "Intersect node: \n" +
            indent() + "  children: ");
      System.out.println(indent() + "\toutput col: " + p_intersect.getOutputColumnName());
      System.out.println(indent() + "\t|");
      
      return null;
   }

  /**
   * The "children:" heading has nothing printed after it here; the children themselves appear
   * later, when printNode recurses. The outer-join printers below follow the same layout, with the
   * condition taken from getExpression.
   */
  public Object visit(Join p_join) {
      // Join node

      System.out.println(indent() + "Join node: \n" +
            indent() + "  children: ");
      System.out.println(indent() + "\toutput col: " + p_join.getOutputColumnName());
      System.out.println(indent() + "\tcondition: " + p_join.getExpression());
      System.out.println(indent() + "\t|");
      
      return null;
   }

  public Object visit(LeftOuterJoin p_join) {
      // LeftOuterJoin node

      System.out.println(indent() + "Left Outer Join node: \n" +
            indent() + "  children: ");
      System.out.println(indent() + "\toutput col: " + p_join.getOutputColumnName());
      System.out.println(indent() + "\tcondition: " + p_join.getExpression());
      System.out.println(indent() + "\t|");
      
      return null;
   }

  public Object visit(OrderBy p_order) {
      // Order By node
      
      String[] cols = p_order.getColumnNames();
      
      System.out.println(indent() + "OrderBy Node: ");
      System.out.println(indent() + "\tdata: ");
      // Each ordering column goes on its own line, two tabs in, beneath the data heading.
      for (int i = 0; i < cols.length; i++) {
         System.out.println(indent() + "\t\t" + cols[i]);
      }
      System.out.println(indent() + "\toutput col: " + p_order.getOutputColumnName());
      System.out.println(indent() + "\t|");
      
      return null;
   }
   
   /////////Operations here
  public Object visit(Project p_project) {
      // Project node
      StringBuffer sb = new StringBuffer();

      // The buffered lines carry no indent of their own, and indent() is prepended only once when
      // the buffer is printed, so only the first line is indented. Columns a and b print as
      // "Column0:a" and "Column1:b" at the left margin.
      sb.append("Project: \n  Column names: \n");
      String[] colList = p_project.getColumnNames();

      for (int i = 0; i < colList.length; i++) {
         sb.append("Column" + i + ":" + colList[i] + "\n");
      }
      System.out.print(indent() + sb.toString());
      System.out.println(indent() + "\t|");
      
      return null;
   }

  public  Object visit(RightOuterJoin p_join) {
      // Right Outer Join node

      System.out.println(indent() + "Right Outer Join node: \n" +
            indent() + "  children: ");
      System.out.println(indent() + "\toutput col: " + p_join.getOutputColumnName());
      System.out.println(indent() + "\tcondition: " + p_join.getExpression());
      System.out.println(indent() + "\t|");
      
      return null;
   }

  public Object visit(Select p_select) {
      
      System.out.println(indent() + "Select node:\n" + indent() + "  data: ");
      // The expression is joined by string concatenation, so a null expression shows as the text
      // "null".
      System.out.println(indent() + "Expression: " + p_select.getExpression());
      System.out.println(indent() + "\t|");

      return null;
   }

  public Object visit(Union p_union) {
      // union node
      
      System.out.println(indent() + "Union node: \n" +
            indent() + "  children: ");
      System.out.println(indent() + "\toutput col: " + p_union.getOutputColumnName());
      System.out.println(indent() + "\t|");
      
      return null;
  }
  public Object visit(Delete p_delete) {
     
     System.out.println(indent() + "Delete node:");
     System.out.println(indent() + "\tdata: ");
     // Context and variable are printed unconditionally; a null value shows as "null".
     System.out.println(indent() + "\tContext: " + p_delete.getContext());
     System.out.println(indent() + "\tVariable: " + p_delete.getVariable());
     
     System.out.println(indent() + "\t|");
     
     return null;
  }
  
  public Object visit(Insert p_insert) {
     
     System.out.println(indent() + "Insert node:");
     System.out.println(indent() + "\tdata: ");
     System.out.println(indent() + "\tContext: " + p_insert.getContext());
     
     if (p_insert.getVariable() != null) {
        System.out.println(indent() + "\tVariable: " + p_insert.getVariable());
     }

     // update function 2: none, 0: new_attribute, otherwise new_ref
     if (p_insert.getUpdateFunction() != 2) {
        // Both argument forms read the first two entries of getFuncArgs, so whenever the update
        // function code is not 2, that array must hold at least two strings.
        String[] params = p_insert.getFuncArgs();
        if (p_insert.getUpdateFunction() == 0) {
           System.out.println(indent() + "\tnew_attribute(" + params[0] + "," + params[1] + ")");
        } else {
           System.out.println(indent() + "\tnew_ref(" + params[0] + "," + params[1] + ")");
        }
     }
     
     // The position is printed only when a relative variable is set: order predicate 0 prints
     // BEFORE and 1 prints AFTER. Any other value prints no position word, but the relative
     // variable line still appears.
     if (p_insert.getRelativeVariable() != null) {

        if (p_insert.getOrderPredicate() == 0) {

           System.out.println(indent() + "\tBEFORE");
        } else if (p_insert.getOrderPredicate() == 1) {
           System.out.println(indent() + "\tAFTER");
        }
        System.out.println(indent() + "\tRelativeVariable: " + p_insert.getRelativeVariable());
     }
     
     System.out.println(indent() + "\t|");
     
     return null;
  }
  public Object visit(Rename p_rename) {
     
     System.out.println(indent() + "Rename node:");
     System.out.println(indent() + "\tdata: ");
     System.out.println(indent() + "\tContext: " + p_rename.getContext());
     
     // Unlike Insert, the variable is printed even when it is null.
     System.out.println(indent() + "\tVariable: " + p_rename.getVariable());
     System.out.println(indent() + "\tNew name: " + p_rename.getName());
     
     System.out.println(indent() + "\t|");
     
     return null;
  }
  public Object visit(Replace p_replace) {

     System.out.println(indent() + "Replace node:");
     System.out.println(indent() + "\tdata: ");
     System.out.println(indent() + "\tContext: " + p_replace.getContext());
     

     System.out.println(indent() + "\tVariable: " + p_replace.getVariable());

     // Uses the same coding as Insert: any code but 2 prints the first two function arguments, as
     // new_attribute for 0 and as new_ref otherwise.
     if (p_replace.getUpdateFunction() != 2) {
        String[] params = p_replace.getFuncArgs();
        if (p_replace.getUpdateFunction() == 0) {
           System.out.println(indent() + "\tnew_attribute(" + params[0] + "," + params[1] + ")");
        } else {
           System.out.println(indent() + "\tnew_ref(" + params[0] + "," + params[1] + ")");
        }
     }
     
     // The content line appears only when PCDATA content is set.
     if (p_replace.getPCDATAContent() != null) {
        System.out.println(indent() + "\tContent: " + p_replace.getPCDATAContent());
     }
     
     
     System.out.println(indent() + "\t|");
     
     return null;
  }
   
   ////XML Operators Here
  public Object visit(Aggregate p_agg) {
      
      System.out.println(indent() + "Aggregate node\n" + indent() + "   data: ");
      System.out.println(indent() + "\toutput col: " + p_agg.getOutputColumnName());
      System.out.println(indent() + "\t|");

      return null;
   }

  public Object visit(NavCollection p_xnavColl) {
      
      System.out.println(indent() + "NavCollection Node: \n" + indent() + 
           "  Entry Point: " );
      // One catch covers both lists. If getEntryPoint returns null, reading its length throws, and
      // the Destination heading and entries are skipped, but the binding and connector still
      // print. Null entries inside either array are skipped, and the array getter is called again
      // on every iteration.
      try {
         for (int i = 0; i < p_xnavColl.getEntryPoint().length; i++) {
            NavigationStep[] temp_eNS = p_xnavColl.getEntryPoint();
            if (temp_eNS[i] != null) {
               System.out.println(indent() + "\t " + temp_eNS[i].toString());
            }
         }

         System.out.println(indent() + "  " + "Destination: " );
         if (p_xnavColl.getDestination() != null) {
            for (int i = 0; i < p_xnavColl.getDestination().length; i++) {
               NavigationStep[] temp_dNS = p_xnavColl.getDestination();
               if (temp_dNS[i] != null) {
                  System.out.println(indent() + "\t " + temp_dNS[i].toString());
               }
            }
         }
      } catch (NullPointerException npe) {}// just continue, dest or entry may be null
      
      System.out.println(indent() + "  " + "Binding: " + p_xnavColl.getBinding());
      
      System.out.println(indent() + "\t|");
      
      return null;
   }

  public Object visit(NavUnnest p_xnav) {
      
      System.out.println(indent() + "NavUnnest Node: \n" + indent() + 
           "  entry: " );

      try {
         // Entries here are not checked for null, so a null step throws inside the try and ends
         // both listings at that point; a null destination array is skipped explicitly. The
         // binding line after the try prints in every case.
         for (int i = 0; i < p_xnav.getEntryPoint().length; i++) {
            NavigationStep[] temp_eNS = p_xnav.getEntryPoint();

            System.out.println(indent() + "\t " + temp_eNS[i].toString());
         }

         System.out.println(indent() + "  " + "destination: " );

         if (p_xnav.getDestination() != null) {
            for (int i = 0; i < p_xnav.getDestination().length; i++) {
               NavigationStep[] temp_dNS = p_xnav.getDestination();
               System.out.println(indent() + "\t " + temp_dNS[i].toString());
            }
         }
      } catch (NullPointerException npe) {}

      System.out.println(indent() + "  " + "binding: " + p_xnav.getBinding());
      
      System.out.println(indent() + "\t|");
      

      return null;
   }
   
   public Object visit(Tagger tagVisit) {
      // The whole Tagger is rendered by its own toString at the current indentation, with no
      // field-by-field breakdown.
      System.out.println(indent() + tagVisit.toString());
      System.out.println(indent() + "\t|");

      return null;
   }
   
  public Object visit(XMLUnion p_XMLUnion) {
    
    System.out.print(indent() + "XML Union node: \n" + indent()
        + "  children: ");
    
    String[] names = p_XMLUnion.getColumnNames();
    // Column names follow the children heading on the same line, each followed by a space, and the
    // println below ends the line; names a and b print as "a b ".
    for (int i = 0; i < names.length; i++) {
      System.out.print(names[i] + ' ');
    }
    
    System.out.println();
    System.out.println(indent() + "\toutput col: "
        + p_XMLUnion.getOutputColumnName());
    System.out.println(indent() + "\t|");
    
    return null;
  }
}
