package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATPropertiesImp;

import java.io.Serializable;

/**
 * A stream of the system, as read from the &lt;stream name= server=/&gt;
 * entries of the stream file. The property "server" names the server that
 * produces the stream; the Server itself is set once it is known.
 */
public class Stream extends XATPropertiesImp implements Serializable {

    private String name;

    private Server server;

    public Stream() {
        super();
    }

    protected void setDefaultProperties() {
        super.setDefaultProperties();
        addProperty("server", "none");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Server getServer() {
        return server;
    }

    public void setServer(Server server) {
        this.server = server;
    }

    public String toString() {
        return "Stream: " + name + " from " + getProperty("server") + "\n";
    }
}
