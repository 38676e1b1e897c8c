package edu.wpi.cs.dsrg.xmldb.xat.component.queryplangenerator;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;

import java.util.Enumeration;

/**
 * The API to create a physical query plan. 
 */

public interface QueryPlanGenerator extends XATQueryObject
{
	 /**
	  * Generate a single query plan   
     * @return Query Plan
     */
	public XATTree makeQueryPlan() throws QueryPlanGeneratorException;

    /**
     * Generate n candidates of diverse query plans   
     * @return Enumeration of n query plans
     */
    public Enumeration makeNQueryPlans( int n ) throws QueryPlanGeneratorException;  
	
    /**
     * The factory ID is the same string as this package name.
     */
    public static final String factoryID = "edu.wpi.cs.dsrg.xmldb.xat.component.queryplangenerator";
    
    /**
     * Sets the data model.
     * 
     * @param model The String containing the data model.
     */
    public void setDataModel(String model);
    
    /**
     * Returns the data model.
     * 
     * @return the data model.
     */
    public String getDataModel();
}
