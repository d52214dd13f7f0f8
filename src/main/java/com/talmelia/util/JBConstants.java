/*
 * Holds a single compile-time flag, DEVELOPER_MODE, set to false.
 */
package com.talmelia.util;

public class JBConstants {
	public static class Config{
		public static final boolean DEVELOPER_MODE = false;
	}
}
