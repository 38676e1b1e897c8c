package edu.wpi.cs.dsrg.xmldb.xat.common.operator.xmloperator;

import edu.wpi.cs.dsrg.xmldb.xat.common.treestructure.Pattern;

/**
 * Tagger operator wraps rows in a defined (builtin) pattern.
 * It represents a new row in a generated table.
 */
public interface Tagger extends XMLOperator
{
    /**
     * Returns the pattern that binds the basic elements composing a new row.
     * @return the set of columns bound by the pattern.
     */
    public Pattern getPattern();
    
    /**
     * Sets the binding pattern of the operator.
     * @param new_pattern the new pattern
     */
    public void setPattern(Pattern new_pattern);
}
