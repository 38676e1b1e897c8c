package edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueueSchema;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

/** A streaming XAT operator that writes its input to an output
 * queue whose schema carries a new stream name and new column names.
 * 
 * <p>Only the fraction of tuples given by REAL_SELECTIVITY is passed on.
 *
 */
public class SchemaNameChangeOperatorImp extends XATSingleQueueStreamOperatorImp
		implements SchemaNameChangeOperator
{
	boolean leaf;
	String newStreamName;
	String [] newColNames;
	
	public SchemaNameChangeOperatorImp(XATNode node)
	{
		super(node);
		leaf = false;
	}

	public String getStreamName ()
	{
		return newStreamName;
	}
	
	public String [] getColNames ()
	{
		return newColNames;
	}

	public boolean isLeaf ()
	{
		return leaf;
	}

	/**
	 * Returns false without doing work until both queue schemas can be set up.
	 */
	@Override
    public boolean run() {
		// Do we have queue schema set right now?
		if (hasInit() == false) {
			init();

			// Stop this step altogether -- will do real work in the next one
			if (hasInit() == false)
				return false;
		}

		// Properties are parsed again on every step, so changes take effect on the next run.
		int howMany = Integer.parseInt(this.getProperty("NUMBER_OF_TUPLES_TO_DEQUEUE"));
		double selectivity = Double.parseDouble(this.getProperty("REAL_SELECTIVITY"));
		double delay = Double.parseDouble(this.getProperty("RESULT_DELAY"));

		// Pull the tuples and write the output
		XATTuple [] tuples = getInputQueue().dequeue(howMany, this);
		// Keeps a prefix of the batch, rounded down: 0.5 of 7 tuples keeps the first 3. An empty
		// batch keeps none.
		double dHowManyToKeep = selectivity * tuples.length;
		int howManyToKeep = new Double (dHowManyToKeep).intValue();
		XATTuple [] kept = new XATTuple [howManyToKeep];
		for (int i = 0; i< howManyToKeep; i++)
			kept[i] = tuples[i];

		// Simulate "real" work
		try {
			// RESULT_DELAY is in seconds, so 0.25 sleeps 250 ms. An interrupt ends the sleep
			// early, and the batch is still enqueued.
			int time = new Double(delay * 1000).intValue();
			Thread.sleep(time);
		} catch (InterruptedException e) {
		}

		getOutputQueue().enqueue(kept, this);
		return true;
	}
	
	@Override
    protected void setDefaultProperties() {
		super.setDefaultProperties();
		
		// Set up default properties specific to the
		// dummy operator
		this.addProperty("RESULT_DELAY", "0");
		this.addProperty("REAL_SELECTIVITY", ".5");
	}

	public void setLeaf(boolean l)
	{
		leaf = l;
	}

	@Override
    public void setProperty(String name, String value) throws Exception {
		if (isValidPropertyName(name) == true) {
			if (name.equals("REAL_SELECTIVITY") == true) {
				try {
					double selectivity = Double.parseDouble(value);
					// Accepts 0 to 1 inclusive. Parse failures and out-of-range values get the
					// same message.
					if (selectivity >= 0
							&& selectivity <= 1)
						setNewPropertyValue(name, value);
					else
						throw new NumberFormatException("The property named " + name +
								" requires a double value between 0 and 1 (inclusive)");
				} catch (NumberFormatException e) {
					throw new NumberFormatException("The property named " + name + 
							" requires a double value between 0 and 1 (inclusive)");
				}
			} else
				super.setProperty(name, value);
		} else
			throw new Exception("The DummyOperator does not support " +
					"the property named " + name);
	}

	public void setStreamName(String name)
	{
		this.newStreamName = name;
	}

	public void setColNames(String[] cols)
	{
		this.newColNames = cols;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
    public String toString() {
		String s = super.toString();

		// SchemaNameChangeOperatorImp also prints out whether this is
		// a leaf operator
		if (isLeaf() == true)
			s += " LEAF" + " Stream: " + getStreamName();
		
		return s;
	}

	public String toToolTipString()
	{
		String rs = new String();

		// Print the class name (without the package prefix)
		String sName = this.getClass().getName();
		int index = 0;
		for (index = sName.length() - 1; index >= 0 && sName.charAt(index) != '.'; index--);
		
		rs = sName.substring(index + 1) + " ";

		// Print the ID
		String id = this.getProperty("OBJECT_ID");
		if ("-1".equals(id))
			rs += this.hashCode();
		else
			rs += id;

		// Is this operator active?
		if (isActive() == true)
			rs += " ACTIVE ";
		else
			rs += " INACTIVE ";
		
		rs += "\n";
		
		return rs;
	}
	
	@Override
    public void init() {
		XATQueueSchema inSchema = getInputQueue().getSchema();
			
		// Without an input schema, hasInit stays false and run retries on the next step.
		if (inSchema == null
				|| inSchema.getLength() == 0)
			return;
		// else we can initialize
		
		XATQueueSchema outSchema = getOutputQueue().getSchema();
		// An existing output schema is kept. Otherwise newColNames must be set before this call.
		if (outSchema == null
				|| outSchema.getLength() == 0) {
			outSchema = new XATQueueSchema();
			outSchema.setName(this.newStreamName);
			for (int i = 0; i < newColNames.length; i++)
				outSchema.addColumn(newColNames[i]);
				
			getOutputQueue().setSchema(outSchema);
		}
		computeOutputPositions();
		setHasInit(true);
	}

    public boolean cleanAccumulatedTuples(long maxtimestamp) {
        return true;
        
    }
    public boolean cleanAllAccumulatedTuples(){
        return true;
        
    }
    public boolean hasUnmatchedState() {
        return false;
    }
    public boolean matchStates(XATStreamOperator op) {
        return false;
    }
    public boolean recomputeUnmatchedState() {
        return true;
    }
    @Override
    public int setStateID(int nextid){
        return nextid;
    }
    public boolean finalizeOperation(){
        return true;
    }
}
