package edu.wpi.cs.dsrg.xmldb.xat.common.xatnode;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.LightWeightQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObjectImp;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.xerces.dom.DocumentFragmentImpl;
import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.DOMSerializer;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.Serializer;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/** 
 * An implementation of XATDataValue.
 * Implements Serializable for java.io.
 * Holds either a single value or an ordered collection of values.
 */
public class XATDataValueImp extends XATQueryObjectImp implements XATDataValue, Serializable {


	/**
	 * An ordered collection of XATDataValue's (if any)
	 */
	protected Vector collection = new Vector();

	/**
	 * The value for this class
	 */
	protected Object value = null;

	/**
	 * Constructor
	 */
	public XATDataValueImp() {

	}

	/**
	 * Constructor with a value included. Adds value to the object.
	 */
	public XATDataValueImp(Object obj) {
		this();

		if(obj instanceof Vector)
		{
			add(obj);
		}
		else if(obj instanceof XATDataValue) {
			// Both objects then share the same collection Vector, so adding to one shows in the
			// other. The argument must be an XATDataValueImp for these casts to succeed.
			collection = ((XATDataValueImp)obj).collection;
			value = ((XATDataValueImp)obj).value;

		}
		else {
			value = obj;
		}
	}

	/**
	 * Adds a datavalue to the collection
	 *
	 * @param obj - value to be added
	 * @pre - this is not null
	 */
	public void add(Object obj) {
		if (obj == null) {
			return;
		}

		// Once anything is added, the object becomes a collection. A held single value moves to
		// the front so the insertion order is kept.
		if (value != null) {
			collection.add(value);
			value = null;
		}
		// Each element goes back through add, so nested Vectors are flattened to any depth.
		if (obj instanceof Vector) {
			Vector vec = (Vector) obj;
			for (int i = 0; i < vec.size(); i++) {
				add(vec.elementAt(i));
			}
			return;
		}
		if (obj instanceof XATDataValueImp) {
			// A single-valued argument is added as itself. A collection argument contributes its
			// members, not itself.
			collection.addAll(((XATDataValue) obj).convertToCollection());
		} else {
			collection.add(new XATDataValueImp(obj));
		}
	}



	/**
	 * Converts this to a Boolean.
	 *
	 * @return true if this equals "true", ignoring case
	 */
	public Boolean convertToBoolean() {
		// This compares the whole toString text, with collection members joined without
		// separators. A collection whose text is "true" also yields TRUE.
		if ("TRUE".equals(this.toString().toUpperCase())) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	/**
	 * Converts to a collection of XATDataValue
	 *
	 * @return vector of XATDataValue
	 */
	public Vector convertToCollection() {
		// A single value gets a fresh one-element Vector. A collection returns the internal Vector
		// itself, so changes by the caller change this object.
		if (value != null) {
			Vector tempCollection = new Vector();
			tempCollection.addElement(this);
			return tempCollection;
		}
		return collection;
	}

	/**
	 * Converts this to a Node.
	 *
	 * @return a node
	 * @pre - this is not null, and this contains only one XML node
	 */
	public Node convertToDOM() {
		if (value != null) {
			return (Node) convertToDOM(value);
		}

		// This converts a copy of the collection, so the collection itself keeps its values.
		Vector result = (Vector) convertToDOM(new Vector(collection));
		if (result != null) {
			// A single node is returned bare. An empty collection gives an empty fragment from the
			// loop below.
			if (result.size() == 1) {
				return (Node) result.elementAt(0);
			}

			Document doc = new DocumentImpl();
			DocumentFragment fragment = doc.createDocumentFragment();
			for (int i = 0; i < result.size(); i++) {
				fragment.appendChild(doc.importNode((Node) result.elementAt(i), true));
			}
			return fragment;
		}
		return new DocumentFragmentImpl();
	}

	/**
	 * Convert this to a Node.
	 *
	 * @param obj - the object to convert
	 * @return org.w3c.dom.Node
	 */
	protected Object convertToDOM(Object obj) {
		if (obj instanceof Vector) {
			Vector v = (Vector) obj;
			for (int i = 0; i < v.size(); i++) {
				v.setElementAt(convertToDOM(v.elementAt(i)), i);
			}
			return v;
		}
		if (obj instanceof XATDataValue) {
			return convertToDOM(((XATDataValue) obj).convertToDOM());
		}
		if (obj instanceof String) {
			InputSource is = new InputSource(new StringReader((String) obj));
			DOMParser parser = new DOMParser();
			try {
				// Do not resolve external entities or DTDs
				parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
				parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				parser.parse(is);
			} catch (IOException ioe) {
				throw new IllegalArgumentException("Value could not be read as XML: " + ioe.getMessage());
			} catch (SAXException sae) {
				throw new IllegalArgumentException("Value is not well-formed XML: " + sae.getMessage());
			}
			Document dDocument = parser.getDocument();
			// The string must be well-formed XML, and only its root element is returned.
			return dDocument.getDocumentElement();
		}
		if (obj instanceof Node) {
			return obj;
		}
		return obj;
	}

	/**
	 * Converts string to a double, or possibly throws a NumberFormatException
	 *
	 * @return Double
	 */
	public Double convertToDouble() {
		if (value != null) {
			if (value instanceof Number) {
				// Number values convert directly, for example Long 3 gives 3.0.
				return new Double(((Number) value).doubleValue());
			}
			// A lone "-" is read as zero.
			if (value.toString().equals("-")) {
				return new Double(0);
			}
			return new Double(value.toString());
		} else if (collection.size() == 1) {
			return ((XATDataValue) collection.elementAt(0)).convertToDouble();
		}
		throw new NumberFormatException();
	}

	/**
	 * Converts string to a Long, or possibly throws a NumberFormatException
	 *
	 * @return Long
	 */
	public Long convertToLong() {
		if (value != null) {
			if (value instanceof Number) {
				// Fractions are truncated, so Double 3.9 gives 3. A string such as "3.5" throws
				// NumberFormatException.
				return new Long(((Number) value).longValue());
			}
			if (value.toString().equals("-")) {
				return new Long(0);
			}
			return new Long(value.toString());
		} else if (collection.size() == 1) {
			return ((XATDataValue) collection.elementAt(0)).convertToLong();
		}
		throw new NumberFormatException();
	}

	/**
	 * Converts to String.
	 *
	 * @return the String representation of this object
	 */
	public String convertToString() {
		Vector result = new Vector();
		if (isCollection()) {
			// This replaces the collection elements with their string forms in place.
			result = (Vector) convertToString(collection);
		} else {
			if (isNode() || value instanceof Attr) {
				result.addElement(convertToString(value));
			} else {
				// Plain values use toString with no XML serialization.
				return value.toString();
			}
		}

		String toReturn = new String();
		if (result.size() > 0) {
			// Items are joined by single spaces, so "a", "b", "c" gives "a b c". An empty
			// collection gives "".
			for (int i = 0; i < result.size() - 1; i++) {
				toReturn += result.elementAt(i) + " ";
			}
			toReturn += result.elementAt(result.size() - 1).toString();
			return toReturn;
		}
		return toReturn;
	}

	/**
	 * Converts the object to a String.
	 *
	 * @return the String representation of the object
	 */
	protected Object convertToString(Object obj) {

		if (obj instanceof String) {
			return obj;
		}
		if (obj instanceof Vector) {
			Vector v = (Vector) obj;
			for (int i = 0; i < v.size(); i++) {
				v.setElementAt(convertToString(v.elementAt(i)), i);
			}
			return v;
		}
		if (obj instanceof Attr) {
			// An attribute yields only its value, not name="value".
			return ((Attr) obj).getValue();
		}
		if (obj instanceof Node) {
			if (!(obj instanceof Element)) {
				// Text and other non-element nodes yield their node value.
				String nodeValue = ((Node) obj).getNodeValue();
				return nodeValue == null ? "" : nodeValue;
			}
			Document dDOMTree = ((Node)obj).getOwnerDocument();
			OutputFormat format = new OutputFormat(dDOMTree);
			StringWriter stringOut = new StringWriter();
			Serializer serial = new XMLSerializer();
			serial.setOutputFormat(format);
			serial.setOutputCharStream(stringOut);
			try {
				DOMSerializer ds = serial.asDOMSerializer();
				// Any node other than an Attr must be an Element here.
				ds.serialize((Element) obj);

			} catch (IOException ioe) {
				ioe.printStackTrace(System.err);
			}
			String s = stringOut.toString();
			// This drops the XML declaration line, so "<?xml ...?>\n<a/>" gives "<a/>".
			if (s.substring(0, 5).equals("<?xml")) {
				int i = s.indexOf('\n');
				s = s.substring(i + 1);
			}
			return s;
		}
		return obj;
	}


	/**
	 * Gets this object's id, which is the hashcode of this object.
	 */
	public String getId() {
		// The id is the hash code in decimal, so distinct objects can share an id.
		return new String(this.hashCode() + "");
	}

	/**
	 * Returns the main value for this object.
	 * It may be a basic value such as a String, Double, Long, etc
	 * or it may be a Node
	 *
	 * @return the main value for this object, or null
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * Returns true if this is a collection, for example if the
	 * value is empty or has already been added.
	 *
	 * @return true if this is a collection
	 */
	public boolean isCollection() {
		// An empty object counts as a collection.
		if (value != null) { return false; }
		return true;
	}

	/**
	 * Returns true if this value is a Node.
	 */
	public boolean isNode() {
		if (value != null && value instanceof Node) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true if this is a java.lang.Integer or java.lang.Long value
	 */
	public boolean isLong() {
		if (value instanceof Long

				|| value instanceof Integer) {

			return true;
		}
		return false;
	}

	/**
	 * Returns true if this is a Double or Float value
	 */
	public boolean isDouble() {
		if (value instanceof Double || value instanceof Float) {
			return true;
		}
		return false;
	}


	/**
	 * Removes duplicates within this collection object.
	 * Does nothing if this is not a collection.
	 *
	 * @pre - value == null pre - this is non-empty
	 */
	public void removeDuplicates() {
		if (!isCollection()) {
			return;
		}

		//If only one item, there are no duplicates
		if (collection.size() == 1) {
			return;
		}

		Hashtable index = new Hashtable();
		XATDataValue obj;

		for (int i = 0; i < collection.size(); i++) {
			obj = (XATDataValue) collection.elementAt(i);

			// Duplicates are judged by toString text. The first occurrence is kept and the order
			// is preserved.
			if (index.get(obj.toString()) != null) {
				collection.removeElementAt(i);
				i--; //Stay at this index, since the following elements shifted down
			} else {
				//not seen before
				index.put(obj.toString(), obj);
			}
		}
	}


	/**
	 * Returns the String representation of this object
	 *
	 * @return String conversion
	 */
	public String toString() {
		if (value != null) {
			return toXML(value);
		}
		return toXML(collection);
	}

	/**
	 * Converts this object to a System.out-friendly format.
	 *
	 * @return the System.out-friendly representation of this object
	 */
	public String toXML() {
		// Only the single value is rendered, so a collection yields "" here.
		return toXML(value);
	}

	/**
	 * Converts this object to a System.out-friendly format.
	 *
	 * @param obj to be converted to a XML representation
	 * @return the System.out-friendly Vector representation of this object
	 */
	public String toXML(Object obj) {
		if (obj == null) {
			return "";
		}
		if (obj instanceof Vector) {
			StringBuffer sb = new StringBuffer();
			for (Enumeration e = ((Vector) obj).elements(); e.hasMoreElements();) {
				// Items are concatenated with no separator, unlike convertToString.
				sb.append(toXML(e.nextElement()));
			}
			return sb.toString();
		}
		if (obj instanceof Element)
		{
			try{
				Document dDomTree = ((Element)obj).getOwnerDocument();
				OutputFormat format = new OutputFormat(dDomTree);
				StringWriter stringOut = new StringWriter();
				Serializer serial = new XMLSerializer();
				serial.setOutputFormat(format);
				serial.setOutputCharStream(stringOut);
				DOMSerializer ds = serial.asDOMSerializer();
	            ds.serialize((Element)obj);
				String s = stringOut.toString();
				if (s.substring(0, 5).equals("<?xml")) {
					int i = s.indexOf('\n');
					s= s.substring(i+1);
				}
				return s;
			}catch(IOException e){
				// A serialization failure yields an empty string.
				e.printStackTrace();
				return "";
			}
		}
		// Attributes and other non-Element nodes fall back to their own toString.
		return obj.toString();
	}

	/**
	 * Returns the LightWeightQueryObject that is associated with this Query Object.
	 *
	 * @return a LightWeightQueryObject associated with this object.
	 */
	public LightWeightQueryObject getLightWeightQueryObject() {
		// The ID field is the interface class, and the classname is the specific
		// implementation class name
		return new LightWeightQueryObject("XATDataValue", this.getClass().getName(), true);
	}
}
