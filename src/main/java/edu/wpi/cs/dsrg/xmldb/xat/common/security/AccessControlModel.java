/*
 * Holds one access-control model entry: an integer kind code matching the four constants, a value
 * string and a source string. Getters and setters expose each field. Two switch methods turn the
 * code into text, and toString uses one of them to print all three fields on separate lines.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.security;

import java.io.Serializable;

/**
 * Stores the CAMs and PAMs
 * <p/>
 */
public class AccessControlModel implements Serializable {
    // fields to distinguish access control models
    public static final int DAC_MODEL = 1; // discretionary access control
    public static final int MAC_MODEL = 2; // mandatory access control
    public static final int FLAT_RBAC_MODEL = 3; // flat role-based access control
    public static final int FLAT_PBAC_MODEL = 4; // flat privilege-based access control
    protected int type;
    public String value;
    protected String source;

    public AccessControlModel(int type, String value, String source) {
        // These defaults are replaced straight away below, so a null argument still leaves its
        // field null.
        this.type = 0;
        this.value = "";
        this.source = "";

        this.type = type;
        this.value = value;
        this.source = source;
    }

    public int getACMType() {
        return type;
    }

    public String getACMTypeString() {
        String typeString = "";
        // Codes outside 1 to 4 match no case, so the result stays the empty string; for example,
        // type 3 gives "frbac".
        switch (type) {
            case 1:
                typeString = "dac";
                break;
            case 2:
                typeString = "mac";
                break;
            case 3:
                typeString = "frbac";
                break;
            case 4:
                typeString = "fpbac";
                break;
        }
        return typeString;
    }

    /**
     * No range check is made, so any int is stored and the text conversions then return the empty
     * string for it.
     */
    public void setACMType(int type) {
        this.type = type;
    }

    public String getACMValue() {
        return value;
    }

    public void setACMValue(String value) {
        this.value = value;
    }

    public String getACMSource() {
        return source;
    }

    public void setACMSource(String source) {
        this.source = source;
    }

    //get the access control model type information
    public String GetTypeString(int type) {
        // This uses the argument rather than the field and returns the constant's name, for
        // example 4 gives "FLAT_PBAC_MODEL"; other codes give the empty string.
        String strType = "";
        switch (type) {
            case 1:
                strType = "DAC_MODEL";
                break;
            case 2:
                strType = "MAC_MODEL";
                break;
            case 3:
                strType = "FLAT_RBAC_MODEL";
                break;
            case 4:
                strType = "FLAT_PBAC_MODEL";
                break;
        }
        return strType;
    }

    public String toString() {
        StringBuilder result = new StringBuilder();
        // The platform separator also leads the output, so the header starts on a fresh line.
        final String NEW_LINE = System.getProperty("line.separator");
        result.append(NEW_LINE + "AccessControlModel:" + NEW_LINE);
        result.append("type (int): " + type + NEW_LINE);
        result.append("type (string): " + GetTypeString(type) + NEW_LINE);
        result.append("value: " + value + NEW_LINE);
        result.append("source: " + source + NEW_LINE);
        return result.toString();
    }

} // class AccessControlModel
