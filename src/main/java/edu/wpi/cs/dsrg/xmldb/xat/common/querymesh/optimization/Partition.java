package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.optimization;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.Hashtable;

public class Partition
{
	static String fileLocation = QueryMeshOptimizer.WORKING_DIRECTORY + "tmp.txt";
	
    public static void boundedPartition(int n, int partitionBound)
    {
        boundedPartition(n, n, "", partitionBound);
    }

    public static void partition(int n)
    {
        partition(n, n, "");
    }

    /**
     * This counting state is shared by all calls and never reset. LAST_MAX == -999 means no
     * partition has been emitted yet.
     */
    static int MAX_COUNTER = 0;
    static int LAST_MAX = -999;
    static Hashtable hashPartitionLayers = new Hashtable();
    
    /**
     * Prints and appends every partition of n whose parts are no larger than max, largest parts
     * first. For n = 4: 4, 3 1, 2 2, 2 1 1, 1 1 1 1.
     */
    public static void partition(int n, int max, String prefix)
    {
        if (n == 0)
        {
            
        	// let's find out how many MAX partitions we got for every MAX seen -> done only with a sorted partition
        	// i.e. we have a partition with 2 and 2 then at the next partition step the available number
        	// for someone is 2+2=4 (if there is no bound)
        	String[] tokens = prefix.split(" ");
        	// prefix starts with a space, so tokens[0] is empty and tokens[1] is the leading part.
        	if (LAST_MAX == -999) {
        		LAST_MAX = max;
        		MAX_COUNTER = 0;
        	}
        				
			// Leading parts drop by exactly one between groups, so this detects the end of a group
			// and stores its size. For n = 4 the map ends as 4→1, 3→1, 2→2; the last group
			// (leading 1) is never stored.
			if ( LAST_MAX == (Integer.parseInt(tokens[1])+1) ) {
				// done counting max elements for peer LAST_MAX 
				String counterStr = "---[" + LAST_MAX + "]-->[" + MAX_COUNTER + "]---";
				hashPartitionLayers.put("" + LAST_MAX, "" + MAX_COUNTER);
	    		System.out.println(counterStr);
	    		// reset
	    		LAST_MAX = Integer.parseInt(tokens[1]);
	    		MAX_COUNTER = 1;
			}
			// start counting only when the actual MAX is found, while n>0
			else if ( LAST_MAX == Integer.parseInt(tokens[1]) ) {
				// this is again a partition element for the LAST_MAX -> keep counting
				MAX_COUNTER++;
			}
			
        	System.out.println(prefix);
        	WriteToDumpFile(fileLocation, prefix);
        	
            return;
        }
        
        // Counting down from min(max, n) keeps parts non-increasing, so each partition appears
        // exactly once.
        for (int i = Math.min(max, n); i >= 1; i--)
        {
            partition(n - i, i, prefix + " " + i);
        }
    }
    
    public static void boundedPartition(int n, int max, String prefix, int partitionBound)
    {
        if (n == 0)
        {
           
        	// let's find out how many MAX partitions we got for every MAX seen -> done only with a sorted partition
        	// i.e. we have a partition with 2 and 2 then at the next partition step the available number
        	// for someone is 2+2=4 (if there is no bound)
        	String[] tokens = prefix.split(" ");
        	if (LAST_MAX == -999) {
        		LAST_MAX = max;
        		MAX_COUNTER = 0;
        	}
        				
			if ( LAST_MAX == (Integer.parseInt(tokens[1])+1) ) {
				// done counting max elements for peer LAST_MAX 
				String counterStr = "---[" + LAST_MAX + "]-->[" + MAX_COUNTER + "]---";
				hashPartitionLayers.put("" + LAST_MAX, "" + MAX_COUNTER);
	    		System.out.println(counterStr);
	    		// reset
	    		LAST_MAX = Integer.parseInt(tokens[1]);
	    		MAX_COUNTER = 1;
			}
			// start counting only when the actual MAX is found, while n>0
			else if ( LAST_MAX == Integer.parseInt(tokens[1]) ) {
				// this is again a partition element for the LAST_MAX -> keep counting
				MAX_COUNTER++;
			}
        	System.out.println(prefix);
        	WriteToDumpFile(fileLocation, prefix);
        	
            return;
        }
        
        for (int i = Math.min(Math.min(max, n), partitionBound); i >= 1; i--)
        {
            boundedPartition(n - i, i, prefix + " " + i, partitionBound);
        }
    }

    /**
     * Runs n = 4, then prints the per-leading-part counts; Hashtable iteration order is not
     * defined.
     */
    public static void main(String[] args)
    {
        int N = Integer.parseInt("4");
        partition(N);
        System.out.println();
        
        Enumeration e = hashPartitionLayers.keys();
        while (e.hasMoreElements()) {
            String key = (String)e.nextElement();
            String numNeighbors = (String)hashPartitionLayers.get(key);
            System.out.println(key + " --> " + numNeighbors);
        }
    }
    
    /**
     * Opens the file in append mode, so output accumulates across runs. A missing directory or any
     * other failure is only printed.
     */
    public static void WriteToDumpFile(String fileLocation, String stringToWrite)
	{
		try {
			// Create file 
			FileWriter fstream = new FileWriter(fileLocation, true);
	        BufferedWriter out = new BufferedWriter(fstream);
	        out.write(stringToWrite);
	    	out.newLine();
	        //Close the output stream
	        out.close();
	    } catch (Exception e){
	      System.err.println("Error: " + e.getMessage());
	    }
	}
}
