package edu.wpi.cs.dsrg.xmldb.xat.common.operator;

import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsGatherer;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;

/**
 * The base class for all query objects used by the query processing component
 * of the system.
 */
public abstract class XATQueryObjectImp extends XATPropertiesImp
  implements XATQueryObject, Comparable, Serializable {

  protected boolean statsPresent;

  /**
   * Being transient, this is null after deserialization, even when statsPresent is true.
   */
  protected transient StatisticsGatherer stats;
  // All the statistics of an object are stored in the following field
  protected Properties statistics;

  public XATQueryObjectImp() {
    super();
    // The statistics table is still null while setDefaultProperties runs from the superclass
    // constructor.
    statistics = new Properties();
    setDefaultStatistics();
    // Only whether the system property exists matters; its value is ignored.
    String prop = System.getProperty("StatisticsGatherer");
    if (prop == null) {
      statsPresent = false;
    }
    else {
      statsPresent = true;
    }
    if (statsPresent) {
      stats = StatisticsGatherer.getStatisticsGather();
    }
  }

  /**
   * Adds a new statistic to the list of statistics for this object
   *
   * @param name         The name of the statistic to add
   */
  protected void addStatistic(String name) {
    // Only the name is kept; the value is always an empty string.
    statistics.setProperty(name, "");
  }

  /**
   * Compare this object with another object of the same kind
   *
   * @param o The other objects
   * @return a negative integer, zero, or a positive integer as this object is
   * less than, equal to, or greater than the specified object
   */
  public int compareTo(Object o) {
    // Ordering is by hashCode, so distinct objects with equal hashes compare as 0. A null argument
    // throws NullPointerException.
    Long thisCode = new Long(this.hashCode());
    Long otherCode = new Long(o.hashCode());
    return thisCode.compareTo(otherCode);
  }

  /**
   * Gets all the statistics supported by this object
   *
   * @return An <code>Enumeration</code> containing all supported statistics
   */
  public Enumeration getStatistics() {
    return statistics.keys();
  }

  /**
   * Checks whether the given statistic name is valid for this object
   *
   * @param nameToCheck The name to check
   * @return True if the name is valid, false otherwise
   */
  public boolean isValidStatistic(String nameToCheck) {
    return statistics.containsKey(nameToCheck);
  }

  /**
   * This method sets up all the properties common to all query objects
   */
  protected void setDefaultProperties() {
    // Property values are stored as strings, so this weight is ".7" until parsed.
    addProperty("AVERAGE_WEIGHT", ".7");
  }

  /**
   * This method sets up the default statistics of this class; subclasses
   * override it to add their own.
   */
  protected void setDefaultStatistics() {
  }

  public abstract LightWeightQueryObject getLightWeightQueryObject();
}
