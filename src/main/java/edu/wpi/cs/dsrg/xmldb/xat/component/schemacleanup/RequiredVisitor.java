/*
 * Computes, for each visited node, the columns it needs from its inputs and stores them in that
 * node's SchemaCleanupNode.required. It reads the produced, consumed and schema sets already held
 * in the shared Hashtable.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.schemacleanup;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.LeftOuterJoin;
import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.InheritableVisitor;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class RequiredVisitor extends InheritableVisitor{
    Hashtable hash;
    public RequiredVisitor(Hashtable hash_init){
        hash=hash_init;
        
    }
    public Object dispatch(){
        return null;    
    }
    public Object dispatch(Object o){
        return o;
    }
    /**
     * Unions the produced sets over a whole subtree; every node in that subtree must already have
     * an entry in the hash.
     */
    private Set getAllProduced(XATNode root){
        SchemaCleanupNode scn=(SchemaCleanupNode) hash.get(root);
        Set s=new HashSet();
        if(scn.produced!=null)
            s.addAll(scn.produced);
        XATNode[] children=root.getOpChildren();
         for (int i=0;i<children.length;i++) {
            s.addAll(getAllProduced(children[i]));
         };
        return s;

    }
    public static boolean isDebug(){
  
         if (System.getProperty("DEBUG_SchemaCleanUp")!=null)
            return true;
         else
            return false;
     } 
     /**
      * required = (schema − produced) ∪ consumed. For example, schema {a, b, c} with produced {c}
      * and consumed {d} gives {a, b, d}. A null schema starts from the empty set.
      */
     public Object visit(XATNode node){
            SchemaCleanupNode scn=(SchemaCleanupNode) hash.get(node);
            Set s=new HashSet(); 
            if(scn.schema!=null)
                s=new HashSet(scn.schema);
            
            s.removeAll(scn.produced);
            if(scn.consumed!=null)
                s.addAll(scn.consumed);
            
            XATOperator xatop=node.getOperator();
            // A left outer join also requires every column produced anywhere under its left input,
            // child 0, in addition to what its own sets give.
            if(xatop instanceof LeftOuterJoin)
            {
               XATNode left=(XATNode) node.getChild(0);  
               s.addAll(getAllProduced(left));
            }   
            scn.required=s;
            return s;
        }
}
