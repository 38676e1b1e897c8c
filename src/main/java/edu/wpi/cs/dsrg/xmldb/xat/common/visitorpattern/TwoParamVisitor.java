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

public abstract class TwoParamVisitor extends InheritableVisitor {

	/**
	 * Two param invocation dispatch method
	 *
	 * @param arg1
	 *            arg1
	 * @param arg2
	 *            arg2
	 * @return a two param invocation dispatch method
	 */
	abstract public Object dispatch(Object arg1, Object arg2);

	/**
	 * locate the nearest visit method for specified classes
	 *
	 * @param c1
	 *            first param class
	 * @param c2
	 *            second param class
	 *
	 * @return Visitor method visit(obj1,obj2) for specified classes
	 *
	 */
	protected Method getMethod(Class c1, Class c2) {
		// Unreachable from visit, which handles null arguments before calling this.
		if (c1 == null || c2 == null) {
			return null;
		}

		Method m = null;
		Vector ancestors1 = getAncestors(c1);
		Vector ancestors2 = getAncestors(c2);

		// The first argument drives the outer loop, so its nearest type wins. For A extends P and
		// B implementing IB, the tries run (A,B), (A,IB), (P,B), (P,IB).
		for (int i1 = 0; i1 < ancestors1.size(); i1++) {
			for (int i2 = 0; i2 < ancestors2.size(); i2++) {
				Class curClass1 = (Class) ancestors1.elementAt(i1);
				Class curClass2 = (Class) ancestors2.elementAt(i2);

				try {
					m = getClass().getMethod("visit", new Class[] { curClass1, curClass2 });
					if (m != null) {
						return m;
					}
				} catch (NoSuchMethodException e) {
					// try the next pair of ancestor types
				}
			}
		}
		try {
			// dispatch(Object, Object) is abstract here, so it always exists on a concrete
			// subclass.
			m = getClass().getMethod("dispatch",
									 new Class[] { Object.class, Object.class });
		} catch (NoSuchMethodException e) {
			System.out.println("Cannot Happend!");
		}

		return m;
	}

	/**
	 * Two param visitor for Visitable objects
	 *
	 * @param obj1 sender
	 * @param obj2 object get the sender
	 * @return Object a result according to the senders
	 */
	public Object visit(Visitable obj1,Visitable obj2) {
		return visit((Object)obj1,(Object)obj2);
	}

	/**
	 * Two param visitor
	 *
	 * @param obj1 sender
	 * @param obj2 object get the sender
	 * @return Object a result according to the senders
	 */
	public Object visit(Object obj1,Object obj2) {
		//For EmptyNode:obj1=obj2=null
		if (obj1 == null && obj2 == null) {
			// Both null means there is nothing to visit, so the no-argument dispatch is used.
			return dispatch();
		}
		//for Emptynode: if one is null use one-param visitor
		if (obj1 == null) {
			return visit(obj2);
		}
		if (obj2 == null) {
			return visit(obj1);
		}

		Object result = null;
		Method m = getMethod(obj1.getClass(), obj2.getClass());

		// getMethod only returns null for a null class, which the checks above rule out.
		if (m == null) //never happened
		{
			try {
				m = getClass().getMethod("dispatch",
										 new Class[] { Object.class, Object.class });
			} catch (NoSuchMethodException nsme) {
				System.out.println("Cannot Happend!");
			}
		}

		try {
			// An exception thrown by the visit method is passed on to the caller; other invocation
			// failures fall back to dispatch(obj1, obj2), and nothing is printed.
			result = m.invoke(this, new Object[] {obj1,obj2});

		}catch(InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(cause);
		}catch(IllegalAccessException e) {
			return dispatch(obj1,obj2);
		}catch (IllegalArgumentException e) {
			return dispatch(obj1,obj2);
		}
		return result;
	}
}
