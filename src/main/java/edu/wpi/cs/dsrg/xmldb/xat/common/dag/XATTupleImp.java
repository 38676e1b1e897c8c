package edu.wpi.cs.dsrg.xmldb.xat.common.dag;

import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;

import java.io.Serializable;
import java.util.List;

/**
 * implements the XAT tuple rules
 * 
 * The XATTuple must be passed through each operator (pipeline)

 */
public class XATTupleImp implements XATTuple, Serializable, Cloneable {
   
	/**
	 * Cells are held in one of three shapes: both fields null when empty, oneCell alone for one
	 * cell, arrayCell alone for more. Every accessor branches on this shape.
	 */
	protected  XATDataValue oneCell;
	protected  XATDataValue[] arrayCell;
	/** Stores the time stamp */
	protected  long[] timeStamp;
	/** Stores the maxTime Stamp */
	protected  long maxTimeStamp; 
	/** Stores the minTime Stamp */
	protected  long minTimeStamp; 
	/**
	 * 1 punct, 2 sec punct, 3 routing token, 4 stqm punct, 5 streaming tag punct, per the is*
	 * methods below.
	 */
	protected  int objTypeID; //stands for the obj type: tuple, punctuator, sec puncutator, etc.
	protected boolean isNewTuple = false;
	protected boolean isSingleton = false;
	private int index = -1;
	private int partitionID = -1;
	
	
	/**
	 *  empty tuple, can add data later
	 */
	public XATTupleImp() {
		oneCell = null;
		arrayCell = null;
		// No constructor fills timeStamp. It stays null until setTimeStamp or setUniTimeStamp
		// runs, and getNthTimeStamp throws on null.
		timeStamp = null;
		objTypeID = 0;
	}
	
	/**
	 * 
	 * @param array is usually the output of data values by an operator
	 *
	 */
	public XATTupleImp(XATDataValue[] array) {
		if (array == null || array.length == 0) {
			this.oneCell = null;
			this.arrayCell = null;
		}
		else if (array.length == 1) {
			// A one-element array is unwrapped. Longer arrays are kept by reference, so later
			// setCell calls write into the caller's array.
			this.oneCell = array[0];
		}
		else {
			this.arrayCell = array;
		}
	}
	
	public XATTupleImp ( int length) {
		// Length 0 or negative leaves the tuple empty. Length above 1 gives null cells until
		// setCell fills them.
		if (length > 1) {
			this.arrayCell = new XATDataValue[length];
		}
		else if (length == 1) {
			this.oneCell = new XATDataValueImp();
		}
	}
	
	/**
	 * 
	 * @param list in most cases the output of operators
	 */
	public XATTupleImp(List list) {
		if (list == null || list.isEmpty()) {
			this.oneCell = null;
			this.arrayCell = null;
		}
		else if (list.size() == 1) {
			this.oneCell = (XATDataValue) list.get(0);
		}
		else {
			// Any element that is not an XATDataValue makes toArray throw ArrayStoreException.
			this.arrayCell = (XATDataValue[])list.toArray(new XATDataValue[0]);
		}
	}
	
	/**
	 * Copies the array on every call, so adding n cells costs O(n^2). Timestamps are not extended
	 * for the new cell.
	 */
	public void addCell(XATDataValue cell) {
		if (this.oneCell == null) {
			if ( this.arrayCell != null) {
				XATDataValue[] temp = new XATDataValue[this.arrayCell.length + 1];
				for (int i = 0; i < this.arrayCell.length; i++) {
					temp[i] = this.arrayCell[i];
				}
				temp[this.arrayCell.length] = cell;
				this.arrayCell = temp;
			}
			else {
				this.oneCell = cell;
			}
		}
		else {
			XATDataValue[] temp = new XATDataValue[2];
			temp[0] = this.oneCell;
			temp[1] = cell;
			// Clearing oneCell keeps a single storage shape; getLength and getCell would still
			// report one cell otherwise.
			this.arrayCell = temp;
			this.oneCell = null;
		}
	}
	
	/**
	 * Concatenates the left then right per-column timestamps, in the same order combineTuples uses
	 * for cells. Example: {5,7} and {3} give {5,7,3}. Min, max and timeEnter come from the tuple
	 * fields, not from these arrays. Cells are untouched.
	 */
	public void combineTimeStamps(XATTuple tuple1, XATTuple tuple2) {
		long[] time1 = tuple1.getTimeStamp();
		long[] time2 = tuple2.getTimeStamp();
		
		this.timeStamp = new long[time1.length + time2.length];
        int i,j;
        for (i = 0; i < time1.length; i++) {
           this.timeStamp[i] = time1[i];
        }
        for (j = 0; j < time2.length; j++) {
        	// After the first loop i equals time1.length, so the right-hand entries start there.
        	this.timeStamp[i + j] = time2[j]; // the old end column is i-1
        }
        
        long m1 = tuple1.getMinTimeStamp();
        long m2 = tuple2.getMinTimeStamp();
        this.minTimeStamp = m1 < m2 ? m1 : m2;
        
        m1 = tuple1.getMaxTimeStamp();
        m2 = tuple2.getMaxTimeStamp();
        this.maxTimeStamp = m1 > m2 ? m1 : m2;
        
        m1 = tuple1.getTimeEnter();
        m2 = tuple2.getTimeEnter();
        timeEnter = m1 > m2 ? m1 : m2;
        
        // The result counts as new only when both inputs are new.
        if ((tuple1.isNew() && tuple2.isNew())) {
        	this.isNewTuple = true;
        }
        else {
        	this.isNewTuple = false;
        }
	}
	
	
	
	/**
	 * holder needs at least getLength() slots.
	 */
	public void fillDataInListTo(XATDataValue[] holder) {
		int size = getLength();
		for (int i = 0; i < size; i++) {
			holder[i] = getCell(i);
		}
	}
	/**
	 * 
	 * @param holder the holder contains the result XATTuple content
	 * @param list positions of the cells to copy from this tuple
	 * @param begin position in the holder where the filling begins
	 */
	public void fillDataInListTo(XATDataValue[] holder, int[] list,int begin) {
		// Example: list {2,0} with begin 3 copies cell 2 into holder[3] and cell 0 into holder[4].
		for (int i = 0; i < list.length; i++) {
			holder[begin + i] = getCell(list[i]);
		}
	}
	
	/**
	 * For a single cell this returns a fresh array. For more cells it returns the internal array,
	 * so writes to it change the tuple.
	 */
	public XATDataValue[] getArrayData() {
		if (this.oneCell == null) {
			if (this.arrayCell == null) {
				return new XATDataValue[0];
			}
			else {
				return this.arrayCell;
			}
		}
		else {
			return new XATDataValue[] { this.oneCell };
		}
	}
	
	public XATDataValue getCell(int pos) {
		if ( this.oneCell == null) {
			if(this.arrayCell == null) {
				throw new RuntimeException("The cell in the given position does not exist!");
			}
			else {
				// A pos outside the array throws ArrayIndexOutOfBoundsException rather than the
				// message below.
				return this.arrayCell[pos];
			}
		}
		else {
			if (pos != 0) {
				throw new RuntimeException("The cell in the given position does not exist!");
			}
			else {
				return oneCell;
			}
		}
	}
	
	public int getLength() {
		if (this.oneCell == null) {
			if (this.arrayCell == null) {
				return 0;
			}
			else {
				return this.arrayCell.length;
			}
		}
		else {
			return 1;
		}
	}
	
	public boolean isEmpty() {
		if (this.oneCell == null && this.arrayCell == null) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public boolean isNew() {
		return this.isNewTuple;
	}
	
	public void setToNew(boolean isNew) {
		this.isNewTuple = isNew;
	}
	
	/**
	 * Never grows the tuple; pos must be below getLength(). An empty tuple has no slot to write.
	 */
	public void setCell(int pos, XATDataValue data) {
		if (this.oneCell != null) {
			if (pos != 0) {
				throw new RuntimeException("must initialize a tuple to certain size first!");
			}
			this.oneCell = data;
		}
		else {
			this.arrayCell[pos] = data;
		}
	}
	
	public void setValues(XATDataValue[] datas) {
		if (datas == null || datas.length == 0) {
			this.oneCell = null;
			this.arrayCell = null;
		}
		else if (datas.length == 1) {
			this.oneCell = datas[0];
			this.arrayCell = null;
		}
		else {
			this.oneCell = null;
			this.arrayCell = datas;
		}
	}
	
	/**
	 * Builds one timestamp per current cell. On an empty tuple the old array is kept, but min and
	 * max still change. Cells added later get no timestamp.
	 */
	public void setUniTimeStamp(long unitime) {
		if (this.oneCell != null) {
			this.timeStamp = new long[1];
			timeStamp[0] = unitime;
		}
		else if (this.arrayCell != null) {
			int size = this.arrayCell.length;
			this.timeStamp = new long[size];
			for (int i = 0; i < size; i++) {
				this.timeStamp[i] = unitime;
			}
		}
		this.minTimeStamp = unitime;
		this.maxTimeStamp = unitime;
		this.isSingleton = true;
	}
	/**
	 * sets the values of the data values in tuple with an List containing an list of data value objects 
	 * @param list
	 */
	public void setValues(List list) {
		if (list == null || list.isEmpty()) {
			this.oneCell = null;
			this.arrayCell = null;
		}
		else if (list.size() == 1) {
			this.oneCell = (XATDataValue) list.get(0);
			this.arrayCell = null;
		}
		else {
			this.oneCell = null;
			this.arrayCell = (XATDataValue[])list.toArray(new XATDataValue[0]);
		}
	}
	/*
	 * Lists the cell values, then the min and max timestamps and the new/old
	 * and singleton flags.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("\n ");
		for (int i = 0; i < this.getLength(); i++) { 
			Object cellValue = this.getCell(i).getValue();
			if(cellValue != null)
				sb.append(cellValue.toString());
			else
				sb.append(" ");
			if (i < this.getLength() - 1) { sb.append("  |  "); }
		}
		// Only min and max are printed, not the per-column timestamps.
		sb.append("  |  "+minTimeStamp+"  |  "+maxTimeStamp);
		
		if(isNewTuple)
				sb.append(" new ");
		else
			sb.append(" old ");
		
		if(isSingleton)
			sb.append(" sg ");
		
		sb.append("\n");
		
		
		return sb.toString();
	}
	
	public long[] getTimeStamp() {
		return timeStamp;
	}
	
	public void setTimeStamp(long[] ts) {
		this.timeStamp = ts;
	}
	/**
	 * return the Index value
	 * @return
	 */
	public int getIndex() {
		return index;
	}
	
	/**
	 * set the index value
	 * @param index
	 */
	public void setIndex(int index) {
		this.index = index;
	}
	
	public long getMaxTimeStamp() {
		return this.maxTimeStamp;
	}
	
	public long getMinTimeStamp() {
		return this.minTimeStamp;
	}
	
	public void setMaxTimeStamp(long max) {
		this.maxTimeStamp = max;
	}
	
	public void setMinTimeStamp(long min) {
		this.minTimeStamp = min;
	}
	/**
	 * Returns -1 when n is at or past the end. A negative n or a null array throws.
	 */
	public long getNthTimeStamp(int n) {
		if (n < this.timeStamp.length) {
			return this.timeStamp[n];
		}
		else {
			return -1;
		}
	}
	
	/**
	 * An n at or past the end is ignored without error.
	 */
	public void setNthTimeStamp(long time, int n) {
		if (n < this.timeStamp.length) {
			this.timeStamp[n] = time;
		}
	}
	
	/**
	 * Puts left cells then right cells into a new tuple. Example: a 2-column left and a 1-column
	 * right give 3 columns, and the right's column 0 becomes column 2. Each input's timestamp
	 * array must be at least as long as its cell count. timeEnter is not carried over.
	 */
	public static XATTuple combineTuples(XATTuple tuple1, XATTuple tuple2) {
		int numLeftColumns = tuple1.getLength();
		int numRightColumns = tuple2.getLength();
		
		XATDataValue[] leftValues = tuple1.getArrayData();
		XATDataValue[] rightValues = tuple2.getArrayData();
		
		long[] leftTimeStamp = tuple1.getTimeStamp();
		long[] rightTimeStamp = tuple2.getTimeStamp();
		
		long maxTime1 = tuple1.getMaxTimeStamp();
		long maxTime2 = tuple2.getMaxTimeStamp();
		long minTime1 = tuple1.getMinTimeStamp();
		long minTime2 = tuple2.getMinTimeStamp();
		
		// setValues below replaces the cells this constructor allocates.
		XATTuple newTuple = new XATTupleImp(numLeftColumns+numRightColumns); 
		// The array is typed XATDataValueImp[], so storing any other XATDataValue implementation
		// throws ArrayStoreException.
		XATDataValue[] newValues = new XATDataValueImp[numLeftColumns+numRightColumns];
		long[] newTimeStamp = new long[numLeftColumns+numRightColumns];
		
		int i,j;
		
		for(i = 0; i < numLeftColumns; i++)
		{
			newValues[i] = leftValues[i];
			newTimeStamp[i] = leftTimeStamp[i];
		}
		for(j = 0; j < numRightColumns; j++)
		{
			newValues[i+j] = rightValues[j]; // the old end column is i-1
			newTimeStamp[i+j] = rightTimeStamp[j];
		}
		newTuple.setValues(newValues);
		newTuple.setTimeStamp(newTimeStamp);
		newTuple.setMaxTimeStamp(maxTime1 > maxTime2 ? maxTime1 : maxTime2);
		newTuple.setMinTimeStamp(minTime1 < minTime2 ? minTime1 : minTime2);
		
		// Otherwise the new flag stays at its default of false.
		if((tuple1.isNew() && tuple2.isNew()))
			newTuple.setToNew(true);
		return newTuple;
		
	}
	
	public int getPartitionID() {
		return this.partitionID;
	}
	
	public void setPartitionID(int id) {
		this.partitionID = id;
	}
	
	/**
	 * Compares cells in order with XATDataValue.equals. Timestamps and flags are ignored.
	 */
	public boolean equals(XATTuple tp) {
		if(this.getLength() != tp.getLength()) {
			return false;
		}
		
		XATDataValue[] tpValue = tp.getArrayData();
		for(int i = 0; i < tpValue.length; i++) {
			if(tp.getLength() == 1) {
				if(!(tpValue[i].equals(this.oneCell))) {
					return false;
				}
			}else {
				if(!(tpValue[i].equals(this.arrayCell[i]))) {
					return false;
				}
			}
		}
		return true;
	}
	
	/***
	 * 
	 * @param inputKeys
	 * @param keyPos: the position of the keys
	 * @return
	 */
	public boolean equalKeys(Object[] inputKeys,int[] keyPos) {
		// Reads arrayCell directly, so the tuple must hold at least two cells. inputKeys[i] is
		// compared with the cell at keyPos[i]; the length test counts keys, not the positions they
		// refer to.
		int numKeysToCompare = inputKeys.length;
		if(this.arrayCell.length < numKeysToCompare) {
			return false;
		}else {
			for(int i = 0; i < numKeysToCompare; i++)
				if(!(this.arrayCell[keyPos[i]].getValue().equals(inputKeys[i]))){
					return false;
				}
			return true;
		}
	}
	
	
	/**
	 * punctType and punctContent are indexed by column position, not by key number. Columns whose
	 * type is not 1 are skipped.
	 */
	public boolean equalKeys(XATDataValue[] punctContent, int[] punctType, int[] keysPos) {
		int numKeysToCompare = keysPos.length;
		if(this.arrayCell.length < numKeysToCompare) {
			return false;
		}else {
			for(int i = 0; i < numKeysToCompare; i++){
				int index = keysPos[i];
				if(punctType[index] == 1) {
					if(!(this.arrayCell[index].getValue().equals(punctContent[index].getValue()))) {
						return false;
					}
				}
			}
			return true;
		}
	}
	
	
	public boolean isRoutingToken() {
		if(this.objTypeID == 3)
			return true;
		else
			return false;
	}
	
	public boolean isSecPunct() {
		if(this.objTypeID == 2)
			return true;
		else
			return false;
	}
	
	public boolean isSingletonTuple() {
		return this.isSingleton;
	}
	
	public boolean isPunct() {
		if(this.objTypeID == 1)
			return true;
		else
			return false;
	}
	
	public int getObjTypeID() {
		return this.objTypeID;
	}
	
	
	/*
	 * The codes below contains the methods and fields for shared-state implementation
	 */
	private int streamID = 0; // records id of its stream source (considering a tuple may come from mulitple sources)
	private boolean isProbing = false; // true: the tuple is a probe tuple
	
	public int getStreamID() {
		return this.streamID;
	}
	
	public void setStreamID(int id) {
		this.streamID = id;
	}
	
	public boolean isProbe() {
		return this.isProbing;
	}
	
	public void setProbe(boolean probe) {
		this.isProbing = probe;
	}
	
	/*
	 * The codes below contains the methods and fields for binding the events
	 * contained in the state machine
	 */
	private int stateToJoin = -1;
	private boolean ending = false;
	private int opID = -1;
	private boolean dummy = false;
	private boolean realPurge = false;
	
	/*
	 * The codes below contains the methods and fields for Simulation tuning
	 */
	private long timeEnter = 0; // records when the tuple first enter in the system
	
	public void setTimeEnter(long time) {
		this.timeEnter = time;
	}
	
	public long getTimeEnter() {
		return this.timeEnter;
	}

	/**
	 * 
	 * @return the state id
	 */
	public int getStateToJoin() {
		return this.stateToJoin;
	}
	
	/**
	 * 
	 * @param id: the state id
	 */
	public void setStateToJoin(int id) {
		this.stateToJoin = id;
	}
	/**
	 * 
	 * @return true: the endpoint reached; false: the endpoint does not reach
	 */
	public boolean getEnding() {
		return this.ending;
	}
	/**
	 * 
	 * @param ending: true indicates the tuple is an endpoint; false the tuple is not an endpoint
	 */
	public void setEnding(boolean ending) {
		this.ending = ending;
	}
	
	public boolean isDummy() {
		return this.dummy;
	}
	
	public void setDummy(boolean dummy) {
		this.dummy = dummy;
	}
	/**
	 * 
	 * @return the operator id
	 */
	public int getOpID() {
		return this.opID;
	}
	/**
	 * 
	 * @param id: the operator id
	 */
	public void setOpID(int id) {
		this.opID = id;
	}
	
	public boolean isRealPurge() {
		return this.realPurge;
	}
	
	public void setRealPurge(boolean isRealPurge) {
		this.realPurge = isRealPurge;
	}

	/*
	 * clone() implementation
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		try{
			// Shallow copy: the cell array, the timestamp array and the cell objects are shared.
			// setCell on an array-backed tuple or setNthTimeStamp therefore changes both copies.
			return super.clone();
		}catch(CloneNotSupportedException e)
		{
			System.err.println(e.getMessage());
			// The class implements Cloneable, so Object.clone does not throw here.
			return null;
		}
	}

	public boolean isStqmPunct() {
		if(this.objTypeID == 4)
			return true;
		else
			return false;
	}

	public boolean isStreamingTagPunct() {
		if(this.objTypeID == 5)
			return true;
		else
			return false;
	}
	
	
}
