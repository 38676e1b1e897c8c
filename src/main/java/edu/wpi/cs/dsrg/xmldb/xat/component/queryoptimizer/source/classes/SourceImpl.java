package edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.source.classes;

import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.source.interfaces.Source;

import java.io.Serializable;

/**
 * The <code>SourceImpl</code> class represents a source data element.
 *
 */
public class SourceImpl implements Source, Serializable {

  private String label;

  private double windowSize = 1.0;
  
 
  /**
   * The default constructor.
   *
   * @param _label the stream label.
   */
  public SourceImpl(String _label) {
    label = _label;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String _label) {
    label = _label;
  }
  
  /**
   * A source node has no children.
   */
  public int chidrenCount() {
    // A source is always a leaf: the addChild overloads ignore their input and getChild always
    // returns null.
    return 0;
  }
  
  public Object getChild(int _index) {
    return null;
  }
  
  public double getWindowSize() {
    return windowSize; 
  }
  
  public void setWindowSize(double _windowSize) {
    windowSize = _windowSize; 
  }
  
  public void addChild(Object _child) {
    // do nothing
  }

  public void addChild(int _index, Object _child) {
	// do nothing
  }

  private double cardinality = 0.0;
  
  public void setCardinality(double _value) {
    cardinality = _value;
  }
    
  public double getCardinality() {
    return cardinality;
  }
  
  public void print() {
    System.out.print(label);
  }

  public void printPretty() {
    System.out.print(label);
  }
/**
 * Returns a copy of this source with the same label and cardinality.
 */
@Override
public Object clone() {
	// Only label and cardinality are copied, so the clone's windowSize starts at 1.0. Subclasses
	// inherit this and get a plain SourceImpl back.
	SourceImpl clone = new SourceImpl(label);
	clone.setCardinality(cardinality);
	return clone;
}

/**
 * Value and cardinality are the same field, so setValue overwrites the cardinality.
 */
public void setValue(double _value) {
	setCardinality(_value);
}

public double getValue() {
	return getCardinality();
}
public void removeAllChildren() {
	}
/**
 * The label of this source.
 */
@Override
public String toString() {
	return label;
}

public String toXmlString() {
	return label;
}
}
