package edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller;

import edu.wpi.cs.dsrg.xmldb.xat.component.scheduler.XATPreference;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads an XML configuration file once into a DOM tree. Every getter below queries that tree, so
 * the file is never reread.
 */
public class ConfigFileParser
{
	private Document document;
	
	
	// Constructor
	public ConfigFileParser(String filename) throws Exception
	{
		// Create a DocumentBuilder
		try
		{
			// This sets a JVM-wide system property. Every later DocumentBuilderFactory.newInstance
			// call in the process also gets the Xerces implementation.
			System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "org.apache.xerces.jaxp.DocumentBuilderFactoryImpl");
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or external DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.parse(filename); // Get document object
		}
		catch( Exception exception)
		{
			// Parse and configuration errors propagate unchanged, so an instance always holds a
			// parsed document.
			throw exception;
		}
	}
	
	
	// Returns the list of attributes, in name/value pairs, for the XML element given
	private Iterator getAttributes( String element ) throws IOException
	{
		// Only the first element with this tag name anywhere in the document is read, and later
		// ones are ignored. A missing element gives an empty iterator.
		NodeList nodeList = document.getElementsByTagName(element);
		Node rootnode = nodeList.item(0);
		
		ArrayList list = new ArrayList();
		
		if( rootnode != null )
		{
			NodeList children = rootnode.getChildNodes();
	
			// Only direct children named property count. Text, comments and other elements are
			// skipped, and document order is kept.
			for( Node nextnode = rootnode.getFirstChild(); nextnode != null; nextnode = nextnode.getNextSibling())
			{
				if( nextnode instanceof Element )
				{
					if( nextnode.getNodeName().equals( "property" ))
					{
						NamedNodeMap properties = nextnode.getAttributes();
		
						// A property without a name or value attribute makes getNamedItem return
						// null, and this line throws NullPointerException.
						String name = properties.getNamedItem("name").getNodeValue();
						String value = properties.getNamedItem("value").getNodeValue();
		
						list.add(new NameValuePair(name,value));
					}
				}
			}
		}
		
		return list.iterator();
	}
	
	
	// Returns an Iterator of NameValuePairs, representing the columns to be output
	public Iterator getColumnNamesForOutput() throws IOException
	{
		return getAttributes("outputColumnNames");
	}
	
	
	// Returns an Iterator of NameValuePairs, representing the list
	// of statistics to be kept about each operator on every tt
	public Iterator getEveryTimeOperatorStatistics() throws IOException
	{
		return getAttributes("everyTimeOperator");
	}
	
	// Returns an Iterator of NameValuePairs, representing the
	// ExecutionAdapter configuration settings
	public Iterator getExecutionAdapterProperties() throws IOException
	{
		return getAttributes("ExecutionAdapter");
	}
	
	// Returns an Iterator of NameValuePairs, representing the
	// ExecutionController configuration settings
	public Iterator getExecutionControllerProperties() throws IOException
	{
		return getAttributes("ExecutionController");
	}
	
	// Returns an Iterator of NameValuePairs, representing the
	// Experiment configuration settings
	public Iterator getExperimentProperties() throws IOException
	{
		return getAttributes("experiment");
	}
	
	// Returns an Iterator of NameValuePairs, representing the configuration
	// settings for the results output
	public Iterator getOutputFormatProperties() throws IOException
	{
		return getAttributes("outputFormat");
	}
	
	// Returns an Iterator of NameValuePairs, representing the list
	// of statistics to be kept about each operator between tt's
	public Iterator getPeriodicOperatorStatistics() throws IOException
	{
		return getAttributes("periodicOperator");
	}
	
	// Returns an Iterator of NameValuePairs, representing the list
	// of statistics to be kept about the tree between tt's
	public Iterator getPeriodicTreeStatistics() throws IOException
	{
		return getAttributes("periodicTree");
	}
	
	// Returns an Iterator of XATPreferences
	public Iterator getPreferences() throws Exception
	{
		String element = "preferences";
		NodeList nodeList = document.getElementsByTagName(element);
		Node rootnode = nodeList.item(0);
		// A file without a preferences element leaves rootnode null, and this line throws
		// NullPointerException.
		NodeList children = rootnode.getChildNodes();

		ArrayList list = new ArrayList();
		Node nextnode;
		BigDecimal weightsum = BigDecimal.ZERO;

		// Iterate through every child node, sum their weights, and add to the list
		for (nextnode = rootnode.getFirstChild(); nextnode != null; nextnode = nextnode.getNextSibling())
		{
			if( nextnode instanceof Element )
			{
				if (nextnode.getNodeName().equals("preference"))
				{
					NamedNodeMap properties = nextnode.getAttributes();

					String statistic = properties.getNamedItem("statistic").getNodeValue();
					String quantifier = properties.getNamedItem("quantifier").getNodeValue();
					// A weight that is not a number throws NumberFormatException and ends the
					// whole read.
					double weight = Double.parseDouble(properties.getNamedItem("weight").getNodeValue());

					XATPreference p = new XATPreference();
					p.setStatistic(statistic);
					// Matching ignores case, so "MIN" and "Max" are accepted. Any other value
					// stops the whole read.
					if (quantifier.equalsIgnoreCase("min"))
						p.setQuantifier(XATPreference.MIN);
					else if (quantifier.equalsIgnoreCase("max"))
						p.setQuantifier(XATPreference.MAX);
					else
						throw new IllegalArgumentException( "The quanitifier must be min or max");
					p.setWeight(weight);

					weightsum = weightsum.add(BigDecimal.valueOf(weight));
					list.add(p);
				}
			}
		}

		// The decimal values of the weights are summed and compared exactly. Weights 0.5, 0.25 and 0.25 pass, while 0.5 and 0.4
		// (sum 0.9) throw. An empty preferences element sums to 0 and also throws.
		if (weightsum.compareTo(BigDecimal.ONE) != 0)
			throw new IllegalArgumentException("The sum of the weights must be exactly 1");

		return list.iterator();
	}

	
	/**
	 * Returns an Iterator of NameValuePairs, representing the properties for all the machine to be used.
	 * 
	 * @return Iterator of NameValuePairs, representing the properties for each machine
	 * @throws IOException
	 */
	public Iterator getMachineProperties() throws IOException
	{
		return getAttributes( "machine" );
	}
	
	
	/**
	 * Returns an Iterator of NameValuePairs, representing the query plans that should be processed.
	 * 
	 * @return Iterator of NameValuePairs, representing the query plans
	 * @throws IOException
	 */
	public Iterator getQueryPlanGeneratorProperties() throws IOException
	{
		return getAttributes( "queryPlanGenerator" );
	}
	
	
	/**
	 * Returns an Iterator of NameValuePairs, representing the list of scheduling algorithms listed in the config file.
	 * 
	 * @return Iterator of NameValuePairs, representing the scheduling algorithms
	 * @throws IOException
	 */
	public Iterator getSchedulingAlgorithms() throws IOException
	{
		return getAttributes( "algorithms" );
	}
	

	/**
	 * Returns an Iterator of NameValuePairs, representing the list of scheduling properties listed in the config file.
	 * 
	 * @return Iterator of NameValuePairs, representing the list of scheduling properties
	 * @throws IOException
	 */
	public Iterator getSchedulingProperties() throws IOException
	{
		return getAttributes( "scheduling" );
	}
	
	
	public Iterator getSystemProperties() throws IOException
	{
		return getAttributes( "system" );
	}
	
	public Iterator getTreeProperties() throws IOException
	{
		return getAttributes( "treeProperties" );
	}
}
