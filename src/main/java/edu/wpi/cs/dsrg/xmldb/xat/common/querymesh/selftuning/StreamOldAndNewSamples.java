/*
 * Holds the old and new tuple samples for one stream. Setters replace the list reference, and
 * getters return the live lists, so changes a caller makes to them are seen by all holders.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.selftuning;

import java.util.ArrayList;

public class StreamOldAndNewSamples {

    private ArrayList oldSamples = new ArrayList();
    private ArrayList newSamples = new ArrayList();

    public ArrayList GetOldSamples()
    {
        return oldSamples;
    }

     public ArrayList GetNewSamples()
    {
        return newSamples;
    }

     public void SetOldSamples(ArrayList oldSamplesVal)
    {
        oldSamples = oldSamplesVal;
    }

     public void SetNewSamples(ArrayList newSamplesVal)
    {
       newSamples = newSamplesVal;
    }

}
