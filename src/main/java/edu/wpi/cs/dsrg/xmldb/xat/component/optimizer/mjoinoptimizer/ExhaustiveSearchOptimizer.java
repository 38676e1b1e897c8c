/*
 * Searches join plans breadth-first for the first complete one whose summed memory and CPU costs
 * both fall under the inherited thresholds. Each join-graph node gets a letter from 'A'; in a plan
 * string a letter is an input and a parenthesised group is a join of its members, so "(C(BA))"
 * joins C with the join of B and A. Starting from the single letters, each stored plan is grown by
 * one later letter in every possible position. Each new plan's costs are built from its direct
 * inputs' stored entries in DPEntries, and keyarray doubles as the work queue.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.optimizer.mjoinoptimizer;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATDag;
import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATDagImp;

import java.util.ArrayList;
import java.util.Hashtable;

public class ExhaustiveSearchOptimizer extends MultiJoinOptimizer {

    //pstringname and corresponding joinentry
    Hashtable DPEntries;
    /**
     * Number of generated plan strings already present in DPEntries; these are counted rather than
     * stored again.
     */
    int duplicates;
    int entrycount;

    //statistics: for debugging purpose
    double qualifiedmemory;
    double qualifiedcpu;
    /**
     * Set to 1, together with qualifiedmemory and qualifiedcpu, when a qualifying plan is found.
     */
    int hit;

    /**
     * inputs[i] is the letter standing for join-graph node i.
     */
    char inputs[];

    public ExhaustiveSearchOptimizer(XATDag dag) {
        super(dag);
        DPEntries = new Hashtable();
        duplicates = 0;
        entrycount = 0;
        qualifiedmemory = 0.0;
        qualifiedcpu = 0.0;
        hit = 0;
    }



    /**
     * Returns the converted form of the qualifying plan string, or the given dag unchanged when
     * the search finds none.
     */
    public XATDag optimize(XATDag olddag) {
        String pstring = exhaustiveSearch();
        System.out.println("done!");
        if (pstring != null) {
            System.out.println("find qualified query plan " + pstring);
            return convertPStringToTree(pstring);
        } else {
            return olddag;
        }

    }



    public String exhaustiveSearch() {
        // Resets all search state so that repeated calls start from an empty table.
        DPEntries.clear();
        duplicates = 0;
        entrycount = 0;
        qualifiedmemory = 0.0;
        qualifiedcpu = 0.0;
        hit = 0;

        inputs = new char[joinGraph.numNodes];
        ArrayList keyarray = new ArrayList();
        char initchar = 'A';

        //bottom up construction, the process is like a simple BFS
        for (int i = 0; i < inputs.length; i++) {
            inputs[i] = initchar;
            keyarray.add("" + initchar);
            // Leaves cost nothing and report their arrival rate as output rate, so a parent reads
            // a raw input rate exactly as it reads a child join's output rate.
            DPJoinEntry entry = new DPJoinEntry(1, "" + initchar);
            entry.setCPUCost(0.0);
            entry.setMemoryCost(0.0);
            //to make it easier to calculate output rate
            entry.setOutputRate(this.joinGraph.arrivalRates[i]);
            DPEntries.put("" + initchar, entry);
            entrycount++;
            initchar++;
        }

        boolean done = false;

        // keyarray grows inside this loop, so its size is re-read each pass and the loop ends once
        // the queue holds no unprocessed plans; letters only increase along a chain of plans, so
        // the queue is finite.
        for (int keyposition = 0; keyposition < keyarray.size(); keyposition++) {
            String currentkey = (String) keyarray.get(keyposition);
            char lastinput = getLargestLetter(currentkey);
            // Only letters after the largest one already present are added, so each set of inputs
            // is assembled in a single letter order: from "(BA)" only C and later letters are
            // tried, never A or B again.
            int startingIndex = lastinput - 'A' + 1;
            int lastIndex = joinGraph.numNodes - 1;
            // Exactly one input is added, so the new plan covers one more stream than its parent.
            int streamsize = ((DPJoinEntry) DPEntries.get(currentkey)).streamsize + 1;

            for (int i = startingIndex; i <= lastIndex; i++) {
                char nextinputletter = inputs[i];
                // Each position yields a different tree shape. At '(' the whole subtree starting
                // there is wrapped in a new two-way join with the letter, at a letter that leaf is
                // paired with it, and at ')' the letter joins that join as one more input.
                for (int k = 0; k < currentkey.length(); k++) {
                    String newpstring = null;
                    if (currentkey.charAt(k) == '(') {
                        newpstring = createPStringWithNewJoin(currentkey, nextinputletter, k);
                    } else if (Character.isLetter(currentkey.charAt(k))) {
                        newpstring = createPStringWithNewLeafJoin(currentkey, nextinputletter, k);
                    } else if (currentkey.charAt(k) == ')') {
                        newpstring = createPStringWithOneLargerJoin(currentkey, nextinputletter, k);
                    }


                    if (newpstring != null) {
                        //now we find a possible query plan, try to set connections among inputs
                        //and calculate the join symbols
                        DPJoinEntry newentry = new DPJoinEntry(streamsize, newpstring);
                        // Direct inputs of the new root join; each must already have an entry so
                        // its output rate, stream size and tree costs can be reused.
                        ArrayList inputpstrings = getRootInputPString(newpstring);
                        int inputsize = inputpstrings.size();
                        double inputrates[] = new double[inputsize];
                        int inputstreamsizes[] = new int[inputsize];
                        DPJoinEntry inputentries[] = new DPJoinEntry[inputsize];
                        double treememorycost = 0;
                        double treecpucost = 0;

                        //calculate input rate and process input selectivies
                        try {
                            for (int m = 0; m < inputsize; m++) {
                                // A child string with no entry yet makes get return null and the
                                // dereference throw, which skips this candidate through the catch.
                                inputentries[m] = (DPJoinEntry) DPEntries.get((String) inputpstrings.get(m));
                                inputrates[m] = inputentries[m].getOutputRate();
                                inputstreamsizes[m] = inputentries[m].getStreamSize();
                                treememorycost += inputentries[m].treememorycost;
                                treecpucost += inputentries[m].treecpucost;
                            }
                        } catch (NullPointerException e) {
                            //newpstring is not correct (involving invalid order)
                            continue;
                        }
                        newentry.setInputSize(inputsize);
                        newentry.setInputRates(inputrates);
                        newentry.setInputStreamSizes(inputstreamsizes);
                        // Carries the join graph's window so that the entry's rate and cost
                        // formulas all use the same timeWindow.
                        newentry.timeWindow = this.joinGraph.timeWindow;

                        //process selectivity
                        double selectivities[][] = new double[inputsize][inputsize];
                        // The diagonal stays 1.0, so an input never filters against itself.
                        for (int x = 0; x < inputsize; x++) {
                            for (int y = 0; y < inputsize; y++) {
                                selectivities[x][y] = 1.0;
                            }
                        }

                        // The selectivity between two direct inputs is the product of the base
                        // selectivities of every letter pair split across them; for inputs "A" and
                        // "(CB)" it is the selectivity of A with C times that of A with B.
                        for (int x = 0; x < inputsize; x++) {
                            for (int y = x + 1; y < inputsize; y++) {
                                String xpstring = (String) inputpstrings.get(x);
                                String ypstring = (String) inputpstrings.get(y);
                                double selectxy = 1.0;
                                for (int m = 0; m < xpstring.length(); m++) {
                                    char mchar = xpstring.charAt(m);
                                    if (Character.isLetter(mchar)) {
                                        for (int n = 0; n < ypstring.length(); n++) {
                                            char nchar = ypstring.charAt(n);
                                            if (Character.isLetter(nchar)) {
                                                int mint = mchar - 'A';
                                                int nint = nchar - 'A';
                                                selectxy *= this.joinGraph.selectivities[mint][nint];
                                            }
                                        }
                                    }
                                }
                                selectivities[x][y] = selectxy;
                                selectivities[y][x] = selectxy;
                            }
                        }

                        newentry.selectivities = selectivities;
                        // Order matters: the CPU estimate reads the probe orders built first.
                        newentry.calculateProbeOrders();
                        newentry.calculateOutputRate();
                        newentry.calculateMemoryCost();
                        newentry.calculateCPUCost();
                        // Tree costs add this join's own costs to its inputs' tree costs; leaves
                        // contribute 0 because their tree fields are never set.
                        newentry.treememorycost = treememorycost + newentry.memoryCost;
                        newentry.treecpucost = treecpucost + newentry.CPUCost;

                        // A repeated plan string keeps its first entry, but the freshly built one
                        // is still checked below as a complete plan.
                        if (DPEntries.containsKey(newpstring)) {
                            duplicates++;
                        } else {
                            DPEntries.put(newpstring, newentry);
                            keyarray.add(newpstring);
                            entrycount++;
                        }

                        //check whether it is a complete query plan
                        if (newentry.streamsize == joinGraph.numNodes) {
                            //use memory and cpu as cost, find whether it is a qualified plan
                            if (newentry.treememorycost < memorythreshold && newentry.treecpucost < CPUthreshold) {
                                // Both tree costs must be strictly below their thresholds; the
                                // first complete plan that passes in generation order is returned,
                                // not the cheapest.
                                System.out.println("find qualified plan: " + newentry.pstring);
                                System.out.println("memorycost = " + newentry.treememorycost + " cpucost = " + newentry.treecpucost);
                                qualifiedmemory = newentry.treememorycost;
                                qualifiedcpu = newentry.treecpucost;
                                hit = 1;
                                return newpstring; //only find one qualified plan
                            }

                        }
                    }



                }
            }
        }

        //extensive search does not find qualified plan
        return null;
    }



    //wraps the subtree starting at pos into a new join with c: p' = (c p)
    public String createPStringWithNewJoin(String s, char c, int pos) {
        // Example: s "(A(CB))", c 'D', pos 2 gives "(A(D(CB)))". The prefix "(A" is copied and
        // "(D" inserted, then ')' is added right after the close that brings the level back to
        // zero. pos must point at a '('.
        StringBuffer newstring = new StringBuffer();

        //copy the characters before the position specified
        for (int i = 0; i < pos; i++) {
            newstring.append(s.charAt(i));
        }
        //insert new character
        char newchars[] = new char[2];
        newchars[0] = '(';
        newchars[1] = c;
        newstring.append(newchars);

        //find the right parenthesis based on pos point
        int level = 0;
        boolean inserted = false;
        for (int i = pos; i < s.length(); i++) {
            newstring.append(s.charAt(i));
            if (inserted) {
                continue;
            } else {
                if (s.charAt(i) == '(') {
                    level++;
                } else if (s.charAt(i) == ')') {
                    level--;
                    if (level == 0) {
                        newstring.append(')');
                        inserted = true;
                    }
                }
            }
        }

        return newstring.toString();

    }

    /*
      (A (B C))
      = (A (B C)) + c + ((c A) (B C))
     */
    public String createPStringWithNewLeafJoin(String s, char c, int pos) {
        // Example: s "(BA)", c 'C', pos 2 gives "(B(CA))"; the leaf is replaced by a two-way join
        // of c with it, and null comes back when pos is not a letter.
        StringBuffer newstring = new StringBuffer();
        //test whether it is a leaf node
        if (!Character.isLetter(s.charAt(pos))) {
            return null;
        }
        //copy the characters before the position specified
        for (int i = 0; i < pos; i++) {
            newstring.append(s.charAt(i));
        }

        //insert new character
        char newchars[] = new char[4];
        newchars[0] = '(';
        newchars[1] = c;
        newchars[2] = s.charAt(pos); //copy the specified leaf node
        newchars[3] = ')';
        newstring.append(newchars);

        //copy the remaining characters
        for (int i = pos + 1; i < s.length(); i++) {
            newstring.append(s.charAt(i));
        }

        return newstring.toString();
    }

    //adds c as one more input of the join closed at pos
    public String createPStringWithOneLargerJoin(String s, char c, int pos) {
        // Example: s "(BA)", c 'C', pos 3 gives "(BAC)": c is inserted just before the ')' at pos,
        // widening that join by one input.
        StringBuffer newstring = new StringBuffer();

        //copy the characters before the position specified
        for (int i = 0; i < pos; i++) {
            newstring.append(s.charAt(i));
        }

        //insert new character
        newstring.append(c);

        //copy the remaining characters
        for (int i = pos; i < s.length(); i++) {
            newstring.append(s.charAt(i));
        }

        return newstring.toString();
    }

    //return: cost[0] memory cost, cost[1] CPU cost
    public double[] calculateCosts(String s) {
        double costs[] = new double[2];
        ArrayList rootPStrings = getRootInputPString(s);

        //remove redundant parentheses from rootstrings
        ArrayList rootstrings = new ArrayList();
        // Strips each root input string to its letters, so "(CB)" becomes "CB".
        for (int i = 0; i < rootPStrings.size(); i++) {
            String pstring = (String) rootPStrings.get(i);
            StringBuffer sbuffer = new StringBuffer();
            for (int k = 0; k < pstring.length(); k++) {
                if (Character.isLetter(pstring.charAt(k))) {
                    sbuffer.append(pstring.charAt(k));
                }
            }
            rootstrings.add(sbuffer.toString());
        }


        double selectivities[][] = this.joinGraph.selectivities;
        double inputrates[] = this.joinGraph.arrivalRates;

        return costs;
    }

    //returns the pstrings of the direct inputs of the root join
    public ArrayList getRootInputPString(String s) {
        // Scanning starts after the root's '(': letters at depth one become single-letter entries,
        // and each '(' is copied through its matching ')' as one entry, after which i jumps there.
        // Example: "(A(CB)D)" gives A, (CB), D, while a bare letter such as "A" gives an empty
        // list.
        ArrayList pstringlist = new ArrayList();
        for (int i = 1; i < s.length(); i++) {

            //add leaf node to the list
            if (Character.isLetter(s.charAt(i))) {
                pstringlist.add("" + s.charAt(i));
            }

            if (s.charAt(i) == '(') {
                StringBuffer sbuffer = new StringBuffer();
                int level = 0;

                //forward to the matching right parenthesis
                int k;
                for (k = i; k < s.length(); k++) {
                    if (s.charAt(k) == '(') {
                        level++;
                    }
                    if (s.charAt(k) == ')') {
                        level--;

                        if (level == 0) {
                            sbuffer.append(')');
                            pstringlist.add(sbuffer.toString());
                            break;
                        }
                    }
                    sbuffer.append(s.charAt(k));

                }
                i = k;

            }
        }

        return pstringlist;
    }

    public char getLargestLetter(String s) {
        int stringlength = s.length();
        // Starts from 'A', so a string without letters also yields 'A'.
        char largestchar = 'A';

        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isLetter(c) && c > largestchar) {
                largestchar = c;
            }
        }
        return largestchar;
    }

    public int getStreamSize(String pstring) {
        // Counts letters, that is base inputs, ignoring parentheses.
        int size = 0;
        for (int i = 0; i < pstring.length(); i++) {
            if (Character.isLetter(pstring.charAt(i))) {
                size++;
            }
        }

        return size;
    }

    //convert pstring to mjoin tree
    private XATDag convertPStringToTree(String pstring) {
        XATDag dag = new XATDagImp();
        return dag;
    }


}
