package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.clusteroperator;

import java.util.Vector;

//class used for the storage of objects/points/ and everything with the center and the radius/circle
class Cluster
{
	//vector containing the points - objects to cluster
	private Vector pts;
	//the circle enclosing the cluster
	private Circle cluster;
	//one of the two farthest points
	private Points far1;
	//the other of the two farthest points
	private Points far2;
	
	//constructor allocates pts (vector of points) and cluster (the enclosing circle)
	Cluster(){
		cluster = new Circle();
		pts = new Vector();
	}
	
	//returns the distance between two points - their absolute value
	private double getDistance(Points pt1, Points pt2){
		//xCoord and yCoord are the squared differences of the x and y coordinates
		double xCoord = Math.pow(pt1.getX() - pt2.getX(),2);
		double yCoord = Math.pow(pt1.getY() - pt2.getY(),2);
		
		//the absolute value of line between pt1 and pt2 
		double result = Math.sqrt(xCoord + yCoord);
		
		return result;
	}
	
	//returns the center of the circle passing through the 3 points
	private Points getCenter(Points pt1, Points pt2, Points pt3){
		// Circumcenter from solving the two perpendicular-bisector equations. For (0,0), (2,0),
		// (0,2): bc = -2, cd = 0, det = 4, giving center (1,1). Collinear points make det 0, so
		// 1/det is infinite.
		double temp = Math.pow(pt2.getX(),2) + Math.pow(pt2.getY(),2);
		double bc = (Math.pow(pt1.getX(),2) + Math.pow(pt1.getY(),2) - temp) /2;
		double cd = (temp - Math.pow(pt3.getX(),2) - Math.pow(pt3.getY(),2)) / 2;
		double det = (pt1.getX() - pt2.getX()) * (pt2.getY() - pt3.getY()) - (pt2.getX() - pt3.getX()) * (pt1.getY() - pt2.getY());
		det = 1 / det;
		double cx = (bc * (pt2.getY() - pt3.getY()) - cd * (pt1.getY() - pt2.getY())) * det;
		double cy = (cd * (pt1.getX() - pt2.getX()) - bc * (pt2.getX() - pt3.getX())) * det;	
		Points result = new Points(cx,cy);
		
		return result;
	}
	
	//returns the middle point between two points 
	private Points getMidpoint(Points pt1, Points pt2){
		Points result = new Points();
		// Written as (a - b) / 2 + b; for 2 and 6 this gives (2 - 6) / 2 + 6 = 4.
		result.setX((pt1.getX() - pt2.getX()) / 2 + pt2.getX());
		result.setY((pt1.getY() - pt2.getY()) / 2 + pt2.getY());
		return result;
	}
	
	//add a point to the set of points that you want to cluster
	public void addPoint(double x, double y){
		pts.add(new Points(x,y));
	}
	
	//finds the two points farthest from each other and uses their midpoint as center
	//if a point lies outside that circle, the radius grows to reach that point
	public void calcCircle(){
		
		// With two or fewer points nothing is computed and the circle keeps its previous center
		// and radius, which start as those of a default Circle.
		if (pts.size() > 2){
			double temp_far = -1;
			for(int i = 0; i < pts.size()-1; i++){
				for(int j = i+1; j < pts.size(); j++){
					double temp = getDistance((Points)pts.get(i), (Points)pts.get(j));
					
					// Strict comparison keeps the first pair found when several pairs are equally
					// far apart.
					if(temp > temp_far){
						temp_far = temp;
						far1 = (Points)pts.get(i);
						far2 = (Points)pts.get(j);
					}
				}
			}
		
		cluster.getPoint().setX(getMidpoint(far1,far2).getX());
		cluster.getPoint().setY(getMidpoint(far1,far2).getY());
		// The radius is half the distance between the two farthest points.
		cluster.setRadius(getDistance(far2,cluster.getPoint()));
			
		for(int i = 0; i<pts.size(); i++){
			if(cluster.inCircle((Points)pts.get(i)) == false){
				// The center stays, so the grown circle still holds every point checked before.
				cluster.setRadius(getDistance((Points)pts.get(i),cluster.getPoint()));
			}
		}
	}	
	}
	
	//return the cluster
	public Circle getCircle(){ 
		return cluster;
	}
	
	//return the size of the points
	public int getSize(){ 
		return pts.size();
	}
}
