/*
 * Splits a record on the delimiter characters, but rejoins with single spaces any field that opens
 * with a double quote and does not close with one.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.streamgenerators.server;

import java.util.StringTokenizer;

class MyTokenizer {
   StringTokenizer st = null;

   public MyTokenizer(String record, String attrDelimeter) {
      st = new StringTokenizer(record,attrDelimeter);
   }

   public boolean hasMoreTokens() {
      return st.hasMoreTokens();
   }

   public String nextToken() {
      String token="";
      String newToken=st.nextToken();
      // With a space delimiter, "New York" 5 gives "New York" and then 5; if the fields run out
      // before a closing quote, the partial text is returned.
      if((newToken.charAt(0)=='\"') && (newToken.charAt(newToken.length()-1)!='\"')) {
         while(true){
            try {
               token=st.nextToken();
               newToken+=" "+token;
               if(token.endsWith("\"")) {
                  return newToken;
               }
            } catch(Exception ex) {
               System.out.println(ex.getMessage());
               return newToken;
            }
         }
      }
      return newToken;
   }
}
