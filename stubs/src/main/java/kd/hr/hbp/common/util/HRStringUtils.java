// Stand-in for the host platform: null-safe string helpers.
package kd.hr.hbp.common.util;

import java.util.ArrayList;
import java.util.List;

public class HRStringUtils {

    private HRStringUtils() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean isNotBlank(String value) {
        return !isBlank(value);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    // The text between the first open and the next close after it; null when either is missing.
    public static String substringBetween(String str, String open, String close) {
        if (str == null || open == null || close == null) {
            return null;
        }
        int start = str.indexOf(open);
        if (start < 0) {
            return null;
        }
        int end = str.indexOf(close, start + open.length());
        if (end < 0) {
            return null;
        }
        return str.substring(start + open.length(), end);
    }

    // Splits on any of the separators and drops empty tokens; with trim, each token is trimmed first.
    public static String[] split(String str, boolean trim, char[] separators) {
        if (str == null) {
            return new String[0];
        }
        String seps = new String(separators);
        List<String> tokens = new ArrayList<>();
        int start = 0;
        for (int i = 0; i <= str.length(); i++) {
            if (i == str.length() || seps.indexOf(str.charAt(i)) >= 0) {
                String token = str.substring(start, i);
                if (trim) {
                    token = token.trim();
                }
                if (!token.isEmpty()) {
                    tokens.add(token);
                }
                start = i + 1;
            }
        }
        return tokens.toArray(new String[0]);
    }
}
