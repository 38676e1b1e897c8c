package edu.wpi.cs.dsrg.xmldb.xat.common.dompattern;

/**
 * Interface for all TagNode classes
 */
public interface TagNode extends DOMPatternNode
{
	
}
