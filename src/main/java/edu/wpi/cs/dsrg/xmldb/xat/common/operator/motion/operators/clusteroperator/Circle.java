package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.clusteroperator;

//class that represents a circle
//its data are: its center point and radius and the overlap with other circles
public class Circle
{
	//the center point of the circle
	private Points point;
	//the radius of the circle
	private double radius;
	
	//constructor
	public Circle(double temp_x, double temp_y, double temp_radius){
		point = new Points();
		point.setX(temp_x);
		point.setY(temp_y);
		radius = temp_radius;
	}
	
	//simple constructor
	public Circle(){
		point = new Points();
	}
	
	//returns the point - used to access the x and y coordinates of the center 
	public Points getPoint() {
		return point;
	}

	//returns the radius
	public double getRadius() {
		return radius;
	}

	//allocates the radius
	public void setRadius(double temp_radius) {
		radius = temp_radius;
	}

	//checks if a point is inside the circle
	//returns true if the point has a certain distance from the circle 
	//that does not exceed the allowed bounds (0.001). False else 
	public boolean inCircle(Points pt){
		
		double xCoord = Math.pow(pt.getX() - point.getX(),2);
		double yCoord = Math.pow(pt.getY() - point.getY(),2);
		
		//calculate the distance based on the xCoord and yCoord
		double distance = Math.sqrt(xCoord + yCoord);
		
		//set the difference between the distance and radius
		double difference = radius - distance;
		
		//check if the point is inside given bounds
		boolean result = false;
		
		if(difference > -0.001) 
			result = true;
		else if (difference < 0.001) 
			result = false;
		else
			result = false;
		
		return result;	
	}
	
	//returns the area of the circle by multiplying the radius by pi  
	public double getArea(){
		return Math.PI * Math.pow(radius, 2);
	}
	
	//return a string representing the circle
	//x:y coordinates of center and radius
	@Override
	public String toString(){
		// Format is "x,y r<radius>", e.g. "1.0,2.0 r3.0".
		String result = point.getX() + "," + point.getY() + " r" + radius;
		return result;
	}
	
	//calculates the overlap between two circles 
	//there are 4 cases
	//no overlap between circles
	//overlap > 0 but < 100% 
	//overlap > 100% 
	//complete overlap - one circle is inside the other
	public double calculateOverlap(Circle c){
		// Returns an overlap area in the same squared units as the radii, not a percentage.
		double result = 0;
		
		//get the distance between their centerPoints
		double centerDiff = getDistance(point,c.getPoint());
		
		//alpha is the angle between the radius of the 1st circle (this) to the centerDiff
		double alpha = 2 * Math.acos((Math.pow(c.getRadius(),2) + Math.pow(centerDiff,2) - Math.pow(radius,2))/(2 * c.getRadius() * centerDiff));
		//beta is the angle between the radius of the 2nd circle to the centerDiff
		double beta = 2 * Math.acos((Math.pow(radius,2) + Math.pow(centerDiff,2) - Math.pow(c.getRadius(),2))/(2 * radius * centerDiff));
		
		//check if no overlap between the circles
		//check if the distance between the points is more than the sum of the radius of the two circles
		if(centerDiff > c.getRadius() + radius){
			result = 0.0;
		}
		else if(((Math.pow(c.getRadius(),2) + Math.pow(centerDiff,2) - Math.pow(radius,2))/(2 * c.getRadius() * centerDiff) < -1) || (centerDiff == 0 && c.getRadius() <= radius)){
			//one circle is inside the other (2nd case)
			//check if the second circle is inside the first one
			result = c.getRadius() * c.getRadius() * Math.PI; 
		}
		else if(((Math.pow(c.getRadius(),2) + Math.pow(centerDiff,2) - Math.pow(radius,2))/(2 * c.getRadius() * centerDiff) > 1) || (centerDiff == 0 && c.getRadius() > radius)){
			//one circle is inside the other (2nd case)
			//check if the first circle is inside the second one
			result = radius * radius * Math.PI;
		}
		else{
			//enable the overlapping circles calculation
			result = Math.pow(c.getRadius(),2)*alpha/2 - (Math.pow(c.getRadius(),2)*Math.sin(alpha))/2 + Math.pow(radius,2)*beta/2 - (Math.pow(radius,2)*Math.sin(beta))/2;
		}
	
		return result;
	}
	
	//calculates the distance between two points based on their x and y coordinates 
	private double getDistance(Points pt1, Points pt2){
		double xCoord = Math.pow(pt1.getX() - pt2.getX(),2);
		double yCoord = Math.pow(pt1.getY() - pt2.getY(),2);
		
		double result = Math.sqrt(xCoord + yCoord);
		return result;
	}
}
