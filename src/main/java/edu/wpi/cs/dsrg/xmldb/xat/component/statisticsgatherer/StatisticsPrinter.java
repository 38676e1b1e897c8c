package edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.LightWeightQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObjectImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.NameValuePair;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.html.dom.HTMLDOMImplementationImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.html.HTMLDocument;

/**
 *
 * Gathers statistics from StatisticsGatherer and prints them to an output file. This class is both a Runnable and a
 * XATQueryObjectImp. If it is a Runnable it can be started and it will periodically gather the statistics. If it is a
 * XATQueryObjectImp it can be called in the configuration script and will gather and print statistics.
 *
 * The file name used to store the statistics is derived from the FILE_NAME (or OVERALL_FILENAME) property, the
 * MACHINE_NAME property and the sequence number of this instance.
 *
 */

public class StatisticsPrinter extends XATQueryObjectImp implements Runnable {
    /**
     * Output the document in HTML format.
     */
    public static final int HTML = 0;

    /**
     * Output the document in XML format.
     */
    public static final int XML = 1;

    /**
     * Output the document in CSV (Comma Separated Value) format.
     */
    public static final int CSV = 2;

    /**
     * Convenience constant that represents 1000 milliseconds.
     */
    public static final long ONE_SECOND = 1000L;

    /**
     * The column headers for the table.
     */
    private ArrayList columnHeaders;

    /**
     * The category to print statistics for.
     */
    private Object category;

    /**
     * The category that was current in the StatisticsGatherer before the last call to setCategory.
     */
    private Object oldCategory;

    /**
     * The HTML document that contains the table with all the header, stats information.
     */
    private Document document;

    /**
     * When the script started running. Stamped on each timer call to show when it occurred.
     */
    private long startTime;

    /**
     * The CSV file to print out.
     */
    private StringBuffer csvString;

    /**
     * Whether or not to print an overall CSV file, regardless of what is being printed out currently. Set the property
     * "ALWAYS_PRINT_OVERALL" to true to activate this feature.
     */
    private boolean printOverall;

    /**
     * The CSV of the timer calls dictated by printOverall.
     */
    private StringBuffer overallCSVString;
    /**
     * The sequence number of the current instance of Statistics Printer.
     */

    private long sequenceNum;

    /**
     * Whether or not to print blank rows. These may be produced if there are no statistics to report for a given
     * category. If printBlankRows is true, they will be printed as blank rows. Otherwise, they will be excluded.
     */
    private boolean printBlankRows;

    /**
     * Whether or not to print headers. This is handy when attempting to perform statistical analysis. Setting the
     * property "ALWAYS_PRINT_HEADERS" to true activates this feature.
     */
    private boolean alwaysPrintHeader;

    /**
     * Whether or not we have already printed headers. If always print headers is turned off after headers have been
     * printed, later printouts will have no headers, meaning that the QueryObject column and unit columns will have
     * no labels.
     */
    private boolean headersPrinted;

    /**
     * Constructs a new StatisticsPrinter object. Sets the sequence number and the initial timestamp.
     */
    public StatisticsPrinter() {
        super();

        init();
    }

    /**
     *
     * Adds a column header to print. If this method is not used before trying to print a set of statistics, no print
     * outs will be generated. IllegalArgumentException will be thrown if an invalid property name is passed.
     *
     * @param propertyName
     * @throws IllegalArgumentException
     */
    public void addColumnHeader(int pos, String propertyName) {
        // The name must be a statistic the gatherer supports. An unsupported name is rejected
        // before the list changes. The column prints the plain value, as a "value" quantifier does.
        if (stats.isStatisticSupported(propertyName)) {
            columnHeaders.add(pos, new NameValuePair(propertyName, "value"));
        } else {
            throw new IllegalArgumentException("The propertyName is not supported by the StatisticsGatherer");
        }
    }

    /**
     *
     * Adds a column header to print to the end of the current list. If this method is not used before trying to print a
     * set of statistics, no print outs will be generated. IllegalArgumentException will be thrown if an invalid
     * property name is passed
     *
     * @param propertyName
     * @throws IllegalArgumentException
     */
    public void addColumnHeader(String propertyName) {
        addColumnHeader(columnHeaders.size(), propertyName);
    }

    /**
     * Gathers all the statistics and puts them into a table.
     */
    public void gatherStatistics() {

        int format = getFormat();

        if (format == HTML) {
            getHTMLStatistics();
        }

        if (format == CSV) {

            // CSV text builds up in memory until print() writes it. Overall text is gathered only
            // when printOverall was enabled by run().
            csvString.append(getCSVStatistics(getCategory()));

            if (printOverall) {
                overallCSVString.append(getCSVStatistics("HISTORICAL"));
            }
        }

    }

    /**
     * The category we are gathering stats for.
     */
    public Object getCategory() {
        return category;
    }

    /**
     * Builds the CSV text of the statistics for a category.
     *
     * @param category
     *            the category to gather statistics for.
     */
    private StringBuffer getCSVStatistics(Object category) {

        StringBuffer output = new StringBuffer();

        // The gatherer is switched to the requested category only while this table is built. It is
        // switched back at the end.
        stats.setCurrentCategory(category);

        output.append("\n");

        // Print headers, either always or only the first time
        if (this.alwaysPrintHeader || (!this.alwaysPrintHeader && !this.headersPrinted)) {

            output.append("QueryObject, Timestamp, ");

            Iterator headerIterator = columnHeaders.iterator();

            while (headerIterator.hasNext()) {
                output.append(((NameValuePair) headerIterator.next()).getName()).append(",");
            }

            headersPrinted = true;
        }

        // Delete last character
        output.delete(output.length() - 1, output.length());
        output.append("\n");

        // Print stats
        Iterator queryObjectIterator = stats.getAllKnownQueryObjects();

        while (queryObjectIterator.hasNext()) { // Print a row for the current category

            StringBuffer row = new StringBuffer();
            XATQueryObject qo = (XATQueryObject) queryObjectIterator.next();

            // Print the object in the first column of the row
            if (qo instanceof XATTree) {
                row.append("Tree,");
            } else {
                row.append(qo).append(",");
            }

            // The timestamp is milliseconds since this printer was constructed.
            row.append(System.currentTimeMillis() - startTime).append(",");

            int noValueCount = 0;

            // Print stats for the current object
            for (int i = 0; i < columnHeaders.size(); i++) {

                // Entries are read as NameValuePair. The name is the statistic and the value is
                // its quantifier.
                NameValuePair p = (NameValuePair) columnHeaders.get(i);

                String nextColumn = p.getName();
                String quantifier = p.getValue();

                try {

                    String value = null;

                    if (quantifier.equalsIgnoreCase("average")) {
                        value = stats.getValue(nextColumn, qo, -4);
                    } else {
                        value = stats.getValue(nextColumn, qo);
                    }

                    row.append(value).append(",");

                } catch (IllegalArgumentException ie) {

                    row.append("").append(","); // If error, print blank cell

                    noValueCount++; // We have a value missing

                }

            }

            // If we are including blank rows OR there are values to print
            if (printBlankRows || noValueCount != columnHeaders.size()) {
                output.append(row.toString());
            }

            // Delete last character
            output.delete(output.length() - 1, output.length());
            output.append("\n");

        }

        output.append("\n");

        // This restores the category captured by the last setCategory call.
        stats.setCurrentCategory(oldCategory);

        return output;

    }

    public String getFileName(boolean overall) {

        String fileName = null;

        if (!overall) {
            fileName = getProperty("FILE_NAME");
        } else {
            fileName = getProperty("OVERALL_FILENAME");
        }

        // The length follows the current FORMAT even for the overall file, which is only written
        // in CSV mode.
        int length = 4;
        int outputFormat = this.getFormat();

        // Name is longer if we want to print out HTML
        if (outputFormat == HTML) {
            length = 5;
        }

        // Extract the extension of the file
        // Strip off 4 characters (".csv") or 5 for HTML (".html")
        String ext = fileName.substring(fileName.length() - length);
        fileName = fileName.substring(0, fileName.length() - length);

        // Make the machine name part of the file
        // name to avoid collision
        fileName = fileName + "_" + getProperty("MACHINE_NAME") + "_" + this.sequenceNum + ext;

        return fileName;

    }

    /**
     * Gives the desired output format.
     *
     * @return the format to output the data in. The default is HTML if nothing else was set.
     */
    public int getFormat() {

        // Unknown values fall back to HTML. setProperty accepts only HTML, XML or CSV, in any
        // case.
        String format = getProperty("FORMAT");

        if (format.equalsIgnoreCase("HTML")) {
            return HTML;
        }

        if (format.equalsIgnoreCase("XML")) {
            return XML;
        }

        if (format.equalsIgnoreCase("CSV")) {
            return CSV;
        }

        return HTML;

    }

    /**
     * Adds the HTML table of the statistics from the StatisticsGatherer for the current category to the document.
     */
    private void getHTMLStatistics() {

        stats.setCurrentCategory(category);

        if (document == null) {

            // The HTML document is created lazily, so metadata and tables share it. Each gathering
            // adds another table to the same body.
            document = HTMLDOMImplementationImpl.getHTMLDOMImplementation().createHTMLDocument(
                    "Stats table printout");

        }

        Element root = ((HTMLDocument) document).getBody();

        Element header = document.createElement("h3");
        header.appendChild(document.createTextNode("Category: " + getCategory() + " "
                + (System.currentTimeMillis() - startTime)));
        root.appendChild(header);

        Element row = null;
        Element cell = null;
        Element breakLine = document.createElement("br");

        root.appendChild(breakLine);

        Element table = document.createElement("table");

        root.appendChild(table);

        table.setAttribute("rules", "all");
        table.setAttribute("cellspacing", "0%");
        table.setAttribute("cellpadding", "5%");

        row = document.createElement("tr");
        table.appendChild(row);

        // Print the header row

        Element tableHeader = document.createElement("th");
        row.appendChild(tableHeader);

        // This is true when headers are always wanted or none have been printed yet. The flag is
        // set before writing, like the CSV path.
        if (this.alwaysPrintHeader || (!this.alwaysPrintHeader && !this.headersPrinted)) {

            this.headersPrinted = true;

            tableHeader.appendChild(document.createTextNode("QueryObject:"));

            Iterator headerIterator = columnHeaders.iterator();

            while (headerIterator.hasNext()) {

                String nextColumn = ((NameValuePair) headerIterator.next()).getName();

                tableHeader = document.createElement("th");
                row.appendChild(tableHeader);

                tableHeader.appendChild(document.createTextNode(nextColumn));
            }

        }

        Iterator queryObjectIterator = stats.getAllKnownQueryObjects();

        while (queryObjectIterator.hasNext()) { // Print a row for the current category
            row = document.createElement("tr");
            table.appendChild(row);

            XATQueryObject qo = (XATQueryObject) queryObjectIterator.next();
            cell = document.createElement("td");
            row.appendChild(cell);

            // Print the object in the cell in the HTML table
            if (qo instanceof XATTree) {
                cell.appendChild(document.createTextNode("Tree"));
            } else {
                cell.appendChild(document.createTextNode(qo.toString()));
            }

            Iterator columnIterator = this.columnHeaders.iterator();

            while (columnIterator.hasNext()) { // Print stats for the current object

                NameValuePair p = (NameValuePair) columnIterator.next();

                try {

                    String nextColumn = p.getName();
                    String quantifier = p.getValue();

                    String value = null;

                    if (quantifier.equalsIgnoreCase("average")) {
                        value = stats.getValue(nextColumn, qo, -4);
                    } else {
                        value = stats.getValue(nextColumn, qo);
                    }

                    cell = document.createElement("td");
                    row.appendChild(cell);

                    cell.appendChild(document.createTextNode(value));

                } catch (IllegalArgumentException ie) {
                    cell = document.createElement("td");
                    row.appendChild(cell);

                    cell.appendChild(document.createTextNode("------"));
                }

            }
        }

        stats.setCurrentCategory(oldCategory);

    }

    /**
     * Initializes the stats printer.
     */
    private void init() {

        this.columnHeaders = new ArrayList();

        setCategory("HISTORICAL");

        this.document = null;

        this.csvString = new StringBuffer();

        String name = "printer_sequence_num";

        try {

            // The sequence file holds the next free number. If it holds 20, this instance uses 20
            // and leaves 30 for the next, so each instance gets its own block of ten. The first
            // instance, with no file, uses 0 and leaves 10.
            File file = new File(name);

            long number = 0L;

            if (file.exists()) {
                DataInputStream in = new DataInputStream(new FileInputStream(name));
                number = in.readLong();

                in.close();
            }

            DataOutputStream out = new DataOutputStream(new FileOutputStream(name));

            // Store the sequence number for the next instance
            out.writeLong(number + 10);

            out.close();

            this.sequenceNum = number;
        } catch (Exception e) {
            this.sequenceNum = 0L;
        }

        this.headersPrinted = false;

        this.startTime = System.currentTimeMillis();
    }

    // Prematurely interrupts the current thread
    public void interrupt() {
        // This interrupts the calling thread, so it stops run() only when called from the thread
        // running it.
        Thread.currentThread().interrupt();
    }

    /**
     * Prints the gathered statistics to the output file.
     */
    public void print() {

        String fileName = getFileName(false);

        int outputFormat = getFormat();

        if (outputFormat == HTML) {
            printHTML(fileName);
        } else if (outputFormat == CSV) {

            printCSV(fileName, csvString);
            // The buffer is replaced so the next print writes only rows gathered since this one.
            // The file itself is appended to.
            csvString = new StringBuffer();

            // If the user wants overall
            if (printOverall) {
                // The overall file name comes from OVERALL_FILENAME, with the same machine and
                // sequence suffix.
                fileName = getFileName(true);
                printCSV(fileName, overallCSVString);
            }

        }

    }

    private void printCSV(String fileName, StringBuffer inputString) {

        try {

            // Append mode keeps the output of earlier prints in the same file.
            FileWriter out = new FileWriter(fileName, true);

            out.write(inputString.toString());
            out.close();

            inputString.setLength(0);

        } catch (IOException e) {
            System.out.println(e.toString());
        }

    }

    private void printHTML(String fileName) {

        // Set format for output to XML and set other attributes
        OutputFormat format = new OutputFormat(document);
        // A line width of 0 turns off line wrapping. Space is preserved so cell text keeps its
        // spacing.
        format.setLineSeparator("\r\n");
        format.setIndenting(true);
        format.setLineWidth(0);
        format.setPreserveSpace(true);

        try { // Create an XML serializer with the format just created
            // Append mode means each print writes the whole current document after what the file
            // already holds.
            XMLSerializer serial = new XMLSerializer(new FileWriter(fileName, true), format);
            serial.asDOMSerializer();

            serial.serialize(document); // serialize the DOM to the output file
        } catch (IOException e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Gathers the statistics according to the given frequency.
     */
    @Override
    public void run() {

        // These settings are read only here. Before run() starts, printBlankRows,
        // alwaysPrintHeader and printOverall keep their false defaults, and overallCSVString stays
        // null. A non-numeric count or frequency throws NumberFormatException.
        int numberOfPrintouts = Integer.parseInt(getProperty("NUMBER_OF_PRINTOUTS"));
        long frequency = Long.parseLong(getProperty("FREQUENCY"));

        // Boolean(String) is true only for "true", ignoring case. Any other text means false.
        printBlankRows = new Boolean(getProperty("PRINT_EMPTY_ROW")).booleanValue();

        alwaysPrintHeader = new Boolean(getProperty("ALWAYS_PRINT_HEADERS")).booleanValue();

        printOverall = new Boolean(getProperty("ALWAYS_PRINT_OVERALL")).booleanValue();

        if (printOverall) {
            overallCSVString = new StringBuffer();
        }

        // Frequency zero disables periodic gathering
        if (frequency == 0) {
            return;
        }

        int outputFormat = getFormat();

        // The loop gathers numberOfPrintouts - 1 times, so the default of 10000 gives 9999
        // gatherings. A value of 1 or less gathers nothing.
        while (numberOfPrintouts > 1) {

            try {

                if (outputFormat == HTML) {
                    getHTMLStatistics();
                }

                if (outputFormat == CSV) {
                    csvString.append(getCSVStatistics(getCategory()));

                    if (printOverall) {
                        overallCSVString.append(getCSVStatistics("HISTORICAL"));
                    }

                }

                long timeBegin = System.currentTimeMillis();

                // The sleep comes after each gathering, so the first gathering happens as soon as
                // the loop starts.
                Thread.sleep(frequency);

                long timeEnd = System.currentTimeMillis();

                numberOfPrintouts--;

            } catch (InterruptedException ie) {
                return;
            }

        }

    }

    /**
     * Sets the category to get statistics for.
     *
     * @param category
     *            the new category name to gather stats from.
     */
    public void setCategory(Object category) {

        // The category current in the gatherer now is remembered and restored after every
        // gathering. Later gatherings therefore restore this category, not whatever is current
        // when they run.
        oldCategory = stats.getCurrentCategory();
        stats.setCurrentCategory(category);

        this.category = category;

        // The gatherer's own current category is left unchanged. Only this printer's category and
        // oldCategory change.
        stats.setCurrentCategory(oldCategory);
    }

    /**
     *
     * Sets all the column headers to print. If this method is not used before trying to print a set of statistics, no
     * print outs will be generated. IllegalArgumentException will be thrown if all valid property names is not passed.
     *
     * @param propertyNames
     * @throws IllegalArgumentException
     */
    public void setColumnHeaders(Collection propertyNames) {

        Iterator it = propertyNames.iterator();

        while (it.hasNext()) {

            String nextName = ((NameValuePair) it.next()).getName();

            // Every name is checked first, so an unsupported name leaves the existing headers
            // untouched.
            if (!stats.isStatisticSupported(nextName)) {
                throw new IllegalArgumentException("The propertyName [" + nextName
                        + "] is not supported by the StatisticsGatherer. ");
            }
        }

        // The collection's own elements are stored, and they must be NameValuePair to be printed.
        columnHeaders.clear();
        columnHeaders.addAll(propertyNames);

    }

    /**
     * Sets the default properties.
     */
    @Override
    protected void setDefaultProperties() {
        super.setDefaultProperties();
        // The defaults for FILE_NAME and FORMAT do not meet the extension length getFileName
        // needs. FILE_NAME must be set before print() is called.
        addProperty("FILE_NAME", "output");
        // A FREQUENCY of "0" makes run() return after reading its settings, so gathering happens
        // only through gatherStatistics().
        addProperty("FREQUENCY", "0");
        addProperty("FORMAT", "HTML");
        addProperty("NUMBER_OF_PRINTOUTS", "10000");
        addProperty("PRINT_EMPTY_ROW", "true");
        addProperty("ALWAYS_PRINT_HEADERS", "true");
        addProperty("ALWAYS_PRINT_OVERALL", "false");
        addProperty("OVERALL_FILENAME", "overall.csv");
        addProperty("MACHINE_NAME", "Machine");
    }

    /**
     *
     * Inserts meta information, with lines separated by '|', at the start of the HTML document or the CSV output.
     *
     */
    public void setMetaInformation(String info) {

        int f = getFormat();

        // Format HTML
        if (f == HTML) {

            if (this.document == null) {

                document = HTMLDOMImplementationImpl.getHTMLDOMImplementation().createHTMLDocument(
                        "Stats table printout");

            }

            Element root = ((HTMLDocument) document).getBody();
            // This may be null for an empty body. insertBefore with a null reference appends, so
            // the paragraph is then the only child.
            Node inFrontOfThis = root.getFirstChild();

            Element elem = document.createElement("p");
            // Each '|' separated piece becomes its own line. StringTokenizer skips empty pieces,
            // so "a||b" gives two lines.
            StringTokenizer s = new StringTokenizer(info, "|");

            while (s.hasMoreTokens()) {
                elem.appendChild(document.createTextNode(s.nextToken()));
                elem.appendChild(document.createElement("br"));
            }

            root.insertBefore(elem, inFrontOfThis);

        }

        // Format is CSV
        if (f == CSV) {
            // The text goes at the front of the unprinted CSV buffer. It appears at the top of the
            // next print only, because print() replaces the buffer.
            csvString.insert(0, new StringBuffer().append(info).append("\n").toString());
        }

    }

    /**
     * Sets a new property. If an unsupported property is passed, an Exception is thrown; an invalid FORMAT value
     * causes an IllegalArgumentException.
     *
     * @param propertyName
     * @param value
     *
     * @throws Exception
     */
    @Override
    public void setProperty(String propertyName, String value) throws Exception {

        if (!isValidPropertyName(propertyName)) {
            // Names not declared by setDefaultProperties or the superclass are rejected before any
            // value is stored.
            throw new Exception("The object does not support the property named " + propertyName);
        }

        // FORMAT is checked case-insensitively but stored as given, and getFormat also compares
        // ignoring case.
        if ("FORMAT".equals(propertyName)) {

            String[] formats = {"HTML", "XML", "CSV"};

            for (int i = 0; i < formats.length; i++) {
                if (value.equalsIgnoreCase(formats[i])) {
                    setNewPropertyValue(propertyName, value);
                    return;
                }
            }

            // This is reached only when no format matched. The value is then left unchanged.
            throw new IllegalArgumentException("The property named " + propertyName + " must be either HTML, XML, or CSV");
        } else {
            super.setProperty(propertyName, value);
        }

    }

    /**
     * Returns a light weight description of this object.
     */
    @Override
    public LightWeightQueryObject getLightWeightQueryObject() {
        return new LightWeightQueryObject("StatisticsPrinter", this.getClass().getName(), true);
    }

}
