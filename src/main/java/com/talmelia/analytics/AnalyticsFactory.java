/*
 * getAnalyser returns the single UmengAnalyser that is created when Holder is first initialised,
 * which the JVM does on first access.
 */
package com.talmelia.analytics;

public class AnalyticsFactory {
	private AnalyticsFactory() {}
	public static IAnalyser getAnalyser() {
		return Holder.analyser;
	}
	
	public static class TestHolder {
		static IAnalyser analyser = new DefaultAnalyser();
	}
	
	public static class Holder {
		static IAnalyser analyser = new UmengAnalyser();
	}
}
