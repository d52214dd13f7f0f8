/*
 * Declares an empty public utility class with no members.
 */
package com.talmelia.util;

public class PushUtl {
}
