/*
 * Describes one classifier input, either a stream (id and name) or an operator (id), tagged by
 * INPUT_TYPE. The only constructor sets every field, so the defaults shown are always replaced;
 * InputStreamSignatureComparer orders these by stream id or by operator id.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.translation;

public class ClassifierInputSignature
{
	public enum INPUT_TYPE {STREAM, OPERATOR};
	
	private INPUT_TYPE inputType = INPUT_TYPE.STREAM; 
	private String streamId = "";
	private String streamName = "";
	private String operatorId = "";
	
	public ClassifierInputSignature(INPUT_TYPE inputTypeVal, String streamIdVal, String streamNameVal, String operatorIdVal)
	{
	    this.inputType = inputTypeVal;		
		this.streamId = streamIdVal;
		this.streamName = streamNameVal;
		this.operatorId = operatorIdVal;
	}
	
	public String GetStreamId()
	{
		return this.streamId;
	}
	
	public String GetStreamName()
	{
		return this.streamName;
	}
	
	public String GetOperatorId()
	{
		return this.operatorId;
	}	

	public INPUT_TYPE GetType()
	{
		return this.inputType;
	}		
}
