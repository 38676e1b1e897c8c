/*
 * Prints an object graph as indented XML-like tags using reflection. Terminal types print their
 * toString, object arrays print each element inside index tags, and other objects print each
 * declared field's value and each public getter's result inside a tag named after their class. The
 * level field is the shared nesting depth: each branch raises it on entry and lowers it on every
 * exit. print resets the depth and the identity map of visited objects and hands the root to the
 * inherited visit.
 */
package edu.wpi.cs.dsrg.xmldb.xat.raindrop.utils;

import edu.wpi.cs.dsrg.xmldb.xat.common.visitorpattern.InheritableVisitor;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.IdentityHashMap;

public class ObjectPrinter extends InheritableVisitor {
  /**
   * Starting at -1 lets the first dispatch raise it to 0, so the root prints with no indent.
   */
  int level = -1;

  /**
   * A getter is skipped when its suffix occurs anywhere in this string, so getClass is skipped,
   * and so is a method named just "get", since an empty suffix is always found.
   */
  static String DummyFields = "Class";
  /**
   * A class counts as terminal when its full name occurs anywhere in this space-separated string.
   */
  static String TerminalClasses = "java.lang.String java.lang.Integer " +
    "java.lang.Float java.lang.Boolean";

  IdentityHashMap visitedObjects;

  public Object dispatch() {
    level++;
    System.out.println(indent() + "<empty/>");
    level--;
    return null;
  }

  public Object dispatch(Object obj) {

    level++;
    String classname = obj.getClass().getName();

    if (TerminalClasses.indexOf(classname) != -1) {
      System.out.println(indent() + obj.toString());
      level--;
      return null;
    }
    else if (classname.startsWith("[L")) {

      for (int i = 0; i < Array.getLength(obj); i++) {
        System.out.println(indent() + "<index_" + i + ">");
        safeVisit(Array.get(obj, i));
        System.out.println(indent() + "</index_" + i + ">");
      }
      level--;
      return null;
    }
    else {
      System.out.println(indent() + "<" + classname + ">");
    }

    // Declared fields include private ones but not inherited ones. A field that cannot be read
    // throws, and that exception is swallowed, so the field is simply omitted. Field values print
    // without a tag naming the field.
    Field[] fields = obj.getClass().getDeclaredFields();
    for (int i = 0; i < fields.length; i++) {
      try {
        safeVisit(fields[i].get(obj));
      }
      catch (Exception e) {

      }
    }

    Method[] methods = obj.getClass().getMethods();
    for (int i = 0; i < methods.length; i++) {
      String name = methods[i].getName();
      if (name.startsWith("get")) {
        String objectName = name.substring(3);
        if (DummyFields.indexOf(objectName) == -1) {
          // The extra level puts the getter tag one step deeper than the class tag, and its value
          // deeper still.
          level++;
          Object result = null;
          try {
            System.out.println(indent() + "<get_" + objectName + ">");
            // A getter that needs arguments throws here, so result stays null and null is passed
            // on.
            result = methods[i].invoke(obj);
          }
          catch (Exception e) {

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

  String indent() {
    StringBuffer buf = new StringBuffer();
    // Two spaces per level; level 0 or below gives an empty string.
    for (int i = 0; i < level; i++) {
      buf.append("  ");
    }
    return buf.toString();
  }

  public void print(Object o) {
    level = -1;
    visitedObjects = new IdentityHashMap();
    // Registering the root makes any reference back to it print <visited/> instead of recursing.
    visitedObjects.put(o, "ok");
    visit(o);
  }

  /**
   * Each non-null, non-terminal object is visited at most once per print; repeats print
   * <visited/>. Lookup is by reference, so distinct but equal objects each print.
   */
  Object safeVisit(Object obj) {
    if (obj == null || TerminalClasses.indexOf(obj.getClass().getName()) != -1) {
      return visit(obj);
    }
    else {
      if (!visitedObjects.containsKey(obj)) {
        visitedObjects.put(obj, "ok");
        return visit(obj);
      }
      else {
        System.out.println(indent() + "<visited/>");
        return null;
      }
    }
  }
}
