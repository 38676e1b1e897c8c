package edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATPropertiesImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATQueryObject;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The statistics table of the system, one per JVM.
 *
 * <p>
 * For each category (one per scheduling algorithm, plus HISTORICAL, which sees every update, and
 * GENERIC, which holds the statistics that StatisticsReference calls generic) and each statistic
 * name, it keeps a ModifiedArrayList with one StatisticsObject per query object. The class of
 * each StatisticsObject comes from StatisticsReference.
 *
 * <p>
 * Property TIMER: when "true", the milliseconds spent in updateValue are summed in property
 * UPDATE_TIME.
 */
public class StatisticsGatherer extends XATPropertiesImp {
	public static final String HISTORICAL = "HISTORICAL";

	public static final String GENERIC = "GENERIC";

	private static StatisticsGatherer instance;

	private StatisticsReference reference = new StatisticsReference();

	/** category -> statistic name -> ModifiedArrayList */
	private Hashtable table = new Hashtable();

	private Vector categories = new Vector();

	private List queryObjects = new ArrayList();

	private Object currentCategory = HISTORICAL;

	private long updateTime;

	private StatisticsGatherer() {
		super();
		reset();
	}

	public static synchronized StatisticsGatherer getStatisticsGather() {
		if (instance == null)
			instance = new StatisticsGatherer();
		return instance;
	}

	protected void setDefaultProperties() {
		addProperty("TIMER", "false");
		addProperty("UPDATE_TIME", "0");
	}

	/**
	 * Empties the table for the next experiment: no query objects, and only the HISTORICAL and
	 * GENERIC categories.
	 */
	public synchronized void reset() {
		table.clear();
		categories.clear();
		queryObjects.clear();
		updateTime = 0;
		addNewCategory(HISTORICAL);
		addNewCategory(GENERIC);
		currentCategory = HISTORICAL;
	}

	/**
	 * Adds a category, with a statistics object for every declared statistic of every known query
	 * object and for every other statistic already kept in HISTORICAL.
	 */
	public synchronized void addNewCategory(Object category) {
		if (categories.contains(category))
			return;
		categories.add(category);
		table.put(category, new Hashtable());
		for (int i = 0; i < queryObjects.size(); i++)
			addDeclaredStatistics((XATQueryObject) queryObjects.get(i), category);
		Hashtable historical = (Hashtable) table.get(HISTORICAL);
		if (historical == null || GENERIC.equals(category))
			return;
		for (Iterator l = new ArrayList(historical.values()).iterator(); l.hasNext();) {
			Object[] objects = ((ModifiedArrayList) l.next()).toArray();
			for (int i = 0; i < objects.length; i++) {
				StatisticsObject so = (StatisticsObject) objects[i];
				getOrCreate(category, so.getPropertyName(), so.getAssociatedQueryObject());
			}
		}
	}

	public Enumeration getCategories() {
		return categories.elements();
	}

	public Object getCurrentCategory() {
		return currentCategory;
	}

	public void setCurrentCategory(Object category) {
		currentCategory = category;
	}

	/**
	 * Adds the tree and every operator of it, with the operators' queues.
	 */
	public void initStatsTable(XATTree tree) {
		addNewQueryObject(tree);
		XATNode[] nodes = tree.convertToArray();
		for (int i = 0; i < nodes.length; i++) {
			XATOperator op = nodes[i].getOperator();
			if (op == null)
				continue;
			addNewQueryObject(op);
			if (op instanceof XATStreamOperator) {
				XATStreamOperator sop = (XATStreamOperator) op;
				for (int q = 0; q < sop.getInputQueueCount(); q++)
					if (sop.getInputQueue(q) != null)
						addNewQueryObject(sop.getInputQueue(q));
				if (sop.getOutputQueue() != null)
					addNewQueryObject(sop.getOutputQueue());
			}
		}
	}

	public void initStatsTable(XATTree[] trees) {
		for (int i = 0; i < trees.length; i++)
			initStatsTable(trees[i]);
	}

	public synchronized void addNewQueryObject(XATQueryObject qo) {
		if (qo == null || queryObjects.contains(qo))
			return;
		queryObjects.add(qo);
		for (int i = 0; i < categories.size(); i++)
			addDeclaredStatistics(qo, categories.get(i));
	}

	private void addDeclaredStatistics(XATQueryObject qo, Object category) {
		Enumeration names = qo.getStatistics();
		while (names != null && names.hasMoreElements()) {
			String name = (String) names.nextElement();
			if (isKeptIn(name, category))
				getOrCreate(category, name, qo);
		}
	}

	/**
	 * Generic statistics are kept in GENERIC only, the others in every other category.
	 */
	private boolean isKeptIn(String statistic, Object category) {
		return reference.isGenericProperty(statistic) == GENERIC.equals(category);
	}

	public synchronized void removeQueryObject(XATQueryObject qo) {
		queryObjects.remove(qo);
		for (Iterator c = table.values().iterator(); c.hasNext();) {
			for (Iterator l = ((Hashtable) c.next()).values().iterator(); l.hasNext();) {
				ModifiedArrayList list = (ModifiedArrayList) l.next();
				StatisticsObject so = list.getStatisticsObject(qo);
				if (so != null)
					list.remove(so);
			}
		}
	}

	public synchronized Iterator getAllKnownQueryObjects() {
		return new ArrayList(queryObjects).iterator();
	}

	public synchronized Iterator getAllKnownOperators() {
		List operators = new ArrayList();
		for (int i = 0; i < queryObjects.size(); i++)
			if (queryObjects.get(i) instanceof XATOperator)
				operators.add(queryObjects.get(i));
		return operators.iterator();
	}

	/**
	 * @return the query object whose statistic stands at the identifier (see StatisticsReference)
	 *         among all query objects that have it, in the current category.
	 */
	public synchronized XATQueryObject getQueryObject(String statistic, int identifier) {
		ModifiedArrayList list = getList(categoryOf(statistic), statistic);
		if (list == null || list.isEmpty())
			throw new IllegalArgumentException("No query object has the statistic " + statistic);
		return ((StatisticsObject) list.getByIdentifier(identifier)).getAssociatedQueryObject();
	}

	/**
	 * @return true when some known query object has the statistic, or StatisticsReference names it.
	 */
	public synchronized boolean isStatisticSupported(String statistic) {
		if (reference.isGenericProperty(statistic) || !reference.getStatisticsObjectName(statistic)
				.equals(reference.getStatisticsObjectName("DEFAULT")))
			return true;
		for (int i = 0; i < queryObjects.size(); i++)
			if (((XATQueryObject) queryObjects.get(i)).isValidStatistic(statistic))
				return true;
		for (Iterator c = table.values().iterator(); c.hasNext();)
			if (((Hashtable) c.next()).containsKey(statistic))
				return true;
		return false;
	}

	public String getValue(String statistic, XATQueryObject qo) {
		return getValue(statistic, qo, StatisticsReference.VALUE);
	}

	/**
	 * @param identifier StatisticsReference.LAST, HIGHEST, LOWEST, AVERAGE or VALUE; the first four
	 *        differ from VALUE only for aggregate statistics.
	 * @throws IllegalArgumentException when the query object has no such statistic.
	 */
	public synchronized String getValue(String statistic, XATQueryObject qo, int identifier) {
		ModifiedArrayList list = getList(categoryOf(statistic), statistic);
		StatisticsObject so = list == null ? null : list.getStatisticsObject(qo);
		if (so == null)
			throw new IllegalArgumentException("The statistic " + statistic + " is not kept for " + qo);
		if (so instanceof AggregateStatisticsObject) {
			AggregateStatisticsObject aso = (AggregateStatisticsObject) so;
			switch (identifier) {
			case StatisticsReference.LAST:
				return aso.getMostRecent();
			case StatisticsReference.HIGHEST:
				return "" + aso.getMaxValue();
			case StatisticsReference.LOWEST:
				return "" + aso.getMinValue();
			case StatisticsReference.AVERAGE:
				return "" + aso.getPropertyValueMean();
			}
		}
		return so.getPropertyValue();
	}

	/**
	 * Lets the statistic's calculator compute its new value, in its category and in HISTORICAL. A
	 * query object that is not known is ignored.
	 */
	public void updateValue(String statistic, XATQueryObject qo) {
		updateValue(statistic, qo, null);
	}

	public void updateValue(String statistic, XATQueryObject qo, String value) {
		long start = System.currentTimeMillis();
		Object category;
		synchronized (this) {
			if (!queryObjects.contains(qo))
				return;
			category = categoryOf(statistic);
			// A statistic kept for an object is kept in every category it belongs in.
			for (int i = 0; i < categories.size(); i++)
				if (isKeptIn(statistic, categories.get(i)))
					getOrCreate(categories.get(i), statistic, qo);
		}
		update(category, statistic, qo, value);
		if (category != null && !category.equals(HISTORICAL) && !category.equals(GENERIC))
			update(HISTORICAL, statistic, qo, value);
		if ("true".equalsIgnoreCase(getProperty("TIMER"))) {
			synchronized (this) {
				updateTime += System.currentTimeMillis() - start;
				setNewPropertyValue("UPDATE_TIME", "" + updateTime);
			}
		}
	}

	/**
	 * While the object calculates, its category is the current one, so the statistics it reads
	 * come from the same category.
	 */
	private void update(Object category, String statistic, XATQueryObject qo, String value) {
		StatisticsObject so;
		synchronized (this) {
			so = getOrCreate(category, statistic, qo);
		}
		if (so == null)
			return;
		synchronized (this) {
			Object oldCategory = currentCategory;
			if (!GENERIC.equals(category))
				currentCategory = category;
			try {
				if (value == null)
					so.calculateNewValue();
				else
					so.calculateNewValue(value);
			} finally {
				currentCategory = oldCategory;
			}
		}
	}

	/**
	 * @return the number of categories, query objects and statistics objects in the table.
	 */
	public synchronized String displaySize() {
		int objects = 0;
		for (Iterator c = table.values().iterator(); c.hasNext();)
			for (Iterator l = ((Hashtable) c.next()).values().iterator(); l.hasNext();)
				objects += ((ModifiedArrayList) l.next()).size();
		return "Statistics table: " + categories.size() + " categories, " + queryObjects.size()
				+ " query objects, " + objects + " statistics objects";
	}

	private Object categoryOf(String statistic) {
		return reference.isGenericProperty(statistic) ? GENERIC : currentCategory;
	}

	private ModifiedArrayList getList(Object category, String statistic) {
		Hashtable stats = category == null ? null : (Hashtable) table.get(category);
		return stats == null ? null : (ModifiedArrayList) stats.get(statistic);
	}

	private StatisticsObject getOrCreate(Object category, String statistic, XATQueryObject qo) {
		if (category == null)
			return null;
		addNewCategory(category);
		Hashtable stats = (Hashtable) table.get(category);
		ModifiedArrayList list = (ModifiedArrayList) stats.get(statistic);
		if (list == null) {
			list = new ModifiedArrayList();
			stats.put(statistic, list);
		}
		StatisticsObject so = list.getStatisticsObject(qo);
		if (so == null) {
			try {
				so = (StatisticsObject) Class.forName(reference.getStatisticsObjectName(statistic))
						.getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			so.setPropertyName(statistic);
			so.setCategory(category);
			if (so.getPropertyValue() == null)
				so.setPropertyValue("0");
			so.setAssociatedQueryObject(qo);
			list.add(so);
		}
		return so;
	}
}
