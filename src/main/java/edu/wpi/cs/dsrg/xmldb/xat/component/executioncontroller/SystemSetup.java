package edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATPropertiesImp;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsGatherer;
import edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer.StatisticsPrinter;
import edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.client.Listener;
import edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.client.StreamClient;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * Runs the configured number of experiments one after another. Each run ends when the stream
 * client calls endOfStream, which interrupts the thread that runs this object.
 */
public class SystemSetup extends XATPropertiesImp implements Runnable,
		Listener {
	private String configName;

	private Thread systemThread = null;

	/**
	 * The thread that calls run becomes the thread endOfStream interrupts to end the wait loop.
	 */
	public SystemSetup(String configFileName) {
		configName = configFileName;
		// Default initiation
		systemThread = Thread.currentThread();
	}

	/**
	 * Returns the thread that calls this method.
	 */
	public Thread getSystemThread() {
		return Thread.currentThread();
	}

	public void run() {
		systemThread = Thread.currentThread();

		try {

			ConfigFileParser config = new ConfigFileParser(configName);
			// first let's get all the system set up
			NameValuePair pair;

			for (Iterator i = config.getSystemProperties(); i.hasNext();) {
				pair = (NameValuePair) i.next();
				// System properties are set JVM-wide before the experiment properties are read.
				System.setProperty(pair.getName(), pair.getValue());
			}

			// Now set up the local properties
			for (Iterator i = config.getExperimentProperties(); i.hasNext();) {
				pair = (NameValuePair) i.next();
				setProperty(pair.getName(), pair.getValue());

			}

			// A non-numeric TIMES_TO_RUN throws here and is caught below, so no experiment runs.
			int howMany = Integer.parseInt(getProperty("TIMES_TO_RUN"));
			for (int experiment = 0; experiment < howMany; experiment++) {
				System.out.println("Still have " + (howMany - experiment)
						+ " experiments left");
				StreamClient control = new StreamClient(
						getProperty("STREAM_CONFIG_FILE_NAME"));

				control.addListener(this);

				MigrationExecutionController exec = new MigrationExecutionController(
						config, Thread.currentThread(), control);

				String s = new String();
				// Only "true", in any case, enables this; the default "1" parses as false.
				boolean printMeta = new Boolean(
						this.getProperty("PRINT_OUT_META_INFORMATION"))
						.booleanValue();
				if (printMeta) {
					// print out the meta information
					StatisticsPrinter printer = exec.getPrinter();

					String newLine = "\n";
					// Format 0 uses "|" as the separator, so the meta information stays on one
					// line.
					if (printer.getFormat() == 0) {
						newLine = "|";
					}

					s += "Execution Controller properties:" + newLine;
					for (Enumeration e = exec.getProperties(); e
							.hasMoreElements();) {
						String name = (String) e.nextElement();
						s += name + ": " + exec.getProperty(name) + newLine;
					}
					s += "SchedulerProperties: " + newLine;
					for (Enumeration e = exec.getCurrentScheduler()
							.getProperties(); e.hasMoreElements();) {
						String name = (String) e.nextElement();
						s += name + ": "
								+ exec.getCurrentScheduler().getProperty(name)
								+ newLine;
					}
					s += "Stream Generator Properties: " + newLine;
					for (Enumeration e = control.getProperties(); e
							.hasMoreElements();) {
						String name = (String) e.nextElement();
						s += name + ": " + control.getProperty(name) + newLine;
					}

					printer.setMetaInformation(s);

				}// if out print meta information
				// The receiver and printer threads are daemons, so they do not keep the JVM alive;
				// the execution thread is not a daemon.
				Thread streamThread = new Thread(control);
				streamThread.setDaemon(true);
				streamThread.setName("Stream Receiver");
				streamThread.start();

				Thread execThread = new Thread(exec);
				execThread.setName("Execution");
				Thread printerThread = new Thread(exec.getPrinter());
				printerThread.setName("Statistics Printer");
				printerThread.setDaemon(true);

				execThread.start();
				printerThread.start();

				boolean keepGoing = true;

				// This thread just sleeps until endOfStream interrupts it.
				while (keepGoing == true) {
					try {
						// keep this thread alive
						Thread.sleep(10000);
					}
					// we've been interrupted by the stream client by an EOS
					catch (InterruptedException e) {

						// interrupt it's thread
						while (printerThread.isAlive() || execThread.isAlive()) {
							// Every 500 ms the printer is interrupted and the executor is told its
							// streams are done, until both threads have ended.
							if (printerThread.isAlive()) {
								printerThread.interrupt();

							}

							if (execThread.isAlive()) {
								exec.setStreamsDone(true);

							}
							try {
								Thread.sleep(500);
							}
							// in case we're interrupted, we don't care, just
							// check again
							catch (InterruptedException sleepInterrupted) {
							}
						}

						keepGoing = false;
					}
				}

				// Both singletons are reset so the next experiment starts with fresh state.
				StatisticsGatherer.getStatisticsGather().reset();
				XATStreamApplication.getXATStreamApplication().reset();

				System.out.println("*************\n");
				// let's do a little cleanup
				System.gc();
			}

		} catch (Exception e) {
			// Any exception ends all remaining experiments and skips the final message.
			System.out.println(e.toString());
			return;
		}

		System.out.println("Experiments are over.");

	}

	protected void setDefaultProperties() {
		super.setDefaultProperties();
		addProperty("TIMES_TO_RUN", "1");
		addProperty("PRINT_OUT_META_INFORMATION", "1");

		addProperty("STREAM_CONFIG_FILE_NAME", "1");
	}

	public void endOfStream() {
		systemThread.interrupt();

	}
}
