/*
 * Sorts RouteSignatureStorage objects by route id, comparing the ids as text and ignoring case.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.selftuning;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Used to sort the routes based on their ruster IDs
 */
public class RouteSignatureComparator implements Comparator 
{
    public int compare(Object o1, Object o2) {
        RouteSignatureStorage one=(RouteSignatureStorage)o1;
        RouteSignatureStorage two=(RouteSignatureStorage)o2;
        String oneRusterId = one.routeId;
        String twoRusterId = two.routeId;
        // Ids compare as strings, not numbers, so "10" sorts before "9", and a default route's "0"
        // precedes ids that start with a higher digit.
        return oneRusterId.compareToIgnoreCase(twoRusterId);
    }
    void aMethod() {
        ArrayList myList = new ArrayList();
        Collections.sort(myList, new RouteSignatureComparator());
    }

}
