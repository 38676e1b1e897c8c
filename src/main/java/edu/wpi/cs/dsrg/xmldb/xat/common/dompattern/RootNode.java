package edu.wpi.cs.dsrg.xmldb.xat.common.dompattern;

/**
 * Interface for all RootNode classes
 */
public interface RootNode extends DOMPatternNode
{
	// No need to specify any method for RootNode 
}
