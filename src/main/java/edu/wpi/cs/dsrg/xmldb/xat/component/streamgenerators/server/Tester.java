/*
 * Manual driver for timing and parsing experiments. The constructor builds a two-interval
 * exponential generator and loops forever, busy-waiting until each drawn arrival time and printing
 * it. main parses a sample date with a pattern, then tokenizes a sample log line and prints each
 * token by its type.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Tester {

    //----------------------------------------------------------------------
    public Tester() {
        ArrayList al = new ArrayList();
        
        // Each entry is {start, mean}: from time 0 the mean gap is 2000 ms, and the second entry
        // switches it to 500 ms from 10000 ms on.
        double[] arrIntervals = new double[2];
        arrIntervals[0] = 0;
        arrIntervals[1] = 2000;        
        al.add(arrIntervals);
        
        arrIntervals = new double[2];
        arrIntervals[0] = 10000;
        arrIntervals[1] = 500;
        al.add(arrIntervals);       
        long startTime = -1, globalTime = -1;
        startTime = System.currentTimeMillis();
        RandomGenerator rg = new ExponentialRandomGenerator(al, 1);
        while(true) {            
            globalTime = System.currentTimeMillis() - startTime;
            // The next arrival is a drawn delay added to elapsed time; for example, 1200 elapsed
            // plus a draw of 1830.4 gives 3030.
            long nextTime = (long)rg.generateRandom(globalTime) + globalTime;
            System.out.println("Next tuple time = "+nextTime);
            // Polls the clock with no sleep, keeping a CPU busy until the arrival time.
            while(globalTime < nextTime) {                
                globalTime = System.currentTimeMillis() - startTime;
            }
            System.out.println("Output a tuple :"+(System.currentTimeMillis() - startTime));            
        }
    }
    //----------------------------------------------------------------------
    public static void main(String [] args) {
        // The leading space in the pattern matches the sample's leading space. parse stops after
        // the year, so the trailing space is left unread.
        SimpleDateFormat formatter = new SimpleDateFormat(" EEE MMM dd HH-mm-ss yyyy");
        String something = " Tue Aug 22 00-00-00 1995 ";
        
        try {
            Date oldDate = formatter.parse(something);            
            @SuppressWarnings("unused")
			long oldMillis = oldDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
                        
        String newString = new String("203.0.113.172 [29:23:53:25] \"GET /Software.html HTTP/1.0\" 200 1497");        
        StringReader rd = new StringReader(newString);
        StreamTokenizer st = new StreamTokenizer(rd);        
        //Let's first set the Ordinary char.
        st.wordChars(0, 255);
        try {
            // This first token is read but never printed, because the loop reads again before its
            // switch; output starts with the second token.
            int token = st.nextToken(); //Find the first token in a line.
            String word;   
            while (token != StreamTokenizer.TT_EOF) {                                
                token = st.nextToken();
                
                switch(token) {                
                case StreamTokenizer.TT_WORD: 
                    word = st.sval;
                    System.out.println(" The Word is "+word);  
                    break;
                case '"':
                    String dquoteVal = st.sval;
                    System.out.println("The token is "+dquoteVal);
                    break;
                case '\'':
                    String squoteVal = st.sval;
                    System.out.println("The single quote "+squoteVal);
                    break;
                case '\n':
                // TT_EOF reaches the switch once, on the last read, and the while test then ends
                // the loop.
                case StreamTokenizer.TT_EOF:
                    break;
                default:
                    char ch = (char)st.ttype;
                    System.out.println("The char is "+ch);
                    break;
                }
            }
            rd.close();
        }
        catch(IOException e) {
            e.printStackTrace();
        }
    }
    //----------------------------------------------------------------------
}
