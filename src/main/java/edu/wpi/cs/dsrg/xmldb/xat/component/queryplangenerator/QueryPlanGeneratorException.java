/*
 * Checked exception signalling that a query plan could not be built.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryplangenerator;

public class QueryPlanGeneratorException extends Exception
{
	public QueryPlanGeneratorException()
	{
		super();
	}
	
	public QueryPlanGeneratorException(String s)
	{
		super(s);
	}
}
