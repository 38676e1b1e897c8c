/*
 * Declares only an empty main method, so running it does nothing.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils;

public class UserInputPanelMaker {

	public static void main(String[] args) {
		
	}
}
