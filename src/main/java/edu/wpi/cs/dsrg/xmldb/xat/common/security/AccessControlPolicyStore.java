package edu.wpi.cs.dsrg.xmldb.xat.common.security;

import java.io.Serializable;

/**
 * This class stores the policy objects
 * <p/>
 */
public class AccessControlPolicyStore implements Serializable {
    private int MAX_POLICY_COUNT = 200;

    private Object[] policyTable;

    private int current_policy_count = 0;
    private int current_key = 0;

    /**
     * constructor for the policy store
     */
    public AccessControlPolicyStore() {
       policyTable = new Object[MAX_POLICY_COUNT];
    }


    /**
     * when a new policy is added to the policy store,
     * it will be added to the next free slot of the policy_table.
     * the current_key keeps track of the latest policy key
     *
     * @param policy the policy to add to the store
     * @return the key to the new policy in the store
     */
    public int addNewPolicy(Object policy) {
        // Once the key passes the last slot, scanning restarts at 0 so freed slots are reused;
        // after slot 199 is filled, the next add starts from 0.
        if (current_key == MAX_POLICY_COUNT)
            current_key = 0;
        while (current_key < MAX_POLICY_COUNT && policyTable[current_key] != null)
            current_key++;
        if (current_key == MAX_POLICY_COUNT) {
            current_key = 0;
            while (current_key < MAX_POLICY_COUNT && policyTable[current_key] != null)
                current_key++;
        }
        policyTable[current_key] = policy;
        current_policy_count++;
        // The key is left one past the filled slot, hence the subtraction below; filling slot 5
        // returns 5 and leaves current_key at 6.
        current_key++;
        return current_key - 1;
    }

    /**
     * retrieve existing policy
     * takes in its key and returns the object inside
     *
     * @param key the existing policy
     * @return the policy object itself
     */
    public Object retrieveExistingPolicy(int key) {
        // The key is an index from addNewPolicy; values outside 0 to 199 throw
        // ArrayIndexOutOfBoundsException.
        return policyTable[key];
    }

    /**
     * remove policy from the store
     *
     * @param key the existing policy
     */
    void removeExistingPolicy(int key) {
        policyTable[key] = null;
        current_policy_count--;
    }

    /**
     * flat matching between policies, ignoring case
     * if the store is empty, obviously it is not already in there
     *
     * @param policy the policy to find in the store
     * @return true if found, false if not
     */
    boolean isAlreadyInPolicyStore(Object policy) {
        for (int i = 0; i < MAX_POLICY_COUNT; i++) {
            if (policyTable[i] != null) {
                // Entries and the probe must be AccessControlModel arrays; only the first
                // element's value is compared.
                AccessControlModel[] spAcmModels = ((AccessControlModel[]) policyTable[i]);
                AccessControlModel[] policyToCheck = ((AccessControlModel[]) policy);

                String strAcmModel = spAcmModels[0].getACMValue().toUpperCase();
                String strPolicyToCheck = policyToCheck[0].getACMValue().toUpperCase();

                if (strAcmModel.equals(strPolicyToCheck))
                    return true;
            }
        }
        return false;
    }

    /**
     * @return number of existing policies
     */
    public int getCurrentPolicyCount() {
        return current_policy_count;
    }

    public int getCurrentKey() {
        return current_key;
    }

} // class AccessControlPolicyStore
