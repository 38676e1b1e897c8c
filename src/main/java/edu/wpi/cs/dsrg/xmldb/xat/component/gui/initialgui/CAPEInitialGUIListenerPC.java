package edu.wpi.cs.dsrg.xmldb.xat.component.gui.initialgui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSlider;

/**
 * This class handles the updating of the JSlider to reflect the values
 * in the JFormattedTextField to which it is bound.
 */
public class CAPEInitialGUIListenerPC implements PropertyChangeListener
{	
	/** The JSlider bound to the text field. */
	private JComponent parent;
	
	
	public CAPEInitialGUIListenerPC() {
		
	}
	
	public CAPEInitialGUIListenerPC(JComponent _parent) {
		parent = _parent;
	}
	
	/**
	 * Handles value changes of the associated JFormattedTextField.
	 */
	public void propertyChange(PropertyChangeEvent e) {
		// Only "value" changes of the text field matter. The new value must be a Number, or the
		// cast throws.
		if (e.getSource() instanceof JFormattedTextField) {
			if ("value".equals(e.getPropertyName())) {
				Number value = (Number)e.getNewValue();
				// A null value or a missing slider leaves the slider alone. JSlider clamps values
				// outside its range.
				if ((parent != null) && (value != null)) {
					((JSlider)parent).setValue(value.intValue());
				}
			}
		}
		return;
	}

}
