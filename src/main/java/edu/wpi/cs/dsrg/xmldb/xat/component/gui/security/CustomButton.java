package edu.wpi.cs.dsrg.xmldb.xat.component.gui.security;

import java.awt.Button;
import java.awt.Color;

/**
 * A button in the look of the Server StreamShield form.
 */
public class CustomButton extends Button implements CommonSettings {

	public CustomButton(ServerStreamShieldMainForm parent, String label) {
		super(label);
		setFont(parent.getFont());
		setBackground(new Color(0, 51, 102));
		setForeground(Color.white);
	}
}
