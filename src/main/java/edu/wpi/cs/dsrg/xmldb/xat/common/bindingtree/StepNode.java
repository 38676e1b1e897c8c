/*
 * Marker type for nodes built from node and descendant steps, which reduce and toVector test for.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.bindingtree;

import edu.wpi.cs.dsrg.xmldb.xat.common.dompattern.DOMPatternNode;

public interface StepNode extends DOMPatternNode {

}
