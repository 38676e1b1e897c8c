/*
 * Draws samples from a batch of stream tuples in three ways: per-tuple coin flips, quotas per
 * route based on how the classifier's route percentages moved between the old sample and the
 * current batch, and a classifier-driven pass that writes the old sample as training text and
 * rebuilds decision-tree split signatures from that file. PrepareTupleString turns one tuple into
 * a line of double-space-separated fields, with bin labels for attributes that have a histogram
 * and the target attribute placed last. The coin and the histogram table are state held by each
 * monitor and kept across calls.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.selftuning;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATTuple;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.BasicHist;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.Coin;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.DecisionTreeID3;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.Helper;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.HistogramBuilderOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.StringBasicHist;
import edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.execution.OnlineClassifierOperatorImp;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValue;
import edu.wpi.cs.dsrg.xmldb.xat.common.xatnode.XATDataValueImp;

import java.util.ArrayList;
import java.util.Hashtable;

public class STQM_Monitor {


    /**
     * Flipped once per tuple by DoRandomSample; its string form decides whether the tuple is kept.
     */
    Coin flipCoin;
    /**
     * Histograms keyed by the attribute index as a String, read and updated by PrepareTupleString;
     * DoClassifierDrivenSample uses the table on physOp instead.
     */
    Hashtable histogramsTable = new Hashtable();

    public STQM_Monitor() {
        flipCoin = new Coin();
    }

    /**
     * Returns the whole current batch as the new sample, and as a side effect writes the old
     * sample as training text and rebuilds the decision-tree split signature from it.
     */
    public ArrayList DoClassifierDrivenSample(int streamId, XATTuple[] tuples, ArrayList oldTuplesSample, int tuplesToSample, OnlineClassifierOperatorImp OnlineClassifierRef, TrainingTupleCollectorOperatorImp physOp) {
        XATTuple inputTuple = null;
        ArrayList newTuplesSample = new ArrayList();
        for (int i = 0; i < tuples.length; i++) {
            inputTuple = tuples[i];
            newTuplesSample.add(inputTuple);
        }

        Hashtable usedNotUsedAttributes = physOp.usedNotUsedAttributes;

        // This local hides the monitor's own field, so training strings are built from physOp's
        // histograms.
        Hashtable histogramsTable = physOp.histogramsTable;

        String currAllTuplesStr = "";

        // The text starts with a header line built from physOp's decision-tree attributes, then
        // has one line per old-sample tuple, joined with the platform line separator.
        currAllTuplesStr += HistogramBuilderOperatorImp.CreateTrainingTupleFileHeader(physOp.GetDecisionTreeAttributes(), usedNotUsedAttributes) + System.getProperty("line.separator");
        for (int i = 0; i < oldTuplesSample.size(); i++) {
            inputTuple = (XATTuple) oldTuplesSample.get(i);
            String currentTupleStr = HistogramBuilderOperatorImp.CreateTrainingTupleString(inputTuple, usedNotUsedAttributes, histogramsTable);
            currAllTuplesStr += currentTupleStr + System.getProperty("line.separator");
        }
        // The temporary file is overwritten on each write, and createDTSplitCriteriaSignature
        // reads back whatever the last write left there.
        String tmpFile = Helper.GetPath("C:\\DEVUSER\\Research\\QueryMesh\\tmp\\tmp.xml", "tmp/tmp.xml");
        Helper.WriteToFile(tmpFile, currAllTuplesStr);
        DecisionTreeID3.createDTSplitCriteriaSignature(tmpFile);
        currAllTuplesStr = "";

        // The second pass builds the text again from oldTuplesSample and the same histograms, then
        // overwrites the file before the second signature call.
        currAllTuplesStr += HistogramBuilderOperatorImp.CreateTrainingTupleFileHeader(physOp.GetDecisionTreeAttributes(), usedNotUsedAttributes) + System.getProperty("line.separator");
        for (int i = 0; i < oldTuplesSample.size(); i++) {
            inputTuple = (XATTuple) oldTuplesSample.get(i);
            String currentTupleStr = HistogramBuilderOperatorImp.CreateTrainingTupleString(inputTuple, usedNotUsedAttributes, histogramsTable);
            currAllTuplesStr += currentTupleStr + System.getProperty("line.separator");
        }
        Helper.WriteToFile(tmpFile, currAllTuplesStr);
        DecisionTreeID3.createDTSplitCriteriaSignature(tmpFile);

        return newTuplesSample;
    }

    /**
     * Classifies the old sample and the current batch, compares the two route signatures entry by
     * entry, and takes a number of tuples from each route's current tuples based on how far that
     * route's percentage moved.
     */
    public ArrayList DoRouteDrivenSample(int streamId, ArrayList oldTuplesSample, XATTuple[] tuples, int tuplesToSample, OnlineClassifierOperatorImp OnlineClassifierRef, Hashtable hashSTQMRouteSignaturesGlobalStorage) {


        ArrayList newTuplesSample = new ArrayList();

        int numTuplesToBeActuallySampled = 0;
        // The sampling budget is the smaller of the batch size and tuplesToSample; for example, 10
        // tuples with a budget of 25 gives 10.
        if (tuples.length > tuplesToSample) {
            numTuplesToBeActuallySampled = tuplesToSample;
        } else {
            numTuplesToBeActuallySampled = tuples.length;
        }

        XATTuple inputTuple = null;
        ArrayList currentSample = new ArrayList();
        for (int i = 0; i < tuples.length; i++) {
            inputTuple = tuples[i];
            currentSample.add(inputTuple);
        }

        Hashtable<Integer, ArrayList> hashOldSampleClassificationTuples = new Hashtable<Integer, ArrayList>();
        // Besides returning the signature, the classifier fills the map from route id to the
        // tuples it sent down that route.
        String oldSampleSignature = OnlineClassifierRef.GetPercentBasedClassificationSignature(streamId, oldTuplesSample, hashSTQMRouteSignaturesGlobalStorage, hashOldSampleClassificationTuples);

        Hashtable<Integer, ArrayList> hashCurrentSampleClassificationTuples = new Hashtable<Integer, ArrayList>();
        String currentSampleSignature = OnlineClassifierRef.GetPercentBasedClassificationSignature(streamId, currentSample, hashSTQMRouteSignaturesGlobalStorage, hashCurrentSampleClassificationTuples);

        // signatures are space-separated "routeId:percentage" entries
        String[] arrOldSignature = oldSampleSignature.split(" ");
        String[] arrNewSignature = currentSampleSignature.split(" ");

        // Old and new entries are paired by position, so the new signature needs at least as many
        // entries as the old one, or indexing arrNewSignature throws.
        for (int i = 0; i < arrOldSignature.length; i++) {
            // The length arithmetic reduces to indexOf(":"), so the id is the text before the
            // colon and the percentage the text after it; "3:40.0" gives "3" and "40.0".
            String oldSignatureRouteId = arrOldSignature[i].toString().substring(0, ((arrOldSignature[i].toString().length()) - ((arrOldSignature[i].toString().length()) - arrOldSignature[i].toString().indexOf(":"))));
            String oldSignatureRoutePercentage = arrOldSignature[i].toString().substring(arrOldSignature[i].toString().indexOf(":")+1, arrOldSignature[i].toString().length());
            String newSignatureRouteId = arrNewSignature[i].toString().substring(0, ((arrNewSignature[i].toString().length()) - ((arrNewSignature[i].toString().length()) - arrNewSignature[i].toString().indexOf(":"))));
            String newSignatureRoutePercentage = arrNewSignature[i].toString().substring(arrNewSignature[i].toString().indexOf(":")+1, arrNewSignature[i].toString().length());
            double numTuplesToSampleAssignedToCurrentRoute = 0.0;
            // When the percentage is unchanged, the quota is the budget divided evenly by integer
            // division; a budget of 10 over 3 routes gives 3. An empty route map makes this
            // division throw ArithmeticException.
            if (Math.abs((Double.parseDouble(oldSignatureRoutePercentage) - Double.parseDouble(newSignatureRoutePercentage))) == 0.0) {
                numTuplesToSampleAssignedToCurrentRoute = numTuplesToBeActuallySampled / (hashCurrentSampleClassificationTuples.size());
            } else {

                // When the percentage moved, the even share minus one is scaled up by the
                // difference; a budget of 10 over 3 routes with 40 becoming 25 gives tmp 2 and a
                // quota of 2 + 0.15 * 2 = 2.3.
                int tmp = (numTuplesToBeActuallySampled / (hashCurrentSampleClassificationTuples.size())) - 1;
                double tmpPercentDiff = Math.abs((Double.parseDouble(oldSignatureRoutePercentage) - Double.parseDouble(newSignatureRoutePercentage))) / 100.0;
                numTuplesToSampleAssignedToCurrentRoute = tmp + (tmpPercentDiff * tmp);
            }
            ArrayList currentSubSample = new ArrayList();
            // The route id must parse as an integer; a route with no tuples in the current batch
            // adds nothing.
            ArrayList currentRouteTuples = hashCurrentSampleClassificationTuples.get(Integer.parseInt(newSignatureRouteId));
            int count = 0;
            if (currentRouteTuples != null) {

                // The quota is capped at the number of tuples the route actually has.
                if (currentRouteTuples.size() < numTuplesToSampleAssignedToCurrentRoute)
                    numTuplesToSampleAssignedToCurrentRoute = currentRouteTuples.size();
                // Tuples are taken from the front of the route's list in order, and a fractional
                // quota rounds up, since 2.3 admits sizes 0, 1 and 2 and so takes 3 tuples.
                while (currentSubSample.size() < numTuplesToSampleAssignedToCurrentRoute) {
                    currentSubSample.add(currentRouteTuples.get(count++));
                }
                newTuplesSample.addAll(currentSubSample);
            }
        }

        return newTuplesSample;
    }


    /**
     * Each tuple is kept or dropped on its own coin flip, so the sample size depends only on the
     * flips; ten tuples can give anywhere from zero to ten.
     */
    public ArrayList DoRandomSample(XATTuple[] tuples, int tuplesToSample, Hashtable usedNotUsedAttributes) {
        String currentTupleStr = "";
        XATTuple inputTuple = null;
        ArrayList oldTuplesSample = new ArrayList();
        ArrayList newTuplesSample = new ArrayList();

        for (int i = 0; i < tuples.length; i++) {
            inputTuple = tuples[i];
            flipCoin.flip();

            if (flipCoin.toString().equals("Heads")) {
                //will add the current tuple to the tuple sample
                newTuplesSample.add(inputTuple);
            }
        }

        return newTuplesSample;
    }


    /**
     * Builds one training line for a tuple: every used attribute with a non-null value becomes a
     * raw value or a bin label followed by two spaces, and the target field is appended at the
     * end.
     */
    public String PrepareTupleString(XATTuple inputTuple, Hashtable usedNotUsedAttributes) {
        String currentTupleStr = "";
        String targetAttributeValue = "";

        XATDataValue[] arrValues = inputTuple.getArrayData(); // convert to physical data tuple

        for (int i = 0; i < inputTuple.getLength(); i++) {
            // This map is looked up with an Integer index while histogramsTable uses String keys;
            // a cell index with no entry here makes startsWith throw NullPointerException.
            String usedNotUsedThisAttribute = (String) usedNotUsedAttributes.get(i);
            if (usedNotUsedThisAttribute.startsWith("used")) {
                String key = "" + i;
                Object objectHistogram = histogramsTable.get(key);
                XATDataValueImp xatVal = (XATDataValueImp) arrValues[Integer.parseInt(key)];
                // Attributes with a null value are left out of the line completely.
                if (xatVal.getValue() != null) {
                    // A Hashtable cannot hold null values, so this raw-value branch and the
                    // histogram branch below never both run for the same attribute.
                    if (!histogramsTable.containsKey(key))//attribute is not consider inputlistbinattr, just use its value
                    {
                        if (!usedNotUsedThisAttribute.equals("used+target")) {
                            currentTupleStr += "" + inputTuple.getCell(i).toString().replace(" ", "") + "  ";
                        } else//because target attribute always appears in the last index
                        {
                            targetAttributeValue = "" + inputTuple.getCell(i).toString().replace(" ", "") + "  ";
                        }
                    }
                    //The attribute must be use to create a basic histogram.
                    if (objectHistogram != null) {
                        // The exact class name is compared, so any other class, even a BasicHist
                        // subclass, goes to the StringBasicHist cast.
                        if (objectHistogram.getClass().toString().equals(
                                "class edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.BasicHist")) {
                            BasicHist updateBasicHistogram = (BasicHist) objectHistogram;
                            // If parsing fails the message is printed, the histogram is not
                            // updated and the raw value is written in place of the bin.
                            try {
                                System.out.println("for key [" + key.toString() + "] value [" + xatVal + "]");
                                String strVal = xatVal.convertToString();
                                // Percent signs are dropped before parsing, so "12.5%" is added as
                                // 12.5.
                                strVal = strVal.replace("%", "");
                                double val = Double.parseDouble(strVal);
                                updateBasicHistogram.add(val);
                                // Numeric labels carry the bin number and its range, as "bin" +
                                // number + ":" + ranges.
                                String binNumber = "bin" + updateBasicHistogram.getBinByValue(val) + ":" + updateBasicHistogram.getBinRangesByValue(val);
                                if (usedNotUsedThisAttribute.equals("used+target"))
                                    targetAttributeValue = "" + binNumber + "  ";
                                else
                                    currentTupleStr += "" + binNumber + "  ";
                            } catch (Exception ex) {
                                String msg = ex.getMessage();
                                System.out.println("failed: " + msg);
                                String rawVal = "" + inputTuple.getCell(i).toString().replace(" ", "") + "  ";
                                if (usedNotUsedThisAttribute.equals("used+target"))
                                    targetAttributeValue = rawVal;
                                else
                                    currentTupleStr += rawVal;
                            }
                        } else// it's StringBasicHist
                        {
                            // String values get only the bin number, with no range part.
                            StringBasicHist updateStringBasicHistogram = (StringBasicHist) objectHistogram;
                            String val = xatVal.convertToString();
                            updateStringBasicHistogram.add(val);
                            String binNumber = "bin" + updateStringBasicHistogram.getBinByValue(val);
                            if (usedNotUsedThisAttribute.equals("used+target"))
                                targetAttributeValue = "" + binNumber + "  ";
                            else
                                currentTupleStr += "" + binNumber + "  ";
                        }
                    }
                }
            }
        }
        // Putting the target last makes it the final field; if several attributes are marked
        // used+target, the last one assigned wins.
        currentTupleStr += targetAttributeValue;
        return currentTupleStr;
    }


}
