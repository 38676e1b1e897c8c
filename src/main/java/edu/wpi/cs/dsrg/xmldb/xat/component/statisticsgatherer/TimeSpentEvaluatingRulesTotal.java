/*
 * Each call to calculateNewValue sets the property value to the "TIME_SPENT_EVALUATING_RULE"
 * statistic, read from the inherited stats for this object's associated query object.
 */
package edu.wpi.cs.dsrg.xmldb.xat.component.statisticsgatherer;

import edu.wpi.cs.dsrg.xmldb.xat.common.operator.XATOperator;

public class TimeSpentEvaluatingRulesTotal extends AggregateStatisticsObject {

	public TimeSpentEvaluatingRulesTotal() {
		super();
	}

	public TimeSpentEvaluatingRulesTotal(String property, XATOperator queryObject) {
		super(property, queryObject);
	}

	@Override
	public void calculateNewValue() {
		setPropertyValue(this.stats.getValue("TIME_SPENT_EVALUATING_RULE", this.getAssociatedQueryObject()));
	}
}
