/*
 * Bundles the month, week and step reports into one Serializable object. Each part starts null and
 * is set on its own.
 */
package com.talmelia.bean;

import java.io.Serializable;

public class HealthReportBean implements Serializable {
	/**
	 * A fixed id keeps streams written by one build readable by another, as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 9031026156962971084L;
	private MonthReport MonthReport;
	private WeekReport WeekReport;
	private StepReport stepReport;

	public StepReport getStepReport() {
		return stepReport;
	}

	public void setStepReport(StepReport stepReport) {
		this.stepReport = stepReport;
	}

	public WeekReport getWeekReport() {
		return WeekReport;
	}

	public void setWeekReport(WeekReport weekReport) {
		WeekReport = weekReport;
	}

	public MonthReport getMonthReport() {
		return MonthReport;
	}

	public void setMonthReport(MonthReport monthReport) {
		MonthReport = monthReport;
	}

}
