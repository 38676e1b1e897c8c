package edu.wpi.cs.dsrg.xmldb.xat.raindrop.utils;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLNodeManipulator {

  /**
   * Extracts the sting presentation from an XML Element
   * including all of its children.
   */
  public static String getStringValue(Node node) {

    String resultString = "";

    String sNodeTest = "#text";
    String sNodeName;

    NodeList nlList = node.getChildNodes();

    // Builds the string depth-first: "#text" children add their value in document order and any
    // other child is recursed into. The node's own value is never read, so CDATA sections, which
    // have no children, add nothing.
    for (int j = 0; j < nlList.getLength(); j++) {
      sNodeName = nlList.item(j).getNodeName();
      if (sNodeTest.equals(sNodeName)) {
        resultString += nlList.item(j).getNodeValue();
      }
      else {
        resultString +=
          getStringValue(nlList.item(j));
      }
    }

    return resultString;
  }

}
