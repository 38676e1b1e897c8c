package edu.wpi.cs.dsrg.xmldb.xat.component.storagemanager;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Vector;

/**
 * To assist the process of record creation
 * 
 * <pre>
 * 
 *Create the Symbol entry Tree.
 * 
 *                           The Root
 *                      /            \             
 *                    A               Vector
 *           /        |   \      /    |     \
 *        Int        A    bool  Int Int    Int
 *            /  |   \
 *        Int   Int   Int
 * 
 * At every element of the type the Symbol Entry has a read, write method
 * 
 * 
 * 
 * </pre>
 * 
 */
public class MetaInformation
{

	protected SymbolEntry root;

	/**
	 * To obtain the meta information, t which is the root object has all the
	 * details with the help of a helper function the Symbol table SymbolEntry tree
	 * is built
	 * 
	 * @param t
	 * @param varName -
	 *            is the variable name.
	 */
	protected MetaInformation(Object t, String varName)
	{

		root = makeSymbolTree(t, varName);

	}

	/**
	 * The helper function where a recursive call reads each and every
	 * declaration in the Class having the String as well as the the
	 * write(), read() methods.
	 * 
	 * @param t -
	 *            the Source object
	 * @param varName -
	 *            the variable Name
	 * @return the SymbolEntry root that has the String and the methods
	 */
	public SymbolEntry makeSymbolTree(Object t, String varName)
	{
		// se stays null for a class whose fields are all null.
		SymbolEntry se = null;
		Class theClass = t.getClass();

		if (isSimpleType(t))
		{
			se = makeNewSymbolEntry(t, theClass.getName(), varName);
		}
		else if (isComplexType(t) == false)
		{
			ComplexSymbolEntry cse = new ClassSymbolEntry(t, theClass.getName(), varName);
			// getDeclaredFields gives only this class's own fields, static ones skipped below, and none
			// from superclasses. Read and write both follow this one tree's order, so records must
			// be read by a tree built the same way.
			Field[] fields = theClass.getDeclaredFields();
			for (int i = 0; i < fields.length; i++)
			{
				if (Modifier.isStatic(fields[i].getModifiers()))
				{
					continue;
				}
				// Lets private fields be read.
				fields[i].setAccessible(true);
				Object obj = null;

				try
				{
					obj = fields[i].get(t);
					// Null fields get no child, so the layout reflects which fields were non-null
					// in the dummy instance.
					if (obj != null)
					{
						cse.addChild(makeSymbolTree(obj, fields[i].getName()));
						se = cse;
					}
				}
				catch (IllegalArgumentException e)
				{
					e.printStackTrace();
				}
				catch (IllegalAccessException e)
				{
					e.printStackTrace();
				}

			}

		}
		else if (isComplexType(t) == true)
		{

			ComplexSymbolEntry cse = null;
			if (theClass.isArray())
			{
				cse = (ComplexSymbolEntry) makeNewArraySymbolEntry(t, theClass, varName);
				// Array.get also reads primitive arrays, giving each element boxed (a long as a
				// Long).
				for (int i = 0; i < Array.getLength(t); i++)
				{
					// Children are named in the form name[i], such as cells[0]. The number of
					// children equals the dummy's element count, and reading later uses that
					// count.
					cse.addChild(makeSymbolTree(Array.get(t, i), varName + "[" + i + "]"));
				}
				se = cse;
			}

			if (t instanceof Vector)
			{
				Vector v = (Vector) t;
				cse = new VectorSymbolEntry(t, theClass.getName(), varName);
				for (int i = 0; i < v.size(); i++)
				{
					cse.addChild(makeSymbolTree(v.get(i), varName + "[" + i + "]"));
				}
				se = cse;
			}
			if (t instanceof ArrayList)
			{
				ArrayList al = (ArrayList) t;
				cse = new ArrayListSymbolEntry(t, theClass.getName(), varName);
				for (int i = 0; i < al.size(); i++)
				{
					cse.addChild(makeSymbolTree(al.get(i), varName + "[" + i + "]"));
				}
				se = cse;
			}
		}
		return se;
	}

	public void finalize()
	{
	}

	/**
	 * Determines whether the inputed type is one of the following types
	 * 
	 * <pre>
	 *  - String
	 *  - Integer
	 *  - Float 
	 *  - Long
	 *  - Boolean
	 *  - Double
	 *  - Character
	 *  
	 * </pre>
	 * 
	 * @param t
	 * @return true if t is one of these types
	 */
	public boolean isSimpleType(Object t)
	{
		if (t instanceof String)
		{
			return true;
		}
		if (t instanceof Integer)
		{
			return true;
		}
		if (t instanceof Float)
		{
			return true;
		}
		if (t instanceof Long)
		{
			return true;
		}
		if (t instanceof Boolean)
		{
			return true;
		}
		if (t instanceof Double)
		{
			return true;
		}
		if (t instanceof Character)
		{
			return true;
		}
		return false;
	}

	/**
	 * Determines whether the inputed type is one of the following types
	 * 
	 * <pre>
	 *  - Arrays
	 *  - Vector
	 *  - ArrayList 
	 *  
	 * </pre>
	 * 
	 * @param t
	 * @return true if t is one of these types
	 */
	public boolean isComplexType(Object t)
	{
		// Subclasses of Vector and ArrayList also count as complex.
		if (t.getClass().isArray())
		{
			return true;
		}
		if (t instanceof Vector)
		{
			return true;
		}
		if (t instanceof ArrayList)
		{
			return true;
		}
		return false;
	}

	public String toString()
	{
		return root.returnString();
	}

	private SymbolEntry makeNewSymbolEntry(Object t, String typeName, String varName)
	{
		SymbolEntry se = null;

		// Mirrors isSimpleType. A type added there needs a matching entry here, or null is
		// returned.
		if (t instanceof String)
		{
			se = new StringSymbolEntry(t, typeName, varName);
		}
		if (t instanceof Integer)
		{
			se = new IntegerSymbolEntry(t, typeName, varName);
		}
		if (t instanceof Boolean)
		{
			se = new BooleanSymbolEntry(t, typeName, varName);
		}
		if (t instanceof Float)
		{
			se = new FloatSymbolEntry(t, typeName, varName);
		}
		if (t instanceof Long)
		{
			se = new LongSymbolEntry(t, typeName, varName);
		}
		if (t instanceof Double)
		{
			se = new DoubleSymbolEntry(t, typeName, varName);
		}
		if (t instanceof Character)
		{
			se = new CharacterSymbolEntry(t, typeName, varName);
		}
		return se;

	}

	private SymbolEntry makeNewArraySymbolEntry(Object t, Class theClass, String varName)
	{
		SymbolEntry se = null;
		if (theClass.isArray())
		{
			// Any object array, whether XATDataValue or not, gets an XATDataValueArraySymbolEntry.
			// A primitive array, such as a long array of time stamps, gets a
			// PrimitiveArraySymbolEntry.
			if (t instanceof XATDataValue[])
			{
				se = new XATDataValueArraySymbolEntry(t, theClass.getName(), varName);
			}
			else if (t instanceof Object[])
			{
				se = new XATDataValueArraySymbolEntry(t, theClass.getName(), varName);
			}
			else
			{
				se = new PrimitiveArraySymbolEntry(t, theClass.getName(), varName);
			}
				
		}
		return se;

	}

	public SymbolEntry getSymbolEntryTree()
	{
		return root;
	}
}
