package edu.wpi.cs.dsrg.xmldb.xat.component.gui.security;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Shows a canvas with scroll bars. The canvas draws its content itself; whenever a bar moves the
 * canvas is sent an ACTION_EVENT whose arg is this view, whose key is the new offset and whose
 * modifiers are SHIFT_MASK for the horizontal bar and 0 for the vertical one.
 */
public class ScrollView extends Panel implements AdjustmentListener {
	private Component canvas;
	private Scrollbar hBar;
	private Scrollbar vBar;
	private int totalWidth;
	private int totalHeight;

	public ScrollView(Component canvas, boolean hasHBar, boolean hasVBar, int width, int height, int barWidth) {
		this.canvas = canvas;
		setLayout(new BorderLayout());
		add("Center", canvas);
		if (hasHBar) {
			hBar = new Scrollbar(Scrollbar.HORIZONTAL);
			hBar.setPreferredSize(new Dimension(width, barWidth));
			hBar.addAdjustmentListener(this);
			add("South", hBar);
		}
		if (hasVBar) {
			vBar = new Scrollbar(Scrollbar.VERTICAL);
			vBar.setPreferredSize(new Dimension(barWidth, height));
			vBar.addAdjustmentListener(this);
			add("East", vBar);
		}
		setPreferredSize(new Dimension(width, height));
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				setValues(totalWidth, totalHeight);
			}
		});
	}

	/** Sets the size of the content, so the bars span it, and tells the canvas the offsets. */
	public void setValues(int width, int height) {
		totalWidth = width;
		totalHeight = height;
		if (hBar != null) {
			int visible = Math.max(1, canvas.getWidth());
			hBar.setValues(Math.min(hBar.getValue(), Math.max(0, width - visible)), visible, 0, Math.max(width, visible));
			post(hBar.getValue(), true);
		}
		if (vBar != null) {
			int visible = Math.max(1, canvas.getHeight());
			vBar.setValues(Math.min(vBar.getValue(), Math.max(0, height - visible)), visible, 0, Math.max(height, visible));
			post(vBar.getValue(), false);
		}
	}

	/** Moves the bars to the given offsets and tells the canvas. */
	public void setScrollPos(int x, int y) {
		if (hBar != null) {
			hBar.setValue(x);
			post(hBar.getValue(), true);
		}
		if (vBar != null) {
			vBar.setValue(y);
			post(vBar.getValue(), false);
		}
	}

	/**
	 * Sets how far the bars move per click on their arrows (unit) and on their track (block):
	 * bar 1 is the horizontal bar, 2 the vertical one, anything else both.
	 */
	public void setScrollSteps(int bar, int unit, int block) {
		if (hBar != null && bar != 2) {
			hBar.setUnitIncrement(unit);
			hBar.setBlockIncrement(block);
		}
		if (vBar != null && bar != 1) {
			vBar.setUnitIncrement(unit);
			vBar.setBlockIncrement(block);
		}
	}

	public void adjustmentValueChanged(AdjustmentEvent e) {
		post(e.getValue(), e.getAdjustable() == hBar);
	}

	private void post(int offset, boolean horizontal) {
		canvas.postEvent(new Event(canvas, System.currentTimeMillis(), Event.ACTION_EVENT, 0, 0,
				offset, horizontal ? Event.SHIFT_MASK : 0, this));
	}
}
