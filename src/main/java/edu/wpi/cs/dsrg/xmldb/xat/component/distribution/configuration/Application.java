/*
 * Holds one application endpoint's settings as named string properties on top of XATPropertiesImp:
 * name, host address, port, query-plan link and root operator ID. The constructor installs
 * defaults, each setter overwrites one key, and the numeric getters parse the stored string on
 * every call.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATPropertiesImp;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class Application extends XATPropertiesImp implements Serializable{
	 public Application(){
		super();
		setDefaultProperties();
	 }		
	 public String getIPAddress(){
	 	return getProperty("HOST_ADDRESS");
	 }
	 public String getMachineName(){
		return getProperty("NAME");
	}	 
	 public int getPort(){
	 	// Throws NumberFormatException if PORT holds non-numeric text; setPort always stores a
	 	// decimal string.
	 	return Integer.parseInt(getProperty("PORT"));
	 }	
	 /**
	 * PIH only controls ONE query plan, ROOTID should be only one
	 */	
	 public int getRootID(){
		return Integer.parseInt(getProperty("ROOTID"));				
	 }
	 public void setRootID(String rootID){
	 	try{
			setProperty("ROOTID", rootID);
		}catch(Exception e){
			e.printStackTrace();
		}
	 }	
	 public void setApplicationName(String name){
		try{
			setProperty("NAME", name);
		}catch(Exception e){
			e.printStackTrace();
		}
	 }
	 /**
	  * Runs the parent defaults first, then adds this class's keys; PORT "16001" and ROOTID "0"
	  * parse cleanly in the int getters.
	  */
	 protected void setDefaultProperties(){
	 	super.setDefaultProperties();
	 	addProperty("NAME", "localhost");
	 	addProperty("HOST_ADDRESS", "127.0.0.1");
	 	addProperty("PORT", "16001");		
		addProperty("CONNECTS_TO", "1");
		addProperty("ROOTID", "0");		
	 }
	 public void setIPAddress(String address){
		try{
			// Resolves the name and stores the numeric form of the first address found. An
			// unresolvable host raises IllegalArgumentException, while other failures are only
			// printed.
			InetAddress[] ia = InetAddress.getAllByName(address);
			String r = ia[0].getHostAddress().toString();
			setProperty("HOST_ADDRESS", r);				
		}catch(UnknownHostException e){
			throw new IllegalArgumentException("Cannot resolve host: " + address, e);
		}catch(Exception e){
			e.printStackTrace();
		}	
	 } 
	 public void setPort(int port){
		try{
			setProperty("PORT", Integer.toString(port));
		}catch(Exception e){
			e.printStackTrace();
		}
	 }
	 public String toString(){
		return "Application: "+getProperty("HOST_ADDRESS")+":"+getProperty("PORT")+" to Query Plan "+getProperty("CONNECTS_TO")+" to root operator(0:defalt value for single root query plan)"+getProperty("ROOTID");
	 }
}
