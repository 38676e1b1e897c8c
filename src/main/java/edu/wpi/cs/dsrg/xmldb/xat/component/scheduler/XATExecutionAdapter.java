package edu.wpi.cs.dsrg.xmldb.xat.component.scheduler;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObjectImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine;
import edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.ConfigFileParser;
import edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller.NameValuePair;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Holds one scheduler per configured category, keyed by category name in both schedulers and
 * scores. The first configured category starts as current, and the rest wait in leftToRun in
 * configuration order.
 */
public abstract class XATExecutionAdapter extends XATQueryObjectImp {

	protected Hashtable schedulers;

	private ConfigFileParser config;

	private Machine machineConfig;

	protected Object currentCategory;
	protected Hashtable scores;

	private ArrayList preferences;

	protected XATTree[] tree;
	
	//if a quantifier is set to it's max and is being higher then average the score should be the multiplied by 1
	//Otherwise is should be multiplied by this value
	private final double QUANTIFIER_PENALTY = .25;
	//if a quantifier is set to it's max and is being higher then average the score should be the multiplied by this
	private final double QUANTIFIER_OK = 1;

	private ArrayList leftToRun;


	protected boolean debug;
	/**
	 * This constructor is used by the ExecutionController if it will run on a
	 * single machine
	 * 
	 * @param c
	 * @param tree
	 */
	public XATExecutionAdapter(ConfigFileParser c, XATTree tree) {
		// Record ConfigurationFileParser instance
		this.config = c;

		// Any exception from init is printed and rethrown as an IllegalStateException, so no
		// partly set up object is returned.
		try {
			// Initialize the XATTree instance for the scheduler
			ArrayList trees = new ArrayList();
			trees.add(tree);

			// The single tree is wrapped in a one-element array so both constructors leave tree as
			// an array. Statistics are read from tree[0].
			this.tree = (XATTree[])trees.toArray(new XATTree[0]);

			init();

		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException(e.toString(), e);
		}
	}

	/**
	 * This constructor is used by the ExecutionController if it will run on
	 * multiple machines
	 * 
	 * @param config
	 * @param tree
	 */
	public XATExecutionAdapter(Machine config, XATTree[] tree) {
		// Record Machine instance
		this.machineConfig = config;

		try {
			// Initialize the XATTree instance for the scheduler
			this.tree = tree;

			initDistribution();

		} catch (Exception e) {
			System.err.println(e.toString());
			throw new IllegalStateException(e.toString(), e);
		}
	}

	/*
	 * Return a category object
	 */
	public Object getCategory() {
		return currentCategory;
	}

	// calculates everything
	// updates current scheduler
	// runs next scheduler until it finishes it's timer
	public abstract XATScheduler forceChange() throws IllegalStateException;

	// return the current scheduler
	public XATScheduler getCurrentScheduler() {
		return (XATScheduler) schedulers.get(currentCategory);
	}

	// return the score of the current scheduler
	protected double getCurrentScore() {
		return ((Double) scores.get(currentCategory)).doubleValue();
	}

	// return the next scheduler to schedule with
	// tick back through each 1 after the timer has expired
	public XATScheduler getNextScheduler() {

		// Categories come out in configuration order and are not put back here. When the list is
		// empty this throws IndexOutOfBoundsException, so check isLeftToRun first.
		currentCategory = leftToRun.remove(0);

		return getCurrentScheduler();
	}

	// return enumeration of possible schedulers
	public Enumeration getSchedulers() {
		return schedulers.keys();
	}

	// return enumeration of possible scheduler objects
	public Enumeration getSchedulerObjects() {

        return schedulers.elements();

    }


    // returns the value of a stat for tree #0
    private double getTreeStatistic(String statistic, int quantifier) {

        double result;

        // The statistic comes back as a string. A non-numeric value throws NumberFormatException.
        result = Double.parseDouble( stats.getValue( statistic, tree[0], quantifier) );

        return result;

    }


    // returns the value of a stat for an arbitrary tree
    private double getTreeStatistic(String statistic, int quantifier, int treeNum) {

        double result;

        result = Double.parseDouble( stats.getValue( statistic, tree[treeNum], quantifier) );

        return result;

    }

    // initialization
    protected void init() throws Exception {

        schedulers = new Hashtable();
        scores = new Hashtable();

        leftToRun = new ArrayList();

        boolean isfirst = true;


	// Initialization that is independent of the XAT being operated on
	

        // Start initializing Scheduling Algorithms
        Iterator i = config.getSchedulingAlgorithms();

        while(i.hasNext()){

            NameValuePair pair = (NameValuePair)i.next();

           	// The category is registered with the statistics before its scheduler exists, so
           	// values can be kept per algorithm name.
           	stats.addNewCategory(pair.getName());
	
		// Creating scheduler objects for each scheduling algorithm
		XATScheduler s = (XATScheduler) (Class.forName(pair.getValue())
				.newInstance());
		s.setTree(tree[0]);

		schedulers.put(pair.getName(), s);

		if (isfirst) {
			isfirst = false;
			currentCategory = pair.getName();
		} else {
			leftToRun.add(pair.getName());
		}

		scores.put(pair.getName(), new Double(0));
	}

	// Initialize Scheduling Algorithm Properties
	Iterator it = config.getSchedulingProperties();

	while (it.hasNext()) {

			NameValuePair pair = (NameValuePair)it.next();

			// Setting properties of all scheduler
			Iterator i1 = schedulers.values().iterator();

			while (i1.hasNext()) {
				XATScheduler s1 = (XATScheduler) i1.next();
				// Every scheduling property goes to every scheduler. If any scheduler rejects one,
				// the exception stops init.
				s1.setProperty(pair.getName(), pair.getValue());
			}

		}

		preferences = new ArrayList();

		Iterator i1 = config.getPreferences();

		while (i1.hasNext()) {
			preferences.add(i1.next());
		}

		// Initialize XATExecutionController properties
		Iterator it1 = config.getExecutionAdapterProperties();

		while (it1.hasNext()) {

			NameValuePair pair = (NameValuePair)it1.next();

			// Adapter properties are applied before DEBUG is read, so the configuration can
			// override the default "false".
			setProperty(pair.getName(), pair.getValue());

		}
		
		// Any value other than "true" (ignoring case) turns debug off.
		debug = (new Boolean(this.getProperty("DEBUG"))).booleanValue();
		
	}

	// Initialize the XATScheduler properties when configured for multiple
	// machines
	protected void initDistribution() throws Exception {

		schedulers = new Hashtable();
		scores = new Hashtable();

		leftToRun = new ArrayList();

		boolean isfirst = true;

		//
		// Create Schedulers
		//
		Iterator i = machineConfig.getSchedulingAlgorithms();

		while (i.hasNext()) {

			XATSchedulingAlgorithm sa = (XATSchedulingAlgorithm) i.next();

			NameValuePair pair = new NameValuePair(sa.getAlgorithmName(), sa
					.getAlgorithmClassName());
			
			stats.addNewCategory(pair.getName());

			// Creating scheduler objects for each scheduling algorithm
			XATScheduler s = (XATScheduler) (Class.forName(pair.getValue())
					.newInstance());
			// All schedulers share the same tree array, and each tree is told about every
			// category.
			s.setTrees(tree);

			for (int x = 0; x < tree.length; x++) {
				tree[x].addSchedulerCategory(pair.getName());
			}

			schedulers.put(pair.getName(), s);

			if (isfirst) {
				isfirst = false;
				currentCategory = pair.getName();
			} else {
				leftToRun.add(pair.getName());
			}

			scores.put(pair.getName(), new Double(0));

		}

		//
		// Set properties of schedulers
		// 
		Enumeration e = machineConfig.getProperties();
		
		while (e.hasMoreElements()) {
			String name = (String) e.nextElement();

			// Setting properties of all scheduler
			Iterator i1 = schedulers.values().iterator();

			while (i1.hasNext()) {
				XATScheduler s1 = (XATScheduler) i1.next();
				// If this property is valid for this scheduler
				if (s1.isValidPropertyName(name)) {

					String value = machineConfig.getProperty(name);

					// Set property
					s1.setProperty(name, value);
				}
			}
		}

		//
		// Collect the scheduling preferences of the machine configuration
		//
		preferences = new ArrayList();

		Iterator i1 = machineConfig.getSchedulingPreferences();

		while (i1.hasNext()) {
			preferences.add(i1.next());
		}

		debug = new Boolean(getProperty("DEBUG")).booleanValue();
	}

	protected boolean isLeftToRun() {
		return !leftToRun.isEmpty();
	}

	/**
	 * @see edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATPropertiesImp#setDefaultProperties()
	 */
	@Override
	protected void setDefaultProperties() {
		super.setDefaultProperties();
		addProperty("DEBUG", "false");
	}

	// update the scores of the schedulers
	protected void updateScores() {

		Object nextCategory;
		Object oldCategory;
		double score = 0.0;

		// The loop switches the statistics category, so the caller's category is saved here and
		// restored at the end.
		oldCategory = stats.getCurrentCategory();

		// for each scheduler rate it's score
		Enumeration e = schedulers.keys();

		while (e.hasMoreElements()) {
			nextCategory = e.nextElement();

			// skip the current scheduler
			if (!nextCategory.equals(currentCategory)) {
				
				for (int i = 0; i < preferences.size(); i++) {
					XATPreference p = (XATPreference) preferences.get(i);
					
					//find out the overall mean, MIN and MAX that it has seen
					stats.setCurrentCategory("HISTORICAL");
					double overallMean = getTreeStatistic(p.getStatistic(), -4);
					double min = getTreeStatistic(p.getStatistic(), -3);
					double max = getTreeStatistic(p.getStatistic(), -2);
				
					
					
					//Get the score
					stats.setCurrentCategory(nextCategory);

					double curMean = getTreeStatistic(p.getStatistic(), -4);
					
					double zscore = 0;
					// When the range is zero, zscore stays 0, which avoids dividing by zero, and
					// this preference adds nothing.
					if(max - min != 0)
						zscore = (curMean - overallMean) / (max - min);
					
					// Example: curMean 12, overallMean 10, max 20, min 0 gives zscore 0.1. With
					// quantifier 1 and weight 0.5 it adds 0.05. With quantifier -1 the product is
					// negative, the penalty applies, and it adds 0.0125.
					double quantifier = zscore * p.getQuantifier() > 0 ?  QUANTIFIER_OK : QUANTIFIER_PENALTY;
					
					score += Math.abs(zscore) * quantifier * p.getWeight();
				}

				if(debug)
					System.out.println("The score for " + nextCategory + " is " + score);
				scores.put(nextCategory, new Double(score));
				
				// The score is reset so each category sums only its own preferences.
				score = 0;
			}
		}
		
		if(debug)
			System.out.println("The score for the currentScheduler, " + currentCategory + ", is " + 
					scores.get(currentCategory) + "\n");

		stats.setCurrentCategory(oldCategory);
	}
}
