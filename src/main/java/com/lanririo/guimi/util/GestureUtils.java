/*
 * Declares an empty class with no fields or methods.
 */
package com.lanririo.guimi.util;

public class GestureUtils {
}
