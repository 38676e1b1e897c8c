package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.interfaces;

/*
 * interface for all classes that can be stored in the results of 
 * SINGLE result operators.
 */
public interface IMotionResultInterface
{
	
}
