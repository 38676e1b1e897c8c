/*
 * Unchecked XATException subtype with only a no-message constructor, so getMessage returns null.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.exception;

public class XATNodeDoesNotExistException extends XATException
{
        /**
         * XATNodeDoesNotExistException default constructor
         */
        public XATNodeDoesNotExistException()
        {
        }
}
