/*
 * Abstracts a source of double values handed out one call at a time.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.uncertainty.Particles;

public interface Randomizer {

	public double nextDouble();

}
