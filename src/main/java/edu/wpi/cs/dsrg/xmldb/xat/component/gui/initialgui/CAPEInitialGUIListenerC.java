package edu.wpi.cs.dsrg.xmldb.xat.component.gui.initialgui;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class handles the updating of the JFormattedTextField to reflect the value
 * of the JSlider to which it is bound.
 */
public class CAPEInitialGUIListenerC implements ChangeListener
{	
	/** The JFormattedTextField bound to the slider. */
	private JComponent parent;
	
	
	public CAPEInitialGUIListenerC() {
		
	}
	
	public CAPEInitialGUIListenerC(JComponent _parent) {
		parent = _parent;
	}
	
	/**
	 * Handles value changes of the associated JSlider.
	 */
	public void stateChanged(ChangeEvent e) {
		// Events from anything other than a JSlider are ignored.
		if (e.getSource() instanceof JSlider) {

			JSlider inputslide = (JSlider)e.getSource();
			
			// While dragging, only the text is updated, so no "value" property change goes to the
			// slider. On release, setValue commits the final number.
			if (!inputslide.getValueIsAdjusting()) {
				//set the number in the text field
				((JFormattedTextField) parent).setValue(new Integer(inputslide.getValue()));
			} else {
				//set the number in the text field
				((JFormattedTextField) parent).setText(String.valueOf(inputslide.getValue()));
			}
		}
		return;
	}
}
