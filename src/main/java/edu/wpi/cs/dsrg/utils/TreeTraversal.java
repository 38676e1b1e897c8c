package edu.wpi.cs.dsrg.utils;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.ColumnName;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.Source;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.Select;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.NavCollection;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.NavUnnest;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Navigate;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Tagger;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.schemacleanup.SchemaCleanupVisitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class TreeTraversal
{
   //==============================================================
   // get the nodes of Nav operators on which has a Sel operator defined on them 
   //==============================================================  	
    public static Set getNavReliedBySels(XATTree tree)
    {
      // Every Navigate in the tree goes through selOpsReliedOn, so one that is neither
      // NavCollection nor NavUnnest exits the process.
      Set result = new HashSet();
      Vector nodes = treeTopDownTraverse(tree);
      Iterator i = nodes.iterator();

      while(i.hasNext())
      {
        XATNode node = (XATNode)i.next();
        if(node.getOperator() instanceof Navigate)
        {
          if(selOpsReliedOn(node)) result.add(node);
        }
      }

      return result;
    }

   //==============================================================
   // get the nodes of Nav operators below the given node
   // on which has a Sel operator defined on them 
   //==============================================================       
    public static Set getNavReliedBySels(XATNode node)
    {
      Set result = new HashSet();	
      // The given node itself is never included, and only its child-0 subtree is searched. A
      // Source yields an empty set.
      if( node.getOperator() instanceof Source ) return result;

      Vector nodes = treeTopDownTraverse((XATNode) node.getChild(0));
      Iterator i = nodes.iterator();

      while(i.hasNext())
      {
        XATNode searchNode = (XATNode)i.next();
        if(searchNode.getOperator() instanceof Navigate)
        {
          if(selOpsReliedOn(searchNode)) result.add(searchNode);
        }
      }

      return result;
    }

   //==============================================================
   // Get the Navs below a given Nav that have Sels relied on them
   // but that the given Nav does not rely on
   // return the set of relevant nodes
   //==============================================================   
    public static Set getNavReliedBySelsButNotReliedBy(Navigate op)
    {
      // Both collections hold nodes. The result keeps the Sel-relied Navs below op that
      // getNavsReliedBy did not list.
      Set navsWithSels = getNavReliedBySels(op.getNode());
      List navsReliedBy = getNavsReliedBy(op);
      Set results = new HashSet();
      Iterator i = navsWithSels.iterator();

      while(i.hasNext())
      {
        XATNode node = (XATNode)i.next();
        if(!navsReliedBy.contains(node)) results.add(node);
      }

      return results;
    }


   //==============================================================
   // Get All Navs in the tree and store them in a Set
   // return the set of Nav nodes
   //==============================================================   
    public static Set getNavs(XATTree tree)
    {
      Set result = new HashSet();
      Vector nodes = treeTopDownTraverse(tree);
      Iterator i = nodes.iterator();

      while(i.hasNext())
      {
        XATNode node = (XATNode)i.next();
        if(node.getOperator() instanceof Navigate) result.add(node);
      }

      return result;
    }

   //==============================================================
   // Get All Navs below the given node and store them in a Set
   // return the set of Nav nodes
   //==============================================================   
    public static Set getNavs(XATNode node)
    {
      Set result = new HashSet();
      if( node.getOperator() instanceof Source ) return result;
      // Only the child-0 subtree is searched, and the given node is excluded.
      Vector nodes = treeTopDownTraverse((XATNode) node.getChild(0));
      Iterator i = nodes.iterator();

      while(i.hasNext())
      {
        XATNode searchNode = (XATNode)i.next();
        if(searchNode.getOperator() instanceof Navigate)
        {
          result.add(searchNode);
        }
      }
      return result;
    }

   //==============================================================
   // Get All Navs that a given one is related to
   // return the nodes of these relevant Nav operators
   //==============================================================   
    public static List getNavsReliedBy(Navigate navOp )
    {
      // Collects every Navigate on the child-0 chain below this Nav whose output column equals
      // this Nav's first entry-point step value, stopping at the Source. The chain is assumed to
      // end in a Source.
      ArrayList results = new ArrayList();
      XATNode searchNode = (XATNode) navOp.getNode().getChild(0);
      XATOperator searchOp = searchNode.getOperator();

      Navigate foundNavOp;
      Navigate generatingNavOp = null;
    
      while( ! (searchOp instanceof Source) )
      {
        //Go down the Tree, find the generating nav operator,
        //whose output column is same as Nav's input column
        while( ! (searchOp instanceof Source) )
        {
          if(searchOp instanceof Navigate)
          {
            foundNavOp = (Navigate)searchOp;
            if(foundNavOp.getOutputColumnName().equals(navOp.getEntryPoint()[0].getStepValue()))
            {
              generatingNavOp = foundNavOp;
              break;
            }
          }
          searchNode = (XATNode) searchNode.getChild(0);
          searchOp = searchNode.getOperator();
        }
      
        if(searchOp instanceof Source)
        {
          break;
        }
        else
        {
          // generatingNavOp is non-null here because the inner loop only stops short of a Source
          // after assigning it.
          results.add(generatingNavOp.getNode());
          // Resumes below the match. The comparison still uses this Nav's own entry point, so
          // later matches share that same column name.
          searchNode = (XATNode) searchNode.getChild(0);
      	  searchOp = searchNode.getOperator();
        }
      }
      
      return results;
    }

   //==============================================================
   // Get the number of Navigate operations with Select defined on them.
   // The parameter is the current (e.g., optimized) tree
   // Output int number
   //==============================================================   
    public static int getNumOfNavReliedBySels( XATTree tree )
    {
      Set navWithSels = getNavReliedBySels( tree );
      return navWithSels.size();
    }

   //==============================================================
   // Get All Sels in the tree and store them in a List
   // return the List of sel nodes
   //==============================================================   
    public static List getSels(XATTree tree)
    {
      // The list keeps top-down order, which selPulledUp uses when choosing which Sels to move.
      List result = new ArrayList();
      Vector nodes = treeTopDownTraverse(tree);
      Iterator i = nodes.iterator();

      while(i.hasNext())
      {
        XATNode node = (XATNode)i.next();
        if(node.getOperator() instanceof Select) result.add(node);
      }

      return result;
    }

   //==============================================================
   // Get All Sels below the given node and store them in a Set
   // return the set of sel nodes
   //==============================================================   
    public static Set getSels(XATNode node)
    {
      Set result = new HashSet();
      if( node.getOperator() instanceof Source ) return result;

      // Only the child-0 subtree is searched, and the given node is excluded.
      Vector nodes = treeTopDownTraverse((XATNode) node.getChild(0));
      Iterator i = nodes.iterator();

      while(i.hasNext())
      {
        XATNode searchNode = (XATNode)i.next();
        if(searchNode.getOperator() instanceof Select)
        {
          result.add(searchNode);
        }
      }

      return result;
    }



   //==============================================================
   // Search downwards to get the first Navigate node below the given node
   //==============================================================
    public static XATNode getSrcNode( XATNode selNode )
    {
      // Follows child 0 until the first Navigate, skipping the given node itself. One must exist
      // on that path.
      XATNode searchNode = (XATNode) selNode.getChild(0);
    
      while( ! ( searchNode.getOperator() instanceof Navigate ) )
      {
        searchNode = (XATNode) searchNode.getChild(0);
      }
    
      return searchNode;
    }


   //==============================================================
   //  Function: Pull-up Navigate operations without Sel defined on them
   //            Note it only needs to pull up the Nav without Sel being reliedby on them, but doesn't need to exactly
   //            put it between Tagger and the Sel node
   //    parameter: tree, a xml algebra tree
   //==============================================================
    public static void navWithoutSelPulledUp( XATTree xattree )
    {
      // nodes and navNodesWithSels are computed once, before any move, so the loop follows the
      // original top-down order while the tree is rearranged.
      Vector nodes = treeTopDownTraverse(xattree);
      int size = nodes.size();
      XATNode node;
      XATOperator op;
      XATNode searchNode;
      XATOperator searchOp;
      XATNode currentParent, currentChild, toBeParent, toBeChild;
      Map mapNavToLowestParentSel = new HashMap();

      Set navNodesWithSels = getNavReliedBySels( xattree );
    
      for(int j = 0 ; j < size ; j ++)
      {
        node = (XATNode) nodes.get(j);
        op = node.getOperator();
    
        if(op instanceof Navigate)
        {
          if(!navNodesWithSels.contains(node))
          {
            searchNode = node.getParent();
            searchOp = searchNode.getOperator();
    
            // Climbs until a Tagger, passing over non-Navigate operators and over Navs that have
            // Sels relied on them. It stops at a Nav that relies on this node or at a Nav without
            // Sels. A Tagger must exist above, since getParent is followed without a null check.
            while( ! (searchOp instanceof Tagger ) )
            {
              if( ! (searchOp instanceof Navigate) || searchOp instanceof Select)
              {
                searchNode = searchNode.getParent();
                searchOp = searchNode.getOperator();
                continue;
              }
              else
              {
                if( ! ( searchOp instanceof Navigate ) )
                {
                  if( searchOp instanceof Select ){
                    searchNode = searchNode.getParent();
                    searchOp = searchNode.getOperator();
                  }
                  continue;
                }
    
                if( getNavsReliedBy((Navigate)searchOp).contains(node)){
                  break;
                }
                else if ( navNodesWithSels.contains( searchNode ) ){
                  searchNode = searchNode.getParent();
                  searchOp = searchNode.getOperator();
                }
                else{
                  break;
                }
              }
            }
    
            // The node is already directly below the stopping node, so moving it would rebuild the
            // same tree.
            if(node.getParent() == searchNode)
            {
              continue;
            }
    
            // Splices the node out through child 0 only. The node is assumed to be its parent's
            // child 0 and to have a single child.
            currentParent = node.getParent();
            currentChild = (XATNode) node.getChild(0);
            currentParent.setChild(0, currentChild);
            currentChild.setParent(currentParent);
    
            // Reinserts the node between the stopping node and that node's former child 0.
            toBeParent = searchNode;
            toBeChild = (XATNode) searchNode.getChild(0);
    
            toBeParent.setChild(0, node);
            node.setParent(toBeParent);
            toBeChild.setParent(node);
            node.setChild(0, toBeChild);
          }
        }
      }
    }

   //==============================================================
   //  Function: Is there any Sel operation defined on a Nav operator
   //    parameter: Nav node
   //              
   //==============================================================
    public static boolean selOpsDefinedOn( XATNode navNode )
    {
      XATOperator navOp = navNode.getOperator();
      // Any other operator ends the whole process with exit code -1 rather than throwing.
      if( ! ( navOp instanceof NavCollection || navOp instanceof NavUnnest ) )
      {
        System.out.println("exception: must be a navCollection or NavUnnest operator");
        System.exit(-1);
      }
    
      // Only the immediate parent counts; a Select further up is not seen here.
      if( navNode.getParent() != null && navNode.getParent().getOperator() instanceof Select )
      {
        return true;
      }
      else{
        return false;
      }
    }


   //==============================================================
   //  Function: Is there any Sel operation reliedby on a Nav operator
   //    parameter: Nav node
   //              sample: if there is operator Nav($a/p -> $b) -> Nav($b/q -> $c) -> Sel_{$c = 3}
   //                then there is Sel operation reliedby on the first Nav operator
   //==============================================================
    public static boolean selOpsReliedOn( XATNode navNode )
    {
      XATOperator navOp = navNode.getOperator();
      // This is read before the type check, but other operator kinds make the process exit just
      // below.
      String outputColName = navOp.getOutputColumnName();
    
      if( ! ( navOp instanceof NavCollection || navOp instanceof NavUnnest ) )
      {
        System.out.println("exception: must be a navCollection or NavUnnest operator");
        System.exit(-1);
      }
    
      XATNode searchNode = navNode.getParent();
      XATOperator searchOp;
      ArrayList selectConds = new ArrayList();
    
      // Scans every ancestor up to the root.
      while( searchNode != null )
      {
        searchOp = searchNode.getOperator();

        // The recursive call exits the process if the matching Navigate is neither a NavCollection
        // nor a NavUnnest.
        if( searchOp instanceof Navigate )
        {
          //only follow Navs whose input is this Nav's output
          if( ((Navigate)searchOp).getEntryPoint()[0].toString().equals(navOp.getOutputColumnName() )
              && selOpsReliedOn(searchNode) )
          {
            return true;
          }
        }
        if(searchOp instanceof Select)
        {
          Select selectOp = (Select)searchOp;
          ColumnName[] relatedCols = selectOp.getExpression().getRelatedColumnNames();
            
          for(int i = 0 ; i < relatedCols.length ; i ++)
          {
            // Columns are matched by their string form. One referenced column equal to this Nav's
            // output is enough.
            if( relatedCols[i].toString().equals(outputColName) ) return true;
          }
        }
        searchNode = searchNode.getParent();
      }
    
      return false;
    }

   //==============================================================
   //  Function: Pull-up selection op to directly below the tagger operator
   //    parameter: num, the number of sels which should stay where they are; the rest are pulled-up
   //              sample: if there are 3 sel operators, num=2 means the first one found top-down is pulled up.
   //==============================================================
    public static void selPulledUp(int num, XATTree xattree)
    {
      // taggerNode ends as the last Tagger in top-down order. With no Tagger, the moves below fail
      // on null.
      Vector nodes = treeTopDownTraverse(xattree);
      XATNode taggerNode = null;
    
      for(int i = 0 ; i < nodes.size() ; i ++)
      {
        if(((XATNode)nodes.get(i)).getOperator() instanceof Tagger)
        {
          taggerNode = (XATNode)nodes.get(i);
        }
      }
         
      List sels = getSels(xattree);
      XATNode selNode;
      XATNode currentParent, currentChild, toBeParent, toBeChild;
    
      // Sels are taken in top-down order, and the first sels.size() - num are moved. For example,
      // 5 Sels with num = 2 moves the first 3. A num >= size moves none, and a negative num makes
      // get(i) run past the list.
      int pullUpNum = sels.size() - num;
    
      for(int i = 0 ; i < pullUpNum ; i ++)
      {
        selNode = (XATNode)sels.get(i);
        currentParent = selNode.getParent();
        currentChild = (XATNode) selNode.getChild(0);
        currentParent.setChild(0, currentChild);
        currentChild.setParent(currentParent);
    
        // Each Sel is inserted directly below the Tagger, pushing earlier moved ones down. The
        // moved Sels therefore end up in reverse of the order they were moved.
        toBeParent = taggerNode;
        toBeChild = (XATNode) taggerNode.getChild(0);
        toBeParent.setChild(0,selNode);
        selNode.setParent(toBeParent);
        toBeChild.setParent(selNode);
        selNode.setChild(0, toBeChild);
      }


      // Schema cleanup runs once, after all moves.
      SchemaCleanupVisitor sc = new SchemaCleanupVisitor();
      sc.visit(xattree);
    } 

    /**
     * Starts from every leaf found by the top-down walk of the tree. A parent joins only
     * after all of its children are in the result, and the walk never climbs past the root.
     */
    public static Vector treeBottomUpTraverse(XATTree xattree)
    {
      Vector resultSet = new Vector();
      try
      {
        XATNode root = xattree.getRoot();
        XATNode leaf = root;
    
        while ( leaf.getChildrenSize() > 0 )
        {
          leaf = (XATNode) leaf.getChild(0);
        }
        
        Set curSet = new HashSet();
        Set nextSet = new HashSet();
        curSet.add(leaf);
        Iterator leafIt = treeTopDownTraverse(xattree).iterator();
        while (leafIt.hasNext())
        {
          XATNode leafNode = (XATNode) leafIt.next();
          if (leafNode.getChildrenSize() == 0) curSet.add(leafNode);
        }
        Iterator it, parentIt;
        XATNode curNode, curParent;
        boolean flag;
      
        do{
          it = curSet.iterator();
          while (it.hasNext())
          {
            curNode = (XATNode) it.next();
            resultSet.add(curNode);

            if (curNode == root) continue;
          
            parentIt = curNode.getParents();
            while (parentIt.hasNext())
            {
              curParent = (XATNode) parentIt.next();

              flag = true;
              XATNode [] prevLevel = curParent.getOpChildren();
          
              for (int j = 0 ; j < prevLevel.length ; j++)
              {
                if(!resultSet.contains(prevLevel[j]))
                {
                  flag = false;
                  break;
                }
              }
            
              if(flag == true)
                nextSet.add(curParent); 
            }
          }
          curSet = nextSet;
          nextSet = new HashSet();
      
        }while(!curSet.isEmpty());
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
    
      return resultSet;
    }

    /**
     * Level-by-level walk from the root. A child joins the next level only once every one of its
     * parents is already in the result, so a node shared by several parents is emitted once, after
     * all of them. Order within a level follows HashSet iteration and is not fixed. Any exception
     * is printed and the partial result is returned.
     */
    public static Vector treeTopDownTraverse(XATTree xattree)
    {
      Vector resultSet = new Vector();
      try 
      {
        Set curSet = new HashSet();
        Set nextSet = new HashSet();
        curSet.add(xattree.getRoot());
        Iterator it, prevIt;
        XATNode curNode, curChild, curPrev;
        boolean flag;
        do
        {
          it = curSet.iterator();
          while (it.hasNext())
          {
            curNode = (XATNode) it.next();
            resultSet.add(curNode);
            if (curNode.getChildrenSize() > 0)
            {
               XATNode[] children = curNode.getOpChildren();
               for(int i=0; i< children.length; i++)
               {
                 curChild = children[i];
   
                 flag = true;
                 prevIt = curChild.getParents();

                 while (prevIt.hasNext())
                 {
                   curPrev = (XATNode) prevIt.next();
                   if(!resultSet.contains(curPrev))
                   {
                     flag = false;
                     break;
                   }
                 }

                 if(flag == true)
                   nextSet.add(curChild);
               }
            }
          }

          curSet = nextSet;
          nextSet = new HashSet();
      
        }while(!curSet.isEmpty());
         
      }
      catch (Exception e) 
      {
         e.printStackTrace();
      }
      return resultSet;
    }
    
    /**
     * Same walk as the tree version, rooted at the given node. A child with another parent outside
     * this subtree is never emitted.
     */
    public static Vector treeTopDownTraverse(XATNode root)
    {
      Vector resultSet = new Vector();
      try {
        Set curSet = new HashSet();
        Set nextSet = new HashSet();
        curSet.add(root);
        Iterator it, prevIt;
        XATNode curNode, curChild, curPrev;
        boolean flag;
        
        do
        {
          it = curSet.iterator();
          while (it.hasNext())
          {
            curNode = (XATNode) it.next();
            resultSet.add(curNode);
            if (curNode.getChildrenSize() > 0)
            {
               XATNode[] children = curNode.getOpChildren();
               for(int i=0; i< children.length; i++)
               {
                 curChild = children[i];
               
                 flag = true;
                 prevIt = curChild.getParents();
               
                 while (prevIt.hasNext())
                 {
                   curPrev = (XATNode) prevIt.next();
                   if(!resultSet.contains(curPrev))
                   {
                     flag = false;
                     break;
                   }
                 }
               
                 if(flag == true)
                   nextSet.add(curChild);
               }
            }
          }
    
          curSet = nextSet;
          nextSet = new HashSet();
      
        }while(!curSet.isEmpty());
      }catch (Exception e) 
      {
         e.printStackTrace();
      }
      return resultSet;
    }
}
