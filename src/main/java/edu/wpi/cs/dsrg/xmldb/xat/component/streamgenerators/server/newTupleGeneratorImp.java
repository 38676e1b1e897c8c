/*
 * Produces a synthetic tuple stream: each getNextTuple call builds one delimited record string,
 * parses it with the schema into an XATTuple and stamps it with the caller's time plus a random
 * offset from rg. For the coupon and bank sources, records follow a per-id lifecycle. The
 * generators keep each live id's last state in tab, and on each call either start a fresh id at
 * state 0 or advance a stored id by one state. The chosen id is left in the couponId field. The
 * schema-driven builders then read couponId, recordNo and the schema's column order to emit one
 * value plus delimiter per column, so the id must be chosen and recordNo bumped before a builder
 * runs.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;
import java.util.UUID;

/**
 * Implements the StreamTupleReader contract by pairing getNextTuple with getXATSchema, both backed
 * by the same Schema.
 */
public class newTupleGeneratorImp implements StreamTupleReader {
	public enum eventType{create, view, print, redeem};
	private String identifier = null;
	String inputFiles[] = null;
	String attrDelimeter =null;// attributes delimeter
	char recDelimeter ;//records delimeter
	Schema schema = null;
	int count ;//# of generated tuples 
	/**
	 * Counter of records built so far; the builders write it into the timestamp column, so it
	 * serves as a logical sequence number rather than wall time.
	 */
	int recordNo;
	/**
	 * Shared handoff between the lifecycle generators and the builders: set by the generator, then
	 * read when the id column is written.
	 */
	String couponId;
	/**
	 * Lifecycle state of the id chosen on the current attempt; values above 3 match no event.
	 */
	int InLoopCounter;
	RandomGenerator rg;
	/**
	 * Values are Integer states 0 to 3. After each successful advance an id is dropped with 20%
	 * chance; until then it stays selectable, even once it reaches state 3.
	 */
	HashMap tab = new HashMap();//coupon id -> last generated state
	String sourceName;	
	
	public newTupleGeneratorImp(String identifier, String attrDelimeter, Schema schema, RandomGenerator rg, String sourceName) throws FileNotFoundException{
				
		this.identifier = identifier;
		this.attrDelimeter = attrDelimeter;
		this.recDelimeter = recDelimeter;
		this.schema = schema ;
		this.count = 0;
		this.recordNo = 0;
		this.InLoopCounter = 0;
		this.rg = rg; 
		this.sourceName = sourceName;
		
	}
	
	/**
	 * Source choice is a case-insensitive match: sourceName equal to "bank" in any case uses the
	 * bank lifecycle, and every other name uses the coupon lifecycle. Both generators loop until
	 * they have built a record.
	 */
	public XATTuple getNextTuple(long currentTimeStamp) throws IOException, RecordParseException{	
		
		String strRecord;
		if (sourceName.compareToIgnoreCase("bank")==0)
			 strRecord = GenBankTupleString();
		else
			 strRecord = GenCouponTupleString();
		
		XATTuple tuple = this.schema.parse(strRecord, attrDelimeter);
		
		System.out.println("recordNo "+recordNo);
		setTimeStamp(currentTimeStamp, tuple);
		System.out.println("Generate tuple "+tuple.toString());
		// Counts tuples returned, not generator attempts that were retried.
		this.count++;
		return tuple;
	}

	public XATQueueSchema getXATSchema() {
		return this.schema.makeXATSchema();
	}
	
	public void setTimeStamp(long currentTimeStamp, XATTuple tuple) {
		// Create a uniTimeStamp for XATTuple.
		double d = this.rg.generateRandom(currentTimeStamp);
		// The cast truncates the fractional offset toward zero, e.g. currentTimeStamp 1000 and d
		// 2.7 give 1002.
		long timeStamp =  (long) (d+currentTimeStamp);
		tuple.setUniTimeStamp(timeStamp);
	}
	
	public String GenCouponTupleString() {
		String curString = null;
		
		// Seeded uniquely on each call, so calls made within the same millisecond draw
		// independent sequences.
		Random randomGenerator = new Random(); // Initialize Java random number
		// Either create a new coupon id or advance an existing one to its next state;
		// ids and their states are kept in tab
		
		int randomInt1 = 0, randomInt2=1;
		randomInt1 = randomInt2;
		long curTime = System.currentTimeMillis();
		
		boolean genSuccess = false;
		
		// Each attempt either creates a new id, which always succeeds at case 0, or retries a
		// stored id, so every pass has at least a 50% chance of ending the loop.
		while (!genSuccess){
			double randomDouble = randomGenerator.nextDouble();
			
			//using random coupon for 50% of the time
			if (randomDouble<0.5){
				
				UUID uuid = UUID.randomUUID();	
				// The first 13 characters of a canonical UUID string are 8 hex digits, a hyphen
				// and 4 more hex digits.
				couponId = uuid.toString().substring(0,13);
				tab.put(couponId, 0);
				InLoopCounter = 0;// coupon state 
			} else if (tab.size()>0)
			{
				randomInt1 = randomGenerator.nextInt(tab.size());
				// Copying the key set to an array lets nextInt pick each stored id with equal
				// chance; the array is rebuilt on every attempt.
				couponId = (String)tab.keySet().toArray()[randomInt1];			
				//random to select coupon_id from hashtable, next state follows its stored state		
				InLoopCounter = (Integer) tab.get(couponId)+1;
			} else
			{
				UUID uuid = UUID.randomUUID();
				couponId = uuid.toString().substring(0,13);
				tab.put(couponId, 0);
				InLoopCounter = 0;// coupon state 	
			}
			System.out.println("InLoopCounter "+InLoopCounter);
			System.out.println("UUID "+couponId);
			
			// Cases 1 to 3 reuse randomDouble, which is at least 0.5 on this path, so the
			// thresholds give conditional success rates of 0.6 for view, 0.6 for print and 0.4 for
			// redeem. A stored state of 3 yields 4, falls to default and retries with a fresh
			// draw, leaving tab unchanged.
			switch (InLoopCounter){
				case 0: {
								recordNo++;
								curString= genOrderedTupleBySchema("create");
								genSuccess = true;// leave the while loop
						 };break;
				case 1: {
							if (randomDouble<0.8){
								recordNo++;
								curString= genOrderedTupleBySchema("view");
								genSuccess = true;
								// The new state is stored first, so a following removal ends this
								// id's lifecycle at the event just built.
								tab.put(couponId, 1);
									if (randomGenerator.nextDouble()<0.2)		
										tab.remove(couponId);
								}
						}break;
				case 2: {
							if (randomDouble<0.8){
								recordNo++;
								curString= genOrderedTupleBySchema("print");
								genSuccess = true;
								tab.put(couponId, 2);//should update the hashtable after generating the string.
								if (randomGenerator.nextDouble()<0.2)		
									tab.remove(couponId);
							}
						}break;
				case 3: {
							if (randomDouble<0.7){
								recordNo++;
								curString = genOrderedTupleBySchema("redeem");
								genSuccess = true;
								tab.put(couponId, 3);
								if (randomGenerator.nextDouble()<0.2)		
									tab.remove(couponId);
							}	
						}break;
				default:
			}
		}
		return curString;
	}
	
	public String GenBankTupleString() {
		String curString = null;
		
		Random randomGenerator = new Random(); // Initialize Java random number
		// Either create a new customer id or advance an existing one to its next state;
		// ids and their states are kept in tab
		
		int randomInt1 = 0, randomInt2=1;
		randomInt1 = randomInt2;
		long curTime = System.currentTimeMillis();
		
		boolean genSuccess = false;
		
		while (!genSuccess){
			double randomDouble = randomGenerator.nextDouble();
			
			//using random id for 50% of the time
			if (randomDouble<0.5){
				
				UUID uuid = UUID.randomUUID();	
				couponId = uuid.toString().substring(0,13);
				tab.put(couponId, 0);
				InLoopCounter = 0;// id state 
			} else if (tab.size()>0)
			{
				randomInt1 = randomGenerator.nextInt(tab.size());
				couponId = (String)tab.keySet().toArray()[randomInt1];			
				//random to select id from hashtable, next state follows its stored state		
				InLoopCounter = (Integer) tab.get(couponId)+1;
			} else
			{
				UUID uuid = UUID.randomUUID();
				couponId = uuid.toString().substring(0,13);
				tab.put(couponId, 0);
				InLoopCounter = 0;// id state 	
			}
			System.out.println("InLoopCounter "+InLoopCounter);
			System.out.println("UUID "+couponId);
			
			// Under the same reuse of randomDouble, Deposit succeeds for 0.8 of the draws that
			// reach it, Withdraw always succeeds and Transfer succeeds for 0.4.
			switch (InLoopCounter){
				case 0: { 	//CD offer
								recordNo++;
								curString= genBankTupleBySchema("CDOffer");
								genSuccess = true;// leave the while loop
						 };break;
				case 1: {     
							//Deposit
							if (randomDouble<0.9){
								recordNo++;
								curString= genBankTupleBySchema("Deposit");
								genSuccess = true;
								tab.put(couponId, 1);
									if (randomGenerator.nextDouble()<0.2)		
										tab.remove(couponId);
								}
						}break;
				case 2: {
							//withdraw 
							if (randomDouble<1.0){
								recordNo++;
								curString= genBankTupleBySchema("Withdraw");
								genSuccess = true;
								tab.put(couponId, 2);//should update the hashtable after generating the string.
								if (randomGenerator.nextDouble()<0.2)		
									tab.remove(couponId);
							}
						}break;
				case 3: {
						//transfer
							if (randomDouble<0.7){
								recordNo++;
								curString = genBankTupleBySchema("Transfer");
								genSuccess = true;
								tab.put(couponId, 3);
								if (randomGenerator.nextDouble()<0.2)		
									tab.remove(couponId);
							}	
						}break;
				default:
			}
		}
		return curString;
	}
	
	
	
	/**
	 * Stateless variant: picks one of ten fixed ids, 123450 to 123459, and one of four event types
	 * with equal chance, ignoring tab and any ordering of events.
	 */
	public String GenSimpleBankTupleString() {
		String curString = null;
		
		int [] customers = new int [10];
		for (int ii=0; ii<10;ii++ )
			customers[ii] = 123450+ii;
		
		Random randomGenerator = new Random(); // Initialize Java random number
		
		int randomInt1 = 0, randomInt2=1;
		randomInt1 = randomInt2;
		long curTime = System.currentTimeMillis();
		
		boolean genSuccess = false;
		couponId =  Integer.toString(customers[randomGenerator.nextInt(10)]);
		randomInt1 = randomGenerator.nextInt(4);
		switch (randomInt1){
			case 0 : curString = genBankTupleBySchema("Withdraw");break;
			case 1 : curString = genBankTupleBySchema("Deposit");break;
			case 2 : curString = genBankTupleBySchema("Transfer");break;
			case 3 : curString = genBankTupleBySchema("CDOffer");break;
		}
		// The increment comes after the record is built, so its timestamp column carries the
		// previous count, e.g. 0 on the first call.
		recordNo++;
		return curString;
	}
	
	
	//generate unordered stream 
		public String GenUnOrderedTupleString() {
			// No lifecycle is tracked here. A draw above 0.5 gives create, a draw from just above
			// 0.2 up to 0.5 gives view, and a draw of 0.2 or less returns null without bumping
			// recordNo. In every case the existing couponId is reused.
			String curString = null;
			
			Random randomGenerator = new Random(); // Initialize Java random number
			
			int randomInt1 = 0, randomInt2=1;
			randomInt1 = randomInt2;
			long curTime = System.currentTimeMillis();
			
			int loopCount=1000000;
	
				double randomDouble = randomGenerator.nextDouble();
				System.out.println("InLoopCounter "+InLoopCounter);
				if (randomDouble>0.5 && randomDouble<1.0){
					recordNo++;
					curString= genOrderedTupleBySchema("create");
				}else if (randomDouble>0.2 && randomDouble<=0.5) {
					recordNo++;
					curString= genOrderedTupleBySchema("view");
			    }
				
			return curString;
		}
	
	
	
	
	public Hashtable genTypes(){
		Hashtable types = new Hashtable();
		
		return null;
	}
	
	/**
	 * Uses the Schema and recordNo passed in rather than the fields, but still takes the id from
	 * the couponId field, so a generator must have set it first.
	 */
	public String genTupleBySchema(Schema s, int recordNo, String attrDelimeter){
		Iterator it = s.getColumns().iterator();
		String record = new String();
		int randomInt1=Integer.MAX_VALUE;
		while (it.hasNext()){
			Column c =  (Column) it.next();
			Random randomGenerator = new Random();
			String colName = c.getColumnName();
		
			if (colName.equalsIgnoreCase("type")) {
				// nextInt(3) yields 0, 1 or 2, choosing create, view or print with equal chance.
				randomInt1 = randomGenerator.nextInt(3);
				switch (randomInt1){
					case 0 : record = record.concat("create"+attrDelimeter); System.out.println("Generate Column: create");break;
					case 1 : record = record.concat("view"+attrDelimeter); System.out.println("Generate Column: view");break;
					case 2 : record = record.concat("print"+attrDelimeter); System.out.println("Generate Column: print");break;
					case 3 : record = record.concat("redeem"+attrDelimeter);  System.out.println("Generate Column: redeem");break;
				}
				
				} else {
					if (colName.equalsIgnoreCase("id")) {
						randomInt1 = randomGenerator.nextInt(10);
						
						record = record.concat(couponId+attrDelimeter);
						
					} else if (colName.equalsIgnoreCase("timestamp")) {
						record = record.concat(Integer.toString(recordNo)
								+attrDelimeter);
					}
					else if (colName.equalsIgnoreCase("channelID")) {
						int rcnum = randomGenerator.nextInt(3);
						record = record.concat(Integer.toString(rcnum)+attrDelimeter);

					}else if (colName.equalsIgnoreCase("value")) {
					//Create a random token for the value column, which is the content of coupon.
						String token = Long.toString(Math.abs(randomGenerator.nextLong()), 36);
						record = record.concat(token+attrDelimeter);
					}
					else
					{
						// Base 36 uses digits and lowercase letters, so a non-negative long
						// becomes a token of at most 13 characters.
						String token = Long.toString(Math.abs(randomGenerator.nextLong()), 36);
						record = record.concat(token+attrDelimeter);
					}
				}
				}
			System.out.println("Generate tuple: "+recordNo+record.toString());
			return record;
	}

	
		/**
		 * Matches genTupleBySchema except for the id column, which holds a fresh random digit
		 * instead of the tracked couponId, so ids carry no lifecycle.
		 */
		public String genSimpleTupleBySchema(Schema s, int recordNo, String attrDelimeter){
			Iterator it = s.getColumns().iterator();
			String record = new String();
			int randomInt1=Integer.MAX_VALUE;
			while (it.hasNext()){
				Column c =  (Column) it.next();
				Random randomGenerator = new Random();
				String colName = c.getColumnName();
			
				if (colName.equalsIgnoreCase("type")) {
					randomInt1 = randomGenerator.nextInt(3);
					switch (randomInt1){
						case 0 : record = record.concat("create"+attrDelimeter); System.out.println("Generate Column: create");break;
						case 1 : record = record.concat("view"+attrDelimeter); System.out.println("Generate Column: view");break;
						case 2 : record = record.concat("print"+attrDelimeter); System.out.println("Generate Column: print");break;
						case 3 : record = record.concat("redeem"+attrDelimeter);  System.out.println("Generate Column: redeem");break;
					}
					
					} else {
						if (colName.equalsIgnoreCase("id")) {
							//random coupon id between 0 and 9
							randomInt1 = randomGenerator.nextInt(10);
							
							record = record.concat(Integer.toString(randomInt1)+attrDelimeter); 
						} else if (colName.equalsIgnoreCase("timestamp")) {
							record = record.concat(Integer.toString(recordNo)
									+attrDelimeter);
						}
						else if (colName.equalsIgnoreCase("channelID")) {
							int rcnum = randomGenerator.nextInt(3);
							record = record.concat(Integer.toString(rcnum)+attrDelimeter);

						}else if (colName.equalsIgnoreCase("value")) {
						//Create a random token for the value column, which is the content of coupon.
							String token = Long.toString(Math.abs(randomGenerator.nextLong()), 36);
							record = record.concat(token+attrDelimeter);
						}
						else
						{
							String token = Long.toString(Math.abs(randomGenerator.nextLong()), 36);
							record = record.concat(token+attrDelimeter);
						}
					}
					}
				System.out.println("Generate tuple: "+recordNo+record.toString());
				return record;
		}
	
		/**
		 * Builds the record from the schema field in column order, with type given by the caller.
		 * For columns type, id and timestamp and delimiter ",", the output is
		 * "create,<couponId>,7," when recordNo is 7. The trailing delimiter is always present.
		 */
		public String genOrderedTupleBySchema(String type){
			Iterator it = schema.getColumns().iterator();
			String record = new String();
			int randomInt1=Integer.MAX_VALUE;
			while (it.hasNext()){
				Column c =  (Column) it.next();
				// A new Random is created for each column, so columns draw from separate
				// generators.
				Random randomGenerator = new Random();
				String colName = c.getColumnName();
			
				if (colName.equalsIgnoreCase("type")) {
					
						record = record.concat(type+attrDelimeter); 
					
				} else {
					if (colName.equalsIgnoreCase("id")) {
							
						record = record.concat(couponId+attrDelimeter);
						
					} else if (colName.equalsIgnoreCase("timestamp")) {
						record = record.concat(Integer.toString(recordNo)
								+attrDelimeter);
					}
							else if (colName.equalsIgnoreCase("channelID")) {
								int rcnum = randomGenerator.nextInt(3);
								record = record.concat(Integer.toString(rcnum)+attrDelimeter);
							}
						
						else if (colName.equalsIgnoreCase("amount")) {
							//amount is a multiple of 20 below 500
								String token = Long.toString((randomGenerator.nextInt(25)*20));
								// For example, nextInt returning 7 gives the token "140".
								record = record.concat(token+attrDelimeter);
							}else
													{
														String token = Long.toString(Math.abs(randomGenerator.nextLong()), 36);
														record = record.concat(token+attrDelimeter);
													}
						
													}
				}
					return record;
				}
				/**
				 * Index order matters: genBankTupleBySchema uses index 0 for CDOffer and index 1
				 * for Deposit.
				 */
				String bankChannels[] = {"Web", "Teller","ATM", "CallCenter"};
	/**
	 * Same column walk as genOrderedTupleBySchema, except that the channelID column holds a
	 * channel name chosen by event type rather than a number.
	 */
	public String genBankTupleBySchema(String type){
				Iterator it = schema.getColumns().iterator();
				String record = new String();
				int randomInt1=Integer.MAX_VALUE;
				while (it.hasNext()){
					Column c =  (Column) it.next();
					Random randomGenerator = new Random();
					String colName = c.getColumnName();
				
					if (colName.equalsIgnoreCase("type")) {
						
							record = record.concat(type+attrDelimeter); 
						
					} else {
						if (colName.equalsIgnoreCase("id")) {
								
							record = record.concat(couponId+attrDelimeter);
							
						} else if (colName.equalsIgnoreCase("timestamp")) {
							record = record.concat(Integer.toString(recordNo)
									+attrDelimeter);
						}
								else if (colName.equalsIgnoreCase("channelID")) {
									// The bound of 4 matches the length of bankChannels. The draw
									// happens for every channelID column but is used only for
									// types other than CDOffer and Deposit.
									int rcnum = randomGenerator.nextInt(4);
									// CD offers go through the web and deposits through a teller; other types use any channel
									if (type.compareToIgnoreCase("CDOffer")==0)
										record = record.concat(bankChannels[0]+attrDelimeter);
									else if (type.compareToIgnoreCase("Deposit")==0)
										record = record.concat(bankChannels[1]+attrDelimeter);
									else
										record = record.concat(bankChannels[rcnum]+attrDelimeter);
								}
							
							else if (colName.equalsIgnoreCase("amount")) {
								//amount is a multiple of 20 below 500
									String token = Long.toString((randomGenerator.nextInt(25)*20));
									record = record.concat(token+attrDelimeter);
								}else
														{
															String token = Long.toString(Math.abs(randomGenerator.nextLong()), 36);
															record = record.concat(token+attrDelimeter);
														}
							
														}
					}
						return record;
					}
	public void genProbablityTuple(){}
}
