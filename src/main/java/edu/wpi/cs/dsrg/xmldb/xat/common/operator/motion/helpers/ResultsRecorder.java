/*
 * Formats motion query results as space-separated text lines and appends them to one results file.
 * Every result line starts with query ID, query type text, object ID and entity type text; a
 * discrete result then adds the x, y and t of its position, and a continuous result adds start x,
 * y, t, end x, y, t and the continuity function type. The two plain text writers drop an
 * IOException silently, while every result writer rethrows it as a RuntimeException so a lost
 * result is not hidden. The three collection writers also close their writer in a finally block
 * through CloseQuietly.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.helpers;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.enums.EntityType;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.enums.FunctionType;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.enums.QueryType;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.results.MotionContinuousResult;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.results.MotionDiscreteResult;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.results.collections.MotionContinuousResultsCollection;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.results.collections.MotionDiscreteResultsCollection;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.continuous.MotionContinuousState;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.motion.states.discrete.MotionDiscreteState;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/***
 * Utility class for write to disk.
 *
 */
public class ResultsRecorder 
{
	/**
	 * Relative name shared by every method here, so all output ends up in one file in the working
	 * directory.
	 */
	static String fileName = "Results.txt";
	
	public ResultsRecorder()
	{
		
	}
	
	/***
	 * Writes a message to a file.
	 * @param textToWrite
	 */
	public static void ResultsWrite(String textToWrite)
	{
		BufferedWriter out;
		try {
			// Append mode keeps what earlier calls and runs wrote; the file is created if it does
			// not exist yet.
			out = new BufferedWriter(new FileWriter(fileName, true));
			out.write(textToWrite);
			out.close();
		} catch (IOException e) 
		{
		}
	}
	
	/***
	 * Writes a message to a file.
	 * @param textToWrite
	 */
	public static void ResultsWriteLine(String textToWrite)
	{
		BufferedWriter out;
		try {
			out = new BufferedWriter(new FileWriter(fileName, true));
			// A null message is written as the text "null" followed by a newline.
			out.write(new StringBuilder(String.valueOf(textToWrite)).append("\n").toString());
			out.close();
		} catch (IOException e) 
		{
		}
	}
	
	/***
	 * Writes a continuous result to the output text file. No checking is done here to 
	 * verify that the queryID or objectID exist in the hashes.
	 * @param result
	 */
	public static void ContinuousSingleResultsWriteLine(MotionContinuousResult result)
	{
		BufferedWriter out;
		try {
			out = new BufferedWriter(new FileWriter(fileName, true));
			// Field order is fixed: for query 3 and object 7 the line reads "3", the query type
			// text, "7", the entity type text, then six coordinates and the function type text,
			// all separated by single spaces.
			MotionContinuousState resultValue = result.GetResultValue();
			out.write(new StringBuilder().append(result.GetQueryID()).append(" ")
										 .append(QueryType.FromEnumToString(result.GetQueryType())).append(" ")
										 .append(result.GetObjectID()).append(" ")
										 .append(EntityType.FromEnumToString(resultValue.GetEntityType())).append(" ")
										 .append(resultValue.GetStartPosition().GetX()).append(" ")
									     .append(resultValue.GetStartPosition().GetY()).append(" ")
									     .append(resultValue.GetStartPosition().GetT()).append(" ")
									     .append(resultValue.GetEndPosition().GetX()).append(" ")
									     .append(resultValue.GetEndPosition().GetY()).append(" ")
									     .append(resultValue.GetEndPosition().GetT()).append(" ")
									     .append(FunctionType.FromEnumToString(resultValue.GetContinuityType())).append("\n").toString());
			// Adds a blank line after the record, so consecutive single continuous results are
			// separated by one empty line.
			out.write("\n");
			out.close();
		} catch (IOException e) 
		{
			// Unlike ResultsWrite, the failure reaches the caller as an unchecked exception
			// carrying the file name and the original cause.
			throw new RuntimeException("Could not write result to " + fileName, e);
		}
	}
	
	/***
	 * Writes a discrete result to the output text file. No checking is done here to 
	 * verify that the queryID or objectID exist in the hashes.
	 * @param result
	 */
	public static void DiscreteSingleResultsWriteLine(MotionDiscreteResult result)
	{
		BufferedWriter out;
		try {
			out = new BufferedWriter(new FileWriter(fileName, true));
			// A leading and a trailing newline put each discrete record between blank lines, so
			// two calls in a row leave two blank lines between their records.
			out.write("\n");
			MotionDiscreteState resultValue = result.GetResultValue();
			out.write(new StringBuilder().append(result.GetQueryID()).append(" ")
										 .append(QueryType.FromEnumToString(result.GetQueryType())).append(" ")
										 .append(result.GetObjectID()).append(" ")
										 .append(EntityType.FromEnumToString(resultValue.GetEntityType())).append(" ")
										 .append(resultValue.GetPosition().GetX()).append(" ")
									     .append(resultValue.GetPosition().GetY()).append(" ")
									     .append(resultValue.GetPosition().GetT()).append("\n").toString());
			out.write("\n");
			out.close();
		} catch (IOException e) 
		{
			throw new RuntimeException("Could not write result to " + fileName, e);
		}
	}
	
	/***
	 * Writes out the results collection into the output text file.
	 * @param continuousResultsCollection collection to be output.
	 */
	public static void ContinuousResultsWriteLine(MotionContinuousResultsCollection continuousResultsCollection)
	{
		// Starts as null so the finally block can tell whether opening succeeded; if the
		// FileWriter constructor throws, out stays null.
		BufferedWriter out = null;
		try {
			out = new BufferedWriter(new FileWriter(fileName, true));
			out.write("\n");
			MotionContinuousState resultValue;
			MotionContinuousResult result;
			// The list is fetched again on every pass; an empty collection writes only the two
			// surrounding newlines.
			for(int index = 0; index < continuousResultsCollection.GetContinuousResults().size();index++)
			{
				result = (MotionContinuousResult) continuousResultsCollection.GetContinuousResults().get(index);
				resultValue = result.GetResultValue();
				out.write(new StringBuilder().append(result.GetQueryID()).append(" ")
											 .append(QueryType.FromEnumToString(result.GetQueryType())).append(" ")
											 .append(result.GetObjectID()).append(" ")
											 .append(EntityType.FromEnumToString(resultValue.GetEntityType())).append(" ")
											 .append(resultValue.GetStartPosition().GetX()).append(" ")
										     .append(resultValue.GetStartPosition().GetY()).append(" ")
										     .append(resultValue.GetStartPosition().GetT()).append(" ")
										     .append(resultValue.GetEndPosition().GetX()).append(" ")
										     .append(resultValue.GetEndPosition().GetY()).append(" ")
										     .append(resultValue.GetEndPosition().GetT()).append(" ")
										     .append(FunctionType.FromEnumToString(resultValue.GetContinuityType())).append("\n").toString());
			}
			out.write("\n");
			// On success the writer is closed here and then again in finally; a second close of a
			// BufferedWriter has no effect.
			out.close();
		} catch (IOException e) 
		{
			throw new RuntimeException("Could not write results to " + fileName, e);
		} finally
		{
			// Runs on both paths; after a failed write it closes the writer the try block left
			// open.
			CloseQuietly(out);
		}
	}
	
	/***
	 * Writes out the results collection into the output text file.
	 * @param scubaResultsCollection collection to be output.
	 */
	public static void SCUBAResultsWriteLine(ArrayList scubaResultsCollection)
	{
		// A raw list, so each element is cast to MotionDiscreteResult and any other element type
		// stops the loop with a ClassCastException.
		BufferedWriter out = null;
		try {
			out = new BufferedWriter(new FileWriter(fileName, true));
			out.write("\n");
			MotionDiscreteState resultValue;
			MotionDiscreteResult result;
			for(int index = 0; index < scubaResultsCollection.size();index++)
			{
				result = (MotionDiscreteResult) scubaResultsCollection.get(index);
				resultValue = result.GetResultValue();
				// Discrete lines have seven fields: the four identifying ones plus a single
				// position, with no end position or function type.
				out.write(new StringBuilder().append(result.GetQueryID()).append(" ")
											 .append(QueryType.FromEnumToString(result.GetQueryType())).append(" ")
											 .append(result.GetObjectID()).append(" ")
											 .append(EntityType.FromEnumToString(resultValue.GetEntityType())).append(" ")
											 .append(resultValue.GetPosition().GetX()).append(" ")
										     .append(resultValue.GetPosition().GetY()).append(" ")
										     .append(resultValue.GetPosition().GetT()).append("\n").toString());
			}
			out.write("\n");
			out.close();
		} catch (IOException e) 
		{
			throw new RuntimeException("Could not write results to " + fileName, e);
		} finally
		{
			CloseQuietly(out);
		}
	}
	
	/***
	 * Writes out the results collection into the output text file.
	 * @param discreteResultsCollection collection to be output.
	 */
	public static void DiscreteResultsWriteLine(MotionDiscreteResultsCollection discreteResultsCollection)
	{
		BufferedWriter out = null;
		try {
			out = new BufferedWriter(new FileWriter(fileName, true));
			out.write("\n");
			MotionDiscreteState resultValue;
			MotionDiscreteResult result;
			for(int index = 0; index < discreteResultsCollection.GetDiscreteResults().size();index++)
			{
				// Same seven-field layout as the SCUBA writer, but the list comes from the
				// collection object on every pass.
				result = (MotionDiscreteResult) discreteResultsCollection.GetDiscreteResults().get(index);
				resultValue = result.GetResultValue();
				out.write(new StringBuilder().append(result.GetQueryID()).append(" ")
											 .append(QueryType.FromEnumToString(result.GetQueryType())).append(" ")
											 .append(result.GetObjectID()).append(" ")
											 .append(EntityType.FromEnumToString(resultValue.GetEntityType())).append(" ")
											 .append(resultValue.GetPosition().GetX()).append(" ")
										     .append(resultValue.GetPosition().GetY()).append(" ")
										     .append(resultValue.GetPosition().GetT()).append("\n").toString());
			}
			out.write("\n");
			out.close();
		} catch (IOException e) 
		{
			throw new RuntimeException("Could not write results to " + fileName, e);
		} finally
		{
			CloseQuietly(out);
		}
	}

	/**
	 * Closes a writer that a failed write may have left open; the write's own error is the one
	 * reported.
	 */
	private static void CloseQuietly(BufferedWriter out)
	{
		// Null means the file was never opened, so there is nothing to close.
		if (out != null)
		{
			try {
				// An error on close is swallowed so it cannot replace the exception already being
				// thrown from the catch block.
				out.close();
			} catch (IOException e)
			{
			}
		}
	}
}
