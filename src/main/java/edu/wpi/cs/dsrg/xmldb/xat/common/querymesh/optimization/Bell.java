package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.optimization;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Class for dealing with Bell numbers and Bell strings.
 * Bell number B(n) is number of partitions of a set of size n.  Bell string is a way
 * to represent partition so that Bell strings have one to
 * one relation (bijection) to partitions of a set.<p>
 * Bell string of size n is an array of integer numbers bn0,...,bn(n-1)
 * characterized by the following conditions:<br>
 * 0a - bn0==0<br>
 * 0b - 0<=bni<=(1+max(bn0,...bn(i-1)), for 1<=i<n.<br>
 * In this representation every Bell string of size n codes partition of a set
 * {1,...,n} in which number i belongs to block bni, for i=1,..,n.
 * Partitions can be represented as a tree in which there are n-1 levels
 * (leafs can be on any level from 1 to n-1), branching degree of node on i-th
 * level is equal 1+max(bn0,...,bn(i-2)) (for all nodes on i-th level).
 * This representation allows enumeration of (nodes in this tree) and passing from index of the
 * partition to partition itself and from partition to the index.<br>
 * In this class Bell numbers are represented at most as int.
 * There is a modification of the algorithm enabling representation
 * of much bigger numbers, which are represented as BigInteger.
 */
public class Bell {
    /**
     * Private constructor - Bell class has only static methods.
     */
    private Bell() {}
    /*
     * Precomputed tables read from the resource "Bell.data" by initialize().
     */
    private static short[][][] indexesAfterRemove;
    private static byte[][][] blocksBeforeRemove;
    private static short[][][][] indexesAfterInsert;
    
    /**
     * Reads resource "Bell.data" which contains precomputed indexes of Bell numbers
     * after change of the partition to enable speeding up index computation without
     * going back and forth to partition itself.
     * @throws java.io.IOException When an I/O error occurs while reading the resource.
     */
    public static void initialize() throws IOException {
        // Loads only while a table is missing, so later calls do nothing.
        if(indexesAfterRemove==null || blocksBeforeRemove==null || indexesAfterInsert==null) {
            InputStream stream=Bell.class.getResourceAsStream("Bell.data");
            DataInputStream inStream=new DataInputStream(stream);
            // Layout: the three tables in this order, each array preceded by its length as an int,
            // with short or byte entries.
            indexesAfterRemove=new short[inStream.readInt()][][];
            for(int i=0; i<indexesAfterRemove.length; ++i) {
                indexesAfterRemove[i]=new short[inStream.readInt()][];
                for(int j=0; j<indexesAfterRemove[i].length; ++j) {
                    indexesAfterRemove[i][j]=new short[inStream.readInt()];
                    for(int k=0; k<indexesAfterRemove[i][j].length; ++k) {
                        indexesAfterRemove[i][j][k]=inStream.readShort();
                    }
                }
            }
            blocksBeforeRemove=new byte[inStream.readInt()][][];
            for(int i=0; i<blocksBeforeRemove.length; ++i) {
                blocksBeforeRemove[i]=new byte[inStream.readInt()][];
                for(int j=0; j<blocksBeforeRemove[i].length; ++j) {
                    blocksBeforeRemove[i][j]=new byte[inStream.readInt()];
                    inStream.readFully(blocksBeforeRemove[i][j]);
                }
            }
            indexesAfterInsert=new short[inStream.readInt()][][][];
            for(int i=0; i<indexesAfterInsert.length; ++i) {
                indexesAfterInsert[i]=new short[inStream.readInt()][][];
                for(int j=0; j<indexesAfterInsert[i].length; ++j) {
                    indexesAfterInsert[i][j]=new short[inStream.readInt()][];
                    for(int k=0; k<indexesAfterInsert[i][j].length; ++k) {
                        indexesAfterInsert[i][j][k]=new short[inStream.readInt()];
                        for(int l=0; l<indexesAfterInsert[i][j][k].length; ++l) {
                            indexesAfterInsert[i][j][k][l]=inStream.readShort();
                        }
                    }
                }
            }
            inStream.close();
            stream.close();
        }
    }
    
    //Precomputed set of Bell numbers (0<=n<=15) used by the calculation methods
    private static int[] bellNumbers = {1, 1, 2, 5, 15, 52, 203, 877, 4140, 21147, 115975,
											678570, 4213597, 27644437, 190899322, 1382958545};
    
    /**
     * Returns n-th Bell number, number of partitions of n-element set. B(0)=1.
     * @param n Index of the Bell number to be computed.
     * @return n-th Bell number.
     */
    public static int number(int n) {
        // B(16) exceeds the int range, so only n from 0 to 15 is served.
        if(n>=bellNumbers.length) {
            throw new IllegalArgumentException("Value of the Bell number #"+n+" is not in type int range.");
        }
        if(n<0) {
            throw new IllegalArgumentException("n  less then zero.");
        }
        return bellNumbers[n];
    }
    
    private static BigInteger[] bigBellNumbers={BigInteger.ONE, BigInteger.ONE};
    
    private static BigInteger[] bigBellTriangleRow={BigInteger.ONE};
    
    /**
     * Returns n-th Bell number, which is number of partitions of set of size n.
     * @param n Index of the Bell number to be computed.
     * @return n-th Bell number.
     */
    public static BigInteger bigNumber(int n) {
        if(n<0) {
            throw new IllegalArgumentException("n less then zero.");
        }
        // Up to n=15 the int table answers. The BigInteger cache starts from B(0) and B(1) and
        // grows only beyond that.
        if(n>=bellNumbers.length) {
            if(n>=bigBellNumbers.length) {
                int m=bigBellNumbers.length;
                BigInteger[] temp=new BigInteger[n+1];
                System.arraycopy(bigBellNumbers, 0, temp, 0, m);
                bigBellNumbers=temp;
                // Each new Bell triangle row starts with the previous Bell number, and each later
                // entry adds the entry above-left. The last entry is the next Bell number: row
                // {1,2} yields {2,3,5}, so B(3)=5. bigBellTriangleRow always holds the row ending
                // in the last stored Bell number.
                for(int i=m; i<bigBellNumbers.length; ++i) {
                    temp=new BigInteger[i];
                    temp[0]=bigBellNumbers[i-1];
                    for(int j=1; j<i; ++j) {
                        temp[j]=temp[j-1].add(bigBellTriangleRow[j-1]);
                    }
                    bigBellTriangleRow=temp;
                    bigBellNumbers[i]=bigBellTriangleRow[i-1];
                }
            }
            return bigBellNumbers[n];
        } else {
            return new BigInteger(Integer.toString(bellNumbers[n]));
        }
    }
    
    /**
     * Returns all partitions (exported as growth strings) of a set.
     * Returned array's elements represent growth strings of size n.
     * Warning: number of elements of this array grows fast (e.g. for n=14 there are 190899322 elements). This means
     * that for greater values this method may cause Error (out of memory) or be unacceptably slow.
     * @param n Size of the growth string.
     * @return Array containing B(n) growth strings of size n.
     */
    public static int[][] growthStrings(int n) {
        if(n<=0) {
            throw new IllegalArgumentException("n less then zero.");
        }
        if(n>=bellNumbers.length) {
            throw new IllegalArgumentException("Value of the Bell number #"+n+" is not in type int range. There would be to many strings to represent.");
        }
        // A single element has only [0]. The general loop assumes at least two positions and would
        // not stop after it.
        if(n==1) {
            return new int[1][1];
        }
        int result[][]=new int[number(n)][n];
        int a[]=new int[n];
        int b[]=new int[n];
        Arrays.fill(b, 1);
        // b[j] is one more than the largest value in a[0..j-1], i.e. the highest value position j
        // may take, and m is that bound for the last position. Strings come out in lexicographic
        // order, which is the rank order used by growthString and indexOf.
        int m=1;
        int index=0;
        do {
            System.arraycopy(a, 0, result[index++], 0, n);
            
            //generating next string
            if(a[n-1]==m) {
                int j=n-2;
                // Finds the rightmost position before the last that can still be increased.
                // Position 0 always stops the scan because a[0] stays 0 while b[0] is 1.
                while(a[j]==b[j]) {
                    --j;
                }
                // When only position 0 is left, every string has been emitted; for example, n=3
                // stops after 000, 001, 010, 011, 012.
                if(j==0) {
                    break;
                }
                ++a[j];
                // If a[j] reached its bound it opened a new block, so the positions after it may
                // go one higher.
                m=a[j]==b[j] ? b[j]+1 : b[j];
                for(++j; j<n-1; ++j) {
                    a[j]=0;
                    b[j]=m;
                }
                a[n-1]=0;
            } else {
                ++a[n-1];
            }
        } while(true);
        return result;
    }
    
    /**
     * Creates an iterator over all partitions of set of size n.
     * @param n Size of the string.
     * @return An iterator over all partitions of a set of size n.
     */
    public static Iterator growthStringsIterator(int n) {
        if(n<=0) {
            throw new IllegalArgumentException("n less then zero.");
        }
        if(n>=bellNumbers.length) {
            throw new IllegalArgumentException("Value of the Bell number #"+n+" is not in type int range. There would be to many strings to represent.");
        }
        return new Itr(n);
    }
    
    /**
     * Yields the same sequence as growthStrings(n), one string at a time. next holds the string to
     * be returned, and isNext turns false after the last one.
     */
    private static class Itr implements Iterator {
        private int[] next;
        private boolean isNext;
        int[] b;
        int m=1;
        int j;
        int index=0;
        
        public Itr(int n) {
            this.next=new int[n];
            this.isNext=true;
            this.b=new int[n];
            Arrays.fill(this.b, 1);
        }
        
        private void prepareNext() {
            // A one-element set has a single partition, so the iteration ends after [0].
            if(next.length==1) {
                isNext=false;
                return;
            }
            //generating next string
            if(next[next.length-1]==m) {
                j=next.length-2;
                while(next[j]==b[j]) {
                    --j;
                }
                if(j==0) {
                    isNext=false;
                    return;
                }
                ++next[j];
                m=next[j]==b[j] ? b[j]+1 : b[j];
                for(++j; j<next.length-1; ++j) {
                    next[j]=0;
                    b[j]=m;
                }
                next[next.length-1]=0;
            } else {
                ++next[next.length-1];
            }
        }
        
        public boolean hasNext() {
            return isNext;
        }
        
        public Object next() {
            if(isNext) {
                // A copy is returned because prepareNext updates next in place.
                int[] result=new int[next.length];
                System.arraycopy(next, 0, result, 0, next.length);
                prepareNext();
                return result;
            } else {
                throw new NoSuchElementException();
            }
        }
        
        public void remove() {
            throw new UnsupportedOperationException();
        }
    } //class Itr
    
    /**
     * subTreeSize[m][h] is the number of ways to append h more elements to a growth string whose
     * largest value so far is m, i.e. the leaves below a tree node with m+1 open blocks and h
     * levels left. Row 0 is B(h+1), and the rows obey T(m,h) = (m+1)*T(m,h-1) + T(m+1,h-1); for
     * example T(1,2) = 2*3 + 4 = 10. Row m holds 15-m entries, so m+h never exceeds 14 and every
     * entry fits in an int.
     */
    private static int[][] subTreeSize = {
        {1, 2, 5, 15, 52, 203, 877, 4140, 21147, 115975, 678570, 4213597, 27644437, 190899322, 1382958545},
        {1, 3, 10, 37, 151, 674, 3263, 17007, 94828, 562595, 3535027, 23430840, 163254885, 1192059223},
        {1, 4, 17, 77, 372, 1915, 10481, 60814, 372939, 2409837, 16360786, 116393205, 865549453},
        {1, 5, 26, 141, 799, 4736, 29371, 190497, 1291020, 9131275, 67310847, 516369838},
        {1, 6, 37, 235, 1540, 10427, 73013, 529032, 3967195, 30785747, 247126450},
        {1, 7, 50, 365, 2727, 20878, 163967, 1322035, 10949772, 93197715},
        {1, 8, 65, 537, 4516, 38699, 338233, 3017562, 27499083},
        {1, 9, 82, 757, 7087, 67340, 649931, 6376149},
        {1, 10, 101, 1031, 10644, 111211, 1176701},
        {1, 11, 122, 1365, 15415, 175802},
        {1, 12, 145, 1765, 21652},
        {1, 13, 170, 2237},
        {1, 14, 197},
        {1, 15},
        {1}
    };
    
    /**
     * Creates growth string corresponding to a partition of a set, which number in sequence of all partitions is given.
     * @param i Number (index/rank) of the partition (assuming proper ordering).
     * @param n Size of the resulting growth string.
     * @return Growth string of size n corresponding to i-th partition.
     */
    public static int[] growthString(int i, int n) {
        if(n<=0) {
            throw new IllegalArgumentException("n less then zero.");
        }
        if(i<0 || i>=number(n)) {
            throw new IllegalArgumentException(i+" is not a correct partition number.");
        }
        int result[] = new int[n];
        int rem=i;
        int div;
        int max=1;
        int newMax;
        
        // Worked example for n=3, i=4. At j=1, S=2 and div=2>1, so the value is 1, rem=2 and
        // max=2. At j=0, S=1 and div=2==max, so the value is 2. The result is [0,1,2], the last of
        // 000, 001, 010, 011, 012.
        for(int j=n-2; j>=0; --j) {
            // Children 0..max-1 of the current node each have subTreeSize[max-1][j] leaves, while
            // child max, which opens a new block, has the larger subTreeSize[max][j]. A quotient
            // of max or more therefore always selects child max. Here max counts the blocks used
            // so far, not the largest value.
            div=rem/subTreeSize[max-1][j];
            rem=rem%subTreeSize[max-1][j];
            if(div>max) {
                result[n-j-1]=max;
                // Re-bases rem to the start of child max. The new rem is index - max*S, which
                // equals (div-max)*S + rem%S.
                rem=rem+subTreeSize[max-1][j]*(div-max);
                ++max;
            } else {
                result[n-j-1]=div;
                // When div equals max a new block was opened, so ++max both increments max and
                // assigns it. Otherwise max is unchanged.
                newMax=max>div ? max : ++max;
                max=newMax;
            }
        }
        
        return result;
    }
    
    /**
     * Computes rank (index) of a partition of set represented by the growth string.
     * @param string Growth string of a size smaller than 16.
     * @return Number of the partition represented by the argument (assuming proper order of partitions).
     */
    public static int indexOf(int[] string) {
        // Lengths up to 15 keep the rank within int and all lookups inside subTreeSize. An empty
        // array fails at string[0].
        if(string.length>=bellNumbers.length) {
            throw new IllegalArgumentException("String too long.");
        }
        if(string[0]!=0) {
            throw new IllegalArgumentException("Not a proper growth string.");
        }
        
        int result=0;
        int max=0;
        for(int i=1; i<string.length; ++i) {
            // Every earlier sibling has a value of at most max, so each one contributes
            // subTreeSize[max][remaining] leaves. For example, [0,1,2] gives 2*1 + 1*2 = 4.
            result+=subTreeSize[max][string.length-i-1]*string[i];
            // A value may exceed the running max by at most one; a larger jump is rejected.
            // Negative values are not checked here.
            if(max==string[i]-1) {
                ++max;
            } else if(max<string[i]) {
                throw new IllegalArgumentException("Not a proper growth string.");
            }
        }
        
        return result;
    }
    
    private static ArrayList<ArrayList<BigInteger>> bigSubTreeSizes=new ArrayList<ArrayList<BigInteger>>();
    
    //Lazily extends the table of subtree sizes; negative arguments are rejected
    private static BigInteger bigSubTreeSize(int maxNode, int height) {
        if(maxNode<0 || height<0) {
            throw new IllegalArgumentException("Wrong arguments.");
        }
        // Entries are filled by anti-diagonals. After step i every entry with maxNode+height == i
        // exists, and row m holds exactly i-m+1 values, so each add() lands at its height.
        if(maxNode+height>=bigSubTreeSizes.size()) {
            int size=maxNode+height;
            for(int i=bigSubTreeSizes.size(); i<=size; ++i) {
                bigSubTreeSizes.add(new ArrayList<BigInteger>());
                bigSubTreeSizes.get(i).add(BigInteger.ONE);
                if(i>0) {
                    // T(i-1,1) = i+1, because with i blocks open the single next element may join
                    // any of them or start a new one.
                    bigSubTreeSizes.get(i-1).add(new BigInteger(String.valueOf(i+1)));
                }
                // The descending j order is required. Entry (j-1, i-j+1) needs (j, i-j) from the
                // same diagonal, which was appended by the previous iteration or by the i-1 row
                // step above. This uses T(j-1,h) = j*T(j-1,h-1) + T(j,h-1).
                for(int j=i-1; j>0; --j) {
                    bigSubTreeSizes.get(j-1).add(bigSubTreeSizes.get(j).get(i-j).add(bigSubTreeSizes.get(j-1).get(i-j).multiply(new BigInteger(String.valueOf(j)))));
                }
            }
        }
        return bigSubTreeSizes.get(maxNode).get(height);
    }
    
    /**
     * Creates growth string corresponding to a partition of a set, which number in sequence of all partitions is given.
     * @param i Number (index/rank) of the partition (assuming proper ordering).
     * @param n Size of the resulting growth string.
     * @return Growth string of size n corresponding to i-th partition.
     * @throws IllegalArgumentException if argument i is not from range [0, .., bigNumber(n)-1]
     */
    public static int[] bigGrowthString(BigInteger i, int n) {
        // Uses the int path only when n is below 16 and i fits in an int. A larger i with small n
        // reaches the range check below and is rejected, since B(15) is below Integer.MAX_VALUE.
        if(n<bellNumbers.length && i.compareTo(new BigInteger(Integer.toString(Integer.MAX_VALUE)))<=0) {
            return growthString(i.intValue(), n);
        }
        
        if(n<=0) {
            throw new IllegalArgumentException("n less or equal zero.");
        }
        if(i.compareTo(BigInteger.ZERO)<0 || i.compareTo(bigNumber(n))>=0) {
            throw new IllegalArgumentException(i+" is not a correct partition number.");
        }
        
        int result[] = new int[n];
        BigInteger[] divAndRem=new BigInteger[2];
        int div;
        int max=1;
        int newMax;
        divAndRem[1]=i;
        
        for(int j=n-2; j>=0; --j) {
            divAndRem=divAndRem[1].divideAndRemainder(bigSubTreeSize(max-1, j));
            div=divAndRem[0].intValue();
            if(div>max) {
                result[n-j-1]=max;
                divAndRem[1]=divAndRem[1].add(bigSubTreeSize(max-1, j).multiply(new BigInteger(String.valueOf(div-max))));
                ++max;
            } else {
                result[n-j-1]=divAndRem[0].intValue();
                newMax=max>div ? max : ++max;
                max=newMax;
            }
        }
        
        return result;
    }
    
    /**
     * Computes rank (index) of a partition of a set represented by the growth string.
     * @param string Growth string of an arbitrary size.
     * @return Number of the partition represented by the argument (assuming proper order of partitions).
     */
    public static BigInteger bigIndexOf(int[] string) {
        if(string.length<bellNumbers.length) {
            return new BigInteger(Integer.toString(indexOf(string)));
        }
        
        if(string[0]!=0) {
            throw new IllegalArgumentException("Not a proper growth string.");
        }
        BigInteger result=BigInteger.ZERO;
        int max=0;
        for(int i=1; i<string.length; ++i) {
            result=result.add(bigSubTreeSize(max, string.length-i-1).multiply(new BigInteger(String.valueOf(string[i]))));
            if(max==string[i]-1) {
                ++max;
            } else if(max<string[i]) {
                throw new IllegalArgumentException("Not a proper growth string.");
            }
        }
        
        return result;
    }
    
    /**
     * Computes index of a partition after removing the element from the set.
     * If array indexesAfterRemove has been correctly initialized (by
     * invocation of initialize() method implicitly or
     * explicitly) only for length not smaller than indexesAfterRemove.length+2
     * index array is computed and takes time O(length). For smaller length
     * it is much more faster.
     * @param index index of the Bell string.
     * @param length length of the Bell string.
     * @param toRemove position of the element to be removed.
     * @return index of a new partition after removing an element.
     */
    public static int indexAfterRemove(int index, int length, int toRemove) {
        if(length<2) {
            throw new IllegalArgumentException("Wrong size of the partition.");
        }
        if(toRemove>length-1 || toRemove<0) {
            throw new IllegalArgumentException("Wrong index of element to be removed."+toRemove+" "+length);
        }
        if(index<0 || index>=number(length)) {
            throw new IllegalArgumentException("Wrong index of the partition.");
        }
        if(indexesAfterRemove==null) {
            try {
                initialize();
            } catch(IOException e) {
                throw new Error("Resource \"org.example.Bell.data\" not available!");
            }
        }
        // The table's first index is length-2, so it covers lengths 2 to
        // indexesAfterRemove.length+1. Longer strings are decoded below.
        if(length<indexesAfterRemove.length+2) {
            return indexesAfterRemove[length-2][index][toRemove];
        } else { //different path which is invoked only for lengths not covered by the precomputed table.
            int result[] = new int[length-1];
            int rem=index;
            int div;
            int max=1;
            int newMax;
            int current;
            int difference;
            // old2new maps an original block number to its number in the shortened string, with -1
            // meaning not yet seen. Numbers are handed out in order of first appearance, so the
            // result is again a growth string.
            int[] old2new=new int[length];
            
            if(toRemove>0) { // if toRemove==0 the removed element is the first one (always 0),
                // so there is nothing to decode before it and max stays 1.
                Arrays.fill(old2new, 1, length, -1);
                // difference is the number of positions after toRemove. The loop decodes positions
                // 1..toRemove-1, which keep their values, and old2new[0] stays 0.
                difference=length-toRemove-1;
                for(int j=length-2; j>difference; --j) {
                    div=rem/subTreeSize[max-1][j];
                    rem=rem%subTreeSize[max-1][j];
                    if(div>max) {
                        result[length-j-1]=max;
                        old2new[max]=max;
                        rem=rem+subTreeSize[max-1][j]*(div-max);
                        ++max;
                    } else {
                        result[length-j-1]=div;
                        old2new[div]=div;
                        newMax=max>div ? max : ++max;
                        max=newMax;
                    }
                }
                
                // current is the next free block number, since the kept prefix used blocks
                // 0..max-1.
                current=max;
                // The removed position is decoded only to advance rem and max; its value is not
                // stored.
                div=rem/subTreeSize[max-1][difference];
                rem=rem%subTreeSize[max-1][difference];
                if(div>max) {
                    rem=rem+subTreeSize[max-1][difference]*(div-max);
                    ++max;
                } else {
                    newMax=max>div ? max : ++max;
                    max=newMax;
                }
            } else {
                // With toRemove 0 nothing keeps its number, so numbering restarts at 0 for the
                // element that is now first.
                current=0;
                Arrays.fill(old2new, -1);
            }
            // Decodes positions toRemove+1..length-1 into result[position-1], renumbering through
            // old2new. For example, [0,1,0,2] with toRemove=1 yields [0,0,1].
            difference=length-toRemove-2;
            for(int j=difference; j>=0; --j) {
                div=rem/subTreeSize[max-1][j];
                rem=rem%subTreeSize[max-1][j];
                if(div>max) {
                    if(old2new[max]==-1) {
                        old2new[max]=current;
                        result[length-j-2]=current++;
                    } else {
                        result[length-j-2]=old2new[max];
                    }
                    rem=rem+subTreeSize[max-1][j]*(div-max);
                    ++max;
                } else {
                    if(old2new[div]==-1) {
                        old2new[div]=current;
                        result[length-j-2]=current++;
                    } else {
                        result[length-j-2]=old2new[div];
                    }
                    newMax=max>div ? max : ++max;
                    max=newMax;
                }
            }
            return indexOf(result);
        }
    }
    
    /**
     * Computes index of a partition after removing the element from the set.
     * If arrays indexesAfterRemove and blocksBeforeRemove have been correctly initialized (by
     * invocation of initialize() method implicitly or
     * explicitly) only for length not smaller than indexesAfterRemove.length+2
     * index array is computed and takes time O(length). For smaller length
     * it is much more faster.
     * @param index index of the Bell string.
     * @param length length of the Bell string.
     * @param toRemove position of the element to be removed.
     * @return index of a new partition after removing an element.
     */
    public static int[] indexAndDataAfterRemove(int index, int length, int toRemove) {
        if(length<2) {
            throw new IllegalArgumentException("Wrong size of the partition.");
        }
        if(toRemove>length-1 || toRemove<0) {
            throw new IllegalArgumentException("Wrong index of element to be removed ("+toRemove+" from "+length+").");
        }
        if(index<0 || index>=number(length)) {
            throw new IllegalArgumentException("Wrong index of the partition.");
        }
        if(indexesAfterRemove==null || blocksBeforeRemove==null) {
            try {
                initialize();
            } catch(IOException e) {
                throw new Error("Resource \"org.example.Bell.data\" not available!");
            }
        }
        if(length<indexesAfterRemove.length+2) {
            int result[]=new int[2];
            result[0]=indexesAfterRemove[length-2][index][toRemove];
            result[1]=blocksBeforeRemove[length-2][index][toRemove];
            return result;
        } else { //different path which is invoked only for lengths not covered by the precomputed table.
            // The full original string is kept so the removed element's block can be inspected
            // afterwards; oldString[0] stays 0.
            int oldString[] = new int[length];
            int newString[] = new int[length-1];
            int rem=index;
            int div;
            int max=1;
            int newMax;
            int current;
            int i;
            int difference;
            int[] old2new=new int[length];
            
            if(toRemove>0) { // if toRemove==0 the removed element is the first one (always 0),
                // so there is nothing to decode before it and max stays 1.
                Arrays.fill(old2new, 1, length, -1);
                difference=length-toRemove-1;
                for(int j=length-2; j>difference; --j) {
                    div=rem/subTreeSize[max-1][j];
                    rem=rem%subTreeSize[max-1][j];
                    if(div>max) {
                        oldString[length-j-1]=max;
                        newString[length-j-1]=max;
                        old2new[max]=max;
                        rem=rem+subTreeSize[max-1][j]*(div-max);
                        ++max;
                    } else {
                        oldString[length-j-1]=div;
                        newString[length-j-1]=div;
                        old2new[div]=div;
                        newMax=max>div ? max : ++max;
                        max=newMax;
                    }
                }
                
                current=max;
                div=rem/subTreeSize[max-1][difference];
                rem=rem%subTreeSize[max-1][difference];
                if(div>max) {
                    oldString[toRemove]=max;
                    rem=rem+subTreeSize[max-1][difference]*(div-max);
                    ++max;
                } else {
                    oldString[toRemove]=div;
                    newMax=max>div ? max : ++max;
                    max=newMax;
                }
            } else {
                current=0;
                Arrays.fill(old2new, -1);
            }
            difference=length-toRemove-2;
            for(int j=difference; j>=0; --j) {
                div=rem/subTreeSize[max-1][j];
                rem=rem%subTreeSize[max-1][j];
                if(div>max) {
                    if(old2new[max]==-1) {
                        old2new[max]=current;
                        newString[length-j-2]=current++;
                    } else {
                        newString[length-j-2]=old2new[max];
                    }
                    oldString[length-j-1]=max;
                    rem=rem+subTreeSize[max-1][j]*(div-max);
                    ++max;
                } else {
                    if(old2new[div]==-1) {
                        old2new[div]=current;
                        newString[length-j-2]=current++;
                    } else {
                        newString[length-j-2]=old2new[div];
                    }
                    oldString[length-j-1]=div;
                    newMax=max>div ? max : ++max;
                    max=newMax;
                }
            }
            int result[]=new int[2];
            result[0]=indexOf(newString);
            int nrPartitions=0;
            // result[1] is -1 when another element shares the removed element's block. Otherwise
            // it is the largest block number in the original string. The loop may stop early, but
            // then nrPartitions is not used.
            for(i=0; i<oldString.length; ++i) {
                if(oldString[i]==oldString[toRemove] && i!=toRemove) {
                    result[1]=-1;
                    break;
                }
                nrPartitions=nrPartitions<oldString[i]? oldString[i] : nrPartitions;
            }
            if(result[1]!=-1) {
                result[1]=nrPartitions;
            }
            return result;
        }
    }
    
    /**
     * Renumbers the blocks of the string in order of their first appearance, e.g. [7,4,7] becomes [0,1,0].
     * @param string String to be normalized.
     */
    public static void normalizeString(int[] string) {
        int max=0;
        for(int i=0; i<string.length; ++i) {
            if(string[i]<0) {
                throw new IllegalArgumentException("Not a proper growth string.");
            }
            max=max>string[i] ? max : string[i];
        }
        // old2new is sized by the largest value. An empty array is left unchanged.
        int old2new[]=new int[max+1];
        Arrays.fill(old2new, -1);
        int current=0;
        for(int i=0; i<string.length; ++i) {
            if(old2new[string[i]]==-1) {
                old2new[string[i]]=current;
                string[i]=current++;
            } else {
                string[i]=old2new[string[i]];
            }
        }
    }
    
    /**
     * Computes index of a partition after removing the element from the set.
     * If array indexesAfterRemove has been correctly initialized (by
     * invocation of initialize() method implicitly or
     * explicitly) only for length not smaller than indexesAfterRemove.length+2
     * index array is computed and takes time O(length). For smaller length
     * it is much more faster.
     * @param index index of the partition.
     * @param length length of the partition.
     * @param toRemove position of the element to be removed.
     * @return index of a new partition after removing an element.
     */
    public static BigInteger bigIndexAfterRemove(BigInteger index, int length, int toRemove) {
        // Length below 16 with a rank that fits in an int goes through the int version. Otherwise
        // the string is decoded, the element cut out, and the rest renumbered and ranked again.
        if(length<bellNumbers.length && index.compareTo(new BigInteger(Integer.toString(Integer.MAX_VALUE)))<=0) {
            return new BigInteger(Integer.toString(indexAfterRemove(index.intValue(), length, toRemove)));
        }
        
        if(length==1) {
            throw new IllegalArgumentException("Can not compute index of empty string.");
        }
        if(toRemove>length-1 || toRemove<0) {
            throw new IllegalArgumentException("Wrong index of element to be removed.");
        }
        if(index.compareTo(BigInteger.ZERO)<0 || index.compareTo(bigNumber(length))>=0) {
            throw new IllegalArgumentException("Wrong index of the string.");
        }
        
        int[] string=bigGrowthString(index, length);
        int[] removed=new int[string.length-1];
        System.arraycopy(string, 0, removed, 0, toRemove);
        System.arraycopy(string, toRemove+1, removed, toRemove, string.length-toRemove-1);
        normalizeString(removed);
        return bigIndexOf(removed);
    }
    
    /**
     * Computes index of a partition after removing the element from the set. It also
     * says which of the remaining partitions has grown.
     * If arrays indexesAfterRemove and blocksBeforeRemove have been correctly initialized (by
     * invocation of initialize() method implicitly or
     * explicitly) only for length not smaller than indexesAfterRemove.length+2
     * index array is computed and takes time O(length). For smaller length
     * it is much more faster.
     * @param index index of the partition.
     * @param length length of the partition.
     * @param toRemove position of the element to be removed.
     * @return array of size 2: index and number of partition which grows.
     */
    public static BigInteger[] bigIndexAndDataAfterRemove(BigInteger index, int length, int toRemove) {
        if(length<bellNumbers.length && index.compareTo(new BigInteger(Integer.toString(Integer.MAX_VALUE)))<=0) {
            int[] data=indexAndDataAfterRemove(index.intValue(), length, toRemove);
            BigInteger[] result=new BigInteger[2];
            result[0]=new BigInteger(Integer.toString(data[0]));
            result[1]=new BigInteger(Integer.toString(data[1]));
            return result;
        }
        
        if(length==1) {
            throw new IllegalArgumentException("Can not compute index of empty string.");
        }
        if(toRemove>length-1 || toRemove<0) {
            throw new IllegalArgumentException("Wrong index of element to be removed.");
        }
        if(index.compareTo(BigInteger.ZERO)<0 || index.compareTo(bigNumber(length))>=0) {
            throw new IllegalArgumentException("Wrong index of the string.");
        }
        
        BigInteger result[]=new BigInteger[2];
        int[] string=bigGrowthString(index, length);
        // max is only used when the loop does not break, i.e. when the removed element was alone
        // in its block.
        int max=0;
        for(int i=0; i<string.length; ++i) {
            if(string[i]==string[toRemove] && i!=toRemove) {
                result[1]=BigInteger.ONE.negate();
                break;
            }
            max=max<string[i] ? string[i] : max;
        }
        if(result[1]==null) {
            result[1]=new BigInteger(String.valueOf(max));
        }
        int[] removed=new int[string.length-1];
        System.arraycopy(string, 0, removed, 0, toRemove);
        System.arraycopy(string, toRemove+1, removed, toRemove, string.length-toRemove-1);
        normalizeString(removed);
        result[0]=bigIndexOf(removed);
        
        return result;
    }
    
    /**
     * For partition it computes indexes after insertion of an additional element into the set (partition).
     * @param index Index of the set partition in the sequence of set partitions of length length.
     * @param insertionIndex Index of the new element in the set
     * @param length Length of the partition (equal to the number of elements in the set).
     * @return All indexes of partitions after insertion (index may appear twice).
     * @throws IllegalArgumentException When index or insertionIndex is outside allowable range.
     */
    public static int[] indexesAfterInsert(int index, int length, int insertionIndex) {
        if(insertionIndex<=length && insertionIndex>=0) {
            if(index<0 || index>=number(length)) {
                throw new IllegalArgumentException("Wrong index of the string.");
            }
            if(length>=bellNumbers.length-1) {
                throw new IllegalArgumentException("Value of the Bell number #"+(length+1)+" is not in type int range.");
            }
            if(indexesAfterInsert==null) {
                try {
                    initialize();
                } catch(IOException e) {
                    throw new Error("Resource \"org.example.Bell.data\" not available!");
                }
            }
            // Unlike the removal table, this table is indexed directly by length.
            if(length<indexesAfterInsert.length) {
                int[] result=new int[indexesAfterInsert[length][index][insertionIndex].length];
                for(int i=0; i<indexesAfterInsert[length][index][insertionIndex].length; ++i) {
                    result[i]=indexesAfterInsert[length][index][insertionIndex][i];
                }
                return result;
            } else {
                int string[]=growthString(index, length);
                int[] result;
                int element;
                if(insertionIndex==0) {
                    int max=0;
                    for(int i=1; i<length; ++i) {
                        if(max<string[i]) {
                            ++max;
                        }
                    }
                    // There is one result per existing block (values 0..max) the new element may
                    // join, plus one for a new block of its own. For example, [0,1] with insertion
                    // at 0 gives ranks 1, 2 and 4 for [0,0,1], [0,1,0] and [0,1,2].
                    result=new int[max+2];
                    int current;
                    int[] old2new;
                    int tempMax;
                    for(int i=0; i<result.length; ++i) {
                        tempMax=0;
                        old2new=new int[result.length];
                        Arrays.fill(old2new, 0, result.length, -1);
                        // The new element becomes position 0 with block 0 and takes over old block
                        // i; other old blocks get 1, 2, ... in order of first appearance. For i =
                        // max+1 no old element maps to it, so the new element stays alone.
                        old2new[i]=0;
                        current=1;
                        for(int j=insertionIndex; j<length; ++j) {
                            element=string[j];
                            if(old2new[element]==-1) {
                                old2new[element]=current;
                                element=current++;
                            } else {
                                element=old2new[element];
                            }
                            // Position j of the old string is position j+1 of the new one, which
                            // leaves length-j-1 positions after it.
                            result[i]+=subTreeSize[tempMax][length-j-1]*element;
                            if(tempMax<element) {
                                ++tempMax;
                            }
                        }
                    }
                } else {
                    int maxBefore=0;
                    int sumBefore=0;
                    for(int i=1; i<insertionIndex; ++i) {
                        // In the string of length+1, position i is followed by length-i positions.
                        sumBefore+=subTreeSize[maxBefore][length-i]*string[i];
                        if(maxBefore<string[i]) {
                            ++maxBefore;
                        }
                    }
                    int max=maxBefore;
                    int sumAfter=0;
                    // sumAfter ranks the old suffix shifted one place right, with the prefix max
                    // taken as maxBefore. This holds when the new element joins a block already
                    // present in the prefix.
                    for(int i=insertionIndex; i<length; ++i) {
                        sumAfter+=subTreeSize[max][length-i-1]*string[i];
                        if(max<string[i]) {
                            ++max;
                        }
                    }
                    result=new int[max+2];
                    int current;
                    int[] old2new;
                    int tempMax;
                    // This local shadows the field, hence Bell.subTreeSize below.
                    int subTreeSize=Bell.subTreeSize[maxBefore][length-insertionIndex];
                    for(int i=0; i<=maxBefore; ++i) {
                        // Joining prefix block i keeps every later value and the running max, so
                        // only the inserted position's term, subTreeSize*i, differs.
                        result[i]=sumBefore+subTreeSize*i+sumAfter;
                    }
                    ++maxBefore;
                    // For the remaining choices the inserted position takes the new value
                    // maxBefore (after the increment). They therefore share this prefix sum and
                    // differ only in their renumbered suffix.
                    Arrays.fill(result, maxBefore, result.length, sumBefore+Bell.subTreeSize[maxBefore-1][length-insertionIndex]*maxBefore);
                    for(int i=maxBefore; i<result.length; ++i) {
                        tempMax=maxBefore;
                        old2new=new int[result.length];
                        // Blocks below maxBefore occur in the prefix and keep their numbers. Only
                        // blocks first seen after the insertion point are renumbered, starting
                        // with old block i, which merges with the new element.
                        Arrays.fill(old2new, maxBefore, result.length, -1);
                        old2new[i]=maxBefore;
                        current=maxBefore+1;
                        for(int j=insertionIndex; j<length; ++j) {
                            element=string[j];
                            if(element>=maxBefore) {
                                if(old2new[element]==-1) {
                                    old2new[element]=current;
                                    element=current++;
                                } else {
                                    element=old2new[element];
                                }
                            }
                            result[i]+=Bell.subTreeSize[tempMax][length-j-1]*element;
                            if(tempMax<element) {
                                ++tempMax;
                            }
                        }
                    }
                }
                return result;
            }
        } else {
            throw new IllegalArgumentException("Wrong index of element to be inserted.");
        }
    }
    
    /**
     * For partition it computes indexes after insertion of an additional element into the set (partition).
     * @param index Index of the set partition in the sequence of set partitions of length length.
     * @param insertionIndex Index of the new element in the set
     * @param length Length of the partition (equal to the number of elements in the set).
     * @return All indexes of partitions after insertion (index may appear twice).
     * @throws IllegalArgumentException When index or insertionIndex is outside allowable range.
     */
    public static BigInteger[] bigIndexesAfterInsert(BigInteger index, int length, int insertionIndex) {
        // The bound is one lower than elsewhere because the result has length+1 elements, which
        // must stay below 16 for int ranks.
        if(length<bellNumbers.length-1 && index.compareTo(new BigInteger(Integer.toString(Integer.MAX_VALUE)))<=0) {
            int[] data=indexesAfterInsert(index.intValue(), length, insertionIndex);
            BigInteger[] result=new BigInteger[data.length];
            for(int i=0; i<result.length; ++i) {
                result[i]=new BigInteger(Integer.toString(data[i]));
            }
            return result;
        }
        
        if(insertionIndex>length || insertionIndex<0) {
            throw new IllegalArgumentException("Wrong index of element to be inserted.");
        }
        if(index.compareTo(BigInteger.ZERO)<0 || index.compareTo(bigNumber(length))>=0) {
            throw new IllegalArgumentException("Wrong index of the string.");
        }
        
        // A one-element set has a single partition, rank 0.
        if(length==0) {
            BigInteger[] result=new BigInteger[1];
            result[0]=BigInteger.ZERO;
            return result;
        }
        int string[]=bigGrowthString(index, length);
        int max=0;
        for(int i=0; i<string.length; ++i) {
            max=max<string[i] ? string[i] : max;
        }
        int[] inserted=new int[string.length+1];
        System.arraycopy(string, 0, inserted, 0, insertionIndex);
        System.arraycopy(string, insertionIndex, inserted, insertionIndex+1, string.length-insertionIndex);
        // There is one entry per existing block the new element may join, plus one for a new
        // block.
        BigInteger result[]=new BigInteger[max+2];
        for(int i=0; i<=max+1; ++i) {
            inserted[insertionIndex]=i;
            normalizeString(inserted);
            result[i]=bigIndexOf(inserted);
        }
        
        return result;
    }
}
