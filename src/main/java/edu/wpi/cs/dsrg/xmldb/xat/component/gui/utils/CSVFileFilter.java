package edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and comma separated value (.csv) files in a file chooser.
 */
public class CSVFileFilter extends FileFilter {

	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".csv");
	}

	public String getDescription() {
		return "Statistics files (*.csv)";
	}
}
