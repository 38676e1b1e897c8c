package edu.wpi.cs.dsrg.xmldb.xat.common.operator.punctuationstate;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunct;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Each group entry is listed once in every map, under its own value for that attribute. For keys
 * (a, x), it sits under a in map 0 and under x in map 1. Removal from one map leaves it in the
 * others until cleanupDeletedGroups runs.
 */
public class PunctHashSymmetricGroupbyStateImp extends PunctGroupbyStateImp {
	/* one hash map per grouping attribute, whose keys are the values of
	 * that attribute, and whose values are ArrayLists of group entries */  
	protected HashMap[] hashtableArray;

    public void clearState(){
    
    }
    /** Initialize the groupby hash index */
	public void init() {
        // This must run before probe. With numIndexAttrs of 0, probe fails at hashtableArray[0].
        hashtableArray = new HashMap[numIndexAttrs];
        for (int i=0;i<numIndexAttrs;i++)
        	hashtableArray[i]=new HashMap(INIT_CAPACITY,LOAD_FACTOR);
	}
    
    /*
	 * Insert the given tuple into its group entry in the state.
	 * @param tuple		the given tuple
	 * @return 		    this always returns null.
	 */
	public XATTuple[] probe(XATTuple tuple) {
		int i;
		// generate the search key array to search the groupby state
		Object[] searchKeys = new Object[numIndexAttrs];
		for (i=0;i<numIndexAttrs;i++)
			searchKeys[i] = tuple.getCell(indexAttrPosArray[i]).getValue();
		
        //look up the entries with the same first grouping key
        Object obj=hashtableArray[0].get(searchKeys[0]);
        
        //if there is no matched value in the state, insert this searchkey entry
        if (obj==null){
            GroupbyHashEntry newEntry=new GroupbyHashEntry(searchKeys);
            newEntry.insertTuple(tuple);
            ArrayList entryList=new ArrayList();
            entryList.add(newEntry);
            hashtableArray[0].put(searchKeys[0], entryList);
            //also index the new entry by the other grouping keys
            for (i=1;i<numIndexAttrs;i++){
            	obj=hashtableArray[i].get(searchKeys[i]);
            	if (obj==null){
            		ArrayList newEntryList=new ArrayList();
        	        newEntryList.add(newEntry);
        	        hashtableArray[i].put(searchKeys[i],newEntryList);
            	}else{
            		((ArrayList)obj).add(newEntry);
            	}
            }
        }else{
            //if there are state entries with the same first key, search all the
        	//entries with the first key.
            GroupbyHashEntry[] hashEntries=(GroupbyHashEntry[])((ArrayList)obj).toArray(new GroupbyHashEntry[0]);
            int numEntries=hashEntries.length;
            boolean found=false;
            // Only entries sharing the first key are scanned. The tuple joins the first entry
            // whose whole key array is equal.
            for (i=0;i<numEntries;i++){
                GroupbyHashEntry entry=hashEntries[i];
                if (entry.equalKeys(searchKeys)){
                    entry.insertTuple(tuple);
                    found=true;
                    break;
                }
            }
            //if there are no keysearch values matching the whole key array,
            //insert a new key entry into the state.
            if (!found){
                GroupbyHashEntry newEntry=new GroupbyHashEntry(searchKeys);
                newEntry.insertTuple(tuple);
                ((ArrayList)obj).add(newEntry);
               //also index the new entry by the other grouping keys

                for (i=1;i<numIndexAttrs;i++){
	            	obj=hashtableArray[i].get(searchKeys[i]);
	            	if (obj==null){
	            		ArrayList newEntryList=new ArrayList();
	        	        newEntryList.add(newEntry);
	        	        hashtableArray[i].put(searchKeys[i],newEntryList);
	            	}else{
	            		((ArrayList)obj).add(newEntry);
	            	}
                }
            }
        }
        
		return null;
	}
	
    /**
     * To purge and return group entries in the state using the grouping key in
     * the punctuation. When a grouping entry is purged, it is also deleted from
     * the hashtable. Entries whose drop flag is already set are not returned
     * again.
     * 
     * @param punct      the given punctuation that purges the state
     * @return           the array list of group entries purged from the
     *                   state
     */
	public ArrayList generateGroups(XATPunct punct) {
		int i;
		//obtain the punctuation content and punct type for grouping attrs
		XATDataValue[] punctContent=punct.getArrayData();
		int[] punctType = punct.getPunctTypeArray();
		Object[] searchKeys = new Object[numIndexAttrs];
		// note that the search keys are specifically the ones of 
		// grouping keys from the given punctuation and the positions 
		// of those keys are stored in singleKeyPosArray
		ArrayList singleKeyPosList = new ArrayList();
		int index;
		for (i=0;i<numIndexAttrs;i++){
			index = indexAttrPosArray[i];
            // Only attributes with punctuation type 1 supply a search key. The others stay null
            // and are not compared.
            if (punctType[index] == 1) {
				searchKeys[i] = punctContent[index].getValue();
                singleKeyPosList.add(new Integer(i));
			} else 
				searchKeys[i] = null;
		}
        int numSingleKeys=singleKeyPosList.size();
        //if there are singlekeys, purge the hashstate using the first key
        //in the singleKeyPosArray
        int[] singleKeyPosArray=new int[numSingleKeys];
        for (i=0;i<numSingleKeys;i++){
            singleKeyPosArray[i]=((Integer)singleKeyPosList.get(i)).intValue();
        }
                
		/* use the first single key attribute to find the groups to be generated */
		ArrayList result = new ArrayList();
        // With exactly one single key, every entry under that key matches. The whole list is
        // taken, and the key is removed from this one map only.
        if (numSingleKeys==1){

			int SingleKeyPos=singleKeyPosArray[0];
	        //obtain the key to search for the groups to be invalidated
	        Object key =searchKeys[SingleKeyPos];
	        Object bucket = hashtableArray[SingleKeyPos].get(key);
	        if (bucket==null) return result;
			GroupbyHashEntry[] hashEntries = 
				(GroupbyHashEntry[])((ArrayList)bucket).toArray(new GroupbyHashEntry[0]);
			int numEntries=hashEntries.length;
			for (i=0;i<numEntries;i++){
				GroupbyHashEntry entry=hashEntries[i];
				// Already flagged entries are skipped, so a group is returned at most once.
				if (!entry.ifDrop()) {
					entry.setDropFlag(true);
					result.add(entry);
				}
			}
	        hashtableArray[SingleKeyPos].remove(key);
        } else if (numSingleKeys==0){
			// No grouping attribute has a single value, so every group matches. Every entry is
			// listed in map 0, which is emptied; cleanupDeletedGroups clears the other maps.
			Iterator it=hashtableArray[0].values().iterator();
			while (it.hasNext()){
				GroupbyHashEntry[] hashEntries=(GroupbyHashEntry[])((ArrayList)it.next()).toArray(new GroupbyHashEntry[0]);
				for (i=0;i<hashEntries.length;i++){
					if (!hashEntries[i].ifDrop()) {
						hashEntries[i].setDropFlag(true);
						result.add(hashEntries[i]);
					}
				}
			}
			hashtableArray[0].clear();
        } else{
			// Two or more single keys here.
			int SingleKeyPos=singleKeyPosArray[0];
	        //obtain the key to search for the groups to be invalidated
	        Object key =searchKeys[SingleKeyPos];
	        Object bucket = hashtableArray[SingleKeyPos].get(key);
	        if (bucket==null) return result;
			ArrayList hashEntries =((ArrayList)bucket);
			int numEntries=hashEntries.size();
            //the list for the first punctuation key can hold entries that
            //differ in the other keys, so each entry is matched against
            //all the single keys.
            int j=0;
			// j is not advanced after a removal because the later elements shift left, and
			// numEntries tracks the shrinking size. The key stays mapped even if its list empties;
			// cleanupDeletedGroups removes it later.
			while (j<numEntries){
				GroupbyHashEntry entry=(GroupbyHashEntry)hashEntries.get(j);
				if (entry.ifDrop()){
                    hashEntries.remove(j);
                    numEntries--;
					continue;
                }
	            if (entry.equalKeys(searchKeys,singleKeyPosArray)) {
	                entry.setDropFlag(true);
					result.add(entry);
	                hashEntries.remove(j);
	                numEntries--;
	                continue;
	            }
	            j++;
			}
		}
		return result;
    }
	
	/**
    * Clean up the group entries whose drop flags are true from every hash
    * index. These group entries are already propagated and should be deleted
    * from the state, but purging only removes them from the list of one key.
    * Keys that are left without entries are removed as well.
    */
   public void cleanupDeletedGroups(){
       // Run this after generateGroups so flagged entries still listed under other keys are
       // cleared from every map.
       for(int i=0;i<numIndexAttrs;i++){
           HashMap htable=hashtableArray[i];
           Iterator it=htable.values().iterator();
           while (it.hasNext()){
               ArrayList entryList=(ArrayList)it.next();
               if (entryList.size()==0) { it.remove(); continue; }

               GroupbyHashEntry firstEntry=(GroupbyHashEntry)entryList.get(0);
               
               // After the head is removed, the scan restarts at 0 so the entry shifted into the
               // head is checked too.
               int j=1;
               if (firstEntry.ifDrop()) {
                   entryList.remove(0);
                   j=0;
               }
                while(j<entryList.size()){
                    GroupbyHashEntry entry=(GroupbyHashEntry)entryList.get(j);
                    if (entry.ifDrop()) {
                        entryList.remove(j);
                    }
                    else j++;
                }
                // remove through the iterator to keep the iteration valid
                if (entryList.size()==0) it.remove();
           }
       }
   }
}
