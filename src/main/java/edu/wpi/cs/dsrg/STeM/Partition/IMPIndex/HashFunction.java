package edu.wpi.cs.dsrg.STeM.Partition.IMPIndex;

/**
 * This class defines a basic hash function as:
 *     (input value) % cardinality
 *
 */
public class HashFunction {
    /**
     * The value for % operation
     */
    int cardinality;
    
    /**
     * Constructor
     * @param card The cardinality for % operation
     */
    public HashFunction(int card){
        cardinality= card;
    }
    
    
    /**
     * Hashing an input value.
     * @param val The input value
     * @return The hash value
     */
    public int hash(int val){
        // Java % keeps the sign of val, so a negative val gives a negative hash. A cardinality of
        // 0 throws ArithmeticException.
        return val%cardinality;
    }
}
