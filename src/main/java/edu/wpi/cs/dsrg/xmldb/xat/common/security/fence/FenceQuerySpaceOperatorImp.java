package edu.wpi.cs.dsrg.xmldb.xat.common.security.fence;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATQueue;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.streamoperator.XATStreamOperator;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.windowstreamoperator.XATMultiQueueWindowStreamOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.security.StreamSecurityShieldOperatorACMSettings;
import edu.wpi.cs.dsrg.xmldb.xat.common.security.XATSecPunctImp;
import edu.wpi.cs.dsrg.xmldb.xat.component.queryoptimizer.graph.tree.classes.QueryPlan;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A fence around a small query space. The file named by FENCE_QUERY_PLAN_XML describes the inputs
 * of the space (one per input queue, by position), the operators inside it and the access control
 * models the fence admits:
 *
 * <pre>
 * &lt;fenceQueryPlan&gt;
 *   &lt;input id="0" name="S1"&gt;&lt;attribute name="pid" index="0"/&gt;...&lt;/input&gt;
 *   &lt;operator id="j1" type="join" window="10" selectivity="0.1"&gt;
 *     &lt;input id="0" joinAttribute="pid" cardinality="100"/&gt;
 *     &lt;input id="1" joinAttribute="pid" cardinality="100"/&gt;
 *   &lt;/operator&gt;
 *   &lt;acm type="FRBAC" name="role" value="doctor"/&gt;
 * &lt;/fenceQueryPlan&gt;
 * </pre>
 *
 * Each run drains every input queue, lets the fence's security shield filter the batch, gives each
 * security punctuation that passes to the operators reading that input as their security
 * predicate (and forwards it when the propagate flag is set), and hands each data tuple that
 * passes to those operators. Their results go to output queue 0.
 */
public class FenceQuerySpaceOperatorImp extends XATMultiQueueWindowStreamOperatorImp
		implements FenceQuerySpaceOperator {

	protected boolean propagateFlag = true;
	protected int memoryLimit;
	protected String immediateWindowSemantics = "";

	/** (String)[input id] = FenceInputSpecification */
	private Hashtable inputSpecifications = new Hashtable();
	/** FenceOperatorSpecification, in file order */
	private ArrayList operatorSpecifications = new ArrayList();
	private FenceQueryPlanSpecification queryPlanSpecification;
	private QueryPlan joinOrder;
	private FenceSecurityShieldOperator securityShield;

	private int totalResults = 0;

	public FenceQuerySpaceOperatorImp(XATNode init) {
		super(init);
		securityShield = new FenceSecurityShieldOperator(init);
	}

	/**
	 * Reads the fence query plan file. A missing or unreadable file is printed and leaves the
	 * fence with no operators, so it forwards no tuples.
	 */
	public void initializeFenceSpaceOperator(String fenceQueryPlanXmlFile) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(fenceQueryPlanXmlFile);
			Element root = document.getDocumentElement();

			// inputs of the query space
			NodeList children = root.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				if (!(children.item(i) instanceof Element))
					continue;
				Element e = (Element) children.item(i);
				if (e.getNodeName().equals("input")) {
					Hashtable schema = new Hashtable();
					NodeList attrs = e.getElementsByTagName("attribute");
					for (int j = 0; j < attrs.getLength(); j++) {
						Element a = (Element) attrs.item(j);
						schema.put(a.getAttribute("name"), a.getAttribute("index"));
					}
					inputSpecifications.put(e.getAttribute("id"),
							new FenceInputSpecification(e.getAttribute("id"), e.getAttribute("name"), schema));
				}
			}

			// operators and the access control models of the fence
			ArrayList optimizerOps = new ArrayList();
			Hashtable acms = new Hashtable();
			String firstInputName = "";
			for (int i = 0; i < children.getLength(); i++) {
				if (!(children.item(i) instanceof Element))
					continue;
				Element e = (Element) children.item(i);
				if (e.getNodeName().equals("operator")) {
					ArrayList inputs = new ArrayList();
					ArrayList optimizerInputs = new ArrayList();
					Hashtable joinAttributes = new Hashtable();
					NodeList opInputs = e.getElementsByTagName("input");
					for (int j = 0; j < opInputs.getLength(); j++) {
						Element in = (Element) opInputs.item(j);
						String inputId = in.getAttribute("id");
						inputs.add(inputId);
						FenceInputSpecification spec = (FenceInputSpecification) inputSpecifications.get(inputId);
						String inputName = (spec != null) ? spec.getInputName() : inputId;
						String joinAttr = in.getAttribute("joinAttribute");
						// the join attribute is given by name in the input's schema, or by index
						if (spec != null && spec.getSchemaMapping().containsKey(joinAttr))
							joinAttr = (String) spec.getSchemaMapping().get(joinAttr);
						joinAttributes.put(inputId, joinAttr);
						double cardinality = in.getAttribute("cardinality").length() == 0 ? 1.0
								: Double.parseDouble(in.getAttribute("cardinality"));
						optimizerInputs.add(new FenceOptimizerOpInput(inputName, cardinality));
						if (firstInputName.length() == 0)
							firstInputName = inputName;
					}
					int window = Integer.parseInt(e.getAttribute("window"));
					operatorSpecifications.add(new FenceOperatorSpecification(window,
							e.getAttribute("id"), e.getAttribute("type"), inputs, joinAttributes));
					double selectivity = e.getAttribute("selectivity").length() == 0 ? 1.0
							: Double.parseDouble(e.getAttribute("selectivity"));
					optimizerOps.add(new FenceOptimizerOp(e.getAttribute("id"), e.getAttribute("type"),
							optimizerInputs, selectivity));
				} else if (e.getNodeName().equals("acm")) {
					StreamSecurityShieldOperatorACMSettings acm = new StreamSecurityShieldOperatorACMSettings(
							e.getAttribute("type"), e.getAttribute("name"), e.getAttribute("value"));
					Vector acmElements = (Vector) acms.get(e.getAttribute("type").toUpperCase());
					if (acmElements == null) {
						acmElements = new Vector();
						acms.put(e.getAttribute("type").toUpperCase(), acmElements);
					}
					acmElements.add(acm);
				}
			}
			securityShield.setAssociatedAccessControlModels(acms);
			securityShield.setPropagateSPFurtherFlag(propagateFlag + "");

			// order of the joins inside the space, starting from the first input named
			queryPlanSpecification = new FenceQueryPlanSpecification(optimizerOps);
			if (optimizerOps.size() > 0)
				joinOrder = queryPlanSpecification.GetPlan(firstInputName);
		} catch (Exception e) {
			System.out.println("Could not read the fence query plan " + fenceQueryPlanXmlFile + ": " + e);
		}
	}

	@Override
	public boolean run() throws Exception {
		if (getOutputQueue(0).getSchema() == null || getOutputQueue(0).getSchema().getLength() == 0)
			init(0);

		for (int q = 0; q < getInputQueueCount(); q++) {
			XATQueue inQueue = getInputQueue(q);
			int howMany = inQueue.getQueueSize(this);
			if (howMany == 0)
				continue;
			XATTuple[] batch = inQueue.dequeue(howMany, this);
			XATTuple[] arrived = batch.clone();
			String inputId = q + "";

			// the shield sets to null every element the fence does not admit
			securityShield.run(batch);

			for (int i = 0; i < batch.length; i++) {
				if (arrived[i].getMaxTimeStamp() == -1) {
					processSyncTuple();
					continue;
				}
				for (int k = 0; k < operatorSpecifications.size(); k++) {
					FenceOperatorSpecification op = (FenceOperatorSpecification) operatorSpecifications.get(k);
					if (!op.getInputs().contains(inputId))
						continue;
					if (arrived[i].isSecPunct()) {
						if (batch[i] != null)
							op.AttachSecurityPredicate((XATSecPunctImp) batch[i], inputId);
						else
							op.RemoveSecurityPredicate(inputId);
					} else if (batch[i] != null) {
						ArrayList results = op.ProcessTuple(batch[i], inputId);
						if (results != null) {
							for (int r = 0; r < results.size(); r++) {
								getOutputQueue(0).enqueue((XATTuple) results.get(r), this);
								totalResults++;
							}
						}
					}
				}
				if (batch[i] != null && arrived[i].isSecPunct() && propagateFlag)
					getOutputQueue(0).enqueue(batch[i], this);
			}
		}
		return true;
	}

	public QueryPlan getJoinOrder() {
		return joinOrder;
	}

	public ArrayList getOperatorSpecifications() {
		return operatorSpecifications;
	}

	public void setImmediateWindowSemantics(String semantics) {
		immediateWindowSemantics = semantics;
	}

	public boolean getPropagateFlag() {
		return propagateFlag;
	}

	public void setPropagateFlag(boolean pFlag) {
		propagateFlag = pFlag;
		securityShield.setPropagateSPFurtherFlag(pFlag + "");
	}

	public int getMemoryLimit() {
		return memoryLimit;
	}

	public void setMemoryLimit(int memLimit) {
		memoryLimit = memLimit;
	}

	public String toToolTipString() {
		return "Fence";
	}

	@Override
	public String toShortString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\nFence query space: \n");
		for (int k = 0; k < operatorSpecifications.size(); k++)
			sb.append(operatorSpecifications.get(k).toString());
		sb.append(securityShield.toShortString());
		sb.append("results: " + totalResults + "\n");
		return sb.toString();
	}

	/**
	 * The operators keep their tuples in count windows of their own, so there is nothing to clean
	 * by time stamp.
	 */
	public boolean cleanAccumulatedTuples(long maxtimestamp) {
		return true;
	}

	public boolean cleanAllAccumulatedTuples() {
		return true;
	}

	public boolean hasUnmatchedState() {
		return false;
	}

	public boolean matchStates(XATStreamOperator op) {
		return false;
	}

	public boolean recomputeUnmatchedState() {
		return true;
	}

	@Override
	public int setStateID(int nextid) {
		return nextid;
	}

	public boolean finalizeOperation() {
		return true;
	}
}
