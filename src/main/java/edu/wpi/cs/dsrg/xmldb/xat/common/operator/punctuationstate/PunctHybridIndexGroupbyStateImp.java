/*
 * Keeps group-by state in a tree of GroupbyIndex objects with one level per row of
 * indexAttrPosArray. The root is built by reflection in init from indexTypeArray[0], and each
 * child index is created with the type named for the next level. probe and generateGroups walk the
 * tree breadth-first: every index at a level returns the indexes or entries to visit at the next
 * level. collectIndexObjects, insertTuples, insertBuckets and insertIndexes move buckets or whole
 * sub-indexes into this tree, keying them through migrationAttrMatchArray. Call the setters before
 * init and before the other methods, since numLevels and numGroupAttrs come from the arrays they
 * store.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunct;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.state.OperatorStateImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;

import java.util.Iterator;
import java.util.Vector;

public class PunctHybridIndexGroupbyStateImp extends OperatorStateImp implements PunctAwareState
{
    /**
     * Root of the index tree; stays null until init succeeds.
     */
    protected GroupbyIndex firstLevelIndex;
    /**
     * Number of index levels, taken from the row count of indexAttrPosArray.
     */
    protected int numLevels;
    /**
     * Class name of the index type for each level; entry l+1 is passed down whenever a level-l
     * index must create or fetch its child.
     */
    protected String[] indexTypeArray;
    
    protected int numGroupAttrs;
    protected int[] groupAttrPosArray;
    /**
     * Row l lists the tuple cell positions whose values form the search keys of level l.
     */
    protected int[][] indexAttrPosArray;
    /**
     * Subtracted from a tuple's or punctuation's minimum timestamp to get the invalid time passed
     * to each index.
     */
    protected long window;
    /**
     * Row l lists the positions, within a bucket's keys or an index's combined ancestor and search
     * keys, that form the level-l keys during migration.
     */
    protected int[][] migrationAttrMatchArray;

    public PunctHybridIndexGroupbyStateImp()
    {
    }
    
    public void setGroupAttrPosArray(int[] gAttrPosArray)
    {
        groupAttrPosArray=gAttrPosArray;
        numGroupAttrs=groupAttrPosArray.length;
    }
    
    public void setIndexTypeArray(String[] iTypeArray)
    {
        indexTypeArray=iTypeArray;
    }
    
    public void setIndexAttrPosArray(int[][] iAttrPosArray)
    {
        indexAttrPosArray=iAttrPosArray;
        // Setting this array is what fixes the tree depth, so it must happen before probe,
        // generateGroups or any migration call.
        numLevels=iAttrPosArray.length;
    }
    
    public void setWindow(long win)
    {
        window=win;
    }
    
    public int getNumLevels()
    {
        return numLevels;
    }

    /**
     * Needs indexTypeArray set first; if the class cannot be loaded or created, the stack trace is
     * printed and firstLevelIndex is left unchanged.
     */
    public void init()
    {
        try
        {
            firstLevelIndex=(GroupbyIndexImp)Class.forName(indexTypeArray[0]).newInstance();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public XATTuple[] probe(XATTuple tuple)
    {
        Object[] gbKeys=new Object[numGroupAttrs];
        
        // get groups keys
        for(int i=0;i<numGroupAttrs;i++)
        {
            gbKeys[i]=tuple.getCell(groupAttrPosArray[i]).getValue();
        }
        
        Vector v_index=new Vector();
        boolean leafLevel=false;
        boolean nextLeafLevelFlag=false;
        String nextIndexType=null;
        // Clamped at zero, so with minTS 100 and window 30 the invalid time is 70, but with minTS
        // 10 it is 0 rather than -20.
        long invalidTime=Math.max(tuple.getMinTimeStamp()-window, 0);
        v_index.add(firstLevelIndex);
        int numAncKeys=0;
        Object[] ancKeys=null;

        for(int i=0;i<numLevels;i++)
        {
            // For every non-leaf level, the index is told the child type to use and whether that
            // child is the leaf; at the last level only leafLevel changes.
            if(i<numLevels-1)
            {
                if(i==numLevels-2)
                {
                    nextLeafLevelFlag=true;
                }
                else
                {
                    nextLeafLevelFlag=false;
                }
                nextIndexType=indexTypeArray[i+1];
            }
            else
            {
                leafLevel=true;
            }
            Vector v_next_index=new Vector();
            int numIndex=v_index.size();

            for(int k=0;k<numIndex;k++)
            {
                GroupbyIndex index=(GroupbyIndex)v_index.get(k);

                // ancKeys holds the key values of all levels above i; at level 0 it is null.
                Vector result=index.probe(tuple,gbKeys,leafLevel,indexAttrPosArray[i],ancKeys,nextIndexType,nextLeafLevelFlag,invalidTime);

                if(result.size()>0)
                {
                    v_next_index.addAll(result);
                }
            }
            
            v_index=v_next_index;

            // Appends this level's key values from the tuple to ancKeys, so with key widths 2 and
            // 1 the level-1 probe receives the 2 level-0 values.
            if(i<numLevels-1)
            {
                int numIndexAttrs=indexAttrPosArray[i].length;
                Object[] nextAncKeys=new Object[numAncKeys+numIndexAttrs];
                int j;
                
                for(j=0;j<numAncKeys;j++)
                {
                    nextAncKeys[j]=ancKeys[j];
                }

                for(int k=0;k<numIndexAttrs;k++)
                {
                    nextAncKeys[k+j]=tuple.getCell(indexAttrPosArray[i][k]).getValue();
                }
                
                ancKeys=nextAncKeys;
                numAncKeys+=numIndexAttrs;
            }
        }
        v_index.clear();

        return null;
    }

    /**
     * Follows the same level walk as probe, but matches punctuation content and types against each
     * index, and returns whatever the leaf-level indexes produce.
     */
    public Vector generateGroups(XATPunct punct)
    {
      XATDataValue[] punctContent=punct.getArrayData();
      int[] punctType=punct.getPunctTypeArray();
      long invalidTime=Math.max(punct.getMinTimeStamp()-window, 0);
      boolean leafLevel=false;

      Vector v_index=new Vector();
      v_index.add(firstLevelIndex);

      for(int i=0;i<numLevels;i++)
      {
          if(i==numLevels-1)
          {
              leafLevel=true;
          }

          Vector v_next_index=new Vector();
          int numIndex=v_index.size();

          for(int j=0;j<numIndex;j++)
          {
              GroupbyIndex index=(GroupbyIndex)v_index.get(j);
              Vector result=index.generateGroups(punctContent, punctType,groupAttrPosArray,leafLevel,indexAttrPosArray[i],invalidTime);

              if(result.size()>0)
              {
                  v_next_index.addAll(result);
              }
          }

          // Stops early with an empty Vector as soon as a level yields nothing, since deeper
          // levels cannot match.
          if(v_next_index.size()==0)
          {
              // no group vector included because no index matched
              return v_next_index;
          }
          v_index=v_next_index;
      }

      return v_index;
    }
    
    public XATTuple[] probe(Object key){return null;}

    public int purge(XATPunct punct){return 0;}
    public int purge(Object key){return 0;}

    public Object[] invalidate(long minTS){return null;}

    public Object getAllStateTuples(){return null;}

    /**
     * This overload stores nothing; only the int[][] version configures levels and numLevels.
     */
    public void setIndexAttrPosArray(int[] indexAttrPosArray){}

    public void copyStateContent(OperatorState newstate)
    {
    }

    public void clearState(){}

    // for migration
    
    /**
     * Collect all index objects of the input index level.
     * @param level The index level
     * @return Vector of index objects
     */
    public Vector collectIndexObjects(int level)
    {
        Vector v_index=new Vector();
        // Level 0 returns just the root; each further level replaces the current set with the
        // children reached by iterating every index in it.
        v_index.add(firstLevelIndex);
        
        for(int i=0;i<level;i++)
        {
            Vector v_next_index=new Vector();
            
            int numIndex=v_index.size();
            
            for(int j=0;j<numIndex;j++)
            {
                GroupbyIndex index=(GroupbyIndex)v_index.get(j);
                Iterator it=index.iterator();
                
                while(it.hasNext())
                {
                    v_next_index.add(it.next());
                }
            }
            
            if(v_next_index.size()==0)
            {
                // no group vector included because no index matched
                return v_next_index;
            }
            
            v_index=v_next_index;
        }
        
        return v_index;
    }
    
    /**
     * Re-inserts the tuples of each bucket by descending from the root with each tuple's own key
     * values per level, and adds the tuple by time to the leaf bucket keyed by the source bucket's
     * group keys.
     */
    public void insertTuples(Vector bucketList)
    {
        int numBuckets=bucketList.size();
        
        for(int i=0;i<numBuckets;i++)
        {
            HashBucket bucket=(HashBucket)bucketList.get(i);
            Object[] gbKeys=bucket.getKeys();
            int numTuples=bucket.size();
            Vector tupleList=bucket.getObjList();
            
            for(int j=0;j<numTuples;j++)
            {
                XATTuple tuple=(XATTuple)tupleList.get(j);
                GroupbyIndex index=firstLevelIndex;
                
                for(int l=0;l<numLevels;l++)
                {
                    int numSearchKeys=indexAttrPosArray[l].length;
                    Object[] keys=new Object[numSearchKeys];
                    
                    for(int k=0;k<numSearchKeys;k++)
                    {
                        keys[k]=tuple.getCell(indexAttrPosArray[l][k]).getValue();
                    }
                    
                    if(l==numLevels-1)
                    {     
                        // At the leaf, the true flag and the bucket's group keys make getEntry
                        // return a HashBucket rather than a child index.
                        HashBucket bkt=(HashBucket)index.getEntry(keys,gbKeys,indexTypeArray[numLevels-1],true);
                        bkt.addTupleByTime(tuple);
                    }
                    else
                    {
                        index=(GroupbyIndex)index.getEntry(keys,null,indexTypeArray[l+1],false);
                    }
                }  // for l
            }   // for j
        }   // for i
    }
    
    /**
     * Places whole buckets without touching their tuples: level-j keys are picked from the
     * bucket's keys through migrationAttrMatchArray[j]. For example, with rows {0} and {2} and
     * bucket keys [a,b,c], the bucket descends by [a] and is stored under the hash of [c].
     */
    public void insertBuckets(Vector bucketList)
    {
        int numBuckets=bucketList.size();
        
        for(int i=0;i<numBuckets;i++)
        {
            HashBucket bucket=(HashBucket)bucketList.get(i);
            Object[] bucketKeys=bucket.getKeys();
            
            // With one level, the root itself holds the buckets, so no descent is needed.
            if(numLevels==1)
            {
                int numSearchKeys=migrationAttrMatchArray[0].length;
                Object[] keys=new Object[numSearchKeys];

                for(int k=0;k<numSearchKeys;k++)
                {
                    keys[k]=bucketKeys[migrationAttrMatchArray[0][k]];
                }
                
                Object hashKey=firstLevelIndex.hash(keys);
                firstLevelIndex.put(hashKey, bucket);
            }
            else
            {
                GroupbyIndex index=firstLevelIndex;
                Object[] keys=null;
                
                for(int j=0;j<numLevels-1;j++)
                {
                    int numSearchKeys=migrationAttrMatchArray[j].length;
                    keys=new Object[numSearchKeys];
                    
                    for(int k=0;k<numSearchKeys;k++)
                    {
                        keys[k]=bucketKeys[migrationAttrMatchArray[j][k]];
                    }

                    index=(GroupbyIndex)index.getEntry(keys,null,indexTypeArray[j+1],false);
                }
                
                int numSearchKeys=migrationAttrMatchArray[numLevels-1].length;
                keys=new Object[numSearchKeys];
                
                for(int k=0;k<numSearchKeys;k++)
                {
                    keys[k]=bucketKeys[migrationAttrMatchArray[numLevels-1][k]];
                }
                
                Object hashKey=index.hash(keys);
                index.put(hashKey, bucket);
            } 
        }
    }

    /**
     * Attaches each sub-index under its proper parent: probeKeys is its ancestor keys followed by
     * its search keys, e.g. [a,b] and [c] give [a,b,c].
     */
    public void insertIndexes(Vector indexList)
    {
        int numIndexes=indexList.size();
        
        for(int i=0;i<numIndexes;i++)
        {
            GroupbyIndex index=(GroupbyIndex)indexList.get(i);
            Object[] ancKeys=index.getAncesterKeys();
            int numAncKeys=ancKeys.length;
            Object[] searchKeys=index.getSearchKeys();
            int numSearchKeys=searchKeys.length;
            int numProbeKeys=numAncKeys+numSearchKeys;
            Object[] probeKeys=new Object[numProbeKeys];
            
            int j;
            for(j=0;j<numAncKeys;j++)
            {
                probeKeys[j]=ancKeys[j];
            }
            
            for(int k=0;k<numSearchKeys;k++)
            {
                probeKeys[k+j]=searchKeys[k];
            }
            
            int levelNo=0;
            GroupbyIndex nextIndex=firstLevelIndex;
            int numKeys=migrationAttrMatchArray[levelNo].length;
            Object[] keys=new Object[numKeys];
            
            for(int k=0;k<numKeys;k++)
            {
                keys[k]=probeKeys[migrationAttrMatchArray[levelNo][k]];
            }
            
            int numAncKeysUsed=numKeys;
            ancKeys=null;
            numAncKeys=0;
            Object[] newAncKeys=null;
            
            // Descends one level per pass while the keys chosen so far do not yet cover all probe
            // keys. With rows {0},{1},{2} and probe keys [a,b,c], it descends by [a] then [b],
            // ending with keys [c].
            while(numAncKeysUsed<numProbeKeys)
            {
                nextIndex=(GroupbyIndex)nextIndex.getEntry(keys, null, indexTypeArray[levelNo+1], false);
                
                // Each index passed through gets its own search keys and the keys of the levels
                // above it.
                nextIndex.setSearchKeys(keys);
                nextIndex.setAncesterKeys(ancKeys);
                newAncKeys=new Object[numAncKeys+numKeys];
                
                int l;
                for(l=0;l<numAncKeys;l++)
                {
                    newAncKeys[l]=ancKeys[l];
                }

                for(int k=0;k<numKeys;k++)
                {
                    newAncKeys[k+l]=keys[k];
                }
                
                ancKeys=newAncKeys;
                numAncKeys+=numKeys;
                levelNo++;
                numKeys=migrationAttrMatchArray[levelNo].length;
                keys=new Object[numKeys];

                for(int k=0;k<numKeys;k++)
                {
                    keys[k]=probeKeys[migrationAttrMatchArray[levelNo][k]];
                }

                // counts the keys of the next level as well
                numAncKeysUsed+=numKeys;
            }
            
            // If level 0's keys alone cover all probe keys, the loop never runs, and the index
            // goes into the root with null ancestor keys.
            index.setAncesterKeys(newAncKeys);
            index.setSearchKeys(keys);
            Object hashKey=nextIndex.hash(keys);
            nextIndex.put(hashKey, index);
        }
    }
    
    public void setMigrationAttrMatchArray(int[][] mAttrMatchArray)
    {
        migrationAttrMatchArray=mAttrMatchArray;
    }
}
