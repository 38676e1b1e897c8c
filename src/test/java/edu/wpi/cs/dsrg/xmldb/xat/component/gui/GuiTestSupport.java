package edu.wpi.cs.dsrg.xmldb.xat.component.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

/**
 * What the window tests do as a user: find frames, menu items and buttons, pick a file in a
 * file chooser, and close everything afterwards.
 */
public class GuiTestSupport {

	/** Waits up to 20 s for a shown frame whose title contains the text. */
	public static JFrame frame(String title) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			Frame[] frames = Frame.getFrames();
			for (int j = 0; j < frames.length; j++) {
				if (frames[j].isShowing() && frames[j].getTitle().contains(title)) {
					return (JFrame) frames[j];
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no window \"" + title + "\" opened");
	}

	public static boolean isOpen(String title) {
		Frame[] frames = Frame.getFrames();
		for (int j = 0; j < frames.length; j++) {
			if (frames[j].isShowing() && frames[j].getTitle().contains(title)) {
				return true;
			}
		}
		return false;
	}

	/** Clicks the menu item found by its path of texts, on the event thread. */
	public static void menu(JFrame frame, String... path) throws Exception {
		MenuElement current = frame.getJMenuBar();
		for (int i = 0; i < path.length; i++) {
			MenuElement next = null;
			MenuElement[] elements = current.getSubElements();
			for (int j = 0; j < elements.length; j++) {
				MenuElement[] candidates = elements[j] instanceof JMenuItem ? new MenuElement[] {elements[j]}
						: elements[j].getSubElements();
				for (int k = 0; k < candidates.length; k++) {
					if (((JMenuItem) candidates[k]).getText().trim().equals(path[i])) {
						next = candidates[k];
					}
				}
			}
			if (next == null) {
				throw new AssertionError("no menu item " + path[i]);
			}
			current = next;
		}
		final JMenuItem item = (JMenuItem) current;
		onEventThread(() -> item.doClick(), "menu " + path[path.length - 1]);
	}

	/** Clicks the first button with this text in the container, on the event thread. */
	public static void button(Container container, String text) throws Exception {
		final AbstractButton b = find(container, AbstractButton.class, text);
		if (b == null) {
			throw new AssertionError("no button " + text);
		}
		onEventThread(() -> b.doClick(), "button " + text);
	}

	/**
	 * Runs the action on the event thread and waits for it. An action that is still busy after
	 * 20 s (typically stuck behind a message dialog) fails with the dialog's text, and its dialogs
	 * are closed.
	 */
	public static void onEventThread(final Runnable action, String what) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		final Throwable[] thrown = new Throwable[1];
		SwingUtilities.invokeLater(() -> {
			try {
				action.run();
			} catch (Throwable t) {
				thrown[0] = t;
			} finally {
				done.countDown();
			}
		});
		if (!done.await(20, TimeUnit.SECONDS)) {
			StringBuffer text = new StringBuffer();
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++) {
				if (windows[i] instanceof JDialog && windows[i].isShowing()) {
					JOptionPane pane = find((JDialog) windows[i], JOptionPane.class, null);
					if (pane != null) {
						text.append(pane.getMessage()).append(' ');
					}
					windows[i].dispose();
				}
			}
			throw new AssertionError(what + " did not finish; dialog: " + text);
		}
		if (thrown[0] instanceof Exception) {
			throw (Exception) thrown[0];
		}
		if (thrown[0] != null) {
			throw (Error) thrown[0];
		}
	}

	public static <T extends Component> T find(Container container, Class<T> type, String text) {
		Component[] children = container.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (type.isInstance(children[i]) && (text == null
					|| (children[i] instanceof AbstractButton && text.equals(((AbstractButton) children[i]).getText())))) {
				return type.cast(children[i]);
			}
			if (children[i] instanceof Container) {
				T found = find((Container) children[i], type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Answers the next file chooser that opens (it is modal, so this runs on a thread of its own)
	 * by choosing the files.
	 */
	public static Thread chooseWhenAsked(final File... files) {
		Thread t = new Thread(() -> {
			try {
				for (int i = 0; i < 200; i++) {
					Window[] windows = Window.getWindows();
					for (int j = 0; j < windows.length; j++) {
						if (windows[j] instanceof JDialog && windows[j].isShowing()) {
							final JFileChooser chooser = find((JDialog) windows[j], JFileChooser.class, null);
							if (chooser != null) {
								SwingUtilities.invokeLater(() -> {
									if (chooser.isMultiSelectionEnabled()) {
										chooser.setSelectedFiles(files);
									} else {
										chooser.setSelectedFile(files[0]);
									}
									chooser.approveSelection();
								});
								return;
							}
						}
					}
					Thread.sleep(100);
				}
			} catch (InterruptedException e) {
				// the test is over
			}
		});
		t.start();
		return t;
	}

	/** Closes every window. */
	public static void disposeAll() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++) {
				windows[i].dispose();
			}
		});
	}
}
