/*
 * Runs a timed stream server in which each configured stream yields tuples one at a time, and the
 * entry at the head of a timestamp-keyed list is sent next to the clients subscribed to its stream
 * name. The constructor parses the config, registers each stream name with the client pool, builds
 * the sender and the client acceptor, and primes one tuple per stream through makeList. It then
 * calls run itself, so it returns only after streaming stops. run moves streams between
 * linearlist, which holds streams being sent, and noClientList, which holds streams without
 * subscribers, until both are empty or the thread is interrupted.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;

import java.io.EOFException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class XATStreamGenerator implements AccessStream, Runnable {

  private String configFileName = null;

	/**
	 * Holds [stream, tuple] pairs keyed by the tuple's timestamp; run sends from its first entry
	 * and reinserts the stream under its next tuple's timestamp.
	 */
	private Linearlist linearlist;
	/**
	 * Holds [stream, tuple, Long timestamp] triples parked until the stream gets a subscriber; the
	 * saved timestamp is the key used to put the pair back into linearlist.
	 */
	private LinkedList noClientList;

	private HashMap streams = null; //mapping stream name to Stream object

	private ClientAcceptor clientAcceptor = null;
	private ClientPool clientPool = null;
	private Sender sender = null;

	private long totalRunTime = -1;
	private long startTime = -1;

	private XATStream[] arrStreams;  //array of XATStream

	public XATStreamGenerator(int portNumber, String configFileName) throws DuplicateStreamNameException, IOException, ParsingException
  {
		// A null config name or a port below 1 gives IllegalArgumentException before any state is
		// built.
		if(configFileName != null && portNumber>=1) {
      this.configFileName = configFileName;
			streams = new HashMap();
      ServerConfigFileParser sc = new ServerConfigFileParser(configFileName);

			arrStreams = sc.getStreams();
			totalRunTime = sc.getTotalTime();

			linearlist = new Linearlist();
			noClientList  = new LinkedList();

			//fill streamlist with all the streams
			for(int i = 0; i < arrStreams.length; i ++) {
				streams.put(arrStreams[i].getStreamName(), arrStreams[i]);
			}

			System.out.println("NO of Streams : " + streams.size());
			//Initialize clientPool with all the streams
			clientPool = new ClientPool();
			for(int i = 0; i < arrStreams.length; i++) {
				// Each stream name is registered with the pool before the acceptor exists, so
				// clients can subscribe to any configured stream.
				clientPool.addStream(arrStreams[i].getStreamName());
			}

			//create the sender
			sender = new Sender(clientPool);

			//start the ClientAccepter
			clientAcceptor = new ClientAcceptor(portNumber, clientPool, this);

			startTime = System.currentTimeMillis();

			// Every stream starts on noClientList, so nothing is sent until run finds a subscriber
			// for it.
			makeList();
			System.out.println("Made list");

			//Printing the Memory information
			DecimalFormat df = new DecimalFormat("0.00#");
			Runtime rt = Runtime.getRuntime();

			System.out.println("Now generating streams on Port " + portNumber);
			System.out.println("Memory information before generating any streams");
			System.out.println ("-------------Memory Information --------------");
			// Byte counts are divided by 1024 twice to give MB; the pattern "0.00#" prints two or
			// three decimals, so 268435456 bytes shows as 256.00MB.
			System.out.println ("Free memory: " +  df.format(rt.freeMemory()/1024.0/1024.0) + "MB");
			System.out.println ("Total memory: " + df.format(rt.totalMemory()/1024.0/1024.0) + "MB");
			System.out.println ("Max memory: " + df.format(rt.maxMemory()/1024.0/1024.0) + "MB");

			// run is called on the constructor's own thread, so construction blocks until all
			// streams end or the thread is interrupted.
			run();

		} else {
			 throw new IllegalArgumentException();
		}
   }

	private void printStreamStats(long[] numTuples) {
		DecimalFormat df = new DecimalFormat("0.00#");
		Runtime rt = Runtime.getRuntime();

		// Every counter is added to the total.
		long totalTuples = 0;
		for (int k = 0; k < numTuples.length; k++) {
			totalTuples += numTuples[k];
		}

		System.out.println("------");
		System.out.println("Outputted " + totalTuples + " total tuples.");
		// Prints one line for each map entry, reading names and counters by array position.
		for (int j = 0; j < streams.size(); j++) {
			System.out.println("Stream " + arrStreams[j].getStreamName() + ": " + numTuples[j]);
		}

		System.out.println ("-------------Memory Information --------------");
		System.out.println ("Free memory: " +  df.format(rt.freeMemory()/1024.0/1024.0) + "MB");
		System.out.println ("Total memory: " + df.format(rt.totalMemory()/1024.0/1024.0) + "MB");
		System.out.println ("Max memory: " + df.format(rt.maxMemory()/1024.0/1024.0) + "MB");

		// Memory is printed before and after a garbage collection request, so the two readings can
		// be compared.
		System.gc();
		System.out.println("After calling garbage collection");
		System.out.println ("Free memory: " +  df.format(rt.freeMemory()/1024.0/1024.0) + "MB");
		System.out.println ("Total memory: " + df.format(rt.totalMemory()/1024.0/1024.0) + "MB");
	  System.out.println ("Max memory: " + df.format(rt.maxMemory()/1024.0/1024.0) + "MB");

		System.out.println("----------------------------------------------");
	}

	public void run() {

		System.out.println("Run");

		XATTuple tuple;
		XATStream currentStream;
    long nextTimeStamp;
		long previousTimeStamp = 0;
    long time = System.currentTimeMillis();
    long updatedTime = System.currentTimeMillis();

		// The array holds at least 13 counters and one for each stream number in use.
		int maxStreamNumber = 12;
		for (int i = 0; i < arrStreams.length; i++) {
			maxStreamNumber = Math.max(maxStreamNumber, arrStreams[i].getStreamNumber());
		}
		// With stream numbers 3 and 20, the array has length 21; with all numbers at most 12, it
		// has length 13.
		long[] numTuples = new long[maxStreamNumber + 1];
		numTuples[0] = 0;
		numTuples[1] = 0;
		numTuples[2] = 0;
		numTuples[3] = 0;
		numTuples[4] = 0;
		numTuples[5] = 0;
		numTuples[6] = 0;
		numTuples[7] = 0;
		numTuples[8] = 0;
		numTuples[9] = 0;
		numTuples[10] = 0;
		numTuples[11] = 0;
		numTuples[12] = 0;

		//check each element in noClientList and move them into linearList if they have clients
		long clientupdatebase = System.currentTimeMillis();
	  while ((!linearlist.isEmpty() || !noClientList.isEmpty()) && !Thread.currentThread().isInterrupted()) {

			updatedTime = System.currentTimeMillis();
			//check the noClientList for clients
			currentStream = null;
			// Subscribers are rechecked at most every 500 ms. Entries that now have clients go
			// back under their saved timestamp, or end for those clients when makeList could not
			// read their first tuple, and the rest stay parked in their original order.
			if(updatedTime > clientupdatebase + 500) { //only look for clients every half second
				LinkedList templist = new LinkedList();
				//move stream from noClientList to linearlist if they have clients
				while(!noClientList.isEmpty()) {
					// A null tuple here comes from makeList failing to read a first tuple for that
					// stream.
					Object[] orphantuple = (Object [])noClientList.removeFirst();
					if(clientPool.getClients(((XATStream) orphantuple[0]).getStreamName()).length > 0) {
						if(orphantuple[1] == null)
							sender.sendEndNotification(((XATStream) orphantuple[0]).getStreamName());
						else
							//Insert stream back into linearlist
							linearlist.insertIntoList((Long)orphantuple[2] , new Object[] {orphantuple[0], orphantuple[1]});
					} else {
						//Keep on the noClientList
						templist.add(orphantuple);
					}
				}
				noClientList = templist;
				clientupdatebase = updatedTime;
			}

			//get next object
      try {
        //wait for the time gap to the next tuple
        try {
  		    // The wait is the gap between the previous and the next timestamp; for example,
  		    // previous 1000 and next 1250 gives a 250 ms sleep, while a gap of 10 ms or less is
  		    // sent without sleeping.
  		    nextTimeStamp = linearlist.getFirstKey();
          long margin = nextTimeStamp - previousTimeStamp;

          previousTimeStamp = nextTimeStamp;
          if (margin > 10) {
            Thread.sleep(margin);
          }
        } catch (InterruptedException e1) {
          e1.printStackTrace();
          // Restoring the interrupt flag makes the loop condition end the run after this pass.
          Thread.currentThread().interrupt();
        }
        catch (NullPointerException npe) {
          // Turned into IndexOutOfBoundsException so the handler at the end of the loop sleeps 500
          // ms and retries, which lets parked streams gain clients.
          throw new IndexOutOfBoundsException();
        }

				nextTimeStamp = linearlist.getFirstKey();

				Object[] ob = (Object[]) linearlist.getFirst();

				currentStream = (XATStream) ob[0];

				tuple = (XATTuple)ob[1];

				// Sending comes before removeFirst, so when send throws, the entry is still at the
				// head for the handlers below to move or keep.
				sender.send(currentStream.getStreamName(),tuple);

				linearlist.removeFirst();

				numTuples[currentStream.getStreamNumber()]++;

				// Statistics are printed when more than 300000 ms, or five minutes, have passed
				// since the last printout.
				if(updatedTime - time > 300000) {
				  printStreamStats(numTuples);
        	System.out.println("The last tuple outputted was from " + currentStream.getStreamName() + ": " + tuple);
    	   time = System.currentTimeMillis();
				}

				XATTuple newtuple = null;
		    nextTimeStamp = -1;

        try
        {
   		    // The sent tuple's timestamp is passed to the stream as the new global timer for its
   		    // next tuple.
   		    newtuple = currentStream.makeNewTuple(tuple.getMaxTimeStamp());
          // The next sleep is the gap from the sent tuple's timestamp to the next one.
          previousTimeStamp = tuple.getMaxTimeStamp();
          updatedTime = time;
          nextTimeStamp = newtuple.getMaxTimeStamp();
        }

        catch(RecordParseException e) {
          System.out.println("Record Parser Exception Removing the stream " +currentStream .getStreamName());
          e.printStackTrace();
          sender.sendEndNotification(currentStream.getStreamName());
          continue;
        }
        catch(NullPointerException e3) {
          try
          {
      		  newtuple = currentStream.makeNewTuple(tuple.getMaxTimeStamp());
      		  nextTimeStamp = newtuple.getMaxTimeStamp();
          }
          catch(Exception e) {
            System.out.println("We have a big problem!");
            sender.sendEndNotification(currentStream.getStreamName());
            continue;
          }
        }

				ob = new Object[2];
				ob[0] = currentStream;
				ob[1] = newtuple;

        // Reinserting under the new tuple's timestamp keeps the stream in the send order; the
        // handlers that skip this step drop the stream from both lists.
        linearlist.insertIntoList(nextTimeStamp, ob);

				ob = null;
				tuple = null;
				newtuple = null;
				currentStream = null;

			} catch(ClientDisconnectedException e) {
				//do nothing
			} catch(NoClientSubscribedException e) {

				//then move into noClientList
				Long timestamp = new Long(linearlist.getFirstKey());
				// The key is read before removal because the parked triple must carry it for later
				// reinsertion.
				Object[] item = (Object[])linearlist.removeFirst();


				noClientList.add(new Object[] {item[0], item[1], timestamp});
			} catch(IOException e) {

				// The entry was already removed before the next tuple was read, so in both
				// branches the stream leaves the list after its clients get the end notification.
				if(e instanceof EOFException)
				{
          System.out.println("The " + currentStream.getStreamName() +" is empty.");
          System.out.println("Removing clients from stream " + currentStream.getStreamName());
        	sender.sendEndNotification(currentStream.getStreamName());
				}
				else
				{
    		  printStreamStats(numTuples);
    	    e.printStackTrace();
        	sender.sendEndNotification(currentStream.getStreamName());

				}
      } catch(IndexOutOfBoundsException ioobe) {
        try {
          Thread.sleep(500);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
      }
	  }


  	// On interrupt, cleanup() is called as well.
  	if (Thread.currentThread().isInterrupted()) {
	    System.out.println("Streams interrupted.");

    	printStreamStats(numTuples);

      cleanup();

    } else {
      //the stream ended normally
			printStreamStats(numTuples);

      //cleanup Sender, clientPool, Acceptor
      cleanup();

			System.out.println("End of streams.");
    }
  }

	/**
	 * An IOException from an earlier call skips the calls after it in this block.
	 */
	private void cleanup() {
		try {
		  clientPool.cleanup();
		  sender.cleanup();
		  clientAcceptor.disableAcceptor();
		} catch(IOException e) {
			System.out.println("--Error when cleaning up--");
			e.printStackTrace();
		}
	}

	/**
	 * Asks each stream for its first tuple with timer 0 and parks every stream with its tuple and
	 * timestamp. If the read fails, the stream is still parked, with a null tuple and timestamp
	 * -1, so that run can send the end notification once a client subscribes.
	 */
	private void makeList() throws IOException {

		XATTuple tuple;
		XATStream tempStream;
    long timer = 0;
    long timeStamp;
    Collection collection= streams.values();
    Iterator iter = collection.iterator();
    while (iter.hasNext()) {

      tempStream = (XATStream)iter.next();
			tuple  = null;
			timeStamp = -1;

			try {
			  System.out.println("Initialize Stream "+ tempStream.getStreamName());
			  tuple = tempStream.makeNewTuple(timer);
			  timeStamp = tuple.getMaxTimeStamp();
			} catch(IOException e) {
   			System.out.println("Removing the current Stream,IOExeption  "+tempStream.getStreamName());
        }

      catch (RecordParseException e)
        {
          System.out.println("Removing the current Stream, Record Parse Exception "+tempStream.getStreamName());
          e.printStackTrace();
        }
				Object[] ob = new Object[3];
				ob[0] = tempStream;
				ob[1] = tuple;
				ob[2] = new Long(timeStamp);

        //Add the tuple into noClientList
				noClientList.add(ob);
    }

	}

	//return the stream with the given name
	public XATStream getStream(String streamName) {
		// Returns null for a name not in the map.
		return (XATStream)streams.get(streamName);
	}

	public static void main(String[] args) throws NumberFormatException, ParsingException
  {

		// Exactly two arguments, port then config file, are required; otherwise usage is printed
		// and the process exits with status 0.
		if(args.length != 2) {
			System.out.println("Usage: XATStreamGenerator <portnumber> <configfile.xml>");
			System.exit(0);
		}

		try
      {
        // A non-numeric port throws NumberFormatException out of main.
        new XATStreamGenerator(Integer.parseInt(args[0]), args[1]);
      }
		catch(IOException e)
      {
        e.printStackTrace();
      }

		catch(DuplicateStreamNameException e)
      {
        e.printStackTrace();
      }
  }
}
