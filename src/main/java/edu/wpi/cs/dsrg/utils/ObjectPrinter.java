package edu.wpi.cs.dsrg.utils;

import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.InheritableVisitor;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.IdentityHashMap;

/**
 * Print an Object to visible text.  The output is in (crude) XML tags. This is
 * a visitor. The obvious limitation with this class is that it puts out text
 * faster than one can read it. Variable fields are retreaved through their
 * member functions, therefore they must be public. Use of the visitor pattern
 * is somewhat redundant since one need only start with class Object, however
 * this keeps the naming consistent.
 */
public class ObjectPrinter extends InheritableVisitor {
    /**
     * Keep track of the indention level
     */
    int level = -1;

    /**
     * Omit these fields. Terminate list with space.
     */
    static String DummyFields = "Class";

    /**
     * Terminate these print them selves classes. Terminate list with space.
     */
    static String TerminalClasses = "java.lang.String java.lang.Integer java.lang.Float java.lang.Boolean";

    /**
     * Keep track of objects already visited to stop circular tree traversals
     */
    IdentityHashMap visitedObjects;

    /**
     * Default dispatch.
     *
     * @return Always <code>null</code>.
     */
    public Object dispatch() {
        level++;
        System.out.println(indent() + "<empty/>");
        level--;
        return null;
    }

    /**
     * Dispatch. Case group:
     *
     * <pre>
     * class              action
     * ------------------ ------------------------------------------------------
     * java.lang.String   Output the string
     * java.lang.Integer  Output the value of the Integer
     * array              run through the elements
     * default            output the name of the class and visit the fields
     * </pre>
     *
     * @param obj The object to be dispatched
     *
     * @return Always <code>null</code>.
     */
    public Object dispatch(Object obj) {
        // Every return path decrements level again, which keeps the indentation balanced.
        level++;

        String classname = obj.getClass().getName();
        // A substring test on the space-separated list, so any class name contained in it counts
        // as terminal.
        if (ObjectPrinter.TerminalClasses.indexOf(classname) != -1) {
            System.out.println(indent() + obj.toString());
            level--;
            return null;
        }

        // Only object arrays match "[L". Primitive arrays fall through to field and getter
        // printing.
        if (classname.startsWith("[L")) {
            for (int i = 0; i < Array.getLength(obj); i++) {
                System.out.println(indent() + "<index_" + i + ">");
                this.safeVisit(Array.get(obj, i));
                System.out.println(indent() + "</index_" + i + ">");
            }

            level--;
            return null;
        }

        // visit each variable
        System.out.println(indent() + "<" + classname + ">");

        // Only fields declared by this class are printed. Fields that are not accessible throw,
        // and the swallowed exception skips them without output.
        Field[] fields = obj.getClass().getDeclaredFields();

        for (int i = 0; i < fields.length; i++) {
            try {
                safeVisit(fields[i].get(obj));
            } catch (Exception e) {
                // not sure why, but this is noisy
            }
        }

        // Every public method starting with "get" is invoked with no arguments, inherited ones
        // included. A getter that needs arguments fails, and null is visited in its place.
        Method[] methods = obj.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            String name = methods[i].getName();
            if (name.startsWith("get")) {
                String objectName = name.substring(3);
                // Also a substring test: "Class" drops getClass, and drops any other getter whose
                // suffix occurs in that word.
                if (ObjectPrinter.DummyFields.indexOf(objectName) != -1) {
                } else {
                    level++;
                    Object result = null;
                    try {
                        System.out.println(indent() + "<get_" + objectName + ">");
                        result = methods[i].invoke(obj);
                    } catch (Exception e) {
                        // only failure here, for some getXXX() with internal argument.
                    }
                    safeVisit(result);
                    System.out.println(indent() + "</get_" + objectName + ">");
                    level--;
                }
            }
        }

        System.out.println(indent() + "</" + classname + ">");

        level--;
        return null;
    }

    /**
     * Because level is constantly incremented and decremented, put out the
     * correct number of blank spaces
     *
     * @return The indention string
     */
    String indent() {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < this.level; i++)
            buf.append("  ");
        return buf.toString();
    }

    /**
     * Shortcut for <code>visit(Object o)</code> which resets the level and
     * visited objects cache
     *
     * @param o Starting object
     */
    public void print(Object o) {
        // Starting at -1 puts the top object at depth 0. The root is marked before the visit, so
        // references back to it print <visited/>.
        level = -1;
        this.visitedObjects = new IdentityHashMap();
        this.visitedObjects.put(o, "ok");
        this.visit(o);
    }

    /**
     * Visits an Obect but record that it has been visited to stop infinite
     * recursion
     *
     * @param obj The Object
     *
     * @return Always <code>null</code>.
     */
    Object safeVisit(Object obj) {
        // Null and terminal values, which print themselves, are not recorded and are passed
        // straight to visit.
        if (obj == null || ObjectPrinter.TerminalClasses.indexOf(obj.getClass().getName()) != -1) {
        } else {
            // Objects are compared by reference, so equal but distinct objects each print their
            // content.
            if (!this.visitedObjects.containsKey(obj)) {
                this.visitedObjects.put(obj, "ok");
            } else {
                System.out.println(indent() + "<visited/>");
                return null;
            }
        }
        return this.visit(obj);
    }
}
