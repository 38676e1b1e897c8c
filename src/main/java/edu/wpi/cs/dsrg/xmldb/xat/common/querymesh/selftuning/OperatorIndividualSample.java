/*
 * Mutable record of one operator sample: tuples received, tuples produced and the time it was last
 * updated, all set by the constructor and changeable through setters.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.selftuning;

public class OperatorIndividualSample 
{
    int tuplesIn = 0;
    int tuplesOut = 0;
    /**
     * The -999 initializer never survives construction, since the only constructor assigns the
     * time argument.
     */
    long lastUpdateTime = -999;
    
    public OperatorIndividualSample(int tuplesInVal, int tuplesOutVal, long time)
    {
        this.tuplesIn = tuplesInVal;
        this.tuplesOut = tuplesOutVal;
        this.lastUpdateTime = time;
    }
    
    public int GetTuplesIn()
    {
        return this.tuplesIn;
    }
    
    public void SetTuplesIn( int tuplesInVal )
    {
        this.tuplesIn = tuplesInVal;
    }
    
    public int GetTuplesOut()
    {
        return this.tuplesOut;
    }
    
    public void SetTuplesOut( int tuplesOutVal )
    {
        this.tuplesOut = tuplesOutVal;
    }
    
    public long GetLastUpdateTime()
    {
        return this.lastUpdateTime;
    }
    
    public void SetLastUpdateTime( long lastUpdateTimeVal )
    {
        this.lastUpdateTime = lastUpdateTimeVal;
    }
}
