/*
 * Stand-in for the JDBC-ODBC bridge driver, which left the JDK with Java 8 and which no registry
 * serves: only what this project calls. CleanDB loads it by name and connects through the
 * Oracle driver or any other driver its URL names.
 */
package sun.jdbc.odbc;

public class JdbcOdbcDriver {
}
