package edu.wpi.cs.dsrg.xmldb.xat.component.xatrewrite;

import edu.wpi.cs.dsrg.xmldb.xat.common.dompattern.AttributeNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.dompattern.ColumnNameNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.dompattern.DOMPatternNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.dompattern.TagNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.dompattern.TextNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.BinExpression;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.TerminalExpression;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.ColumnName;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.ColumnNameImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATMultiSourceOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.FOR;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.IfExpr;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.NameColumn;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.Source;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.function.Function;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.CartesianProduct;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.GroupBy;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.Join;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.Project;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.Select;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.ThetaJoinImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Aggregate;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Navigate;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Tagger;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NavigationStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.VarStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.VarStepImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.DOMPattern;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.schemacleanup.CompleteSchemaVisitor;
import edu.wpi.cs.dsrg.xmldb.xat.component.schemacleanup.ConsumedVisitor;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * <p>
 * Rewrite rules that push renames, selections and navigations down the XAT tree.
 * </p>
 *
 */
public class ComputationPushdownRules extends ReWriteRules {
  /**
   * Cleans the schema of the subtree rooted in root.
   * 
   * @param root
   *          The root of the subtree.
   */
  protected void cleanSchema(XATNode root) {
    root.clearSchema();
    XATNode[] children = root.getOpChildren();
    for (int i = 0; i < children.length; i++)
      this.cleanSchema(children[i]);
    // FOR, GroupBy and IfExpr hold nested XAT trees that are not among the node's children, so
    // their roots are cleaned separately or stale schema would survive there.
    if (root instanceof FOR) {
      XATTree subtree = ((FOR) root).getXtreFunctions();
      this.cleanSchema(subtree.getRoot());
    } else if (root instanceof GroupBy) {
      XATTree subtree = ((GroupBy) root).getXATTree();
      this.cleanSchema(subtree.getRoot());
    } else if (root instanceof IfExpr) {
      XATTree thenTree = ((IfExpr) root).getThenXAT();
      this.cleanSchema(thenTree.getRoot());
      XATTree elseTree = ((IfExpr) root).getElseXAT();
      this.cleanSchema(elseTree.getRoot());
    }
  }

  /**
   * If the old name and the new name are the same, the rename can be deleted as redundant.
   * 
   * @param ncOp
   *          The NC operator.
   * @return True if it can be deleted, false otherwise.
   */
  protected boolean deleteRedundantRename(NameColumn ncOp) {
    // A rename with both names null counts as redundant.
    if (ncOp.getNewColumnName() == null && ncOp.getOriginalColumnName() == null)
      return true;
    return ncOp.getNewColumnName().equals(ncOp.getOriginalColumnName());
  }

  /**
   * Find all pattern nodes below root that match the path expressed by toMatch.
   * 
   * @param root
   *          The pattern node to start from.
   * @param toMatch
   *          The list of NavigationSteps forming the path.
   * @param toFill
   *          The vector the matching DOMPatternNodes are added to (inout parameter).
   */
  protected void findMatchingPatternNode(DOMPatternNode root, NavigationStep[] toMatch, Vector toFill) {
    DOMPatternNode[] childrenRoot = root.getChildren();
    for (int i = 0; i < childrenRoot.length; i++) {
      DOMPatternNode currentNode = childrenRoot[i];
      // A TagNode is matched only against the first step of the path, not the whole path.
      if (currentNode instanceof TagNode) {
        int index = 0;
        if (index < toMatch.length)
          if (toMatch[index].getStepValue().equals(currentNode.getTagName())) {
            toFill.addElement(currentNode);
          }
      }
      boolean isColumn = (currentNode instanceof ColumnNameNode);
      // An AttributeNode is matched only against the last step, and only when that step starts
      // with "@". For example, a last step "@id" matches an attribute named "id".
      if (currentNode instanceof AttributeNode) {
        int length = toMatch.length;
        String lastStep = toMatch[length - 1].getStepValue();
        if (lastStep.startsWith("@")) {
          lastStep = lastStep.substring(1);
          if (lastStep.equals(currentNode.getTagName())) {
            toFill.addElement(currentNode);
          }
        }
      }

      boolean isText = false;
      if (currentNode instanceof TextNode)
        isText = true;
      // Every child is searched recursively, so a match can come from any depth below root.
      if (childrenRoot.length != 0)
        this.findMatchingPatternNode(childrenRoot[i], toMatch, toFill);
    }
  }

  /**
   * For a subtree with the given root 'child', rename the output column from oldColumn to newColumn. For a GroupBy the
   * root of its nested tree is renamed recursively as well.
   * 
   * @param child
   *          The operator (root of the subtree) to be renamed.
   */
  protected void nameColumnSubTree(XATOperator child, String oldColumn, String newColumn) {
    // Only the root operator of the subtree is renamed. Its descendants are untouched except
    // through a GroupBy's nested tree, and only when the output column is non-null.
    if (child.getOutputColumnName() != null) {
      if (child.getOutputColumnName().equals(oldColumn)) {
        child.setOutputColumnName(newColumn);
      }
      if (child instanceof GroupBy) {
        GroupBy groupChild = (GroupBy) child;
        this.nameColumnSubTree(groupChild.getXATTree().getRoot().getOperator(), oldColumn, newColumn);
      }
    }
  }

  /**
   * Replace all occurrences of toMatch within this expression with newName.
   * 
   * @param exp
   *          The expression to search in and alter.
   * @param newName
   *          The value to replace with.
   * @param toMatch
   *          The string to replace.
   */
  protected void renameExpression(BinExpression exp, String newName, String toMatch) {
    // Each side is renamed if it is a terminal and searched recursively otherwise, so a terminal
    // may stand beside a nested expression on either side.
    if (exp.getLeft() instanceof TerminalExpression) {
      TerminalExpression terminal = (TerminalExpression) (exp.getLeft());
      if (terminal.getType() == 2) { // column name
        String columnValue = ((ColumnName) (terminal.getValue())).getColumnName();
        if (columnValue.equals(toMatch)) {
          ColumnName columnName = new ColumnNameImp(newName);
          terminal.setValue(columnName);
        }
      }
    }
    if (exp.getRight() instanceof TerminalExpression) {
      TerminalExpression terminal = (TerminalExpression) (exp.getRight());
      if (terminal.getType() == 2) { // column name
        String value = ((ColumnName) (terminal.getValue())).getColumnName();
        if (value.equals(toMatch)) {
          ColumnName columnName = new ColumnNameImp(newName);
          terminal.setValue(columnName);
          this.getVariableTable().updateVariableTable(newName, value);
        }
      }
    }
    // Nested sides are cast to BinExpression. If a side is not one, the class names are printed
    // and any side not yet visited stays unrenamed.
    try {
      if (!(exp.getLeft() instanceof TerminalExpression))
        this.renameExpression((BinExpression) (exp.getLeft()), newName, toMatch);
      if (!(exp.getRight() instanceof TerminalExpression))
        this.renameExpression((BinExpression) (exp.getRight()), newName, toMatch);
    } catch (java.lang.ClassCastException e) {
      System.out.println("Left Class name: " + exp.getLeft().getClass().getName());
      System.out.println("Right Class name: " + exp.getRight().getClass().getName());
    }
  }

  /**
   * Rename all occurences of toMatch in root and its subtree.
   * 
   * @param root
   *          The root of the subtree.
   * @param toMatch
   *          The name which is to be renamed.
   * @param newName
   *          The new name.
   */
  protected void renameTagger(DOMPatternNode root, String toMatch, String newName) {
    DOMPatternNode[] childrenRoot = root.getChildren();
    for (int i = 0; i < childrenRoot.length; i++) {
      DOMPatternNode currentNode = childrenRoot[i];
      if (currentNode instanceof TagNode) {
        if (toMatch.equals(currentNode.getTagName())) {
          currentNode.setTagName(newName);
        }
      }
      // A ColumnNameNode gets a fresh one-step path made of a single VarStep with the new name,
      // not an edit of its old steps.
      if (currentNode instanceof ColumnNameNode) {
        if (toMatch.equals(currentNode.getTagValue())) {
          VarStep varStep = new VarStepImp(newName);
          NavigationStep[] steps = new NavigationStep[1];
          steps[0] = varStep;
          currentNode.setTagValue(steps);
        }
      }
      if (childrenRoot.length != 0)
        this.renameTagger(childrenRoot[i], toMatch, newName);
    }

  }

  /**
   * Pushes a rename below a Function. The output column and any String parameter equal to the old
   * name take the new name. The rename is then swapped down and stays non-final, so it keeps
   * travelling.
   */
  public Object visit(NameColumn parent, Function child) {
    if (this.isDebug()) {
      System.out.println("***********In NameColumn, Function*********");
    }
    ReWriteResult result = new ReWriteResult();
    String oldColumn = parent.getOriginalColumnName();
    String newColumn = parent.getNewColumnName();
    if (child.getOutputColumnName().equals(oldColumn)) {
      if (this.getVariableTable().contains(oldColumn)) {
        this.getVariableTable().updateVariableTable(newColumn, child.getOutputColumnName());
      }
      child.setOutputColumnName(newColumn);
    }

    // update the parameters of Function if necessary
    Object[] params = child.getParams();
    boolean update = false;
    // Only String parameters are compared, so parameters of other types are never renamed.
    for (int i = 0; i < params.length; i++) {
      if (params[i] instanceof String) {
        String param = (String) (params[i]);
        if (param.equals(oldColumn)) {
          params[i] = newColumn;
          update = true;
        }
      }
    }
    if (update)
      child.setParams(params);
    result.setSwapped(true);
    result.setFinalPosition(false);
    this.swap(parent, child);
    return result;
  }

  /**
   * The rule that applies when name column parent is immediately over a src column (i.e. FileName). This basically
   * renames the column and leaves the branches the same. This function does all the information synchronization.
   * 
   * @param parent
   *          The root of the subtree.
   * @param child
   *          The source child operator.
   * @return The ReWrite result containing information about the success of the rule.
   */
  public Object visit(NameColumn parent, Source child) {
    ReWriteResult result = new ReWriteResult();
    if (this.isDebug()) {
      System.out.println("***********In NameColumn, Source*********");
    }
    String oldColumnName = parent.getOriginalColumnName();
    String newColumnName = parent.getNewColumnName();
    String sourceOutput = child.getOutputColumnName();
    // A Source is a leaf, so the rename cannot go further. It is absorbed into the source's output
    // and the NameColumn is deleted.
    if (oldColumnName.equals(sourceOutput)) {
      if (this.getVariableTable().contains(oldColumnName)) {
        this.getVariableTable().updateVariableTable(newColumnName, child.getOutputColumnName());
      }
      child.setOutputColumnName(newColumnName);
    }
    result.setFinalPosition(true);
    result.setSwapped(false);
    result.setDeleteParentNode(true);
    return result;
  }

  /**
   * A rename cannot be swapped through a product as one node. It is cloned onto each branch that
   * produces the old column, and the original is deleted.
   */
  public Object visit(NameColumn parent, CartesianProduct child) {
    if (this.isDebug()) {
      System.out.println("***********In NameColumn, CartesianProduct (Join)*********");
    }
    ReWriteResult result = new ReWriteResult();

    // If the old column name and the new one are the same, delete the rename.
    if (this.deleteRedundantRename(parent)) {
      result.setDeleteParentNode(true);
      result.setFinalPosition(true);
      if (isDebug()) {
        System.out.println("Redundant " + parent + " to be deleted!");
      }

      return result;
    }

    try {
      String oldColumn = parent.getOriginalColumnName();
      String newColumn = parent.getNewColumnName();

      if ((child.getOutputColumnName() != null) && child.getOutputColumnName().equals(oldColumn)) {
        if (this.getVariableTable().contains(oldColumn)) {
          this.getVariableTable().updateVariableTable(newColumn, oldColumn);
        }
        child.setOutputColumnName(newColumn);
      }
      // fix the JOIN's expression; the visit goes through Object so a Join's own visit is chosen
      ConsumedVisitor Vconsumed = new ConsumedVisitor();
      HashSet consumed = (HashSet) (Vconsumed.visit((Object) child));

      // if the consumed columns of the JOIN contain the old name, rename
      // it to the new one

      if ((consumed != null) && consumed.contains(parent.getOriginalColumnName())) {
        // Only a Join carries an expression to rewrite. Other CartesianProducts that consume the
        // old name only get a debug warning.
        if (child instanceof Join) {
          Join join = (Join) child;
          this.renameExpression((BinExpression) (join.getExpression()), newColumn, oldColumn);
        } else if (isDebug()) {
          System.err.println("WARNING!!! Unknown Operator to swap!" + child);
        }

      }

      // clone and paste the nameColumn to the branch that contains it
      // (don't permanently swap it)
      XATNode[] children = child.getNode().getOpChildren();
      boolean moved = false;
      for (int i = 0; i < children.length; i++) {

        // The full schema is computed to test the branch, then cleared so later visits recompute
        // it rather than reuse a stale one.
        CompleteSchemaVisitor schemaV = new CompleteSchemaVisitor();
        schemaV.visit(children[i]);
        Set schema = children[i].getSchema();
        // clean the schema
        this.cleanSchema(children[i]);
        if (schema.contains(oldColumn)) {
          moved = true;
          // The clone is spliced between the product and branch i, which keeps the branch
          // position. Slot 0 is replaced if the clone kept children, otherwise the branch is added
          // as its only child.
          XATNode cloneRename = (XATNode) parent.getNode().clone();
          children[i].setParent(cloneRename);
          cloneRename.setParent(child.getNode());
          child.getNode().setChild(i, cloneRename);
          if (cloneRename.getChildrenSize() != 0) {
            cloneRename.setChild(0, children[i]);
          } else {
            cloneRename.addChild(children[i]);
          }
          if (isDebug()) {
            System.out.println("Copied rename operator to the branch " + children[i] + " of " + child);
          }
        }

      }

      // The original rename is deleted even when no branch produced the old column.
      result.setDeleteParentNode(true);
      result.setFinalPosition(true);
      if (this.isDebug()) {
        System.out.println(parent + " to be deleted!");
      }
      return result;
    } catch (Exception e) {
      e.printStackTrace(System.err);
      // Any failure is printed and null is returned in place of a ReWriteResult.
      return null;
    }
  }

  /**
   * If the groupBy also uses the name of the column to be renamed, update it accordingly. If the new column is found in
   * the subtree, speficially as an output column name, rename all the operators from there on with the new name.
   * 
   * @param parent
   *          The root of the subtree.
   * @param child
   *          The GroupBy child.
   * @return The ReWrite result containing information about the success of the rule.
   */
  public Object visit(NameColumn parent, GroupBy child) {
    if (this.isDebug()) {
      System.out.println("***********In NameColumn, GroupBy*********");
    }
    ReWriteResult result = new ReWriteResult();

    String oldColumn = parent.getOriginalColumnName();
    String newColumn = parent.getNewColumnName();
    if ((child.getOutputColumnName() != null) && child.getOutputColumnName().equals(oldColumn)) {
      if (this.getVariableTable().contains(oldColumn))
        this.getVariableTable().updateVariableTable(newColumn, child.getOutputColumnName());
      child.setOutputColumnName(newColumn);
    }
    // The GroupBy's own column references and the root of its nested tree are renamed before
    // swapping, so the nested tree sees the new name.
    child.updateColumnName(oldColumn, newColumn);
    this.nameColumnSubTree(child.getXATTree().getRoot().getOperator(), oldColumn, newColumn);
    result.setFinalPosition(false);
    result.setSwapped(true);
    this.swap(parent, child);
    if (this.isDebug())
      System.out.println("Found GroupBy, fixed SubTree, swapped");
    return result;
  }

  /**
   * Affects the renaming of the previously bound variable with the new name in child (if childer operator uses it)
   * 
   * @param parent
   *          The NameColumn parent.
   * @param child
   *          The Select child.
   * @return The ReWrite result containing information about the success of the rule.
   */
  public Object visit(NameColumn parent, Select child) {
    if (this.isDebug()) {
      System.out.println("***********In NameColumn, Select*********");
    }
    ReWriteResult result = new ReWriteResult();
    String oldColumn = parent.getOriginalColumnName();
    String newColumn = parent.getNewColumnName();
    if (child.getOutputColumnName().equals(oldColumn)) {
      if (this.getVariableTable().contains(oldColumn))
        this.getVariableTable().updateVariableTable(newColumn, child.getOutputColumnName());
      child.setOutputColumnName(newColumn);
    }
    ConsumedVisitor Vconsumed = new ConsumedVisitor();
    HashSet consumed = (HashSet) (Vconsumed.visit(child));

    // if the consumed columns of the Select contain the old name, rename
    // it to the new one

    if ((consumed != null) && consumed.contains(parent.getOriginalColumnName())) {
      this.renameExpression((BinExpression) (child.getExpression()), newColumn, oldColumn);
    }
    result.setSwapped(true);
    result.setFinalPosition(false);
    this.swap(parent, child);
    return result;
  }

  /**
   * CartesianProduct children are handed to their own rule; any other MultiSourceOperator keeps the rename in place,
   * unless it is redundant.
   * 
   * @param parent
   *          The NC parent operator.
   * @param child
   *          TheMultiSourceOperator child.
   * @return The ReWrite result containing information about the success of the rule.
   */
  public Object visit(NameColumn parent, XATMultiSourceOperator child) {
    // CartesianProduct is tested first so it gets its own rule. Any other multi-source operator
    // keeps a non-redundant rename above it as final.
    if (child instanceof CartesianProduct) {
      return this.visit(parent, (CartesianProduct) child);
    }
    if (this.isDebug()) {
      System.out.println("***********In NameColumn, XATMultiSourceOperator*********");
    }
    ReWriteResult result = new ReWriteResult();
    // If the old column name and the new one are the same, delete the rename.
    if (this.deleteRedundantRename(parent)) {
      result.setDeleteParentNode(true);
      result.setFinalPosition(true);
      if (isDebug()) {
        System.out.println("Redundant " + parent + " to be deleted!");
      }
      return result;
    }
    result.setFinalPosition(true);
    result.setSwapped(false);
    return result;
  }

  /**
   * Renames the aggregate's output column if needed and pushes the rename under the aggregate.
   * 
   * @param parent
   *          The parent NameColumn.
   * @param child
   *          The aggregate child.
   * @return The ReWrite result containing information about the success of the rule.
   */
  public Object visit(NameColumn parent, Aggregate child) {
    if (this.isDebug()) {
      System.out.println("***********In NameColumn, Select*********");
    }
    ReWriteResult result = new ReWriteResult();
    String oldColumn = parent.getOriginalColumnName();
    String newColumn = parent.getNewColumnName();
    if (child.getOutputColumnName().equals(oldColumn)) {
      if (this.getVariableTable().contains(oldColumn))
        this.getVariableTable().updateVariableTable(newColumn, child.getOutputColumnName());
      child.setOutputColumnName(newColumn);
    }
    result.setSwapped(true);
    result.setFinalPosition(false);
    this.swap(parent, child);
    return result;
  }

  /**
   * The rule that applies when name column parent is immediately over a navigate through variable. If the navigate is
   * the column to be renamed, change its variable. If the column to be renamed is used as a part of the navigate, but
   * it is not itself, then change the navigate entrypoint with the new variable. This function does all the information
   * synchronization.
   * 
   * @param parent
   *          The root of the subtree.
   * @param child
   *          The navigate child operator.
   * @return The ReWrite result containing information about the success of the rule.
   */
  public Object visit(NameColumn parent, Navigate child) {
    if (this.isDebug()) {
      System.out.println("***********In NameColumn, Navigate*********");
    }
    ReWriteResult result = new ReWriteResult();
    if (this.deleteRedundantRename(parent)) {
      result.setDeleteParentNode(true);
      result.setFinalPosition(true);
      if (isDebug()) {
        System.out.println("NameColumn" + parent + " to be deleted!");
      }
      return result;
    }
    String oldName = parent.getOriginalColumnName();
    String newName = parent.getNewColumnName();
    // If the navigate binds the old name and nothing above still uses that name, the navigate
    // takes the new name as binding and output column. The NameColumn is then deleted.
    if (child.getBinding().equals(oldName) && !this.isUsedAbove(parent.getNode(), oldName)) {
      if (this.getVariableTable().contains(oldName))
        this.getVariableTable().updateVariableTable(newName, child.getBinding());
      child.setBinding(newName);
      child.setOutputColumnName(newName);
      result.setFinalPosition(true);
      result.setSwapped(false);
      result.setDeleteParentNode(true);
      return result;
    } else if (!this.isUsedAbove(parent.getNode(), oldName)) {
      NavigationStep[] entryPoint = child.getEntryPoint();
      for (int i = 0; i < entryPoint.length; i++) {
        if (entryPoint[i].getStepValue().equals(oldName)) {
          entryPoint[i].setStepValue(newName);
          NavigationStep[] childDestination = child.getDestination();
          this.combineSteps(entryPoint, childDestination);
          this.getVariableTable().updateVariableTable(child.getBinding(), entryPoint);
        }
      }
      result.setFinalPosition(false);
      result.setSwapped(true);
      this.swap(parent, child);
      return result;
    } else {
      result.setFinalPosition(true);
      result.setSwapped(false);
      return result;
    }
  }

  /**
   * Renames the column in the tagger's pattern and output, then pushes the rename under the tagger.
   * 
   * @param parent
   *          The parent NameColumn.
   * @param child
   *          The Tagger.
   * @return The ReWrite result containing information about the success of the rule.
   */
  public Object visit(NameColumn parent, Tagger child) {
    if (this.isDebug()) {
      System.out.println("***********In NameColumn, Tagger*********");
    }
    ReWriteResult result = new ReWriteResult();
    String oldColumn = parent.getOriginalColumnName();
    String newColumn = parent.getNewColumnName();
    // The pattern is renamed before the output column, so tag names and column references inside
    // the Tagger follow the rename too.
    this.renameTagger(((DOMPattern) (child.getPattern())).getRoot(), oldColumn, newColumn);
    if (child.getOutputColumnName().equals(oldColumn)) {
      if (this.getVariableTable().contains(oldColumn))
        this.getVariableTable().updateVariableTable(newColumn, child.getOutputColumnName());
      child.setOutputColumnName(newColumn);
    }
    result.setSwapped(true);
    result.setFinalPosition(false);
    this.swap(parent, child);
    return result;
  }

  public Object visit(Select parent, CartesianProduct child) {
    if (this.isDebug()) {
      System.out.println("In Select / CartesianProduct (Join)");
    }
    ReWriteResult result = new ReWriteResult();

    // extract the columnNames of the expression
    Vector columnNames = new Vector();
    // The column names referenced by the predicate decide which side of the product can evaluate
    // the Select.
    this.getColumnNames((BinExpression) (parent.getExpression()), columnNames);

    // find the schema of the two sides of the XATMultiSourceOperator
    Vector joinBranches = new Vector();

    boolean left = false;
    boolean right = false;

    // Only branches 0 (left) and 1 (right) are consulted, so the child needs at least two
    // branches.
    this.getChildren(joinBranches, child.getNode());
    for (int i = 0; i < columnNames.size(); i++) {
      if (!left) {
        if (this.findMatchingNavigationNode((String) (columnNames.elementAt(i)), (XATNode) (joinBranches.elementAt(0))))
          left = true;
      }
      if (!right) {
        if (this.findMatchingNavigationNode((String) (columnNames.elementAt(i)), (XATNode) (joinBranches.elementAt(1))))
          right = true;
      }
    }

    // right and left mean that a branch is found. If neither of them is
    // true, the binding must be found elsewhere
    if (!left && !right) {
      result.setFinalPosition(true);
      result.setSwapped(false);
    }

    // if left is found but not right, then push to the left side of MSO
    if (left && !right) {
      // The Select is moved into the left branch and left non-final, so pushdown continues inside
      // that branch.
      this.moveNode(parent.getNode(), (XATNode) (joinBranches.elementAt(0)));
      if (this.isDebug()) {
        System.out.println("^^^^^^^^^^^^^ Moved Select to the left side of the MSO");
      }
      result.setSwapped(false);
      result.setMoved(true);
      result.setFinalPosition(false);
    }

    // if left==right==true, then stay where you are if Join, else replace
    // the MSO and the Select with a Join
    if (left && right) {

      // A Join simply keeps the Select above it. Any other CartesianProduct becomes a ThetaJoinImp
      // on the same node, carrying the Select's expression, and the Select is deleted.
      if (child instanceof Join) {
        result.setSwapped(false);
        result.setFinalPosition(true);
      } else if (child instanceof CartesianProduct) {
        XATNode childNode = child.getNode();
        if (this.isDebug()) {
          System.out.println("^^^^^^^^^^^^^ Created a Join");
        }

        Join join = new ThetaJoinImp(childNode, (BinExpression) (parent.getExpression()));
        childNode.setOperator(join);
        result.setDeleteParentNode(true);
        result.setFinalPosition(true);
      }
    }

    // if right is found but not left, then push to the right side of MSO
    if (!left && right) {
      this.moveNode(parent.getNode(), (XATNode) (joinBranches.elementAt(1)));
      if (this.isDebug()) {
        System.out.println("^^^^^^^^^^^^^ Moved Select to the right side of the XATMultiSourceOperator");
      }
      result.setSwapped(false);
      result.setMoved(true);
      result.setFinalPosition(false);
    }
    return result;
  }

  /**
   * A Select is never pushed below a GroupBy.
   */
  public Object visit(Select parent, GroupBy child) {
    if (this.isDebug()) {
      System.out.println("************In Select / GroupBy *********");
    }
    ReWriteResult result = new ReWriteResult();
    result.setFinalPosition(true);
    result.setSwapped(false);
    return result;
  }

  /**
   * CartesianProduct children are handed to their own rule; any other MultiSourceOperator keeps the Select in place.
   */
  public Object visit(Select parent, XATMultiSourceOperator child) {
    if (child instanceof CartesianProduct) {
      return this.visit(parent, (CartesianProduct) child);
    }
    if (this.isDebug()) {
      System.out.println("In Select / XATMultiSourceOperator");
    }
    ReWriteResult result = new ReWriteResult();
    result.setFinalPosition(true);
    result.setSwapped(false);
    return result;
  }

  /**
   * Finds out whether the operator used in Select is even in this subtree!
   * 
   * @param parent
   *          The parent Select.
   * @param child
   *          The XATOperator child.
   * @return The ReWrite result containing information about the success of the rule.
   */
  public Object visit(Select parent, XATOperator child) {
    if (this.isDebug()) {
      System.out.println("In Select / XATOperator");
    }
    ReWriteResult result = new ReWriteResult();
    if (child.getOutputColumnName() != null) {
      // This is a substring test on the printed expression. Any occurrence of the child's output
      // name, even inside a longer name, keeps the Select here.
      if (parent.getExpression().toString().indexOf(child.getOutputColumnName()) != -1) {
        result.setFinalPosition(true);
        result.setSwapped(false);
      } else {
        this.swap(parent, child);
        result.setFinalPosition(false);
        result.setSwapped(true);
      }
    } else {
      this.swap(parent, child);
      result.setFinalPosition(false);
      result.setSwapped(true);
    }
    return result;
  }

  /**
   * Apply if parent Select is over a navigate through variable. Check to see if navigate is consumed by the select. If
   * not, swap, else don't.
   * 
   * @param parent
   *          The parent Select.
   * @param child
   *          The Navigate child operator.
   * @return The ReWrite result containing information about the success of the rule.
   */
  public Object visit(Select parent, Navigate child) {
    if (this.isDebug()) {
      System.out.println("************In Select / Navigate *********");
    }
    ReWriteResult result = new ReWriteResult();

    boolean match = false;
    String navigateBinding = child.getBinding();
    ColumnName[] selectBindings = ((BinExpression) (parent.getExpression())).getRelatedColumnNames();
    // The Select stays final if any column it relates equals the navigate's binding. Otherwise it
    // can be evaluated below the navigate.
    for (int i = 0; i < selectBindings.length; i++)
      if (selectBindings[i].getColumnName().equals(navigateBinding)) {
        match = true;
        break;
      }
    if (match) {
      result.setFinalPosition(true);
      result.setSwapped(false);
    } else {
      this.swap(parent, child);
      result.setSwapped(true);
      result.setFinalPosition(false);
    }
    return result;
  }

  /**
   * Marks the Aggregate for deletion if its output column is not used above it.
   * 
   * @param parent
   *          The parent Aggregate.
   * @param child
   *          The XATOperator child.
   * @return The ReWrite result containing information about the success of the rule.
   */
  public Object visit(Aggregate parent, XATOperator child) {
    if (this.isDebug()) {
      System.out.println("In Aggregate / XATOperator: " + child.toString());
    }
    ReWriteResult result = new ReWriteResult();
    String outCol = parent.getOutputColumnName();
    // The root Aggregate, which has no parent, is never deleted. In every case the Aggregate stays
    // final and is not swapped.
    if (parent.getNode().getParent() != null)
      if (!this.isUsedAbove(parent.getNode(), outCol)) {
        if (this.isDebug()) {
          System.out.println(parent + " to be deleted!");
        }
        result.setDeleteParentNode(true);
      }
    result.setFinalPosition(true);
    return result;
  }

  /**
   * If the navigate's binding is the renamed column, the rename is applied to the navigate and the NameColumn is
   * deleted. Otherwise the entry point is renamed where it uses the old name, and the navigate is swapped unless its
   * entry point is the NameColumn's output.
   * 
   * @param parent
   *          The parent Navigate.
   * @param child
   *          The NameColumn child.
   * @return The ReWrite result containing information about the success of the rule.
   */
  public Object visit(Navigate parent, NameColumn child) {
    if (this.isDebug()) {
      System.out.println("************In Navigate / NameColumn *********");
    }
    ReWriteResult result = new ReWriteResult();
    // The redundant rename below is deleted and the result is left non-final, so the navigate is
    // checked again against its new child.
    if (this.deleteRedundantRename(child)) {
      result.setDeleteChildNode(true);
      result.setFinalPosition(false);
      if (isDebug()) {
        System.out.println("NameColumn" + child + " to be deleted!");
      }
      return result;
    }

    String oldName = child.getOriginalColumnName();
    String newName = child.getNewColumnName();
    // If the navigate binds the renamed column, the rename is absorbed into its binding and
    // output, and the NameColumn child is deleted.
    if (parent.getBinding().equals(oldName)) {
      if (this.getVariableTable().contains(oldName))
        this.getVariableTable().updateVariableTable(newName, parent.getBinding());
      parent.setBinding(newName);
      parent.setOutputColumnName(newName);
      result.setFinalPosition(true);
      result.setSwapped(false);
      result.setDeleteChildNode(true);
      return result;
    } else {
      NavigationStep[] entryPoint = parent.getEntryPoint();
      for (int i = 0; i < entryPoint.length; i++) {
        if (entryPoint[i].getStepValue().equals(oldName)) {
          if (isDebug()) {
            System.out.println("Old value: " + entryPoint[i].getStepValue() + " new value: " + newName);
          }
          entryPoint[i].setStepValue(newName);
          NavigationStep[] parentDestination = parent.getDestination();
          this.combineSteps(entryPoint, parentDestination);
          this.getVariableTable().updateVariableTable(parent.getBinding(), entryPoint);
        }
      }
      // The navigate is swapped below the rename unless its first entry step is the rename's
      // output, which it needs from there.
      if (!child.getOutputColumnName().equals(parent.getEntryPoint()[0].getStepValue())) {
        result.setFinalPosition(false);
        result.setSwapped(true);
        this.swap(parent, child);
      } else
        result.setFinalPosition(true);
    }
    return result;
  }

  /**
   * A Navigate above a source stays above the Source.
   * 
   * @param parent
   *          The parent Navigate.
   * @param child
   *          The source child operator.
   * @return The ReWrite result containing information about the success of the rule.
   */
  public Object visit(Navigate parent, Source child) {
    ReWriteResult result = new ReWriteResult();
    if (this.isDebug()) {
      System.out.println("***********In Navigate, Source*********");
    }
    // A Navigate never moves below a Source.
    result.setFinalPosition(true);
    result.setSwapped(false);
    return result;
  }

  /**
   * Analyze the schema of the branches of a Cartesian product, and copy the Navigate under each branch whose schema
   * contains the navigate's entry point.
   * 
   * @param parent
   *          The parent Navigate.
   * @param child
   *          The CartesianProduct child.
   * @return The ReWrite result containing information about the success of the rule.
   */
  public Object visit(Navigate parent, CartesianProduct child) {
    if (this.isDebug()) {
      System.out.println("In Navigate / CartesianProduct (Join)");
    }
    ReWriteResult result = new ReWriteResult();
    // The default is final and not swapped. The parent is deleted only if at least one branch
    // receives a copy.
    result.setSwapped(false);
    result.setFinalPosition(true);

    // find the schema of the branches of the XATMultiSourceOperator
    Vector joinBranches = new Vector();
    Vector columnNames = new Vector();
    this.getChildren(joinBranches, child.getNode());

    // copy the navigate to every branch that provides its entry point
    int branch = 0;
    while (branch < joinBranches.size()) {

      // The first entry step must be a VarStep. Its value is looked up in each branch's schema.
      VarStep entryStep = (VarStep) parent.getEntryPoint()[0];
      CompleteSchemaVisitor completeSchema = new CompleteSchemaVisitor();
      Set schema = (Set) completeSchema.visit((XATNode) (joinBranches.elementAt(branch)));
      // erase the schema for consequent visits
      this.cleanSchema((XATNode) (joinBranches.elementAt(branch)));
      if (schema.contains(entryStep.getStepValue())) {
        // The navigate is copied, not moved, because more than one branch may provide its entry
        // point.
        this.copyNode(parent.getNode(), (XATNode) (joinBranches.elementAt(branch)));
        if (isDebug()) {
          System.out.println("I decided to copy the Navigate:" + parent + " to branch " + branch + " of MSO:" + child);
        }
        result.setSwapped(false);
        result.setDeleteParentNode(true);
        result.setFinalPosition(true);
      }
      branch++;
    }
    return result;
  }

  public Object visit(Navigate parent, GroupBy child) {
    ReWriteResult result = new ReWriteResult();
    if (this.isDebug()) {
      System.out.println("*********Navigate / GroupBy*********");
    }
    // A Navigate never moves below a GroupBy.
    result.setFinalPosition(true);
    result.setSwapped(false);
    return result;
  }

  public Object visit(Navigate parent, Project child) {
    ReWriteResult result = new ReWriteResult();
    result.setFinalPosition(false);
    // The Project must keep the navigate's column, or it would be dropped once the navigate sits
    // below it. The column is inserted at position 0.
    if (parent.getBinding() == null) {
      String columnName = new String("");
      NavigationStep[] steps = parent.getDestination();
      // With no binding, the name is each destination step's string form followed by "/". Steps
      // printing as "a" and "b" give "a/b/".
      for (int i = 0; i < steps.length; i++) {
        columnName += steps[i] + "/";
      }
      child.insertColumnName(columnName, 0);
    } else {
      child.insertColumnName(parent.getBinding(), 0);
    }
    this.swap(parent, child);
    result.setSwapped(true);
    return result;
  }

  public Object visit(Navigate parent, Select child) {
    ReWriteResult result = new ReWriteResult();
    if (this.isDebug()) {
      System.out.println("*********Navigate / Select*********");
    }
    // A Navigate is always swapped below a Select and stays non-final.
    this.swap(parent, child);
    result.setFinalPosition(false);
    result.setSwapped(true);
    return result;
  }

  /**
   * CartesianProduct children are handed to their own rule; any other MultiSourceOperator keeps the Navigate in place.
   * 
   * @param parent
   *          The Navigate parent.
   * @param child
   *          The MultiSourceOperator.
   * @return The ReWrite result containing information about the success of the rule.
   */
  public Object visit(Navigate parent, XATMultiSourceOperator child) {
    // CartesianProduct is tested first so it gets its own rule. Other multi-source operators keep
    // the Navigate above them.
    if (child instanceof CartesianProduct) {
      return this.visit(parent, (CartesianProduct) child);
    }
    if (this.isDebug())
      System.out.println("In Navigate / XATMultiSourceOperator Product");
    ReWriteResult result = new ReWriteResult();
    result.setSwapped(false);
    result.setFinalPosition(true);

    return result;
  }

  /**
   * Covers the operators without a rule of their own. Checks to see if the entrypoint matches the child's output; if
   * so, it's final, if not, swap it.
   * 
   * @param parent
   *          The parent Navigate operator.
   * @param child
   *          The child XATOperator.
   * @return The ReWrite result containing information about the success of the rule.
   */
  public Object visit(Navigate parent, XATOperator child) {
    if (this.isDebug()) {
      System.out.println("In Navigate / XATOperator: " + child.toString());
    }
    ReWriteResult result = new ReWriteResult();
    // This compares only the first entry step with the child's output. Entry points are assumed
    // non-empty, and the child's output column must be non-null.
    if (!child.getOutputColumnName().equals(parent.getEntryPoint()[0].getStepValue())) {
      this.swap(parent, child);
      result.setFinalPosition(false);
      result.setSwapped(true);
    } else {
      result.setFinalPosition(true);
      result.setSwapped(false);
    }
    return result;
  }

  /**
   * If the binding of the child navigate is the entry point of the parent, the parent is final and nothing is done.
   * If not, the two navigates are swapped.
   * 
   * @param parent
   *          The parent Navigate.
   * @param child
   *          The Navigate child.
   * @return The ReWrite result containing information about the success of the rule.
   */
  public Object visit(Navigate parent, Navigate child) {
    if (this.isDebug()) {
      System.out.println("************In Navigate / Navigate *********");
    }
    ReWriteResult result = new ReWriteResult();

    NavigationStep[] parentEntryPoint = parent.getEntryPoint();
    String parentEPString = parentEntryPoint[0].getStepValue();
    String childBinding = child.getBinding();
    try {
      // the first case, the parent does not depend on the child
      if (!childBinding.equals(parentEPString)) {
        result.setFinalPosition(false);
        this.swap(parent, child);
        result.setSwapped(true);
      } else // the second case, the parent is final
      {
        result.setFinalPosition(true);
        result.setSwapped(false);
      }
    } catch (Exception e) {
      System.out.println("Error!!! " + e.toString());
      System.out.println("Parent: " + parent.toString());
      System.out.println("Child: " + child.toString());
      this.swap(parent, child);
      result.setSwapped(true);
      result.setFinalPosition(true);
    }
    return result;
  }

  /**
   * Checks to see if the tagger's output column is used above it. If not, marks the tagger for deletion; it is never
   * swapped.
   * 
   * @param parent
   *          The parent Tagger operator.
   * @param child
   *          The child XATOperator.
   * @return The ReWrite result containing information about the success of the rule.
   */
  public Object visit(Tagger parent, XATOperator child) {
    if (this.isDebug()) {
      System.out.println("In Tagger / XATOperator: " + child.toString());
    }
    ReWriteResult result = new ReWriteResult();
    String outCol = parent.getOutputColumnName();
    // The root Tagger, which has no parent, is never deleted. In every case the Tagger stays final
    // and is not swapped.
    if (parent.getNode().getParent() != null)
      if (!this.isUsedAbove(parent.getNode(), outCol)) {
        if (this.isDebug()) {
          System.out.println(parent + " to be deleted!");
        }
        result.setDeleteParentNode(true);
      }
    result.setFinalPosition(true);
    return result;
  }

}
