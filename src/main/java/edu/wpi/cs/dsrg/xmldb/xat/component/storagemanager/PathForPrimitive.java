package edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager;

/**
 * Holds a type name, a variable name and a path expression string that can be replaced or
 * extended.
 */
public class PathForPrimitive
{

	String typeName;
	String varaibleName;
	String pathExpression;



	public PathForPrimitive(String typeName, String variableName, String pathExpression)
	{
		this.typeName = typeName;
		this.varaibleName = variableName;
		this.pathExpression = pathExpression;
	}

	public void addToPathExpression(String extension)
	{
		// Appends with no separator, so "root" extended by "[0]" becomes "root[0]".
		pathExpression = pathExpression +extension;
	}

	public String getPathExpression()
	{
		return pathExpression;
	}

	public String getTypeName()
	{
		return typeName;
	}

	public String getVaraibleName()
	{
		return varaibleName;
	}

	/**
	 * @param pathExpression
	 *           the pathExpression to set
	 */
	public void setPathExpression(String pathExpression)
	{
		this.pathExpression = pathExpression;
	}

	/**
	 * @param typeName
	 *           the typeName to set
	 */
	public void setTypeName(String typeName)
	{
		this.typeName = typeName;
	}

	/**
	 * @param varaibleName
	 *           the varaibleName to set
	 */
	public void setVaraibleName(String varaibleName)
	{
		this.varaibleName = varaibleName;
	}


}
