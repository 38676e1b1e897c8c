/*
 * Builds a tab strip above a card panel that the caller supplies and fills. The tab strip is a
 * single row of buttons, and the card panel shares a CardLayout with them. Each addTab call
 * creates a CustomButton whose click shows the card named cardName in that layout and then
 * recolors every tab through select. The caller has to add the cards under the same names that it
 * passes to addTab.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.gui.security;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

/**
 * A row of tab buttons above a card panel; each tab shows its card.
 */
public class BorderPanel extends Panel implements CommonSettings {
	private ServerStreamShieldMainForm streamShieldMainForm;
	private CardLayout cardlayout;
	private Panel cards;
	private Panel tabs;
	private ArrayList tabButtons = new ArrayList();

	public BorderPanel(TapPanel tapPanel, ServerStreamShieldMainForm parent, CardLayout cardlayout,
			Panel cards, int width, int height) {
		streamShieldMainForm = parent;
		this.cardlayout = cardlayout;
		this.cards = cards;
		setLayout(new BorderLayout());
		// Zero columns with one row makes GridLayout add a column for each tab, so all tabs share
		// the width equally.
		tabs = new Panel(new GridLayout(1, 0, 2, 0));
		add("North", tabs);
		add("Center", cards);
		setPreferredSize(new Dimension(width, height));
	}

	/** Adds a tab that shows the named card; the first tab starts selected. */
	public void addTab(String label, final String cardName) {
		final CustomButton tab = new CustomButton(streamShieldMainForm, label);
		tab.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cardlayout.show(cards, cardName);
				select(tab);
			}
		});
		tabButtons.add(tab);
		tabs.add(tab);
		// This only colors the first tab; it does not call show, so the card visible at start is
		// whichever one the CardLayout shows first.
		if (tabButtons.size() == 1) {
			select(tab);
		}
	}

	private void select(CustomButton selected) {
		for (int i = 0; i < tabButtons.size(); i++) {
			CustomButton b = (CustomButton) tabButtons.get(i);
			// The chosen tab turns lighter blue, and every other tab returns to the dark blue that
			// CustomButton starts with.
			b.setBackground(b == selected ? new Color(0, 102, 204) : new Color(0, 51, 102));
		}
	}
}
