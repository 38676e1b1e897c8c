package edu.wpi.cs.dsrg.xmldb.xat.component.operatorfactory;

import edu.wpi.cs.dsrg.xmldb.xat.common.expression.Expression;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.Expose;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.ExposeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.FOR;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.FORImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.Merge;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.MergeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.NameColumn;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.NameColumnImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.Source;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.SourceImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.function.FunArith;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.function.Function;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.function.FunctionImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.CartesianProduct;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.CartesianProductImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.Distinct;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.DistinctImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.GroupBy;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.GroupByImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.LeftOuterJoin;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.LeftOuterJoinImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.OrderBy;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.OrderByImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.Project;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.ProjectImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.Select;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.SelectImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Aggregate;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.AggregateImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.NavCollection;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.NavCollectionImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.NavUnnest;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.NavUnnestImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Tagger;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.TaggerImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.XMLUnion;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.XMLUnionImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.Pattern;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

/*
 XAT Component of xmldb
 Source file: OperatorBuilder.java
 Description:

 */
public abstract class OperatorBuilder {
    /**
     * This one field is shared by every subclass, so whichever getOperatorBuilder call first finds
     * it null stores its instance, and every later call returns that same object.
     */
    protected static OperatorBuilder builder = null;

    /**
     * Protected so that only subclasses, or classes in this package, can create a builder.
     */
    protected OperatorBuilder() {
    }

    /**
     * get the OperationBuilder; subclasses provide their own builder
     * @return null in this base class
     */
    static OperatorBuilder getOperatorBuilder() {
        // Static methods are hidden rather than overridden, so calling this on OperatorBuilder
        // always returns null; obtain a builder through a factory's newOperatorBuilder instead.
        return null;
    }

    /**
     * constructs and returns a Aggregate operator node that will apply its function to the data it gets.
     * @param astNode the ast node specifies this operator
     * @return return an instance of an Aggregate operator node
     */
    public Aggregate newAggregate(XATNode astNode) {
        // Each factory method returns a new object on every call and passes its arguments through
        // unchecked, so a null astNode reaches the Imp constructor.
        return new AggregateImp(astNode);
    }

    /**
     * Consturct and return a CartesianProduct
     * @param astNode the input XATNode
     * @return return an instance of a CartesianProduct
     */
    public CartesianProduct newCartesianProduct(XATNode astNode) {
        // Subclasses override these defaults to swap in other implementations;
        // StreamOperatorBuilder overrides none of them.
        return new CartesianProductImp(astNode);
    }

    /**
     * Constructs and returns a Distinct operator node that will remove duplicates from
     * its input stream on either a subset of the columns or
     * entire tuples.
     * @param astNode the input XATNode
     * @return return an instance of a Distinct
     */
    public Distinct newDistinct(XATNode astNode) {
        // Whether duplicates are found on some columns or on whole tuples is left to DistinctImp;
        // this method only passes the node through.
        return new DistinctImp(astNode);
    }

    /**
     * Constructs and returns an Expose Operation
     * @param astNode the input XATNode
     * @return an instance of a Expose
     */
    public Expose newExpose(XATNode astNode) {
        // PersistentOperatorBuilder does not override this, so both builders produce ExposeImp.
        return new ExposeImp(astNode);
    }

    /**
     * constructs and returns a For operator node.
     * @param astNode the input ast node specifing this operator
     * @return return an instance of a For operator node
     */
    public FOR newFor(XATNode astNode) {
        // Without a plan the FORImp is built from the node alone; use the overload below when an
        // optimized plan exists.
        return new FORImp(astNode);
    }

    /**
     * constructs and returns a For operator node with plan
     * @param astNode the input ast node specifing this operator
     * @param plan the optimized plan for the OPERATOR_FOR's leaf
     * @return return an instance of a For operator node
     */
    public FOR newFor(XATNode astNode, XATTree plan) {
        // The plan is handed to FORImp together with the node, and neither is checked here.
        return new FORImp(astNode, plan);
    }

    /**
     * Constructs and returns a FunctionArith that will calculate the arithmetic value
     * the input stream.
     * @param astNode input XATNode
     * @return return an instance of an FunctionArith
     */
    public FunArith newFunArith(XATNode astNode) {
        // Unlike the other methods, this returns the concrete FunArith class itself rather than an
        // Imp of an interface.
        return new FunArith(astNode);
    }

    /**
     * Constructs and returns a Function that will apply its function to the data
     * it gets.
     * @param astNode the ast node specifing this Function
     * @return return an instance of a Function Node
     */
    public Function newFunction(XATNode astNode) {
        // This is the general Function; use newFunArith for the arithmetic variant.
        return new FunctionImp(astNode);
    }

    /**
     * Consturct and Return a GroupBy operator
     * @param astNode the input XATNode
     * @return return an instance of GroupBy
     */
    public GroupBy newGroupBy(XATNode astNode) {
        // This returns a GroupByImp, the same type that PersistentOperatorBuilder returns.
        return new GroupByImp(astNode);
    }

    /**
     * Consturct and return a leftOuterJoin operator
     * @param astNode the input ast node specifing this operator
     * @param expr the correspond expression for this operator
     * @return return an instance of a LeftOuterJoin
     */
    public LeftOuterJoin newLeftOuterJoin(XATNode astNode, Expression expr) {
        // The join expression is passed through unchecked, so it may be null.
        return new LeftOuterJoinImp(astNode, expr);
    }

    /**
     * Consturct and return a Merge operator
     * @param astNode the input XATNode
     * @return return an instance of a Merge operator
     */
    public Merge newMerge(XATNode astNode) {
        // PersistentOperatorBuilder does not override this, so both builders produce MergeImp.
        return new MergeImp(astNode);
    }

    /**
     * Consturct and Return a nameColumn operator
     * @param astNode the input XATNode
     * @return return an instance of NameColumn
     */
    public NameColumn newNameColumn(XATNode astNode) {
        // This returns a NameColumnImp, the same type as the persistent override.
        return new NameColumnImp(astNode);
    }

    /**
     * Consturct and Return a NAVCOLL operator
     * @param astNode the input XATNode
     * @return return an NavCollection instance
     */
    public NavCollection newNavCollection(XATNode astNode) {
        // This returns a NavCollectionImp, the same type as the persistent override.
        return new NavCollectionImp(astNode);
    }

    /**
     * Consturct and Return a NAVUNNEST operator
     * @param astNode the input XATNode
     * @return return an NavUnnest instance
     */
    public NavUnnest newNavUnnest(XATNode astNode) {
        // This returns a NavUnnestImp, the same type as the persistent override.
        return new NavUnnestImp(astNode);
    }

    /**
     * Consturct and Return a OrderBy Node
     * @param astNode the input XATNode
     * @return return an OrderBy instance
     */
    public OrderBy newOrderBy(XATNode astNode) {
        // This returns an OrderByImp, the same type as the persistent override.
        return new OrderByImp(astNode);
    }

    /**
     * Consturct and Return a Project Node
     * @param astNode the input XATNode
     * @return an instance of Project
     */
    public Project newProject(XATNode astNode) {
        // This returns a ProjectImp, the same type as the persistent override.
        return new ProjectImp(astNode);
    }

    /**
     * Constructs and returns a Select operation
     * @param astNode the ast node specify this Select operation
     * @param expr the Expression that provides the correspond constraints on the attribute
     * @return an instance of Select
     */
    public Select newSelect(XATNode astNode, Expression expr) {
        // The constraint expression is passed through unchecked, so it may be null.
        return new SelectImp(astNode, expr);
    }

    /**
     * Constructs and returns a Source operator node.
     * This operator will provide a input stream for an algebra tree
     * @param astNode the input ast node specifing this operator
     * @return return an instance of Source
     */
    public Source newSource(XATNode astNode) {
        // This returns a SourceImp, the same type as the persistent override.
        return new SourceImp(astNode);
    }

    /**
     * Constructs and returns a Tagger operation.
     * @param astNode the input ast node specifing this operator
     * @param tree the structure of the tag.
     * @return return an instance of a Tagger
     */
    public Tagger newTagger(XATNode astNode, Pattern tree)  {
        // The tag Pattern is handed to TaggerImp unchecked, so it may be null.
        return new TaggerImp(astNode, tree);
    }

    /**
     * constructs and returns a Union operator node.
     * @param astNode the input ast node specifing this operator
     * @return return an instance of a Union operator node
     */
    public XMLUnion newXMLUnion(XATNode astNode) {
        // PersistentOperatorBuilder does not override this, so both builders produce XMLUnionImp.
        return new XMLUnionImp(astNode);
    }
}
