package com.talmelia.bean;

import java.io.Serializable;

/**
 * 血压月报：第几月、距下次报告天数、测量总次数及各风险等级(0~5)的次数
 */
public class MonthReport implements Serializable {
	private static final long serialVersionUID = 1L;
	private int monthOrdinal;
	private int nextReportDays;
	private int riskAll;
	private int risk0;
	private int risk1;
	private int risk2;
	private int risk3;
	private int risk4;
	private int risk5;

	public int getMonthOrdinal() {
		return monthOrdinal;
	}

	public void setMonthOrdinal(int monthOrdinal) {
		this.monthOrdinal = monthOrdinal;
	}

	public int getNextReportDays() {
		return nextReportDays;
	}

	public void setNextReportDays(int nextReportDays) {
		this.nextReportDays = nextReportDays;
	}

	public int getRiskAll() {
		return riskAll;
	}

	public void setRiskAll(int riskAll) {
		this.riskAll = riskAll;
	}

	public void setRisk0(int risk0) {
		this.risk0 = risk0;
	}

	public void setRisk1(int risk1) {
		this.risk1 = risk1;
	}

	public void setRisk2(int risk2) {
		this.risk2 = risk2;
	}

	public void setRisk3(int risk3) {
		this.risk3 = risk3;
	}

	public void setRisk4(int risk4) {
		this.risk4 = risk4;
	}

	public int getRisk5() {
		return risk5;
	}

	public void setRisk5(int risk5) {
		this.risk5 = risk5;
	}
}
