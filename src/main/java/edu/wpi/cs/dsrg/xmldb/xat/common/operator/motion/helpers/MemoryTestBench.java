package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.helpers;

import java.io.Serializable;

/***
 * Memory test bench that the discrete range operators create when they start. The operators
 * keep it in a field and call nothing on it.
 */
public class MemoryTestBench implements Serializable
{
	public MemoryTestBench()
	{
	}
}
