/*
 * Maps a numeric attribute of a tuple to a child node by finding the stored [start, end] interval
 * that contains its value. Ranges are appended in call order and searched by binary search, so
 * lookups only work if they are added in ascending, non-overlapping order. The int overloads just
 * widen their bounds to double.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;

import java.util.ArrayList;

public class RangeNode {

	//attributeId of the range
	int attributeId;
	
	//List of range values
	ArrayList<RangeValues> nodes;
	
	/*
	 * A class containing range of values
	 * range values are specified using start and end.
	 */
	public class RangeValues{
		double start;
		double end;
		node n;
		
		public RangeValues(int s, int e, node nd){
			start = s*1.0;
			end = e*1.0;
			n = nd;
		}
		public RangeValues(double s, double e, node nd){
			start = s;
			end = e;
			n = nd;
		}
	}
	
	public RangeNode(int atrbId, double s, double e, node nd){
		attributeId = atrbId;
		this.nodes = new ArrayList<RangeValues>();
		RangeValues r = new RangeValues(s, e, nd);
		nodes.add(r);		
	}
	
	public RangeNode(int atrbId, int s, int e, node nd){
		attributeId = atrbId;
		this.nodes = new ArrayList<RangeValues>();
		RangeValues r = new RangeValues(s, e, nd);
		nodes.add(r);		
	}
	
	public void AddRangeValue(double s, double e, node nd){
		RangeValues r = new RangeValues(s, e, nd);
		nodes.add(r);
	}
	
	public void AddRangeValue(int s, int e, node nd){
		RangeValues r = new RangeValues(s*1.0, e*1.0, nd);
		nodes.add(r);
	}

	public node FindMatch(XATTuple ProbeTuple){
		// Reads the cell at attributeId as a double. A value outside every range gives null.
		double val = ProbeTuple.getCell(attributeId).convertToDouble();
		int nodeNumber = binarySearch(val);
		if(nodeNumber != -1)
			return nodes.get(nodeNumber).n;
		return null;
	}
	
	// binary search over the ranges, which are expected in ascending order
	public int binarySearch(double val){
		int low = 0;
		int high = nodes.size() - 1;
		while(low <= high){
			int mid = (low + high)/2;
			// Both bounds are inclusive. With ranges [0,10], [11,20], [21,30] and val 10.5: mid=1
			// has start 11 > 10.5, so high=0; mid=0 has end 10 < 10.5, so low=1; the loop ends and
			// returns -1.
			if(nodes.get(mid).end < val){
				low = mid+1;
				continue;
			}
			if(nodes.get(mid).start > val){
				high = mid-1;
				continue;
			}
			if(nodes.get(mid).end >= val && nodes.get(mid).start <= val){
				return mid;
			}
		}
		return -1;
	} 
	
	public int getAttributeId()
	{
		return attributeId;
	}
}
