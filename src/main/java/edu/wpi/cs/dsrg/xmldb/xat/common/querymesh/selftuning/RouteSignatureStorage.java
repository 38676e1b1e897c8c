/*
 * Copies a route's ruster id, operator list and default flag from a RusterNode, plus a given
 * stream id, into a value object read through getters; RouteSignatureComparator sorts these
 * objects by routeId.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.selftuning;

import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.RusterNode;

/**
 * Contains a route signature
 * Is populated from a RusterNode
 */
public class RouteSignatureStorage 
{
    String streamId = "";
    public String routeId = "";
    String routeSignature = "";
    boolean isDefaultRoute = false;
    
    public RouteSignatureStorage ( RusterNode rn, String streamIdVal )
    {
        this.streamId = streamIdVal;
        this.routeId = rn.GetRusterId();
        this.routeSignature = rn.GetOpList();
        this.isDefaultRoute = rn.IsDefault();
        
        // Default routes get id "0" in place of the node's id, so every default route shares one
        // id.
        if ( rn.IsDefault() )
          this.routeId = "0";
    }
    
    public boolean IsDefault()
    {
        return this.isDefaultRoute;
    }
    
    public String GetStreamId()
    {
        return this.streamId;
    }
    
    public String GetRouteId()
    {
        return this.routeId;
    }
    
    public String GetRouteSignature()
    {
        return this.routeSignature;
    }
}
