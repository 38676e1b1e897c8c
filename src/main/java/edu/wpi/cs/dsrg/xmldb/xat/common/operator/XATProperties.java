package edu.wpi.cs.dsrg.xmldb.xat.common.operator;

import java.util.Enumeration;

/**
 * An interface used as the main means of defining properties of operators,
 * eddy, routing policy, buffers and the XAT.
 */
public interface XATProperties {

  /**
   * Gets all the properties supported by this object
   *
   * @return An <code>Enumeration</code> containing all supported properties
   */
  public Enumeration getProperties();

  /**
   * Gets the value associated with a property
   *
   * @param name The name of the property
   * @return String A <code>String</code> representation of the value
   */
  public String getProperty(String name);

  /**
   * Determines if the given property name is a valid one for this object
   *
   * @param nameToCheck The name to check
   * @return True if it is valid, false otherwise
   */
  public boolean isValidPropertyName(String nameToCheck);

  /**
   * Sets a given property's value.
   *
   * @param name  The name of the property to set
   * @param value The new value of the property
   * @throws Exception The object does not support this property
   */
  public void setProperty(String name, String value) throws Exception;

}
