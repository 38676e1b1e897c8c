/*
 * Appends text to log files: each static method opens its file in append mode, writes one message
 * and closes it again, so nothing stays open between calls and successive calls pile up in call
 * order. Debug text goes to one file, statistics to another, and StatsWriteLineToFile takes any
 * path; an IOException is dropped, so a failed write leaves no trace.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.helpers;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

/***
 * Utility class for write to disk.
 *
 */
public class Helper 
{
	/**
	 * Relative names, so both files are created in the process's working directory.
	 */
	static String fileName = "MotionDebug.txt";
	static String statsFileName = "MotionStatistics.txt";
	public Helper()
	{
		
	}
	
	/***
	 * Writes a message to a file.
	 * @param textToWrite
	 */
	public static void DebugWrite(String textToWrite)
	{
		BufferedWriter out;
		try {
			out = new BufferedWriter(new FileWriter(fileName, true));
			out.write(textToWrite);
			out.close();
		} catch (IOException e) 
		{
		}
	}
	
	public static void DebugWriteLine(String textToWrite)
	{
		BufferedWriter out;
		try {
			out = new BufferedWriter(new FileWriter(fileName, true));
			// String.valueOf turns a null message into the text "null" instead of failing.
			out.write(new StringBuilder(String.valueOf(textToWrite)).append("\n").toString());
			out.close();
		} catch (IOException e) 
		{
		}
	}
	
	public static void StatsWriteLine(String textToWrite)
	{
		BufferedWriter out;
		try {
			out = new BufferedWriter(new FileWriter(statsFileName, true));
			out.write(new StringBuilder(String.valueOf(textToWrite)).append("\n").toString());
			out.close();
		} catch (IOException e) 
		{
		}
	}
	
	public static void StatsWriteLineToFile(String filePath, String textToWrite)
	{
		BufferedWriter out;
		try {
			out = new BufferedWriter(new FileWriter(filePath, true));
			out.write(new StringBuilder(String.valueOf(textToWrite)).append("\n").toString());
			out.close();
		} catch (IOException e) 
		{
		}
	}
}
