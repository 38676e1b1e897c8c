/*
 * Row function whose exec ignores its parameters, always returning the fixed string "NOTIMP".
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.operator.specialoperator.function;

import java.util.Vector;

/**
 * Class fun Def.
 */

public class FunDef extends FunCall {

    public FunDef() {
    }


    public Object exec(Vector deRefParamV)
            throws Exception {
        return new String("NOTIMP");
    }
}
