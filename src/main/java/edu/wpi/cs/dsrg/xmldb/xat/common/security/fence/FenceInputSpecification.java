/*
 * Holds one operator input's id, name and schema, and inverts the schema table once so that
 * attribute names can be looked up by position. The constructor keeps the caller's table as given
 * and builds the inverted copy from it right away. Later changes to the caller's table therefore
 * reach getSchemaMapping but not getAttrNameByIndex or toString.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.security.fence;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class FenceInputSpecification implements Serializable {

		private String id;
		private String name;
		/**
		 * No code in this class assigns this after its initial value, so getCardinality returns 0.
		 */
		private int cardinality = 0;
		private Hashtable schemaAttributes;
		private Hashtable reverseSchemaAttributes;
		
		public FenceInputSpecification(String idVal, String nameVal,	
				Hashtable schemaAttributesVal){

			id = idVal;
			name = nameVal;
			schemaAttributes = schemaAttributesVal;			
			reverseSchemaAttributes = doReverseSchemaAttributeMapping(schemaAttributes);
		}
		
		/**
		 * Swaps keys and values, so {"price"->"2"} becomes {"2"->"price"}. Every key and value is
		 * cast to String. When two keys share a value, the one enumerated last wins, and Hashtable
		 * enumeration order is not defined.
		 */
		private Hashtable doReverseSchemaAttributeMapping(Hashtable attributeIdxHash){
			
			Hashtable reverseAttributeIdxHash = new Hashtable();
			String currAttributeKey = null;
			String attrName = null;
			
			Enumeration en = attributeIdxHash.keys();
			while (en.hasMoreElements()) {
				currAttributeKey = (String) en.nextElement();
				attrName = (String) attributeIdxHash.get(currAttributeKey);
				reverseAttributeIdxHash.put(attrName, currAttributeKey);				
			}
			
			return reverseAttributeIdxHash;			
		}
		
		/**
		 * The index is turned into its decimal string, so it matches only values stored in that
		 * exact form, such as "2" but not "02". It returns null when no attribute has that value.
		 */
		public String getAttrNameByIndex(int attr_idx){
			return (String) reverseSchemaAttributes.get(attr_idx+"");
		}
		
		@Override
		public String toString(){
			
			StringBuilder result = new StringBuilder();
			String NEW_LINE = System.getProperty("line.separator");
			String currAttributeKey = null;
			String attrName = null;

			result.append("-----------operator input ----------------").append( NEW_LINE );
			result.append("Input Id: " ).append(  id ).append( NEW_LINE );
			result.append("Input Name: ").append(  name ).append( NEW_LINE );
			result.append("Input Stream Schema: ").append( NEW_LINE );
			
			// Attributes print in Hashtable order, not sorted by position.
			Enumeration en = reverseSchemaAttributes.keys();
			while (en.hasMoreElements()) {
				currAttributeKey = (String) en.nextElement();
				attrName = (String) reverseSchemaAttributes.get(currAttributeKey);
				result.append(currAttributeKey).append(". ").append(attrName).append( NEW_LINE );				
			}

			result.append("-----------end operator input-------------").append( NEW_LINE );
			
			return result.toString();
			
		}
		
		public String getId(){
			return id;
		}
		
		public Hashtable getSchemaMapping(){
			return schemaAttributes;
		}
		
		 
		public String getInputName(){
			return name;
		}
		
		
		public int getCardinality(){
			return cardinality;
		}
		
}
