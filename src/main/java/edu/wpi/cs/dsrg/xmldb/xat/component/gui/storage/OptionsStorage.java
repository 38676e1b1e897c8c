/*
 * Keeps option objects under string keys in one map; setting a key again replaces its value, and
 * an unknown key reads back as null.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.gui.storage;

import java.util.HashMap;

//==============================================================================
//  Class: OptionsStorage
//==============================================================================
public class OptionsStorage
{
    private HashMap _options;

    public OptionsStorage()
    {
        _options = new HashMap();
    }

    public Object getOptions(String key)
    {
        return _options.get(key);
    }

    public void setOptions(String key, Object options)
    {
        _options.put(key, options);
    }
}
