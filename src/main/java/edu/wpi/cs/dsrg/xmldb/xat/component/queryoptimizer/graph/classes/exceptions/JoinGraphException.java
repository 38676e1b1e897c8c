/*
 * Checked exception for join-graph errors; it can be created with or without a message string.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.classes.exceptions;

public class JoinGraphException
	extends Exception
{

	/**
	 * Default constructor
	 */
	public JoinGraphException()
	{

	}

	/**
	 * 
	 * @param _message
	 */
	public JoinGraphException(String _message)
	{
		super(_message);
	}
}
