// Stand-in for the host platform: null-safe string checks and splitting.
package kd.bos.dataentity.utils;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {

    private StringUtils() {
    }

    // Any object counts by its text, so a locale string is checked by its current text.
    public static boolean isNotBlank(Object value) {
        if (value == null) {
            return false;
        }
        String text = value.toString();
        return text != null && !text.trim().isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    // Splits on any of the separator characters and drops empty tokens; null or blank gives an empty array.
    public static String[] split(String str, String separatorChars) {
        if (str == null || str.trim().isEmpty()) {
            return new String[0];
        }
        List<String> tokens = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            boolean separator = separatorChars == null ? Character.isWhitespace(c) : separatorChars.indexOf(c) >= 0;
            if (separator) {
                if (current.length() > 0) {
                    tokens.add(current.toString());
                    current.setLength(0);
                }
            } else {
                current.append(c);
            }
        }
        if (current.length() > 0) {
            tokens.add(current.toString());
        }
        return tokens.toArray(new String[0]);
    }
}
