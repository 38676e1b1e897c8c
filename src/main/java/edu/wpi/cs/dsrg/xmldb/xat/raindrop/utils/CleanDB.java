/*
 * Drops the tables listed in the connected user's tabs view, refusing SYS and SYSTEM. Each pass
 * opens a new connection, lists the tables and prompts for each one. The first overload reads
 * Y/N/A/Q replies from the console and rescans while a pass found tables; the second uses one
 * answer from the caller and rescans while a pass dropped one.
 */
package edu.wpi.cs.dsrg.xmldb.xat.raindrop.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

public class CleanDB {

    public static void clean(String uri, String user, String pass) {
        // compareToIgnoreCase makes the guard case-insensitive, so "system" or "Sys" is refused
        // too.
        if ("SYS".compareToIgnoreCase(user) != 0 && "SYSTEM".compareToIgnoreCase(user) != 0) {
            boolean more = false;
            do {
                Connection con = null;
                try {
                    //load JDBC drivers
                    try { Class.forName("sun.jdbc.odbc.JdbcOdbcDriver"); } catch (ClassNotFoundException ne) { }
                    Class.forName("oracle.jdbc.driver.OracleDriver");
                    // ready to connect
                    con = DriverManager.getConnection(uri, user, pass);
                    Statement stmt = con.createStatement();
                    ResultSet rs = stmt.executeQuery("select table_name from tabs");
                    //get all user tables
                    Vector allTables = new Vector();
                    while (rs.next()) {
                        allTables.addElement(rs.getString("table_name"));
                    }

                    // answer lives across the table loop: once 'A' is read, no more input is read
                    // and every later table in this pass is dropped.
                    char answer = 'N';
                    if (allTables.size() > 0)
                        more = true;
                    else
                        more = false;
                    for (int i = 0; i < allTables.size(); i++) {
                        System.out.print("Drop table " + allTables.elementAt(i) + " (Y/N/A/Q): ");
                        if (answer != 'A') {
                            // Reads one character, then skip(2) drops the two bytes a CR LF line
                            // end fills; a longer reply leaves text for the next prompt.
                            answer = Character.toUpperCase((char) System.in.read());
                            // Q returns at once; the finally block still closes the connection and
                            // no rescan follows.
                            if (answer == 'Q')
                                return;
                            else
                                System.in.skip(2);
                        }
                        if (answer == 'A' || answer == 'Y') {
                            // A failed drop jumps to the outer catch and skips the rest of this
                            // pass; more is already true, so a rescan follows.
                            stmt.executeUpdate("drop table " + allTables.elementAt(i));
                            System.out.println("Table " + allTables.elementAt(i) + " dropped.");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace(System.err);
                } finally {
                    // con stays null when the driver load or connection failed, leaving nothing to
                    // close.
                    if (con != null)
                        try { con.close(); } catch (Exception ce) { ce.printStackTrace(System.err); }
                }
            } while (more); // Delete as long as there are tables left
        } else
            System.out.println("Cannot delete tables for SYS or SYSTEM. Too dangerous");

    }

    /**
     * 'Y' or 'A' drops every table, 'Q' returns at the first table, and any other answer drops
     * nothing and ends after one pass.
     */
    public static void clean(String uri, String user, String pass, char answer) {
        if ("SYS".compareToIgnoreCase(user) != 0 && "SYSTEM".compareToIgnoreCase(user) != 0) {
            boolean more = false;
            do {
                Connection con = null;
                try {
                    //load JDBC drivers
                    try { Class.forName("sun.jdbc.odbc.JdbcOdbcDriver"); } catch (ClassNotFoundException ne) { }
                    Class.forName("oracle.jdbc.driver.OracleDriver");
                    // ready to connect
                    con = DriverManager.getConnection(uri, user, pass);
                    Statement stmt = con.createStatement();
                    ResultSet rs = stmt.executeQuery("select table_name from tabs");
                    //get all user tables
                    Vector allTables = new Vector();
                    while (rs.next()) {
                        allTables.addElement(rs.getString("table_name"));
                    }
                    // Scans again only after a scan that dropped a table.
                    more = false;
                    for (int i = 0; i < allTables.size(); i++) {
                        System.out.print("Drop table " + allTables.elementAt(i) + " (Y/N/A/Q): ");
                        // The answer is given by the caller instead of read from the console.
                        if (answer == 'Q')
                            return;
                        // The one answer passed in applies to every table in the scan. A table that
                        // others still refer to stays for the next scan, after theirs are dropped.
                        if (answer == 'A' || answer == 'Y') {
                            // Each drop has its own try, so one failing table does not stop the
                            // others in this pass.
                            try {
                                stmt.executeUpdate("drop table " + allTables.elementAt(i));
                                System.out.println("Table " + allTables.elementAt(i) + " dropped.");
                                more = true;
                            } catch (Exception e) {
                                e.printStackTrace(System.err);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace(System.err);
                } finally {
                    if (con != null)
                        try { con.close(); } catch (Exception ce) { ce.printStackTrace(System.err); }
                }
            } while (more); // Delete as long as there are tables left
        } else
            System.out.println("Cannot delete tables for SYS or SYSTEM. Too dangerous");

    }

    /**
     * main is empty; the work happens only through the clean overloads.
     */
    public static void main(String[] args) {
    }

}
