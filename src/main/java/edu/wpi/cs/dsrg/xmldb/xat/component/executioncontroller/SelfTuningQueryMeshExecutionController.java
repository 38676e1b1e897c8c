/*
 * Sets up this machine's part of a distributed XAT stream query and adds self-tuning query-mesh
 * routing to the inherited execution controller. initExecution reads the configuration, loads the
 * query plans, statistics and a reflectively built adapter, then scans the first plan's operators.
 * That scan registers their queues in an operator lookup, takes the online classifier's per-stream
 * decision trees and routes, groups STeM join probes by data stream and creates the sample
 * storages. CreateExecutionDecisionTree turns each stream's decision tree into runtime nodes and
 * records route signatures, and initExecution then hands the lookup, runtime trees and STeM data
 * back to the operators. At run time StartSTQM launches a tuning thread, and performPreExecTasks
 * applies the physical migration it requests between operator runs.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.executioncontroller;

import edu.wpi.cs.dsrg.STeM.STeMData;
import edu.wpi.cs.dsrg.STeM.STeMJoinProbeOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATDag;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATMultiQueueStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.DecisionTreeNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.DoNothingOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.EqualOperatorNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.OnlineClassifierOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.OnlineClassifierOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.OperatorLookUp;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.OperatorLookUpImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.QMeshStreamSelectOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.QMeshStreamSelectOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.RangeNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.RusterNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.node;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.selftuning.DataSampleStorage;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.selftuning.ExecutionStatisticsSampleStorage;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.selftuning.RouteSignatureStorage;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.selftuning.STQM;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.selftuning.TrainingTupleCollectorOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.XATTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.DistributionConfiguration;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.QueryPlan;
import edu.wpi.cs.dsrg.xmldb.xat.component.distribution.partitionadaptation.Adapter;
import edu.wpi.cs.dsrg.xmldb.xat.component.optimizer.heuristics.Optimizer;
import edu.wpi.cs.dsrg.xmldb.xat.component.scheduler.XATExecutionAdapter;
import edu.wpi.cs.dsrg.xmldb.xat.component.scheduler.XATSchedulerDecision;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * Using the given configuration file and the unique machine name, this
 * controller dynamically creates the required components and builds the
 * self-tuning execution decision trees.
 */
public class SelfTuningQueryMeshExecutionController extends
    DistributedExecutionController {

  /**
   * Work item for the breadth-first build in CreateExecutionDecisionTree: id is an index into the
   * stream's list of decision-tree nodes, and parent is the runtime node whose object list
   * receives that child's test or route.
   */
  public class DTChild {
    int id;
    // the runtime node the child is built under
    node parent;

    public DTChild(int ch_id, node p) {
      id = ch_id;
      parent = p;
    }
  }

  /**
   * Creates the controller for the given machine.
   * 
   * @param cfg
   *          the distribution configuration used
   * @param client
   *          the machine we are launching
   */
  public SelfTuningQueryMeshExecutionController(DistributionConfiguration cfg,
      String client) throws Exception {
    super(cfg, client);
  }

  /**
   * The self-tuning thread of this controller; StartSTQM makes a new one for each tuning round.
   */
  private STQM stqm = null;

  /**
   * Starts a tuning round of STQM, unless one is still running. Called when an STQM punctuation
   * reaches a training tuple collector.
   */
  public synchronized void StartSTQM() {
    // Because the flag is checked and set inside this synchronized method, two calls arriving
    // together start at most one STQM thread.
    if (bIsSTQMExecuting)
      return;
    bIsSTQMExecuting = true;
    // Any earlier STQM object is replaced, so performPreExecTasks always works with the latest
    // round.
    stqm = new STQM(this);
    stqm.start();
  }

  /**
   * Before the next scheduling decision is acted on, performs the physical migration STQM asked
   * for. It runs here, in the execution thread between two operator runs (also while no operator
   * has work), as it replaces the classifier's tree.
   */
  @Override
  protected boolean performPreExecTasks(XATSchedulerDecision decision) throws Exception {
    // stqm is null until StartSTQM has run once. The flag is cleared before the migration starts,
    // so each request triggers one migration even if DoPhysicalMigration throws.
    if (bIsSTQMDoPhysicalMigration && stqm != null) {
      bIsSTQMDoPhysicalMigration = false;
      stqm.DoPhysicalMigration(hashSTQMDataSamplesGlobalStorage,
          hashSTQMExecutionStatisticsSamplesGlobalStorage, OnlineClassifierRef);
    }
    // Scheduling continues through the parent only after the classifier's tree has been swapped,
    // so the decision runs against the updated routing.
    return super.performPreExecTasks(decision);
  }

  public String getGlobalDTString() {
    String gDTStr = "";

    return gDTStr;
  }

  @Override
  protected void initExecution() throws Exception {

    optimizer = new Optimizer();
    String key, value;

    Enumeration en = config.getProperties();

    System.out.println("config file is: " + config.toString());

    System.out
        .println("------------------------------------------------------------------------------");
    System.out
        .println("                    DONE DUMPING THE CONFIG PROPERTIES                        ");
    System.out
        .println("------------------------------------------------------------------------------");

    // Loads the config properties into the system properties
    while (en.hasMoreElements()) {
      key = (String) en.nextElement();
      value = config.getProperty(key);
      if (isValidStatistic(key))
        setProperty(key, value);

    }

    // Four human-readable lines about the distribution setup.
    distInfo = new String[4];

    // Keeps the text after the last dot, so a value like a.b.Foo shows as Foo; a missing property
    // throws a NullPointerException here.
    distInfo[0]="Initial distribution algorithm: "+config.getProperty("DISTRIBUTION_PATTERN").substring(config.getProperty("DISTRIBUTION_PATTERN").lastIndexOf(".")+1);
    distInfo[1]="Redistribution algorithm: "+config.getProperty("REDISTRIBUTION_POLICY").substring(config.getProperty("REDISTRIBUTION_POLICY").lastIndexOf(".")+1);
    // Integer division by 1000 turns milliseconds into whole seconds, e.g. "30000" gives 30 and
    // "1500" gives 1; a non-numeric value throws NumberFormatException.
    distInfo[2]="Redistribution interval: "+(Integer.parseInt(config.getProperty("REDISBRIBUTION_TIME"))/1000);
    distInfo[3]="Redistribution percentage: "+config.getProperty("REDISTRIBUTION_PERCENT")+"%";


    // Get a reference to our machine object locally
    machine = config.getMachine(clientName);

    Enumeration m_property = machine.getProperties();

    // Machine properties are applied after the config-wide ones, so a valid machine key overrides
    // a config value of the same name.
    while (m_property.hasMoreElements()) {
      key = (String) m_property.nextElement();
      value = machine.getProperty(key);

      if (isValidPropertyName(key))
        setProperty(key, value);

    }

    int qp_index = 0;
    int numQPs = 0;
    Iterator iter;
    QueryPlan qp;

    // For each query plan get a handle to its tree representation
    iter = config.getQueryPlans();

    // Plans are added to tree in iterator order; the self-tuning setup below only looks at the
    // first of them.
    while (iter.hasNext()) {
      qp = (QueryPlan) iter.next();
      System.out.println("queryplan to add is: " +
          qp.getProperty("QUERY_ID"));
      tree.add(qp.getQueryPlan());
      qp_index++;
      numQPs++;
    }

    System.out.println("tree size is: " + tree.size());

    // new Boolean(String) is true only for "true" in any case, so a missing or misspelled value
    // turns debugging off.
    debug = (new Boolean(getProperty("EXECUTION_DEBUG"))).booleanValue();
    debug_scheduling_notice =
        (new Boolean(getProperty("SCHEDULING_NOTIFICATION_DEBUG")))
            .booleanValue();

    // reset the per-operator update times and the timers
    lastTimeOperatorUpdated = new Hashtable<XATStreamOperator, Long>();
    // Both timers start from now, so the first status check and tree update are measured from
    // initialization.
    lastTimeStatusChecked = System.currentTimeMillis();
    lastTimeTreesUpdated = System.currentTimeMillis();

    schedulerCount = new Hashtable<String, Integer>();

    stats.setProperty("TIMER", getProperty("STATS_TABLE_STATS"));
    // Collect all query plans for the statistics object.
    XATDag[] statsTree = new XATDag[tree.size()];

    // The statistics table receives every loaded plan in the same order as tree.
    for (int i = 0; i < tree.size(); i++) {
      statsTree[i] = (XATDag) tree.get(i);
    }

    stats.initStatsTable(statsTree);
    stats.addNewQueryObject(system);

    if (debug) {
      System.out.println(tree);
    }

    // Initialize lastTimeOperatorUpdated table
    for (int i = 0; i < tree.size(); i++) {
      XATTree tempTree = (XATTree) tree.get(i);
      XATNode[] array = tempTree.convertToArray();
      // Only stream operators are tracked; each starts with last-update time 0, so it counts as
      // never updated.
      for (int j = 0; j < array.length; j++) {
        if (array[j].getOperator() instanceof XATStreamOperator) {
          XATStreamOperator useOp;

          useOp = (XATStreamOperator) array[j].getOperator();
          lastTimeOperatorUpdated.put(useOp, new Long(0));
        }
      }
    }

    String key_heuristic = getProperty("ADAPTIVE_HEURISTIC");

    treeArray = new XATDag[tree.size()];
    for (int i = 0; i < tree.size(); i++) {
      treeArray[i] = (XATDag) tree.get(i);
    }

    // The adapter class is named by ADAPTIVE_HEURISTIC and is built through reflection.
    Constructor ctors[] = Class.forName(key_heuristic).getConstructors();

    for (int i = 0; i < ctors.length; i++) {
      Constructor ctor = ctors[i];
      Class params[] = ctor.getParameterTypes();
      if (params.length > 0)
        System.out.println(params[0].getName());
      // Only a two-argument constructor whose first parameter is Machine is used, called with
      // (machine, treeArray); if several match, the last one found wins.
      if (params.length == 2
          && params[0].getName().equals(
              "edu.wpi.cs.dsrg.xmldb.xat.component.distribution.configuration.Machine")) {
        adapter = (XATExecutionAdapter) ctor.newInstance(machine, treeArray);
      }
    }

    // Without a matching constructor no adapter is built, and execution cannot start.
    if (adapter == null)
      throw new Exception("The Adapter could not be instantiated.");

    // The scheduler, statistics category and printer category all come from the adapter just
    // built, so this order must stay after the reflection step.
    currentScheduler = adapter.getCurrentScheduler();
    updateSchedulerCount();
    initStatsToGather();

    initStatisticsPrinter();

    stats.setCurrentCategory(adapter.getCategory());
    printer.setCategory(stats.getCurrentCategory());

    key_heuristic = getProperty("LOCAL_PARTITION_ADAPTER");

    // The first constructor from getConstructors is called with the tree list; since that array
    // has no defined order, the named class should expose a single public constructor.
    if (!key_heuristic.equals("none")) {
      ctors = Class.forName(key_heuristic).getConstructors();
      Constructor ctor = ctors[0];
      localAdapter = (Adapter) ctor.newInstance(tree);
    }

    // ************************************************************************************
    // selftuning
    int NumStreams = 0;
    node rootDt = null;
    ArrayList<node> edt = null; // global DT
    ArrayList<ArrayList<DecisionTreeNode>> StreamDT = null;
    ArrayList<HashMap<Integer, RusterNode>> RusterPerStream = null;
    // Only the first query tree is scanned for self-tuning operators.
    XATNode[] array = ((XATTree) tree.get(0)).convertToArray(); // only one
    // query tree
    OperatorLookUp OpLkUp = new OperatorLookUpImp(array.length); // based on
    // the number
    // of operators
    // in the tree
    HashMap<Integer, ArrayList<ArrayList<Integer>>> STeMHashKeys = new HashMap<Integer, ArrayList<ArrayList<Integer>>>();
    ArrayList<Integer> STeMStreamIds = new ArrayList<Integer>();
    ArrayList<BitSet> PreFilledPerStream = null;

    /**
     * Variables related to STeM. Define to track STeM stuff.
     */
    HashMap<Integer, Integer> STREAMWindowCount = null;
    boolean bHasSTeM = false;
    int NumSendOff = 0;

    // First pass: collect routing data and queues from each operator; wiring them back happens in
    // the second pass below, after the runtime trees exist.
    for (int j = 0; j < array.length; j++) {
      // If the tree held more than one classifier, the last one found would supply all these
      // values.
      if (array[j].getOperator() instanceof OnlineClassifierOperatorImp)
      {
        OnlineClassifierRef = (OnlineClassifierOperatorImp) array[j]
            .getOperator();
        NumStreams =
            ((OnlineClassifierOperatorImp) array[j].getOperator())
                .getNumStreams();
        StreamDT =
            ((OnlineClassifierOperatorImp) array[j].getOperator())
                .getStreamDT();
        RusterPerStream =
            ((OnlineClassifierOperatorImp) array[j].getOperator())
                .getRusterPerStream();

        edt = new ArrayList<node>(NumStreams);
        STREAMWindowCount =
            ((OnlineClassifierOperatorImp) array[j].getOperator())
                .getSTREAMWindowCount();
        NumSendOff =
            ((OnlineClassifierOperatorImp) array[j].getOperator()).getSendOff();
      }

      else if (array[j].getOperator() instanceof DoNothingOperatorImp)
      {
        // The DoNothing operator's first input queue becomes the lookup's output queue.
        XATQueue SourceQ =
            ((XATMultiQueueStreamOperatorImp) array[j].getOperator())
                .getInputQueue(0);
        OpLkUp.setOutputQueue(SourceQ);
      }

      else if (array[j].getOperator() instanceof QMeshStreamSelectOperatorImp) {
        // Each select operator's first input queue is registered under its query-mesh operator id,
        // so the classifier can find it by id.
        XATQueue SourceQ =
            ((XATMultiQueueStreamOperatorImp) array[j].getOperator())
                .getInputQueue(0);
        OpLkUp.setOperatorQueue(SourceQ,
            ((QMeshStreamSelectOperatorImp) array[j].getOperator())
                .getQMeshOperatorID());

      }
      else if (array[j].getOperator() instanceof STeMJoinProbeOperatorImp) {
        // A probe's queue is registered in the same way, and its data stream gets an entry in the
        // STeM grouping.
        XATQueue SourceQ =
            ((STeMJoinProbeOperatorImp) array[j].getOperator()).getInputQueue();
        OpLkUp.setOperatorQueue(SourceQ,
            ((STeMJoinProbeOperatorImp) array[j].getOperator())
                .getQMeshOperatorID());
        bHasSTeM = true;
        ArrayList<ArrayList<Integer>> indexes = null;

        // The first probe on a data stream creates its index list and records the stream id in
        // STeMStreamIds; later probes on the same stream append to that list.
        if (STeMHashKeys
            .get(((STeMJoinProbeOperatorImp) array[j].getOperator())
                .getDataSTREAMId()) == null) {
          indexes = new ArrayList<ArrayList<Integer>>();
          indexes.add(0, new ArrayList<Integer>());
          indexes.set(0, ((STeMJoinProbeOperatorImp) array[j].getOperator())
              .getNumSTeMIndex());
          STeMHashKeys.put(((STeMJoinProbeOperatorImp) array[j].getOperator())
              .getDataSTREAMId(), indexes);
          STeMStreamIds.add(((STeMJoinProbeOperatorImp) array[j].getOperator())
              .getDataSTREAMId());

          ((STeMJoinProbeOperatorImp) array[j].getOperator())
              .SetSTeMDataIndexArrayPos(STeMStreamIds.size() - 1);
        } else {
          // Example: two probes on data stream 3 give STeMHashKeys {3: [indexes of probe A,
          // indexes of probe B]}.
          indexes =
              STeMHashKeys
                  .get(((STeMJoinProbeOperatorImp) array[j].getOperator())
                      .getDataSTREAMId());
          indexes.add(new ArrayList<Integer>());
          indexes.set(indexes.size() - 1,
              ((STeMJoinProbeOperatorImp) array[j].getOperator())
                  .getNumSTeMIndex());
        }

        // set its own relative index to the STeMData
        ((STeMJoinProbeOperatorImp) array[j].getOperator())
            .SetSTeMDataIndexArrayPos(indexes.size() - 1);
        ((STeMJoinProbeOperatorImp) array[j].getOperator())
            .SetIsSelfTuning(true); // mark module
        // as self
        // tuning
        ExecutionStatisticsSampleStorage es =
            new ExecutionStatisticsSampleStorage(
                (STeMJoinProbeOperatorImp) array[j].getOperator());

        hashSTQMExecutionStatisticsSamplesGlobalStorage.put(
            ((STeMJoinProbeOperatorImp) array[j].getOperator())
                .getQMeshOperatorID(), es);

      } else if (array[j].getOperator() instanceof TrainingTupleCollectorOperatorImp) {
        DataSampleStorage ds =
            new DataSampleStorage(
                (TrainingTupleCollectorOperatorImp) array[j].getOperator());

        String currentStreamName =
            ((TrainingTupleCollectorOperatorImp) array[j].getOperator())
                .getInputQueue().getQueueName();

        // The stream id is taken from the input queue name with "Stream" removed, e.g. "Stream2"
        // gives 2; any other name form throws NumberFormatException.
        int currentStreamId =
            Integer.parseInt(currentStreamName.replace("Stream", ""));

        hashSTQMDataSamplesGlobalStorage.put(currentStreamId, ds);

      }
    }
    // The tree builder reads StreamDT and RusterPerStream, so the plan is expected to contain an
    // online classifier.
    edt =
        CreateExecutionDecisionTree(NumStreams, edt, rootDt, StreamDT,
            RusterPerStream);

    HashMap<Integer, STeMData> STeMStreamData = null;

    // One STeMData per data stream, built from the index lists of all probes on that stream in
    // their scan order.
    if (STeMStreamIds.size() > 0) {
      STeMStreamData = new HashMap<Integer, STeMData>(STeMStreamIds.size());

      for (int k = 0; k < STeMStreamIds.size(); k++) {
        bHasSTeM = true;
        STeMData sd = new STeMData();
        sd.init(STeMStreamIds.get(k), STeMHashKeys.get(STeMStreamIds.get(k)));
        STeMStreamData.put(STeMStreamIds.get(k), sd);

        // A window limit is set only when the classifier gave a count for that stream; otherwise
        // the STeMData keeps its own default.
        if (STREAMWindowCount != null) {

          int windowSize = 0;
          if (STREAMWindowCount.get(STeMStreamIds.get(k)) != null) {
            windowSize = STREAMWindowCount.get(STeMStreamIds.get(k));
            sd.SetMaxWindowSize(windowSize);
          }
        }
      }
    }

    // Second pass: wire the shared lookup, runtime trees and STeM data into the operators.
    for (int j = 0; j < array.length; j++) {
      if (array[j].getOperator() instanceof OnlineClassifierOperatorImp) {
        ((OnlineClassifierOperator) array[j].getOperator())
            .setOperatorLookUp(OpLkUp);
        ((OnlineClassifierOperator) array[j].getOperator())
            .setExecutionDecisionTree(edt);
        // STeM data is handed over only when at least one probe exists, because otherwise the map
        // was never created.
        if (bHasSTeM) {
          ((OnlineClassifierOperator) array[j].getOperator())
              .setSTeMStreamData(STeMStreamData);
        }
      } else if (array[j].getOperator() instanceof QMeshStreamSelectOperatorImp) {
        ((QMeshStreamSelectOperator) array[j].getOperator())
            .setOperatorLookUp(OpLkUp);
      } else if (array[j].getOperator() instanceof STeMJoinProbeOperatorImp) {
        ((STeMJoinProbeOperatorImp) array[j].getOperator())
            .setOperatorLookUp(OpLkUp);

        // set the reference of the STeM data for this STeM operator
        STeMData sd =
            STeMStreamData.get(((STeMJoinProbeOperatorImp) array[j]
                .getOperator()).getDataSTREAMId());

        // Every probe added its stream id in the first pass, so a STeMData for it exists in the
        // map.
        if (sd != null) {
          ((STeMJoinProbeOperatorImp) array[j].getOperator())
              .setSTeMStreamData(sd);
        }

        ((STeMJoinProbeOperatorImp) array[j].getOperator())
            .setPreFilledPerStream(PreFilledPerStream);
        ((STeMJoinProbeOperatorImp) array[j].getOperator())
            .setSendOff(NumSendOff);
      }
    }// end self tuning

    System.out.println("Initialization...done.");

  }

  /**
   * Builds one runtime decision tree per stream from the classifier's node lists and route maps,
   * appending the roots to edt and returning that same list. It also fills the global
   * route-signature table, keyed by stream id string and then by route id. The rootDt argument is
   * only used as a working variable and is overwritten.
   */
  public ArrayList<node> CreateExecutionDecisionTree(int NumStreams,
      ArrayList<node> edt, node rootDt,
      ArrayList<ArrayList<DecisionTreeNode>> StreamDT,
      ArrayList<HashMap<Integer, RusterNode>> RusterPerStream) {

    // Root j of edt belongs to stream j, so StreamDT and RusterPerStream must each hold at least
    // NumStreams entries.
    for (int j = 0; j < NumStreams; j++) {
      edt.add(new node());

      rootDt = edt.get(j);

      // A non-empty list has its root at position 0, and child ids are positions in the same list.
      if (StreamDT.get(j).size() != 0) {
        DecisionTreeNode root = StreamDT.get(j).get(0);

        ArrayList<DTChild> children = new ArrayList<DTChild>();
        RusterNode rn;
        RangeNode rng;
        EqualOperatorNode eqn;
        rootDt = edt.get(j);
        // Route key 0 in each stream's map serves as the stream's default path.
        rootDt.DefaultPath = RusterPerStream.get(j).get(0);
        node rtDt = rootDt;
        node ch = null;
        node newNode = null;

        DecisionTreeNode child;
        DTChild dtmp;
        int DefaultRouteId;

        // The root's children start the queue with the runtime root as their parent.
        for (int i = 0; i < root.children.size(); i++) { // for each child of
          // root
          children.add(new DTChild(root.children.get(i), rootDt));
        }

        // FIFO queue: entries are taken from the front and appended at the back, so the decision
        // tree is copied level by level.
        while (children.size() > 0) {
          dtmp = children.get(0);
          children.remove(0);

          int child_id = dtmp.id;
          rtDt = dtmp.parent;
          child = StreamDT.get(j).get(child_id);

          // Bucket tests on the same attribute under one parent share a single RangeNode. Example:
          // siblings testing attribute 0 with ranges 0–10 and 10–20 give one RangeNode holding two
          // ranges, each leading to its own new child node.
          if (child.is_bucket_value) {
            rng = null;
            for (int k = 0; k < rtDt.obj.size(); k++) {
              if (rtDt.IsRangeNode(k)) {
                rng = (RangeNode) rtDt.obj.get(k);
                if (rng.getAttributeId() == child.attr_idx)
                  break;
                else
                  rng = null;
              }
            }

            // No range test on this attribute exists yet under the parent, so one is created and
            // added with kind code 3.
            if (rng == null) {
              ch = new node();
              ch.parent = rtDt;

              rng =
                  new RangeNode(child.attr_idx, child.bucket_range_start,
                      child.bucket_range_end, ch);

              rtDt.addObject(3, rng);
            } else {
              ch = new node();
              ch.parent = rtDt;

              rng.AddRangeValue(child.bucket_range_start,
                  child.bucket_range_end, ch);
            }

            // The child's own children are queued under the new runtime node, not under the
            // parent.
            for (int i = 0; i < child.children.size(); i++) {
              children.add(new DTChild(child.children.get(i), ch));
            }
          } // if (this is a bucket DT node)
          else if (child.operation.equalsIgnoreCase("EQ")) {
            // Equality tests work like the range case: one EqualOperatorNode per attribute under a
            // parent, mapping each test value to its own child node.
            eqn = null;
            for (int k = 0; k < rtDt.obj.size(); k++) {
              if (rtDt.IsEqualOperatorNode(k)) {
                eqn = (EqualOperatorNode) rtDt.obj.get(k);
                if (eqn.getAttributeId() == child.attr_idx)
                  break;
                else
                  eqn = null;
              }
            }

            if (eqn == null) {
              ch = new node();
              ch.parent = rtDt;

              eqn = new EqualOperatorNode(child.attr_idx);
              eqn.addNode(child.test_value, ch);

              // A new equality test is added with kind code 2.
              rtDt.addObject(2, eqn);
            } else {
              ch = new node();
              ch.parent = rtDt;

              eqn.addNode(child.test_value, ch);
            }

            for (int i = 0; i < child.children.size(); i++) {
              children.add(new DTChild(child.children.get(i), ch));
            }
          } // else if(this node is equal operator)
          else // no more childrens on this node
          {
            // Any node that is neither a bucket nor an EQ test is a leaf, and its route becomes an
            // object of the parent.
            rn = null;
            // Route id -1 leaves rn null: the entry is still added, but no signature is recorded.
            if (child.route_id == -1) {
              System.out.println("Stream [" + j + "], child_id = [" +
                  child.id + "]" + ", NOTHING ruster id [" + child.route_id +
                  "]");
            } else {
              // The route id must be a key in the stream's route map; a route flagged as default
              // is replaced by route key 0.
              if (RusterPerStream.get(j).get(child.route_id).IsDefault()) {
                rn = RusterPerStream.get(j).get(0);
                DefaultRouteId = child.route_id;
                System.out.println("Stream [" + j + "]," + "child_id = [" +
                    child.id + "]" + ", DEFAULT ruster id [" + child.route_id +
                    "]");

              } else {
                rn = RusterPerStream.get(j).get(child.route_id);
                System.out.println("Stream [" + j + "], child_id = [" +
                    child.id + "]" + ", ruster id [" + child.route_id + "]");

              }
            }

            // Leaf routes are added with kind code 1.
            rtDt.addObject(1, rn);

            // The signature table is keyed by stream id, then by route id, so a route reached from
            // several leaves is stored once, the later put replacing the earlier.
            if (rn != null) {
              // Generate static route signatures
              // Store execution paths signatures
              RouteSignatureStorage rss =
                  new RouteSignatureStorage(rn, Integer.toString(j));

              if (hashSTQMRouteSignaturesGlobalStorage.get(rss.GetStreamId()) != null) {
                Hashtable hashStreamRoutesSignatures =
                    (Hashtable) hashSTQMRouteSignaturesGlobalStorage.get(rss
                        .GetStreamId());
                hashStreamRoutesSignatures.put(rss.GetRouteId(), rss);
              }

              else {
                Hashtable hashStreamRoutesSignatures =
                    new Hashtable<Integer, RouteSignatureStorage>();
                hashStreamRoutesSignatures.put(rss.GetRouteId(), rss);
                hashSTQMRouteSignaturesGlobalStorage.put(rss.GetStreamId(),
                    hashStreamRoutesSignatures);

              }

            }

          }

        } // while(children.size() > 0)
      }
      else
      {
        // A stream without decision-tree nodes always takes its default route, and only that
        // route's signature is stored.
        rootDt.DefaultPath = RusterPerStream.get(j).get(0);
        RusterNode rn = rootDt.DefaultPath;

        // Generate static route signatures
        // Store execution paths signatures
        RouteSignatureStorage rss =
            new RouteSignatureStorage(rn, Integer.toString(j));

        if (hashSTQMRouteSignaturesGlobalStorage.get(rss.GetStreamId()) != null) {
          Hashtable hashStreamRoutesSignatures =
              (Hashtable) hashSTQMRouteSignaturesGlobalStorage.get(rss
                  .GetStreamId());
          hashStreamRoutesSignatures.put(rss.GetRouteId(), rss);
        }

        else {
          Hashtable hashStreamRoutesSignatures =
              new Hashtable<Integer, RouteSignatureStorage>();
          hashStreamRoutesSignatures.put(rss.GetRouteId(), rss);
          hashSTQMRouteSignaturesGlobalStorage.put(rss.GetStreamId(),
              hashStreamRoutesSignatures);

        }

      }

      System.out.println("The runtime DT for stream " + j + " is ready");
    }

    // Register the default route of every stream that has more than one route
    for (int q = 0; q < RusterPerStream.size(); q++) {
      // For every stream with more than one route, route key 0 is registered here, since leaves
      // flagged as default reach it without passing through the leaf branch's map lookup under id
      // 0.
      if (RusterPerStream.get(q).size() > 1) {
        RusterNode rn = RusterPerStream.get(q).get(0);

        // Store route signatures
        RouteSignatureStorage rss =
            new RouteSignatureStorage(rn, Integer.toString(q));

        if (hashSTQMRouteSignaturesGlobalStorage.get(rss.GetStreamId()) != null) {
          Hashtable hashStreamRoutesSignatures =
              (Hashtable) hashSTQMRouteSignaturesGlobalStorage.get(rss
                  .GetStreamId());
          hashStreamRoutesSignatures.put(rss.GetRouteId(), rss);
        }

        else {
          Hashtable hashStreamRoutesSignatures =
              new Hashtable<Integer, RouteSignatureStorage>();
          hashStreamRoutesSignatures.put(rss.GetRouteId(), rss);
          hashSTQMRouteSignaturesGlobalStorage.put(rss.GetStreamId(),
              hashStreamRoutesSignatures);

        }

      }
    }

    System.out.println("Total number of global tables of routes: "
        + hashSTQMRouteSignaturesGlobalStorage.size());

    // Both table levels are read with String keys, so stream and route ids must be stored as
    // Strings or the casts throw ClassCastException.
    Enumeration eOuter = hashSTQMRouteSignaturesGlobalStorage.keys();
    while (eOuter.hasMoreElements()) {
      String keyOuter = (String) eOuter.nextElement();
      System.out.println("Stream " + keyOuter + ": ");

      Hashtable hashStreamRoutesSignatures =
          (Hashtable) hashSTQMRouteSignaturesGlobalStorage.get(keyOuter);
      Set<String> setInner = hashStreamRoutesSignatures.keySet();
      java.util.Iterator iterInner = setInner.iterator();

      // Routes are numbered from 1 in the Hashtable's enumeration order, which has no defined
      // order.
      int u = 1;
      String key;
      Enumeration eInner = hashStreamRoutesSignatures.keys();
      while (eInner.hasMoreElements()) {
        key = (String) eInner.nextElement();
        RouteSignatureStorage rss =
            (RouteSignatureStorage) hashStreamRoutesSignatures.get(key);
        System.out.println(u + ". Route " + rss.GetRouteId() + ": " +
            rss.GetRouteSignature());
        u++;
      }

      System.out.println("");
    }

    // The returned list is the same object passed in, now holding one root per stream.
    return edt;
  }

}
