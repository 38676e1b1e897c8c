/*
 * Drops every table in the connected user's schema over JDBC and an Oracle driver, listing the
 * tables from the tabs view. The tables are listed again on each pass. The first method asks the
 * console about each table. The second applies one fixed choice to every table. Both refuse the
 * SYS and SYSTEM users, and each pass opens and closes its own connection.
 */
package edu.wpi.cs.dsrg.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

/** 
 * Clean data in the database!.
 *
 */
public class CleanDB
{
    public static void clean(String uri, String user, String pass)
    {
	// The user name is compared ignoring case, so sys or System is refused too.
	if("SYS".compareToIgnoreCase(user)==0 ||
	   "SYSTEM".compareToIgnoreCase(user)==0){
	    System.out.println("Cannot delete tables for SYS "+
			       "or SYSTEM. Too dangerous");
	    return ;
	}
	
	boolean more = false; 
	do{
	    Connection con = null;
	    try {
		// The JDBC-ODBC driver is optional and its absence is ignored. A missing Oracle driver is
		// caught below and ends the loop on the first pass.
		try { Class.forName("sun.jdbc.odbc.JdbcOdbcDriver"); } catch (ClassNotFoundException ne) { }
		Class.forName("oracle.jdbc.driver.OracleDriver");
		con =
		    DriverManager.getConnection(uri,user,pass);
		
		Statement stmt = con.createStatement();
		ResultSet rs = stmt.executeQuery("select table_name from tabs");
		Vector tables = new Vector();
		while(rs.next())
		    tables.addElement(rs.getString("table_name"));
		char choice = 'N';
		// i.e. if there's still tables, check again
		if(tables.size()>0)
		    more = true;
		else
		    more = false;

		for(int i=0;i<tables.size();i++){
		    System.out.print("Drop table " + tables.elementAt(i) +
				     " (Y/N/A/Q): ");
		    // Once A is typed, every remaining table in this pass is dropped without reading
		    // input.
		    if(choice=='A'){
		    }else{
			choice = Character.
			    toUpperCase((char)System.in.read());
			if (choice =='Q') {
			    return;
			}
			// Skips the two line-ending bytes that follow the typed character.
			System.in.skip(2);
		    }
		    if(choice=='A' || choice == 'Y'){
			stmt.executeUpdate("drop table "+tables.elementAt(i));
			System.out.println("Table "+tables.elementAt(i)+" dropped.");
		    }
		}
	    }catch(Exception e){
		e.printStackTrace(System.err);
	    }finally{
		if(con!=null)
		    try { con.close(); } catch (Exception ce) { ce.printStackTrace(System.err); }
	    }
	}while(more);
    }

	public static void clean(String uri,String user, String pass, char choice){
	    if("SYS".compareToIgnoreCase(user)==0 || "SYSTEM".compareToIgnoreCase(user)==0){
		System.out.println("Cannot delete tables for SYS or SYSTEM. Too dangerous");
		return ;
	    }

	    boolean more = false;
	    do{
		Connection con = null;
		try {
		    try { Class.forName("sun.jdbc.odbc.JdbcOdbcDriver"); } catch (ClassNotFoundException ne) { }
		    Class.forName("oracle.jdbc.driver.OracleDriver");
		    con = DriverManager.getConnection(uri,user,pass);

		    Statement stmt = con.createStatement();
		    ResultSet rs = stmt.executeQuery("select table_name from tabs");
		    Vector tables = new Vector();
		    while(rs.next())
			tables.addElement(rs.getString("table_name"));
		    // i.e. if this pass drops a table, check again
		    more = false;

		    for(int i=0;i<tables.size();i++){
			System.out.print("Drop table " + tables.elementAt(i)+" (Y/N/A/Q): ");
			// The choice never changes, so A and Y both drop every table. Q returns after the
			// first prompt, and any other letter prints the prompts and drops nothing.
			if(choice=='A'){
			}else{
			    if (choice =='Q') {
				return;
			    }
			}
			// A table that others still refer to stays for the next pass, after theirs are dropped.
			if(choice=='A' || choice == 'Y'){
			    try {
				stmt.executeUpdate("drop table "+tables.elementAt(i));
				System.out.println("Table "+tables.elementAt(i)+" dropped.");
				// Another pass runs only if this one dropped something. A drop that fails is
				// caught here, so the remaining tables are still tried and it is retried next
				// pass. The loop stops when a pass drops nothing.
				more = true;
			    }catch(Exception e){
				e.printStackTrace(System.err);
			    }
			}
		    }
		}catch(Exception e){
		    e.printStackTrace(System.err);
		}finally{
		    if(con!=null)
			try { con.close(); } catch (Exception ce) { ce.printStackTrace(System.err); }
		}
	    }while(more);
	}	    
	
    
    public static void main(String args[])
    {  
    }
}
