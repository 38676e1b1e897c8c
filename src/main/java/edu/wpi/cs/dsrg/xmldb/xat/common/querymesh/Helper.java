package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh;

import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.optimization.QueryMeshOptimizer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/***
 * File helpers of the query mesh: the log, whole-file writes and the working folders.
 *
 */
public class Helper
{
	/**
	 * Names the folder that holds the query mesh working files (tmp/, stats/, training_sets/,
	 * ...). When it is not set, the Windows paths written in the code are used as they are.
	 */
	public static final String QUERYMESH_DIR_PROPERTY = "querymesh.dir";

	/**
	 * Log of the optimizer, the translator and the self-tuning threads.
	 */
	public static String LOG_FILE = GetPath("QueryMesh.log", "QueryMesh.log");

	public Helper()
	{

	}

	/**
	 * The place of a working file or folder: defaultPath as written in the code, or relativePath
	 * under the folder named by -Dquerymesh.dir. A relativePath ending with '/' is a folder, and
	 * the result then ends with the separator, as the callers append file names to it.
	 */
	public static String GetPath(String defaultPath, String relativePath)
	{
		String baseDir = System.getProperty(QUERYMESH_DIR_PROPERTY);
		if (baseDir == null || baseDir.equals(""))
			return defaultPath;

		String path = new File(baseDir, relativePath).getPath();
		if (relativePath.endsWith("/"))
			path += File.separator;
		return path;
	}

	/***
	 * Writes the text and a line break. The log file is appended to; any other file is written
	 * anew, as its callers hand over the whole content at once.
	 */
	public static void WriteToFile(String fileName, String textToWrite)
	{
		BufferedWriter out;
		try {
			out = new BufferedWriter(new FileWriter(fileName, fileName.equals(LOG_FILE)));
			try {
				out.write(textToWrite);
				out.newLine();
			} finally {
				out.close();
			}
		} catch (IOException e)
		{
			System.err.println("Could not write to " + fileName + ": " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Current day and time, as yyyy-MM-dd HH:mm:ss.
	 */
	public static String GetCurrentTimeString()
	{
		return QueryMeshOptimizer.GetCurrentDateTime();
	}
}
