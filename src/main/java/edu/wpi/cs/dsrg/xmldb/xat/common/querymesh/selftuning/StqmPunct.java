/*
 * Punctuation type that can produce a copy of itself as the same type.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.querymesh.selftuning;

import edu.wpi.cs.dsrg.xmldb.xat.common.dag.XATPunct;

public interface StqmPunct  extends XATPunct {
    public StqmPunct  CreateClone();
}
