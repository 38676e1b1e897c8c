package edu.wpi.cs.dsrg.xmldb.xat.component.gui.utils;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.LightWeightQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObjectImp;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.CAPE_GUI;
import edu.wpi.cs.dsrg.xmldb.xat.component.gui.storage.OptionsStorage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class is used only by the GUI component.  It is kind
 * of hacked job to allow for reading in saved statistics and
 * plotting them as a query object.
 */
public class PlotFromFile extends XATQueryObjectImp {

	/**
	 * The next timestamp. We will be getting statistics
	 * between 'prevTimestamp' and 'currTimestamp'.
	 */
	protected int currTimestamp;

	/**
	 * The distribution pattern under which the current run
	 * was under under.
	 */
	private String distPattern;

	/**
	 * The file from which we are reading statistics.
	 */
	private File file;	

	/**
	 * Can be used to assign unique ids to created PlotFromFile objects.
	 */
	private static Hashtable fileIDs = null;

	/**
	 * We need access to the GUI a few times...
	 */
	protected CAPE_GUI gui;

	/**
	 * Can be used to assign unique ids to created PlotFromFile objects.
	 */
	private static Integer nextID = null;

	/**
	 * The last timestamp that was read after populating all
	 * the necessary objects.
	 */
	protected int prevTimestamp;

	/**
	 * Properties of this object.
	 */
	private Hashtable properties;

	/**
	 * A list of PlotFromFileQueryObjects for this PlotFromFile object.
	 */
	private ArrayList queryObjects;

	/**
	 * Used to read in the file.
	 */
	private BufferedReader reader;

	/**
	 * Any job that check if we have already read in the list of
	 * options should assign this value to true. 
	 */
	private boolean readHeader;

	/**
	 * Constructor
	 * 
	 * @param filename the file from which we are reading stats
	 * @param guiInit the GUI
	 */
	public PlotFromFile(String filename, CAPE_GUI guiInit) {
		// If the file cannot be opened, the error is only printed and construction goes on with
		// reader left null.
		file = new File(filename);

		try {
			reader = new BufferedReader(new FileReader(file));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The counter and id table are static and created on first use; ids start at 0 and rise by
		// one per object, so the third object gets 2.
		if (nextID == null) {
			nextID = new Integer(0);
		}

		if (fileIDs == null) {
			fileIDs = new Hashtable();
		}

		// The id must be stored before setProperties, which builds FILE_ID from it, e.g. id 2
		// gives "F2".
		fileIDs.put(this, nextID);
		nextID = new Integer(nextID.intValue()+1);

		setProperties();
		gui = guiInit;
		readHeader = false;
	}

	/**
	 * Gets the distribution pattern for this run.
	 * 
	 * @return the distribution pattern under which this run ran
	 */
	public String getDistPattern() {
		return distPattern;
	}

	/**
	 * Returns a lighter weight query object that represents this one.
	 * 
	 * @return a light weight representation of this object
	 */
	@Override
	public LightWeightQueryObject getLightWeightQueryObject() {
		// The numeric id is the counter value stored for this object at construction.
		return new LightWeightQueryObject(this.getName()
				, ((Integer)fileIDs.get(this)).intValue()
				, this.getClass().getName(), true);
	}

	/**
	 * Gets the name of the file currently being read from.
	 * 
	 * @return the name of the file
	 */
	public String getName() {
		return file.getName();
	}

	/**
	 * Get the next set of statistics.  A set of statistics will consist
	 * of per query reports as well as system level reports.
	 */
	public void getNextStats() {
		// Reads the next set of a CSV file written by StatisticsPrinter. A set is a blank line, the
		// header line "QueryObject, Timestamp, <statistic>,<statistic>,..." (printed with every
		// set, or only with the first one), one line per query object: the object, the
		// milliseconds since the printer started, then its statistics in header order, and a
		// closing blank line. Meta information may stand before the first set. Any exception is
		// printed and keeps whatever was already updated.
		if (reader == null) {
			return;
		}
		try {
			OptionsStorage os = gui.getOptionsStorage();
			ArrayList options = (ArrayList)os.getOptions("PLOT_FILE_STATS_OPTIONS");
			String firstLine;
			String nextLine;

			//Skip to the header of the first set, or to the first object line of a later set
			firstLine = reader.readLine();
			nextLine = firstLine;
			while ((nextLine != null) && (!readHeader || (nextLine.split(",").length < 2)
					|| nextLine.startsWith("QueryObject,"))) {
				//If we don't have a record of the possible options, add them from the header
				if (nextLine.startsWith("QueryObject,")) {
					if (options == null) {
						options = new ArrayList();
						String[] tempOptions = nextLine.split(",");

						for (int i=2; i<tempOptions.length; i++) {
							options.add(tempOptions[i].trim());
						}

						os.setOptions("PLOT_FILE_STATS_OPTIONS", options);
					}
					readHeader = true;
				}
				nextLine = reader.readLine();
			}

			if (nextLine != null) {
				if (queryObjects == null) {
					int index = firstLine.indexOf(",");
					if (index != -1) {
						distPattern = firstLine.substring(0, index);
					} else {
						distPattern = firstLine;
					}
				}

				// The old current timestamp becomes the previous one before the new one is parsed,
				// so getTimestamp(int) compares two consecutive sets. The set's time is the time of
				// its first object line.
				prevTimestamp = currTimestamp;
				currTimestamp = Integer.parseInt(nextLine.split(",")[1].trim());

				// On the first set, one query object is made per object line; later sets update
				// the objects by position, so the lines must keep the same order. A line with no
				// comma (the closing blank line) ends the set.
				boolean firstSet = (queryObjects == null);
				if (firstSet) {
					queryObjects = new ArrayList();
				}

				for (int i = 0; (nextLine != null) && (nextLine.split(",").length > 1); i++) {
					String[] newStats = new String[options.size()];
					String[] nextLineInfo = nextLine.split(",", -1);

					// The first two fields are the object and the timestamp, so field i fills
					// newStats[i-2]; a line with more fields than options throws and is caught
					// below.
					for (int j = 2; j < nextLineInfo.length; j++) {
						newStats[j-2] = nextLineInfo[j].trim();
					}

					if (firstSet) {
						PlotFromFileQueryObject qo = new PlotFromFileQueryObject(this, nextLineInfo[0].trim().split(" "));
						queryObjects.add(qo);
						// setStats calls back into initStats; queryObjects is already non-null
						// here, so that does not re-enter getNextStats.
						qo.setStats(newStats);
					} else if (i < queryObjects.size()) {
						PlotFromFileQueryObject qo = (PlotFromFileQueryObject)queryObjects.get(i);
						qo.setStats(newStats);
					}
					nextLine = reader.readLine();
				}
			}
			if (nextLine == null) {
				reader.close();
				reader = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Query for property values.
	 * 
	 * @return enumeration of property values
	 * @see isValidPropertyName
	 */
	@Override
	public Enumeration getProperties() {
		return properties.elements();
	}

	/**
	 * Query for property value.
	 * 
	 * @param name name of property
	 * @return string value of property
	 */
	@Override
	public String getProperty(String name) throws IllegalArgumentException {
		if (this.isValidPropertyName(name)) {
			return (String)properties.get(name);

		} else {
			throw new IllegalArgumentException();
	    }
	}

	/**
	 * Gets the list of PlotFromFileQueryObject generated by this
	 * PlotFromFile.
	 * 
	 * @return a list of PlotFromFileQueryObjects for this file
	 */
	public ArrayList getQueryObjects() {
		return queryObjects;
	}

	/**
	 * Gets the name of the file being read from.
	 * 
	 * @return the name of the file
	 */
	public String getShortName() {
		// File.getName already drops the directory, so lastIndexOf finds no separator and the
		// whole name is returned.
		return file.getName().substring(file.getName().lastIndexOf(
				File.separator) + 1, file.getName().length());
	}

	/**
	 * Gets the (next) timestamp for this PlotFromFile.
	 * 
	 * @return next timestamp
	 */
	public int getTimestamp() {
		return currTimestamp;
	}

	/**
	 * Gets the (previous or next) timestamp for this PlotFromFile
	 * based on which is closer to the parameter given. 
	 * 
	 * @param val time value to compare current and previous timestamps
	 * @return the closer of the previous and next timestamps
	 */
	public int getTimestamp(int val) {
		// A tie goes to currTimestamp; e.g. with prev 100 and curr 200, val 149 gives 100 and val
		// 150 gives 200.
		if ((val - prevTimestamp) < (currTimestamp - val)) {
			return prevTimestamp;
		} else {
			return currTimestamp;
		}
	}

	/**
	 * Initialize the stats for this query object by
	 * reading in the next set of stats.
	 */
	public void initStats() {
		gui.getOptionsStorage();

		// The first set is read only once; once query objects exist this does nothing.
		if (queryObjects == null) {
			this.getNextStats();
		}
	}

	/**
	 * Check to see if a property name is valid for this object.
	 * 
	 * @param nameToCheck name to check
	 * @return true if valid otherwise false
	 */
	@Override
	public boolean isValidPropertyName(String nameToCheck) {
		return properties.containsKey(nameToCheck);
	}

	/** 
	 * Create a set of properties.
	 */
	private void setProperties() {
		properties = new Hashtable();
		properties.put("FILE_ID", new StringBuilder("F").append(fileIDs.get(this).toString()).toString());
	}

	/**
	 * Change the property.
	 * 
	 * @param name of property to change
	 * @param value of property to change
	 */
	@Override
	public void setProperty(String name, String value) throws Exception {
		if (isValidPropertyName(name)) { properties.put(name, value);
		} else {
			throw new Exception("Invalid property name.");
	    }
	}

	public static void main(String[] args) {
		Hashtable hash = new Hashtable();

		for (int i=0; i<10; i++) {
			hash.put(String.valueOf(i), new Integer(i*100));
		}

	 	Enumeration e = hash.elements();
		
		while (e.hasMoreElements()) {
			System.out.println(e.nextElement());
		}
	}

}//End of PlotFromFile
