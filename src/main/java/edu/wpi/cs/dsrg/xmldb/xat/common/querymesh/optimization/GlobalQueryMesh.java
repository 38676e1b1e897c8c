package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.optimization;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *  Holds the local query meshes of the operators of a query.
 */
public class GlobalQueryMesh implements Serializable{
	// local query meshes of the operators
	ArrayList localQueryMeshes;
	
	public GlobalQueryMesh(){
		localQueryMeshes =new ArrayList();
	}
	
	/**
	 * Meshes are kept in insertion order. Duplicates and null are accepted.
	 */
	public void addQM(LocalQueryMesh addQM) {
		localQueryMeshes.add(addQM);
	}
}
