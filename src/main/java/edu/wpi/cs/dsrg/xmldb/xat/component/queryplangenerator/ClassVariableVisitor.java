/*
 * Turns the class-variable sections of an XML query plan into operator settings: a caller hands an
 * operator and its DOM node to the visit overload for that operator's type, which scans the node's
 * element children, reads their name and value attributes, and calls the operator's setters.
 * Operators with predicates first turn an expressions element into a table of expression objects
 * through parseExpression, then look up the ids given by expression_id variables once the scan
 * ends, so the two may appear in either order. The multi-way join visits need numinput before
 * their selectivities and arrivalintervals sections, which parseSelectivity and parseArrivalRates
 * size by that count, and they finish by calling setupStates and computeProbeSequence. Join,
 * group-by and distinct visits also build state objects, several by reflection from class names in
 * the XML, and pass them to the operator with setState.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryplangenerator;

import edu.wpi.cs.dsrg.Mjoin.MJoinProbeOperatorImp;
import edu.wpi.cs.dsrg.STeM.Partition.STeMMultiStreamPartitionJoinProbeOperatorImp;
import edu.wpi.cs.dsrg.STeM.Partition.STeMPartitionJoinProbeOperatorImp;
import edu.wpi.cs.dsrg.STeM.STeMJoinProbeOperatorImp;
import edu.wpi.cs.dsrg.eddy.operator.CBREddyOperatorImp;
import edu.wpi.cs.dsrg.eddy.operator.EddyOperatorImp;
import edu.wpi.cs.dsrg.eddy.operator.EddyStreamSelectOperatorImp;
import edu.wpi.cs.dsrg.eddyBatch.operator.DoNothingOperatorImp;
import edu.wpi.cs.dsrg.eddyBatch.operator.EddyPartitionOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.migration.probablisticjoinoperator.ChangingWBJoinOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.migration.probablisticjoinoperator.ProbabilisticWMJoinOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.migration.probablisticjoinoperator.WMJoinOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.migration.realjoinoperator.WTransitiveHashJoinOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.partitionstreamoperator.SymmMwayHashJoinOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestate.ProbabilisticPipeWFIFOState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestreamoperator.PipeStreamSelectOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestreamoperator.PipeWBinaryJoinOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.pipestreamoperator.StreamWindowSplitOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate.HashIndexImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate.INodeIndex;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate.PunctAwareState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate.PunctGroupbyStateImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate.PunctHashDistinctStateImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate.PunctHashSingleAttributeGroupbyStateImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate.PunctHashSingleAttributePartitionWinStateImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate.PunctHashSingleEquiJoinState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate.PunctHybridIndexGroupbyStateImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate.SinglePWSingleEquiJoinState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstreamoperator.BinaryPWSingleEquiJoinOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstreamoperator.BinaryPunctuationStreamSingleEquiJoinOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstreamoperator.MultiQueuePunctGenOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstreamoperator.PunctuationSingleAttributeGroupbyOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstreamoperator.PunctuationStreamDistinctOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstreamoperator.PunctuationStreamGroupbyHybridIndexOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstreamoperator.PunctuationStreamGroupbyOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstreamoperator.PunctuationStreamPartitionWindowOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstreamoperator.WPunctuationStreamGroupbyOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.WEquiJoinState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.ProbabilisticWindowJoinOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.SchemaNameChangeOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.StreamFunction;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.StreamProjectFunctionOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.StreamProjectOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.StreamSelectOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.BinaryWSingleEquiJoinOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.WBinaryJoinOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.WStreamGroupbyOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.WindowBinaryJoinOperatorD2CExperiments;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.XATMultiQueueWindowStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.XATSingleQueueWindowStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.BasicHist;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.DecisionTreeHeader;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.HistogramBuilderOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.SampleStatsCollectorOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.StringBasicHist;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.DecisionTreeNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.OnlineClassifierOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.QMeshStreamSelectOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.RusterNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.selftuning.TrainingTupleCollectorOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.BinArithExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.BinBoolExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.BinCOMPExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.ExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.TerminalConstant;
import edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression.TerminalExpressionStr;
import edu.wpi.cs.dsrg.xmldb.xat.common.security.BinaryPWSingleEquiSCJoinOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.security.SinglePWSingleEquiSCJoinState;
import edu.wpi.cs.dsrg.xmldb.xat.common.security.StreamSecurityShieldOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.security.StreamSecurityShieldOperatorACMSettings;
import edu.wpi.cs.dsrg.xmldb.xat.common.security.fence.FenceQuerySpaceOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.TwoParamVisitor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Visitor that reads each operator's class-variable settings from a query plan XML node and
 * applies them through the operator's setters. Each visit overload takes the operator and its DOM
 * node, reads element children only, and returns null. Most parse errors caught inside a visit are
 * printed, and the visit goes on with defaults.
 */
public class ClassVariableVisitor extends TwoParamVisitor implements Serializable
{

  /**
   * Package prefix that parseExpression joins with a node's type attribute to form the class name
   * it instantiates; for example, type BinCOMPExpressionStr loads BinCOMPExpressionStr from this
   * package. It is the only field, it is set once at construction, and no method here assigns it
   * again, so one visitor can be reused across operators without carrying settings from one visit
   * into the next.
   */
  private String expressionpackage=new String("edu.wpi.cs.dsrg.xmldb.xat.common.relationalstreamexpression");

/**
 * The three dispatch overloads ignore their arguments and return null; the work of this visitor is
 * done in the typed visit overloads below, which the caller selects by operator type.
 */
public Object dispatch()
{
  return null;
}

/**
 * Returns null whatever object is passed; nothing is read from or written to it.
 */
public Object dispatch(Object obj)
{
  return null;
}


/**
 * Returns null for any pair of arguments; an operator and node passed here are not configured, so
 * callers need the typed visit overload to get settings applied.
 */
public Object dispatch(Object obj1, Object obj2)
{
  return null;
}


/////////function to parse binary expression trees
@SuppressWarnings("unchecked")
private Hashtable parseExpression(final Node node) throws Exception
{
        // Builds the expressions of one expressions element in document order and returns them
        // keyed by their id attribute. A binary node finds its operands by looking up lid and rid
        // in this same table while the loop runs, so operands must be defined by earlier elements.
        // For example, children with ids 1 (a column terminal), 2 (a constant) and 3 (a
        // BinCOMPExpressionStr with lid 1 and rid 2) yield a table whose entry 3 is the comparison
        // over the other two.
        final Hashtable expTable=new Hashtable();

        // getChildNodes returns every kind of child, so the loop below filters out text and other
        // non-element nodes.
        final NodeList steps=node.getChildNodes();

        ExpressionStr root=null;
        boolean twoterminalseen=false;
        // Elements are processed strictly in list order, which is what lets an element refer to
        // ids defined before it but not to ids defined after it.
        for (int i=0;i<steps.getLength();i++)
        {
            final Node next=steps.item(i);
            if ((next.getNodeType()==Node.ELEMENT_NODE))
            {

                // The attributes below are all read before the type is known, so every element
                // needs the full set even when its type ignores some of them.
                final NamedNodeMap attrs=next.getAttributes();

                // id, lid, rid, valtype, qPosition, cPosition, value and type must all be present
                // on each element; a missing one makes getNamedItem return null, the getNodeValue
                // call then throws NullPointerException, and the calling visit rethrows it wrapped
                // in a RuntimeException.
                String id =attrs.getNamedItem("id").getNodeValue().trim();
                String leftid=attrs.getNamedItem("lid").getNodeValue().trim();
                String rightid=attrs.getNamedItem("rid").getNodeValue().trim();

                final String valType=attrs.getNamedItem("valtype").getNodeValue().trim();
                final String queuePosition=attrs.getNamedItem("qPosition").getNodeValue().trim();
                final String colPosition=attrs.getNamedItem("cPosition").getNodeValue().trim();
                final String value=attrs.getNamedItem("value").getNodeValue().trim();


                final String type=attrs.getNamedItem("type").getNodeValue().trim();
                // The type attribute is a simple class name inside expressionpackage, created
                // through its no-argument constructor; an unknown name throws
                // ClassNotFoundException, and a class without an accessible no-argument
                // constructor makes newInstance throw, both ending the parse.
                final Object expression=Class.forName(expressionpackage+"."+type).newInstance();

                // The new object is stored under its id before its fields are filled in; if two
                // elements share an id, the later one replaces the earlier in the table, and
                // elements after it that name that id receive the newer object.
                expTable.put(id, expression);

                // The instanceof chain picks how the object is configured; an object matching none
                // of the four branches still stays in the table, with whatever its constructor
                // set.
                if(expression instanceof TerminalExpressionStr)
                {
                    final TerminalExpressionStr terminal=(TerminalExpressionStr)expression;
                    // A terminal is wired to a column only when valtype is column, in any case;
                    // its column and queue positions must then parse as integers, and for any
                    // other valtype the terminal keeps its default positions.
                    if(valType.equalsIgnoreCase("column"))
                    {
                        terminal.setIColumnPosition(Integer.parseInt(colPosition));
                        terminal.setIQueuePosition(Integer.parseInt(queuePosition));
                    }
                }
                else if (expression instanceof TerminalConstant)
                {
                    // A constant's value and a numeric type code are set together, so the value
                    // object and the code passed to setType stay paired.
                    TerminalConstant constant =(TerminalConstant)expression;

                    // The valtype picks both the parsed Java value and the code passed to setType:
                    // string gives 6, double 7, long 8, integer 9 and boolean 10. These are
                    // separate ifs, so a valtype that matches none of them leaves the constant
                    // without a value; a number that fails to parse throws NumberFormatException,
                    // while Boolean.parseBoolean turns any text other than true into false without
                    // throwing.
                    if(valType.equalsIgnoreCase("string"))
                    {
                        constant.setValue(value);
                        constant.setType(6);
                    }
                    if(valType.equalsIgnoreCase("double"))
                    {
                        constant.setValue(Double.parseDouble(value));
                        constant.setType(7);
                    }
                    if(valType.equalsIgnoreCase("long"))
                    {
                        constant.setValue(Long.parseLong(value));
                        constant.setType(8);
                    }
                    if(valType.equalsIgnoreCase("integer"))
                    {
                        constant.setValue(Integer.parseInt(value));
                        constant.setType(9);
                    }
                    if(valType.equalsIgnoreCase("boolean"))
                    {
                        constant.setValue(Boolean.parseBoolean(value));
                        constant.setType(10);
                    }
                }
                else if (expression instanceof BinBoolExpressionStr)
                {
                    // Boolean and comparison nodes take their operands from the table by lid and
                    // rid; an id not defined by an earlier element yields null from Hashtable.get,
                    // and that null is what gets passed to setLeft or setRight.
                    BinBoolExpressionStr bb=(BinBoolExpressionStr)expression;

                    ExpressionStr left=(ExpressionStr)expTable.get(leftid);
                    bb.setLeft(left);
                    ExpressionStr right=(ExpressionStr)expTable.get(rightid);
                    bb.setRight(right);

                    // Comparison nodes are a kind of BinBoolExpressionStr, so they reach this
                    // branch, get their operands above, and then also get a comparison code here.
                    if(expression instanceof BinCOMPExpressionStr)
                    {
                        BinCOMPExpressionStr bc=(BinCOMPExpressionStr)expression;
                        // The code is chosen from a word, compared case-insensitively, or a
                        // symbol, compared exactly: LT or < gives 0, GT or > gives 1, LEQ or <=
                        // gives 2, GEQ or >= gives 3, EQ, == or = gives 4, and NEQ, != or <> gives
                        // 5. Any other valtype throws and stops the parse, so the visit fails.
                        if(valType.equalsIgnoreCase("LT")||valType.equals("<"))
                            bc.setType(0);
                        else if(valType.equalsIgnoreCase("GT")||valType.equals(">"))
                            bc.setType(1);
                        else if(valType.equalsIgnoreCase("LEQ")||valType.equals("<="))
                            bc.setType(2);
                        else if(valType.equalsIgnoreCase("GEQ")||valType.equals(">="))
                            bc.setType(3);
                        else if(valType.equalsIgnoreCase("EQ")||valType.equals("==")||valType.equals("="))
                            bc.setType(4);
                        else if(valType.equalsIgnoreCase("NEQ")||valType.equals("!=")||valType.equals("<>"))
                            bc.setType(5);
                        else
                            throw new Exception("predicate type not supported!");
                    }
                }
                else if(expression instanceof BinArithExpressionStr)
                {
                    // Arithmetic nodes get their operands by lid and rid in the same way as
                    // boolean nodes, with the same rule that the operands must be defined earlier.
                    BinArithExpressionStr ba=(BinArithExpressionStr)expression;

                    ExpressionStr left=(ExpressionStr)expTable.get(leftid);
                    ba.setLeft(left);
                    ExpressionStr right=(ExpressionStr)expTable.get(rightid);
                    ba.setRight(right);

                    // The operator is the first character of valtype, so valtype + stores '+', and
                    // a longer valtype keeps only its first character; an empty valtype throws
                    // StringIndexOutOfBoundsException.
                    ba.setType(valType.charAt(0));
                }
            }
        }

        // The table holds one entry per element id, operands as well as roots; callers pick the
        // expression they need with the ids from expression_id variables.
        return expTable;
}

///////////////ProbabilisticWindowJoinOperatorImp
public Object visit(final ProbabilisticWindowJoinOperatorImp op, final Node node)
{
        // Every element child, whatever its tag, is read for a size attribute and each one
        // overwrites the time window, so the last wins: sizes 500 and then 1000 leave a window of
        // 1000. An element without size fails with NullPointerException.
        final  NodeList classList=node.getChildNodes();

        for (int i=0;i<classList.getLength();i++){
            final Node next=classList.item(i);
            if (next.getNodeType()==Node.ELEMENT_NODE)
            {
                final NamedNodeMap attrs=next.getAttributes();

                // The window is read from the size attribute, not from a name and value pair as in
                // the other visits.
                final Node idN = attrs.getNamedItem("size");
                final String id=idN.getNodeValue();
                // Long.parseLong rejects decimals and surrounding spaces, so a value such as 1.5
                // or " 100" throws NumberFormatException out of the visit uncaught.
                op.setTimeWindow(Long.parseLong(id));
            }
        }

        return null;
}


   /**
    * Reads the join expressions plus time_window, invalidate_interval and statistics_gathering,
    * collects every expression_id in document order, and adds the matching expressions to the
    * operator once the loop ends, so ids may come before or after the expressions element.
    */
   @SuppressWarnings("unchecked")
   public Object visit(final SymmMwayHashJoinOperatorImp op, final Node node){
        final NodeList classList = node.getChildNodes();
        // Ids are kept and resolved later because the expression table may not have been parsed
        // yet when an expression_id variable is met.
        Vector exprIDs = new Vector() ;
        // Starts empty, so when no expressions element appears, each lookup at the end yields null
        // and that null is what addJoinExpression receives.
        Hashtable expressionTable =new Hashtable();
        for (int i = 0; i < classList.getLength(); i++)
        {
            final Node next = classList.item(i);
            if (next.getNodeType() == Node.ELEMENT_NODE)
            {
                // The expressions tag is matched case-insensitively; a second expressions element
                // replaces the whole table from the first one.
                if(next.getNodeName().equalsIgnoreCase("expressions"))
                {
                    try
                    {
                        // If parsing throws, the visit fails with that exception as the cause.
                        expressionTable=parseExpression(next);
                    }
                    catch(Exception e)
                    {
                        throw new RuntimeException(e);
                    }
                }
                else
                {
                    // expression_id must match exactly in case, while the setting names below
                    // compare case-insensitively.
                    if(next.getNodeName().equalsIgnoreCase("variable"))
                    {
                        final NamedNodeMap attrs = next.getAttributes();
                        final String name = attrs.getNamedItem("name").getNodeValue();
                        if(name.equals("expression_id")){
                            final String expr_id =attrs.getNamedItem("value").getNodeValue();
                            exprIDs.addElement(expr_id);
                        }
                    }

                    // Any element that is not an expressions element, whether or not its tag is
                    // variable, is read again here for a name attribute, so such elements must
                    // carry one or the read fails with NullPointerException.
                    final NamedNodeMap attrs = next.getAttributes();
                    final String name = attrs.getNamedItem("name").getNodeValue();
                    // Each setting is applied as soon as it is read, so a repeated name leaves the
                    // last value in the operator.
                    if (name.equalsIgnoreCase("time_window")) {
                        final long value = Long.parseLong(attrs.getNamedItem("value").getNodeValue());
                        op.setWindowSize(value);
                    }
                    else if(name.equalsIgnoreCase("invalidate_interval")){
                        final long value = Long.parseLong(attrs.getNamedItem("value").getNodeValue());
                        op.setInvalidateInterval(value);
                    }
                    else if(name.equalsIgnoreCase("statistics_gathering")){
                        // Statistics collection is switched on by the value on, in any case; any
                        // other value makes no call, so no setting here turns a collector off once
                        // it is on.
                        final String val = attrs.getNamedItem("value").getNodeValue();
                        if ((val.equalsIgnoreCase("on") ))
                            op.turnonStatisticsCollecter();
                    }
                }
            }
        }

        // Expressions are added in the order their ids appeared; a duplicated id adds the same
        // expression twice.
        for (int j=0;j<exprIDs.size();j++) {
            final String expr_id=(String)exprIDs.elementAt(j);
            // Each looked-up value is cast to ExpressionStr; an id missing from the table passes
            // null.
            op.addJoinExpression((ExpressionStr)expressionTable.get(expr_id));
        }
        return null;

    }


//////////////////////////PipeWBinaryJoinOperator
public Object visit( final PipeWBinaryJoinOperator op, final Node node)
{
      // Configures a pipelined binary window join: start_window and end_window values are applied
      // per input in the order they appear, the first expression_id chooses the join predicate,
      // and state type and selectivity are applied after the loop once all elements have been
      // read.
      final NodeList classList = node.getChildNodes();
      Hashtable expressionTable =new Hashtable();
      Vector exprIDs = new Vector() ;
      // state_type and selectivity are held until the loop ends, so initState runs at most once,
      // with the last value given, and the selectivity step below sees the states that exist after
      // initialization.
      String statetype=null;
      // Zero stands for no selectivity given; an explicit 0 in the XML is treated the same way and
      // left unapplied.
      double selectivity=0;
      // Two counters index the inputs: the first start_window goes to input 0, the second to input
      // 1, and end_window elements are counted the same way independently.
      int inputCounterStart=0;
      int inputCounterWindowSize=0;

      for (int i = 0; i < classList.getLength(); i++)
      {
            final Node next = classList.item(i);
            if (next.getNodeType() == Node.ELEMENT_NODE)
            {
               // A tag of expressions in any case is parsed into the table; a failure there ends
               // the visit with a RuntimeException.
               if(next.getNodeName().equalsIgnoreCase("expressions"))	//handling expressions
               {
                  try
                  {
                      expressionTable=parseExpression(next);
                  }
                  catch(Exception e)
                  {
                      throw new RuntimeException(e);
                  }
               }
               else
               {
                  // Only variable elements can add an expression id; the first id collected
                  // becomes the predicate.
                  if(next.getNodeName().equalsIgnoreCase("variable"))
                  {
                      final NamedNodeMap attrs = next.getAttributes();
                      final String name = attrs.getNamedItem("name").getNodeValue();
                      if(name.equals("expression_id"))
                      {
                          final String expr_id =attrs.getNamedItem("value").getNodeValue();
                          exprIDs.addElement(expr_id);
                      }
                  }

                  // Non-expressions elements of any tag are read for a name attribute here, so
                  // they all need one.
                  final NamedNodeMap attrs = next.getAttributes();
                  final String name = attrs.getNamedItem("name").getNodeValue();

                  // start_window values fill inputs 0, 1 and so on in document order and must
                  // parse as longs.
                  if(name.equalsIgnoreCase("start_window")) {
                      final long value = Long.parseLong(attrs.getNamedItem("value").getNodeValue());
                      op.setStartPoint(value,inputCounterStart);
                      inputCounterStart++;
                  }
                  else if (name.equalsIgnoreCase("end_window")) {
                      final long value = Long.parseLong(attrs.getNamedItem("value").getNodeValue());
                      // The window size is this end minus the start already stored for the same
                      // input, so each input's start_window must come before its end_window; for
                      // example, start 100 and end 600 give input 0 a window of 500.
                      op.setWindowSize((value-op.getStartPoint(inputCounterWindowSize)),inputCounterWindowSize);
                      inputCounterWindowSize++;
                  }
                  else if (name.equalsIgnoreCase("state_type"))
                  {
                      // Only the last state_type given is used, because it is applied once after
                      // the loop.
                      statetype = attrs.getNamedItem("value").getNodeValue();
                  }
                  else if (name.equalsIgnoreCase("selectivity")) {
                      // A selectivity such as 0.4 is stored for both sides; a value that is not a
                      // number throws NumberFormatException.
                      selectivity = Double.parseDouble(attrs.getNamedItem("value").getNodeValue());
                  }
               }
            }
      }
      // Only the first collected id is used; with no expression_id at all, elementAt(0) throws
      // ArrayIndexOutOfBoundsException and the visit fails.
      String expr_id=(String)exprIDs.elementAt(0);
      op.setExpression((ExpressionStr)expressionTable.get(expr_id));

      // initState runs before the selectivity block, so the selectivity goes to the states present
      // after initialization.
      if (statetype!=null)
      {
          op.initState(statetype);
      }

      // A nonzero selectivity goes to both the left and the right state, which must be
      // ProbabilisticPipeWFIFOState or the casts throw ClassCastException.
      if (selectivity!=0)
      {
          ((ProbabilisticPipeWFIFOState)op.getLeftState()).setSelectivity(selectivity);
          ((ProbabilisticPipeWFIFOState)op.getRightState()).setSelectivity(selectivity);
      }
      return null;
}

/////////////////////////////////////////StreamWindowSplitOperatorImp
   public Object visit( final StreamWindowSplitOperatorImp op, final Node node)
   {
         // Registers one query per windowSize variable through insertQuery, numbered 0, 1 and so
         // on in document order; for example, window sizes 10 and then 30 give insertQuery(0, 10)
         // and insertQuery(1, 30). An expressions element, if present, must still parse or the
         // visit fails.
         final  NodeList classList=node.getChildNodes();
         Hashtable expressionTable =new Hashtable();
         Vector exprIDs = new Vector() ;
         // Counts windowSize entries and supplies the index for each insertQuery call.
         int inputCounterWindowSize=0;
         for (int i=0;i<classList.getLength();i++)
         {
             final Node next=classList.item(i);
             if ((next.getNodeType()==Node.ELEMENT_NODE))
             {
                 // Parse failures in the expressions element are rethrown wrapped in a
                 // RuntimeException.
                 if(next.getNodeName().equalsIgnoreCase("expressions"))
                 {
                     try
                     {
                         expressionTable=parseExpression(next);
                     }
                     catch(Exception e)
                     {
                         throw new RuntimeException(e);
                     }
                 }
                 else
                 {
                     if(next.getNodeName().equalsIgnoreCase("variable"))
                     {
                         final NamedNodeMap attrs = next.getAttributes();
                         final String name = attrs.getNamedItem("name").getNodeValue();
                         if(name.equals("expression_id")){
                             final String expr_id =attrs.getNamedItem("value").getNodeValue();
                             exprIDs.addElement(expr_id);
                         }
                     }

                     // Every non-expressions element is read for a name attribute here, whatever
                     // its tag.
                     final NamedNodeMap attrs = next.getAttributes();
                     final String name = attrs.getNamedItem("name").getNodeValue();
                     // windowSize is compared case-insensitively and its value must parse as a
                     // long.
                     if(name.equalsIgnoreCase("windowSize"))
                     {
                         final long value = Long.parseLong(attrs.getNamedItem("value").getNodeValue());
                         op.insertQuery(inputCounterWindowSize,value);
                         inputCounterWindowSize++;
                     }
                 }
             }
         }

         return null;
   }


/////////////////////////////////PipeStreamSelectOperatorImp
   public Object visit(final PipeStreamSelectOperatorImp op, final Node node)
   {
        // Sets the selection predicate and queue id; a later expression_id replaces an earlier
        // one, so the last wins, and queueID is applied as soon as it is read.
        final  NodeList classList=node.getChildNodes();

        Hashtable expressionTable =new Hashtable();
        // Holds the most recent expression_id; it stays null when none is given.
        String  expr_id=null;
        for (int i=0;i<classList.getLength();i++){
            final Node next=classList.item(i);
            if ((next.getNodeType()==Node.ELEMENT_NODE))
            {
                 if(next.getNodeName().equalsIgnoreCase("expressions"))
                 {
                     try
                     {
                         expressionTable=parseExpression(next);
                     }
                     catch(Exception e)
                     {
                         throw new RuntimeException(e);
                     }
                 }
                 else
                 {
                     if(next.getNodeName().equalsIgnoreCase("variable"))
                     {
                         final NamedNodeMap attrs = next.getAttributes();
                         final String name = attrs.getNamedItem("name").getNodeValue();
                         if(name.equals("expression_id"))
                         {
                             expr_id =attrs.getNamedItem("value").getNodeValue();
                         }
                     }

                     final NamedNodeMap attrs = next.getAttributes();
                     final String name = attrs.getNamedItem("name").getNodeValue();
                     // queueID must be an integer; with several, the last one read stays set.
                     if(name.equalsIgnoreCase("queueID"))
                     {
                         final int value = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());

                         op.setQueueID(value);
                     }
                 }
            }
        }
        // The lookup happens after the loop, so the expressions element may follow expression_id;
        // with no id at all, Hashtable.get(null) throws NullPointerException.
        op.setExpression((ExpressionStr)expressionTable.get(expr_id));

        return null;
   }



    /**
     * Sets a selection predicate from the last expression_id after the loop; unlike the pipelined
     * select, only elements tagged variable are read for a name, so other non-expressions elements
     * need no name attribute.
     */
    @SuppressWarnings("unchecked")
    public Object visit(final StreamSelectOperator op,final Node node)
    {
        final  NodeList classList=node.getChildNodes();
        Hashtable expressionTable =new Hashtable() ;
        String  expr_id=null;

        for (int i=0;i<classList.getLength();i++){
            final Node next=classList.item(i);
            if ((next.getNodeType()==Node.ELEMENT_NODE)) {
                // A second expressions element replaces the table parsed from the first.
                if(next.getNodeName().equalsIgnoreCase("expressions"))
                {
                    try{
                        expressionTable=parseExpression(next);
                    }
                    catch(Exception e)
                    {
                        throw new RuntimeException(e);
                    }
                }
                else {
                    // Variable elements carry the expression id in their value attribute; other
                    // names are ignored here.
                    if(next.getNodeName().equalsIgnoreCase("variable")) {
                        final NamedNodeMap attrs = next.getAttributes();
                        final String name = attrs.getNamedItem("name").getNodeValue();
                        if(name.equals("expression_id")) {
                            expr_id =attrs.getNamedItem("value").getNodeValue();
                        }
                    }
                }
            }
        }
        // The id is resolved only after every element has been read; a null id makes Hashtable.get
        // throw NullPointerException.
        op.setExpression((ExpressionStr)expressionTable.get(expr_id));

        return null;
    }

    /**
     * Configures a window binary join: time_window and state_type are applied as they are read,
     * and the predicate from the last expression_id is set once the loop ends.
     */
    @SuppressWarnings("unchecked")
    public Object visit(final WBinaryJoinOperator op,final Node node)
    {
        final  NodeList classList=node.getChildNodes();

        Hashtable expressionTable =new Hashtable() ;
        // The last expression_id given wins, because each one overwrites this variable.
        String  expr_id=null;
        for (int i=0;i<classList.getLength();i++)
        {
            final Node next=classList.item(i);
            if ((next.getNodeType()==Node.ELEMENT_NODE))
            {
                if(next.getNodeName().equalsIgnoreCase("expressions"))
                {
                    try{
                        expressionTable=parseExpression(next);
                    }
                    catch(Exception e)
                    {
                        throw new RuntimeException(e);
                    }
                }
                else
                {
                    if(next.getNodeName().equalsIgnoreCase("variable"))
                    {
                        final NamedNodeMap attrs = next.getAttributes();
                        final String name = attrs.getNamedItem("name").getNodeValue();
                        if(name.equals("expression_id")){
                            expr_id =attrs.getNamedItem("value").getNodeValue();
                        }
                    }

                    final NamedNodeMap attrs = next.getAttributes();
                    final String name = attrs.getNamedItem("name").getNodeValue();
                    // time_window must parse as a long; a repeated one overwrites the earlier
                    // value.
                    if(name.equalsIgnoreCase("time_window")) {
                        final long value = Long.parseLong(attrs.getNamedItem("value").getNodeValue());
                        op.setWindowSize(value);
                    }
                    else if(name.equalsIgnoreCase("state_type")) {
                        // state_type is applied on sight, so a repeated state_type calls initState
                        // once for each occurrence, in document order.
                        final String statetype = attrs.getNamedItem("value").getNodeValue();
                        op.initState(statetype);
                    }
                }
            }
        }
        // The predicate is set after initState may already have run, so state setup does not
        // depend on it here.
        op.setExpression((ExpressionStr)expressionTable.get(expr_id));

        return null;
    }



//////////////////////////ProbabilisticWMJoinOperator//////////////////////

    private double[][] parseSelectivity(final Node node, final int n)
    {
        // Returns an n-by-n matrix that starts at 1.0 everywhere and is overwritten by element
        // children whose lid and rid are input indexes. Each value is written in both directions,
        // so lid 0, rid 2 and value 0.3 set both [0][2] and [2][0] to 0.3. An index outside 0 to
        // n-1 throws ArrayIndexOutOfBoundsException, and for a repeated pair the later value wins.
        double[][] selectivities = new double[n][n];
        final NodeList steps=node.getChildNodes();
        // Pairs not listed keep 1.0, including the diagonal unless an element gives lid equal to
        // rid.
        for (int i=0; i<n; i++)
            for (int j=0; j<n; j++)
                selectivities[i][j]=1.0;// default selectivity 1.0
        // Non-element children such as whitespace are skipped; the element tag itself is not
        // checked.
        for (int i=0;i<steps.getLength();i++)
        {
            final Node next=steps.item(i);
            if ((next.getNodeType()==Node.ELEMENT_NODE))
            {
                final NamedNodeMap attrs=next.getAttributes();
                final int lindex=Integer.parseInt(attrs.getNamedItem("lid").getNodeValue().trim());
                final int rindex=Integer.parseInt(attrs.getNamedItem("rid").getNodeValue().trim());
                final double value = Double.parseDouble(attrs.getNamedItem("value").getNodeValue().trim());
                // Writing both cells keeps the matrix symmetric whichever order the pair is listed
                // in.
                selectivities[lindex][rindex]=value;
                selectivities[rindex][lindex]=value;
            }
        }
        return selectivities;
    }

    private double[] parseArrivalRates(final Node node, final int n) throws Exception
    {
        // Builds one rate per input from element children giving a stream id and a value in
        // milliseconds per tuple; 1000 divided by the value gives tuples per second, so an
        // interval of 20 ms becomes a rate of 50.
        double[] rates = new double[n];
        // Counts element children read, not distinct ids; a repeated id overwrites its earlier
        // rate and still counts.
        int count=0;
        final NodeList steps=node.getChildNodes();
        // Inputs not listed keep a rate of 0.0.
        for (int i=0; i<n; i++)
            rates[i]=0.0;// default rate 0.0
        for (int i=0;i<steps.getLength();i++)
        {
            final Node next=steps.item(i);
            if ((next.getNodeType()==Node.ELEMENT_NODE))
            {
                final NamedNodeMap attrs=next.getAttributes();
                // id is a zero-based input index; one outside 0 to n-1 throws
                // ArrayIndexOutOfBoundsException.
                final int index=Integer.parseInt(attrs.getNamedItem("id").getNodeValue().trim());
                final double value = Double.parseDouble(attrs.getNamedItem("value").getNodeValue().trim());
                // The division is in double, so an interval of 0 yields Infinity rather than an
                // exception, and an interval of 2.5 yields 400.
                rates[index]=1000/value;
                // value is millisecond per tuple, rates[] is tuple per second
                count++;
            }
        }
        // Fewer elements than inputs throws, so the caller must supply at least n intervals; for
        // example, three streams need three interval elements.
        if (count<n)
        {
            throw new Exception("ERROR!! not all streams intervals are set in the query plan config file.");
        }
        return rates;

    }


    /**
     * Configures a multi-way window join from variable elements plus selectivities and
     * arrivalintervals sections, then calls setupStates and computeProbeSequence after every
     * element has been read, so those two steps run on the final input count, matrix, rates and
     * flags.
     */
    public Object visit(final ProbabilisticWMJoinOperator op, final Node node){

        final  NodeList classList=node.getChildNodes();
        int numinputs=0; // must set num of inputs first
        // Records whether numinput has been seen; the two sections below depend on it because
        // their parsers size arrays by numinputs.
        boolean ifSetNumInputs=false;
        double[][] selectivities=null;
        double[] arrivalRates=null;

        for (int i=0;i<classList.getLength();i++)
        {
            final Node next=classList.item(i);
            if ((next.getNodeType()==Node.ELEMENT_NODE))
            {
                // Variable elements are checked against each setting name with separate ifs, all
                // compared case-insensitively.
                if(next.getNodeName().equalsIgnoreCase("variable"))
                {
                    /*the number of inputs must be set before setting the selectivity matrix and stream arrival rates! */
                    final NamedNodeMap attrs = next.getAttributes();
                    final String name = attrs.getNamedItem("name").getNodeValue();

                    // numinput goes to the operator at once and sets the size for sections read
                    // after it; a later numinput changes the size for sections that follow.
                    if(name.equalsIgnoreCase("numinput")) {
                        numinputs = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                        op.setNumOfInputs(numinputs);
                        ifSetNumInputs=true;
                    }

                    // running_mode is passed through as text without validation here.
                    if(name.equalsIgnoreCase("running_mode")) {
                        final String mode = attrs.getNamedItem("value").getNodeValue();
                        op.setRunningMode(mode);
                    }

                    // Only yes, in any case, enables the Cartesian product; every other value,
                    // including true, disables it.
                    if(name.equalsIgnoreCase("usecartesianproduct")) {
                        final String value = attrs.getNamedItem("value").getNodeValue();
                        if (value.equalsIgnoreCase("yes"))
                            { op.setCartesianProductStatus(true); }
                        else
                            { op.setCartesianProductStatus(false); }
                    }

                    // Same yes rule: yes turns selectivity updating on, and any other text turns
                    // it off.
                    if(name.equalsIgnoreCase("updateselectivity")) {
                        final String value = attrs.getNamedItem("value").getNodeValue();
                        if (value.equalsIgnoreCase("yes"))
                            { op.setUpdateSelectivityStatus(true); }
                        else
                            { op.setUpdateSelectivityStatus(false); }
                    }

                    // time_window must parse as a long; the last one given stays set.
                    if(name.equalsIgnoreCase("time_window")) {
                        final long window = Long.parseLong(attrs.getNamedItem("value").getNodeValue());
                        op.setTimeWindow(window);
                    }

                    // The state type goes through setProperty under the key STATE_TYPE; a failure
                    // there is printed and the visit continues with the remaining elements.
                    if(name.equalsIgnoreCase("state_type")) {
                        final String value = attrs.getNamedItem("value").getNodeValue();
                        try {
                            op.setProperty("STATE_TYPE", value);
                        }
                        catch( Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                else if (next.getNodeName().equalsIgnoreCase("selectivities"))
                {
                    // When a selectivities section comes before numinput, a message is printed and
                    // break ends the loop, so later elements are never read, yet setupStates and
                    // computeProbeSequence below still run.
                    if (!ifSetNumInputs)
                    {
                        System.out.println("The class variable number of inputs needs to be configured as the first class variable in the query plan config file.");
                        System.out.println("ERROR!! Wrong query plan config file.");
                        break;
                    }

                    // The matrix is sized by the numinput value in effect when this section is
                    // read; for numinput 3 it is 3 by 3.
                    selectivities= parseSelectivity(next, numinputs);
                    op.setSelectivityMatrix(selectivities);
                }
                else if (next.getNodeName().equalsIgnoreCase("arrivalintervals"))
                {
                    // The same ordering rule applies to arrivalintervals: it must follow numinput
                    // or the loop stops here.
                    if (!ifSetNumInputs)
                    {
                        System.out.println("The class variable number of inputs needs to be configured as the first class variable in the query plan config file.");
                        System.out.println("ERROR!! Wrong query plan config file.");
                        break;
                    }

                    // If fewer intervals than inputs are listed, the exception is printed and
                    // setArrivalRates is skipped, leaving the operator's rates as they were.
                    try
                    {
                        arrivalRates = parseArrivalRates(next, numinputs);
                        op.setArrivalRates(arrivalRates);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Runs even when the loop stopped early or a section failed, using whatever the operator
        // holds at this point.
        op.setupStates();
        // Called after setupStates, so the probe order is computed once the states have been set
        // up.
        op.computeProbeSequence();

        return null;
    }


//////////////////////////WindowBinaryJoinOperatorD2CExperiments//////////////////////

    @SuppressWarnings("unchecked")
    public Object visit( final WindowBinaryJoinOperatorD2CExperiments op, final Node node)
    {
        // Follows the same steps as the pipelined binary join visit: per-input start_window and
        // end_window, the first expression_id as the predicate, and state type and selectivity
        // applied after the loop, with progress printed to standard output.
        final NodeList classList = node.getChildNodes();
        Hashtable expressionTable =new Hashtable();
        Vector exprIDs = new Vector() ;
        String statetype=null;
        double selectivity=0;
        int inputCounterStart=0;
        int inputCounterWindowSize=0;

        for (int i = 0; i < classList.getLength(); i++)
        {
            final Node next = classList.item(i);
            if (next.getNodeType() == Node.ELEMENT_NODE) {

                // The banner is printed before parsing and printed again when parsing fails, just
                // before the failure is rethrown as a RuntimeException.
                if(next.getNodeName().equalsIgnoreCase("expressions"))
                {
                    try
                    {
                        // Printed before the parse so that a failure's output follows it.
                        System.out.println("+++parsing Expressions+++");
                        expressionTable=parseExpression(next);
                    }catch(Exception e)
                    {
                        System.out.println("+++parsing Expressions+++");
                        throw new RuntimeException(e);
                    }
                }
                else
                {
                    if(next.getNodeName().equalsIgnoreCase("variable")){
                        final NamedNodeMap attrs = next.getAttributes();
                        final String name = attrs.getNamedItem("name").getNodeValue();
                        if(name.equals("expression_id")){
                            final String expr_id =attrs.getNamedItem("value").getNodeValue();
                            exprIDs.addElement(expr_id);
                        }
                    }

                    final NamedNodeMap attrs = next.getAttributes();
                    final String name = attrs.getNamedItem("name").getNodeValue();

                    // start_window entries are stored for inputs 0, 1 and so on in document order.
                    if(name.equalsIgnoreCase("start_window")) {
                        final long value = Long.parseLong(attrs.getNamedItem("value").getNodeValue());
                        op.setStartPoint(value,inputCounterStart);
                        inputCounterStart++;
                    }
                    else if (name.equalsIgnoreCase("end_window")) {
                        final long value = Long.parseLong(attrs.getNamedItem("value").getNodeValue());
                        // The window size is the end minus this input's stored start; for example,
                        // start 0 and end 2000 give 2000, and start 500 and end 2000 give 1500.
                        op.setWindowSize((value-op.getStartPoint(inputCounterWindowSize)),inputCounterWindowSize);
                        inputCounterWindowSize++;
                    }
                    else if (name.equalsIgnoreCase("state_type")) {
                        // The chosen state type is echoed so runs show which state was used; the
                        // last one given is applied after the loop.
                        statetype = attrs.getNamedItem("value").getNodeValue();
                        System.out.println("STATE TYPE: "+ statetype);
                    }
                    else if (name.equalsIgnoreCase("selectivity")) {
                        final  double value = Double.parseDouble(attrs.getNamedItem("value").getNodeValue());
                        selectivity = value;
                    }
                }
            }
        }

        // At least one expression_id is required; with none, elementAt(0) throws
        // ArrayIndexOutOfBoundsException.
        final String expr_id=(String)exprIDs.elementAt(0);
        op.setExpression((ExpressionStr)expressionTable.get(expr_id));

        // initState runs once, with the last state_type read, before the selectivity is set.
        if (statetype!=null)
        {
            op.initState(statetype);
        }

        // A nonzero selectivity is set on both sides, whose states must be
        // ProbabilisticPipeWFIFOState for the casts to succeed.
        if (selectivity!=0)
        {
            ((ProbabilisticPipeWFIFOState)op.getLeftState()).setSelectivity(selectivity);
            ((ProbabilisticPipeWFIFOState)op.getRightState()).setSelectivity(selectivity);
        }
        return null;
    }


//////////////////////////XATSingleQueueWindowStreamOperator//////////////////////

    @SuppressWarnings("deprecation")
    public Object visit( final XATSingleQueueWindowStreamOperator operator, final Node node){
        // Reads increment, time_window and column_pos from element children with exact name
        // matches; increment and time_window go straight to the operator, and column_pos values
        // are gathered for the group-by case after the loop.
        long increment = 0;
        long time_window = 0;
        final Vector col_pos=new Vector();

        final NodeList variableList = node.getChildNodes();

        // Every element child, whatever its tag, must carry a name attribute.
        for (int i=0;i<variableList.getLength();i++){

            final Node next = variableList.item(i);
            if (next.getNodeType()==Node.ELEMENT_NODE){
                final NamedNodeMap attrs = next.getAttributes();
                // Names here are case-sensitive, unlike the join visits above.
                final String name = attrs.getNamedItem("name").getNodeValue();

                // increment must parse as a long; each occurrence overwrites the last.
                if (name.equals("increment")){
                    final long value = Long.parseLong(attrs.getNamedItem("value").getNodeValue());
                    operator.setIncrement(value);
                }
                else if(name.equals("time_window")){
                    final long value = Long.parseLong(attrs.getNamedItem("value").getNodeValue());
                    operator.setWindowSize(value);
                }
                else if(name.equals("column_pos")) {
                    // column_pos values are kept in document order.
                    final String value = attrs.getNamedItem("value").getNodeValue();
                    // This deprecated Integer constructor is what the method's deprecation
                    // suppression covers; a value that is not an integer throws
                    // NumberFormatException.
                    col_pos.add(new Integer(value));
                }
            }
        }
        // A WStreamGroupbyOperatorImp receives the first column_pos as group attribute 0; with no
        // column_pos, elementAt(0) throws ArrayIndexOutOfBoundsException. Other operator types
        // ignore the positions.
        if(operator instanceof WStreamGroupbyOperatorImp)
            ((WStreamGroupbyOperatorImp)operator).setGroupAttrPos(0,(Integer)col_pos.elementAt(0));
        return null;
    }

    /**Parse variables in the xml query plan configuration file
     * which are aimed for PartitionWindowOperator and Aggregator.
     */
    @SuppressWarnings("deprecation")
    public Object visit(final PunctuationStreamPartitionWindowOperator operator, final Node node){
        // Group positions, function classes and function positions are kept in document order and
        // converted after the loop, so the nth function_pos pairs with the nth function wherever
        // each appears.
        final Vector colPosList = new Vector();
        final Vector funcList = new Vector();
        final Vector funcPosList = new Vector();
        StreamFunction func = null;
        // Defaults when absent: window size 1, with debug and propagate off.
        int winSize = 1;
        boolean debug = false;
        boolean propagate = false;
        // Each element child must carry a name attribute whatever its tag.
        final NodeList variableList = node.getChildNodes();

        for (int i=0;i<variableList.getLength();i++) {
            final Node next = variableList.item(i);
            if (next.getNodeType()==Node.ELEMENT_NODE){
                final NamedNodeMap attrs = next.getAttributes();
                final String name = attrs.getNamedItem("name").getNodeValue();
                // Several group_pos elements give a multi-attribute key, converted to an int array
                // after the loop.
                if (name.equals("group_pos")){
                    colPosList.add(attrs.getNamedItem("value").getNodeValue());
                }
                else if(name.equals("function")){
                    // The value is a fully qualified StreamFunction class name with a public
                    // no-argument constructor.
                    final String funcClass = attrs.getNamedItem("value").getNodeValue();
                    try {
                        // If loading a function class fails, the visit fails with that exception
                        // as the cause.
                        func = (StreamFunction)Class.forName(funcClass).newInstance();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    funcList.add(func);
                }
                else if(name.equals("function_pos")) {
                    // function_pos values stay as text until every element has been read, then
                    // they are parsed.
                    funcPosList.add(attrs.getNamedItem("value").getNodeValue());
                } else if (name.equals("window_size")) {
                    // window_size must parse as an int; the last one wins.
                    winSize = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                } else if (name.equals("debug")) {
                    final String str_debug = attrs.getNamedItem("value").getNodeValue();
                    // Only the exact text true turns debug on; nothing turns it back off, so true
                    // followed by false leaves debug on.
                    if(str_debug.equals("true"))
                        debug = true;
                } else if (name.equals("propagate")) {
                    // propagate follows the same rule as debug: exact true enables it, and nothing
                    // disables it later.
                    final String str_debug = attrs.getNamedItem("value").getNodeValue();
                    if(str_debug.equals("true"))
                        propagate = true;
                }
            }
        }

        // For example, group_pos 0 and group_pos 2 give {0, 2}, which goes to both the operator
        // and the new state.
        final int[] col_pos_int = new int[colPosList.size()];
        for(int i = 0; i < colPosList.size(); i++)
            col_pos_int[i] = Integer.parseInt((String)colPosList.get(i));// this is for multi attributes.

        // A function_pos that is not an integer throws NumberFormatException here.
        final int[] func_pos_int = new int[funcPosList.size()];
        for(int i = 0; i < funcPosList.size(); i++)
            func_pos_int[i] = Integer.parseInt((String)funcPosList.get(i));

        // Each function gets the position at the same index; fewer function_pos than function
        // entries throws ArrayIndexOutOfBoundsException, while extra positions are not used.
        for(int i = 0; i < funcList.size(); i++)
            ((StreamFunction)funcList.get(i)).setAttrPos(func_pos_int[i]);

        // Positions and functions are set before the state is built, in the order shown.
        operator.setGroupAttrPosArray(col_pos_int);
        operator.setAggFunctions((StreamFunction[])funcList.toArray(new StreamFunction[0]));
        operator.setWindowSize(winSize);
        operator.setDebug(debug);
        operator.setPropagateFlag(propagate);

        // The new partition-window state receives the same window size and group positions as the
        // operator.
        final PunctHashSingleAttributePartitionWinStateImp state = new PunctHashSingleAttributePartitionWinStateImp();
        state.setWindowSize(winSize);
        state.setIndexAttrPosArray(col_pos_int);
        // setState receives a one-element array, so the operator is given one state.
        operator.setState(new PunctAwareState[]{state});

        return null;
    }

    /**
     * Copies six integer settings to a punctuation generator as they are read, so a repeated name
     * overwrites the earlier value; unknown names are ignored, and a value that is not an integer
     * throws NumberFormatException.
     */
    public Object visit(final MultiQueuePunctGenOperator operator, final Node node){
        final NodeList variableList = node.getChildNodes();

        for (int i=0;i<variableList.getLength();i++) {
            final Node next = variableList.item(i);
            if (next.getNodeType()==Node.ELEMENT_NODE){
                final NamedNodeMap attrs = next.getAttributes();
                final String name = attrs.getNamedItem("name").getNodeValue();

                // Names are matched exactly and in case; every element child must carry a name
                // attribute.
                if (name.equals("base_stream_pos")){
                    final int baseStreamPos = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                    operator.setBaseStreamPos(baseStreamPos);
                }
                else if(name.equals("gen_stream_pos")){
                    final int genStreamPos = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                    operator.setGenStreamPos(genStreamPos);
                }
                else if(name.equals("base_punct_attr_pos")){
                    final int basePunctAttrPos = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                    operator.setBasePunctAttr(basePunctAttrPos);
                }
                else if(name.equals("get_punct_attr_pos")){
                    // The name tested just above is get_punct_attr_pos, and its value goes to
                    // setGenPunctAttr.
                    final int genPunctAttrPos = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                    operator.setGenPunctAttr(genPunctAttrPos);
                }
                else if(name.equals("window_size")){
                    final int winSize = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                    operator.setWindow(winSize);
                }
                else if(name.equals("mesg_type")){
                    // mesg_type is passed as a raw integer code.
                    final int mesgType = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                    operator.setMesgType(mesgType);
                }
            }
        }
        return null;
    }

    /**
     * Builds a hash group-by: positions, functions and flags go to the operator, and a new state
     * receives the group positions, the functions and basic_window_size, which defaults to
     * Integer.MAX_VALUE when not given.
     */
    @SuppressWarnings("deprecation")
    public Object visit(final PunctuationSingleAttributeGroupbyOperatorImp operator, final Node node) {
        final Vector colPosList = new Vector();
        final Vector funcList = new Vector();
        final Vector funcPosList = new Vector();
        StreamFunction func = null;
        // Stays Integer.MAX_VALUE unless a basic_window_size element is given.
        int basic_window_size = Integer.MAX_VALUE;
        boolean debug = false;
        boolean propagate = false;

        final NodeList variableList = node.getChildNodes();
        for (int i=0;i<variableList.getLength();i++) {
            final Node next = variableList.item(i);
            if (next.getNodeType()==Node.ELEMENT_NODE){
                final NamedNodeMap attrs = next.getAttributes();
                final String name = attrs.getNamedItem("name").getNodeValue();
                // group_pos values are kept as strings in document order until after the loop.
                if (name.equals("group_pos")){
                    colPosList.add(attrs.getNamedItem("value").getNodeValue());
                }
                else if(name.equals("function")){
                    final String funcClass = attrs.getNamedItem("value").getNodeValue();
                    try {
                        // A class that fails to load or construct ends the visit with a
                        // RuntimeException carrying the cause.
                        func = (StreamFunction)Class.forName(funcClass).newInstance();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    funcList.add(func);
                }
                else if(name.equals("function_pos")) {
                    funcPosList.add(attrs.getNamedItem("value").getNodeValue());
                } else if (name.equals("debug")){
                    final String str_debug = attrs.getNamedItem("value").getNodeValue();
                    if(str_debug.equals("true"))
                        debug = true;
                } else if (name.equals("basic_window_size")){
                    // basic_window_size must parse as an int and is passed only to the state.
                    basic_window_size = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                } else if (name.equals("propagate")){
                    final String str_debug = attrs.getNamedItem("value").getNodeValue();
                    if(str_debug.equals("true"))
                        propagate = true;
                }
            }
        }

        //Calls the setters to ensure that the parameters are set and that the state is initialized.
        final int[] col_pos_int = new int[colPosList.size()];
        // For example, group_pos 1 gives {1}, the key position used by both operator and state.
        for(int i = 0; i < colPosList.size(); i++)
            col_pos_int[i] = Integer.parseInt((String)colPosList.get(i));// this is for multi attributes.

        final int[] func_pos_int = new int[funcPosList.size()];
        for(int i = 0; i < funcPosList.size(); i++)
            func_pos_int[i] = Integer.parseInt((String)funcPosList.get(i));

        // Functions and positions pair by index; fewer positions than functions throws
        // ArrayIndexOutOfBoundsException.
        for(int i = 0; i < funcList.size(); i++)
            ((StreamFunction)funcList.get(i)).setAttrPos(func_pos_int[i]);

        operator.setGroupAttrPosArray(col_pos_int);
        operator.setAggFunctions((StreamFunction[])funcList.toArray(new StreamFunction[0]));
        operator.setDebug(debug);
        operator.setPropagateFlag(propagate);
        // The operator gets no window size here. The state gets the group positions, the
        // functions and basic_window_size, and becomes the operator's only state.
        final PunctHashSingleAttributeGroupbyStateImp state = new PunctHashSingleAttributeGroupbyStateImp();
        state.setIndexAttrPosArray(col_pos_int);
        // toArray is called a second time, giving the state its own array that holds the same
        // function objects the operator received.
        state.setAggFunctions((StreamFunction[])funcList.toArray(new StreamFunction[0]));
        state.setBasicWindowSize(basic_window_size);
        // The operator receives one state in a one-element array.
        operator.setState(new PunctAwareState[]{state});

        return null;
    }

    /**
     * Names compare case-insensitively; the state class comes from the state_class variable and is
     * created by reflection, and each aggregate function is paired with the agg_attr_pos at the
     * same index.
     */
    public Object visit(final PunctuationStreamGroupbyOperatorImp operator, final Node node)
    {
        final Vector v_group_attr_pos = new Vector();
        final Vector v_agg_func_class = new Vector();
        final Vector v_agg_attr_pos = new Vector();
        // Stays null when no state_class variable is given.
        String state_class= null;

        final NodeList variableList = node.getChildNodes();

        for (int i=0; i<variableList.getLength(); i++)
        {
            final Node next = variableList.item(i);
            if (next.getNodeType()==Node.ELEMENT_NODE)
            {
                final NamedNodeMap attrs = next.getAttributes();
                final String name = attrs.getNamedItem("name").getNodeValue();
                // Repeated group_attr_pos, agg_function and agg_attr_pos entries are kept in
                // document order.
                if (name.compareToIgnoreCase("group_attr_pos")==0)
                    v_group_attr_pos.add(attrs.getNamedItem("value").getNodeValue());
                else if (name.compareToIgnoreCase("agg_function")==0)
                    v_agg_func_class.add(attrs.getNamedItem("value").getNodeValue());
                else if (name.compareToIgnoreCase("agg_attr_pos")==0)
                    v_agg_attr_pos.add(attrs.getNamedItem("value").getNodeValue());
                else if (name.compareToIgnoreCase("state_class")==0)
                    state_class = attrs.getNamedItem("value").getNodeValue();
            }
        }

        // The number of group_attr_pos entries sets the key length.
        final int numGroupAttrs = v_group_attr_pos.size();
        final int[] groupAttrPosArray = new int[numGroupAttrs];

        for (int i=0; i<numGroupAttrs;i++)
            groupAttrPosArray[i] = Integer.parseInt((String)v_group_attr_pos.get(i));

        final int numAggFunctions = v_agg_func_class.size();
        final StreamFunction[] aggFunctions = new StreamFunction[numAggFunctions]; //serve as a template for aggregate functions for
                                                                                   // each group

        for (int i=0; i<numAggFunctions; i++)
        {
            try
            {
                // A load failure is printed rather than rethrown.
                aggFunctions[i] = (StreamFunction) Class.forName((String)v_agg_func_class.get(i)).newInstance();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // There must be at least as many agg_attr_pos entries as agg_function entries, or
            // Vector.get throws ArrayIndexOutOfBoundsException.
            final int aggAttrPos = Integer.parseInt((String) v_agg_attr_pos.get(i));
            aggFunctions[i].setAttrPos(aggAttrPos);
        }

        PunctGroupbyStateImp state = null;
        try {
            // state_class must name a PunctGroupbyStateImp subclass with a no-argument
            // constructor; failures are printed.
            state = (PunctGroupbyStateImp)Class.forName(state_class).newInstance();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // The same two arrays are passed to the state and then to the operator.
        state.setIndexAttrPosArray(groupAttrPosArray);
        state.setAggFunctions(aggFunctions);

        operator.setGroupAttrPosArray(groupAttrPosArray);
        operator.setAggFunctions(aggFunctions);
        // The operator receives the reflected state as its one state.
        operator.setState(new PunctAwareState[]{state});

        return null;
    }

    /**
     * Builds a hybrid-index group-by: one index level per index_attr_pos entry, typed by the
     * index_type entry at the same position, plus group positions, aggregate functions and a
     * window that defaults to 10000.
     */
    public Object visit(final PunctuationStreamGroupbyHybridIndexOperatorImp operator, final Node node)
    {
        final Vector v_group_attr_pos = new Vector(); // e.g. "0" or "0,1" for multi-column group-by
        final Vector v_index_type = new Vector(); // e.g. "hash"
        final Vector v_index_attr_pos = new Vector(); // e.g. "0" or "0,1" for multi-column indexing
        final Vector v_agg_func_class = new Vector();
        final Vector v_agg_attr_pos = new Vector();
        // Used for both the state and the operator when no window variable is given.
        long window = 10000;

        final NodeList variableList = node.getChildNodes();
        for (int i=0; i<variableList.getLength(); i++)
        {
            final Node next = variableList.item(i);
            if (next.getNodeType()==Node.ELEMENT_NODE)
            {
                final NamedNodeMap attrs = next.getAttributes();
                final String name = attrs.getNamedItem("name").getNodeValue();

                // Names compare case-insensitively, and repeated entries keep document order.
                if (name.compareToIgnoreCase("group_attr_pos")==0)
                    v_group_attr_pos.add(attrs.getNamedItem("value").getNodeValue());
                else if (name.compareToIgnoreCase("index_type")==0)
                    v_index_type.add(attrs.getNamedItem("value").getNodeValue());
                else if (name.compareToIgnoreCase("index_attr_pos")==0)
                    v_index_attr_pos.add(attrs.getNamedItem("value").getNodeValue());
                else if (name.compareToIgnoreCase("agg_function")==0)
                    v_agg_func_class.add(attrs.getNamedItem("value").getNodeValue());
                else if (name.compareToIgnoreCase("agg_attr_pos")==0)
                    v_agg_attr_pos.add(attrs.getNamedItem("value").getNodeValue());
                else if (name.compareToIgnoreCase("window")==0)
                    window = Long.parseLong(attrs.getNamedItem("value").getNodeValue());
            }
        }

        // set group-by attribute positions, e.g.,[0,1] for multi-column group-by
        final int numGroupAttrs = v_group_attr_pos.size();
        final int[] groupAttrPosArray = new int[numGroupAttrs];
        // Integer.parseInt takes one integer per group_attr_pos element, so a multi-column key is
        // given as several elements; for example, elements 0 and 1 give {0, 1}.
        for (int i=0; i<numGroupAttrs;i++)
            groupAttrPosArray[i] = Integer.parseInt((String)v_group_attr_pos.get(i));

        // set index type and attribute positions for each level in the hybrid index
        final String[] indexTypeArray = (String[]) v_index_type.toArray(new String[0]);
        // One level per index_attr_pos element.
        final int totalNumLevels = v_index_attr_pos.size();
        // 2-dim index attr positions, in each row, we have index attr positions for one particular level
        final int[][] indexAttrPosArray = new int[totalNumLevels][];
        for (int i=0; i<totalNumLevels;i++)
        {
            // parse each level to see if it's single column or multi-column index
            String indexPos = (String) v_index_attr_pos.get(i);
            // Each level's value is split on commas, so 0,1 gives {0, 1} for a two-column level
            // and 2 gives {2}; the result is a ragged array with one row per level.
            StringTokenizer st = new StringTokenizer(indexPos, ",");
            Vector v_pos = new  Vector();
            while (st.hasMoreTokens()){
                v_pos.add(st.nextToken());
            }

            final int numTokens = v_pos.size();
            final int[] indexAttrPos = new int[numTokens];
            // Tokens are not trimmed, so "0, 1" with a space makes Integer.parseInt throw on " 1".
            for (int j=0; j<numTokens; j++)
                indexAttrPos[j] = Integer.parseInt((String)v_pos.get(j));

            indexAttrPosArray[i] = indexAttrPos;
        }

        // set aggregate functions
        final int numAggFunctions = v_agg_func_class.size();
        final StreamFunction[] aggFunctions = new StreamFunction[numAggFunctions]; // serve as a template for aggregate functions for each group

        for (int i=0; i<numAggFunctions; i++)
        {
            try
            {
                // A class that fails to load is printed and the loop continues.
                aggFunctions[i] = (StreamFunction) Class.forName((String)v_agg_func_class.get(i)).newInstance();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            final int aggAttrPos = Integer.parseInt((String) v_agg_attr_pos.get(i));
            aggFunctions[i].setAttrPos(aggAttrPos);
        }

        // create the hybrid index
        final PunctHybridIndexGroupbyStateImp state = new PunctHybridIndexGroupbyStateImp();
        // The state gets its four settings before init.
        state.setGroupAttrPosArray(groupAttrPosArray);
        state.setIndexTypeArray(indexTypeArray);
        state.setIndexAttrPosArray(indexAttrPosArray);
        state.setWindow(window);
        // init is called after the four setters, so moving it earlier would run it before those
        // settings exist.
        state.init(); // initialize index

        operator.setGroupAttrPosArray(groupAttrPosArray);
        operator.setAggFunctions(aggFunctions);
        operator.setState(new PunctAwareState[]{state});
        // The operator gets the same window value as the state.
        operator.setWindow(window);

        return null;
    }

    /**
     * Windowed group-by: window size defaults to Long.MAX_VALUE, increment to 1 and basic window
     * size to Integer.MAX_VALUE; functions pair with function_pos entries by index after the loop,
     * as in the partition-window visit.
     */
    public Object visit(final WPunctuationStreamGroupbyOperatorImp operator, final Node node){
        final Vector colPosList = new Vector();
        final Vector funcList = new Vector();
        final Vector funcPosList = new Vector();
        StreamFunction func = null;
        // With no window_size the window is Long.MAX_VALUE.
        long windowSize = Long.MAX_VALUE;
        long increment = 1;
        int basic_window_size = Integer.MAX_VALUE;

        boolean debug = false;
        boolean propagate = false;

        final NodeList variableList = node.getChildNodes();

        for (int i=0;i<variableList.getLength();i++){

            final Node next = variableList.item(i);
            if (next.getNodeType()==Node.ELEMENT_NODE){
                final NamedNodeMap attrs = next.getAttributes();
                final String name = attrs.getNamedItem("name").getNodeValue();
                // Names are matched exactly; each element child must carry a name attribute.
                if (name.equals("group_pos")){
                    colPosList.add(attrs.getNamedItem("value").getNodeValue());
                } else if(name.equals("function")){
                    final String funcClass = attrs.getNamedItem("value").getNodeValue();
                    try {
                        func = (StreamFunction)Class.forName(funcClass).newInstance();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    funcList.add(func);
                } else if(name.equals("function_pos")) {
                    funcPosList.add(attrs.getNamedItem("value").getNodeValue());
                } else if (name.equals("window_size")) {
                    // window_size and increment must parse as longs.
                    windowSize = Long.parseLong(attrs.getNamedItem("value").getNodeValue());
                } else if (name.equals("increment")) {
                    // increment replaces the default of 1.
                    increment = Long.parseLong(attrs.getNamedItem("value").getNodeValue());
                } else if (name.equals("basic_window_size")) {
                    basic_window_size = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                } else if (name.equals("debug")) {
                    final String str_debug = attrs.getNamedItem("value").getNodeValue();
                    if(str_debug.equals("true"))
                        debug = true;
                } else if (name.equals("propagate")) {
                    final String str_debug = attrs.getNamedItem("value").getNodeValue();
                    if(str_debug.equals("true"))
                        propagate = true;
                }
            }
        }
        // For example, group_pos 0 gives {0}.
        final int[] col_pos_int = new int[colPosList.size()];
        for(int i = 0; i < colPosList.size(); i++)
            col_pos_int[i] = Integer.parseInt((String)colPosList.get(i));// this is for multi attributes.

        final int[] func_pos_int = new int[funcPosList.size()];
        for(int i = 0; i < funcPosList.size(); i++)
            func_pos_int[i] = Integer.parseInt((String)funcPosList.get(i));

        // Pairs functions with positions by index; fewer positions throws
        // ArrayIndexOutOfBoundsException.
        for(int i = 0; i < funcList.size(); i++)
            ((StreamFunction)funcList.get(i)).setAttrPos(func_pos_int[i]);

        operator.setGroupAttrPosArray(col_pos_int);
        operator.setAggFunctions((StreamFunction[])funcList.toArray(new StreamFunction[0]));
        // Window and increment go to the operator, not to the state.
        operator.setWindowSize(windowSize);
        operator.setIncrement(increment);
        operator.setDebug(debug);
        operator.setPropagateFlag(propagate);

        // This state is given the group positions and the basic window size; setAggFunctions is
        // not called on it here.
        PunctHashSingleAttributeGroupbyStateImp state = new PunctHashSingleAttributeGroupbyStateImp();
        state.setIndexAttrPosArray(col_pos_int);
        state.setBasicWindowSize(basic_window_size);
        operator.setState(new PunctAwareState[]{state});
        return null;
    }

    /**
     * Configures distinct on one attribute position, default 0; the position goes to the operator
     * and, as a one-element array, to a new hash distinct state.
     */
    public Object visit(final PunctuationStreamDistinctOperator operator, final Node node) {
        // With no index_attr_pos element, position 0 is used.
        int index_attr_pos= 0;
        boolean debug = false;

        final NodeList variableList = node.getChildNodes();
        for (int i=0;i<variableList.getLength();i++){
            final Node next = variableList.item(i);
            if (next.getNodeType()==Node.ELEMENT_NODE){
                final NamedNodeMap attrs = next.getAttributes();
                final String name = attrs.getNamedItem("name").getNodeValue();
                if(name.equals("index_attr_pos")){
                    index_attr_pos = Integer.parseInt( attrs.getNamedItem("value").getNodeValue() );
                }
                else if(name.equals("debug")){
                    final String str_debug = attrs.getNamedItem("value").getNodeValue();
                    // Here debug follows the last debug element read: true sets it and any other
                    // text clears it.
                    if(str_debug.equals("true")){
                        debug = true;
                    }
                    else{
                        debug = false;
                    }
                }
            }
        }
        // The position is set on the operator before the state is built.
        operator.setIndexAttrPos(index_attr_pos);
        PunctHashDistinctStateImp state = new PunctHashDistinctStateImp();
        // The state is keyed on the same single position.
        state.setIndexAttrPosArray(new int[]{index_attr_pos});
        operator.setState(new PunctAwareState[]{state});

        operator.setDebug(debug);
        return null;
    }

    /**
     * Reads join positions, state class names, thresholds, a memory limit and flags, applies them
     * to the operator, then creates the left and right states by reflection from left_state and
     * right_state.
     */
    public Object visit(final BinaryPunctuationStreamSingleEquiJoinOperator operator, final Node node)
    {
        String left_state_class = null;
        String right_state_class = null;
        int left_join_attr_pos = 0;
        int right_join_attr_pos = 0;
        // Both thresholds default to 1.
        int purge_threshold = 1;
        int propagate_threshold = 1;
        // The memory limit defaults to Integer.MAX_VALUE, and the value -1 keeps that default: -1
        // leaves 2147483647, while 5000 sets 5000.
        int memory_limit = Integer.MAX_VALUE;
        boolean debug = false;
        boolean propagate = false;

        final NodeList variableList = node.getChildNodes();
        for (int i=0;i<variableList.getLength();i++)
        {
            final Node next = variableList.item(i);
            if (next.getNodeType()==Node.ELEMENT_NODE){
                final NamedNodeMap attrs = next.getAttributes();
                final String name = attrs.getNamedItem("name").getNodeValue();
                // Names are matched exactly; join positions must be integers.
                if(name.equals("left_join_pos")){
                    left_join_attr_pos = Integer.parseInt( attrs.getNamedItem("value").getNodeValue() );
                } else if(name.equals("right_join_pos")){
                    right_join_attr_pos = Integer.parseInt( attrs.getNamedItem("value").getNodeValue() );
                } else if (name.equals("left_state")) {
                    left_state_class = attrs.getNamedItem("value").getNodeValue();
                } else if (name.equals("right_state")) {
                    right_state_class = attrs.getNamedItem("value").getNodeValue();
                } else if (name.equals("propagate_threshold")) {
                    propagate_threshold = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                } else if (name.equals("purge_threshold")) {
                    purge_threshold = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                } else if (name.equals("debug")) {
                    final String str_debug = attrs.getNamedItem("value").getNodeValue();
                    if(str_debug.equals("true"))
                        debug = true;
                } else if (name.equals("memory_limit")) {
                    final String str_mem_limit = attrs.getNamedItem("value").getNodeValue();
                    // The -1 test compares exact text, so -01 is parsed and stored as -1.
                    if(!str_mem_limit.equals("-1"))
                        memory_limit = Integer.parseInt(str_mem_limit);
                } else if (name.equals("propagate")) {
                    final String str_propagate = attrs.getNamedItem("value").getNodeValue();
                    if(str_propagate.equals("true"))
                        propagate = true;
                }
            }
        }
        // All settings are applied before the states are created.
        operator.setLeftJoinAttrPos(left_join_attr_pos);
        operator.setRightJoinAttrPos(right_join_attr_pos);
        operator.setPropagateThreshold(propagate_threshold);
        operator.setPurgeThreshold(purge_threshold);
        operator.setMemoryLimit(memory_limit);
        operator.setDebug(debug);
        operator.setPropagateFlag(propagate);
        // If either class name is missing or fails to load, the trace is printed and setState is
        // skipped, while the settings above stay applied.
        try{
            final PunctHashSingleEquiJoinState leftState = (PunctHashSingleEquiJoinState) Class.forName(left_state_class).newInstance();
            final PunctHashSingleEquiJoinState rightState = (PunctHashSingleEquiJoinState) Class.forName(right_state_class).newInstance();
            // Left state at index 0, right at index 1.
            operator.setState(new PunctHashSingleEquiJoinState[]{leftState, rightState});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads join positions, per-side window sizes with -1 meaning Long.MAX_VALUE, state classes,
     * thresholds and flags, then builds each side's SinglePWSingleEquiSCJoinState with its own
     * HashIndexImp and join position.
     */
    public Object visit(final BinaryPWSingleEquiSCJoinOperator operator, final Node node)
    {
        String left_state_class = null;
        String right_state_class = null;
        int left_join_attr_pos = 0;
        int right_join_attr_pos = 0;
        int invalidate_threshold = 1;
        int purge_threshold = 1;
        int memory_limit = Integer.MAX_VALUE;
        // An absent window size leaves that side at Long.MAX_VALUE.
        long left_window_size = Long.MAX_VALUE;
        long right_window_size = Long.MAX_VALUE;
        boolean debug = false;
        boolean propagate = false;

        final NodeList variableList = node.getChildNodes();
        for (int i=0;i<variableList.getLength();i++)
        {
            final Node next = variableList.item(i);
            if (next.getNodeType()==Node.ELEMENT_NODE){
                final NamedNodeMap attrs = next.getAttributes();
                final String name = attrs.getNamedItem("name").getNodeValue();
                if(name.equals("left_join_pos")){
                    left_join_attr_pos = Integer.parseInt( attrs.getNamedItem("value").getNodeValue() );
                } else if(name.equals("right_join_pos")){
                    right_join_attr_pos = Integer.parseInt( attrs.getNamedItem("value").getNodeValue() );
                } else if (name.equals("left_window_size")){
                    final String str_left_window_size = attrs.getNamedItem("value").getNodeValue();
                    // The -1 test compares exact text, so -01 reaches Long.parseLong and is stored
                    // as a window of -1.
                    if(!str_left_window_size.equals("-1")){
                        left_window_size = Long.parseLong(str_left_window_size) ;
                    }
                } else if (name.equals("right_window_size")){
                    final String str_right_window_size = attrs.getNamedItem("value").getNodeValue();
                    if(!str_right_window_size.equals("-1")){
                        right_window_size = Long.parseLong(str_right_window_size) ;
                    }
                } else if (name.equals("left_state")) {
                    left_state_class = attrs.getNamedItem("value").getNodeValue();
                } else if (name.equals("right_state")) {
                    right_state_class = attrs.getNamedItem("value").getNodeValue();
                } else if (name.equals("invalidate_threshold")) {
                    // invalidate_threshold must be an integer and defaults to 1.
                    invalidate_threshold = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                } else if (name.equals("purge_threshold")) {
                    purge_threshold = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                } else if (name.equals("debug")) {
                    final String str_debug = attrs.getNamedItem("value").getNodeValue();
                    if(str_debug.equals("true"))
                        debug = true;
                } else if (name.equals("memory_limit")) {
                    final String str_mem_limit = attrs.getNamedItem("value").getNodeValue();
                    if(!str_mem_limit.equals("-1"))
                        memory_limit = Integer.parseInt(str_mem_limit);
                } else if (name.equals("propagate")) {
                    final String str_propagate = attrs.getNamedItem("value").getNodeValue();
                    if(str_propagate.equals("true"))
                        propagate = true;
                }
            }
        }
        operator.setLeftJoinAttrPos(left_join_attr_pos);
        operator.setRightJoinAttrPos(right_join_attr_pos);
        // Sizes go as {left, right}; for example, left 1000 and right -1 give {1000,
        // Long.MAX_VALUE}.
        operator.setWindowSizeArray(new long[]{left_window_size, right_window_size});
        operator.setInvalidateThreshold(invalidate_threshold);
        operator.setDebug(debug);
        operator.setPropagateFlag(propagate);
        // The two states are created after the operator settings; a failure is printed and leaves
        // them unset.
        try {
            final SinglePWSingleEquiSCJoinState leftState = (SinglePWSingleEquiSCJoinState) Class.forName(left_state_class).newInstance();
            // Each side is given its own new HashIndexImp, so the two states hold separate
            // indexes.
            final INodeIndex leftIndex = new HashIndexImp();
            leftState.setIndex(leftIndex);
            // The left state uses the left join position and the right state the right one.
            leftState.setJoinAttrPos(left_join_attr_pos);

            final SinglePWSingleEquiSCJoinState rightState = (SinglePWSingleEquiSCJoinState) Class.forName(right_state_class).newInstance();
            final INodeIndex rightIndex = new HashIndexImp();
            rightState.setIndex(rightIndex);
            rightState.setJoinAttrPos(right_join_attr_pos);
            operator.setState(new SinglePWSingleEquiSCJoinState[]{leftState, rightState});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //////////////////////////////////StreamSecurityShieldOperator//////////////////
    private Hashtable parseSecuritySettingsAssociatedOperators(final Node node) throws Exception
    {
        // Maps keys op0, op1 and so on to each element child's id, where the number is the child's
        // position in the raw NodeList, text nodes included; with whitespace between elements the
        // keys come out as op1, op3, op5.
        final Hashtable apoTable=new Hashtable();

        final NodeList steps=node.getChildNodes();

        for (int i=0;i<steps.getLength();i++)
        {
            final Node next=steps.item(i);
            if ((next.getNodeType()==Node.ELEMENT_NODE))
            {
                final NamedNodeMap attrs=next.getAttributes();

                String id =attrs.getNamedItem("id").getNodeValue().trim();
                // ids are trimmed before storing.
                apoTable.put("op" + i, id);
            }
        }

        return apoTable;
    }

    private Hashtable parseSecuritySettingsAssociatedACM(final Node node) throws Exception
    {
        // Returns a table from each access_control_model name to a Vector of its acm_element
        // settings; other children are ignored, and a repeated model name replaces the earlier
        // entry.
        final Hashtable acmTable=new Hashtable();

        final NodeList steps=node.getChildNodes();

        // Hold the model currently being read.
        String acmName = "";
        Vector acmElements = new Vector();

        for (int i=0;i<steps.getLength();i++)
        {
            final Node next=steps.item(i);
            if ((next.getNodeType()==Node.ELEMENT_NODE))
            {
                // The tag access_control_model is matched exactly, in case.
                if ("access_control_model".equals(next.getNodeName()))
                {
                    final NamedNodeMap attrs=next.getAttributes();

                    acmName =attrs.getNamedItem("name").getNodeValue().trim();

                    //time to parse the elements of this acm
                    acmElements = new Vector();
                    final NodeList internalElements = next.getChildNodes();
                    for (int j=0; j<internalElements.getLength(); j++)
                    {
                        final Node internalNext = internalElements.item(j);
                        if ((internalNext.getNodeType()==Node.ELEMENT_NODE))
                        {
                            if ("acm_element".equals(internalNext.getNodeName()))
                            {
                                final NamedNodeMap internalAttrs=internalNext.getAttributes();

                                final String type = internalAttrs.getNamedItem("type").getNodeValue().trim();
                                final String value = internalAttrs.getNamedItem("value").getNodeValue().trim();

                                // Each setting records the model name with its type and value,
                                // both trimmed.
                                acmElements.add(new StreamSecurityShieldOperatorACMSettings(acmName, type, value));
                            }
                        }
                    }

                    // The key is a new String with the model name's text.
                    acmTable.put(new String(acmName.toString()), acmElements);
                }
            }
        }

        return acmTable;
    }

    /**
     * Reads sec_settings elements, and within them ap_operators, access_control_models and
     * propagate_sp, then passes the three results to the operator after the loop; a missing
     * section passes an empty table or a null flag.
     */
    @SuppressWarnings("unchecked")
    public Object visit(final StreamSecurityShieldOperator op,final Node node)
    {
        final  NodeList classList=node.getChildNodes();
        Hashtable apOperatorsTable =new Hashtable();
        Hashtable expressionTable =new Hashtable();
        String  expr_id=null;

        Hashtable accessControlModelsTable = new Hashtable();
        // Stays null unless a propagate_sp child is given.
        String propagateFurtherFlag = null;

        for (int i=0;i<classList.getLength();i++)
        {
            final Node next=classList.item(i);
            if ((next.getNodeType()==Node.ELEMENT_NODE))
            {
                // Elements other than sec_settings are ignored here.
                if(next.getNodeName().equalsIgnoreCase("sec_settings"))
                {
                    try
                    {
                        NodeList secSettingsList = next.getChildNodes();
                        for (int j=0; j<secSettingsList.getLength(); j++)
                        {
                            final Node nextSecSettingNode = secSettingsList.item(j);
                            if ((nextSecSettingNode.getNodeType()==Node.ELEMENT_NODE))
                            {
                                // The ap_operators test is a separate if, so the else below pairs
                                // propagate_sp with access_control_models.
                                if (nextSecSettingNode.getNodeName().equalsIgnoreCase("ap_operators"))
                                {
                                    apOperatorsTable = parseSecuritySettingsAssociatedOperators(nextSecSettingNode);
                                }
                                // The access_control_models test has no else for ap_operators, so
                                // both checks run on each child.
                                if (nextSecSettingNode.getNodeName().equalsIgnoreCase("access_control_models"))
                                {
                                    accessControlModelsTable = parseSecuritySettingsAssociatedACM(nextSecSettingNode);
                                }
                                else if (nextSecSettingNode.getNodeName().equalsIgnoreCase("propagate_sp"))
                                {
                                    final NamedNodeMap attrs = nextSecSettingNode.getAttributes();
                                    // The flag is passed on as raw text.
                                    propagateFurtherFlag = attrs.getNamedItem("value").getNodeValue();
                                }
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        // A parse failure is printed; tables parsed before it are still passed to
                        // the operator.
                        e.printStackTrace();
                    }
                }
            }
        }

        // The three setters run even when sections were absent or failed.
        op.setAssociatedProcessingOperators(apOperatorsTable);
        op.setAssociatedAccessControlModels(accessControlModelsTable);
        op.setPropagateSPFurtherFlag(propagateFurtherFlag);

        return null;
    }

    /**
     * Reads and applies join positions, window sizes, thresholds and flags, then builds left and
     * right SinglePWSingleEquiJoinState objects, each with its own HashIndexImp and join position.
     */
    public Object visit(final BinaryPWSingleEquiJoinOperator operator, final Node node)
    {
        String left_state_class = null;
        String right_state_class = null;
        int left_join_attr_pos = 0;
        int right_join_attr_pos = 0;
        int invalidate_threshold = 1;
        int purge_threshold = 1;
        int memory_limit = Integer.MAX_VALUE;
        // A side without a window size, or with -1, gets Long.MAX_VALUE.
        long left_window_size = Long.MAX_VALUE;
        long right_window_size = Long.MAX_VALUE;
        boolean debug = false;
        boolean propagate = false;

        final NodeList variableList = node.getChildNodes();
        for (int i=0;i<variableList.getLength();i++)
        {
            final Node next = variableList.item(i);
            if (next.getNodeType()==Node.ELEMENT_NODE){
                final NamedNodeMap attrs = next.getAttributes();
                final String name = attrs.getNamedItem("name").getNodeValue();
                if(name.equals("left_join_pos")){
                    left_join_attr_pos = Integer.parseInt( attrs.getNamedItem("value").getNodeValue() );
                } else if(name.equals("right_join_pos")){
                    right_join_attr_pos = Integer.parseInt( attrs.getNamedItem("value").getNodeValue() );
                } else if (name.equals("left_window_size")){
                    final String str_left_window_size = attrs.getNamedItem("value").getNodeValue();
                    // The -1 check is on the exact text.
                    if(!str_left_window_size.equals("-1")){
                        left_window_size = Long.parseLong(str_left_window_size) ;
                    }
                } else if (name.equals("right_window_size")){
                    final String str_right_window_size = attrs.getNamedItem("value").getNodeValue();
                    if(!str_right_window_size.equals("-1")){
                        right_window_size = Long.parseLong(str_right_window_size) ;
                    }
                } else if (name.equals("left_state")) {
                    left_state_class = attrs.getNamedItem("value").getNodeValue();
                } else if (name.equals("right_state")) {
                    right_state_class = attrs.getNamedItem("value").getNodeValue();
                } else if (name.equals("invalidate_threshold")) {
                    invalidate_threshold = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                } else if (name.equals("purge_threshold")) {
                    purge_threshold = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                } else if (name.equals("debug")) {
                    final String str_debug = attrs.getNamedItem("value").getNodeValue();
                    if(str_debug.equals("true"))
                        debug = true;
                } else if (name.equals("memory_limit")) {
                    final String str_mem_limit = attrs.getNamedItem("value").getNodeValue();
                    if(!str_mem_limit.equals("-1"))
                        memory_limit = Integer.parseInt(str_mem_limit);
                } else if (name.equals("propagate")) {
                    final String str_propagate = attrs.getNamedItem("value").getNodeValue();
                    if(str_propagate.equals("true"))
                        propagate = true;
                }
            }
        }
        operator.setLeftJoinAttrPos(left_join_attr_pos);
        operator.setRightJoinAttrPos(right_join_attr_pos);
        // Sizes are passed as {left, right}.
        operator.setWindowSizeArray(new long[]{left_window_size, right_window_size});
        operator.setInvalidateThreshold(invalidate_threshold);
        operator.setPurgeThreshold(purge_threshold);
        operator.setDebug(debug);
        operator.setPropagateFlag(propagate);
        // A missing or unloadable state class is printed and the states are left unset.
        try {
            final SinglePWSingleEquiJoinState leftState = (SinglePWSingleEquiJoinState) Class.forName(left_state_class).newInstance();
            final INodeIndex leftIndex = new HashIndexImp();
            // Each side gets a fresh index before its join position is set.
            leftState.setIndex(leftIndex);
            leftState.setJoinAttrPos(left_join_attr_pos);

            final SinglePWSingleEquiJoinState rightState = (SinglePWSingleEquiJoinState) Class.forName(right_state_class).newInstance();
            final INodeIndex rightIndex = new HashIndexImp();
            rightState.setIndex(rightIndex);
            rightState.setJoinAttrPos(right_join_attr_pos);
            // The left state sits at index 0 and the right at index 1.
            operator.setState(new SinglePWSingleEquiJoinState[]{leftState, rightState});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Window equi-join without punctuation settings: each side's state is created from its class
     * name and receives that side's join position and window size, with -1 or no value meaning
     * Long.MAX_VALUE.
     */
    public Object visit(final BinaryWSingleEquiJoinOperator operator,
            final Node node) {
        String left_state_class = null;
        String right_state_class = null;
        int left_join_attr_pos = 0;
        int right_join_attr_pos = 0;
        int invalidate_threshold = 1;
        // Both windows default to Long.MAX_VALUE.
        long left_window_size = Long.MAX_VALUE;
        long right_window_size = Long.MAX_VALUE;
        final NodeList variableList = node.getChildNodes();
        for (int i=0;i<variableList.getLength();i++){
            final Node next = variableList.item(i);
            if (next.getNodeType()==Node.ELEMENT_NODE){
                final NamedNodeMap attrs = next.getAttributes();
                final String name = attrs.getNamedItem("name").getNodeValue();
                if(name.equals("left_join_pos")){
                    left_join_attr_pos = Integer.parseInt( attrs.getNamedItem("value").getNodeValue() );
                }
                else if(name.equals("right_join_pos")){
                    right_join_attr_pos = Integer.parseInt( attrs.getNamedItem("value").getNodeValue() );
                }
                else if (name.equals("left_window_size")){
                    final String str_left_window_size = attrs.getNamedItem("value").getNodeValue();
                    // Exact text -1 keeps the default.
                    if(!str_left_window_size.equals("-1")){
                        left_window_size = Long.parseLong(str_left_window_size) ;
                    }
                }
                else if (name.equals("right_window_size")){
                    final String str_right_window_size = attrs.getNamedItem("value").getNodeValue();
                    if(!str_right_window_size.equals("-1")){
                        right_window_size = Long.parseLong(str_right_window_size) ;
                    }
                }
                else if (name.equals("left_state")) {
                    left_state_class = attrs.getNamedItem("value").getNodeValue();
                }
                else if (name.equals("right_state")) {
                    right_state_class = attrs.getNamedItem("value").getNodeValue();
                }
                else if (name.equals("invalidate_threshold")) {
                    invalidate_threshold = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                }
            }
        }
        operator.setLeftJoinAttrPos(left_join_attr_pos);
        operator.setRightJoinAttrPos(right_join_attr_pos);
        // Window sizes are given to the operator and to each state.
        operator.setWindowSizeArray(new long[]{left_window_size, right_window_size});
        operator.setInvalidateThreshold(invalidate_threshold);
        // A reflection failure is printed, leaving the states unset.
        try{
            final WEquiJoinState leftState = (WEquiJoinState) Class.forName(left_state_class).newInstance();
            leftState.setJoinAttrPos(left_join_attr_pos);
            // The left window goes to the left state and the right window to the right state.
            leftState.setWindowSize(left_window_size);

            final WEquiJoinState rightState = (WEquiJoinState) Class.forName(right_state_class).newInstance();
            rightState.setJoinAttrPos(right_join_attr_pos);
            rightState.setWindowSize(right_window_size);
            operator.setState(new WEquiJoinState[]{leftState, rightState});
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Collects project_attr values as attribute names to keep, in document order: a then c gives
     * {a, c}, and no project_attr gives an empty array.
     */
    public Object visit(final StreamProjectOperator operator,
            final Node node) {
        final Vector project_col_array=new Vector();
        boolean debug = false;

        final NodeList variableList = node.getChildNodes();
        for (int i=0;i<variableList.getLength();i++){
            final Node next = variableList.item(i);
            if (next.getNodeType()==Node.ELEMENT_NODE){
                final NamedNodeMap attrs = next.getAttributes();
                final String name = attrs.getNamedItem("name").getNodeValue();
                // Names match exactly; each element child needs a name attribute.
                if(name.equals("project_attr")) {
                    project_col_array.add(attrs.getNamedItem("value").getNodeValue());
                }
                else if(name.equals("debug"))
                {
                    // debug follows the last debug element, true or otherwise.
                    final String str_debug = attrs.getNamedItem("value").getNodeValue();
                    if(str_debug.equals("true"))
                    {
                        debug = true;
                    }
                    else
                    {
                        debug = false;
                    }
                }
            }
        }

        // Names are passed as given, not trimmed.
        final String[] retainAttrNames = (String[])project_col_array.toArray(new String[0]);
        operator.setRetainAttrNames(retainAttrNames);
        operator.setDebug(debug);
        return null;
    }

    /**
     * Element tags match exactly here: expressions is parsed into the table, and variable children
     * give attribute names, expression ids and debug; after the loop each id is resolved, named
     * expr_ plus its id, and the expressions are passed as an array.
     */
    @SuppressWarnings("unchecked")
    public Object visit(final StreamProjectFunctionOperator operator, final Node node)
    {
        final Vector project_col_array=new Vector();
        boolean debug = false;

        final NodeList variableList = node.getChildNodes();

        Hashtable expressionTable =new Hashtable() ;
        // Ids keep document order, which becomes the order of the expression array.
        Vector expr_id_array = new Vector();

        for (int i=0;i<variableList.getLength();i++)
        {
            final Node next = variableList.item(i);
            if (next.getNodeType()==Node.ELEMENT_NODE)
            {
                // The tag expressions must match exactly in case.
                if (next.getNodeName().equals("expressions"))
                {
                    try
                    {
                        expressionTable=parseExpression(next);
                    }
                    catch(Exception e)
                    {
                        throw new RuntimeException(e);
                    }
                }
                else if (next.getNodeName().equals("variable"))
                {
                    // Variable children carry the project_attr, expression_id and debug settings.
                    final NamedNodeMap attrs = next.getAttributes();
                    final String name = attrs.getNamedItem("name").getNodeValue();
                    if(name.equals("project_attr"))
                    {
                        project_col_array.add(attrs.getNamedItem("value").getNodeValue());
                    }
                    else if (name.equals("expression_id"))
                    {
                        expr_id_array.add(attrs.getNamedItem("value").getNodeValue());
                    }
                    else if(name.equals("debug"))
                    {
                        final String str_debug = attrs.getNamedItem("value").getNodeValue();
                        if(str_debug.equals("true"))
                        {
                            debug = true;
                        }
                        else
                        {
                            debug = false;
                        }
                    }
                }
            }
        }

        final String[] retainAttrNames = (String[])project_col_array.toArray(new String[0]);
        operator.setRetainAttrNames(retainAttrNames);
        operator.setDebug(debug);

        // The array length equals the number of expression_id variables.
        final ExpressionStr[] expressions = new ExpressionStr[expr_id_array.size()];
        final Iterator it = expr_id_array.iterator();
        int cursor = 0;
        // Fills the array in the order the ids appeared.
        while(it.hasNext())
        {
            final String expr_id = (String)it.next();
            final ExpressionStr expr = (ExpressionStr) expressionTable.get(expr_id);
            // An id must exist in the expression table; for example, id 3 names its expression
            // expr_3.
            expr.setName("expr_"+expr_id);
            expressions[cursor] = expr;
            cursor++;
        }
        // The whole array is set at once.
        operator.setExpression(expressions);

        return null;
    }

    /**
     * Applies increment and time_window as they are read, so repeated names keep the last value;
     * other names are ignored.
     */
    public Object visit(final XATMultiQueueWindowStreamOperator operator, final Node node){
        long increment = 0;
        long time_window = 0;

        final NodeList variableList = node.getChildNodes();

        for (int i=0;i<variableList.getLength();i++){

            final Node next = variableList.item(i);
            if (next.getNodeType()==Node.ELEMENT_NODE){
                final NamedNodeMap attrs = next.getAttributes();
                final String name = attrs.getNamedItem("name").getNodeValue();
                // Names match exactly, and values must parse as longs.
                if (name.equals("increment")) {
                    final long value = Long.parseLong(attrs.getNamedItem("value").getNodeValue());
                    operator.setIncrement(value);
                }
                else if(name.equals("time_window")){
                    final long value = Long.parseLong(attrs.getNamedItem("value").getNodeValue());

                    operator.setWindowSize(value);
                }
            }
        }

        return null;
    }


    /**
     * stream_name is set on sight and col_name values are gathered in document order, then passed
     * as a String array: col_name id then price gives {id, price}.
     */
    public Object visit(final SchemaNameChangeOperator operator, final Node node)
    {
        final NodeList classList = node.getChildNodes();

        // Column names keep document order.
        String streamName   = null;
        Vector colNames     = new Vector() ;

        for (int i=0;i<classList.getLength();i++)
        {
            final Node next=classList.item(i);
            if ((next.getNodeType()==Node.ELEMENT_NODE))
            {
                final NamedNodeMap attrs	= next.getAttributes();
                final String name 			= attrs.getNamedItem("name").getNodeValue();
                // A repeated stream_name overwrites the earlier one.
                if(name.equals("stream_name"))
                {
                    operator.setStreamName(attrs.getNamedItem("value").getNodeValue());
                }
                else if(name.equals("col_name"))
                {
                    colNames.add(attrs.getNamedItem("value").getNodeValue());
                }
            }
        }

        // With no col_name, an empty array is set.
        operator.setColNames((String[])colNames.toArray(new String[0]));

        return null;
    }

    /////////////////////////////////////////ChangingWBJoinOperatorImp
    public Object visit(final ChangingWBJoinOperatorImp op, final Node node)
    {
        // Reads only elements tagged variable: time_window is parsed as a long, while
        // select_rand_seed and select_trend are passed as raw strings.
        final  NodeList classList=node.getChildNodes();

        for (int i=0;i<classList.getLength();i++)
        {
            final Node next=classList.item(i);
            // Both the node type and the variable tag must match.
            if ((next.getNodeType()==Node.ELEMENT_NODE) && (next.getNodeName().equalsIgnoreCase("variable")))
            {
                final NamedNodeMap attrs  =  next.getAttributes();
                final String name = attrs.getNamedItem("name").getNodeValue();
                if(name.equalsIgnoreCase("time_window"))
                {
                    final long window = Long.parseLong(attrs.getNamedItem("value").getNodeValue());
                    op.setTimeWindow(window);
                }
                else
                {
                    // These two are separate ifs after the time_window test; names compare
                    // case-insensitively.
                    if(name.equalsIgnoreCase("select_rand_seed"))
                    {
                        op.setSelectRandSeed(attrs.getNamedItem("value").getNodeValue());
                    }
                    if(name.equalsIgnoreCase("select_trend"))
                    {
                        op.setSelectTrend(attrs.getNamedItem("value").getNodeValue());
                    }
                }
            }
        }
        return null;
    }


//////////////////////////WMJoinOperator//////////////////////

    public Object visit(final WMJoinOperator op, final Node node){

        // Works like the probabilistic multi-way join visit, with optimization_method added and an
        // else-if chain over the names; numinput must come before selectivities and
        // arrivalintervals, and setupStates and computeProbeSequence run after the loop.
        final  NodeList classList=node.getChildNodes();
        int numinputs=0; // must set num of inputs first
        boolean ifSetNumInputs=false;
        double[][] selectivities=null;
        double[] arrivalRates=null;
        for (int i=0;i<classList.getLength();i++){

            final Node next=classList.item(i);
            if ((next.getNodeType()==Node.ELEMENT_NODE))
            {
                // Variable elements hold the scalar settings; the two sections below are separate
                // tags.
                if(next.getNodeName().equalsIgnoreCase("variable"))
                {
                    /*the number of inputs must be set before setting the selectivity matrix and stream arrival rates! */
                    final NamedNodeMap attrs = next.getAttributes();
                    final String name = attrs.getNamedItem("name").getNodeValue();

                    // numinput also sets the array size used by sections read after it.
                    if(name.equalsIgnoreCase("numinput")) {
                        numinputs = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                        op.setNumOfInputs(numinputs);
                        ifSetNumInputs=true;
                    }
                    else if(name.equalsIgnoreCase("running_mode")) {
                        final String mode = attrs.getNamedItem("value").getNodeValue();
                        op.setRunningMode(mode);
                    }
                    else if(name.equalsIgnoreCase("optimization_method"))
                    {
                        // The optimization method is passed through as text.
                        final String opmethod = attrs.getNamedItem("value").getNodeValue();
                        op.setOptimizationMethod(opmethod);
                    }
                    else if(name.equalsIgnoreCase("usecartesianproduct")) {
                        final String value = attrs.getNamedItem("value").getNodeValue();
                        // yes, in any case, enables the flag; any other value disables it.
                        if (value.equalsIgnoreCase("yes"))
                            { op.setCartesianProductStatus(true); }
                        else
                            { op.setCartesianProductStatus(false); }
                    }
                    else if(name.equalsIgnoreCase("updateselectivity")) {
                        final String value = attrs.getNamedItem("value").getNodeValue();
                        if (value.equalsIgnoreCase("yes"))
                            { op.setUpdateSelectivityStatus(true); }
                        else
                            { op.setUpdateSelectivityStatus(false); }
                    }
                    else if(name.equalsIgnoreCase("time_window")) {
                        final long window = Long.parseLong(attrs.getNamedItem("value").getNodeValue());
                        op.setTimeWindow(window);
                    }
                    else if(name.equalsIgnoreCase("state_type")) {
                        final String value = attrs.getNamedItem("value").getNodeValue();
                        try {
                            op.setProperty("STATE_TYPE", value);
                        }
                        catch( Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                else if (next.getNodeName().equalsIgnoreCase("selectivities"))
                {
                    // A section before numinput prints a message and ends the loop; later elements
                    // are never read.
                    if (!ifSetNumInputs)
                    {
                        System.out.println("The class variable number of inputs needs to be configured as the first class variable in the query plan config file.");
                        System.out.println("ERROR!! Wrong query plan config file.");
                        break;
                    }

                    // The matrix is sized by the numinput value current at this point.
                    selectivities= parseSelectivity(next, numinputs);
                    op.setSelectivityMatrix(selectivities);
                }
                else if (next.getNodeName().equalsIgnoreCase("arrivalintervals"))
                {
                    if (!ifSetNumInputs)
                    {
                        System.out.println("The class variable number of inputs needs to be configured as the first class variable in the query plan config file.");
                        System.out.println("ERROR!! Wrong query plan config file.");
                        break;
                    }

                    // A failure from too few intervals is printed, and the rates are left unset.
                    try
                    {
                        arrivalRates = parseArrivalRates(next, numinputs);
                        op.setArrivalRates(arrivalRates);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Runs after the loop even when it stopped early.
        op.setupStates();
        op.computeProbeSequence();

        return null;
    }

    //////////////////////////WTransitiveHashJoinOperator//////////////////////
    @SuppressWarnings("unchecked")
    public Object visit(final WTransitiveHashJoinOperator op, final Node node)
    {
        // Collects expression ids to add as join expressions after the loop, and applies the
        // window, statistics, fast-purge and only-join settings as they are read.
        final  NodeList classList=node.getChildNodes();
        Hashtable expressionTable =new Hashtable() ;
        // Ids keep document order; duplicates add the same expression again.
        Vector exprIDs = new Vector() ;

        for (int i=0;i<classList.getLength();i++)
        {
            final Node next=classList.item(i);
            if ((next.getNodeType()==Node.ELEMENT_NODE))
            {
                if(next.getNodeName().equalsIgnoreCase("expressions"))
                {
                    try {
                        expressionTable=parseExpression(next);
                    }
                    catch(Exception e) {
                        throw new RuntimeException(e);
                    }
                }
                else
                {
                    // expression_id matches exactly in case.
                    if(next.getNodeName().equalsIgnoreCase("variable"))
                    {
                        final NamedNodeMap attrs = next.getAttributes();
                        final String name = attrs.getNamedItem("name").getNodeValue();
                        if(name.equals("expression_id")){
                            final String expr_id =attrs.getNamedItem("value").getNodeValue();
                            exprIDs.addElement(expr_id);
                        }
                    }

                    // Every non-expressions element needs a name attribute.
                    final NamedNodeMap attrs = next.getAttributes();
                    final String name = attrs.getNamedItem("name").getNodeValue();

                    if(name.equalsIgnoreCase("number_of_partition")) {
                        final int value = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                    } else if(name.equalsIgnoreCase("time_window")) {
                        final long value = Long.parseLong(attrs.getNamedItem("value").getNodeValue());
                        op.setWindowSize(value);
                    }
                    else if(name.equalsIgnoreCase("statistics_gathering")){
                        final String val = attrs.getNamedItem("value").getNodeValue();

                        // on, in any case, switches statistics on; other values make no call.
                        if ((val.equalsIgnoreCase("on") ))
                            op.turnonStatisticsCollecter();
                    }
                    else if(name.equalsIgnoreCase("fastpurge_during_PTRedistribution")){
                        final String val = attrs.getNamedItem("value").getNodeValue();
                        // true, in any case, turns fast purge on; other values leave it as it was.
                        if ((val.equalsIgnoreCase("true") ))
                            op.turnonFastPurge();
                    }
                    else if (name.equalsIgnoreCase("fastpurge_count_interval"))
                    {
                        final String val = attrs.getNamedItem("value").getNodeValue();
                        // The interval must be an integer.
                        op.setFastPurgeCountInterval(Integer.parseInt(val));
                    }
                    else if (name.equalsIgnoreCase("is_only_join"))
                    {
                        final String val = attrs.getNamedItem("value").getNodeValue();
                        // true marks the join as the only one in the plan; other values make no
                        // call.
                        if (val.equalsIgnoreCase("true"))
                            op.setIsOnlyJoinInPlan(true);
                    }
                }
            }
        }
        // Expressions are added in id order once the table is complete.
        for (int j=0;j<exprIDs.size();j++) {
            final String expr_id=(String)exprIDs.elementAt(j);
            op.addJoinExpression((ExpressionStr)expressionTable.get(expr_id));
        }

        return null;
    }


    //////////////////////////EddyOperatorImp//////////////////////

    @SuppressWarnings("unchecked")
    public Object visit(final EddyOperatorImp op, final Node node)
    {
        // Configures an eddy from variable settings applied as they are read; names compare
        // case-insensitively, and any name starting with Stream is a per-stream window entry read
        // from its QueueId and window_size attributes.
        final  NodeList classList=node.getChildNodes();
        Hashtable expressionTable =new Hashtable() ;
        // Collected but not used for a predicate in this visit.
        String  expr_id=null;

        for (int i=0;i<classList.getLength();i++)
        {
            final Node next=classList.item(i);
            if ((next.getNodeType()==Node.ELEMENT_NODE))
            {
                if(next.getNodeName().equalsIgnoreCase("expressions"))
                {
                    try{
                        expressionTable=parseExpression(next);
                    }
                    catch(Exception e)
                    {
                        throw new RuntimeException(e);
                    }
                }
                else {

                    if(next.getNodeName().equalsIgnoreCase("variable")) {
                        final NamedNodeMap attrs = next.getAttributes();
                        final String name = attrs.getNamedItem("name").getNodeValue();
                        if(name.equals("expression_id")) {
                            expr_id =attrs.getNamedItem("value").getNodeValue();
                        }
                    }
                    // Every non-expressions element needs a name attribute.
                    final NamedNodeMap attrs = next.getAttributes();
                    final String name = attrs.getNamedItem("name").getNodeValue();
                    // Integer settings must parse; the last value given wins.
                    if(name.equalsIgnoreCase("Num_Streams")){
                        final Integer value = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                        op.setNumStreams(value);
                    }
                    else if(name.equalsIgnoreCase("Router")){
                        // Router is passed through as text.
                        final String value = attrs.getNamedItem("value").getNodeValue();
                        op.setRouter(value);
                    }
                    else if(name.equalsIgnoreCase("Num_Operators")){
                        final Integer value = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                        op.setNumOps(value);
                    }
                    else if(name.equalsIgnoreCase("Operator_STREAMIds")){
                        final String value = attrs.getNamedItem("value").getNodeValue();
                        op.setOpStringIds(value);
                    }
                    else if(name.equalsIgnoreCase("NumTupToProcessPerOp")){
                        final Integer value = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                        op.setNumTupToProcessPerOp(value);
                    }
                    else if(name.equalsIgnoreCase("NumTupToProcess")){
                        final Integer value = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                        op.setNumTupToProcess(value);
                    }
                    else if(name.equalsIgnoreCase("NumLevelsToProcess")){
                        final Integer value = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                        op.setNumLevelsToProcess(value);
                    }
                    else if(name.equalsIgnoreCase("UseFlipFlopTupleProcStrategy")){
                        // Boolean.parseBoolean gives true only for true in any case; yes gives
                        // false.
                        final boolean value = Boolean.parseBoolean(attrs.getNamedItem("value").getNodeValue());
                        op.setFlipFlopTupleProcStrategy(value);
                    }
                    else if(name.equalsIgnoreCase("UseTupleProcTopStrategy")){
                        final boolean value = Boolean.parseBoolean(attrs.getNamedItem("value").getNodeValue());
                        op.setUseTupleProcTopStrategy(value);
                    }
                    else if(name.startsWith("Stream")){
                        // Both attributes must be present and parse as integers.
                        final Integer streamQueueid = Integer.parseInt(attrs.getNamedItem("QueueId").getNodeValue());
                        final Integer windowSize = Integer.parseInt(attrs.getNamedItem("window_size").getNodeValue());
                        op.AddSTREAMWindowCount(streamQueueid, windowSize);
                    }
                }
            }
        }
        return null;
    }


    ////////////////////////// MJoinProbeOperatorImp ////////////////////////
    public Object visit(final MJoinProbeOperatorImp op, final Node node)
    {
        // Reads the stream count, join evaluation entries and per-stream paths: names starting
        // with Eval carry Id, streamId1, Index1, streamId2 and Index2, and names starting with
        // STREAMPath carry streamId and value.
        final  NodeList classList=node.getChildNodes();
        Hashtable expressionTable =new Hashtable() ;
        String  expr_id=null;

        for (int i=0;i<classList.getLength();i++)
        {
            final Node next=classList.item(i);
            if ((next.getNodeType()==Node.ELEMENT_NODE))
            {
                if(next.getNodeName().equalsIgnoreCase("expressions"))
                {
                    try
                    {
                        expressionTable=parseExpression(next);
                    }
                    catch(Exception e)
                    {
                        throw new RuntimeException(e);
                    }
                }
                else
                {
                    if(next.getNodeName().equalsIgnoreCase("variable"))
                    {
                        final NamedNodeMap attrs = next.getAttributes();
                        final String name = attrs.getNamedItem("name").getNodeValue();
                        if(name.equals("expression_id")) {
                            expr_id =attrs.getNamedItem("value").getNodeValue();
                        }
                    }
                    // Every non-expressions element needs a name attribute.
                    final NamedNodeMap attrs = next.getAttributes();
                    final String name = attrs.getNamedItem("name").getNodeValue();
                    if(name.equalsIgnoreCase("Num_Streams")){
                        final Integer value = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                        op.setNumStreams(value);
                    }
                    else if(name.startsWith("Eval")){
                        // The four numeric and text attributes must all be present; Id and the
                        // stream ids must be integers.
                        final Integer Id = Integer.parseInt(attrs.getNamedItem("Id").getNodeValue());
                        final Integer streamId1 = Integer.parseInt(attrs.getNamedItem("streamId1").getNodeValue());
                        final String Index1 = attrs.getNamedItem("Index1").getNodeValue();
                        final Integer streamId2 = Integer.parseInt(attrs.getNamedItem("streamId2").getNodeValue());
                        final String Index2 = attrs.getNamedItem("Index2").getNodeValue();
                        op.AddEval(Id,streamId1,Index1,streamId2,Index2);
                    }
                    else if((name.startsWith("STREAMPath"))){
                        // Each path is stored under its integer stream id.
                        final Integer streamId = Integer.parseInt(attrs.getNamedItem("streamId").getNodeValue());
                        final String Path = attrs.getNamedItem("value").getNodeValue();
                        op.AddSTREAMPath(streamId, Path);
                    }
                }
            }
        }
        return null;
    }


    //////////////////////////STeMJoinProbeOperatorImp//////////////////////
    @SuppressWarnings("unchecked")
    public Object visit(final STeMJoinProbeOperatorImp op, final Node node)
    {
        // Copies probe settings as they are read: EddyOpBitsPos, NumSTeMIndex and NumTupleIndex
        // pass through as strings, IsEddyOp as a boolean, and stream ids and QMeshOperatorID as
        // integers; STeMSTREAMId goes to SetDataSTREAMId.
        final  NodeList classList=node.getChildNodes();
        Hashtable expressionTable =new Hashtable() ;
        String  expr_id=null;

        for (int i=0;i<classList.getLength();i++)
        {
            final Node next=classList.item(i);
            if ((next.getNodeType()==Node.ELEMENT_NODE))
            {
                if(next.getNodeName().equalsIgnoreCase("expressions"))
                {
                    try{
                        expressionTable=parseExpression(next);
                    }
                    catch(Exception e)
                    {
                        throw new RuntimeException(e);
                    }
                }
                else
                {
                    if(next.getNodeName().equalsIgnoreCase("variable"))
                    {
                        final NamedNodeMap attrs = next.getAttributes();
                        final String name = attrs.getNamedItem("name").getNodeValue();
                        if(name.equals("expression_id")) {
                            expr_id =attrs.getNamedItem("value").getNodeValue();
                        }
                    }
                    // Every non-expressions element needs a name attribute.
                    final NamedNodeMap attrs = next.getAttributes();
                    final String name = attrs.getNamedItem("name").getNodeValue();
                    if(name.equalsIgnoreCase("EddyOpBitsPos")){
                        final String value = attrs.getNamedItem("value").getNodeValue();
                        // The bit position text is passed unparsed.
                        op.EddySetOpBitsPos(value);
                    }
                    else if(name.equalsIgnoreCase("NumSTeMIndex")){
                        final String value = attrs.getNamedItem("value").getNodeValue();
                        op.SetNumSTeMIndex(value);
                    }
                    else if(name.equalsIgnoreCase("NumTupleIndex")){
                        final String value = attrs.getNamedItem("value").getNodeValue();
                        op.SetNumTupleIndex(value);
                    }
                    else if(name.equalsIgnoreCase("IsEddyOp")){
                        // Only true, in any case, gives true.
                        final boolean value = Boolean.parseBoolean(attrs.getNamedItem("value").getNodeValue());
                        op.SetIsEddyOp(value);
                    }
                    else if(name.equalsIgnoreCase("ProbeSTREAMId")){
                        final Integer value = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                        op.SetProbeSTREAMId(value);
                    }
                    else if(name.equalsIgnoreCase("STeMSTREAMId")){
                        final Integer value = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                        // STeMSTREAMId must be an integer.
                        op.SetDataSTREAMId(value);
                    }
                    else if(name.equalsIgnoreCase("QMeshOperatorID")){
                        final Integer value = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                        op.setQMeshOperatorID(value);
                    }
                }
            }
        }
        return null;
    }

    //////////////////////////EddyStreamSelectOperatorImp//////////////////////
    @SuppressWarnings("unchecked")
    public Object visit(final EddyStreamSelectOperatorImp op, final Node node)
    {
        // Sets the eddy bit position string and stream id as they are read, then sets the
        // predicate from the last expression_id after the loop.
        final  NodeList classList=node.getChildNodes();
        Hashtable expressionTable =new Hashtable() ;
        String  expr_id=null;

        for (int i=0;i<classList.getLength();i++)
        {
            final Node next=classList.item(i);
            if ((next.getNodeType()==Node.ELEMENT_NODE))
            {
                if(next.getNodeName().equalsIgnoreCase("expressions"))
                {
                    try{
                        expressionTable=parseExpression(next);
                    }
                    catch(Exception e)
                    {
                        throw new RuntimeException(e);
                    }
                }
                else {

                    if(next.getNodeName().equalsIgnoreCase("variable")) {
                        final NamedNodeMap attrs = next.getAttributes();
                        final String name = attrs.getNamedItem("name").getNodeValue();
                        if(name.equals("expression_id")) {
                            expr_id =attrs.getNamedItem("value").getNodeValue();
                        }
                    }
                    // Every non-expressions element needs a name attribute.
                    final NamedNodeMap attrs = next.getAttributes();
                    final String name = attrs.getNamedItem("name").getNodeValue();
                    if(name.equalsIgnoreCase("EddyOpBitsPos")){
                        final String value = attrs.getNamedItem("value").getNodeValue();
                        op.EddySetOpBitsPos(value);
                    }
                    else if(name.equalsIgnoreCase("StreamID")){
                        final Integer value = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                        // StreamID must be an integer.
                        op.SetStreamID(value);
                    }
                }
            }
        }
        // With no expression_id, Hashtable.get(null) throws NullPointerException.
        op.setExpression((ExpressionStr)expressionTable.get(expr_id));

        return null;
    }

    ////////////////////////HistogramBuilderOperatorImp //////////////////////
    @SuppressWarnings("unchecked")
    public Object visit(final HistogramBuilderOperatorImp op, final Node node)
    {
        // Gathers sampling settings, decision-tree header entries and per-attribute histograms,
        // then hands them to the operator after the loop; setTupleSampleDumpFileHeader runs last,
        // after the dump file and decision-tree attributes are set.
        final  NodeList classList=node.getChildNodes();
        Hashtable histogramsTable =new Hashtable() ;
        String  expr_id=null;
        // Defaults when absent: simple_random heuristic, 1 sample window and 10 tuples per window.
        String sampling_heuristic = "simple_random";
        int num_sample_windows = 1;
        int sample_windows_size = 100;
        int tuples_per_window_to_sample = 10;
        String sample_dump_file = "";
        // Header entries keep document order.
        ArrayList decisionTreeAttributes = new ArrayList();

        for (int i=0;i<classList.getLength();i++)
        {
            final Node next=classList.item(i);
            if ((next.getNodeType()==Node.ELEMENT_NODE))
            {
                // Variable values are trimmed before use.
                if(next.getNodeName().equalsIgnoreCase("variable"))
                {
                    final NamedNodeMap attrs = next.getAttributes();
                    final String name = attrs.getNamedItem("name").getNodeValue();
                    if(name.equals("tuples_per_window_to_sample"))
                    {
                        // Numeric settings must parse as integers after trimming.
                        tuples_per_window_to_sample = Integer.parseInt(attrs.getNamedItem("value").getNodeValue().trim());
                    }
                    else if(name.equals("sample_dump_file"))
                    {
                        sample_dump_file = attrs.getNamedItem("value").getNodeValue().trim();
                    }
                    else if(name.equals("sample_windows_size"))
                    {
                        sample_windows_size = Integer.parseInt(attrs.getNamedItem("value").getNodeValue().trim());
                    }
                    else if(name.equals("num_sample_windows"))
                    {
                        num_sample_windows = Integer.parseInt(attrs.getNamedItem("value").getNodeValue().trim());
                    }
                    else if(name.equals("sampling_heuristic"))
                    {
                        sampling_heuristic = attrs.getNamedItem("value").getNodeValue().trim();
                    }
                }
                else if(next.getNodeName().equalsIgnoreCase("decisionTreeHeader"))
                {
                    // A failure in the header section is printed, and entries added before it stay
                    // in the list.
                    try
                    {
                        final NodeList steps=next.getChildNodes();

                        for (int p=0;p<steps.getLength();p++)
                        {
                            final Node nextChild=steps.item(p);
                            if ((nextChild.getNodeType()==Node.ELEMENT_NODE))
                            {
                                final NamedNodeMap attrs = nextChild.getAttributes();

                                // name, use and is_target must all be present on each header
                                // entry.
                                final String name = attrs.getNamedItem("name").getNodeValue().trim();
                                final String use = attrs.getNamedItem("use").getNodeValue().trim();
                                final String is_target = attrs.getNamedItem("is_target").getNodeValue().trim();

                                // use and is_target are true only when the text is true, in any
                                // case.
                                DecisionTreeHeader dth = new DecisionTreeHeader(name, Boolean.parseBoolean(use), Boolean.parseBoolean(is_target));
                                decisionTreeAttributes.add(dth);
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        // The visit continues after a header failure.
                        e.printStackTrace();
                    }
                }
                else if(next.getNodeName().equalsIgnoreCase("histograms"))
                {
                    // A failure in the histograms section is printed, and histograms already added
                    // are kept.
                    try
                    {
                        final NodeList steps=next.getChildNodes();

                        for (int p=0;p<steps.getLength();p++)
                        {
                            final Node nextChild=steps.item(p);
                            if ((nextChild.getNodeType()==Node.ELEMENT_NODE))
                            {
                                final NamedNodeMap attrs = nextChild.getAttributes();

                                @SuppressWarnings("unused")
                                final String id = attrs.getNamedItem("id").getNodeValue().trim();
                                // Histograms are keyed by attr_idx text; a repeated attr_idx
                                // replaces the earlier histogram.
                                final String attr_idx = attrs.getNamedItem("attr_idx").getNodeValue().trim();
                                final String type = attrs.getNamedItem("type").getNodeValue().trim();

                                // double histograms need num_buckets, min_val and max_val, for
                                // example 10 buckets over 0 to 100; string histograms need none;
                                // other types add nothing.
                                if (type.equalsIgnoreCase("double"))
                                {
                                    final String num_buckets = attrs.getNamedItem("num_buckets").getNodeValue().trim();
                                    final String min_val = attrs.getNamedItem("min_val").getNodeValue().trim();
                                    final String max_val = attrs.getNamedItem("max_val").getNodeValue().trim();
                                    // Bucket count must be an integer and the bounds doubles.
                                    final BasicHist bh = new BasicHist(Integer.parseInt(num_buckets),
                                                                 Double.parseDouble(min_val),
                                                                 Double.parseDouble(max_val));
                                    histogramsTable.put(attr_idx, bh);
                                }
                                else if (type.equalsIgnoreCase("string"))
                                {
                                    // A string histogram is created empty.
                                    final StringBasicHist sbh = new StringBasicHist();
                                    histogramsTable.put(attr_idx, sbh);
                                }
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        // The visit goes on with the table built so far.
                        e.printStackTrace();
                    }
                }
            }
        }

        // Settings go to the operator after the loop, in this order.
        op.setSamplingHeuristic(sampling_heuristic);
        op.setNumSampleWindows(num_sample_windows);
        op.setTuplesPerWindowToSample(tuples_per_window_to_sample);
        op.setHistogramsTable(histogramsTable);

        op.setTupleSampleDumpFile(sample_dump_file);
        op.SetDecisionTreeAttributes(decisionTreeAttributes);
        // Called after the dump file and attributes are set.
        op.setTupleSampleDumpFileHeader();

        return null;
    }

    //////////////TrainingTupleCollectorOperatorImp //////////////////////
    @SuppressWarnings("unchecked")
    public Object visit(final TrainingTupleCollectorOperatorImp op, final Node node)
    {
        // Stream id defaults to -999 when no stream_id is given; it is kept as text and parsed
        // once after the loop.
        String streamId = "-999";

        final  NodeList classList=node.getChildNodes();
        Hashtable histogramsTable =new Hashtable() ;
        String  expr_id=null;
        String sampling_heuristic = "simple_random";
        // Defaults to 100 tuples.
        int tuples_to_sample = 100;
        String sample_dump_file = "";
        ArrayList decisionTreeAttributes = new ArrayList();

        for (int i=0;i<classList.getLength();i++)
        {
            final Node next=classList.item(i);
            if ((next.getNodeType()==Node.ELEMENT_NODE))
            {
                if(next.getNodeName().equalsIgnoreCase("variable"))
                {
                    final NamedNodeMap attrs = next.getAttributes();
                    final String name = attrs.getNamedItem("name").getNodeValue();
                    // Variable values are trimmed.
                    if(name.equals("stream_id"))
                    {
                        streamId = attrs.getNamedItem("value").getNodeValue().trim();
                    }
                    else if(name.equals("tuples_to_sample"))
                    {
                        tuples_to_sample = Integer.parseInt(attrs.getNamedItem("value").getNodeValue().trim());
                    }
                    else if(name.equals("sample_dump_file"))
                    {
                        sample_dump_file = attrs.getNamedItem("value").getNodeValue().trim();
                    }
                    else if(name.equals("sampling_heuristic"))
                    {
                        sampling_heuristic = attrs.getNamedItem("value").getNodeValue().trim();
                    }
                }
                else if(next.getNodeName().equalsIgnoreCase("decisionTreeHeader"))
                {
                    // Header parsing failures are printed and the visit continues.
                    try
                    {
                        final NodeList steps=next.getChildNodes();

                        for (int p=0;p<steps.getLength();p++)
                        {
                            final Node nextChild=steps.item(p);
                            if ((nextChild.getNodeType()==Node.ELEMENT_NODE))
                            {
                                final NamedNodeMap attrs = nextChild.getAttributes();

                                final String name = attrs.getNamedItem("name").getNodeValue().trim();
                                final String use = attrs.getNamedItem("use").getNodeValue().trim();
                                final String is_target = attrs.getNamedItem("is_target").getNodeValue().trim();

                                DecisionTreeHeader dth = new DecisionTreeHeader(name, Boolean.parseBoolean(use), Boolean.parseBoolean(is_target));
                                decisionTreeAttributes.add(dth);
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else if(next.getNodeName().equalsIgnoreCase("histograms"))
                {
                    try
                    {
                        final NodeList steps=next.getChildNodes();

                        for (int p=0;p<steps.getLength();p++)
                        {
                            final Node nextChild=steps.item(p);
                            if ((nextChild.getNodeType()==Node.ELEMENT_NODE))
                            {
                                final NamedNodeMap attrs = nextChild.getAttributes();

                                @SuppressWarnings("unused")
                                final String id = attrs.getNamedItem("id").getNodeValue().trim();
                                final String attr_idx = attrs.getNamedItem("attr_idx").getNodeValue().trim();
                                final String type = attrs.getNamedItem("type").getNodeValue().trim();

                                // Histograms are built as in the histogram builder visit.
                                if (type.equalsIgnoreCase("double"))
                                {
                                    final String num_buckets = attrs.getNamedItem("num_buckets").getNodeValue().trim();
                                    final String min_val = attrs.getNamedItem("min_val").getNodeValue().trim();
                                    final String max_val = attrs.getNamedItem("max_val").getNodeValue().trim();
                                    final BasicHist bh = new BasicHist(Integer.parseInt(num_buckets),
                                                                 Double.parseDouble(min_val),
                                                                 Double.parseDouble(max_val));
                                    histogramsTable.put(attr_idx, bh);
                                }
                                else if (type.equalsIgnoreCase("string"))
                                {
                                    final StringBasicHist sbh = new StringBasicHist();
                                    histogramsTable.put(attr_idx, sbh);
                                }
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }

        // stream_id must be an integer, or parseInt throws after every section has been read.
        op.SetStreamID(Integer.parseInt(streamId));
        op.setSamplingHeuristic(sampling_heuristic);
        op.setTuplesToSample(tuples_to_sample);
        op.setHistogramsTable(histogramsTable);

        op.setTupleSampleDumpFile(sample_dump_file);
        op.SetDecisionTreeAttributes(decisionTreeAttributes);
        // The dump header is written after its inputs are set.
        op.setTupleSampleDumpFileHeader();

        return null;
    }

    ////////////////////////SampleStatsCollectorOperatorImp //////////////////////
    public Object visit(final SampleStatsCollectorOperatorImp op, final Node node)
    {
        // Same sampling and histogram reading as the histogram builder visit, without a
        // decision-tree header and without a dump-file header call.
        final  NodeList classList=node.getChildNodes();
        Hashtable histogramsTable =new Hashtable() ;
        String  expr_id=null;
        // Defaults match the histogram builder visit.
        String sampling_heuristic = "simple_random";
        int num_sample_windows = 1;
        int sample_windows_size = 100;
        int tuples_per_window_to_sample = 10;
        String sample_dump_file = "";

        for (int i=0;i<classList.getLength();i++)
        {
            final Node next=classList.item(i);
            if ((next.getNodeType()==Node.ELEMENT_NODE))
            {
                if(next.getNodeName().equalsIgnoreCase("variable"))
                {
                    final NamedNodeMap attrs = next.getAttributes();
                    final String name = attrs.getNamedItem("name").getNodeValue();
                    if(name.equals("tuples_per_window_to_sample"))
                    {
                        tuples_per_window_to_sample = Integer.parseInt(attrs.getNamedItem("value").getNodeValue().trim());
                    }
                    else if(name.equals("sample_dump_file"))
                    {
                        sample_dump_file = attrs.getNamedItem("value").getNodeValue().trim();
                    }
                    else if(name.equals("sample_windows_size"))
                    {
                        sample_windows_size = Integer.parseInt(attrs.getNamedItem("value").getNodeValue().trim());
                    }
                    else if(name.equals("num_sample_windows"))
                    {
                        num_sample_windows = Integer.parseInt(attrs.getNamedItem("value").getNodeValue().trim());
                    }
                    else if(name.equals("sampling_heuristic"))
                    {
                        sampling_heuristic = attrs.getNamedItem("value").getNodeValue().trim();
                    }
                }
                else if(next.getNodeName().equalsIgnoreCase("histograms"))
                {
                    // A histogram parse failure is printed and the table built so far is kept.
                    try
                    {
                        final NodeList steps=next.getChildNodes();

                        for (int p=0;p<steps.getLength();p++)
                        {
                            final Node nextChild=steps.item(p);
                            if ((nextChild.getNodeType()==Node.ELEMENT_NODE))
                            {
                                final NamedNodeMap attrs = nextChild.getAttributes();

                                @SuppressWarnings("unused")
                                final String id = attrs.getNamedItem("id").getNodeValue().trim();
                                final String attr_idx = attrs.getNamedItem("attr_idx").getNodeValue().trim();
                                final String type = attrs.getNamedItem("type").getNodeValue().trim();

                                if (type.equalsIgnoreCase("double"))
                                {
                                    final String num_buckets = attrs.getNamedItem("num_buckets").getNodeValue().trim();
                                    final String min_val = attrs.getNamedItem("min_val").getNodeValue().trim();
                                    final String max_val = attrs.getNamedItem("max_val").getNodeValue().trim();
                                    final BasicHist bh = new BasicHist(Integer.parseInt(num_buckets),
                                                                 Double.parseDouble(min_val),
                                                                 Double.parseDouble(max_val));
                                    histogramsTable.put(attr_idx, bh);
                                }
                                else if (type.equalsIgnoreCase("string"))
                                {
                                    final StringBasicHist sbh = new StringBasicHist();
                                    histogramsTable.put(attr_idx, sbh);
                                }
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Settings go to the operator after the loop.
        op.setSamplingHeuristic(sampling_heuristic);
        op.setNumSampleWindows(num_sample_windows);
        op.setTuplesPerWindowToSample(tuples_per_window_to_sample);
        op.setHistogramsTable(histogramsTable);

        // The dump file name is set last.
        op.setTupleSampleDumpFile(sample_dump_file);

        return null;
    }

    ///////////////OnlineClassifierOperatorImp visit///////////////////////////////////

    @SuppressWarnings("unchecked")
    public Object visit(final OnlineClassifierOperatorImp op, final Node node)
    {
        // Reads classifier counts and per-stream windows from variable elements, and hands a
        // globalDecisionTree element to ParseQMExecutionDecisionTree.
        final  NodeList classList=node.getChildNodes();
        Hashtable expressionTable =new Hashtable() ;
        String  expr_id=null;
        NamedNodeMap attrs= null;

        for (int i=0;i<classList.getLength();i++)
        {
            final Node next=classList.item(i);
            if ((next.getNodeType()==Node.ELEMENT_NODE))
            {
                if(next.getNodeName().equalsIgnoreCase("expressions"))
                {
                    try{
                        expressionTable=parseExpression(next);
                    }
                    catch(Exception e){
                        throw new RuntimeException(e);
                    }
                }
                else
                {
                    // Only variable elements reach these settings.
                    if(next.getNodeName().equalsIgnoreCase("variable")) {
                        attrs = next.getAttributes();
                        String name = attrs.getNamedItem("name").getNodeValue();
                        if(name.equals("expression_id")){
                            expr_id =attrs.getNamedItem("value").getNodeValue();
                        }
                        attrs = next.getAttributes();
                        name = attrs.getNamedItem("name").getNodeValue();
                        // Names compare case-insensitively, and values must be integers.
                        if(name.equalsIgnoreCase("Num_Streams")){
                            final Integer value = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                            op.setNumStreams(value);
                        }
                        else if(name.equalsIgnoreCase("Num_Operators")){
                            final Integer value = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                            op.setNumOps(value);
                        }
                        else if(name.equalsIgnoreCase("Num_SendOff")){
                            final Integer value = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                            op.setSendOff(value);
                        }
                        else if(name.equalsIgnoreCase("TupleCountThreshold")){
                            final Integer value = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                            op.setTupleCountThreshold(value);
                        }
                        else if(name.startsWith("Stream")){
                            // Names starting with Stream add a window entry from QueueId and
                            // window_size.
                            final Integer streamQueueid = Integer.parseInt(attrs.getNamedItem("QueueId").getNodeValue());
                            final Integer windowSize = Integer.parseInt(attrs.getNamedItem("window_size").getNodeValue());
                            op.AddSTREAMWindowCount(streamQueueid, windowSize);
                        }
                    }
                    else if (next.getNodeName().equalsIgnoreCase("globalDecisionTree")){
                        // Failures in the tree surface as a RuntimeException.
                        ParseQMExecutionDecisionTree(op,next,attrs);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Walks globalDecisionTree, then localQM, then localDecisionTree and allRoutes by node name
     * without checking node types; text nodes pass because their names do not match. Routes use
     * the stream_id of the most recent localDecisionTree, so within a localQM the tree must come
     * before allRoutes.
     */
    public static void ParseQMExecutionDecisionTree(final OnlineClassifierOperatorImp op,
                                                    final Node next,
                                                    NamedNodeMap attrs)
    {
        // Reads a globalDecisionTree element: each localQM holds localDecisionTree and allRoutes
        // children. Any exception stops the rest of the tree and is rethrown to the caller. Nodes
        // and routes already handed to op before the failure stay registered.
        try
        {
            final NodeList steps=next.getChildNodes();
            // streamId persists across localQM elements, so an allRoutes with no earlier tree uses
            // the previous stream's id, or 0 at the start.
            int streamId = 0;
            int id = 0;
            for (int p=0;p<steps.getLength();p++)
            {
                final Node nextChild=steps.item(p);
                // localQM is matched case-insensitively.
                if ((nextChild.getNodeName().equalsIgnoreCase("localQM")))
                {
                    final NodeList LQMsteps=nextChild.getChildNodes();
                    for (int LQM=0;LQM<LQMsteps.getLength();LQM++)
                    {
                        final Node nextChildLQM=LQMsteps.item(LQM);
                        //Getting the Localdecision Tree nodes
                        if (nextChildLQM.getNodeName().equalsIgnoreCase("localDecisionTree"))
                        {
                            // stream_id must be an integer.
                            attrs = nextChildLQM.getAttributes();
                            streamId = Integer.parseInt(attrs.getNamedItem("stream_id").getNodeValue());

                            System.out.println("------------------------------------------------------------------------------");
                            System.out.println("stream = " + streamId);
                            System.out.println("------------------------------------------------------------------------------");

                            // Each DTnode child becomes one DecisionTreeNode.
                            final NodeList ldtsteps=nextChildLQM.getChildNodes();
                            for (int ldt=0;ldt<ldtsteps.getLength();ldt++)
                            {
                                final Node nextChildldt=ldtsteps.item(ldt);
                                if(nextChildldt.getNodeName().equalsIgnoreCase("DTnode"))
                                {
                                    attrs = nextChildldt.getAttributes();

                                    int DTnode_attr_idx = 0;
                                    int DTnode_bucket_range_start = 0;
                                    int DTnode_bucket_range_end = 0;
                                    int DTnode_route_id = 0;
                                    boolean DTnode_is_bucket_value = false;

                                    // id must be present and an integer.
                                    final int DTnode_id = Integer.parseInt(attrs.getNamedItem("id").getNodeValue());

                                    System.out.print("DTnode_id = " + DTnode_id + " ");

                                    // An empty attr_idx, bucket range or route_id keeps the
                                    // default 0, but the attributes themselves must be present.
                                    if (attrs.getNamedItem("attr_idx").getNodeValue().length() > 0)
                                        DTnode_attr_idx = Integer.parseInt(attrs.getNamedItem("attr_idx").getNodeValue());

                                    if (attrs.getNamedItem("bucket_range_start").getNodeValue().length() > 0)
                                        DTnode_bucket_range_start = Integer.parseInt(attrs.getNamedItem("bucket_range_start").getNodeValue());

                                    if (attrs.getNamedItem("bucket_range_end").getNodeValue().length() > 0)
                                        DTnode_bucket_range_end = Integer.parseInt(attrs.getNamedItem("bucket_range_end").getNodeValue());

                                    // route_id is read only when it is non-empty.
                                    if (attrs.getNamedItem("route_id").getNodeValue().length() > 0)
                                    {
                                        // A route_id of null, in any case, is stored as -1;
                                        // route_id 4 stores 4.
                                        if (attrs.getNamedItem("route_id").getNodeValue().toString().equalsIgnoreCase("null"))
                                        {
                                            DTnode_route_id = -1;
                                            System.out.println(" DTnode_route_id = " + DTnode_route_id);
                                        }
                                        else
                                        {
                                            DTnode_route_id = Integer.parseInt(attrs.getNamedItem("route_id").getNodeValue());
                                            System.out.println(" DTnode_route_id = " + DTnode_route_id);
                                        }
                                    }

                                    // attr_name, operation and test_value are stored as raw text.
                                    final String DTnode_attr_name = attrs.getNamedItem("attr_name").getNodeValue();

                                    final String DTnode_operation = attrs.getNamedItem("operation").getNodeValue();

                                    final String DTnode_test_value = attrs.getNamedItem("test_value").getNodeValue();

                                    // An empty is_bucket_value keeps false.
                                    if (attrs.getNamedItem("is_bucket_value").getNodeValue().length() > 0)
                                        DTnode_is_bucket_value = Boolean.parseBoolean(attrs.getNamedItem("is_bucket_value").getNodeValue());

                                    // Fields are assigned directly.
                                    final DecisionTreeNode dt = new DecisionTreeNode();

                                    dt.id = DTnode_id;
                                    dt.attr_idx = DTnode_attr_idx;
                                    dt.bucket_range_start = DTnode_bucket_range_start;
                                    dt.bucket_range_end = DTnode_bucket_range_end;
                                    dt.route_id = DTnode_route_id;
                                    dt.attr_name = DTnode_attr_name;
                                    dt.operation = DTnode_operation;
                                    dt.is_bucket_value = DTnode_is_bucket_value;
                                    dt.test_value = DTnode_test_value;

                                    System.out.println();
                                    System.out.print("dt.id = " + dt.id + System.getProperty("line.separator"));
                                    System.out.print("dt.attr_idx = " + dt.attr_idx + System.getProperty("line.separator"));
                                    System.out.print("dt.bucket_range_start = " + dt.bucket_range_start + System.getProperty("line.separator"));
                                    System.out.print("dt.bucket_range_end = " + dt.bucket_range_end + System.getProperty("line.separator"));
                                    System.out.print("dt.route_id = " + dt.route_id + System.getProperty("line.separator"));
                                    System.out.print("dt.attr_name = " + dt.attr_name + System.getProperty("line.separator"));
                                    System.out.print("dt.operation = " + dt.operation + System.getProperty("line.separator"));
                                    System.out.print("dt.is_bucket_value = " + dt.is_bucket_value + System.getProperty("line.separator"));
                                    System.out.print("dt.test_value = " + dt.test_value + System.getProperty("line.separator"));
                                    // The node is registered with op before its parents and
                                    // children lists are filled in below.
                                    op.AddDTNodePerStream(streamId, dt.id, dt);

                                    // parent and child node ids of this decision tree node
                                    final NodeList PCsteps=nextChildldt.getChildNodes();
                                    for (int PC=0;PC<PCsteps.getLength();PC++)
                                    {
                                        final Node nextPC=PCsteps.item(PC);
                                        // parents and children sections list node_id attributes
                                        // appended in document order.
                                        if(nextPC.getNodeName().equalsIgnoreCase("parents"))
                                        {
                                            final NodeList Parentssteps=nextPC.getChildNodes();
                                            for (int parents=0;parents<Parentssteps.getLength();parents++)
                                            {
                                                final Node nextP=Parentssteps.item(parents);
                                                if(nextP.getNodeName().equalsIgnoreCase("parent"))
                                                {
                                                    attrs = nextP.getAttributes();
                                                    // node_id must be an integer.
                                                    id = Integer.parseInt(attrs.getNamedItem("node_id").getNodeValue());
                                                    dt.parents.add(id);
                                                }
                                            }
                                        }
                                        else if(nextPC.getNodeName().equalsIgnoreCase("children"))
                                        {
                                            final NodeList Childrensteps=nextPC.getChildNodes();
                                            for (int children=0;children<Childrensteps.getLength();children++)
                                            {
                                                final Node nextC=Childrensteps.item(children);
                                                if(nextC.getNodeName().equalsIgnoreCase("child"))
                                                {
                                                    attrs = nextC.getAttributes();
                                                    // Child ids are added in document order.
                                                    id = Integer.parseInt(attrs.getNamedItem("node_id").getNodeValue());
                                                    dt.children.add(id);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        else if (nextChildLQM.getNodeName().equalsIgnoreCase("allRoutes"))
                        {
                            // Each route element becomes one RusterNode.
                            final NodeList routesteps=nextChildLQM.getChildNodes();
                            for (int routes=0;routes<routesteps.getLength();routes++)
                            {
                                final Node nextChildroutes=routesteps.item(routes);
                                if(nextChildroutes.getNodeName().equalsIgnoreCase("route"))
                                {
                                    attrs = nextChildroutes.getAttributes();
                                    // id must be an integer.
                                    id = Integer.parseInt(attrs.getNamedItem("id").getNodeValue());
                                    // is_default is true only for true, in any case.
                                    final boolean bIsDefault = Boolean.parseBoolean(attrs.getNamedItem("is_default").getNodeValue());
                                    final ArrayList<Integer> os = new ArrayList<Integer>();

                                    final String strPath = attrs.getNamedItem("path").getNodeValue();
                                    // The path is split on |, so 3|1|2 gives operator ids [3, 1,
                                    // 2].
                                    final StringTokenizer st = new StringTokenizer(strPath,"|");
                                    final int numTokens = st.countTokens();

                                    final ArrayList opTokens = new ArrayList();

                                    while ( st.hasMoreTokens())
                                    {
                                        opTokens.add( st.nextToken() );
                                    }

                                    // os is filled with nulls, one per token, then each slot is
                                    // set, so its size equals the token count.
                                    for(int u=0;u<numTokens;u++)
                                    {
                                        os.add( null );
                                    }

                                    // Each token must be an integer.
                                    for(int k=0;k<opTokens.size();k++)
                                    {
                                        os.set(k, Integer.parseInt( (String)opTokens.get(k) ));
                                    }

                                    // The route is registered under its own id for the current
                                    // stream.
                                    RusterNode rn = new RusterNode(os,id,bIsDefault);
                                    op.AddRusterPerStream(streamId, id, rn);

                                    // A default route is also registered under id 0 with the same
                                    // operator list.
                                    if (bIsDefault)
                                    {
                                        rn = new RusterNode(os,0,true);
                                        op.AddRusterPerStream(streamId, 0, rn);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            // The cause is wrapped so callers see it unchecked.
            throw new RuntimeException(e);
        }
    }


    //////////////QMeshStreamSelectOperatorImp visit///////////////////////////////////

    @SuppressWarnings("unchecked")
    public Object visit(final QMeshStreamSelectOperatorImp op, final Node node)
    {
        // Sets the stream id and QMesh operator id as they are read, and the predicate from the
        // last expression_id after the loop.
        final  NodeList classList=node.getChildNodes();
        Hashtable expressionTable =new Hashtable() ;
        String  expr_id=null;
        for (int i=0;i<classList.getLength();i++)
        {
            final Node next=classList.item(i);
            if ((next.getNodeType()==Node.ELEMENT_NODE))
            {
                if(next.getNodeName().equalsIgnoreCase("expressions"))
                {
                    try{
                        expressionTable=parseExpression(next);
                    }
                    catch(Exception e){
                        throw new RuntimeException(e);
                    }
                }
                else
                {
                    if(next.getNodeName().equalsIgnoreCase("variable"))
                    {
                        final NamedNodeMap attrs = next.getAttributes();
                        final String name = attrs.getNamedItem("name").getNodeValue();
                        if(name.equals("expression_id")){
                            expr_id =attrs.getNamedItem("value").getNodeValue();
                        }
                    }
                    // Every non-expressions element needs a name attribute.
                    final NamedNodeMap attrs_Next = next.getAttributes();
                    final String name_Next = attrs_Next.getNamedItem("name").getNodeValue();
                    if(name_Next.equalsIgnoreCase("StreamID")){
                        final Integer value = Integer.parseInt(attrs_Next.getNamedItem("value").getNodeValue());
                        op.SetStreamID(value);
                    }
                    else if(name_Next.equalsIgnoreCase("QMeshOperatorID")){
                        final Integer value = Integer.parseInt(attrs_Next.getNamedItem("value").getNodeValue());
                        op.setQMeshOperatorID(value);
                    }
                }
            }
        }
        // With no id, Hashtable.get(null) throws NullPointerException.
        op.setExpression((ExpressionStr)expressionTable.get(expr_id));

        return null;
    }

    /////	STeMPartitionJoinProbeOperatorImp ////////////////////

    public Object visit(final STeMPartitionJoinProbeOperatorImp op, final Node node)
    {
        // Applies the same settings as the STeM probe visit, plus CompleteJoinAttrib passed as an
        // integer to SetCompleteJoinAttribs; an expressions element must still parse.
        final  NodeList classList=node.getChildNodes();
        Hashtable expressionTable =new Hashtable() ;
        String  expr_id=null;

        for (int i=0;i<classList.getLength();i++)
        {
            final Node next=classList.item(i);
            if ((next.getNodeType()==Node.ELEMENT_NODE))
            {
                if(next.getNodeName().equalsIgnoreCase("expressions"))
                {
                    try
                    {
                        expressionTable=parseExpression(next);
                    }
                    catch(Exception e)
                    {
                        throw new RuntimeException(e);
                    }
                }
                else
                {
                    if(next.getNodeName().equalsIgnoreCase("variable"))
                    {
                        final NamedNodeMap attrs = next.getAttributes();
                        final String name = attrs.getNamedItem("name").getNodeValue();
                        if(name.equals("expression_id")){
                            expr_id =attrs.getNamedItem("value").getNodeValue();
                        }
                    }

                    final NamedNodeMap attrs = next.getAttributes();
                    final String name = attrs.getNamedItem("name").getNodeValue();
                    // Names compare case-insensitively and apply as they are read.
                    if(name.equalsIgnoreCase("EddyOpBitsPos")){
                        final String value = attrs.getNamedItem("value").getNodeValue();
                        op.EddySetOpBitsPos(value);
                    }
                    else if(name.equalsIgnoreCase("NumSTeMIndex")){
                        final String value = attrs.getNamedItem("value").getNodeValue();
                        op.SetNumSTeMIndex(value);
                    }
                    else if(name.equalsIgnoreCase("NumTupleIndex")){
                        final String value = attrs.getNamedItem("value").getNodeValue();
                        op.SetNumTupleIndex(value);
                    }
                    else if(name.equalsIgnoreCase("IsEddyOp")){
                        final boolean value = Boolean.parseBoolean(attrs.getNamedItem("value").getNodeValue());
                        op.SetIsEddyOp(value);
                    }
                    else if(name.equalsIgnoreCase("ProbeSTREAMId")){
                        final Integer value = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                        op.SetProbeSTREAMId(value);
                    }
                    else if(name.equalsIgnoreCase("STeMSTREAMId")){
                        final Integer value = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                        op.SetDataSTREAMId(value);
                    }
                    else if(name.equalsIgnoreCase("QMeshOperatorID")){
                        final Integer value = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                        op.setQMeshOperatorID(value);
                    }
                    else if(name.equalsIgnoreCase("CompleteJoinAttrib")){
                        // CompleteJoinAttrib must be an integer.
                        final Integer value = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                        op.SetCompleteJoinAttribs(value);
                    }
                }
            }
        }

        return null;
    }

    ///////////////CBREddyOperatorImp visit///////////////////////////////////

    @SuppressWarnings("unchecked")
    public Object visit(final CBREddyOperatorImp op, final Node node)
    {
        // Applies the same eddy settings as the EddyOperatorImp visit, with names starting with
        // Stream taken as per-stream window entries.
        final  NodeList classList=node.getChildNodes();
        Hashtable expressionTable =new Hashtable() ;
        String  expr_id=null;

        for (int i=0;i<classList.getLength();i++)
        {
            final Node next=classList.item(i);
            if ((next.getNodeType()==Node.ELEMENT_NODE))
            {
                if(next.getNodeName().equalsIgnoreCase("expressions"))
                {
                    try{
                        expressionTable=parseExpression(next);
                    }
                    catch(Exception e){
                        throw new RuntimeException(e);
                    }
                }
                else
                {
                    if(next.getNodeName().equalsIgnoreCase("variable")) {
                        final NamedNodeMap attrs = next.getAttributes();
                        final String name = attrs.getNamedItem("name").getNodeValue();
                        if(name.equals("expression_id")){
                            expr_id =attrs.getNamedItem("value").getNodeValue();
                        }
                    }
                    final NamedNodeMap attrs = next.getAttributes();
                    final String name = attrs.getNamedItem("name").getNodeValue();
                    // Values apply as they are read.
                    if(name.equalsIgnoreCase("Num_Streams")){
                        final Integer value = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                        op.setNumStreams(value);
                    }
                    else if(name.equalsIgnoreCase("Router")){
                        final String value = attrs.getNamedItem("value").getNodeValue();
                        op.setRouter(value);
                    }
                    else if(name.equalsIgnoreCase("Num_Operators")){
                        final Integer value = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                        op.setNumOps(value);
                    }
                    else if(name.equalsIgnoreCase("Operator_STREAMIds")){
                        final String value = attrs.getNamedItem("value").getNodeValue();
                        op.setOpStringIds(value);
                    }
                    else if(name.equalsIgnoreCase("NumTupToProcessPerOp")){
                        final Integer value = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                        op.setNumTupToProcessPerOp(value);
                    }
                    else if(name.equalsIgnoreCase("NumTupToProcess")){
                        final Integer value = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                        op.setNumTupToProcess(value);
                    }
                    else if(name.equalsIgnoreCase("NumLevelsToProcess")){
                        final Integer value = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                        op.setNumLevelsToProcess(value);
                    }
                    else if(name.equalsIgnoreCase("UseFlipFlopTupleProcStrategy")){
                        final boolean value = Boolean.parseBoolean(attrs.getNamedItem("value").getNodeValue());
                        op.setFlipFlopTupleProcStrategy(value);
                    }
                    else if(name.equalsIgnoreCase("UseTupleProcTopStrategy")){
                        final boolean value = Boolean.parseBoolean(attrs.getNamedItem("value").getNodeValue());
                        op.setUseTupleProcTopStrategy(value);
                    }
                    else if(name.startsWith("Stream")){
                        // QueueId and window_size must both be integers.
                        final Integer streamQueueid = Integer.parseInt(attrs.getNamedItem("QueueId").getNodeValue());
                        final Integer windowSize = Integer.parseInt(attrs.getNamedItem("window_size").getNodeValue());
                        op.AddSTREAMWindowCount(streamQueueid, windowSize);
                    }
                }
            }
        }
        return null;
    }

    ///////////////EddyPartitionOperatorImp visit///////////////////////////////////

    @SuppressWarnings("unchecked")
    public Object visit(final EddyPartitionOperatorImp op, final Node node)
    {
        // Configures a partitioning eddy from a long else-if chain applied as read; several names
        // match by prefix with startsWith, so a name like StreamWindow1 is read for QueueId and
        // window_size.
        final  NodeList classList=node.getChildNodes();
        Hashtable expressionTable =new Hashtable() ;
        String  expr_id=null;

        for (int i=0;i<classList.getLength();i++) {
            final Node next=classList.item(i);
            if ((next.getNodeType()==Node.ELEMENT_NODE)) {
                if(next.getNodeName().equalsIgnoreCase("expressions")) {
                    try{
                        expressionTable=parseExpression(next);
                    }
                    catch(Exception e){
                        throw new RuntimeException(e);
                    }
                }
                else {

                    if(next.getNodeName().equalsIgnoreCase("variable")) {
                        final NamedNodeMap attrs = next.getAttributes();
                        final String name = attrs.getNamedItem("name").getNodeValue();
                        if(name.equals("expression_id")){
                            expr_id =attrs.getNamedItem("value").getNodeValue();
                        }
                    }
                    final NamedNodeMap attrs = next.getAttributes();
                    final String name = attrs.getNamedItem("name").getNodeValue();
                    // Each element's name is printed as it is read.
                    System.out.println(name);
                    if(name.equalsIgnoreCase("Num_Streams")) {
                        final Integer value = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                        op.setNumStreams(value);
                    }
                    else if(name.equalsIgnoreCase("Router")){
                        final String value = attrs.getNamedItem("value").getNodeValue();
                        op.setRouter(value);
                    }
                    else if(name.equalsIgnoreCase("Num_Operators")){
                        final Integer value = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                        op.setNumOps(value);
                    }
                    else if(name.equalsIgnoreCase("Num_Bits")){
                        final Integer value = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                        op.setNumBits(value);
                    }
                    else if(name.startsWith("Operator_STREAMIds")) {
                        final Integer opId = Integer.parseInt(attrs.getNamedItem("opId").getNodeValue());
                        final String value = attrs.getNamedItem("ProbeStreams").getNodeValue();
                        op.setOpStringIds(opId, value);
                    }
                    else if(name.startsWith("OperatorStateSTREAMId")) {
                        // The value is passed as raw text.
                        final String value = attrs.getNamedItem("value").getNodeValue();
                        op.setSTEMDataSTREAMIds(value);
                    }
                    else if(name.equalsIgnoreCase("NumTupToProcessPerOp")){
                        final Integer value = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                        op.setNumTupToProcessPerOp(value);
                    }
                    else if(name.equalsIgnoreCase("NumTupToProcess")){
                        final Integer value = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                        op.setNumTupToProcess(value);
                    }
                    else if(name.equalsIgnoreCase("NumLevelsToProcess")){
                        final Integer value = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                        op.setNumLevelsToProcess(value);
                    }
                    else if(name.equalsIgnoreCase("UseFlipFlopTupleProcStrategy")){
                        final boolean value = Boolean.parseBoolean(attrs.getNamedItem("value").getNodeValue());
                        op.setFlipFlopTupleProcStrategy(value);
                    }
                    else if(name.equalsIgnoreCase("UseTupleProcTopStrategy")){
                        final boolean value = Boolean.parseBoolean(attrs.getNamedItem("value").getNodeValue());
                        op.setUseTupleProcTopStrategy(value);
                    }
                    else if(name.startsWith("Stream")){
                        // Both attributes must be integers.
                        final Integer streamQueueid = Integer.parseInt(attrs.getNamedItem("QueueId").getNodeValue());
                        final Integer windowSize = Integer.parseInt(attrs.getNamedItem("window_size").getNodeValue());
                        op.AddSTREAMWindowCount(streamQueueid, windowSize);
                    } else if(name.startsWith("Num_JoinAttrib")) {
                        final Integer value = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                        op.setNumJoinAttribs(value);
                    } else if(name.equalsIgnoreCase("AdaptingIndice")){
                        final boolean value = Boolean.parseBoolean(attrs.getNamedItem("value").getNodeValue());
                        op.setAdaptingIndice(value);
                    } else if(name.startsWith("MaxPartitionSize")) {
                        final Integer value = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                        op.setMaxPartitionSize(value);
                    } else if(name.startsWith("MaxPartitionWindowSize")) {
                        final Integer value = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                        op.setMaxPartitionWindowSize(value);
                    } else if(name.equalsIgnoreCase("UsePartitions")) {
                        // Only true, in any case, gives true.
                        final boolean value = Boolean.parseBoolean(attrs.getNamedItem("value").getNodeValue());
                        op.setIsPartitioned(value);
                    } else if(name.equalsIgnoreCase("UseIMPIndex")) {
                        final boolean value = Boolean.parseBoolean(attrs.getNamedItem("value").getNodeValue());
                        op.setUseIMPIndex(value);
                    } else if(name.startsWith("NumLimitedIndices")) {
                        final Integer value = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                        op.setNumLimitedIndices(value);
                    } else if(name.equalsIgnoreCase("TrackTimeToSearch")) {
                        final boolean value = Boolean.parseBoolean(attrs.getNamedItem("value").getNodeValue());
                        op.setTrackTimeToSearch(value);
                    } else if(name.equalsIgnoreCase("TrackTimeToSearchOutputFile")) {
                        final String value = attrs.getNamedItem("value").getNodeValue();
                        op.setTrackTimeToSearchOutputFile(value);
                    } else if(name.equalsIgnoreCase("TrackOptimalIndices")) {
                        final boolean value = Boolean.parseBoolean(attrs.getNamedItem("value").getNodeValue());
                        op.setTrackOptimalIndices(value);
                    } else if(name.equalsIgnoreCase("TrackOptimalIndicesOutputFile")) {
                        final String value = attrs.getNamedItem("value").getNodeValue();
                        op.setTrackOptimalIndicesOutputFile(value);
                    } else if(name.equalsIgnoreCase("TrackCountMigrations")) {
                        final boolean value = Boolean.parseBoolean(attrs.getNamedItem("value").getNodeValue());
                        op.setCountMigrations(value);
                    } else if(name.equalsIgnoreCase("TrackCountMigrationsOutputFile")) {
                        final String value = attrs.getNamedItem("value").getNodeValue();
                        op.setCountMigrationsFile(value);
                    } else if(name.equalsIgnoreCase("TrackComparisonTime")) {
                        final boolean value = Boolean.parseBoolean(attrs.getNamedItem("value").getNodeValue());
                        op.setStoreComparisonTime(value);
                    } else if(name.equalsIgnoreCase("TrackComparisonTimeOutputFile")) {
                        final String value = attrs.getNamedItem("value").getNodeValue();
                        op.setStoreComparisonTimeFile(value);
                    } else if(name.equalsIgnoreCase("UseIndexAssessment")) {
                        final boolean value = Boolean.parseBoolean(attrs.getNamedItem("value").getNodeValue());
                        op.setIndexAssessment(value);
                    } else if(name.equalsIgnoreCase("UseExhaustiveIndexAssessment")) {
                        final boolean value = Boolean.parseBoolean(attrs.getNamedItem("value").getNodeValue());
                        op.setExhaustiveAssessment(value);
                    } else if(name.equalsIgnoreCase("UsePeriodicIndexAssessment")) {
                        final boolean value = Boolean.parseBoolean(attrs.getNamedItem("value").getNodeValue());
                        op.setPeriodicAssessment(value);
                    } else if(name.startsWith("PeriodicIndexAssessmentWindow")) {
                        final Integer value = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                        op.setPeriodicAssessmentWindow(value);
                    } else if(name.equalsIgnoreCase("UseContinuousIndexAssessment")) {
                        final boolean value = Boolean.parseBoolean(attrs.getNamedItem("value").getNodeValue());
                        op.setContinuousAssessment(value);
                    } else if(name.equalsIgnoreCase("UseTriggeredIndexAssessment")) {
                        final boolean value = Boolean.parseBoolean(attrs.getNamedItem("value").getNodeValue());
                        op.setTriggeredAssessment(value);
                    } else if(name.startsWith("TriggeredIndexAssessmentWindow")) {
                        final Integer value = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                        op.setTriggeredAssessmentWindow(value);
                    } else if(name.equalsIgnoreCase("UseNoSampling")) {
                        final boolean value = Boolean.parseBoolean(attrs.getNamedItem("value").getNodeValue());
                        op.setNoSampling(value);
                    } else if(name.equalsIgnoreCase("UseSimpleRandomSampling")) {
                        final boolean value = Boolean.parseBoolean(attrs.getNamedItem("value").getNodeValue());
                        op.setSimpleRandomSampling(value);
                    } else if(name.startsWith("SimpleRandomPercent")) {
                        final Integer value = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                        op.setSimpleRandomPercent(value);
                    } else if(name.equalsIgnoreCase("UseStratifiedRandomSampling")) {
                        final boolean value = Boolean.parseBoolean(attrs.getNamedItem("value").getNodeValue());
                        op.setStratifiedRandomSampling(value);
                    } else if(name.startsWith("StratifiedRandomPercent")) {
                        final Integer value = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                        op.setStratifiedRandomPercent(value);
                    } else if(name.startsWith("StratifiedRandomWindow")) {
                        final Integer value = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                        op.setStratifiedRandomWindow(value);
                    } else if(name.equalsIgnoreCase("UseSystematicSampling")) {
                        final boolean value = Boolean.parseBoolean(attrs.getNamedItem("value").getNodeValue());
                        op.setSystematicSampling(value);
                    } else if(name.startsWith("SystematicSamplingInterval")) {
                        final Integer value = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                        op.setSystematicInterval(value);
                    } else if(name.equalsIgnoreCase("UseNoMigration")) {
                        final boolean value = Boolean.parseBoolean(attrs.getNamedItem("value").getNodeValue());
                        op.setNoMigration(value);
                    } else if(name.equalsIgnoreCase("UseSymmetricMigration")) {
                        final boolean value = Boolean.parseBoolean(attrs.getNamedItem("value").getNodeValue());
                        op.setSymmetricMigration(value);
                    } else if(name.equalsIgnoreCase("UsePartitionMigration")) {
                        final boolean value = Boolean.parseBoolean(attrs.getNamedItem("value").getNodeValue());
                        op.setPartitionMigration(value);
                    } else if(name.equalsIgnoreCase("UseSRIA")) {
                        final boolean value = Boolean.parseBoolean(attrs.getNamedItem("value").getNodeValue());
                        op.setSRIA(value);
                    } else if(name.equalsIgnoreCase("UseHH")) {
                        final boolean value = Boolean.parseBoolean(attrs.getNamedItem("value").getNodeValue());
                        op.setHH(value);
                    } else if(name.equalsIgnoreCase("UseHHH")) {
                        final boolean value = Boolean.parseBoolean(attrs.getNamedItem("value").getNodeValue());
                        op.setHHH(value);
                    } else if(name.equalsIgnoreCase("UseCombineNodesByPickingOne")) {
                        final boolean value = Boolean.parseBoolean(attrs.getNamedItem("value").getNodeValue());
                        op.setCombineNodesByPickingOne(value);
                    } else if(name.equalsIgnoreCase("UsePickParentWithHighestFreq")) {
                        final boolean value = Boolean.parseBoolean(attrs.getNamedItem("value").getNodeValue());
                        op.setPickParentWithHighestFreq(value);
                    } else if(name.equalsIgnoreCase("HHErrorRate")) {
                        // Accepts decimals such as 0.05.
                        final Double value = Double.parseDouble(attrs.getNamedItem("value").getNodeValue());
                        op.setHHErrorRate(value);
                    } else if(name.equalsIgnoreCase("CostFactorSignificance")) {
                        final Double value = Double.parseDouble(attrs.getNamedItem("value").getNodeValue());
                        op.setCostFactorSignificance(value);
                    } else if(name.equalsIgnoreCase("UseCombinedStats")) {
                        final boolean value = Boolean.parseBoolean(attrs.getNamedItem("value").getNodeValue());
                        op.setCombinedStats(value);
                    } else if(name.equalsIgnoreCase("NumCombinedStats")) {
                        final int value = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                        op.setNumCombinedStats(value);
                    } else if(name.equalsIgnoreCase("CombinedStatsFactor")) {
                        final String value = attrs.getNamedItem("value").getNodeValue();
                        // A |-separated list of doubles: 0.5|0.3|0.2 gives {0.5, 0.3, 0.2}.
                        final StringTokenizer st = new StringTokenizer(value,"|");
                        int numTokens = st.countTokens();
                        double[] val = new double[numTokens];
                        // j indexes the next free slot in val.
                        int j = 0;
                        final ArrayList opTokens = new ArrayList();
                        while ( st.hasMoreTokens()) {
                            // Each token must parse as a double.
                            val[j] = Double.parseDouble(st.nextToken());
                            j++;
                        }
                        op.setCombinedStatsFactor(val);
                    } else if(name.equalsIgnoreCase("DegreeCostIncr")) {
                        final double value = Double.parseDouble(attrs.getNamedItem("value").getNodeValue());
                        op.setDegreeCostIncr(value);
                    } else if(name.equalsIgnoreCase("DegreeFreqIncr")) {
                        final double value = Double.parseDouble(attrs.getNamedItem("value").getNodeValue());
                        op.setDegreeFreqIncr(value);
                    }
                }
            }
        }
        return null;
    }

    //////////////STeMMultiStreamPartitionJoinProbeOperatorImp visit///////////////////////////////////

    @SuppressWarnings("unchecked")
    public Object visit(final STeMMultiStreamPartitionJoinProbeOperatorImp op, final Node node)
    {
        // Multi-stream probe settings: NumTupleIndex and NumSTeMIndex entries are keyed by a
        // stream id and carry an Index string, StandardIndex passes AttribPos, and NumProbeIndex
        // maps a ProbeSTREAMId to an integer Index; each name is printed.
        final  NodeList classList=node.getChildNodes();
        Hashtable expressionTable =new Hashtable() ;
        String  expr_id=null;

        for (int i=0;i<classList.getLength();i++)
        {
            final Node next=classList.item(i);
            if ((next.getNodeType()==Node.ELEMENT_NODE))
            {
                if(next.getNodeName().equalsIgnoreCase("expressions"))
                {
                    try{
                        expressionTable=parseExpression(next);
                    }
                    catch(Exception e){
                        throw new RuntimeException(e);
                    }
                }
                else
                {
                    if(next.getNodeName().equalsIgnoreCase("variable")) {
                        final NamedNodeMap attrs = next.getAttributes();
                        final String name = attrs.getNamedItem("name").getNodeValue();
                        if(name.equals("expression_id")){
                            expr_id =attrs.getNamedItem("value").getNodeValue();
                        }
                    }
                    final NamedNodeMap attrs = next.getAttributes();
                    final String name = attrs.getNamedItem("name").getNodeValue();
                    // Printed before matching.
                    System.out.println(name);

                    if(name.equalsIgnoreCase("EddyOpBitsPos")){
                        final String value = attrs.getNamedItem("value").getNodeValue();
                        op.EddySetOpBitsPos(value);
                    }
                    else if(name.startsWith("NumTupleIndex")){
                        // ProbeSTREAMId must be an integer.
                        final Integer Id = Integer.parseInt(attrs.getNamedItem("ProbeSTREAMId").getNodeValue());
                        final String Index = attrs.getNamedItem("Index").getNodeValue();
                        op.SetNumTupleIndex(Id, Index);
                    }
                    else if(name.startsWith("NumSTeMIndex")){
                        // STREAMId must be an integer.
                        final Integer Id = Integer.parseInt(attrs.getNamedItem("STREAMId").getNodeValue());
                        final String Index = attrs.getNamedItem("Index").getNodeValue();
                        op.SetNumSTeMIndex(Id, Index);
                    }
                    else if(name.equalsIgnoreCase("IsEddyOp")){
                        final boolean value = Boolean.parseBoolean(attrs.getNamedItem("value").getNodeValue());
                        op.SetIsEddyOp(value);
                    }
                    else if(name.equalsIgnoreCase("STeMSTREAMId")){
                        final Integer value = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                        op.SetDataSTREAMId(value);
                    }
                    else if(name.equalsIgnoreCase("QMeshOperatorID")){
                        final Integer value = Integer.parseInt(attrs.getNamedItem("value").getNodeValue());
                        op.setQMeshOperatorID(value);
                    }
                    else if(name.startsWith("StandardIndex")){
                        // AttribPos is passed as text.
                        String value = attrs.getNamedItem("AttribPos").getNodeValue();
                        op.setHashKeyIndex(value);
                    }
                    else if(name.startsWith("NumProbeIndex")){
                        // Index must be an integer.
                        Integer Index = Integer.parseInt(attrs.getNamedItem("Index").getNodeValue());
                        String value = attrs.getNamedItem("ProbeSTREAMId").getNodeValue();
                        op.setIndexPos(value, Index);
                    }
                }
            }
        }
        return null;
    }


    /////////DoNothingOperatorImp visit///////////////////////////////////

    @SuppressWarnings("unchecked")
    public Object visit(final DoNothingOperatorImp op, final Node node){
        // Passes OutputFile to the operator with SetoutFile; an expressions element, if present,
        // must still parse.
        final  NodeList classList=node.getChildNodes();
        Hashtable expressionTable =new Hashtable() ;
        String  expr_id=null;

        for (int i=0;i<classList.getLength();i++)
        {
            final Node next=classList.item(i);
            if ((next.getNodeType()==Node.ELEMENT_NODE))
            {
                if(next.getNodeName().equalsIgnoreCase("expressions"))
                {
                    try{
                        expressionTable=parseExpression(next);
                    }
                    catch(Exception e){
                        throw new RuntimeException(e);
                    }
                }
                else
                {
                    if(next.getNodeName().equalsIgnoreCase("variable")) {
                        final NamedNodeMap attrs = next.getAttributes();
                        final String name = attrs.getNamedItem("name").getNodeValue();
                        if(name.equals("expression_id")){
                            expr_id =attrs.getNamedItem("value").getNodeValue();
                        }
                    }
                    final NamedNodeMap attrs = next.getAttributes();
                    final String name = attrs.getNamedItem("name").getNodeValue();
                    // OutputFile compares case-insensitively.
                    if(name.equalsIgnoreCase("OutputFile")){
                        final String File = attrs.getNamedItem("value").getNodeValue();
                        op.SetoutFile(File);
                    }
                }
            }
        }

        return null;
    }

    ////////FenceQuerySpaceOperatorImp visit///////////////////////////////////

    @SuppressWarnings("unchecked")
    public Object visit(final FenceQuerySpaceOperatorImp op, final Node node){

        // Reads the trimmed FENCE_QUERY_PLAN_XML variable and initializes the operator with it
        // after the loop.
        final  NodeList classList=node.getChildNodes();
        String  expr_id=null;
        String fenceQueryPlanXmlFile = "";

        for (int i=0;i<classList.getLength();i++)
        {
            final Node next=classList.item(i);
            if ((next.getNodeType()==Node.ELEMENT_NODE)) {
                if(next.getNodeName().equalsIgnoreCase("variable")) {
                    final NamedNodeMap attrs = next.getAttributes();
                    final String name = attrs.getNamedItem("name").getNodeValue();
                    if(name.equals("FENCE_QUERY_PLAN_XML")){
                        // The value is trimmed before use.
                        fenceQueryPlanXmlFile =attrs.getNamedItem("value").getNodeValue().trim().toString();
                    }
                }
            }
        }

        // Runs after the loop, with the last value read.
        op.initializeFenceSpaceOperator(fenceQueryPlanXmlFile);
        return null;
    }

}
