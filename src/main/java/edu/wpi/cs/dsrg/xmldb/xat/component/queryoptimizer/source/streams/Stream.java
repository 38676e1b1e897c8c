/*
 * A source whose input rate is kept in the inherited cardinality field, so setInputRate and
 * setCardinality write the same value.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.source.streams;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.source.classes.SourceImpl;

public class Stream extends SourceImpl {

	
	
	public Stream(String _label) {
		super(_label);
	}
	
	public void setInputRate(double _rate) {
		super.setCardinality(_rate);
	}
	
	public double getInputRate() {
		return super.getCardinality();
		
	}
	
	@Override
	public String getLabel() {
		return super.getLabel();
	}
	
	@Override
	public String toString() {
		return getLabel();
	}
	/**
	 * Unlike the inherited print, this ends the line and shows the rate in parentheses.
	 */
	@Override
	 public void print() {
		  System.out.println(getLabel() + " ( " + super.getCardinality() + " )");
		 }
     
}
