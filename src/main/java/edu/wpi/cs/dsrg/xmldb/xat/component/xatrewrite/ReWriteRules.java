package edu.wpi.cs.dsrg.xmldb.xat.component.xatrewrite;

import edu.wpi.cs.dsrg.utils.BindingTable;
import edu.wpi.cs.dsrg.xmldb.xat.common.dompattern.DOMPatternNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.dompattern.RootNodeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.exception.ReWriteRulesNoRulesFound;
import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATNodeDoesNotExistException;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.BinExpression;
import edu.wpi.cs.dsrg.xmldb.xat.common.expression.TerminalExpression;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.ColumnName;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.ColumnNameList;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.Expose;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.NameColumn;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.Source;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.function.Function;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.SelectImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.updateoperator.Replace;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.updateoperator.UpdateOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Aggregate;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Navigate;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Tagger;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NavigationStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.VarStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.VarStepImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.TwoParamVisitor;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

public class ReWriteRules extends TwoParamVisitor {
    /** Result of re-writing */
    protected ReWriteResult result = new ReWriteResult();

    /** List of source data */
    protected Vector classVector;

    /** Variable table */
    protected BindingTable variableTable;

    /** Used for statistics collection */
    protected static Hashtable statis;

    /**
     * Constructor of the ReWriteRules class.
     */
    public ReWriteRules() {
        this.classVector = new Vector<Object>();
        this.variableTable = new BindingTable();
    }

    /**
     * Constructor of the ReWriteRules class.
     * @param sourceList List describing the source data
     */
    public ReWriteRules(Vector sourceList) {
        // The Vector is kept, not copied, so the reordering in evaluateRules also changes the
        // caller's list.
        this.classVector = sourceList;
        this.variableTable = new BindingTable();
    }

    /**
     * Constructor of the ReWriteRules class.
     * @param sourceList List describing the source data
     * @param varList Binding table
     */
    public ReWriteRules(Vector sourceList, BindingTable varList) {
        this.classVector = sourceList;
        this.variableTable = varList;
    }

    /**
     * Combines the entry point and the destination paths in one.
     * @param entryPoint Entry point for the path
     * @param destination Destination of the path
     * @return NavigationSteps[] the combination of both paths
     */
    protected NavigationStep[] combineSteps(NavigationStep[] entryPoint,
                                            NavigationStep[] destination) {
        int combinedLength = 0;
        int entryLength = 0;
        int destLength = 0;

        // A null array counts as empty: the NullPointerException from .length is swallowed and the
        // length stays 0. If both are null, an empty array is returned.
        try {
            entryLength = entryPoint.length;
        } catch (NullPointerException npe) {
        }

        try {
            destLength = destination.length;
        } catch (NullPointerException npe2) {
        }

        combinedLength = entryLength + destLength;

        // The result is the entry steps followed by the destination steps. Example: an entry of 2
        // and a destination of 3 give 5 slots, with destination[0] landing at index 2. Null
        // elements leave their slot null.
        NavigationStep[] combinedPath = new NavigationStep[combinedLength];
        int x = 0;

        for (x = 0; x < entryLength; x++) {
            if (entryPoint[x] != null) {
                combinedPath[x] = entryPoint[x];
            }
        }

        for (int y = entryLength; y < combinedLength; y++) {
            if (destination[y - entryLength] != null) {
                combinedPath[y] = destination[y - entryLength];
            }
        }

        return combinedPath;
    } // end of method combineSteps

    /**
     * Copies the node problem in a place down in the tree.
     * @param parent Parent node
     * @param child Child node
     * @return boolean true if completed, false otherwise
     */
    protected boolean copyNode(XATNode parent, XATNode child) {
        XATNode parentNode = parent.getParent();
        // The clone is stripped of children, so it carries only the operator. It is then spliced
        // between child and child's former parent at the same index. Example: X over C becomes X
        // over P' over C. The parent itself stays where it was, so its operator now appears twice
        // in the tree.
        XATNode copy = (XATNode) parent.clone();
        copy.setChildren(new XATNode[0]);

        XATNode childParent = child.getParent();
        XATNode childNode = child;

        // make it work with 1 child ONLY!
        int index = childParent.getIndexOf(childNode);
        childParent.setChild(index, copy);
        copy.setParent(childParent);
        copy.addChild(childNode);
        childNode.setParent(copy);

        // Always returns true.
        return true;
    } // end of method copyNode

    /**
     * Creates a string from an array of NavigationSteps. This is used when
     * the path is separated into several arrays of objects.
     * @param step Path to make the string out of
     * @return String Path as a string
     */
    public String createString(NavigationStep[] step) {
        String returnString = new String();
        String stepValue = "";

        // Every step, and every step of a substituted variable, is followed by "/", so a non-empty
        // path ends in a slash. Example: [a, $v] with $v bound to [b, c] gives "a/b/c/". An empty
        // array gives "".
        for (int i = 0; i < step.length; i++) {
            if (step[i] instanceof VarStep) { // need to replace the value with the variable value

                // A VarStep's step value is looked up in the binding table and replaced by the
                // bound steps.
                NavigationStep[] varValue = this.getVariableTable()
                                                .getVariableValue(step[i]
                                                                  .getStepValue());

                for (int j = 0; j < varValue.length; j++) {
                    stepValue = stepValue + varValue[j].getStepValue() + "/";
                }
            } else {
                stepValue = stepValue + step[i].getStepValue() + "/";
            }

            returnString = returnString + stepValue;
            stepValue = "";
        }

        return returnString;
    } // end of method createString

    /**
     * Checks if the aggregation has to be deleted or not.
     * If the aggregate node is the parent of a tagger, or if
     * the child node contains a tagger, then we cannot delete the
     * AggregateNode. Otherwise, we can.
     * @param node Aggregate node to check
     * @return boolean true if it can be deleted, false otherwise
     */
    public boolean deleteAggregate(XATNode node) {
        // A missing parent gives a NullPointerException and a missing child an exception from
        // getChild. Both are caught and mean "cannot delete".
        try {
            XATOperator parent = node.getParent().getOperator();
            XATOperator child = ((XATNode) node.getChild(0)).getOperator();
            // If either the parent or child operators are Taggers, then we cannot
            // delete the Aggregate node
            if ((parent instanceof Tagger) || (child instanceof Tagger)) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            /* If we end up with an error, then we cannot do the delete */
            return false;
        }
    }

    /**
     * In a DOMPattern tree, deletes all the preceding canceledOut nodes for the passed
     * rootNode. Returns a boolean to indicate successful parsing (if true) or if
     * there has been an error (if false).
     * @param rootNode DOMPatternNode
     * @return boolean true if complete, false otherwise
     */
    public boolean deletePartialTagger(DOMPatternNode rootNode) {
        DOMPatternNode[] children = rootNode.getChildren();

        // Every branch returns, so only the first child is ever examined. A RootNodeImp is passed
        // through, and a canceled-out inner node is detached from its parent before its first
        // child is checked. Any other node gives false, and a node without children gives true.
        for (int i = 0; i < children.length; i++) {
            if (rootNode instanceof RootNodeImp) {
                return this.deletePartialTagger(children[i]);
            } else if (rootNode.isCanceledOut()) {
                DOMPatternNode parent = rootNode.getParent();
                // Only this first node is detached; the descent below it removes nothing.
                parent.deleteChild(rootNode);

                return this.deleteWholeTagger(children[i]);
            } else {
                return false;
            }
        }

        /* No children */
        return true;
    } // end of method deletePartialTagger

    /**
     * Deletes the whole tagger.
     * @param rootNode DOMPatternNode
     * @return boolean true if successful, false otherwise
     */
    public boolean deleteWholeTagger(DOMPatternNode rootNode) {
        DOMPatternNode[] children = rootNode.getChildren();

        // Same walk as deletePartialTagger, but nothing is removed. It only checks that the
        // first-child chain is canceled out down to a leaf.
        for (int i = 0; i < children.length; i++) {
            if (rootNode instanceof RootNodeImp) {
                return this.deleteWholeTagger(children[i]);
            } else if (rootNode.isCanceledOut()) {
                return this.deleteWholeTagger(children[i]);
            } else {
                return false;
            }
        }

        /* No children */
        return true;
    } // end of method deleteWholeTagger

    /**
     * Evaluates the rules for this operator.
     * @param parent XATNode
     * @return ReWriteResult one alternative
     * @throws ReWriteRulesNoRulesFound there are no rules for this operator
     */
    public ReWriteResult evaluateRules(XATNode parent)
            throws ReWriteRulesNoRulesFound {
        String className = parent.getOperator().getClass().toString();

        // Each classVector entry must be a fully qualified rule class name; it is loaded and
        // instantiated through its no-argument constructor on every try. A rule applies when its
        // visit returns non-null. Null means the rule does not apply, and the next name is tried.
        for (int x = 0; x < this.classVector.size(); x++) {
            try {
                className = (String) this.classVector.elementAt(x);

                Class ruleClass = Class.forName(className);
                ReWriteRules rule = (ReWriteRules) ruleClass.newInstance();
                // The new rule shares this binding table, so bindings it adds are seen by later
                // rules and by this instance.
                rule.setVariableTable(this.variableTable);
                rule.setDebug(this.isDebug());

                this.result = (ReWriteResult) rule.visit(parent.getOperator());

                if (result == null) {
                    continue;
                } else {
                    // if any of them work, we move the entry name to the top of
                    // the list
                    String lastClass = (String) this.classVector.elementAt(x);
                    // Move-to-front: a rule that matched once is tried first next time. For
                    // example, [A, B, C] with B matching becomes [B, A, C]. The list changes only
                    // just before returning, so the loop index is never disturbed.
                    this.classVector.removeElement(lastClass);
                    this.classVector.insertElementAt(lastClass, 0);

                    return result; // return the first instance
                }
            } catch (Exception e) {
                    // A failure to load, instantiate, cast or run a rule is printed, and the loop
                    // goes on. ReWriteRulesNoRulesFound is thrown only when every entry has failed
                    // or returned null.
                    System.out.println(e.toString());
            }
        } // end of for-loop

        throw new ReWriteRulesNoRulesFound("No rules were found for " +
                                           parent.getOperator());
    } // end of method evaluateRules

    /**
     * Finds the first rule that applies to the parent,child combination.
     * @param parent XATNode
     * @param child XATNode
     * @return ReWriteResult Result of the rules evaluation
     * @throws ReWriteRulesNoRulesFound There are no rules for this node
     */
    public ReWriteResult evaluateRules(XATNode parent, XATNode child)
            throws ReWriteRulesNoRulesFound {
        String className = parent.getOperator().getClass().toString();

        for (int x = 0; x < this.classVector.size(); x++) {
            try {
                className = (String) this.classVector.elementAt(x);

                Class ruleClass = Class.forName(className);
                ReWriteRules rule = (ReWriteRules) ruleClass.newInstance();
                rule.setVariableTable(this.variableTable);
                rule.setDebug(this.isDebug());

                // Same move-to-front search as the one-node overload, but the rule picks its
                // method from both operators.
                this.result = (ReWriteResult) rule.visit(parent.getOperator(),
                                                         child.getOperator());

                if (result == null) {
                    continue;
                } else {
                    // if any of them work, we move the entry name to the top of
                    // the list
                    String lastClass = (String) this.classVector.elementAt(x);
                    this.classVector.removeElement(lastClass);
                    this.classVector.insertElementAt(lastClass, 0);

                    return this.result;
                }
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        } // end of for-loop

        throw new ReWriteRulesNoRulesFound("No rules were found for " +
                                           parent.getOperator() + " and " +
                                           child.getOperator());
    } // end of method evaluateRules

    /**
     * Looks for a matching column node.
     * @param entryPoint String with the name of the node to match
     * @param root Root node to start looking down from
     * @return boolean true if found, false otherwise
     */
    protected boolean findMatchingNavigationNode(VarStep entryPoint,
                                                 XATNode root) {
        // Depth-first, pre-order search from root downward. A node matches when it is a Source
        // whose output column name equals the step value, or a Navigate whose binding does.
        String toMatchPath = entryPoint.getStepValue();

        XATNode currentNode = root;

        /* Source operators whose output column has the same name as the
           entry point string */
        if (currentNode.getOperator() instanceof Source) {
            Source currentSource = (Source) currentNode.getOperator();
            if (toMatchPath.equals(currentSource.getOutputColumnName())) {
                return true;
            }
        }

        /* Navigate operators whose binding matches the entry point string */
        if (currentNode.getOperator() instanceof Navigate) {
            Navigate currentNav = (Navigate) currentNode.getOperator();

            String childBinding = currentNav.getBinding();

            if (toMatchPath.equals(childBinding)) {
                return true;
            }
        }

        // A new Vector is made for each level because getChildren clears its destination first. A
        // shared one would be wiped by the recursive calls.
        Vector childrenVector = new Vector<Object>();

        this.getChildren(childrenVector, root);

        // no children have to stop looking
        if (childrenVector.size() == 0) {
            return false;
        }

        for (int x = 0; x < childrenVector.size(); x++) {
            currentNode = (XATNode) childrenVector.elementAt(x);
            if (this.findMatchingNavigationNode(entryPoint, currentNode)) {
                return true;
            }
        }

        return false;
    } // end of method findMatchingNavigationNode

    /**
     * Looks for a matching column node.
     * @param binding String with the name of the node to match
     * @param root Root node to start looking down from
     * @return boolean true if found, false otherwise
     */
    protected boolean findMatchingNavigationNode(String binding, XATNode root) {
        // The name is wrapped in a VarStep so the same search is reused.
        VarStep ep = new VarStepImp(binding);

        return this.findMatchingNavigationNode(ep, root);
    } // end of method findMatchingNavigationNode

    /**
     * Gets all the children of a specified parent node and adds them to
     * a Vector.
     * @param destinationVector Container the children will be put into
     * @param root Parent node whose children are wanted
     */
    protected void getChildren(Vector destinationVector, XATNode root) {
        XATNode[] children = root.getOpChildren();
        int x = 0;
        // Earlier contents are discarded; afterwards the vector holds only root's children, in
        // their order.
        destinationVector.removeAllElements();

        for (x = 0; x < children.length; x++) {
            destinationVector.addElement(children[x]);
        }
    } // end of method getChildren

    /**
     * Evaluates an expression tree and fills the columnNames container
     * with all the names of the columns it depends on.
     * @param exp BinExpression
     * @param columnNames Container with all the column names in the expression
     */
    protected void getColumnNames(BinExpression exp, Vector columnNames) {
        // Terminals of type 2 hold a ColumnName value; their names are appended left subtree
        // before right, with duplicates kept.
        if (exp instanceof TerminalExpression) {
            TerminalExpression te1 = (TerminalExpression) exp;
            if (te1.getType() == 2) {
                columnNames.addElement(((ColumnName) te1.getValue())
                                       .getColumnName());
            }
        } else {
            // A child that is not a BinExpression is detected by the ClassCastException and read
            // as a terminal instead.
            try { // binary tree
                this.getColumnNames((BinExpression) exp.getLeft(), columnNames);
            } catch (ClassCastException cce) { // terminal expression
                TerminalExpression te1 = (TerminalExpression) exp.getLeft();
                if (te1.getType() == 2) {
                    columnNames.addElement(((ColumnName) te1.getValue())
                                           .getColumnName());
                }
            }

            try { // binary tree
                this.getColumnNames((BinExpression) exp.getRight(), columnNames);
            } catch (ClassCastException cce) { // terminal expression
                TerminalExpression te1 = (TerminalExpression) exp.getRight();
                if (te1.getType() == 2) {
                    columnNames.addElement(((ColumnName) te1.getValue())
                                           .getColumnName());
                }
            }
        }
    } // end of method getColumnNames

    /**
     * Obtains the current hashtable with the statistics gathered so far.
     * @return Hashtable The current statistics
     */
    public static Hashtable getStatis() {
        return statis;
    }

    /**
     * Gets the current BindingTable.
     * @return BindingTable
     */
    public BindingTable getVariableTable() {
        return this.variableTable;
    } // end of method getVariableTable

    /**
     * Indicator of whether to print the debug statements or not.
     * @return boolean true to print the debug statements, false otherwise
     */
    protected boolean isDebug() {
        // Only the presence of the property matters, not its value.
        if (System.getProperty("DEBUG_ReWriteRules") != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Indicator of whether the statistics for the rules used are to be collected.
     * @return boolean true if we need to collect the statistics, false otherwise
     */
    protected boolean isGatherStatistics() {
        if (System.getProperty("ReWriteRules_GatherStatistics") != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Traverses the tree and if it finds the variable in use, it returns true, false otherwise.
     * @param startingPoint XATNode
     * @param columnToFind Column name to find
     * @return boolean true if used above, false otherwise
     */
    protected boolean isUsedAbove(XATNode startingPoint, String columnToFind) {
        XATNode currentNode = startingPoint;

        // A null column is never reported as used.
        if (columnToFind == null) {
            return false;
        }

        // Only ancestors are checked, not startingPoint itself. The walk climbs until a node with
        // no parent, which gives false.
        while (true) {
            XATNode parentNode = currentNode.getParent();

            if (parentNode == null) {
                return false;
            }

            XATOperator parentOperator = parentNode.getOperator();

            if (parentOperator instanceof Navigate) { // layer entry point

                NavigationStep[] entryPoint = ((Navigate) parentOperator)
                                              .getEntryPoint();

                for (int i = 0; i < entryPoint.length; i++) {
                    String stepValue = entryPoint[i].getStepValue();

                    if (stepValue.equals(columnToFind)) {
                        return true;
                    }
                }
            } else if (parentOperator instanceof Tagger) { // layer pattern column
                edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.Pattern parentPattern = ((Tagger) parentOperator)
                                               .getPattern();

                // The first Tagger ancestor decides the answer; nothing above it is examined.
                return parentPattern.containsColumn(columnToFind);
            } else if (parentOperator instanceof SelectImp) {
                Vector columnNames = new Vector();

                this.getColumnNames((BinExpression) ((SelectImp) parentOperator).getExpression(),
                                    columnNames);

                if (columnNames.contains(columnToFind)) {
                    return true;
                }
            } else if (parentOperator instanceof Expose) {
                if (columnToFind.equals(((Expose) parentOperator).getColumnName())) {
                    return true;
                }
            } else if (parentOperator instanceof NameColumn) {
                if (columnToFind.equals(((NameColumn) parentOperator).getOriginalColumnName())) {
                    return true;
                }
            } else if (parentOperator instanceof Aggregate) {
                if (columnToFind.equals(parentOperator.getOutputColumnName())) {
                    return true;
                }
            } else if (parentOperator instanceof ColumnNameList) {
                String[] columnNames = ((ColumnNameList) parentOperator)
                                       .getColumnNames();

                for (int i = 0; i < columnNames.length; i++) {
                    if (columnNames[i].equals(columnToFind)) {
                        return true;
                    }
                }
            } else if (parentOperator instanceof UpdateOperator) {
                String context = ((UpdateOperator) parentOperator).getContext();
                String variable = ((UpdateOperator) parentOperator).getVariable();

                if (columnToFind.equals(context) ||
                    columnToFind.equals(variable)) {
                    return true;
                } else if (parentOperator instanceof Replace) {
                    String replace = ((Replace) parentOperator)
                                     .getReplacingVariable();

                    if (columnToFind.equals(replace)) {
                        return true;
                    }
                }
            } else if (parentOperator instanceof Function) {
                // Only ColumnName parameters are compared; other parameter kinds are ignored.
                Object[] params = ((Function) parentOperator).getParams();

                for (int i = 0; i < params.length; i++) {
                    if ((params[i] instanceof ColumnName) &&
                        ((ColumnName) params[i]).getColumnName()
                         .equals(columnToFind)) {
                        return true;
                    }
                }
            }

            currentNode = parentNode;
        }
    } // end of method isUsedAbove

    /**
     * Moves the parent node to one level down.
     * @param parent XATNode
     * @param child XATNode
     */
    protected void moveNode(XATNode parent, XATNode child) {
        XATNode grandParent = parent.getParent();
        XATNode parentNode = parent;

        XATNode childParent = child.getParent();
        XATNode childNode = child;

        // deleting all parents
        grandParent.deleteChild(parentNode); // delete parent from grandparent
        parentNode.deleteChild(childParent); // delete child from parent
        childParent.deleteChild(childNode); // delete grandchild from child

        // adding all parents
        grandParent.addChild(childParent); // add child to grandparent
        childParent.addChild(parentNode); // add parent to child
        parentNode.addChild(childNode); // add grandchild to parent

        // setting all parents
        childParent.setParent(grandParent); // setting parent of child
        parentNode.setParent(childParent); // setting parent of parent
        childNode.setParent(parentNode); // setting parent of grandchild
    } // end of method moveNode

    /**
     * Moves a node to the root of the tree.
     * @param root XATNode The root node of the tree
     * @param nodeToMove XATNode The node to move
     */
    protected void moveNodeToRoot(XATNode root, XATNode nodeToMove) {
        XATNode newRoot = root;
        // nodeToMove becomes the new root with parent null and the old root as its child. Its
        // first child takes its place under originalParent. Example: R-A-M-K becomes M-R-A-K. Only
        // child 0 is carried over, and nodeToMove needs a parent.
        XATNode originalParent = nodeToMove.getParent();
        XATNode movedNode = nodeToMove;
        XATNode movedChild = null;

        try {
            movedChild = (XATNode) movedNode.getChild(0);
        } catch (XATNodeDoesNotExistException e) {
            System.out.println(e);
        }

        // deleting all parents
        originalParent.deleteChild(movedNode);

        movedNode.deleteChild(movedChild);

        // adding all parents
        movedNode.addChild(newRoot);
        originalParent.addChild(movedChild);

        // setting all parents
        newRoot.setParent(movedNode);
        movedChild.setParent(originalParent);
        movedNode.setParent(null);
    }

    /**
     * Empty method.
     * @return Object
     */
    @Override
    public Object dispatch() {
        // Nothing need to do

        return null;
    }

    /**
     * Empty method.
     * @param parent Object
     * @return Object always null
     */
    @Override
    public Object dispatch(Object parent) {
        // Nothing need to do

        return null;
    }

    /**
     * Empty method.
     * @param parent Object
     * @param child Object
     * @return Object always null
     */
    @Override
    public Object dispatch(Object parent, Object child) {
        // Nothing need to do

        return null;
    }

    /**
     * Sets the debug indicator (used to print the debug statements or not).
     * @param newDebug Boolean flag to turn on the debug statements
     */
    public void setDebug(boolean newDebug) {
        // False never clears the property. Once set, debugging stays on for every instance in the
        // JVM, and evaluateRules passes it on to each rule it creates.
        if (newDebug) {
            System.setProperty("DEBUG_ReWriteRules", "OK");
        }
    } // end of method setDebug

    /**
     * Sets the BindingTable.
     * @param newVariableTable Binding table
     */
    public void setVariableTable(BindingTable newVariableTable) {
        this.variableTable = newVariableTable;
    } // end of method setVariableTable

    /**
     * Swaps two nodes.
     * @param operator1 XATOperator
     * @param operator2 XATOperator
     */
    protected void swap(XATOperator operator1, XATOperator operator2) {
        XATNode firstNode = operator1.getNode();
        XATNode secondNode = operator2.getNode();

        // The tree shape stays the same; only the operators trade nodes. Both back-references are
        // updated, so getNode keeps naming the node that holds the operator.
        firstNode.setOperator(operator2);
        secondNode.setOperator(operator1);

        operator1.setNode(secondNode);
        operator2.setNode(firstNode);
    }

    /**
     * Visits a one node tree and returns with a default value.
     * @param object The one node tree to visit
     * @return Object
     */
    @Override
    public Object visit(Object object) {
        if (object == null) {
            return dispatch();
        }

        Method m = getMethod(object.getClass());

        try {
            // Counts are keyed by the reflected Method in a static table shared by every
            // ReWriteRules instance. Counting is switched on by the presence of a system property.
            if (this.isGatherStatistics()) {
                if (statis == null) {
                    statis = new Hashtable();
                }

                Integer count = (Integer) statis.get(m);

                if (count == null) {
                    statis.put(m, new Integer(1));
                } else {
                    statis.put(m, new Integer(count.intValue() + 1));
                }
            }

            return (m.invoke(this, new Object[] { object }));
        } catch (InvocationTargetException e) {
            // A throwing method is reported and then treated like a method that found nothing:
            // dispatch returns null, which evaluateRules reads as "rule does not apply".
            e.getTargetException().printStackTrace();

            return (dispatch(object));
        } catch (IllegalAccessException iae) {
            return (dispatch(object));
        } catch (IllegalArgumentException iae) {
            return (dispatch(object));
        }
    } // end of method visit(onetree)

    /**
     * Visits the two nodes tree, that is parent and child nodes of a XATNode.
     * @param obj1 Parent node to visit
     * @param obj2 Child node to visit
     * @return Object
     */
    @Override
    public Object visit(Object obj1, Object obj2) {
        if (obj1 == null && obj2 == null) {
            return (dispatch());
        }

        // With one side null, the call becomes the single-argument visit on the other side.
        if (obj1 == null) {
            return (visit(obj2));
        }

        if (obj2 == null) {
            return (visit(obj1));
        }

        Method m = getMethod(obj1.getClass(), obj2.getClass());

        // When no method fits the pair of classes, dispatch(Object, Object) is used, which yields
        // null.
        if (m == null) {
            try {
                m = this.getClass()
                    .getMethod("dispatch",
                               new Class[] { Object.class, Object.class });
            } catch (NoSuchMethodException nsme) {
                System.out.println("Cannot Happend!");
            }
        }

        try {
            if (this.isGatherStatistics()) {
                if (statis == null) {
                    statis = new Hashtable();
                }

                Integer count = (Integer) statis.get(m);

                if (count == null) {
                    statis.put(m, new Integer(1));
                } else {
                    statis.put(m, new Integer(count.intValue() + 1));
                }
            }

            return (m.invoke(this, new Object[] { obj1, obj2 }));
        } catch (InvocationTargetException e) {
            // Unlike the one-argument visit, exceptions from the invoked method are not printed
            // here; the pair simply yields null through dispatch.
            return (dispatch(obj1, obj2));
        } catch (IllegalAccessException iae) {
            return (dispatch(obj1, obj2));
        } catch (IllegalArgumentException iae) {
            return (dispatch(obj1, obj2));
        }
    } // end of method visit(twotrees)
}
