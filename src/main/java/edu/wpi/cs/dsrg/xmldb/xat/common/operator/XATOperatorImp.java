package edu.wpi.cs.dsrg.xmldb.xat.common.operator;

import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATNodeDoesNotExistException;
import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATTableEmptyException;
import edu.wpi.cs.dsrg.xmldb.xat.common.exception.XATTableOutOfRangeException;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataSource;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATNode;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATTable;
import edu.wpi.cs.dsrg.xmldb.xat.raindrop.utils.DeepCopyMaker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * This is the abstract class for all operators used in the system.
 */

public abstract class XATOperatorImp extends XATQueryObjectImp
  implements XATOperator, Serializable {

  /**
   * Cleared by the constructor; stays null until setOutput is called.
   */
  protected XATNode xnodOwner;
  protected XATDataSource xtabOutput;
  protected String outputColumnName;
  protected int columnsFiltered = 0;

  private ArrayList<Integer> OpBitPos;
  private int StreamID;

  /**
   * Constructor
   *
   * @param node The node that represents this operator in the XAT
   */
  public XATOperatorImp(XATNode node) {
    // The node must be non-null. The operator registers itself as that node's operator.
    xnodOwner = node;
    xnodOwner.setOperator(this);
    xtabOutput = null;

  }

  /**
   * Gets a copy of this operator
   *
   * @return A copy of this operator
   */
  public Object clone() {
    try {
      // Object.clone makes a shallow copy, so the clone shares the node, the output source and the
      // property tables with this operator.
      Object clone = super.clone();
      return clone;
    }
    catch (CloneNotSupportedException e) {
      System.err.println(e.getMessage());
      // If cloning is refused, a deep copy is returned instead of a shallow one.
      return DeepCopyMaker.makeDeepCopy(this);
    }
  }

  /**
   * The light-weight form of an operator that does not give its own.
   */
  public LightWeightQueryObject getLightWeightQueryObject() {
    return new LightWeightQueryObject(getClass().getName(), getClass().getName(), true);
  }

  /**
   * Return the number of columns filtered
   * after the evaluation of this operator
   *
   * @return int
   */
  public int getColumnsFiltered() {
    return columnsFiltered;
  }

  /**
   * Returns the XAT node that manages this operator
   *
   * @return The XAT node that manages this operator
   */
  public XATNode getNode() {
    return xnodOwner;
  }

  /**
   * Gets the output table of this operator
   *
   * @return The output table of this operator
   */
  public XATTable getOutput() {
    // Throws ClassCastException when the output is set but is not a table.
    return (XATTable)xtabOutput;
  }

  /**
   * Gets the name of the column of the output table under which the column
   * resulting form this operator is placed
   *
   * @return The name of the column
   */
  public String getOutputColumnName() {
    return outputColumnName;
  }

  /**
   * Gets the output data source (could be ac column, horizontal tuple or table)
   * of this operator
   *
   * @return The output data source of this operator
   */
  public XATDataSource getOutputDataSource() {
    return xtabOutput;
  }

  /**
   * Gets an iterator over all the possible output sources of this operator
   *
   * @return The iterator
   */
  public Iterator getOutputDataSources() {
    ArrayList list = new ArrayList();
    // The iterator is empty while no output has been set.
    if (xtabOutput != null) list.add(xtabOutput);
    return list.iterator();
  }

  /**
   * Gets the primary source of this node.  The primary source  is the output
   * of the output operator associated with the child node (the first child node)
   * of this operator's node
   *
   * @return The primary source
   * @throws XATNodeDoesNotExistException
   */
  public XATDataSource getPrimaryDataSource() throws XATNodeDoesNotExistException {
    // Reads the output of the operator on the node's first child, index 0.
    return xnodOwner.getOpChild(0).getOperator().getOutputDataSource();
  }

  /**
   * Gets the primary source of this node.  The primary source  is the output
   * of the output operator associated with the child node (the first child node)
   * of this operator's node
   *
   * @return The primary source
   * @throws XATNodeDoesNotExistException
   */
  public XATTable getPrimarySource() throws XATNodeDoesNotExistException {
    return (XATTable)xnodOwner.getOpChild(0).getOperator().getOutputDataSource();
  }

  /**
   * This method sets up the default properties common to all operators.
   */
  protected void setDefaultProperties() {
    // This runs from the XATPropertiesImp constructor, before xnodOwner and the other fields here
    // are assigned, so it must not use them.
    super.setDefaultProperties();
    addProperty("TIME_TOOK_TO_RUN", "0");
    addProperty("TIME_TOOK_TO_RUN_TOTAL", "0");
    addProperty("OBJECT_ID", "-1");
    return;
  }

  /**
   * This method sets up the default statistics of this class; there are
   * none by default.
   */
  protected void setDefaultStatistics() {}

  /**
   * Sets the node to which this operator is associated with
   *
   * @param node
   */
  public void setNode(XATNode node) {
    xnodOwner = node;
  }

  /**
   * Sets as the output data source of this operator the given output source.
   * This method also deletes any columns that were not supposed to be in the
   * output source according to the node's schema
   *
   * @param output The output source
   */
  public void setOutput(XATDataSource output) {
              // The output is stored even when the schema is null or the output is not a table.
              xtabOutput = output;
              Set schema = xnodOwner.getSchema();
              if (null != schema) {
                try {
                  String[] schema_name = (String[]) schema.toArray(new String[0]);
                  for (int i = 0; i < schema_name.length; ++i) {
                    // If any schema column is missing from the output, filtering is skipped and
                    // columnsFiltered keeps its previous value.
                    if (!((XATTable)output).getColNames().contains(schema_name[i])) {
                      return;
                    }
                  }
                  columnsFiltered = 0;
                  // Columns are 1-based. i only advances past a kept column, because deleting a
                  // column shifts the later ones left. For example, columns [a,b,c] with schema
                  // {a,c} keep a, delete b, then find c at position 2; columnsFiltered becomes 1.
                  for (int i = 1; i <= ((XATTable)xtabOutput).getNumberOfColumns();) {
                    String name;
                    try {
                      name = ((XATTable)xtabOutput).getColumnName(i);
                    }
                    catch (XATTableOutOfRangeException e) {
                      // A name that cannot be read becomes null and its column is deleted, unless
                      // the schema contains null.
                      name = null;
                    }
                    if (schema.contains(name)) {
                      ++i;
                    }
                    else {
                      ++columnsFiltered;
                      try {
                        ((XATTable)xtabOutput).deleteColumn(i);
                      }
                      catch (XATTableOutOfRangeException ex) {
                      }
                      catch (XATTableEmptyException ex) {
                      }
                    }
                  }
            }
            catch (ClassCastException e) {
            }
          }
  }

  /**
   * Sets the name of the column under which the output column of this operator
   * is placed in the output table
   *
   * @param OutputColumnName The name of the column
   */
  public void setOutputColumnName(String OutputColumnName) {
    outputColumnName = OutputColumnName;
  }

  public void setProperty(String name, String value) throws Exception {


    super.setProperty(name, value);
    return;
  }

  /**
   * Gets a string representation of this operator
   *
   * @return The string representation
   */
  public String toString() {
    String sName = getClass().getName();
    int index = 0;
    // If the name has no '.', the loop ends at -1 and substring(0) keeps the whole name. For
    // example, "x.y.Select" gives "Select(col)".
    for (index = sName.length()-1; index >= 0; index--) {
      if (sName.charAt(index) =='.') {
        break;
      }
    }
    sName = sName.substring(index+1);
    return sName + "(" + getOutputColumnName() + ")";
  }

  /**
   * Get the Operator Bits Positions
   * @return ArrayList<Integer>
   */
  public ArrayList<Integer> EddyGetOpBitsPos() {
    return OpBitPos;
  }

 /**
  * Set the Operator Bits Positions
  * @param val String
  */
 public void EddySetOpBitsPos(String val) {
   // Replaces any earlier list. "3 5 7" gives [3, 5, 7], and an empty string gives an empty list.
   // A token that is not an integer throws NumberFormatException. Before the first call the getter
   // returns null.
   OpBitPos = new ArrayList();
   StringTokenizer st = new StringTokenizer(val);
   while (st.hasMoreElements())
    OpBitPos.add(Integer.parseInt(st.nextElement().toString()));
 }

 /**
  * Return the Stream Id for a LeafNode
  * @return int
  */
 public int GetStreamID() {
   return StreamID;
 }

 /**
  * Set the Stream Id of a LeafNode
  * @param i int
  */
 public void SetStreamID(int i){
   StreamID = i;
 }

}
