/*
 * Holds one join result: a query id paired with an object id, plus a timestamp and a label for
 * which join produced it, printed as one tab-separated line.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.clustersheddy;

import java.io.Serializable;

public class QueryResult implements Serializable{
     protected  int queryID;
     protected  int objectID;
    protected int time;
     protected  String whichJoin;
    
    public int GetQueryID(){
        return  queryID;
    }
    public int GetObjectID(){
        return  objectID;
    }
    /**
     * Leaves time at 0 and the join label empty.
     */
    public QueryResult(int newQueryID, int newObjectID){
        queryID=newQueryID;
        objectID = newObjectID;
        whichJoin = "";    
    }
     public QueryResult(int newQueryID, int newObjectID, int timeStamp, String newWhichJoin){
        queryID=newQueryID;
        objectID = newObjectID;
        time = timeStamp;
        whichJoin = newWhichJoin;
    }
     
    /**
     * Field order is label, query id, object id, time; for example, (5, 7, 12, "L") prints as L,
     * 5, 7 and 12 separated by tabs.
     */
    public String toString()      
    {
       return (whichJoin + "\t"+ queryID +"\t"+objectID+"\t"+time) ;
    }
    
    

}
