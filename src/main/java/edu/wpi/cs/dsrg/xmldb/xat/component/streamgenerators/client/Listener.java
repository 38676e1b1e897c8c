/*
 * Callback that StreamClient invokes once receiving and feeding have ended.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.client;

public interface Listener {

    public void endOfStream();
}
