/*
 * Holds one reported statistic value together with the time of day it was recorded, formatted once
 * at construction.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.gui.storage;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

//==============================================================================
//Class: StatisticValue
//==============================================================================
public class StatisticValue
{
	/**
	 * k gives hours 1 to 24, so midnight shows as 24; the date is dropped.
	 */
	final SimpleDateFormat TIME = new SimpleDateFormat("k:mm:ss:SSS");

	private String _value;
	private String _time;

	public StatisticValue(String value, Timestamp time)
	{
		_value = value;
		_time = TIME.format(time);
	}

	public String getTime()
	{
		return _time;
	}

	public String getValue()
	{
		return _value;
	}
}
