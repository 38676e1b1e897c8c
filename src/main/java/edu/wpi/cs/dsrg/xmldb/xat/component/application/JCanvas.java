package edu.wpi.cs.dsrg.xmldb.xat.component.application;

import javax.swing.JComponent;

class JCanvas extends JComponent {
	public JCanvas() {
		// Enable Double Buffering
		// This prevents flickering
		setDoubleBuffered(true);
		setOpaque(true);
	}

}
