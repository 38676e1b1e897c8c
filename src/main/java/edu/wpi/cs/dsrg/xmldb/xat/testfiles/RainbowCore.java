/*
 * Declares an empty class with no members.
 */
package edu.wpi.cs.dsrg.xmldb.xat.testfiles;

public class RainbowCore {
}
