package edu.wpi.cs.dsrg.xmldb.xat.component.operatorfactory;

import edu.wpi.cs.dsrg.xmldb.xat.common.expression.Expression;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.NameColumn;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.NameColumnImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.Source;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.SourceImp;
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
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.Pattern;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

/*
 XAT Component of xmldb
 Source file: PersistentOperatorBuilder.java
 Description: an implementation of the Builder

 */
public class PersistentOperatorBuilder extends OperatorBuilder {
    /**
     * This constructor is protected; instances come from getOperatorBuilder, or from subclasses
     * and this package.
     */
    protected PersistentOperatorBuilder() {
        // default constructor for building the default persistent
        // operator builder
    }

    /**
     * The PersistentOperatorBuilder's getInstance method to allow
     * the developer to get the builder instance
     * @return return the statically instanced OperatorBuilder
     */
    static OperatorBuilder getOperatorBuilder() {
        // The builder is created lazily in the field shared with OperatorBuilder. If
        // StreamOperatorBuilder filled the field first, this returns that stream builder instead.
        if (builder == null) {
            builder = new PersistentOperatorBuilder();
        }

        return builder;
    }

    /**
     * constructs and returns a Aggregate operator node that will apply its function to the data it gets.
     * @param astNode the ast node specifies this operator
     * @return return an instance of an Aggregate operator node
     */
    @Override
    public Aggregate newAggregate(XATNode astNode) {
        // This override returns the same type as the base class. Changing it alters only what
        // callers get when they hold a PersistentOperatorBuilder.
        return new AggregateImp(astNode);
    }

    /**
     * Consturct and return a CartesianProduct
     * @param astNode the input XATNode
     * @return return an instance of a CartesianProduct
     */
    @Override
    public CartesianProduct newCartesianProduct(XATNode astNode) {
        // This matches the base behaviour: a new CartesianProductImp on each call.
        return new CartesianProductImp(astNode);
    }

    /**
     * Constructs and returns a Distinct operator node that will remove duplicates from
     * its input stream on either a subset of the columns or
     * entire tuples.
     * @param astNode the input XATNode
     * @return return an instance of a Distinct
     */
    @Override
    public Distinct newDistinct(XATNode astNode) {
        // This matches the base behaviour: a new DistinctImp on each call.
        return new DistinctImp(astNode);
    }

    /**
     * Constructs and returns a Function that will apply its function to the data
     * it gets.
     * @param astNode the ast node specifing this Function
     * @return return an instance of a Function Node
     */
    @Override
    public Function newFunction(XATNode astNode) {
        // This matches the base behaviour. newFunArith is not overridden, so it comes from
        // OperatorBuilder.
        return new FunctionImp(astNode);
    }

    /**
     * Consturct and Return a GroupBy operator
     * @param astNode the input XATNode
     * @return return an instance of GroupBy
     */
    @Override
    public GroupBy newGroupBy(XATNode astNode) {
        // This matches the base behaviour: a new GroupByImp on each call.
        return new GroupByImp(astNode);
    }

    /**
     * Consturct and return a leftOuterJoin operator
     * @param astNode the input ast node specifing this operator
     * @param expr the correspond expression for this operator
     * @return return an instance of a LeftOuterJoin
     */
    @Override
    public LeftOuterJoin newLeftOuterJoin(XATNode astNode, Expression expr) {
        // The expression is passed through unchecked, as in the base class.
        return new LeftOuterJoinImp(astNode, expr);
    }

    /**
     * Consturct and Return a nameColumn operator
     * @param astNode the input XATNode
     * @return return an instance of NameColumn
     */
    @Override
    public NameColumn newNameColumn(XATNode astNode) {
        // This matches the base behaviour: a new NameColumnImp on each call.
        return new NameColumnImp(astNode);
    }

    /**
     * Consturct and Return a NAVCOLL operator
     * @param astNode the input XATNode
     * @return return an NavCollection instance
     */
    @Override
    public NavCollection newNavCollection(XATNode astNode) {
        // This matches the base behaviour: a new NavCollectionImp on each call.
        return new NavCollectionImp(astNode);
    }

    /**
     * Consturct and Return a NAVUNNEST operator
     * @param astNode the input XATNode
     * @return return an NavUnnest instance
     */
    @Override
    public NavUnnest newNavUnnest(XATNode astNode) {
        // This matches the base behaviour: a new NavUnnestImp on each call.
        return new NavUnnestImp(astNode);
    }

    /**
     * Consturct and Return a OrderBy Node
     * @param astNode the input XATNode
     * @return return an OrderBy instance
     */
    @Override
    public OrderBy newOrderBy(XATNode astNode) {
        // This matches the base behaviour: a new OrderByImp on each call.
        return new OrderByImp(astNode);
    }

    /**
     * Consturct and Return a Project Node
     * @param astNode the input XATNode
     * @return an instance of Project
     */
    @Override
    public Project newProject(XATNode astNode) {
        // This matches the base behaviour: a new ProjectImp on each call.
        return new ProjectImp(astNode);
    }

    /**
     * Constructs and returns a Select operation
     * @param astNode the ast node specify this Select operation
     * @param expr the Expression that provides the correspond constraints on the attribute
     * @return an instance of Select
     */
    @Override
    public Select newSelect(XATNode astNode, Expression expr) {
        // The expression is passed through unchecked, as in the base class.
        return new SelectImp(astNode, expr);
    }

    /**
     * Constructs and returns a Source operator node.
     * This operator will provide a input stream for an algebra tree
     * @param astNode the ast node to construct this OPERATOR_SOURCE Node
     * @return return an instance of Source
     */
    @Override
    public Source newSource(XATNode astNode) {
        // This matches the base behaviour. newExpose, newFor, newMerge and newXMLUnion are
        // inherited unchanged.
        return new SourceImp(astNode);
    }

    /**
     * Constructs and returns a Tagger operation.
     * @param astNode the input ast node specifing this operator
     * @param tree the structure of the tag.
     * @return return an instance of a Tagger
     */
    @Override
    public Tagger newTagger(XATNode astNode, Pattern tree) {
        // The Pattern is passed through unchecked, as in the base class.
        return new TaggerImp(astNode, tree);
    }
}
