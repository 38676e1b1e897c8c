/*
 * Computes each XAT node's schema as every column produced or consumed by the node or anywhere
 * below it, and stores it on the node with setSchema. A single ProducedVisitor and a single
 * ConsumedVisitor, held in the fields, supply each node's own columns.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.schemacleanup;

import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.InheritableVisitor;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.HashSet;
import java.util.Set;

public class CompleteSchemaVisitor extends InheritableVisitor {

    ProducedVisitor producedVisitor = new ProducedVisitor();
    ConsumedVisitor consumedVisitor = new ConsumedVisitor();

    public CompleteSchemaVisitor(){
    }
    public Object dispatch(){
        return null;
    }

    public Object dispatch(Object o){
        return o;
    }

    public static boolean isDebug(){
        if(System.getProperty("DEBUG_SchemaCleanUp")!=null){
            return true;
        }else return false;
    }
    protected Set oneElementSet(Object o){
        Set s = new HashSet();
        s.add(o);
        return s;
    }

    /**
     * Recurses into every op child before setting this node's schema, so a node producing {$a} and
     * consuming {$b}, over one child with schema {$c}, gets {$a, $b, $c}. A null consumed set adds
     * nothing.
     */
    public Object visit(XATNode node){

        HashSet produced = (HashSet)producedVisitor.visit(node);
        HashSet consumed = (HashSet)consumedVisitor.visit(node);

        XATNode[] children = node.getOpChildren();
        HashSet schema = new HashSet(produced);
        if(consumed!=null)
            schema.addAll(consumed);

        if(children.length!=0)
            for(int i=0;i<children.length;i++)
                schema.addAll((HashSet)visit(children[i]));

        node.setSchema(schema);
        return schema;
    }

}
