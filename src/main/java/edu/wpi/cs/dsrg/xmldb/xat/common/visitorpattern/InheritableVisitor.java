package edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * <p>
 * Title: XAT Math module
 * </p>
 *
 * <p>
 * Description: Abstract visitor class which allow searching for method when
 * type of parameter are inherited classes. Run visit method for the closest
 * type of parameter defined.
 * </p>
 */

public abstract class InheritableVisitor implements Visitor {

	/**
	 * Its child classes will override this method with returning a default
	 * object type
	 *
	 * @return Object in a default object type
	 */
	abstract public Object dispatch();

	/**
	 * One param invocation dispatch method
	 *
	 * @param arg
	 *            arg
	 * @return a one param invocation dispatch method
	 */
	abstract public Object dispatch(Object arg);

	/**
	 * Get all the class/Interface class which are ancestors of specified class
	 * except to Visitable Interface
	 *
	 * @param c
	 *            class to search for ancestors
	 * @return Vector all ancestors
	 */
	protected Vector getAncestors(Class c) {
		// The list grows while it is scanned, so this is a breadth-first walk: the class itself
		// first, then its interfaces and superclass, nearest first. Visitable and Object are never
		// added, and repeats reached by two paths are not removed.
		Vector result = new Vector();
		if (c == null) {
			return result;
		}
		result.addElement(c);
		for (int i = 0; i < result.size(); i++) {
			Class curClass = (Class) result.elementAt(i);
			Class[] interfaces = curClass.getInterfaces();
			for (int j = 0; j < interfaces.length; j++) {
				if (interfaces[j] != Visitable.class) {
					result.addElement(interfaces[j]);
				}
			}
			if (curClass.getSuperclass() != null
					&& curClass.getSuperclass() != Object.class) {

				result.addElement(curClass.getSuperclass());
			}
		}

		return result;
	}

	/**
	 * locate the closest visit(obj1,obj2...) in the param list for a specified
	 * class
	 *
	 * @param c
	 *            dedicated class to search
	 * @return the Visitor method in the child class which take the type of class
	 *         c or its ancestors
	 */
	protected Method getMethod(Class c) {
		// Never hit from visit, which routes a null argument to dispatch() first.
		if (c == null) {
			return null;
		}
		Method m = null;
		Vector ancestors = new Vector();
		ancestors.addElement(c);

		// Same breadth-first walk, but ancestors are only expanded for a type with no matching
		// public visit, so the first and nearest match wins.
		for (int i = 0; i < ancestors.size(); i++) {
			Class curClass = (Class) ancestors.elementAt(i);

			try {
				// Since Visitable and Object never enter the list, visit(Visitable) and
				// visit(Object) here are never picked as the match, and the visitor cannot call
				// itself again.
				m = getClass().getMethod("visit", new Class[] { curClass });
				if (m != null) {
					return m;
				}
			} catch (NoSuchMethodException e) {

				Class[] interfaces = curClass.getInterfaces();
				for (int j = 0; j < interfaces.length; j++) {
					if (interfaces[j] != Visitable.class) {
						ancestors.addElement(interfaces[j]);
					}
				}
				if (curClass.getSuperclass() != null
						&& curClass.getSuperclass() != Object.class) {
					ancestors.addElement(curClass.getSuperclass());
				}
			}
		}

		try {
			// Fallback when no typed visit exists; dispatch(Object) is declared abstract here, so
			// every concrete subclass has it.
			m = getClass().getMethod("dispatch", new Class[] { Object.class });
		} catch (NoSuchMethodException e) {
			System.out.println("Cannot Happend!");
		}

		return m;
	}

	/**
	 * One param visitor
	 *
	 * @param v type: Visitable
	 * @return Object a map Object according to the input
	 */
	public Object visit(Visitable v) {
		return visit((Object)v);
	}

	/**
	 * One param vister
	 *
	 * @param object senders
	 * @return Object a map Object according to the senders
	 */
	public Object visit(Object object) {
		//for EmptyNode
		if (object == null) {
			// A null argument never reaches reflection and goes to the no-argument dispatch.
			return dispatch();
		}
		Object result = null;
		Method m = getMethod(object.getClass());
		try {
			// Any failure of the chosen method, including an exception it throws, ends in
			// dispatch(object); only thrown exceptions are printed.
			result = m.invoke(this, new Object[] {object});
		}catch(InvocationTargetException e) {
			e.getTargetException().printStackTrace();
			return dispatch(object);
		}catch(IllegalAccessException e) {
			return dispatch(object);
		} catch (IllegalArgumentException e) {
			return dispatch(object);
		}
		return result;
	}
}
