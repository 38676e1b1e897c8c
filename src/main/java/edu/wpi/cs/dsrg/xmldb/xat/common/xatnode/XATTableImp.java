package edu.wpi.cs.dsrg.xmldb.xat.common.xatnode;

import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATTableColumnNoExistException;
import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATTableEmptyException;
import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATTableException;
import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATTableOutOfRangeException;
import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATTableSchemaNoMatchException;
import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATTableTupleNoMatchException;
import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.Visitor;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.DOMSerializer;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.Serializer;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * This class defines the XATTable data structure. It's just table. It has row
 * and column. It has table name, like any other table in the database
 * environment.
 */
public class XATTableImp extends XATDataSourceImp implements XATTable {

	/**
	 * Table name.
	 */
	protected String sTableName;

	/**
	 * 
	 * Vector.
	 * 
	 * @uml.property name="vColNames"
	 */
	protected Vector/* <String> */vColNames;

	/**
	 * 
	 * Vector.
	 * 
	 * @uml.property name="vColList"
	 */
	protected Vector/* <Vector <XATValue>> */vColList;

	/**
	 * Constructor
	 * 
	 * 
	 */
	public XATTableImp() {
		super();
		sTableName = null;
		vColNames = new Vector/* <String> */();
		vColList = new Vector/* <Vector <XATValue>> */();
	}

	/**
	 * Constructor
	 * 
	 * @param xtabInit
	 *            XATTable
	 */
	public XATTableImp(XATTable xtabInit) {
		super();
		sTableName = null;
		vColNames = new Vector/* <String> */();
		vColList = new Vector/* <Vector <XATValue>> */();

		// Columns are taken from a deep clone of the given table.
		XATTable xtabTemp = (XATTable) xtabInit.deepCloneDataSource();
		int iNumCols = xtabTemp.getNumberOfColumns();
		for (int i = 1; i <= iNumCols; i++) {
			try {
				vColNames.addElement(xtabTemp.getColumnName(i));
				vColList.addElement(xtabTemp.getColumn(i));
			} catch (XATTableOutOfRangeException e) {
				// this exception won't happen.
			}
		}

		sTableName = xtabInit.getName();
	}

	/**
	 * Constructor
	 * 
	 * @param sName
	 *            String
	 * @param oValue
	 *            Object
	 */
	public XATTableImp(String sName, Object oValue) {
		super();
		vColList = new Vector/* <Vector<XATValue>> */();
		vColNames = new Vector/* <String> */();
		sTableName = null;
		Vector vColumn = new Vector();
		vColumn.addElement(oValue);
		vColNames.addElement(sName);
		vColList.addElement(vColumn);
	}

	/**
	 * Visitor entry point; does nothing for this class.
	 * 
	 * @param visitor
	 *            Visitor
	 */
	public void accept(Visitor visitor) {
		return;
	}

	/**
	 * This method appends a new column of empty values with the given name to
	 * the end of the table. If a column with that name already exists, its
	 * values are replaced by empty values.
	 * 
	 * @param sColumnName
	 *            String
	 * @throws XATTableTupleNoMatchException
	 * @return int
	 */
	public int appendColumn(String sColumnName)
			throws XATTableTupleNoMatchException {
		int colPos = 0;

		Vector vNewColumn = new Vector();
		// One fresh empty value per existing row keeps the new column as long as the others. With
		// no columns the row count is 0 and the new column is empty.
		for (int i = 0; i < this.getNumberOfTuples(); i++)
			vNewColumn.addElement(new XATDataValueImp());

		// contains uses equals, so this duplicate check is case-sensitive, unlike
		// getColumnPosition. A matching column keeps its position and name, and only its values
		// become empty.
		if (getColNames().contains(sColumnName)) {
			if (isDebug()) {
				System.out
						.println("WARNING: XAT Table has duplicated column names, the original column ("
								+ sColumnName + ")has been overlapped!");
			}

			try {
				updateColumn(getColNames().indexOf(sColumnName) + 1, vNewColumn);

			} catch (XATTableOutOfRangeException oe) {
				System.out.println("!??! It shouldn't be!");
				oe.printStackTrace(System.err);
			}

			catch (XATTableEmptyException ee) {
				System.out.println("!??! It shouldn't be!");
				ee.printStackTrace(System.err);
			}
		} else {
			vColNames.addElement(sColumnName);
			vColList.addElement(vNewColumn);
		}

		// Returns the column count, not the position of the replaced column.
		return vColList.size();
	}

	/**
	 * This method appends a copy of the Vector (new_column) to the current
	 * table as its last column.
	 * 
	 * @param sName
	 *            String
	 * @param new_column
	 *            Vector
	 * @return int
	 * @exception XATTableTupleNoMatchException
	 */
	public int appendColumn(String sName, Vector new_column)
			throws XATTableTupleNoMatchException {
		this.validate(new_column);
		if (vColList.size() > 0)
			if (new_column.size() != ((Vector) vColList.elementAt(0)).size())
				throw new XATTableTupleNoMatchException();
		vColNames.addElement(sName);
		// Vector.clone is shallow: the table gets its own column vector but shares the value
		// objects with the caller.
		vColList.addElement(new_column.clone());
		return vColList.size();
	}

	/**
	 * This method appends the Table to the current table as the end of the
	 * table.
	 * 
	 * @param sour
	 *            XATTable
	 */
	public void appendTable(XATTable sour) {
		for (int i = 1; i <= sour.getNumberOfTuples(); i++) {
			this.appendTuple(sour.getTuple(i));
		}
	}

	/**
	 * This method appends the Vector (new_tuple) to the current table as the
	 * end of the table.
	 * 
	 * @param new_tuple
	 *            Vector
	 * @return int
	 * @exception XATTableSchemaNoMatchException
	 */
	public int appendTuple(Vector new_tuple)
			throws XATTableSchemaNoMatchException {
		this.validate(new_tuple);
		if (vColList.size() > 0)
			if (new_tuple.size() != vColList.size())
				throw new XATTableSchemaNoMatchException();
		int iNumCols = vColList.size();
		for (int i = 0; i < iNumCols; i++) {
			((Vector) vColList.elementAt(i)).addElement(new_tuple
					.elementAt(i));
		}
		// The row count is read from column 0, since every column grows by one here.
		return getNumberOfTuples();
	}

	/**
	 * This method returns a new table with the same column names and empty
	 * columns.
	 * 
	 * @return XATTable
	 */
	public XATTable cloneSchema() {
		XATTableImp clone = new XATTableImp();
		// The table name is not copied and stays null. Each column starts empty.
		clone.vColNames = (Vector) vColNames.clone();
		for (int i = 0; i < vColList.size(); i++)
			clone.vColList.addElement(new Vector());
		return clone;
	}

	/**
	 * @param vecDis
	 *            Vector
	 * @return Vector
	 */
	public static Vector collectionDistinct(Vector vecDis) {
		Vector retVector = new Vector();
		for (int i = 0; i < vecDis.size(); i++) {
			// Keeps the first occurrence of each element in input order, comparing with equals.
			if (!retVector.contains(vecDis.elementAt(i)))
				retVector.add(vecDis.elementAt(i));
		}
		return retVector;
	}

	/**
	 * This method converts the data of all the tuples (in o) to Node Objects.
	 * If a Vector is passed, this method will be called on the vector recursive.
	 * Any data of other data types, will not be converted.
	 * 
	 * @param o
	 *            Object
	 * @return Object
	 */
	private Object convertToDOM(Object o) {
		if (o instanceof Vector) {
			Vector v = (Vector) o;
			for (int i = 0; i < v.size(); i++) {
				// Vectors are changed in place, so the caller's nested vectors end up holding the
				// converted values.
				v.setElementAt(this.convertToDOM(v.elementAt(i)), i);
			}
			return v;
		} else if (o instanceof String) {
			try {
				// getBytes uses the platform default charset. Each string is parsed into its own
				// new Document. A string that does not parse as XML is returned unchanged.
				byte[] ba = ((String) o).getBytes();
				ByteArrayInputStream bais = new ByteArrayInputStream(ba);
				InputSource is = new InputSource(bais);
				DOMParser parser = new DOMParser();
				// external entities are not resolved
				parser.setFeature(
						"http://xml.org/sax/features/external-general-entities",
						false);
				parser.setFeature(
						"http://xml.org/sax/features/external-parameter-entities",
						false);
				parser.parse(is);
				Document dDocument = parser.getDocument();
				Element e = dDocument.getDocumentElement();
				return e;
			} catch (Exception e) {

				return o;
			}
		}
		return o;
	}

	/**
	 * This method converts the data of all the tuples in o to String Objects.
	 * If a Vector is passed, this method will be called on the vector recursive.
	 * Any data of other data types, will not be converted.
	 * 
	 * @param o
	 *            Object
	 * @return Object
	 */
	private Object convertToString(Object o) {
		if (o instanceof Vector) {
			Vector v = (Vector) o;
			for (int i = 0; i < v.size(); i++) {
				// Converted in place, as in convertToDOM.
				v.setElementAt(this.convertToString(v.elementAt(i)), i);
			}
			return v;
		} else if (o instanceof Element) {
			try {
				Document dDOMTree = ((Element) o).getOwnerDocument();
				OutputFormat format = new OutputFormat(dDOMTree);
				StringWriter stringOut = new StringWriter();
				Serializer serial = new XMLSerializer();
				serial.setOutputFormat(format);
				serial.setOutputCharStream(stringOut);
				DOMSerializer ds = serial.asDOMSerializer();
				ds.serialize((Element) o);
				String s = stringOut.toString();
				// The serializer puts the XML declaration first. Everything up to the first
				// newline is dropped so only the element remains. A result shorter than 5
				// characters throws inside the try, and the original object is returned.
				if (s.substring(0, 5).equals("<?xml")) {
					int i = s.indexOf('\n');
					s = s.substring(i + 1);
				}
				return s;
			} catch (Exception e) {
				return o;
			}
		} else if (o instanceof Attr) {
			// Attributes become their value only, without the name.
			return ((Attr) o).getValue();
		}
		return o;
	}

	/**
	 * This method deletes all the data in the table, the schema of the table
	 * will remain be the same.
	 */
	public void deleteAllTuples() {
		Enumeration e = vColList.elements();
		while (e.hasMoreElements()) {
			try {
				Vector vColumn = (Vector) e.nextElement();
				// Only the values go, so column count and names stay. Entries that are not Vectors
				// are skipped.
				vColumn.setSize(0);
			} catch (ClassCastException e1) {
			}
		}
	}

	/**
	 * This method deletes a column specified by position number, and returns
	 * this column in Vector format.
	 * 
	 * @param position
	 *            int
	 * @return Vector
	 * @throws XATTableOutOfRangeException
	 * @throws XATTableEmptyException
	 */
	public Vector deleteColumn(int position) throws XATTableOutOfRangeException,
			XATTableEmptyException {
		if (vColList.size() == 0) {
			throw new XATTableEmptyException();
		} else {
			Vector vTemp = new Vector();
			if ((position > 0) && (position <= vColList.size())) {
				vTemp = (Vector) vColList.elementAt(position - 1);
				vColList.removeElementAt(position - 1);
				// Name and column are removed at the same index so vColNames and vColList stay
				// aligned.
				vColNames.removeElementAt(position - 1);
				return vTemp;
			} else
				throw new XATTableOutOfRangeException();
		}
	}

	/**
	 * This method deletes a tuple specified by position number and returns this
	 * tuple in Vector format.
	 * 
	 * @param position
	 *            int
	 * @return Vector
	 * @throws XATTableOutOfRangeException
	 * @throws XATTableEmptyException
	 */
	public Vector deleteTuple(int position) throws XATTableOutOfRangeException,
			XATTableEmptyException {
		if (vColList.size() == 0) {
			throw new XATTableEmptyException();
		} else {
			int iNumCols = vColList.size();
			Vector vTemp = new Vector();
			if ((position > 0)
					&& (position <= ((Vector) vColList.elementAt(0)).size())) {
				// The value at the same index is taken from every column, so the returned tuple is
				// in column order and all columns shrink together.
				for (int i = 0; i < iNumCols; i++) {
					vTemp.addElement(((Vector) vColList.elementAt(i))
							.elementAt(position - 1));
					((Vector) vColList.elementAt(i))
							.removeElementAt(position - 1);
				}
				return vTemp;
			} else
				throw new XATTableOutOfRangeException();
		}
	}

	/**
	 * This method converts org.w3c.dom.Element to the string format with
	 * embedded XML tags whichs represent the element node and all of its child
	 * nodes the string returned by this method starts with the element node.
	 * 
	 * @param o
	 *            Element
	 * @return String
	 */
	public static String elementToString(Element o) {
		try {
			Document dDOMTree = o.getOwnerDocument();
			OutputFormat format = new OutputFormat(dDOMTree);
			StringWriter stringOut = new StringWriter();
			Serializer serial = new XMLSerializer();
			serial.setOutputFormat(format);
			serial.setOutputCharStream(stringOut);
			DOMSerializer ds = serial.asDOMSerializer();
			ds.serialize(o);
			String s = stringOut.toString();

			// the serializer starts the string with the xml declaration
			// "<?xml version...", which is not wanted here
			if (s.substring(0, 5).equals("<?xml")) {
				int i = s.indexOf('\n');
				s = s.substring(i + 1);
			}

			return s;
		} catch (Exception e) {
			e.printStackTrace(System.err);
			return o.toString();
		}

	}

	/**
	 * This method returns the list of columns.
	 * 
	 * @return Vector
	 */
	public Vector getColList() {
		// Returns the live internal list. Changes to it change the table.
		return vColList;
	}

	/**
	 * This method returns a copy of the vector which holds the column names of
	 * this table.
	 * 
	 * @return Vector
	 */
	public Vector getColNames() {
		// Shallow copy, so adding to or removing from the returned vector does not rename or drop
		// columns.
		return (Vector) vColNames.clone();
	}

	/**
	 * This method returns the column specified by the position argument.
	 * 
	 * @param position
	 *            int
	 * @return Vector
	 * @throws XATTableOutOfRangeException
	 */
	public Vector getColumn(int position) throws XATTableOutOfRangeException {
		if ((position > 0) && (position <= vColList.size())) {
			// The live column vector is returned, not a copy.
			Vector vTemp = (Vector) vColList.elementAt(position - 1);
			return vTemp;
		} else {
			throw new XATTableOutOfRangeException();
		}
	}

	/**
	 * This method returns the Column Name for a specific column at column
	 * position (position).
	 * 
	 * @param position
	 *            int
	 * @throws XATTableOutOfRangeException
	 * @return String
	 */
	public String getColumnName(int position)
			throws XATTableOutOfRangeException {
		if (position > vColNames.size())
			throw new XATTableOutOfRangeException();
		return (String) vColNames.elementAt(position - 1);
	}

	/**
	 * This method returns the column position by give the column name.
	 * 
	 * @param column_name
	 *            String
	 * @throws XATTableColumnNoExistException
	 * @return int
	 */
	public int getColumnPosition(String column_name)
			throws XATTableColumnNoExistException {
		for (int i = 0; i < vColNames.size(); i++) {
			// The match ignores case and the first match wins. A null column_name throws
			// NullPointerException.
			if (column_name.toUpperCase().equals(
					((String) vColNames.elementAt(i)).toUpperCase()))
				return i + 1;

		}
		throw new XATTableColumnNoExistException();
	}

	/**
	 * This method returns the common column names
	 * 
	 * @param tab2
	 *            XATTable
	 * @return Vector
	 */
	public Vector getCommonColumnNames(XATTable tab2) {
		int iColumnCount = this.getNumberOfColumns();
		Vector outColNames = this.getColNames();
		int inColumns = tab2.getNumberOfColumns();
		Vector inColNames = tab2.getColNames();
		Vector comColNames = new Vector();
		for (int l = 0; l < inColumns; l++) {
			for (int m = 0; m < iColumnCount; m++) {
				// Order follows tab2's columns, and each common name is listed once even if
				// duplicated.
				if (inColNames.elementAt(l)
						.equals(outColNames.elementAt(m))) {
					if (comColNames.indexOf(outColNames.elementAt(m)) < 0) {
						comColNames.add(outColNames.elementAt(m));
					}
				}
			}
		}
		return comColNames;
	}

	/**
	 * This method returns the table name. By default this name is set to
	 * <code>null</code>.
	 * 
	 * @return String
	 */
	public String getName() {
		return sTableName;
	}

	/**
	 * This method returns the number of columns in this table.
	 * 
	 * @return int
	 */
	public int getNumberOfColumns() {
		return vColList.size();
	}

	/**
	 * This method returns the number of rows in this table.
	 * 
	 * @return int
	 */
	public int getNumberOfTuples() {
		if (vColList.size() > 0) {
			// All columns are kept the same length, so column 0 gives the row count.
			return ((Vector) vColList.elementAt(0)).size();
		}
		return 0;
	}

	/**
	 * This method returns the row list
	 * 
	 * @return Vector
	 */
	public Vector getRowList() {
		Vector result = new Vector();
		try {
			// Each row is a new vector of the current values. On an exception the rows built so
			// far are returned.
			for (int i = 1; i <= getNumberOfTuples(); i++) {
				result.addElement(this.getTuple(i));
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * This method returns the tuple specified by the position argument.
	 * 
	 * @param position
	 *            int
	 * @return Vector
	 * @throws XATTableEmptyException
	 * @throws XATTableOutOfRangeException
	 */
	public Vector getTuple(int position) throws XATTableEmptyException,
			XATTableOutOfRangeException {
		if (vColList.size() == 0) {
			throw new XATTableEmptyException();
		} else {
			Vector vTuple = new Vector();
			int iNumCols = vColList.size();
			if ((position > 0)
					&& (position <= ((Vector) vColList.elementAt(0)).size())) {
				for (int i = 0; i < iNumCols; i++) {
					vTuple.addElement(((Vector) vColList.elementAt(i))
							.elementAt(position - 1));
				}
				return vTuple;
			} else
				throw new XATTableOutOfRangeException();
		}
	}

	/**
	 * This method returns the un-common column names
	 * 
	 * @param tab2
	 *            XATTable
	 * @return Vector
	 */
	public Vector getUnCommonColumnNames(XATTable tab2) {
		int iColumnCount = this.getNumberOfColumns();

		Vector outColNames = this.getColNames();
		int inColumns = tab2.getNumberOfColumns();
		Vector inColNames = tab2.getColNames();
		Vector comColNames = new Vector();
		for (int l = 0; l < iColumnCount; l++) {
			// Symmetric difference: names of this table missing in tab2, then names of tab2
			// missing in this table. Example: [A, B] and [B, C] give [A, C].
			if (inColNames.indexOf(outColNames.elementAt(l)) < 0) {
				comColNames.add(outColNames.elementAt(l));
			}
		}
		for (int l = 0; l < inColumns; l++) {
			if (outColNames.indexOf(inColNames.elementAt(l)) < 0) {
				comColNames.add(inColNames.elementAt(l));
			}

		}
		return comColNames;
	}

	/**
	 * This method returns the value at row(tuple_position) and column
	 * (column_position)
	 * 
	 * @param column_position
	 *            int
	 * @param tuple_position
	 *            int
	 * @exception XATTableOutOfRangeException
	 * @exception XATTableEmptyException
	 * @return XATValue
	 */
	public XATValue getValue(int column_position, int tuple_position)
			throws XATTableEmptyException, XATTableOutOfRangeException {
		if (vColList.size() == 0) {
			throw new XATTableEmptyException();
		} else {
			if ((column_position > 0) && (column_position <= vColList.size())) {
				if ((tuple_position > 0)
						&& (tuple_position <= ((Vector) vColList.elementAt(0))
								.size())) {
					// Both positions are 1-based. The row range is checked against column 0.
					return (XATValue) ((Vector) vColList
							.elementAt(column_position - 1))
							.elementAt(tuple_position - 1);
				} else
					throw new XATTableOutOfRangeException();
			} else
				throw new XATTableOutOfRangeException();
		}
	}

	/**
	 * This method inserts the Vector as a new column at a specific position of
	 * the column list in this table and returns the number of columns after
	 * the inserted one.
	 * 
	 * @param position
	 *            int
	 * @param sName
	 *            String
	 * @param new_column
	 *            Vector
	 * @throws XATTableOutOfRangeException
	 * @throws XATTableTupleNoMatchException
	 * @return int
	 */
	public int insertColumn(int position, String sName, Vector new_column)
			throws XATTableOutOfRangeException, XATTableTupleNoMatchException {
		this.validate(new_column);
		if ((position > 0) && (position <= vColList.size())) {
			if (new_column.size() != ((Vector) vColList.elementAt(0)).size())
				throw new XATTableTupleNoMatchException();
			// The given vector itself is stored, without a copy. The position must name an
			// existing column, so this cannot insert into an empty table or after the last column.
			vColList.insertElementAt(new_column, position - 1);
			vColNames.insertElementAt(sName, position - 1);
			// Number of columns after the inserted one. Example: 4 columns after inserting at
			// position 2 gives 2.
			return (vColList.size() - position);
		} else {
			throw new XATTableOutOfRangeException();
		}
	}

	/**
	 * This method inserts the Vector at a specific position of this table. It
	 * returns the number of tuples after the insertion minus the position.
	 * 
	 * @param position
	 *            int
	 * @param ntuple
	 *            Vector
	 * @return int
	 * @throws XATTableOutOfRangeException
	 * @throws XATTableSchemaNoMatchException
	 */
	public int insertTuple(int position, Vector ntuple)
			throws XATTableOutOfRangeException, XATTableSchemaNoMatchException {
		this.validate(ntuple);
		Vector new_tuple = (Vector) ntuple.clone();

		if (new_tuple.size() != vColList.size())
			throw new XATTableSchemaNoMatchException();

		int iNumCols = vColList.size();
		// this is for an empty table
		if (position == 1 && getNumberOfTuples() == 0) {
			this.appendTuple(new_tuple);
		} else {

			if ((position > 0)
					&& (position <= ((Vector) vColList.elementAt(0)).size())) {
				for (int i = 0; i < iNumCols; i++) {
					((Vector) vColList.elementAt(i)).insertElementAt(
							new_tuple.elementAt(i), position - 1);
				}
			} else
				throw new XATTableOutOfRangeException();

		}
		// Rows after the inserted one. Example: 5 rows after inserting at 2 gives 3.
		return (((Vector) vColList.elementAt(0)).size() - position);

	}

	/**
	 * This method tests if debug mode is enabled or not by checking the
	 * system property <TT>DEBUG_XATTableImp</TT>.
	 * 
	 * @return boolean
	 */
	public static boolean isDebug() {
		// Read on every call. Any value set for the property turns debug output on.
		if (System.getProperty("DEBUG_XATTableImp") != null)
			return true;
		return false;
	}

	/**
	 * This method merges the column names of this table and of tab2. The
	 * names common to both tables come first, followed by the remaining names.
	 * 
	 * @param tab2
	 *            XATTable
	 * @return Vector
	 */
	public Vector mergeColumnNames(XATTable tab2) {

		int iColumnCount = this.getNumberOfColumns();
		int iTupleCount = this.getNumberOfTuples();

		Vector outColNames = this.getColNames();
		int inColumns = tab2.getNumberOfColumns();
		Vector inColNames = tab2.getColNames();
		int iTuples2 = tab2.getNumberOfTuples();
		Vector comColNames = new Vector();

		Vector fColNames = new Vector();
		// Each name of tab2 is compared with every name of this table. Names that differ are
		// collected once in fColNames, matches once in comColNames, and the tab2 name itself is
		// then added if it is not yet present.
		for (int l = 0; l < inColumns; l++) {
			for (int m = 0; m < iColumnCount; m++) {// 0 based
				if (inColNames.elementAt(l).equals(outColNames.elementAt(m))) {
					if (comColNames.indexOf(outColNames.elementAt(m)) < 0) {

						comColNames.add(outColNames.elementAt(m));
					}
				} else {
					// no common

					if (fColNames.indexOf(outColNames.elementAt(m)) < 0) {

						fColNames.add(outColNames.elementAt(m));
					}

				}
			}

			if (fColNames.indexOf(inColNames.elementAt(l)) < 0) {

				fColNames.add(inColNames.elementAt(l));
			}
		}
		int newSize = fColNames.size();
		// Common names are moved to the front in their own order, so a join sees the shared
		// columns first. Example: this has [A, B, C] and tab2 has [B, D]; the loop builds
		// fColNames [A, C, B, D] and comColNames [B], removal leaves [A, C, D], and the result is
		// [B, A, C, D].
		for (int k = 0; k < comColNames.size(); k++) {
			for (int l = 0; l < newSize; l++) {
				if (comColNames.elementAt(k).equals(fColNames.elementAt(l))) {
					// Removing shifts the later names left, so newSize shrinks and l steps back to
					// recheck the same index.
					fColNames.removeElementAt(l);
					newSize--;
					l--;
				}

			}

		}

		if (comColNames.size() != 0) {
			for (int k = 0; k < comColNames.size(); k++) {
				if (k < newSize) {
					fColNames.insertElementAt(comColNames.elementAt(k), k);
				} else {
					fColNames.add(comColNames.elementAt(k));
				}
			}
			return fColNames;
		}

		return fColNames;

	}

	/**
	 * This method moves a column specified by from_position to a new position
	 * specified by to_position.
	 * 
	 * @param from_position
	 *            int
	 * @exception XATTableOutOfRangeException
	 * @exception XATTableEmptyException
	 * @param to_position
	 *            int
	 */
	public void moveColumn(int from_position, int to_position)
			throws XATTableOutOfRangeException, XATTableEmptyException {
		try {
			String sColName = getColumnName(from_position);
			// to_position is counted among the columns left after removal. The name is read first
			// because deleteColumn drops it.
			Vector vTemp = new Vector(deleteColumn(from_position));
			if (to_position == vColList.size() + 1)
				appendColumn(sColName, vTemp);
			else
				insertColumn(to_position, sColName, vTemp);
		} catch (XATTableOutOfRangeException e) {
			throw e;
		} catch (XATTableEmptyException e) {
			throw e;
		} catch (XATTableTupleNoMatchException e) {
			// This should never happen.
		}
	}

	/**
	 * This method moves a tuple specified by from_position to a new position
	 * specified by to_position.
	 * 
	 * @param from_position
	 *            int
	 * @param to_position
	 *            int
	 */
	public void moveTuple(int from_position, int to_position)
			throws XATTableOutOfRangeException, XATTableEmptyException {
		try {
			// to_position is counted in the table after the tuple has been removed.
			Vector vTemp = this.deleteTuple(from_position);
			if (to_position == getNumberOfTuples() + 1)
				this.appendTuple(vTemp);
			else
				this.insertTuple(to_position, vTemp);
		} catch (XATTableOutOfRangeException e) {
			throw e;
		} catch (XATTableEmptyException e) {
			throw e;
		} catch (XATTableSchemaNoMatchException e) {
			// This should never happen.
		}
	}

	/**
	 * This method prints all the data of this table into stdout.
	 */
	public void print() {

		if (vColList.size() > 0) {
			int iNumCols = vColList.size();
			int iNumTuples = ((Vector) vColList.elementAt(0)).size();
			for (int j = 0; j < iNumTuples; j++) {
				for (int k = 0; k < iNumCols; k++) {
					System.out
							.print(((Vector) vColList
									.elementAt(k)).elementAt(j)
									+ "             ");
				}
				System.out.println("");
			}
		}
	}

	/**
	 * This method set a new column name for a specific column at the column
	 * position specified by position parameter.
	 * 
	 * @param newName
	 *            String
	 * @param position
	 *            int
	 * @throws XATTableOutOfRangeException
	 */
	public void setColumnName(String newName, int position)
			throws XATTableOutOfRangeException {
		if (vColNames.size() >= position && position > 0) {
			vColNames.setElementAt(newName, position - 1);
		} else
			throw new XATTableOutOfRangeException();
	}

	/**
	 * This method set a new table name, and returns the original name.
	 * 
	 * @param newName
	 *            String
	 * @return String
	 */
	public String setName(String newName) {
		// Returns the previous name, which may be null.
		String sTemp = sTableName;
		sTableName = newName;
		return sTemp;
	}

	/**
	 * This method converts the contents of the table into the string format.
	 * The default is using "|" to separate each cell of the table.
	 * 
	 * @return String
	 */
	public String toString() {
		int iNumCols = vColList.size();
		int iNumTuples = this.getNumberOfTuples();
		StringBuffer sOutput = new StringBuffer();
		Vector vRow = new Vector();
		String sAddToOutput = "";

		sOutput.append("Table Name: " + sTableName + "\n");
		for (int n = 1; n <= iNumCols; n++) {
			try {
				// Columns are written last to first, and row values below are reversed the same
				// way so they line up. Example: columns A, B, C give the header "Column(C) |
				// Column(B) | Column(A) | ".
				sOutput.append("Column(" + getColumnName(iNumCols - n + 1)
						+ ") | ");
			} catch (XATTableOutOfRangeException oe) {
			}
		}
		sOutput.append("\n");

		try {
			for (int i = 1; i <= iNumTuples; i++) {
				vRow = getTuple(i);
				for (int j = 0; j < iNumCols; j++) {
					sOutput.append(vRow.elementAt(iNumCols - j - 1) + " | ");
				}
				sOutput.append("\n");
			}
		} catch (XATTableOutOfRangeException oe) {
			// should never happen
		} catch (XATTableEmptyException ee) {
			// this should not happen!
		}

		return sOutput.toString();

	}

	/**
	 * This method updates the column at column position.
	 * 
	 * @param position
	 *            int
	 * @param new_column
	 *            Vector
	 * @return Vector
	 * @throws XATTableOutOfRangeException
	 * @throws XATTableEmptyException
	 * @throws XATTableTupleNoMatchException
	 */
	public Vector updateColumn(int position, Vector new_column)
			throws XATTableOutOfRangeException, XATTableEmptyException,
			XATTableTupleNoMatchException {
		this.validate(new_column);
		if (vColList.size() == 0) {
			throw new XATTableEmptyException();
		} else {
			// If new_column != tuple number of current table throw to exception
			if (new_column.size() != ((Vector) vColList.elementAt(0)).size())
				throw new XATTableTupleNoMatchException();

			Vector vTempCol = new Vector();
			if ((position > 0) && (position <= vColList.size())) {
				vTempCol = (Vector) vColList.elementAt(position - 1);
				vColList.setElementAt(new_column, position - 1);
				return vTempCol;
			} else
				throw new XATTableOutOfRangeException();
		}

	}

	/**
	 * This method updates a tuple at tuple position with new values.
	 * 
	 * @param position
	 *            int
	 * @param new_tuple
	 *            Vector
	 * @return Vector
	 * @throws XATTableOutOfRangeException
	 * @throws XATTableEmptyException
	 * @throws XATTableSchemaNoMatchException
	 */
	public Vector updateTuple(int position, Vector new_tuple)
			throws XATTableOutOfRangeException, XATTableEmptyException,
			XATTableSchemaNoMatchException {
		this.validate(new_tuple);
		if (vColList.size() == 0) {
			throw new XATTableEmptyException();
		} else {
			// Tuple values are written by column index, and the replaced values are returned in
			// column order.
			if (new_tuple.size() != vColList.size())
				throw new XATTableSchemaNoMatchException();
			Vector vTempTuple = new Vector();
			int iNumCols = vColList.size();
			if ((position > 0)
					&& (position <= ((Vector) vColList.elementAt(0)).size())) {
				for (int i = 0; i < iNumCols; i++) {
					vTempTuple.addElement(((Vector) vColList.elementAt(i))
							.elementAt(position - 1));
					((Vector) vColList.elementAt(i)).setElementAt(new_tuple
							.elementAt(i), position - 1);
				}
				return vTempTuple;
			} else
				throw new XATTableOutOfRangeException();
		}
	}

	/**
	 * This method updates a value at row(tuple_position) and column
	 * (column_position)
	 * 
	 * @param column_position
	 *            int
	 * @param tuple_position
	 *            int
	 * @param new_value
	 *            XATDataValue
	 * @throws XATTableOutOfRangeException
	 * @throws XATTableEmptyException
	 * @return XATValue
	 */
	public XATValue updateValue(int column_position, int tuple_position,
			XATDataValue new_value) throws XATTableOutOfRangeException,
			XATTableEmptyException {
		if (vColList.size() == 0) {
			throw new XATTableEmptyException();
		} else {
			if ((column_position > 0) && (column_position <= vColList.size())) {
				if ((tuple_position > 0)
						&& (tuple_position <= ((Vector) vColList.elementAt(0))
								.size())) {
					// The old value is returned and the new one is stored in its place.
					XATValue oTempRet = (XATValue) ((Vector) vColList
							.elementAt(column_position - 1))
							.elementAt(tuple_position - 1);
					((Vector) vColList.elementAt(column_position - 1))
							.setElementAt(new_value, tuple_position - 1);
					return oTempRet;

				} else
					throw new XATTableOutOfRangeException();
			} else
				throw new XATTableOutOfRangeException();
		}

	}

	/**
	 * This method updates a value at row(tuple_position) and column
	 * (column_position)
	 * 
	 * @param column_position
	 *            int
	 * @param tuple_position
	 *            int
	 * @param new_value
	 *            XATValue
	 * @throws XATTableOutOfRangeException
	 * @throws XATTableEmptyException
	 * @return XATValue
	 */
	public XATValue updateValue(int column_position, int tuple_position,
			XATValue new_value) throws XATTableOutOfRangeException,
			XATTableEmptyException {
		if (vColList.size() == 0) {
			throw new XATTableEmptyException();
		} else {
			if ((column_position > 0) && (column_position <= vColList.size())) {
				if ((tuple_position > 0)
						&& (tuple_position <= ((Vector) vColList.elementAt(0))
								.size())) {
					// Same as the XATDataValue overload. Positions are 1-based and the old value
					// is returned.
					XATValue oTempRet = (XATValue) ((Vector) vColList
							.elementAt(column_position - 1))
							.elementAt(tuple_position - 1);
					((Vector) vColList.elementAt(column_position - 1))
							.setElementAt(new_value, tuple_position - 1);
					return oTempRet;
				} else
					throw new XATTableOutOfRangeException();
			} else
				throw new XATTableOutOfRangeException();
		}
	}

	/**
	 * This method checks if all the object contained in vec are XATDataValue,
	 * if not, an XATTableException will be thrown. If vec is a null or an empty
	 * vector, then return without checking.
	 * 
	 * @param vec
	 *            Vector
	 */
	void validate(Vector vec) {
		if (vec == null)
			return;

		if (vec.size() == 0)
			return;

		try {
			// toArray with a typed array throws ArrayStoreException as soon as an element is not
			// an XATDataValue. The array is never used; building it is the check. Null elements
			// pass. XATTableException is not declared, so it must be unchecked.
			XATDataValue[] values = (XATDataValue[]) vec
					.toArray(new XATDataValue[0]);
		} catch (ArrayStoreException ase) {
			throw new XATTableException(
					"One of the values you want to put into the XATTable is not of type XATDataValue!");
		}
	}
}
