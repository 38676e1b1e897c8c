/*
 * Marker type for the pattern nodes that BindingTree.makeNode builds from function steps.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.bindingtree;

import edu.wpi.cs.dsrg.xmldb.xat.common.dompattern.DOMPatternNode;

public interface FunctionNode extends DOMPatternNode {

}
