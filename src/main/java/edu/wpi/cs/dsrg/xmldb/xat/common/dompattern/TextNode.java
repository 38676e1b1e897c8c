package edu.wpi.cs.dsrg.xmldb.xat.common.dompattern;

/**
 * Interface for all TextNode classes
 */
public interface TextNode extends DOMPatternNode
{	
    // Here we do not need to specify any method
}
