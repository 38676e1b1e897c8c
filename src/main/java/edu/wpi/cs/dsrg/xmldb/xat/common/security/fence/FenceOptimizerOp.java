/*
 * Carries one operator's id, type, inputs and selectivity into join graph building. There, the
 * plan specifications cast each input to FenceOptimizerOpInput and join the first two inputs by an
 * edge weighted by getOpSelectivity.
 */
package edu.wpi.cs.dsrg.xmldb.xat.common.security.fence;

import java.io.Serializable;
import java.util.ArrayList;

public class FenceOptimizerOp implements Serializable {

	private String id;
	private String operatorType;
	private ArrayList inputs;
	private double operatorSelectivity;

	public FenceOptimizerOp(String idVal, String operatorTypeVal,
			ArrayList inputsVal, double operatorSelectivityVal) {

		id = idVal;
		operatorType = operatorTypeVal;
		inputs = inputsVal;
		operatorSelectivity = operatorSelectivityVal;

	}

	public ArrayList getInputs() {
		return inputs;
	}

	public double getOpSelectivity() {
		return operatorSelectivity;
	}

}
