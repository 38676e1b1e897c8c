package edu.wpi.cs.dsrg.xmldb.xat.common.operator;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;

/**
 * This class represents a generic interface for getting and setting
 * properties of any object of the system.
 */
public abstract class XATPropertiesImp implements XATProperties, Serializable {

  // All the properties of an object are stored in the following field
  protected Properties properties;

  public XATPropertiesImp() {
    properties = new Properties();
    // This calls an overridable method from the constructor. Subclass overrides therefore run
    // before the subclass's own fields and constructor body are set up.
    setDefaultProperties();
  }

  /**
   * Adds a new property to the list of properties for this object
   *
   * @param name         The name of the property to add
   * @param defaultValue The default value of the property
   */
  protected void addProperty(String name, String defaultValue) {
    // Registering a name here is the only way it becomes accepted by setProperty.
    properties.setProperty(name, defaultValue);
  }


  /**
   * Gets all the properties supported by this object
   *
   * @return An <code>Enumeration</code> containing all supported properties
   */
  public Enumeration getProperties() {
    return properties.keys();
  }

  /**
   * Gets the value associated with a property
   *
   * @param name The name of the property
   * @return The value
   */
  public String getProperty(String name)
          throws IllegalArgumentException {
    String value = properties.getProperty(name);

    // Properties cannot hold null values, so null here means the name was never registered.
    if (value != null) {
      return value;
    } else {
      throw new IllegalArgumentException(
              "The property named " + name + " is " +
                      "not supported by this object");
    }
  }

  /**
   * Checks whether the given property name is valid for this object
   *
   * @param nameToCheck The name to check
   * @return True if the name is valid, false otherwise
   */
  public boolean isValidPropertyName(String nameToCheck) {
    return properties.containsKey(nameToCheck);
  }

  /**
   * This method sets up the default properties of this class; subclasses
   * override it to add their own.
   */
  protected void setDefaultProperties() {
  }

  /**
   * Sets the value associated with a property, by using this method we don't
   * perform any range checking; USE AT YOUR OWN RISK
   *
   * @param name  The name of the property
   * @param value The new value
   */
  protected void setNewPropertyValue(String name, String value) {
    // This skips the name check, so it can also add names that were never registered.
    properties.setProperty(name, value);
  }

  /**
   * Sets the value associated with a property
   *
   * @param name  The name of the property
   * @param value The new value
   * @throws Exception The object does not have this property
   */
  public void setProperty(String name, String value) throws Exception {
    // Only names added through addProperty or setNewPropertyValue are accepted.
    if (isValidPropertyName(name)) {
      setNewPropertyValue(name, value);
    } else {
      throw new Exception("The object " + this + " does not support the " +
              "property named " + name);
    }
  }

}
