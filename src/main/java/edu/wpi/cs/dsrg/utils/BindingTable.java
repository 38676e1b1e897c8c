/*
 * Stores variable bindings as a table from variable name to an array of navigation steps, where a
 * VarStep inside an array refers to another variable in the same table. getVariableValueRecursive
 * and getChainRecursive follow those references depth-first, each recording the names on the
 * current path in its own instance hashtable (VarHash or ChainHash), which the public entry points
 * reset before every walk. Bindings are written through the updateVariableTable overloads from
 * step arrays, string vectors or list patterns, and renamed with replaceKey, which also rewrites
 * every VarStep naming the old key. Expanded bindings can be rendered as strings, and those
 * renderings drive the reverse lookups from a path string back to variable names.
 */
package edu.wpi.cs.dsrg.utils;

import edu.wpi.cs.dsrg.xmldb.xat.common.bindingtree.BindingTree;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.ColumnNameImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.AttStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.DescendantStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NavigationStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NavigationStepImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NodeStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.NodeStepImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.StringStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.StringStepImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.TagStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.TagStepImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.TextStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.VarStep;
import edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator.navigation.VarStepImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.ListPattern;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class BindingTable extends Hashtable {
	      /**
	       * Names being expanded on the current getVariableValueRecursive path; finding a name
	       * already here means the bindings reference each other in a cycle.
	       */
	      Hashtable VarHash = new Hashtable();
	      /**
	       * Names on the current getChainRecursive path, used the same way to stop cyclic
	       * references.
	       */
	      Hashtable ChainHash = new Hashtable();


          public BindingTable() {
              super();
          }

          public BindingTable(int initialCapacity) {
              super(initialCapacity);
          }

          public BindingTable(int initialCapacity, float loadFactor) {
              super(initialCapacity, loadFactor);
          }

          public BindingTable(Map t) {
              super(t);
          }

          /**
         *	Computes the simplified full path of the variable pointed by inputVarName.
         */
          public NavigationStep[] computeSimplifiedFullPath(String inputVarName) {
              // An unknown variable yields null here rather than an empty path.
              if (!this.containsKey(inputVarName)) {
                  return null;
              }


              // Expands every VarStep into the steps it is bound to before reduction, so
              // BindingTree only ever sees a flat path.
              NavigationStep[] result = getVariableValue(inputVarName, true);
              
              BindingTree bindtree = new BindingTree(result);
              bindtree.reduce();      
              
              return bindtree.toNavigationStep();
          }

          /**
           * Hashtable.contains tests the stored values, not the keys, so this asks whether some
           * binding equals the given string; containsKey is the test for a bound variable name.
           */
          public boolean contains(String inputVarName) {
              return super.contains(inputVarName);
          }

          public Object get(Object key) {
              return super.get(key);
          }

          public Vector getChain(String key) {
              // Fresh marks for each top-level walk, so names left over from an earlier walk
              // cannot be mistaken for a cycle.
              ChainHash = new Hashtable();
              return this.getChainRecursive(key);
          }

          /**
           * Returns, depth-first and in step order, the name of every VarStep reachable from key;
           * with A=[x,(B)], B=[(C)], C=[y], the chain of A is [B, C]. A null or unbound key gives
           * an empty vector.
           */
          public Vector getChainRecursive(String key) {
              Vector resultVector = new Vector();
              if (key == null) {
                  return resultVector;
              }
              // The key is already on the current path, so the references loop; the chain is cut
              // here and nothing more is added for this branch.
              if (ChainHash.get(key) != null) {
                  System.err.println(
                          "ERROR: BindingTable.getChainRecursive(String) infinite " +
                          "loop for key:" + key + "! Abort!");
                  return resultVector;
              }
              ChainHash.put(key, key);

              // The stored value must be a NavigationStep array; anything else throws
              // ClassCastException, which is not caught here.
              NavigationStep[] result = (NavigationStep[]) this.get(key);
              if (result == null) {
                  // The mark is dropped on every return, so a variable reached through two
                  // different branches is walked both times instead of being reported as a loop.
                  ChainHash.remove(key);
                  return resultVector;
              }
              for (int j = 0; j < result.length; j++) { //traverse recursively
                  if (result[j] instanceof VarStep) {
                      resultVector.add(result[j].getStepValue());
                      // The referenced name comes before its own chain, which gives the
                      // depth-first order.
                      resultVector.addAll(getChainRecursive(result[j].getStepValue()));
                  }
              }
              ChainHash.remove(key);
              return resultVector;
          }

          public Object put(Object key, Object value) {
              return super.put(key, value);
          }


          /**
           * True only when both borders are valid indices of input and lborder does not pass
           * rborder; for a length of 5, (0,4) is true and (3,2) is false. reduceSteps uses it as
           * the stop test while it consumes content units.
           */
          boolean moreContent(NavigationStep[] input, int lborder, int rborder) {
              if (input == null) {
                  return false;
              }
              if ((lborder < 0) || (rborder < 0) || lborder > input.length - 1 ||
                  rborder > input.length - 1) {
                  return false;
              }
              if (rborder < lborder) {
                  return false;
              }
              return true;
          }

          /**
           * Joins the toString of each step with a leading "/", skipping TextSteps; a null array
           * gives an empty string. getKeyByXMLValue and getKeysByXMLValue compare against this
           * form.
           */
          public String simpleToXMLString(NavigationStep[] steps) {
              StringWriter strWriter = new StringWriter();
              PrintWriter strOut = new PrintWriter(strWriter);
              if (steps != null)
                  for (int istep = 0; istep < steps.length; istep++) {
                      if (!(steps[istep] instanceof TextStep)) {
                          strOut.print("/" + steps[istep]);
                      }
                  }
              return strWriter.toString();
          }

          /**
           * Returns the content unit that starts at lborder: a single StringStep, a run of
           * NodeSteps, or a TagStep through to its closing tag. rborder is only checked to be a
           * valid index, and both scans stop before the last element of input. Bad input gives a
           * one-element array holding a NodeStepImp named "ERROR".
           */
          NavigationStep[] nextContent(NavigationStep[] input, int lborder,
                                              int rborder) {
              ArrayList steps = new ArrayList();
              // Empty until one of the branches below fills it.
              NavigationStep[] result = (NavigationStep[] ) steps.toArray(new
                      NavigationStep[0]);
              if (input == null) {
                  steps.add(new NodeStepImp("ERROR"));
                  return (NavigationStep[]) steps.toArray(new NavigationStep[0]);
              }
              if ((lborder < 0) || (rborder < 0) || lborder > input.length - 1 ||
                  rborder > input.length - 1) {
                  steps.add(new NodeStepImp("ERROR"));
                  return (NavigationStep[]) steps.toArray(new NavigationStep[0]);
              }

              //get the content from lborder
              if (input[lborder] instanceof StringStep) {
                  steps.add(input[lborder]);
                  result = (NavigationStep[]) steps.toArray(new NavigationStep[0]);
              }
              else if (input[lborder] instanceof NodeStep) {
                  steps.add(input[lborder]);
                  // The run continues over NodeSteps and ends at the first other step or at a
                  // NodeStep named "SOURCE", which starts a new unit.
                  for (int iStep = lborder + 1; iStep < input.length - 1; iStep++) {
                      if (input[iStep] instanceof NodeStep &&
                          (!input[iStep].getStepValue().equals("SOURCE"))) {
                          steps.add(input[iStep]);
                      }
                      else {
                          break;
                      }
                  }
                  result = (NavigationStep[]) steps.toArray(new NavigationStep[0]);
              }
              else if (input[lborder] instanceof TagStep) {
                  steps.add(input[lborder]);
                  String tag = input[lborder].getStepValue();
                  // Strips the first and last characters to get the bare name, e.g. "<book>"
                  // becomes "book".
                  tag = tag.substring(1, tag.length() - 1);
                  for (int iStep = lborder + 1; iStep < input.length - 1; iStep++) {
                      steps.add(input[iStep]);
                      // The closing tag is found by substring match on that name, and it is copied
                      // into the unit before the loop stops.
                      if (input[iStep] instanceof TagStep &&
                          input[iStep].getStepValue().indexOf(tag) != -1) {
                          break;
                      }
                  }
                  result = (NavigationStep[]) steps.toArray(new NavigationStep[0]);
              }
              else {
                  System.err.println(
                          "WARNING: BindingTable:nextContent() " +
                          "SHOULDN'T BE HERE!");
                  steps.add(new NodeStepImp("ERROR"));
                  return (NavigationStep[]) steps.toArray(new NavigationStep[0]);
              }

              return result;
          }


          /**
         * Function for removing  a segment from an array of NavigationSteps begin
         * at index with length.
         */
          NavigationStep[] removeContent(NavigationStep[] input, int index,
                                                int length) {

              // Builds a new array from the steps before index and those from index + length on;
              // [a,b,c,d,e] with index 1 and length 2 gives [a,d,e]. A null input or a negative
              // argument gives an empty array, and an index at or past the end copies the whole
              // input.
              ArrayList steps = new ArrayList();
              NavigationStep[] result = (NavigationStep[]) steps.toArray(new
                      NavigationStep[0]);
              if (input == null || index < 0 || length < 0) {
                  return result;
              }

              for (int iStep = 0; iStep < index && iStep < input.length; iStep++) {
                  steps.add(input[iStep]);
              }

              for (int iStep = index + length; iStep < input.length; iStep++) {
                  steps.add(input[iStep]);
              }

              result = (NavigationStep[] ) steps.toArray(new NavigationStep[0]);

              return result;
          }


          /**
           * Simplifies a path that opens a tag, closes it again and then navigates on with
           * NodeSteps, by keeping only the enclosed content that the navigation would reach.
           */
          private NavigationStep[] reduceSteps(NavigationStep[] result) {

              //detect and remove UNNEST
              for (int istep = result.length - 1; istep >= 0; istep--) {
                  if ("UNNEST".equals(result[istep].getStepValue())) {
                      result = removeContent(result, istep, 1);
                  }
              }

              int iTagStep = -1;
              // The last TagStep is taken as the closing tag of the element that the following
              // navigation applies to.
              for (int iStep = result.length - 1; iStep >= 0; iStep--) {
                  if (result[iStep] instanceof TagStep) {
                      iTagStep = iStep;
                      break;
                  }
              }

              if (iTagStep <= -1) {
                  return result;
              }

              //first should remove all those conjugate steps inside closeTag.
              //To remove all steps that is conjugate
              //without tag steps inside.

              while (iTagStep < result.length - 1 &&
                     result[iTagStep + 1] instanceof NodeStep) {
                  String navStep = result[iTagStep + 1].getStepValue();
                  String closeTag = result[iTagStep].getStepValue();
                  closeTag = this.getTagValue(closeTag);
                  // A NodeStep naming the element just closed only steps into that element, so it
                  // is dropped.
                  if (closeTag.equals(navStep)) {
                      result = removeContent(result, iTagStep + 1, 1);
                  }
                  else {
                      String openTag = result[0].getStepValue();
                      openTag = this.getTagValue(openTag);
                      // The first step must be the matching open tag, otherwise the path is
                      // returned as it stands after the UNNEST removal.
                      if (!closeTag.equals(openTag)) {
                          System.err.println(
                                  "ERROR: Open Tag does not match the close Tag.");
                          return result;
                      }
                      // The close tag goes first, so the open tag at index 0 can then be removed
                      // without shifting it; the enclosed content then spans 0 to iTagStep - 2.
                      result = removeContent(result, iTagStep, 1);
                      result = removeContent(result, 0, 1);
                      int lborder = 0;
                      int rborder = iTagStep - 2;
                      // Each content unit between the borders either stays, and lborder moves past
                      // it, or is removed, and rborder shrinks by its length.
                      while (moreContent(result, lborder, rborder)) {
                          NavigationStep[] content = nextContent(result, lborder, rborder);
                          boolean match = true;
                          // A SOURCE run stays only if its last step is the name being navigated
                          // to.
                          if (content[0].getStepValue().equals("SOURCE")) {
                              match = (content[content.length - 1].getStepValue().equals(
                                      navStep));
                          }
                          else if (content[0] instanceof TagStep) {
                              openTag = content[0].getStepValue();
                              openTag = this.getTagValue(openTag);
                              match = navStep.equals(openTag);
                          }
                          else if (content[0] instanceof TextStep) {
                              // Text content never matches a named navigation step.
                              match = false;
                          }
                          else {
                              System.err.println(
                                      "BindingTable:computeFullPath: " +
                                      "WARNING: Meet an unexpected Type of content.");
                              match = true;
                          }

                          if (match) {
                              lborder += content.length;
                          }
                          else {
                              result = removeContent(result, lborder, content.length);
                              rborder -= content.length;
                          }
                      }

                      // rborder now ends the retained content, so the step after it is the
                      // NodeStep just applied, and it is consumed here.
                      result = removeContent(result, rborder + 1, 1);
                      iTagStep = rborder;
                      if (iTagStep < 0) {
                          break;
                      }
                  }
              }

              //Remove text content tag
              for (int istep = result.length - 1; istep >= 3; istep--) {
                  if ("#text".equals(result[istep].getStepValue()) &&
                      (result[istep - 1] instanceof
                       TagStep)) {
                      String closetag = this.getTagValue(result[istep - 1].getStepValue());
                      String opentag = this.getTagValue(result[0].getStepValue());
                      if (opentag.equals(closetag)) {
                          result = this.removeContent(result, istep, 1);
                          result = this.removeContent(result, istep - 1, 1);
                          result = this.removeContent(result, 0, 1);
                          // Three steps were removed, so the index is pulled back to stay on
                          // unvisited steps.
                          istep = istep - 2;
                      }
                  }
              }
              return result;
          }

          /**
           * oldKey must be bound: an unbound key gives a null binding, which Hashtable.put rejects
           * with NullPointerException.
           */
          public void replaceKey(String newKey, String oldKey) {
              NavigationStep[] binding = getVariableValue(oldKey, false);
              put(newKey, binding);
              remove(oldKey);

              // Every binding, the moved one included, gets its VarSteps naming oldKey renamed, by
              // calling setStepValue on the step objects held in the arrays.
              for (java.util.Enumeration e = this.elements(); e.hasMoreElements(); ) {
                  NavigationStep[] value = (NavigationStep[]) e.nextElement();
                  if (value == null) {
                      continue;
                  }
                  for (int iStep = 0; iStep < value.length; iStep++) {
                      NavigationStep curStep = value[iStep];
                      if (curStep instanceof VarStep &&
                          curStep.getStepValue().equals(oldKey)) {
                          curStep.setStepValue(newKey);
                      }
                  }
              }
          }

          public String toString() {
              // Shows the stored bindings without expanding VarSteps.
              return this.toString(false);
          }

          /**
           * Decorates each step by its type so the kinds can be told apart, e.g. a VarStep "B"
           * prints as "/(B)" and a TagStep as "/_<b>_"; the first matching instanceof test wins.
           * getKeyByValue compares against this form.
           */
          public String navStepsToString(NavigationStep[] steps) {
                                  
                  StringWriter strWriter = new StringWriter();
                  PrintWriter strOut = new PrintWriter(strWriter);
                  if (steps != null)
                      for (int istep = 0; istep < steps.length; istep++){
                          if (steps[istep] instanceof AttStep) {
                              strOut.print("/@" + steps[istep]);
                          }
                          else if (steps[istep] instanceof VarStep){
                              strOut.print("/(" + steps[istep] + ")");
                          }
                          else if (steps[istep] instanceof NodeStep){
                              strOut.print("/." + steps[istep] + ".");
                          }
                          else if (steps[istep] instanceof TagStep){
                              strOut.print("/_" + steps[istep] + "_");
                          }
                          else if (steps[istep] instanceof StringStep) {
                              strOut.print("/`" + steps[istep] + "'");
                          }
                          else if (steps[istep] instanceof DescendantStep) {
                              strOut.print("/." + steps[istep] + ".");
                          }
                          else {
                              strOut.print("/" + steps[istep]);
                          }
                      }
                  return strWriter.toString();
        
          }
        		  
          /**
           * One line per variable, as the key, a "|" between tabs, then its steps; fullpath
           * chooses expanded or stored bindings.
           */
          public String toString(boolean fullpath) {
              StringWriter strWriter = new StringWriter();
              PrintWriter strOut = new PrintWriter(strWriter);

              for (Enumeration keyEnum = keys(); keyEnum.hasMoreElements(); ) {
                  Object key = keyEnum.nextElement();
                  NavigationStep[] steps = getVariableValue((String) key, fullpath);
                  strOut.print(key + "\t\t|\t");
                  strOut.print(this.navStepsToString(steps));
                  strOut.println();
              }
              return strWriter.toString();
          }

          /**
	 * Replaces the variable without doing any processing.
	 *
	 * @param oldKey the name of the variable
	 * @param newBinding the new value of the variable
	 */


          public void updateVariableTable(String oldKey, NavigationStep[] newBinding) {
              // A null newBinding is rejected by Hashtable.put with NullPointerException.
              if (this.containsKey(oldKey)) {
                  this.remove(oldKey);
              }
              this.put(oldKey, newBinding);
              return;
          }

          /**
	 * Returns the full path value of the inputVarName.
	 *
	 * @param inputVarName the name of the var
	 * @return the value of the inputVarName
	 */
          public NavigationStep[] getVariableValue(String inputVarName) {
              // Defaults to full expansion of VarSteps.
              VarHash = new Hashtable();
              return this.getVariableValue(inputVarName, true);
          }

          /**
	 * Returns the value of the inputVarName.
	 *
	 * @param inputVarName the name of the var
	 * @param isFullPath flag for resolving variable steps recursively or not
	 * @return the value of the inputVarName
	 */
          public NavigationStep[] getVariableValue(String inputVarName,
                                                   boolean isFullPath) {
              // The cycle marks are reset here, which is why callers go through this method and
              // not the recursive one.
              VarHash = new Hashtable();
              return this.getVariableValueRecursive(inputVarName, isFullPath);

          }

          /**	for internal using of getVariableValue */
          protected NavigationStep[] getVariableValueRecursive(String inputVarName,
                  boolean isFullPath) {
              // In full-path mode, copies the stored binding and splices the expansion of each
              // VarStep in its place. With A=[x,(B),y], B=[p,(C)] and C=[q], expanding A gives
              // [x,p,q,y].
              Vector resultVector = new Vector();

              if (inputVarName == null) {
                  // A null name gives an empty array, while an unbound name in full-path mode
                  // gives null.
                  return (NavigationStep[]) resultVector.toArray(new NavigationStep[0]);
              }
              // Finding the name already on the path means the bindings form a cycle, e.g. A holds
              // VarStep B and B holds VarStep A. The raw stored binding is returned unexpanded.
              if (VarHash.get(inputVarName) != null) {
                  System.err.println(
                          "ERROR: BindingTable.getVariableValueRecursive(String, boolean) infinite " +
                          "loop for VarName:" + inputVarName + "! Abort!");
                  return (NavigationStep[]) this.get(inputVarName);
              }
              // Each return below removes this mark first, so only a true cycle on the current
              // path trips the check above.
              VarHash.put(inputVarName, inputVarName);

              try {
                  if (isFullPath) {
                      NavigationStep[] result = (NavigationStep[]) this.get(inputVarName);

                      if (result == null) {

                          VarHash.remove(inputVarName);
                          return null;
                      }
                      for (int j = 0; j < result.length; j++) {
                          resultVector.addElement(result[j]);
                      }
                      for (int i = 0; i < resultVector.size(); i++) {
                          if (resultVector.elementAt(i) instanceof VarStep) {
                              VarStep match = (VarStep) resultVector.elementAt(i);
                              NavigationStep[] variableStep = this.
                                      getVariableValueRecursive(match.getStepValue(),
                                              true);
                              int position = i;
                              // If the referenced variable is unbound, the recursion returns null
                              // and the VarStep is simply dropped.
                              resultVector.removeElement(match);
                              if (variableStep != null) {
                                  for (int x = 0; x < variableStep.length; x++) {

                                      resultVector.insertElementAt(variableStep[x],
                                              position);
                                      position++;
                                  }

                              }
                              // Resumes scanning after the inserted steps, which are already fully
                              // expanded; in the example, i moves from 1 to 2, and the loop then
                              // checks y.
                              i = position - 1;
                          }
                      }
                      VarHash.remove(inputVarName);
                      return (NavigationStep[]) resultVector.toArray(
                              new NavigationStep[0]);
                  }
                  else { // let var value return, not compute the full path
                      VarHash.remove(inputVarName);
                      // The stored array itself is returned, so changes a caller makes to its
                      // steps show in the table.
                      return (NavigationStep[]) this.get(inputVarName);
                  }
              }
              catch (ClassCastException ce) {
                  System.out.println(ce.toString());
                  System.out.println("Tried to cast a " +
                                     this.get(inputVarName).getClass().toString() +
                                     " into a NavigationStep[]");
                  VarHash.remove(inputVarName);
                  // The value was not a step array; the steps collected so far are returned.
                  return (NavigationStep[]) resultVector.toArray(new NavigationStep[0]);
              }
          }

          /**
           * Moves the stored, unexpanded binding to newKey without touching VarSteps that name
           * oldKey; unlike replaceKey, references stay pointing at the old name. oldKey must be
           * bound, or put throws NullPointerException.
           */
          public void updateVariableTable(String newKey, String oldKey) {
              NavigationStep[] binding = this.getVariableValue(oldKey, false);
              put(newKey, binding);
              remove(oldKey);
          }

          /**
	 * Replaces the variable without doing any processing.
	 *
	 * @param oldKey the name of the variable
	 * @param newBinding the new step values of the variable
	 */

          public void updateVariableTable(String oldKey, Vector newBinding) {
              if (this.containsKey(oldKey)) {
                  this.remove(oldKey);
              }
              // Each element must be a String, and each becomes one StringStep, in order.
              int size = newBinding.size();
              NavigationStep[] newBindingNav = new NavigationStepImp[size];

              for (int i = 0; i < size; i++) {

                  newBindingNav[i] = new StringStepImp();
                  newBindingNav[i].setStepValue((String) newBinding.elementAt(i));

              }

              this.put(oldKey, newBindingNav);
              return;
          }


          public void updateVariableTable(String oldKey, ListPattern newBinding) {

              if (this.containsKey(oldKey)) {
                  this.remove(oldKey);
              }

              // Tags and plain strings become tag and string steps, and column names become
              // VarSteps, so the binding can refer to other variables.
              NavigationStep[] newBindingNav = this.toNavigationStep(newBinding);		

              this.put(oldKey, newBindingNav);
              return;
          }

          /**
	 * Transforms the list pattern to an array of navigation steps.
	 *
	 * @param pattern the list pattern
	 * @return the navigation steps
	 */
          NavigationStep[] toNavigationStep(ListPattern pattern) {
              // Strings longer than two characters become close tags when the second character is
              // '/' ("</b>" stays "</b>") and open tags when the first is '<' ("<a href='x'>"
              // becomes "<a>"); all other strings become StringSteps. Elements that are neither
              // String nor ColumnNameImp leave a null slot.
              int size = pattern.getList().size();
              NavigationStep[] newBindingNav = new NavigationStepImp[size];

              for (int i = 0; i < size; i++) {
                  Object temp = pattern.getList().elementAt(i);
                  if (temp instanceof String) {
                      String tag = (String) temp;
                      NavigationStep tempStep = null;

                      if (tag.length() > 2) {

                          if (tag.charAt(1) == '/') {
                              tempStep = new TagStepImp("</" + this.getTagValue(tag) +
                                      ">");
                          }
                          else {

                              if (tag.charAt(0) == '<') {
                                  tempStep = new TagStepImp("<" +
                                          this.getTagValue(tag) + ">");
                              }
                              else {
                                  tempStep = new StringStepImp((String) temp);
                              }
                          }
                      }
                      else {
                          // too short to be a tag, kept as a plain string
                          tempStep = new StringStepImp((String) temp);

                      }
                      newBindingNav[i] = tempStep;

                  }
                  else if (temp instanceof ColumnNameImp) {
                      VarStep vartemp = new VarStepImp(((ColumnNameImp) temp).
                                                       getColumnName());
                      newBindingNav[i] = vartemp;

                  }
              }
              return newBindingNav;
          }

          /**
	 * Returns the tag value from the string.
	 *
	 * @param element the tag
	 * @return the value of the tag
	 */

          public static String getTagValue(String element) {

              // Extracts the bare element name: "<a>", "</a>", "<br/>", "<a href='x'>" and "<a"
              // give "a", "a", "br", "a" and "a". A null gives an empty string, and any other
              // shape prints a warning and gives an empty string.
              if (element == null) {
                  return "";
              }
              int posSlash = element.indexOf("/");
              int posLeftBracket = element.indexOf("<");
              int posSpace = element.indexOf(" ");
              int posRightBracket = element.indexOf(">");
              String tagValue = "";
              if (posLeftBracket == 0 && posRightBracket == element.length() - 1) {
                  if (posSlash == -1) {
                      if (posSpace == -1) {
                          tagValue = element.substring(1, element.length() - 1);
                      }
                      else {
                          tagValue = element.substring(1, posSpace);
                      }
                  }
                  else if (posSlash == 1) {
                      tagValue = element.substring(2, element.length() - 1);
                  }
                  else if (posSlash == posRightBracket - 1) {
                      tagValue = element.substring(1, element.length() - 2);
                  }
                  else {
                      System.err.println("Unknow type of tags!");
                  }
              }
              else if (posLeftBracket == 0 && posSpace != -1) {
                  tagValue = element.substring(1, posSpace);
              }
              else if (posLeftBracket == 0 && posSpace == -1 && element.length() > 1) {
                  tagValue = element.substring(1);
              }
              else {
                  System.err.println("Unknow type of tags!");
              }
              return tagValue;
          }
          
          /**
           * Keys must be Strings. Expands each binding and returns the first key whose
           * navStepsToString rendering equals val, or null if none does; with several matches,
           * which one comes first depends on Hashtable enumeration order.
           */
          public String getKeyByValue(String val)
          {
          	String valString = new String("");
          	NavigationStep[] valueStep = null;
          
          	for (Enumeration keyEnum = keys(); keyEnum.hasMoreElements(); ) {
                   String key = (String)keyEnum.nextElement();
           		   valueStep = getVariableValue(key);
                   valString=navStepsToString(valueStep);
           		   if (valString.equals(val))
               			return key;
                  	  	
          	}
          	return null;
          }
          
          /**
           * Same as getKeyByValue, but compares against the simpleToXMLString form, which has no
           * type markers and skips TextSteps.
           */
          public String getKeyByXMLValue(String val)
          {
          	String valString;
          	NavigationStep[] valueStep;
          
          	for (Enumeration keyEnum = keys(); keyEnum.hasMoreElements(); ) {
                   String key = (String)keyEnum.nextElement();
           		   valueStep = getVariableValue(key);
                   valString=simpleToXMLString(valueStep);
           		   if (valString.equals(val))
               			return key;
                  	  	
          	}
          	return null;
          }
          
          /**
           * Collects every key whose expanded binding renders to val in the simpleToXMLString
           * form; none gives an empty vector.
           */
          public Vector getKeysByXMLValue(String val)
          {
          	Vector retValues = new Vector();
          	String valString;
          	NavigationStep[] valueStep;
          
          	for (Enumeration keyEnum = keys(); keyEnum.hasMoreElements(); ) {
                   String key = (String)keyEnum.nextElement();
           		   valueStep = getVariableValue(key);
                   valString=simpleToXMLString(valueStep);
           		   if (valString.equals(val))
               			retValues.add(key);
                  	  	
          	}
          	return retValues;
          }
          
        
      }
