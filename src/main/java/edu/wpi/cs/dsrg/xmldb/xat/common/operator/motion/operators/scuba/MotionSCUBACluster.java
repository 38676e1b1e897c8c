/*
 * Keeps one moving cluster: its object and query members, the destination node they share, a
 * center point and radius, an averaged speed, the latest update time, and the grid cells it
 * overlaps. The candidate tests decide whether a moving object or query may join, either with the
 * fixed operator thresholds or with thresholds passed in. The Adopt, adjust, Add and remove
 * methods then change the member vectors. Every method that adds or moves a member first sends the
 * new position through getNewCentroid, which grows an enclosing circle only when the point lies
 * outside it. Speed is a running pairwise average, not a mean over all members.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.operators.scuba;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.PositionSpt2D;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.grid.GridCellIndex3D;

import java.util.Vector;

/**
 * Underlying structure for our cluster.
 * 
 */
public class MotionSCUBACluster 
{
    /**
     * Static counter shared by all clusters. Each constructor takes the current value as cid and
     * then increments it, so IDs run 0, 1, 2 in order of construction.
     */
    private static int nextClusterID=0;
    public int cid;
    public Vector objects;
    public Vector queries;
    public long nextNodeX;
    public long nextNodeY;
    public PositionSpt2D centerPoint;
    /**
     * The Adopt methods add one and the remove methods subtract one. Adjusting or adding a
     * DataPoint leaves it unchanged.
     */
    public int memberCount;
    public int speed;
    /**
     * The time of the last applied update, truncated to an int.
     */
    public int time;
    public float radius;
    /**
     * The point whose distance from centerPoint getNewCentroid treats as the current radius. It
     * starts at a default position equal to the starting center, so the first update takes the
     * zero-radius path.
     */
    public PositionSpt2D furthestPosition;

    /**
     * Holds GridCellIndex3D entries, kept free of duplicates by RecordGridIndexForCluster.
     */
    public Vector gridCellsOverlap;
    public int currentGridIndexX;
    public int currentGridIndexY;
    public int currentGridIndexT;

    public MotionSCUBACluster() 
    {
        new MotionSCUBANucleus();
        gridCellsOverlap = new Vector();
        this.cid = nextClusterID;
        this.objects = new Vector();
        this.queries = new Vector();
        this.nextNodeX = 0;
        this.nextNodeY = 0;
        this.centerPoint = new PositionSpt2D();
        this.furthestPosition = new PositionSpt2D();
        this.memberCount = 0;
        this.speed = 0;
        this.radius = 0;
        // A value of -1 marks that no grid cell has been assigned yet.
        this.currentGridIndexX = (-1);
        this.currentGridIndexY = (-1);
        this.currentGridIndexT = (-1);

        nextClusterID += 1;
    }

    public String toString() {
        return "MotionSCUBACluster():" + "\n" +
                "cid: " + this.cid + "\n" +
                "objects: [" + objects.toString() + "]" + "\n" +
                "queries: [" + queries.toString() + "]" + "\n" +
                "nextNodeX: " + this.nextNodeX + "\n" +
                "nextNodeY: " + this.nextNodeY + "\n" +
                "centerPoint: " + this.centerPoint.toString() + "\n" +
                "radius: " + this.radius + "\n" +
                "memberCount: " + this.memberCount + "\n" +
                "speed: " + this.speed + "\n" +
                "time: " + this.time + "\n" + 
                "currentGridIndexX: " + this.currentGridIndexX + "\n" +
                "currentGridIndexY: " + this.currentGridIndexY + "\n" +
                "currentGridIndexT: " + this.currentGridIndexT + "\n" +
                "grid indicies: " + this.gridCellsOverlap.toString() + "\n";
    }

    /**
     * An object qualifies only when three checks pass, tried in this order with the first failure
     * returning false. Its destination node must match exactly, its Euclidean distance to the
     * center must be at most MotionSCUBADistanceThreshold, and its speed difference must be at
     * most MotionSCUBASpeedThreshold. A value exactly on a threshold still passes.
     */
    public boolean IsClusterCandidate(MotionSCUBAMovingObjectState mo) {
        if ((mo.nextNodeX != this.nextNodeX) ||
                (mo.nextNodeY != this.nextNodeY))
        {
            return false;
        } else {
            if (DistanceBetween2Points(this.centerPoint, mo.GetPosition()) > MotionSCUBAOperator.MotionSCUBADistanceThreshold) 
            {
                return false;
            } else {
                if (Math.abs(this.speed - mo.speed) > MotionSCUBAOperator.MotionSCUBASpeedThreshold) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Configurable version of the candidate test. The destination is checked only when enabled. A
     * type starting with "precise" needs an exact match, one starting with "approximate" needs
     * each coordinate strictly within the given distance, and any other type skips the destination
     * check. After that, the position must fall inside an axis-aligned box rather than a circle,
     * followed by checks on speed and time.
     */
    public boolean isClusterCandidate (MotionSCUBAMovingObjectState mo, 
            int threshold_distance_x, 
            int threshold_distance_y, 
            int threshold_speed, 
            int threshold_time, 
            boolean is_threshold_destination_enabled, 
            String threshold_destination_type, 
            int threshold_destination_approximate_distance
    ) {
        if (is_threshold_destination_enabled) {
            if (threshold_destination_type.startsWith("precise")) {
                if ((mo.nextNodeX != this.nextNodeX) ||
                        (mo.nextNodeY != this.nextNodeY))
                {
                    return false;
                }
            } else if (threshold_destination_type.startsWith("approximate")) {
                // Both bounds are exclusive. For example, with the cluster's nextNodeX at 100 and
                // a distance of 10, 95 passes while 110 and 90 are both rejected.
                if ((mo.nextNodeX >= this.nextNodeX + threshold_destination_approximate_distance ||
                        mo.nextNodeX <= this.nextNodeX - threshold_destination_approximate_distance) ||
                        (mo.nextNodeY >= this.nextNodeY + threshold_destination_approximate_distance ||
                        mo.nextNodeY <= this.nextNodeY - threshold_destination_approximate_distance))
                {
                    return false;
                }
            }
        }
        // Inclusive box test on each axis. With the center at (50,50) and thresholds of 10 and 5,
        // the point (60,54) passes and (61,50) fails.
        if ((Math.abs(this.centerPoint.GetX() - mo.GetPosition().GetX()) <= threshold_distance_x) &&
                (Math.abs(this.centerPoint.GetY() - mo.GetPosition().GetY()) <= threshold_distance_y))
        {
            if (Math.abs(this.speed - mo.speed) > threshold_speed) {
                return false;
            } else {
                
                // The cluster's int time is compared with the member's float time, so a time gap
                // exactly equal to threshold_time still passes.
                if (Math.abs(this.time - mo.GetPosition().GetT()) > threshold_time) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    private boolean clusterAlreadyContainsIndex(int indexX, int indexY, int indexT)
    {
        // Linear scan, so each recorded index costs time in proportion to the cells already held.
        for(int i=0;i< this.gridCellsOverlap.size();i++)
        {
            GridCellIndex3D gridIndex = (GridCellIndex3D)this.gridCellsOverlap.get(i);
            if(gridIndex.GetXIndex()==indexX &&
               gridIndex.GetYIndex()==indexY &&
               gridIndex.GetTIndex()==indexT)
            {
                return true;
            }
        }
        return false;
    }

    public void RecordGridIndexForCluster(int indexX, int indexY, int indexT)
    {
        if(!clusterAlreadyContainsIndex(indexX, indexY, indexT))
           this.gridCellsOverlap.add(new GridCellIndex3D(indexX, indexY, indexT));
    }

    /**
     * Same three ordered checks as the object version, but applied to a moving query.
     */
    public boolean IsClusterCandidate(MotionSCUBAMovingQueryState mq) {
        if ((mq.nextNodeX != this.nextNodeX) ||
                (mq.nextNodeY != this.nextNodeY))
        {
            return false;
        } else {
            if (DistanceBetween2Points(this.centerPoint, mq.GetPosition()) > MotionSCUBAOperator.MotionSCUBADistanceThreshold)
            {
                return false;
            } else {
                if (Math.abs(this.speed - mq.speed) > MotionSCUBAOperator.MotionSCUBASpeedThreshold) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Mirrors the configurable object test field for field, for moving queries.
     */
    public boolean isClusterCandidate (MotionSCUBAMovingQueryState mq,
            int threshold_distance_x,
            int threshold_distance_y,
            int threshold_speed,
            int threshold_time,
            boolean is_threshold_destination_enabled,
            String threshold_destination_type,
            int threshold_destination_approximate_distance
    ) {
        if (is_threshold_destination_enabled) {
            if (threshold_destination_type.startsWith("precise")) {
                if ((mq.nextNodeX != this.nextNodeX) ||
                        (mq.nextNodeY != this.nextNodeY))
                {
                    return false;
                }
            } else if (threshold_destination_type.startsWith("approximate")) {
                if ((mq.nextNodeX >= this.nextNodeX + threshold_destination_approximate_distance ||
                        mq.nextNodeX <= this.nextNodeX - threshold_destination_approximate_distance) ||
                        (mq.nextNodeY >= this.nextNodeY + threshold_destination_approximate_distance ||
                        mq.nextNodeY <= this.nextNodeY - threshold_destination_approximate_distance))
                {
                    return false;
                }
            }
        }
        if ((Math.abs(this.centerPoint.GetX() - mq.GetPosition().GetX()) <= threshold_distance_x) &&
                (Math.abs(this.centerPoint.GetY() - mq.GetPosition().GetY()) <= threshold_distance_y))
        {
            if (Math.abs(this.speed - mq.speed) > threshold_speed) {
                return false;
            } else {

                if (Math.abs(this.time - mq.GetPosition().GetT()) > threshold_time) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    public void adjustOldClusterMemberObject(MotionSCUBAMovingObjectState mo, boolean IsCenterMoved, boolean IsRadiusChanged) 
    {
        // The center is updated before the member list is touched, so a point that has moved
        // outside the circle enlarges it first.
        this.centerPoint = getNewCentroid(mo.GetPosition(), IsCenterMoved, IsRadiusChanged);
        for (int i = 0; i < this.objects.size(); i += 1) {
            MotionSCUBAClusterObjectMember currMember =
                    (MotionSCUBAClusterObjectMember) this.objects.get(i);
            if (currMember.id == mo.GetID()) {
                // The old member is removed and a fresh polar entry is appended, which moves this
                // member to the end of the vector. The break is needed because removing inside an
                // index loop shifts the later elements. If no member has the ID, only center,
                // speed and time change.
                this.objects.remove(currMember);
                MotionSCUBAClusterObjectMember newClusterMember = new MotionSCUBAClusterObjectMember(
                        mo.GetID(),
                        MotionSCUBAPolarCoordinate.TranslateFromCartesianToPolar(mo.GetPosition())
                        );
                this.objects.add(newClusterMember);
                break;
            }
        }
        // Integer pairwise average that truncates, e.g. 40 and 61 give 50, so older speeds lose
        // weight by half with each update.
        this.speed = (this.speed + mo.speed) / 2;
        this.time = (int) mo.GetPosition().GetT();
    }

    //
    // The radius can only change when
    // d(C,U) > R, C:=center, U:=Update point, R:=Radius
    //
    void AddClusterMemberDataPoint(DataPoint dataPoint, boolean IsCenterMoved, boolean IsRadiusChanged) {
        // The name prefix picks the list: "o" becomes an object member and "q" a query member
        // carrying its boundary. Any other name changes only center, speed and time.
        this.centerPoint = getNewCentroid(
                dataPoint.get3DPosition(),
                IsCenterMoved,
                IsRadiusChanged
                );
        
        if (dataPoint.getObjName().startsWith("o")) {
            MotionSCUBAClusterObjectMember newClusterMember = new MotionSCUBAClusterObjectMember(
                    dataPoint.getObjNumericId(),
                    MotionSCUBAPolarCoordinate.TranslateFromCartesianToPolar(dataPoint.get3DPosition())
                    );
            this.objects.add(newClusterMember);
        } else if (dataPoint.getObjName().startsWith("q")) {
            MotionSCUBAClusterQueryMember newClusterMember =
                    new MotionSCUBAClusterQueryMember(dataPoint.getObjNumericId(),
                    MotionSCUBAPolarCoordinate.TranslateFromCartesianToPolar(
                    dataPoint.get3DPosition()),
                    dataPoint.getBoundary()
                    );
            this.queries.add(newClusterMember);
        }
        this.speed = (this.speed + dataPoint.getSpeed()) / 2;
        this.time = (int) dataPoint.getT();
    }
    
    public void removeOldClusterMemberObject (MotionSCUBAMovingObjectState mo, boolean isEmptyCluster) {
        
        // Only the first member with a matching ID is removed.
        for (int i = 0; i < this.objects.size(); i++) {
            MotionSCUBAClusterObjectMember currMember = (MotionSCUBAClusterObjectMember) this.objects.get(i);

            if (currMember.id == mo.GetID()) {
                this.objects.remove(currMember);
                break;
            }
        }

        // Decremented whether or not a member matched, so callers must pass only objects that are
        // current members.
        this.memberCount -= 1;

        if (this.memberCount == 0) {
            isEmptyCluster = true;
        }
    }

    public void removeOldClusterMemberQuery(MotionSCUBAMovingQueryState mq, boolean isEmptyCluster)
    {
        // Same removal rule as for objects, applied to the query vector.
        for (int i = 0; i < this.queries.size(); i++) {
            MotionSCUBAClusterQueryMember currMember = (MotionSCUBAClusterQueryMember) this.queries.get(i);

            if (currMember.id == mq.GetID()) {
                this.queries.remove(currMember);
                break;
            }
        }

        // Decremented even when no query matched, so only current member queries should be passed.
        this.memberCount -= 1;

        if (this.memberCount == 0) {
            isEmptyCluster = true;
        }
    }

    /**
     * Query counterpart of the object adjustment. The member is replaced at the end of the vector
     * with its current boundary, and memberCount is left as it is.
     */
    public void AdjustOldClusterMemberQuery(MotionSCUBAMovingQueryState mq, boolean IsCenterMoved, boolean IsRadiusChanged)
    {
        this.centerPoint = getNewCentroid(mq.GetPosition(),IsCenterMoved,IsRadiusChanged);
        for (int i = 0; i < this.queries.size(); i++) {
            MotionSCUBAClusterQueryMember currMember =
                    (MotionSCUBAClusterQueryMember) this.queries.get(i);
            if (currMember.id == mq.GetID()) {
                this.queries.remove(currMember);
                MotionSCUBAClusterQueryMember newClusterMember =
                        new MotionSCUBAClusterQueryMember(mq.GetID(),
                        MotionSCUBAPolarCoordinate.TranslateFromCartesianToPolar(mq.GetPosition()),
                        mq.GetQueryBoundary()
                        );
                this.queries.add(newClusterMember);
                break;
            }
        }
        this.speed = (this.speed + mq.speed) / 2;
        this.time = (int) mq.GetPosition().GetT();
    }

    /**
     * Appends without checking for an existing entry with the same ID, so adopting an object twice
     * lists it twice and counts it twice.
     */
    public void AdoptNewClusterMemberObject(MotionSCUBAMovingObjectState mo, boolean IsCenterMoved, boolean IsRadiusChanged)
    {
        this.centerPoint =  getNewCentroid(mo.GetPosition(), IsCenterMoved, IsRadiusChanged);
        MotionSCUBAClusterObjectMember newClusterMember = new MotionSCUBAClusterObjectMember(
                        mo.GetID(),
                        MotionSCUBAPolarCoordinate.TranslateFromCartesianToPolar(mo.GetPosition())
                        );
        this.objects.add(newClusterMember);
        this.speed = (this.speed + mo.speed) / 2;
        this.time = (int) mo.GetPosition().GetT();
        this.memberCount += 1;
    }

    public void AdoptNewClusterMemberQuery(MotionSCUBAMovingQueryState mq, boolean IsCenterMoved, boolean IsRadiusChanged)
    {
        this.centerPoint = getNewCentroid(mq.GetPosition(),IsCenterMoved, IsRadiusChanged);
        MotionSCUBAClusterQueryMember newClusterMember = new MotionSCUBAClusterQueryMember(
                        mq.GetID(),
                        MotionSCUBAPolarCoordinate.TranslateFromCartesianToPolar(mq.GetPosition()),
                        mq.GetQueryBoundary()
                        );
        this.queries.add(newClusterMember);
        this.speed = (this.speed + mq.speed) / 2;
        this.time = (int) mq.GetPosition().GetT();
        this.memberCount += 1;
    }
    
    /**
     * After the centroid update, the radius is raised to querySize whenever it is smaller, e.g.
     * 3.5 becomes 5 for a size of 5. getNewCentroid measures the current radius from
     * furthestPosition and not from this field, so the raised value does not change when later
     * points enlarge the circle.
     */
    public void clusterSheddyAdoptNewClusterMemberQuery (MotionSCUBAMovingQueryState mq, int querySize, boolean IsCenterMoved, boolean IsRadiusChanged) {
        this.centerPoint = getNewCentroid(mq.GetPosition(),IsCenterMoved, IsRadiusChanged);
        
        // adjust radius if the size of the current query is larger than the current radius
        if (this.radius < querySize) {
            this.radius = querySize;
            IsRadiusChanged = true;
        }
        
        MotionSCUBAClusterQueryMember newClusterMember = new MotionSCUBAClusterQueryMember(
                        mq.GetID(),
                        MotionSCUBAPolarCoordinate.TranslateFromCartesianToPolar(mq.GetPosition()),
                        mq.GetQueryBoundary()
                        );
        this.queries.add(newClusterMember);
        this.speed = (this.speed + mq.speed) / 2;
        this.time = (int) mq.GetPosition().GetT();
        this.memberCount += 1;
    }

    private PositionSpt2D getMidpoint(PositionSpt2D pt1, PositionSpt2D pt2) {
        PositionSpt2D result = new PositionSpt2D();
        // Half the difference is added to the second point, e.g. (4,2) and (0,0) give (2,1). Only
        // X and Y are set, so the result keeps the time of a newly constructed PositionSpt2D.
        result.SetX(((pt1.GetX() - pt2.GetX())/2) + pt2.GetX());
        result.SetY(((pt1.GetY() - pt2.GetY())/2) + pt2.GetY());
        return result;
    }

    /**
     * The current radius is measured as the distance from the center to furthestPosition. A point
     * inside or on that circle leaves center and radius unchanged. A point outside it makes the
     * new point the furthest point and recomputes the circle.
     */
    private PositionSpt2D getNewCentroid(PositionSpt2D newLocationUpdate, boolean IsCenterMoved, boolean IsRadiusChanged) {
        PositionSpt2D oldCenter = this.centerPoint;
        float oldRadius = this.radius;
        PositionSpt2D result = this.centerPoint;
        double currRadius = DistanceBetween2Points(this.centerPoint, this.furthestPosition);
        double distanceBetweenCenterAndNewLocationUpdate =
                DistanceBetween2Points(this.centerPoint, newLocationUpdate);
        if (distanceBetweenCenterAndNewLocationUpdate > currRadius) {
            // With a zero radius the center and furthest point coincide, so a circumcenter cannot
            // be formed. Instead the radius becomes the full distance to the new point and the
            // center moves to the midpoint. For example, the center (0,0) and the update (4,0)
            // give radius 4 and center (2,0).
            if (currRadius != 0) {
                // The new center is the circumcenter of the old center, the old furthest point and
                // the new point, and the radius is its distance to the new point.
                result = CenterBetween3Points(this.centerPoint, this.furthestPosition, newLocationUpdate);
                this.radius = (float) DistanceBetween2Points(result, newLocationUpdate);
                this.furthestPosition = newLocationUpdate;
            } else {
                this.radius = (float) DistanceBetween2Points(this.centerPoint, newLocationUpdate);
                result = getMidpoint(this.centerPoint, newLocationUpdate);
                this.furthestPosition = newLocationUpdate;
            }
        }
                
        if (Are2PositionsSame(oldCenter, result)) {
             IsCenterMoved = false;
        } else {
            IsCenterMoved = true;
        }
        if (oldRadius == this.radius) {
            IsRadiusChanged = false;
        } else {
            IsRadiusChanged = true;
        }

        return result;
    }

    private boolean Are2PositionsSame(PositionSpt2D p1, PositionSpt2D p2) {
        // Positions count as equal only when time matches too, not just X and Y.
        if ((p1.GetX() == p2.GetX()) && (p1.GetY() == p2.GetY()) && (p1.GetT() == p2.GetT())) {
            return true;
        }
        return false;
    }

    private double DistanceBetween2Points(PositionSpt2D p1, PositionSpt2D p2) {
        // Only X and Y count, so two updates at the same place but at different times are at
        // distance 0.
        return Math.sqrt(Math.pow(p1.GetX() - p2.GetX(), 2) + Math.pow(p1.GetY() - p2.GetY(), 2));
    }

    private PositionSpt2D CenterBetween3Points(PositionSpt2D p1, PositionSpt2D p2, PositionSpt2D p3) {
        // Solves the perpendicular-bisector equations for the circumcenter. Collinear points give
        // det 0 and yield the midpoint of the two points furthest apart instead.
        // Example: (0,0), (2,0), (0,2) give det 4 and center (1,1).
        double temp = ((Math.pow(p2.GetX(), 2) + Math.pow(p2.GetY(), 2)));
        double bc = (Math.pow(p1.GetX(), 2) + Math.pow(p1.GetY(), 2) - temp) / 2.0;
        double cd = (temp - Math.pow(p3.GetX(), 2) - Math.pow(p3.GetY(), 2)) / 2.0;
        double det = (p1.GetX() - p2.GetX()) * (p2.GetY() - p3.GetY()) - (p2.GetX() - p3.GetX()) * (p1.GetY() - p2.GetY());

        if (det == 0) {
            // On collinear input this starts from the pair p1,p3, switches to p2,p3 if that pair
            // is farther apart, then to p1,p2 if that pair is farther still, so the midpoint spans
            // the longest pair.
            PositionSpt2D a = p1;
            PositionSpt2D b = p3;
            if (DistanceBetween2Points(p2, p3) > DistanceBetween2Points(a, b)) {
                a = p2;
            }
            if (DistanceBetween2Points(p1, p2) > DistanceBetween2Points(a, b)) {
                a = p1;
                b = p2;
            }
            return getMidpoint(a, b);
        }

        // The determinant is inverted once so that both coordinates use a multiplication instead
        // of a division.
        det = (1 / det);

        double cx = (bc * (p2.GetY() - p3.GetY()) - cd * (p1.GetY() - p2.GetY())) * det;
        double cy = (cd * (p1.GetX() - p2.GetX()) - bc * (p2.GetX() - p3.GetX())) * det;
        
        // The center takes the latest of the three timestamps, and its coordinates are truncated
        // to long.
        float latestTimestamp = p1.GetT();
        if (p2.GetT() > latestTimestamp) {
            latestTimestamp = p2.GetT();
        }
        if (p3.GetT() > latestTimestamp) {
            latestTimestamp = p3.GetT();
        }

        PositionSpt2D result = new PositionSpt2D((long) (cx), (long) (cy), latestTimestamp);

        return result;
    }

    public String getStringObjectIds () {
        
        String outputString = "";
        
        // Joins IDs in vector order with ", " and no trailing separator, e.g. members 3 and 7 give
        // "3, 7", and an empty vector gives "".
        for (int i = 0; i < objects.size(); i++) {
            MotionSCUBAClusterObjectMember obj = (MotionSCUBAClusterObjectMember) objects.get(i);
            
            if (i < objects.size() - 1) {
                outputString += obj.id + ", ";
            } else {
                outputString += obj.id;
            }
        }
        
        return outputString;
    }
    
    public String getStringQueriesIds () {
        
        String outputString = "";
        
        // Same joining rule as for objects, applied to the query member IDs.
        for (int i = 0; i < queries.size(); i++) {
            MotionSCUBAClusterQueryMember query = (MotionSCUBAClusterQueryMember) queries.get(i);
            
            if (i < queries.size() - 1) {
                outputString += query.id + ", ";
            } else {
                outputString += query.id;
            }
        }
        
        return outputString;
    }
}
