package edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation;

/**
 * Step for the descendant-or-self axis, where the value of the step is "//".
 * 
 *
 */
public interface DescendantStep extends NavigationStep {

    //TODO provide methods: equals and hashCode

}
