package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunctImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Punctuation that routes a ruster along its operator stack
 * 
 * @see edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunct
 * 
 */
public class RoutingTokenImp extends XATPunctImp implements RoutingToken {

	//route id carried by this routing token
	private String routeId;
	
	/*
	 * in case this routing token represents an exploration ruster composed from statistics tokens
	 * it represents a ruster, the use of this flag relates to the updateing of the 
	 * aggregated span statistics.
	 */  
	private boolean isExplorationRuster = false;
	
	/*
	 * in case this routing token represents an statistics ruster  
	 */
	private boolean isStatisticsRuster = false;
	/**
	 *for a list of operator ids representing the operator stack.
	 *Every new ruster token will get a copy of this array 
	 */
	protected ArrayList<Integer> operatorStack = null;
	
	
	//number of tuples the ruster is loading
	int NumTuples;
	
	//routing token stream id. Routing token always carries the stream id or
	//the query source id it was created for
	private String rTokenStreamId;
	
	public RoutingTokenImp() {
		super();
	}

	public RoutingTokenImp(String rTokenStreamIdVal, String routeIdVal) {
		// Every constructor that takes a stream id sets objTypeID to 3. The no-argument one leaves
		// the value XATPunctImp gives it.
		this.objTypeID = 3;
		this.rTokenStreamId = rTokenStreamIdVal;
		this.routeId = routeIdVal;
	}
		
	public RoutingTokenImp(String rTokenStreamIdVal,String routeIdVal,
			ArrayList<Integer> opStack) {
		this.objTypeID = 3;
		this.rTokenStreamId = rTokenStreamIdVal;
		this.routeId = routeIdVal;
		// The stack is copied, so popping on this token leaves the caller's list unchanged. A null
		// opStack throws NullPointerException.
		this.operatorStack = (ArrayList<Integer>) opStack.clone();
	}

	public RoutingTokenImp(String rTokenStreamIdVal,String routeIdVal, XATDataValue[] array) {
		super(array);
		this.objTypeID = 3;
		this.rTokenStreamId = rTokenStreamIdVal;
		this.routeId = routeIdVal;
	}

	public RoutingTokenImp(String rTokenStreamIdVal,String routeIdVal, int length) {
		super(length);
		this.objTypeID = 3;
		this.rTokenStreamId = rTokenStreamIdVal;
		this.routeId = routeIdVal;
	}

	public RoutingTokenImp(String rTokenStreamIdVal,String routeIdVal, List list) {
		super(list);
		this.objTypeID = 3;
		this.rTokenStreamId = rTokenStreamIdVal;
		this.routeId = routeIdVal;
	}

	//copy with the same stream id, route id and a copy of the operator stack
	public RoutingTokenImp CreateClone(){
		// Only stream id, route id and a copy of the operator stack are carried. NumTuples, both
		// flags and punctTypeArray are not.
		RoutingTokenImp rTokenClone = (this.operatorStack == null)
				? new RoutingTokenImp(this.rTokenStreamId, this.routeId)
				: new RoutingTokenImp(this.rTokenStreamId, this.routeId, this.operatorStack);
		return rTokenClone;
	}
	
	public void setRTokenPunctTypeArray(int pTypeArray[], ArrayList<Integer> operatorStackVal) {
		this.punctTypeArray = pTypeArray;
		// Stores the caller's list without copying, unlike setOpStackSize. Later pops therefore
		// change that list too.
		this.operatorStack = operatorStackVal;
	}

	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("\nR-TOKEN: ");
		sb.append("\nStream Id: " + this.GetRTokenStreamId());
		sb.append("\nRoute Id: " + this.GetRouteId());
		if (this.isExplorationRuster){
			sb.append("\nIs Exploration: " +"true");
		}
		else{
			sb.append("\nIs Exploration: " +"false");
		}
		
		sb.append("\n# of tuples in ruster: " + this.GetNumTuples());
		sb.append("\nOperator Stack: ");
		for (int i = 0; operatorStack != null && i < operatorStack.size(); i++) {
			int opID = operatorStack.get(i);
			sb.append(opID +",");
		}
		// Drops the trailing comma after the last operator id, so "4,7," becomes "4,7".
		return sb.toString().substring(0, sb.toString().length()-1);
	}


	public String getStackString(){
		StringBuffer sb = new StringBuffer();
			if (operatorStack.size() > 0){
			for (int i = 0; i < operatorStack.size(); i++) {
				int opID = operatorStack.get(i);
				sb.append(opID +",");
			}
			// Stack [3,5] gives "3,5".
			return sb.toString().substring(0, sb.toString().length()-1);
		}
		// An empty stack gives an empty string.
		return "";
	
	}
	
	public String toShortString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\nR-TOKEN: \n");
		for(int i=0; i < operatorStack.size(); i++)
			sb.append("op_"+i+":"+operatorStack.get(i)+"\n");
		return sb.toString();
	}
	
	// get top operator
	public Integer getTopOperator() {
		// Index 0 is the top. An empty stack throws IndexOutOfBoundsException, so callers check
		// OpStackSize first.
		return operatorStack.get(0);
	}
	
	// pop top operator
	public void popTopOperator() {
		// A null stack is left alone. An empty list makes remove(0) throw.
		if (operatorStack != null)
			operatorStack.remove(0);
	}

	// get stack size
	public int OpStackSize() {
		// A null stack is reported as empty.
		if (operatorStack != null)
			return operatorStack.size();
		else
			return 0;
	}
	
	
	// set operator stack to a copy of the given one
	public void setOpStackSize(ArrayList<Integer> os) {
		this.operatorStack = (ArrayList<Integer>) os.clone();
	}
	
	
	public ArrayList<Integer> getOpStack(){
		// Returns the live list, so changes made through it affect this token.
		return operatorStack;
	}
	
	//get number of tuples in this ruster
	public int GetNumTuples(){
		return NumTuples;
	}

	//get rToken stream id
	public String GetRTokenStreamId() {
		return this.rTokenStreamId;
	}
	
	//set number of tuples in this ruster
	public void SetNumTuples(int t){
		NumTuples = t;
	} 
	
	//retreive the route id from this rtoken
	public String GetRouteId() {
		return this.routeId;
	}
	
	//set the route id stored in this routing token
	public void SetRouteId(String routeIdVal) {
		this.routeId = routeIdVal;
	}
	
	public boolean GetIsExplorationRuster() {
		return this.isExplorationRuster;
	}
	public void SetIsExplorationRuster(boolean isExplorationRusterVal) {
		this.isExplorationRuster = isExplorationRusterVal;
	}
	
	//if this token represents a statistics ruster
	public boolean GetIsStatisticsRuster() {
		return this.isStatisticsRuster;
	}
	
	public void SetIsStatisticsRuster(boolean isStatisticsRusterVal) {
		this.isStatisticsRuster = isStatisticsRusterVal;
	}

}
