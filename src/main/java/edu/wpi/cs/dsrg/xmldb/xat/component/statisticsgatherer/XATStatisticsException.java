package edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer;

/***
* RunTimeStatistics Exception is thrown when there is an error in the query
* object statistics
*/
public class XATStatisticsException extends RuntimeException{

/**
 * Unchecked, so methods throwing it need no throws clause.
 */
public XATStatisticsException(){
	super();
}

public XATStatisticsException(String message){
	super(message);
}

}
