/*
 * Holds one group's search keys, its tuple count and an array of running values for that group.
 * The equalKeys overloads compare the search keys with a full key array, with selected positions
 * of a wider array, with one position, or with punctuation content.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;

public class SimpleGroupbyHashEntry
{
    protected Object[] searchKeys; // search keys to qualify the group bucket
    protected int numTuples;
    /**
     * Unset until setCurrentValueArray is called, so the indexed getters and setters need that
     * call first.
     */
    protected double[] currentValueArray;

    public SimpleGroupbyHashEntry()
    {
        numTuples=0;
    }

    public SimpleGroupbyHashEntry(Object[] sKeys)
    {
        searchKeys=sKeys;
        numTuples=0;
    }

    public Object[] getSearchKeys()
    {
        return searchKeys;
    }

    public void setSearchKeys(Object[] sKeys)
    {
        searchKeys=sKeys;
    }

    public int getNumTuples()
    {
        return numTuples;
    }

    public void increNumTuples()
    {
        numTuples++;
    }

    public double[] getCurrentValueArray()
    {
        return currentValueArray;
    }

    public double getithCurrentValue(int pos)
    {
        return currentValueArray[pos];
    }

    public void setCurrentValueArray(double[] currentValArray)
    {
        currentValueArray=currentValArray;
    }

    public void setithCurrentValue(int pos, double cValue)
    {
        currentValueArray[pos]=cValue;
    }

    /**
     * True only when lengths match and every key pair is equal by equals, compared in order.
     */
    public boolean equalKeys(Object[] inputKeys)
    {
        int numInputKeys=inputKeys.length;

        if(searchKeys.length!=numInputKeys)
        {
            return false;
        }

        for(int i=0;i<numInputKeys;i++)
        {
            if(!searchKeys[i].equals(inputKeys[i]))
            {
                return false;
            }
        }

        return true;
    }
    
    /**
     * searchKeys[i] is compared with inputKeys[keysPos[i]]; e.g. keysPos {2,0} checks
     * searchKeys[0] against inputKeys[2] and searchKeys[1] against inputKeys[0].
     */
    public boolean equalKeys(Object[] inputKeys, int[] keysPos)
    {
        int numKeysToCompare=keysPos.length;

        if(searchKeys.length!=numKeysToCompare)
        {
            return false;
        }

        int index;
        
        for(int i=0;i<numKeysToCompare;i++)
        {
            index=keysPos[i];
            
            if(!searchKeys[i].equals(inputKeys[index]))
            {
                return false;
            }
        }

        return true;
    }
    
    /**
     * Checks only the single search key at keyPos.
     */
    public boolean equalKeys(Object inputKey, int keyPos)
    {
        if(searchKeys[keyPos].equals(inputKey))
        {
            return true;
        }

        return false;
    }

    /**
     * As in the overload above, searchKeys[i] is compared with punctContent[keysPos[i]].
     * Non-constant entries act as wildcards, so a punctuation with no constant entry matches every
     * group.
     */
    public boolean equalKeys(XATDataValue[] punctContent, int[] punctType, int[] keysPos)
    {
        // Unlike the overloads above, there is no length check against searchKeys here.
        int numKeysToCompare=keysPos.length;
        int index;

        for(int i=0;i<numKeysToCompare;i++)
        {
            index=keysPos[i];
            
            // only constant punctuation entries are compared
            if(punctType[index]!=1)
            {
                continue;
            }

            if(!searchKeys[i].equals(punctContent[index].getValue()))
            {
                return false;
            }
        }

        return true;
    }
}
