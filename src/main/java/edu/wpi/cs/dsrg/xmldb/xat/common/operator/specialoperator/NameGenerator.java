package edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Navigate;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.Tagger;

/**
 * NameGenerator generates names for query operators; currently every
 * method returns an empty name.
 * 
 *  
 */
public class NameGenerator {

  /**
   * Both overloads ignore their argument and return an empty string, never null.
   */
  static String GenerateName(Navigate op) {
    return "";
  }

  static String GenerateName(Tagger op) {
    return "";
  }
}
