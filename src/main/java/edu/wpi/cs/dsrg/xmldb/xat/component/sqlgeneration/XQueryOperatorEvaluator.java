/*
 * Turns XAT operators into XQuery text, one visit method per operator type, each returning a
 * QueryResult that holds QueryFragments and an evaluated flag. The methods share the
 * source-visited flag kept by OperatorEvaluator. The first SourceImp visit sets that flag.
 * Function, join, select and navigate-unnest visits return an unevaluated, fragment-free result
 * until it is set, so a source must be visited before them. Group-by visits the root operator of
 * its own subtree and appends that subtree's fragments. Tagger visits use traverseTagger to gather
 * tag names and column paths from the tagger's DOM pattern.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.sqlgeneration;

import edu.wpi.cs.dsrg.utils.BindingTable;
import edu.wpi.cs.dsrg.xmldb.xat.common.dompattern.ColumnNameNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.dompattern.DOMPatternNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.dompattern.TagNodeImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.NameColumnImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.SourceImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.function.FunctionImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.DistinctImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.GroupByImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.JoinImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.OrderByImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.ProjectImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.SelectImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.NavUnnestImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Navigate;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.TaggerImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NavigationStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.DOMPattern;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.Vector;

/**
 * This class is used to visit each types of XAT operators and generate the
 * equivalent XQuery for that operator.
 */

public class XQueryOperatorEvaluator extends OperatorEvaluator
{
  public XQueryOperatorEvaluator(int heuristic, BindingTable varTable)
  {
    super(heuristic, varTable);
  }
  
  public XQueryOperatorEvaluator(BindingTable varTable)
  {
    super(varTable);
  }
      
  /**
   * Walks the pattern depth-first, parent before children, filling both vectors in visit order.
   * Tag nodes add their tag name and column-name nodes add their tag value, which the tagger visit
   * later casts to NavigationStep[]. The return value is always true.
   */
  protected boolean traverseTagger(DOMPatternNode rootNode,
                                   Vector columnName, Vector tagName)
  {
    if( rootNode instanceof TagNodeImp )
      tagName.addElement(rootNode.getTagName());
    else
      if( rootNode instanceof ColumnNameNode )
        columnName.addElement(rootNode.getTagValue());
    DOMPatternNode[] children = rootNode.getChildren();
    for( int i=0; i<children.length; i++ )
      traverseTagger(children[i], columnName, tagName);
    return true;  
  }

  public Object visit(FunctionImp function)
  {
    QueryResult result = new QueryResult();
    if( isSourceVisited() )
    {
       result.setEvaluated(true);
       String funName = function.getName();
       NavigationStep[] funParams = (NavigationStep[])function.getParams();
       // Joins the parameter step values with dots and drops the last dot, so steps a and b give
       // "a.b". With no parameters, substring(0, -1) throws StringIndexOutOfBoundsException.
       String paramList = "";
       for( int i=0; i<funParams.length; i++ )
         paramList = paramList + funParams[i].getStepValue() + ".";
       paramList = paramList.substring(0, paramList.length()-1);
       result.addFragment(new QueryFragment(6, funName, paramList));
       return result;
    } 
    else 
    {
      result.setEvaluated(false);
      return result;
    }   
  }

  public Object visit(NameColumnImp nameColumn)
  {
    QueryResult result = new QueryResult();
    result.setEvaluated(true);
    String newColumnName= nameColumn.getNewColumnName();
    String oldColumnName = nameColumn.getOriginalColumnName();
    // Needs no visited source, so a rename always yields an evaluated result holding the old and
    // new column names.
    result.addFragment(new QueryFragment(1, oldColumnName, newColumnName));
    return result;
  
  }
  
  public Object visit(SourceImp source)
  {
    QueryResult result = new QueryResult();
    // After the first source, each further source is written as a document("name") call. The first
    // visit sets the flag and emits the bare name with its output column binding.
    if( isSourceVisited() )
    {
      result.setEvaluated(true);
      String name = "document(\"" + source.getName() + "\")";
      String binding = source.getOutputColumnName();
      QueryFragment frag = new QueryFragment(1, name, binding);
      result.addFragment(frag);
    } 
    else 
    {
      setSourceVisited(true);
      result.setEvaluated(true);
      String name = source.getName();
      String binding = source.getOutputColumnName();
      QueryFragment frag = new QueryFragment(0, name, binding);
      result.addFragment(frag);
    }
    return result;
  }
  
  public Object visit(DistinctImp distinct)
  {
    QueryResult result = new QueryResult();
    String name = distinct.getInputColumnName();
    name = "DISTINCT(" + name + ")";
    QueryFragment frag = new QueryFragment(0, name);
    result.addFragment(frag);
    result.setEvaluated(true);
    return result;
  }
  
  public Object visit(GroupByImp groupBy)
  {
    QueryResult result = new QueryResult();
    // evaluate the subtree held by the group by.
    XATTree tree = groupBy.getXATTree();
    XATNode root = tree.getRoot();
    // The subtree is visited before the flag is checked, so a source inside the subtree can set
    // the flag and make this group-by evaluated.
    QueryResult subTreeR = (QueryResult)visit(root.getOperator());
    if( isSourceVisited() )
    {
      result.setEvaluated(true);
      QueryFragment frag = new QueryFragment(-1, "");
      result.addFragment(frag);
    }
    else
    {
      result.setEvaluated(false);
    }
    // add fragments of the subtree to current result.
    QueryFragment[] fragments = subTreeR.getFragment();
    for( int i=0; i<fragments.length; i++ )
    {
      result.addFragment(fragments[i]);
    }
    return result;
  }
       
  public Object visit(JoinImp join)
  {
     QueryResult result = new QueryResult();
     if( isSourceVisited() )
     {
       try
       {
         // The join condition is rendered by its expression's toSQL, which receives this
         // evaluator. If a NullPointerException occurs, for example from a null expression, the
         // result gets an empty fragment and the evaluated flag is not set here.
         String exp = join.getExpression().toSQL(this);
         result.addFragment(new QueryFragment(2, exp));
         result.setEvaluated(true);
         return result;
       } catch (NullPointerException e ) 
       {
         QueryFragment frag = new QueryFragment(-1, "");
         result.addFragment(frag);
         return result;
       }
     } 
     else 
     {
       result.setEvaluated(false);
       return result;
     }  
  }

  public Object visit(OrderByImp orderBy)
  {
    QueryResult result = new QueryResult();
    result.setEvaluated(true);
    String[] columns = orderBy.getColumnNames();
    String text = "";
    // Joins the column names with commas, so a and b give "a,b". An empty column array makes the
    // substring call throw.
    for( int i=0; i<columns.length; i++ )
    {
      text = text + columns[i] + ",";
    }
    text = text.substring(0, text.length()-1);
    QueryFragment frag = new QueryFragment(4, text);
    result.addFragment(frag);
    return result;       
  }
  
  public Object visit(ProjectImp project)
  {   
    QueryResult result = new QueryResult();
    result.setEvaluated(true);
    QueryFragment frag = new QueryFragment(-1, "");
    result.addFragment(frag);
    return result;
  }
  
  public Object visit(SelectImp select)
  {
    QueryResult result = new QueryResult();
    if( isSourceVisited() )
    {
      String exp = select.getExpression().toSQL(this);
      // Double quotes become spaces and dots not followed by a digit become slashes, so a.b
      // becomes a/b and 39.5 stays 39.5.
      exp = exp.replace('\"',' ');
      exp = exp.replaceAll("\\.(?!\\d)", "/");
      result.addFragment(new QueryFragment(2, exp));
      result.setEvaluated(true);
    } else {
      result.setEvaluated(false);
    }
    return result;
  }
  
   public Object visit(NavUnnestImp navUnnest)
   {
     Navigate navigate = (Navigate)navUnnest;
     QueryResult result = new QueryResult();
     if( isSourceVisited() )
     {
       NavigationStep[] entryPoint = navigate.getEntryPoint();
       NavigationStep[] destination = navigate.getDestination();
       // Entry-point steps come before destination steps in one path string, and a trailing slash
       // is dropped before the path is bound to the navigate binding.
       NavigationStep[] combinedSteps = combineSteps(entryPoint, destination);
       String name = createString(combinedSteps);
       if( name.endsWith("/") )
         name = name.substring(0, name.length()-1);
       String binding = navigate.getBinding();
       result.addFragment(new QueryFragment(1, name, binding));
       result.setEvaluated(true);
     }
     else
     {
        result.setEvaluated(false);
     }
     return result;
   }
   
   public Object visit(TaggerImp tagger)
   {
      QueryResult result = new QueryResult();
      Vector tagNameV  = new Vector();
      Vector columnNames = new Vector();
      DOMPattern dompattern = (DOMPattern)tagger.getPattern();
      DOMPatternNode root = dompattern.getRoot();
      traverseTagger(root, columnNames, tagNameV);
      // Takes the first tag name found in visit order, which is the root's tag when the root is a
      // TagNodeImp. If the pattern has no tag node, elementAt(0) throws.
      String tagName = (String)tagNameV.elementAt(0);
      String columns = "";
      for( int i=0; i<columnNames.size(); i++ )
      {
        NavigationStep[] steps = (NavigationStep[])columnNames.elementAt(i);
        String tagVarValue = createString(steps);
        // The evaluated flag is overwritten for each column, so the last column decides it. Any
        // TAGGER or AGGREGATE column sets commitQuery, and nothing here clears it. Such columns
        // are left out of the column list.
        if( tagVarValue.equals("TAGGER") || tagVarValue.equals("AGGREGATE") )
        {
          result.setEvaluated(false);
          result.setcommitQuery(true);
        } else {
          result.setEvaluated(true);
          columns = columns + tagVarValue + ",";
        }
      }
      if( columns.length() > 0 )
        columns = columns.substring(0, columns.length()-1);
      // For tag name book and columns "x,y" this builds "<book> x,y </book>". The fragment stores
      // the element text and the bare column list.
      String tag = "<" + tagName + "> " + columns + " </" + tagName + ">";
      result.addFragment(new QueryFragment(4, tag, columns));
      return result;
   }  
}
