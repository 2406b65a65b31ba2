/*
 * Compares two version names part by part, turning each dot-separated part into a number with a
 * private helper.
 */
package com.cydavo.home.utils;

/**
 * Compares dotted version names such as "1.0.12".
 */
public class VersionUtils {

    private VersionUtils() {
    }

    /**
     * 1 when v1 is newer than v2, -1 when older, 0 when equal. Parts are compared as numbers
     * (non-digits dropped); a missing part or version counts as 0.
     */
    public static int compare(String v1, String v2) {
        String[] a = v1 == null ? new String[0] : v1.trim().split("\\.");
        String[] b = v2 == null ? new String[0] : v2.trim().split("\\.");
        // For example, "1.0.12" against "1.0.9" returns 1 at the third part since 12 > 9, and
        // "1.2" against "1.2.0" returns 0.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? number(a[i]) : 0;
            long y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    private static long number(String part) {
        String digits = part.replaceAll("\\D", "");
        // A part with no digits, such as "beta", counts as 0. More digits than a long holds makes
        // parseLong throw.
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
