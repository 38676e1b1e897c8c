/*
 * Places a new Project operator above each visited non-root node, restricting that node's output
 * to the schema already recorded for it in the shared Hashtable. The new node takes the visited
 * node's slot among its parent's children, and the visited node becomes its only child. Each
 * visited node must already have an entry whose schema is non-null.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.schemacleanup;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.Project;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.ProjectImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.InheritableVisitor;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNodeImp;

import java.util.Hashtable;
import java.util.Set;

public class ProjectFillVisitor extends InheritableVisitor {
    Hashtable hash;
    public ProjectFillVisitor(Hashtable hash_init){
        hash=hash_init;
        
    }
    public Object dispatch(){
        return null;    
    }
    public Object dispatch(Object o){
        return o;
    } 
    public static boolean isDebug(){
         if (System.getProperty("DEBUG_SchemaCleanUp")!=null)
            return true;
         else
            return false;
     } 
     public Object visit(XATNode node){
            SchemaCleanupNode scn=(SchemaCleanupNode) hash.get(node);
            XATNode parent=node.getParent();
           
            // A root has no parent to splice into, so it is left alone and null is returned.
            if(parent==null)
            {   
                return null;
            }
            //create a new project node
            XATNode projectNode = new XATNodeImp();
            Project projectOperator = new ProjectImp(projectNode);
            projectNode.setOperator(projectOperator);
            Set schemaSet=scn.schema;
            // The column order follows the iteration order of the schema set.
            projectOperator.setColumnNames((String[])schemaSet.toArray(new String[0]));             
            projectNode.addChild(node);
            // The index that deleteChild returns is reused, so the Project lands in the same slot
            // and sibling order is kept.
            int position=parent.deleteChild(node);
            //put the project node where the visited node was
            parent.addChild(projectNode,position);
            return projectNode;
            
        }
}
