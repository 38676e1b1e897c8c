/*
 * Keeps similarity threshold settings as mutable static fields shared across the whole JVM,
 * defaulting to 0, a disabled destination check and the precise destination type. It also maps a
 * destination type name to its numeric code.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.clustersheddy;

public class SimilarityImp {
    
    public static int THRESHOLD_DESTINATION_TYPE_PRECISE                = 1;
    public static int THRESHOLD_DESTINATION_TYPE_APPROX                 = 2;
    
    public static int THRESHOLD_DISTANCE_X                              = 0;
    public static int THRESHOLD_DISTANCE_Y                              = 0;
    public static int THRESHOLD_SPEED                                   = 0;
    public static int THRESHOLD_TIME                                    = 0;
    public static boolean THRESHOLD_DESTINATION_ENABLED                 = false;
    public static int THRESHOLD_DESTINATION_TYPE                        = THRESHOLD_DESTINATION_TYPE_PRECISE;
    public static int THRESHOLD_DESTINATION_VALUE                       = 0;
    
    /**
     * Matches by case-insensitive prefix, so "Approximate" and "APPROX" both give 2, and any other
     * text gives 1. A null argument throws NullPointerException at toLowerCase.
     */
    public static int translateDestThresholdType(String strThresholdDestinationType) {
        if (strThresholdDestinationType.toLowerCase().startsWith("precise"))
            return THRESHOLD_DESTINATION_TYPE_PRECISE;
        else if (strThresholdDestinationType.toLowerCase().startsWith("approx"))
            return THRESHOLD_DESTINATION_TYPE_APPROX;
        else            
            return THRESHOLD_DESTINATION_TYPE_PRECISE;
    }

}
