package edu.wpi.cs.dsrg.xmldb.xat.common.operator;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * This interface represents the base for all objects used by the query processing
 * component of the system.
 *
 */
public interface XATQueryObject extends Serializable, XATProperties {

  /**
   * Gets all the statistics supported by this object
   *
   * @return An <code>Enumeration</code> containing all supported statistics
   */
  public Enumeration getStatistics();

  /**
   * Gets a lightweight version of this object
   *
   * @return The lightweight query object
   */
  public LightWeightQueryObject getLightWeightQueryObject();

  /**
   * Determines if the given statistic name is a valid one for this object
   *
   * @param nameToCheck The name to check
   * @return True if it is valid, false otherwise
   */
  public boolean isValidStatistic(String nameToCheck);

}
