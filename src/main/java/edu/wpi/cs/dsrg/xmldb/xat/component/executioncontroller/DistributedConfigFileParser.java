package edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller;

import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Server;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Stream;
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
 * Same DOM-backed reader as ConfigFileParser, extended with indexed lookups for elements that
 * occur more than once, plus server and stream lists.
 */
public class DistributedConfigFileParser
{
	private Document document;
	
	
	// Constructor
	public DistributedConfigFileParser(String filename) throws Exception
	{
		// Create a DocumentBuilder
		try
		{
			// JVM-wide property, so later DocumentBuilderFactory.newInstance calls anywhere in the
			// process also get Xerces.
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
	
	
	/**
	 * Returns one inner Iterator of NameValuePairs per element with this tag name, in document
	 * order. No matching element gives an empty outer iterator.
	 */
	public Iterator getMultipleAttributes( String elementName ) throws IOException
	{

		NodeList nodeList = document.getElementsByTagName(elementName);
		ArrayList returnList = new ArrayList();
		
		for( int i = 0; i < nodeList.getLength(); i++  )
		{
			returnList.add( this.getAttributes(elementName, i) );
		}
		
		return returnList.iterator();
	}
	
	
	/**
	 * number is the zero-based position among all algorithms elements in the document. Past the
	 * last one, the result is empty.
	 */
	public Iterator getMachineSchedulingAlgorithms( int number ) throws IOException
	{
		return getAttributes( "algorithms", number);
	}
	
	
	// Returns the list of attributes, in name/value pairs, for the XML element given
	// Simply calls private, two-param implementation with 0 as the number.
	private Iterator getAttributes( String element ) throws IOException
	{
		return this.getAttributes(element, 0);
	}
	
	
	// Returns the list of attributes, in name/value pairs, for the XML element given
	// The "number" selects which of several elements with the same name is used.
	private Iterator getAttributes( String element, int number ) throws IOException
	{
		// Each call prints the tag name and then the pair count to standard output.
		System.out.println("For : ## " + element );
		// getElementsByTagName searches the whole document regardless of parent, so number counts
		// every element with this name in document order.
		NodeList nodeList = document.getElementsByTagName(element);
		Node rootnode = nodeList.item(number);
		
		ArrayList list = new ArrayList();
		
		if( rootnode != null )
		{
			NodeList children = rootnode.getChildNodes();
	
			for( Node nextnode = rootnode.getFirstChild(); nextnode != null; nextnode = nextnode.getNextSibling())
			{
				if( nextnode instanceof Element )
				{
					if( nextnode.getNodeName().equals( "property" ))
					{
						NamedNodeMap properties = nextnode.getAttributes();
		
						// A missing name or value attribute makes getNamedItem return null, and
						// this line throws NullPointerException.
						String name = properties.getNamedItem("name").getNodeValue();
						String value = properties.getNamedItem("value").getNodeValue();
		
						list.add(new NameValuePair(name,value));
					}
				}
			}
		}
		
		System.out.println( list.size());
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
	
	
	public Iterator getEveryTimeSystemStatistics() throws IOException
	{
		return getAttributes("everyTimeSystem");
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
	
	
	public Iterator getProjectProperties() throws IOException
	{
		return getAttributes("project");
	}
	
	// Returns an Iterator of XATPreferences
	public Iterator getPreferences() throws Exception
	{
		// Zero selects the first preferences element in the document.
		return this.getPreferences(0);
	}
	
	public Iterator getPreferences( int number ) throws Exception
	{
		String element = "preferences";
		NodeList nodeList = document.getElementsByTagName(element);
		// A number with no matching preferences element leaves rootnode null, and the next line
		// throws NullPointerException.
		Node rootnode = nodeList.item(number);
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
					double weight = Double.parseDouble(properties.getNamedItem("weight").getNodeValue());

					XATPreference p = new XATPreference();
					p.setStatistic(statistic);
					// Matching ignores case. Anything besides min or max aborts the whole read
					// with IllegalArgumentException.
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

		// Exact decimal comparison of the weights. Weights 0.5, 0.25 and 0.25 pass, while 0.5 and 0.4 throw and
		// report a total of 0.9. No preference children sums to 0 and throws.
		if (weightsum.compareTo(BigDecimal.ONE) != 0)
			throw new IllegalArgumentException("The sum of the weights must be exactly 1. The current total is:" + weightsum);

		return list.iterator();
	}

	
	
	public Iterator getServers() throws Exception
	{
		String element = "servers";
		NodeList nodeList = document.getElementsByTagName(element);
		// Only the first servers element is read. If there is none, rootnode is null and the next
		// line throws NullPointerException.
		Node rootnode = nodeList.item(0);
		NodeList children = rootnode.getChildNodes();

		ArrayList list = new ArrayList();
		Node nextnode;

		// Iterate through every child node and add each server to the list
		for (nextnode = rootnode.getFirstChild(); nextnode != null; nextnode = nextnode.getNextSibling())
		{
			if( nextnode instanceof Element )
			{
				if (nextnode.getNodeName().equals("server"))
				{
					NamedNodeMap properties = nextnode.getAttributes();

					String name = properties.getNamedItem("name").getNodeValue();
					String ipAddress = properties.getNamedItem("ip_address").getNodeValue();
					// port must be a decimal integer, or parseInt throws NumberFormatException.
					// Its range is not checked here.
					int port = Integer.parseInt(properties.getNamedItem("port").getNodeValue());

					Server s = new Server();
					s.setName( name );
					s.setIPAddress( ipAddress );
					s.setPort(port);
					
					list.add( s );
				}
			}
		}

		return list.iterator();
	}
	
	
	public Iterator getStreams() throws Exception
	{
		String element = "streams";
		NodeList nodeList = document.getElementsByTagName(element);
		// Only the first streams element is read. If there is none, the next line throws
		// NullPointerException.
		Node rootnode = nodeList.item(0);
		NodeList children = rootnode.getChildNodes();

		ArrayList list = new ArrayList();
		Node nextnode;

		// Iterate through every child node and add each stream to the list
		for (nextnode = rootnode.getFirstChild(); nextnode != null; nextnode = nextnode.getNextSibling())
		{
			if( nextnode instanceof Element )
			{
				if (nextnode.getNodeName().equals("stream"))
				{
					NamedNodeMap properties = nextnode.getAttributes();

					String name = properties.getNamedItem("name").getNodeValue();
					// The server is kept as the attribute's name string under the property key
					// "server". It is not matched against getServers here.
					String server = properties.getNamedItem("server").getNodeValue();

					Stream s = new Stream();
					s.setName( name );
					s.setProperty("server", server );
					
					list.add( s );
				}
			}
		}

		return list.iterator();
	}
	
	
	public Iterator getDistributionProperties() throws IOException
	{
		return getAttributes( "distribution" );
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
