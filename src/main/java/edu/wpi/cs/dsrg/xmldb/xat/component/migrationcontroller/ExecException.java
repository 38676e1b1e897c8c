/*
 * Checked exception carrying an optional message, with no state of its own.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.migrationcontroller;

/**Generic exceptions*/
public class ExecException extends Exception
{
  public ExecException(){super();}
  public ExecException(String msg){super(msg);}
}
