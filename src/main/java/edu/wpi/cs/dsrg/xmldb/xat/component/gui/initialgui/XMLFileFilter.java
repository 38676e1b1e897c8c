package edu.wpi.cs.dsrg.xmldb.xat.component.gui.initialgui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and XML (.xml) files in a file chooser.
 */
public class XMLFileFilter extends FileFilter {

	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".xml");
	}

	public String getDescription() {
		return "XML files (*.xml)";
	}
}
