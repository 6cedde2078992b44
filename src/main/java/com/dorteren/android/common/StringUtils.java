/*
 * Null-or-empty string check; a string of only whitespace counts as non-empty.
 */
package com.dorteren.android.common;

public final class StringUtils {
    public static final StringUtils INSTANCE = new StringUtils();

    private StringUtils() {
    }

    public final boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
