package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATPropertiesImp;

import java.io.Serializable;

/**
 * A stream server (stream generator) of the system, as read from the
 * &lt;server name= ip_address= port=/&gt; entries of the stream file.
 */
public class Server extends XATPropertiesImp implements Serializable {

    public Server() {
        super();
    }

    protected void setDefaultProperties() {
        super.setDefaultProperties();
        addProperty("NAME", "localhost");
        addProperty("HOST_ADDRESS", "127.0.0.1");
        addProperty("PORT", "7000");
    }

    public String getName() {
        return getProperty("NAME");
    }

    public void setName(String name) {
        setNewPropertyValue("NAME", name);
    }

    public String getIPAddress() {
        return getProperty("HOST_ADDRESS");
    }

    public void setIPAddress(String address) {
        setNewPropertyValue("HOST_ADDRESS", address);
    }

    public int getPort() {
        // If the stored PORT text is not a decimal integer, Integer.parseInt throws
        // NumberFormatException.
        return Integer.parseInt(getProperty("PORT"));
    }

    public void setPort(int port) {
        setNewPropertyValue("PORT", Integer.toString(port));
    }

    public String toString() {
        return "Server: " + getName() + " @ " + getIPAddress() + ":" + getPort() + "\n";
    }
}
