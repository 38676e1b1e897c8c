/*
 * Clips a moving object's segment between two (x, y, t) points against a window and returns the
 * part inside it as a MotionContinuousState, or null when no part is inside. oldClipLine3D and
 * clipLine3D use parametric clipping: each boundary narrows an interval of the segment parameter
 * that starts at [0, 1], and the kept endpoints are point1 + u * (point2 - point1). oldClipLine3D
 * keeps that interval in a MyPoint (x is entry, y is exit) updated by ClipTest.
 * clipLine3DCohenSutherLand instead moves outside endpoints onto x and y window edges by outcodes
 * until the segment is accepted or rejected.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.helpers.Helper;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.continuous.MotionContinuousState;

import java.io.Serializable;

public class Clipper implements Serializable
{
    /**
     * Narrows the interval in pTemp for one boundary and returns false when the interval becomes
     * empty. It works the same way as ClipTest.
     */
    static boolean checkLine(float p, float q, MyPoint pTemp)
    {
        int flag=1;
        // When p is 0 this division gives an infinite or NaN value, but r is then never read
        // because only the q < 0 branch runs.
        float r=q/p;
        if(p<0)
        {
            if(r>pTemp.y)
                flag=0;
            else if(r>pTemp.x)
                pTemp.x=r;
        }else if(p>0)
        {
            if(r<pTemp.x)
                flag=0;
            else if(r<pTemp.y)
                pTemp.y=r;
        }else if(q<0)
        {
            flag=0;
        }

        if(flag==0)
        {
            return false;
        }else
        {
            return true;
        }
    }
    /**
     * Works on copies of the four points, so the caller's positions are not changed.
     */
    public static MotionContinuousState oldClipLine3D(int queryID, int objectID, PositionSpt2D winMinParam, PositionSpt2D winMaxParam, PositionSpt2D point1Param, PositionSpt2D point2Param)
    {
        PositionSpt2D winMin = new PositionSpt2D(winMinParam.x, winMinParam.y, winMinParam.t);
        PositionSpt2D winMax = new PositionSpt2D(winMaxParam.x, winMaxParam.y, winMaxParam.t);
        PositionSpt2D point1 = new PositionSpt2D(point1Param.x, point1Param.y, point1Param.t);
        PositionSpt2D point2 = new PositionSpt2D(point2Param.x, point2Param.y, point2Param.t);
        // The interval starts as the whole segment: entry 0 and exit 1.
        MyPoint pTemp=new MyPoint(0,1);

        float dx=point2.x-point1.x;
        // Each axis is tested as a pair of boundaries (lower with -d, upper with +d), and any
        // failed test leaves the nesting and returns null. Example: x from 0 to 10 in a window
        // 2..8 gives ClipTest(-10, -2) with entry 0.2 and ClipTest(10, 8) with exit 0.8.
        if(ClipTest(-dx,point1.x-winMin.x,pTemp))
        {
            if(ClipTest(dx,winMax.x-point1.x,pTemp))
            {
                float dy=point2.y-point1.y;
                if(ClipTest(-dy,point1.y-winMin.y,pTemp))
                {
                    if(ClipTest(dy,winMax.y-point1.y,pTemp))
                    {
                        float dt = point2.t - point1.t;
                        if(ClipTest(-dt, point1.t-winMin.t, pTemp))
                        {
                            if(ClipTest(dt, winMax.t-point1.t, pTemp))
                            {
                                // point2 is moved before point1 because both moves are computed
                                // from the unclipped point1; moving point1 first would shift the
                                // clipped exit point.
                                if(pTemp.y<1.0)
                                {
                                    // The long casts cut off the fraction, and the values are
                                    // rounded again when the state is built.
                                    point2.x=(long)(point1.x+pTemp.y*dx);
                                    point2.y=(long)(point1.y+pTemp.y*dy);
                                    point2.t = (point1.t + pTemp.y*dt);
                                }
                                if(pTemp.x>0.0)
                                {
                                    point1.x=(long)(point1.x+pTemp.x*dx);
                                    point1.y=(long)(point1.y+pTemp.x*dy);
                                    point1.t += (pTemp.x*dt);
                                }



                                Helper.DebugWriteLine("Actual time of intersection = " + point1.t + " - " + point2.t);

                                // round the times to two decimal places
                                point1.t *= 100;
                                // Math.round returns a whole number, so after dividing by 100 the
                                // time keeps two decimals, for example 1.2345 becomes 1.23.
                                point1.t = Math.round(point1.t);
                                point1.t /= 100;

                                point2.t *= 100;
                                point2.t = Math.round(point2.t);
                                point2.t /= 100;




                                MotionContinuousState mc = new MotionContinuousState(objectID, 1, Math.round(point1.x), Math.round(point1.y), point1.t,
                                        Math.round(point2.x), Math.round(point2.y), point2.t, 1);
                                return mc;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Modifies pointA and pointB in place, and they may come back swapped. Only x and y are
     * clipped, and each endpoint keeps its t when it is moved.
     */
    public static MotionContinuousState clipLine3DCohenSutherLand(int queryID, int objectID, MyPointCS winMin, MyPointCS winMax,
                                                     MyPointCS pointA, MyPointCS pointB)
    {
        float m=0;
        boolean done=false;
        boolean draw=false;
        while(!done)
        {
            // Outcodes are computed again on every pass, because the previous pass moved pointA
            // onto a window edge.
            pointA.encode(winMin, winMax);
            pointB.encode(winMin, winMax);
            if(UtilsCS.accept(pointA, pointB))
            {
                done=true;
                draw=true;
            }
            else if(UtilsCS.reject(pointA, pointB))
            {
                done=true;
            }
            else
            {
                // The point that gets moved must be outside, so an inside pointA is swapped with
                // pointB.
                if(pointA.inside()==true)
                {
                    MyPointCS pointTemp=pointA;
                    pointA=pointB;
                    pointB=pointTemp;
                }
                // For a vertical segment the slope is not computed, and m keeps its value from an
                // earlier pass or 0.
                if(pointA.x!=pointB.x)
                {
                    m=(pointB.y-pointA.y)/(pointB.x-pointA.x);
                }
                // Only the first set bit is handled in each pass. bits 0 and 1 move the point to
                // winMin.x or winMax.x, and bits 2 and 3 move it to winMax.y or winMin.y,
                // following the line's slope.
                if(pointA.bits[0]==true)
                {
                    pointA.y+=(winMin.x-pointA.x)*m;
                    pointA.x=winMin.x;
                }
                else if(pointA.bits[1]==true)
                {
                    pointA.y+=(winMax.x-pointA.x)*m;
                    pointA.x=winMax.x;
                }
                else if(pointA.bits[2]==true)
                {
                    // On a vertical segment x stays the same and only y is moved to the edge.
                    if(pointB.x!=pointA.x)
                    {
                        pointA.x+=(winMax.y-pointA.y)/m;
                    }
                    pointA.y=winMax.y;
                }
                else if(pointA.bits[3]==true)
                {
                    if(pointB.x!=pointA.x)
                    {
                        pointA.x+=(winMin.y-pointA.y)/m;
                    }
                    pointA.y=winMin.y;
                }
            }
        }

        if(!draw)
            return null;
        MotionContinuousState mc = new MotionContinuousState(objectID, 1, Math.round(pointA.x), Math.round(pointA.y), pointA.t,
                                                             Math.round(pointB.x), Math.round(pointB.y), pointB.t, 1);
        return mc;
    }

    /**
     * Uses the Liang-Barsky parameters for six boundaries (x min/max, y min/max, t min/max) and
     * returns null as soon as entry exceeds exit. For x and y, u1 and u2 come from long division
     * and are not used for rejection; u1_f and u2_f come from float division, drive rejection and
     * place the endpoints.
     * Example: q1 = 3, p1 = -2 gives -1 as a long but -1.5 as a float.
     */
    public static MotionContinuousState clipLine3D(int queryID, int objectID, PositionSpt2D winMin, PositionSpt2D winMax,
                                                   PositionSpt2D point1, PositionSpt2D point2)
    {
        float delta_x = point2.x - point1.x;
        float delta_y = point2.y - point1.y;
        float delta_t = point2.t - point1.t;

        // The long p and q values decide which boundaries apply. Because division only happens
        // when p is below or above zero, the long divisions never divide by zero.
        long p1 = -(point2.x - point1.x);
        long p2 =   (point2.x - point1.x);
        long p3 = -(point2.y - point1.y);
        long p4 =   (point2.y - point1.y);
        float p5 = -(point2.t - point1.t);
        float p6 =   (point2.t - point1.t);

        long q1 =   (point1.x - winMin.x);
        long q2 =   (winMax.x - point1.x);
        long q3 =   (point1.y - winMin.y);
        long q4 =   (winMax.y - point1.y);
        float q5 =   (point1.t - winMin.t);
        float q6 =   (winMax.t - point1.t);

        float p1_f = -(point2.x - point1.x);
        float p2_f =   (point2.x - point1.x);
        float p3_f = -(point2.y - point1.y);
        float p4_f =   (point2.y - point1.y);
        float p5_f = -(point2.t - point1.t);
        float p6_f =   (point2.t - point1.t);

        float q1_f =   (point1.x - winMin.x);
        float q2_f =   (winMax.x - point1.x);
        float q3_f =   (point1.y - winMin.y);
        float q4_f =   (winMax.y - point1.y);
        float q5_f =   (point1.t - winMin.t);
        float q6_f =   (winMax.t - point1.t);

        float u1 = 0;
        float u2 = 1;

        float u1_f = 0;
        float u2_f = 1;

        // When a boundary's p is 0 the segment runs parallel to it: a negative q puts the segment
        // wholly outside, and any other q sets no limit.
        if( (p1 == 0) && (q1 < 0) )
            return null;
        if( (p2 == 0) && (q2 < 0) )
            return null;
        if( (p3 == 0) && (q3 < 0) )
            return null;
        if( (p4 == 0) && (q4 < 0) )
            return null;
        if( (p5 == 0) && (q5 < 0) )
            return null;
        if( (p6 == 0) && (q6 < 0) )
            return null;
        // A negative p means the segment enters through this boundary, so q / p can only raise the
        // entry. A positive p means it leaves, so q / p can only lower the exit.
        if(p1 < 0)
        {
            u1 = Math.max(u1, (q1 / p1));
            u1_f = Math.max(u1_f, (q1_f / p1_f));
        }
        if(p1 > 0)
        {
            u2 = Math.min(u2, (q1 / p1));
            u2_f = Math.min(u2_f, (q1_f / p1_f));
        }
        if(u1_f > u2_f)
            return null;


        if(p2 < 0)
        {
            u1 = Math.max(u1, (q2 / p2));
            u1_f = Math.max(u1_f, (q2_f / p2_f));
        }
        if(p2 > 0)
        {
            u2 = Math.min(u2, (q2 / p2));
            u2_f = Math.min(u2_f, (q2_f / p2_f));
        }
        if(u1_f > u2_f)
            return null;

        if(p3 < 0)
        {
            u1 = Math.max(u1, (q3 / p3));
            u1_f = Math.max(u1_f, (q3_f / p3_f));
        }
        if(p3 > 0)
        {
            u2 = Math.min(u2, (q3 / p3));
            u2_f = Math.min(u2_f, (q3_f / p3_f));
        }
        if(u1_f > u2_f)
            return null;

        if(p4 < 0)
        {
            u1 = Math.max(u1, (q4 / p4));
            u1_f = Math.max(u1_f, (q4_f / p4_f));
        }
        if(p4 > 0)
        {
            u2 = Math.min(u2, (q4 / p4));
            u2_f = Math.min(u2_f, (q4_f / p4_f));
        }
        if(u1_f > u2_f)
            return null;

        if(p5 < 0)
        {
            u1 = Math.max(u1, (q5 / p5));
            u1_f = Math.max(u1_f, (q5_f / p5_f));
        }
        if(p5 > 0)
        {
            u2 = Math.min(u2, (q5 / p5));
            u2_f = Math.min(u2_f, (q5_f / p5_f));
        }
        if(u1_f > u2_f)
            return null;

        if(p6 < 0)
        {
            u1 = Math.max(u1, (q6 / p6));
            u1_f = Math.max(u1_f, (q6_f / p6_f));
        }
        if(p6 > 0)
        {
            u2 = Math.min(u2, (q6 / p6));
            u2_f = Math.min(u2_f, (q6_f / p6_f));
        }
        if(u1_f > u2_f)
            return null;

        // Both endpoints are derived from the original point1 with the float interval. Example: x
        // from 0 to 10 in a window 2..8 gives entry 0.2 and exit 0.8, so x becomes 2 and 8.
        long newX1 = Math.round(point1.x + u1_f * delta_x);
        long newY1 = Math.round(point1.y + u1_f * delta_y);
        float newT1 = point1.t + u1_f * delta_t;

        long newX2 = Math.round(point1.x + u2_f * delta_x);
        long newY2 = Math.round(point1.y + u2_f * delta_y);
        float newT2 = point1.t + u2_f * delta_t;


        // round the times to two decimal places
        newT1 *= 100;
        newT1 = Math.round(newT1);
        newT1 /= 100;

        newT2 *= 100;
        newT2 = Math.round(newT2);
        newT2 /= 100;

        MotionContinuousState mc = new MotionContinuousState(objectID, 1, newX1, newY1, newT1, newX2, newY2, newT2, 1);

        return mc;
    }

    /**
     * Applies one boundary to the interval in pTemp (x is entry, y is exit) and returns false once
     * it is empty. A negative p may raise the entry, and a ratio above the exit rejects. A
     * positive p may lower the exit, and a ratio below the entry rejects. A zero p rejects only
     * when q is negative.
     */
    public static boolean ClipTest(float p, float q, MyPoint pTemp)
    {
        boolean boolReturn=true;
        float r;

        if(p<0.0)
        {
            r=q/p;
            if(r>pTemp.y)
            {
                boolReturn=false;
            }
            else if(r>pTemp.x)
            {
                pTemp.x=r;
            }
        }
        else if(p>0.0)
        {
            r=q/p;
            if(r<pTemp.x)
            {
                boolReturn=false;
            }
            else if(r<pTemp.y)
            {
                pTemp.y=r;
            }
        }
        else if(q<0)
        {
            boolReturn=false;
        }
        return boolReturn;
    }
}
