/*
 * Rewrites a position function over a navigation into an order function whose parameters come from
 * a metadata table in a database. Each visit method resolves a Navigate binding through the
 * inherited variable table and flattens it with createString. It cuts the result down to the
 * trailing path and looks up rows whose xml_path ends with that path, in a table named in a
 * properties file. The first matching row, minus its first column, becomes the new function's
 * parameters; for GroupBy parents the grouping column names follow. The new function replaces the
 * parent node's operator, and each visit that returns reports a final, unswapped position.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.xatrewrite;

import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATNodeDoesNotExistException;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.function.Function;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.function.FunctionImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.sqloperator.GroupBy;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Navigate;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NavigationStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNodeImp;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * Rewrite rules for Groupby-Navigates and Function-Navigates with position.
 * 
 */
public class ReWritePositionRules extends ReWriteRules
{

	/**
	 * String name of the properties file
	 */
	static final String PROPERTIES_FILE_NAME = "properties.txt";

	/**
	 * Rewrite Rule for Function-Navigate position
	 * 
	 * @param parent
	 *            Function XAT node
	 * @param child
	 *            Navigate XAT node
	 * 
	 * @return Object
	 */
	public Object visit(Function parent, Navigate child)
	{
		// The result is marked final and not swapped at the end whether or not the function is
		// position, so the pair is reported as at its final position either way.
		ReWriteResult result = new ReWriteResult();
		if(isDebug())
			System.out.println("****************** Function -- Navigate " + parent.getName());
		// Only a function named exactly "position" is rewritten; this test is case-sensitive,
		// unlike the GroupBy rules. Any other name falls through to the unchanged result.
		if(parent.getName().equals("position"))
		{
			if(isDebug())
				System.out.println("Function equals position");
			Properties defaultProperties = new Properties();
			try
			{
				// The file is opened by a relative name, so it resolves against the process
				// working directory; a failure to open or read it is only printed and leaves the
				// properties empty.
				FileInputStream fileIn = new FileInputStream(PROPERTIES_FILE_NAME);
				defaultProperties.load(fileIn);
			}
			catch(Exception e1)
			{
				System.out.println(e1.toString());
			}

			// Each key is required: a key missing from the file makes getProperty return null, and
			// the String constructor then throws NullPointerException.
			String username = new String(defaultProperties.getProperty("username"));
			String passwd = new String(defaultProperties.getProperty("password"));
			String uri = new String(defaultProperties.getProperty("uri"));
			String metadataTable = new String(defaultProperties.getProperty("metadataTable"));
			if(isDebug())
				System.out.println("Username = " + username + ", uri = " + uri);

			NavigationStep[] posNavStep = (NavigationStep[])null;
			// The child's binding names a variable whose navigation steps the inherited variable
			// table holds; createString flattens those steps into one path string.
			posNavStep = getVariableTable().getVariableValue(child.getBinding());
			String posNavString = createString(posNavStep);
			String posNavStringMod = "";
			String posNavStringPreMod = "";
			// Keeps only the text after the last '>', or the whole string when there is none,
			// since lastIndexOf then gives -1. Example: "x>/a/b/#text/" becomes "/a/b/#text/",
			// then the trailing slash is dropped, giving "/a/b/#text".
			posNavStringPreMod = posNavString.substring(posNavString.lastIndexOf(">") + 1, posNavString.length());
			if(posNavStringPreMod.endsWith("/"))
				posNavStringPreMod = posNavStringPreMod.substring(0, posNavStringPreMod.length() - 1);

			// A "/#text" step is cut off with everything after it, so "/a/b/#text" becomes "/a/b".
			// The test is > 0, so a string that starts with "/#text" is left whole.
			if(posNavStringPreMod.indexOf("/#text") > 0)
				posNavStringMod = posNavStringPreMod.substring(0, posNavStringPreMod.indexOf("/#text"));
			else
				posNavStringMod = posNavStringPreMod;

			// The trimmed path goes in as the bound parameter, and the table searched is the one
			// named by the metadataTable property.
			String sqlstmt = "select * from " + metadataTable + " where xml_path" + " like ?";
			if(isDebug())
				System.out.println(sqlstmt);

			ResultSet rs;
			PreparedStatement stmt;
			Connection con;
			Vector theResults = new Vector();
			try
			{
				try
				{
					// Loading the Oracle driver class registers it with DriverManager before the
					// connection is requested.
					Class.forName("oracle.jdbc.driver.OracleDriver");
				}
				catch(ClassNotFoundException cnfe)
				{
					System.err.println("unable to load Oracle JDBC driver");
					throw new RuntimeException("unable to load Oracle JDBC driver");
				}
				// Connection failures surface as RuntimeException, so callers of visit see no
				// checked exception.
				con = DriverManager.getConnection(uri, username, passwd);
			}
			catch(SQLException sqlex)
			{
				System.err.println("could not establish connection");
				throw new RuntimeException("could not establish connection");
			}
			try
			{
				stmt = con.prepareStatement(sqlstmt);
				// The leading '%' makes LIKE a suffix match: "%/a/b" matches any xml_path ending
				// in "/a/b", so several rows may match.
				stmt.setString(1, "%" + posNavStringMod);
				if(isDebug())
					System.out.println("SQL: " + sqlstmt);
				rs = stmt.executeQuery();
			}
			catch(SQLException sqlex)
			{
				System.err.println("could not execute query " + sqlstmt);
				// The connection is closed here before throwing because no later step would reach
				// the close below.
				closeQuietly(con);
				throw new RuntimeException("could not execute query " + sqlstmt);
			}
			if(isDebug())
				System.out.println("Query executed");
			try
			{

				// Every column of every matching row is read as a string, in column order, into
				// one Vector per row.
				ResultSetMetaData rsmt = rs.getMetaData();
				int columnNum = rsmt.getColumnCount();
				while(rs.next())
				{
					Vector column = new Vector();
					for(int i = 1; i <= columnNum; i++)
					{
						column.addElement(rs.getString(i));
					}
					theResults.addElement(column);
				}

				// These closes run only when every row was read; the catch below closes only the
				// connection.
				rs.close();
				stmt.close();
				con.close();
			}
			catch(SQLException sqlex)
			{
				System.err.println("could not retrieve query results " + sqlstmt);
				sqlex.printStackTrace();
				closeQuietly(con);
				throw new RuntimeException("could not retrieve query results " + sqlstmt);
			}

			// Only the first matching row is used, and with no rows firstElement throws
			// NoSuchElementException. The query has no ORDER BY, so which row comes first is up to
			// the database.
			Vector results = (Vector)theResults.firstElement();

			// With debugging on, these lines read columns 0 to 4, so a row with fewer than five
			// columns throws ArrayIndexOutOfBoundsException.
			if(isDebug())
				System.out.println("XML: " + (String)results.elementAt(0));
			if(isDebug())
				System.out.println("DXV: " + (String)results.elementAt(1));
			if(isDebug())
				System.out.println("Metadata: " + (String)results.elementAt(2));
			if(isDebug())
				System.out.println("Context: " + (String)results.elementAt(3));
			if(isDebug())
				System.out.println("AorN: " + (String)results.elementAt(4));

			// Column 0 is dropped and the remaining columns become the parameters in order. For
			// example, a five-column row gives four parameters, taken from columns 1 to 4.
			Object[] newParams = new Object[results.size() - 1];
			for(int j = 1; j < results.size(); j++)
			{
				newParams[j - 1] = results.elementAt(j);
			}

			new XATNodeImp();
			// The new function is built on the parent's node and keeps the parent's output column
			// name. Installing it as that node's operator means anything reading the column now
			// reads the rewritten function.
			Function funcSing = new FunctionImp(parent.getNode());
			funcSing.setName("multisteporder");
			funcSing.setParams(newParams);
			funcSing.setOutputColumnName(parent.getOutputColumnName());
			parent.getNode().setOperator(funcSing);

		}
		result.setFinalPosition(true);
		result.setSwapped(false);
		return result;
	}

	/**
	 * Rewrite Rule for GroupBy-GroupBy 
	 * 
	 * @param parent
	 *            GroupBy XAT node
	 * @param child
	 *            Groupby XAT node
	 * 
	 * @return Object
	 */

	public Object visit(GroupBy parent, GroupBy child)
	{

		ReWriteResult result = new ReWriteResult();
		// The function that decides the rewrite is the root operator of the parent's tree, not the
		// parent itself. A root that is not a Function makes this cast throw ClassCastException.
		Function function = (Function)parent.getXATTree().getRoot().getOperator();
		if(isDebug())
			System.out.println("****************** Groupby -- Navigate " + function.getName() + " child: " + child);

		// Unlike the Function-Navigate rule, this name test ignores case.
		if(function.getName().equalsIgnoreCase("position"))
		{

			// The parent's grouping column names are appended after the metadata values when the
			// parameters are built.
			String[] colsGroup = parent.getColumnNames();
			if(isDebug())
				System.out.println("Function equals position");
			Properties defaultProperties = new Properties();
			try
			{
				FileInputStream fileIn = new FileInputStream(PROPERTIES_FILE_NAME);
				defaultProperties.load(fileIn);
			}
			catch(Exception e1)
			{
				System.err.println(e1.toString());
			}
			// As in the other rules, each of these keys must be present, or the String constructor
			// throws NullPointerException.
			String username = new String(defaultProperties.getProperty("username"));
			String passwd = new String(defaultProperties.getProperty("password"));
			String uri = new String(defaultProperties.getProperty("uri"));
			String metadataTable = new String(defaultProperties.getProperty("metadataTable"));
			if(isDebug())
				System.out.println("++++" + username + uri);
			NavigationStep[] posNavStep = (NavigationStep[])null;
			try
			{
				if(isDebug())
					System.out.println("****" + ((Navigate)((XATNode)child.getNode().getChild(0)).getOperator()).getBinding());
				// The operator of the child GroupBy's first child is read as a Navigate. If that
				// child does not exist, the trace is printed and posNavStep stays null when passed
				// to createString.
				posNavStep = getVariableTable().getVariableValue(((Navigate)((XATNode)child.getNode().getChild(0)).getOperator()).getBinding());

			}
			catch(XATNodeDoesNotExistException xat)
			{
				xat.printStackTrace();
			}
			// The same trimming as in the other rules follows, but it is applied to the Navigate
			// under the child GroupBy rather than to a direct Navigate child.
			String posNavString = createString(posNavStep);
			String posNavStringMod = "";
			String posNavStringPreMod = "";
			posNavStringPreMod = posNavString.substring(posNavString.lastIndexOf(">") + 1, posNavString.length());
			if(posNavStringPreMod.endsWith("/"))
				posNavStringPreMod = posNavStringPreMod.substring(0, posNavStringPreMod.length() - 1);

			if(posNavStringPreMod.indexOf("/#text") > 0)
				posNavStringMod = posNavStringPreMod.substring(0, posNavStringPreMod.indexOf("/#text"));
			else
				posNavStringMod = posNavStringPreMod;
			String sqlstmt = "select * from " + metadataTable + " where xml_path" + " like ?";
			ResultSet rs;
			PreparedStatement stmt;
			Connection con;
			Vector theResults = new Vector();

			try
			{
				try
				{
					Class.forName("oracle.jdbc.driver.OracleDriver");
				}
				catch(ClassNotFoundException cnfe)
				{
					System.err.println("unable to load Oracle JDBC driver");
					throw new RuntimeException("unable to load Oracle JDBC driver");
				}
				con = DriverManager.getConnection(uri, username, passwd);
			}
			catch(SQLException sqlex)
			{
				System.err.println("could not establish connection");
				throw new RuntimeException("could not establish connection");
			}
			try
			{
				stmt = con.prepareStatement(sqlstmt);
				// The bound value is again a suffix pattern on xml_path.
				stmt.setString(1, "%" + posNavStringMod);
				if(isDebug())
					System.out.println("SQL: " + sqlstmt);
				rs = stmt.executeQuery();
			}
			catch(SQLException sqlex)
			{
				System.err.println("could not execute query " + sqlstmt);
				closeQuietly(con);
				throw new RuntimeException("could not execute query " + sqlstmt);
			}
			if(isDebug())
				System.out.println("Query executed");
			try
			{

				ResultSetMetaData rsmt = rs.getMetaData();
				int columnNum = rsmt.getColumnCount();
				while(rs.next())
				{
					Vector column = new Vector();
					for(int i = 1; i <= columnNum; i++)
					{
						column.addElement(rs.getString(i));
					}
					theResults.addElement(column);
				}

				rs.close();
				stmt.close();
				con.close();
			}
			catch(SQLException sqlex)
			{
				System.err.println("could not retrieve query results " + sqlstmt);
				sqlex.printStackTrace();
				closeQuietly(con);
				throw new RuntimeException("could not retrieve query results " + sqlstmt);
			}

			// Again only the first row is used, and an empty result throws NoSuchElementException.
			Vector results = (Vector)theResults.firstElement();

			if(isDebug())
				System.out.println("XML: " + (String)results.elementAt(0));
			if(isDebug())
				System.out.println("DXV: " + (String)results.elementAt(1));
			if(isDebug())
				System.out.println("Metadata: " + (String)results.elementAt(2));
			if(isDebug())
				System.out.println("Context: " + (String)results.elementAt(3));
			if(isDebug())
				System.out.println("AorN: " + (String)results.elementAt(4));
			// The array is sized for the row minus its first column plus every grouping column.
			// Example: five columns with grouping columns {"g1","g2"} give 4 + 2 = 6 slots.
			Object[] newParams = new Object[results.size() - 1 + colsGroup.length];
			int j;
			for(j = 1; j < results.size(); j++)
			{
				newParams[j - 1] = results.elementAt(j);
			}

			// The first loop leaves j equal to results.size(), so j - 1 is the first free slot.
			// With five columns, "g1" lands at index 4 and "g2" at index 5.
			for(int k = 0; k < colsGroup.length; k++)
			{
				newParams[j - 1] = colsGroup[k];
				j++;
			}

			Function funcSing = new FunctionImp(parent.getNode());
			funcSing.setParams(newParams);
			// This rule names the new function multisteporder, and its output column comes from
			// the root function rather than from the parent GroupBy.
			funcSing.setName("multisteporder");
			funcSing.setOutputColumnName(function.getOutputColumnName());
			parent.getNode().setOperator(funcSing);

		}
		result.setFinalPosition(true);
		result.setSwapped(false);
		return result;
	}

	/**
	 * Rewrite Rule for GroupBy-Navigate 
	 * 
	 * @param parent
	 *            GroupBy XAT node
	 * @param child
	 *            Navigate XAT node
	 * 
	 * @return Object
	 */

	public Object visit(GroupBy parent, Navigate child)
	{

		ReWriteResult result = new ReWriteResult();
		// As in the GroupBy-GroupBy rule, the tree root's operator must be a Function for this
		// cast to succeed.
		Function function = (Function)parent.getXATTree().getRoot().getOperator();
		if(isDebug())
			System.out.println("****************** Groupby -- Navigate " + function.getName() + " child: " + child);

		if(function.getName().equalsIgnoreCase("position"))
		{

			String[] colsGroup = parent.getColumnNames();
			if(isDebug())
				System.out.println("Function equals position");
			Properties defaultProperties = new Properties();
			try
			{
				FileInputStream fileIn = new FileInputStream(PROPERTIES_FILE_NAME);
				defaultProperties.load(fileIn);
			}
			catch(Exception e1)
			{
				System.err.println(e1.toString());
			}
			String username = new String(defaultProperties.getProperty("username"));
			String passwd = new String(defaultProperties.getProperty("password"));
			String uri = new String(defaultProperties.getProperty("uri"));
			String metadataTable = new String(defaultProperties.getProperty("metadataTable"));
			if(isDebug())
				System.out.println("****" + child.getBinding());

			NavigationStep[] posNavStep = (NavigationStep[])null;
			// Here the binding is taken from the Navigate child directly, so no child lookup or
			// XATNodeDoesNotExistException handling is needed.
			posNavStep = getVariableTable().getVariableValue(child.getBinding());

			String posNavString = createString(posNavStep);

			if(isDebug())
				System.out.println("++++" + posNavString);
			String posNavStringMod = "";
			String posNavStringPreMod = "";

			posNavStringPreMod = posNavString.substring(posNavString.lastIndexOf(">") + 1, posNavString.length());
			if(posNavStringPreMod.endsWith("/"))
				posNavStringPreMod = posNavStringPreMod.substring(0, posNavStringPreMod.length() - 1);

			if(posNavStringPreMod.indexOf("/#text") > 0)
				posNavStringMod = posNavStringPreMod.substring(0, posNavStringPreMod.indexOf("/#text"));
			else
				posNavStringMod = posNavStringPreMod;

			String sqlstmt = "select * from " + metadataTable + " where xml_path" + " like ?";

			ResultSet rs;
			PreparedStatement stmt;
			Connection con;
			Vector theResults = new Vector();

			try
			{
				try
				{
					Class.forName("oracle.jdbc.driver.OracleDriver");
				}
				catch(ClassNotFoundException cnfe)
				{
					System.err.println("unable to load Oracle JDBC driver");
					throw new RuntimeException("unable to load Oracle JDBC driver");
				}
				con = DriverManager.getConnection(uri, username, passwd);
			}
			catch(SQLException sqlex)
			{
				System.err.println("could not establish connection");
				throw new RuntimeException("could not establish connection");
			}
			try
			{
				stmt = con.prepareStatement(sqlstmt);
				stmt.setString(1, "%" + posNavStringMod);
				if(isDebug())
					System.out.println("SQL: " + sqlstmt);
				rs = stmt.executeQuery();
			}
			catch(SQLException sqlex)
			{
				System.err.println("could not execute query " + sqlstmt);
				closeQuietly(con);
				throw new RuntimeException("could not execute query " + sqlstmt);
			}
			if(isDebug())
				System.out.println("Query executed");
			try
			{

				ResultSetMetaData rsmt = rs.getMetaData();
				int columnNum = rsmt.getColumnCount();
				while(rs.next())
				{
					Vector column = new Vector();
					for(int i = 1; i <= columnNum; i++)
					{
						column.addElement(rs.getString(i));
					}
					theResults.addElement(column);
				}
				rs.close();
				stmt.close();
				con.close();
			}
			catch(SQLException sqlex)
			{
				System.err.println("could not retrieve query results " + sqlstmt);
				sqlex.printStackTrace();
				closeQuietly(con);
				throw new RuntimeException("could not retrieve query results " + sqlstmt);
			}

			// Only the first row is used, and with no matching rows firstElement throws
			// NoSuchElementException.
			Vector results = (Vector)theResults.firstElement();
			if(isDebug())
				System.out.println("Results retrieved:" + results);
			if(isDebug())
				System.out.println("XML: " + (String)results.elementAt(0));
			if(isDebug())
				System.out.println("DXV: " + (String)results.elementAt(1));
			if(isDebug())
				System.out.println("Metadata: " + (String)results.elementAt(2));
			if(isDebug())
				System.out.println("Context: " + (String)results.elementAt(3));
			if(isDebug())
				System.out.println("AorN: " + (String)results.elementAt(4));
			// The parameters are laid out as in the GroupBy-GroupBy rule: metadata columns 1
			// onward, then the grouping columns.
			Object[] newParams = new Object[results.size() - 1 + colsGroup.length];
			int j;
			for(j = 1; j < results.size(); j++)
			{
				newParams[j - 1] = results.elementAt(j);
			}

			for(int k = 0; k < colsGroup.length; k++)
			{
				newParams[j - 1] = colsGroup[k];
				j++;
			}

			Function funcSing = new FunctionImp(parent.getNode());
			funcSing.setParams(newParams);
			// This rule names the function singlesteporder, whereas the GroupBy-GroupBy rule uses
			// multisteporder for the same parameter layout.
			funcSing.setName("singlesteporder");
			funcSing.setOutputColumnName(function.getOutputColumnName());
			parent.getNode().setOperator(funcSing);

		}
		// The result is reported as final and not swapped whether or not the root function was
		// position.
		result.setFinalPosition(true);
		result.setSwapped(false);
		return result;
	}

	// A rule that fails closes its connection before it throws.
	private static void closeQuietly(Connection con)
	{
		// Errors from close are swallowed so that the RuntimeException thrown by the calling rule
		// is the one that propagates.
		try
		{
			con.close();
		}
		catch(SQLException closeex)
		{
		}
	}

}
