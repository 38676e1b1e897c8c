package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.packet;

import java.io.Serializable;

/**
 * This is an abstraction of a data packet to be pass in between machines.
 *
 */
public class Packet implements Serializable
{
	/**
	 * The control message.
	 */
	private String controlMessage = null;
	
	/** 
	 * The object identifier of the receiving end.
	 */
	private String identifier = null;
	
	/**
	 * The object to be transfer to the other machine. 
	 */
	private Object object = null;
	
	/**
	 * The constructor for the packet that does not contain an object and identifier, just a message.
	 * @param controlMessage
	 */
	public Packet(String controlMessage)
	{
		if(controlMessage == null)
		{
			throw new IllegalArgumentException();
		}
		
		this.controlMessage = controlMessage;
	}
	
	/**
	 * The constructor that does not contain a control message (i.e. normal transaction between machines).
	 * 
	 * @param identifier
	 * @param object
	 */
	public Packet(String identifier, Object object)
	{
		if(identifier == null || object == null)
		{
			throw new IllegalArgumentException();
		}
		
		this.identifier = identifier;
		this.object = object;
	}
	
	/**
	 * The constructor that does have an object as well as its control message.
	 * 
	 * @param identifier the identifier of the receiver of this packet.
	 * @param object the object to be packaged into the packet to be sent to the other machine.
	 * @param message the message used for controlling purposes.
	 */
	public Packet(String identifier, Object object, String message)
	{
		if(identifier == null)
		{
			throw new IllegalArgumentException("PACKET: The identifier is null.");
		}
		else if(object == null)
		{
			System.out.println("Identifier:" +identifier+"Mesage:"+message);
			throw new IllegalArgumentException("PACKET: The object is null.");
		}
		else if(message == null)
		{
			throw new IllegalArgumentException("PACKET: The message is null.");
		}
		
		this.identifier = identifier;
		this.object = object;
		this.controlMessage = message;
	}
	
	/**
	 * The constructor for creating a message to another machine.
	 * @param name Name of the other machine that will receive this message.
	 * @param message The message.
	 */
	public Packet(String name, String message)
	{
		this.identifier = name;
		this.controlMessage = message;
	}
	
	/**
	 * Gets the assigned message on this packet.
	 * 
	 * @return the assigned message on this packet.
	 */
	public String getControlMessage()
	{
		return controlMessage;
	}
	
	/**
	 * Gets the identifier of this packet.
	 * 
	 * @return the identifier of this packet.
	 */
	public String getIdentifier()
	{
		return identifier;
	}
	
	/**
	 * Sets the identifier to be used by this packet.
	 * 
	 * @param identifier the identifier of this packet.
	 */
	public void setIdentifier(String identifier)
	{
		this.identifier = identifier;
	}
	
	/**
	 * Gets the object contained in this packet.
	 * 
	 * @return the object contained in this packet.
	 */
	public Object getObject()
	{
		return object;
	}
	
	public String toString()
	{
		String ret = new String();
		ret += getIdentifier() + " ";
		ret += getObject() + " ";
		ret += getControlMessage() + "\n";
		return ret;
	}
}
