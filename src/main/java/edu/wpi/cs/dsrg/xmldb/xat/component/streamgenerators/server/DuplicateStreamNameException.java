package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server;

/**
 * A Exception for when the is a duplicate stream name.
 * */
public class DuplicateStreamNameException extends Exception{
	
	/** Default constructor for the class. */
    public DuplicateStreamNameException() {
    }

	/**
	 * The Constructor with a message.
	 * @param message the Message String
	 */
    public DuplicateStreamNameException(String message) {
        super(message);
    }

	/**
	 * Constructor with a message and a throw able object.
	 * @param message the Message String
	 * @param cause the possible reason
	 */
    public DuplicateStreamNameException(String message, Throwable cause) {
        super(message, cause);
    }

	/**
	 * Constructor with a Throw able object.
	 * @param cause the throw able object passed to super
	 */
    public DuplicateStreamNameException(Throwable cause) {
        super(cause);
    }
    
    
}
