/*
 * Builds one SchemaCleanupNode per visited node, filling its produced, consumed and modified data
 * from three helper visitors. It stores the record in the caller's Hashtable, keyed by the node.
 * Because the table is shared, later passes read these entries.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.schemacleanup;

import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.InheritableVisitor;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.Hashtable;
import java.util.Set;

public class PCMVisitor extends InheritableVisitor{   
    Hashtable hash;
    ProducedVisitor pvisitor=new ProducedVisitor();
    ConsumedVisitor cvisitor=new ConsumedVisitor();
    ModifiedVisitor mvisitor=new ModifiedVisitor();
 
    public PCMVisitor(Hashtable hash_init){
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
            SchemaCleanupNode scn=new SchemaCleanupNode();
            scn.produced=(Set) pvisitor.visit(node);
            scn.consumed=(Set)cvisitor.visit(node);
           
            // A Set becomes the modified list with allModified false; a Boolean leaves the list
            // null and copies its value into allModified.
            Object m=mvisitor.visit(node);
            if(m instanceof Set){
                scn.modified=(Set)m;
                scn.allModified=false;
            }
            else if(m instanceof Boolean){
               scn.modified=null;
               scn.allModified=((Boolean) m).booleanValue();
            }
            else throw new ClassCastException();
            // Returns the record previously stored for this node, or null on its first visit,
            // following Hashtable.put.
            return hash.put(node,scn);
            
        } 
}
