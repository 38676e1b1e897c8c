package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.helpers;

/**
 * Each call returns an object of the type the implementing factory produces.
 */
public interface ObjectFactory
{
	/***
	 * Returns an object of the corresponding implementation of ObjectFactory.
	 * @return
	 */
	public Object makeObject();
}
