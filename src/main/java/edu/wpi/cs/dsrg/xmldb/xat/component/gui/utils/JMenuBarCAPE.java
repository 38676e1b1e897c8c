/*
 * Builds the menu bar for the CAPE GUI with File, View, Tools, Security and Help menus; most items
 * carry an icon loaded from the classpath, and every item carries an action command string. Each
 * item gets its own CAPEListener bound to the stored CAPE_GUI, and the command string is the value
 * the resulting ActionEvent carries to that listener. The constructor only stores the GUI
 * reference. createJMenuBarCAPE builds the menus when it is called and returns a separate JMenuBar
 * instead of filling this one.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils;

import edu.wpi.cs.dsrg.xmldb.xat.component.gui.CAPE_GUI;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.listeners.CAPEListener;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * Although it extends JMenuBar, an instance serves as a builder: the menus go into the bar that
 * createJMenuBarCAPE returns.
 */
public class JMenuBarCAPE extends JMenuBar {

    /** This is a reference to CAPE_GUI. */
    private CAPE_GUI _gui;

    /**
     * This creates a new JMenuBarCAPE which is used by
     * the gui.
     *
     * @param gui a reference to CAPE_GUI
     */
    public JMenuBarCAPE(CAPE_GUI gui) {
        // This reference is handed to every CAPEListener created in createJMenuBarCAPE, so
        // whatever is passed here, including null, reaches all menu listeners.
        _gui = gui;
    } // End of JMenuBarCAPE

    /**
     * This method creates a JMenuBarCAPE that is used where CAPE_GUI is
     * created
     */
    public JMenuBar createJMenuBarCAPE() {

        // A new bar is built on each call, so two calls give two independent bars with separate
        // listener instances.
        JMenuBar menuBar = new JMenuBar();

        // Class.getResource resolves these paths relative to CAPE_GUI's package, so the images
        // must sit in an images folder beside that class on the classpath; the second ImageIcon
        // argument is the icon's description.
        java.net.URL exitURL = CAPE_GUI.class.getResource("images/exit.png");
        ImageIcon exit = new ImageIcon(exitURL, "Exit");
        java.net.URL customURL = CAPE_GUI.class.getResource("images/customize.png");
        ImageIcon custom = new ImageIcon(customURL, "Customize Graph");
        java.net.URL plotURL = CAPE_GUI.class.getResource("images/plot.png");
        ImageIcon plot = new ImageIcon(plotURL, "Plot Statistics");
        java.net.URL treeURL = CAPE_GUI.class.getResource("images/tree.png");
        ImageIcon tree = new ImageIcon(treeURL, "Tree Statistics");
        java.net.URL sysURL = CAPE_GUI.class.getResource("images/system.png");
        ImageIcon sys = new ImageIcon(sysURL, "System Statistics");
        java.net.URL opURL = CAPE_GUI.class.getResource("images/operator.png");
        ImageIcon op = new ImageIcon(opURL, "Operator Statistics");
        java.net.URL qURL = CAPE_GUI.class.getResource("images/queue.png");
        ImageIcon q = new ImageIcon(qURL, "Queue Statistics");
        java.net.URL fURL = CAPE_GUI.class.getResource("images/open_file.png");
        ImageIcon f = new ImageIcon(fURL, "File Statistics");
        // The three security dots are reused: red marks both Application StreamShield and Create
        // QSP, blue marks Server StreamShield, and yellow marks Device StreamShield.
        java.net.URL redURL = CAPE_GUI.class.getResource("images/security/red_dot.gif");
        ImageIcon redIcon = new ImageIcon(redURL, "Data Security Punctuation");
        java.net.URL blueURL = CAPE_GUI.class.getResource("images/security/blue_dot.gif");
        ImageIcon blueIcon = new ImageIcon(blueURL, "Query Security Punctuation");
        java.net.URL yellowURL = CAPE_GUI.class.getResource("images/security/yellow_dot.gif");
        ImageIcon yellowIcon = new ImageIcon(yellowURL, "Device Security Punctuation");

        /**
         * 'File' menu
         */
        JMenu menu = new JMenu("File");
        // Mnemonics F, V, T, S and H let Alt with that letter open each top-level menu; Exit adds
        // X inside File.
        menu.setMnemonic('F');
        menuBar.add(menu);
        // Exit
        JMenuItem menuItem = new JMenuItem("Exit", exit);
        menuItem.setMnemonic('X');
        // Every listener below is built the same way from the same GUI, so the command string set
        // on each item is what separates one action from another.
        menuItem.setActionCommand("EXIT");
        menuItem.addActionListener(new CAPEListener(_gui));
        menu.add(menuItem);

        /**
         * 'View' menu
         */
        menu = new JMenu("View");
        menu.setMnemonic('V');
        menuBar.add(menu);
        // Customize
        menuItem = new JMenuItem("Customize Graph...", custom);
        // Unlike Exit, Customize Graph has no mnemonic.
        menuItem.setActionCommand("CUSTOMIZE");
        menuItem.addActionListener(new CAPEListener(_gui));
        menu.add(menuItem);

        /**
         * 'Tools' menu
         */
        menu = new JMenu("Tools");
        menu.setMnemonic('T');
        menuBar.add(menu);
        // Statistics
        JMenu subMenu = new JMenu("Table Statistics");
        // -- Display Tree Statistics
        menuItem = new JMenuItem("Tree Statistics", tree);
        // Tools holds three submenus in this order: table statistics for tree and system, plots
        // for tree, queue, operator, system and file data, and selection for tree, queue, operator
        // and system.
        menuItem.setActionCommand("DISPLAY_TREE_STATS");
        menuItem.addActionListener(new CAPEListener(_gui));
        subMenu.add(menuItem);
        // -- Display System Statistics
        menuItem = new JMenuItem("System Statistics", sys);
        menuItem.setActionCommand("DISPLAY_SYSTEM_STATS");
        menuItem.addActionListener(new CAPEListener(_gui));
        subMenu.add(menuItem);
        menu.add(subMenu);
        // Plot Statistics
        subMenu = new JMenu("Plot Statistics");
        // -- Plot Tree Statistics
        menuItem = new JMenuItem("Tree", tree);
        // Commands in this submenu start with PLOT_, while the table items use DISPLAY_ and the
        // selection items use SELECT_; the tree, queue, operator and system icons are shared
        // across all three submenus.
        menuItem.setActionCommand("PLOT_TREE_STATS");
        menuItem.addActionListener(new CAPEListener(_gui));
        subMenu.add(menuItem);
        // -- Plot Queue Statistics
        menuItem = new JMenuItem("Queue", q);
        menuItem.setActionCommand("PLOT_QUEUE_STATS");
        menuItem.addActionListener(new CAPEListener(_gui));
        subMenu.add(menuItem);
        // -- Plot Operator Statistics
        menuItem = new JMenuItem("Operator", op);
        menuItem.setActionCommand("PLOT_OPERATOR_STATS");
        menuItem.addActionListener(new CAPEListener(_gui));
        subMenu.add(menuItem);
        // -- Plot System Statistics
        menuItem = new JMenuItem("System", sys);
        menuItem.setActionCommand("PLOT_SYSTEM_STATS");
        menuItem.addActionListener(new CAPEListener(_gui));
        subMenu.add(menuItem);
        // -- Plot Statistics From File
        menuItem = new JMenuItem("From File", f);
        menuItem.setActionCommand("PLOT_FILE_STATS");
        menuItem.addActionListener(new CAPEListener(_gui));
        subMenu.add(menuItem);
        menu.add(subMenu);
        // Select statistics for a tree, queue, operator or system
        subMenu = new JMenu("Select Statistics for Table(s)         ");
        // -- Select Tree Statistics
        menuItem = new JMenuItem("Tree", tree);
        // The labels here repeat those in the Plot submenu, so only the SELECT_ command tells
        // these items apart from the plot items.
        menuItem.setActionCommand("SELECT_TREE_STATS");
        menuItem.addActionListener(new CAPEListener(_gui));
        subMenu.add(menuItem);
        // -- Select Queue Statistics
        menuItem = new JMenuItem("Queue", q);
        menuItem.setActionCommand("SELECT_QUEUE_STATS");
        menuItem.addActionListener(new CAPEListener(_gui));
        subMenu.add(menuItem);
        // -- Select Operator Statistics
        menuItem = new JMenuItem("Operator", op);
        menuItem.setActionCommand("SELECT_OPERATOR_STATS");
        menuItem.addActionListener(new CAPEListener(_gui));
        subMenu.add(menuItem);
        // -- Select System Statistics
        menuItem = new JMenuItem("System", sys);
        menuItem.setActionCommand("SELECT_SYSTEM_STATS");
        menuItem.addActionListener(new CAPEListener(_gui));
        subMenu.add(menuItem);
        menu.add(subMenu);

        /**
         * 'Security' menu
         */
        menu = new JMenu("Security");
        menu.setMnemonic('S');
        menuBar.add(menu);

        subMenu = new JMenu("StreamShield");
        subMenu = new JMenu("StreamShield");
        // -- Device StreamShield Dialog
        menuItem = new JMenuItem("Device StreamShield", yellowIcon);
        // The StreamShield submenu offers device, client and server items; the client item is
        // labelled Application StreamShield but sends CLIENT_STREAMSHIELD.
        menuItem.setActionCommand("DEVICE_STREAMSHIELD");
        menuItem.addActionListener(new CAPEListener(_gui));
        subMenu.add(menuItem);
        // -- Client StreamShield Dialog
        menuItem = new JMenuItem("Application StreamShield", redIcon);
        menuItem.setActionCommand("CLIENT_STREAMSHIELD");
        menuItem.addActionListener(new CAPEListener(_gui));
        subMenu.add(menuItem);
        // -- Server StreamShield Dialog
        menuItem = new JMenuItem("Server StreamShield", blueIcon);
        menuItem.setActionCommand("SERVER_STREAMSHIELD");
        menuItem.addActionListener(new CAPEListener(_gui));
        subMenu.add(menuItem);
        menu.add(subMenu);
        // Security Aware Query Plan
        subMenu = new JMenu("Security-Aware Query Plan");
        // -- Create Security-Aware Query Plan Dialog
        menuItem = new JMenuItem("Create QSP", redIcon);
        // The only entry in the Security-Aware Query Plan submenu; its label, Create QSP, differs
        // from its command, QP_STREAMSHIELD.
        menuItem.setActionCommand("QP_STREAMSHIELD");
        menuItem.addActionListener(new CAPEListener(_gui));
        subMenu.add(menuItem);
        menu.add(subMenu);

        /**
         * 'Help' menu
         */
        menu = new JMenu("Help");
        menu.setMnemonic('H');
        menuBar.add(menu);
        // -- Help Topics
        menuItem = new JMenuItem("Help");
        menuItem.setActionCommand("HELP");
        menuItem.addActionListener(new CAPEListener(_gui));
        menu.add(menuItem);
        // -- CAPE Information
        menuItem = new JMenuItem("About CAPE...");
        menuItem.setActionCommand("ABOUT_CAPE");
        menuItem.addActionListener(new CAPEListener(_gui));
        menu.add(menuItem);

        // The returned bar is not attached to any window; the caller must install it, for example
        // with JFrame.setJMenuBar.
        return menuBar;
    }

} // End of JMenuBarCAPE
