/*
 * Serializable message sent between stream server and client, holding the name of a stream, an
 * optional payload object and an optional control message. RecvThread and StreamFeeder read the
 * control message ("end", "schema") to decide what to do with the payload.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators;

import java.io.Serializable;

/** Object that are use to communicate the stream.
 */
public class Packet implements Serializable{
    private String identifier = null;
    private Object o = null;
    private String controlMessage = null;
    /** Creates a new instance of Packet */
    public Packet(String identifier, Object o){
        if(identifier == null || o == null){
            throw new IllegalArgumentException();
        }
        this.identifier = identifier;
        this.o = o;
    }
    /**
     * Unlike the other constructors, this one accepts null arguments and leaves the payload null.
     */
    public Packet(String name, String message){
        identifier = name;
        controlMessage = message;
    }
    public Packet(String identifier, Object o, String message){
        if(identifier == null || o==null || message == null){
            throw new IllegalArgumentException();
        }
        this.identifier = identifier;
        this.o = o;
        controlMessage = message;
    }
    /**
     * Control-only packet, so the identifier and payload both stay null.
     */
    public Packet(String controlMessage){
        if(controlMessage == null){
            throw new IllegalArgumentException();
        }
        this.controlMessage = controlMessage;
    }
    public String getIdentifier(){
        return identifier;
    }
    
    public Object getObject(){
        return o;
    }
    
    public String getControlMessage(){
        return controlMessage;
    }
}
