package io.velradex.onpremise.agents.infra.utils;

import java.util.Collection;

import lombok.experimental.UtilityClass;

@UtilityClass
public class StringUtils {

    private static final String QUOTE = "\"";
    private static final String SINGLE_QUOTE = "'";

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isNullOrEmpty(str);
    }

    /**
     * Null for a null collection, "" for an empty one.
     */
    public static String join(Collection<?> values, char delimiter) {
        return join(values, String.valueOf(delimiter));
    }

    public static String join(Collection<?> values, String delimiter) {
        if (values == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Object value : values) {
            if (!first) {
                sb.append(delimiter);
            }
            // Null elements are written as "null"; e.g. [a, null] with ',' gives "a,null".
            sb.append(value);
            first = false;
        }
        return sb.toString();
    }

    /**
     * Splits at "\n"; every "\r" is removed (a lone one does not split) and trailing empty lines
     * are dropped. Null for null.
     */
    public static String[] splitToLines(String str) {
        if (str == null) {
            return null;
        }
        // For example, "a\r\nb\n\n" gives ["a", "b"], and "" gives [""].
        return str.replace("\r", "").split("\n");
    }

    /**
     * Replaces each run of line breaks and tabs with one space and trims the result.
     */
    public static String stripEndLinesAndTabs(String str) {
        if (str == null) {
            return null;
        }
        // For example, " a\r\n\tb " gives "a b".
        return str.replaceAll("[\r\n\t]+", " ").trim();
    }

    /**
     * Removes one leading and one trailing single quote, each if present.
     */
    public static String removeWrappingSingleQuotes(String str) {
        return removeWrapping(str, SINGLE_QUOTE);
    }

    /**
     * Removes one leading and one trailing double quote, each if present.
     */
    public static String removeWrappingQuotes(String str) {
        return removeWrapping(str, QUOTE);
    }

    public static String inQuotes(String str) {
        // Null gives "\"null\"".
        return QUOTE + str + QUOTE;
    }

    public static String inSingleQuotes(String str) {
        return SINGLE_QUOTE + str + SINGLE_QUOTE;
    }

    /**
     * The last n characters; "" for null or n of zero or less, the whole string if it is shorter.
     */
    public static String getLastNChars(String str, int n) {
        if (str == null || n <= 0) {
            return "";
        }
        // For example, ("abcdef", 2) gives "ef".
        return n >= str.length() ? str : str.substring(str.length() - n);
    }

    /**
     * The first n characters; "" for null or n of zero or less, the whole string if it is shorter.
     */
    public static String getFirstNChars(String str, int n) {
        if (str == null || n <= 0) {
            return "";
        }
        return n >= str.length() ? str : str.substring(0, n);
    }

    public static int countOccurrences(String str, char ch) {
        // Null counts as zero occurrences.
        if (str == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == ch) {
                count++;
            }
        }
        return count;
    }

    private static String removeWrapping(String str, String wrapper) {
        if (str == null) {
            return null;
        }
        String result = str;
        // The two ends are checked independently, so "'abc" gives "abc" and a lone "'" gives "".
        if (result.startsWith(wrapper)) {
            result = result.substring(wrapper.length());
        }
        if (result.endsWith(wrapper)) {
            result = result.substring(0, result.length() - wrapper.length());
        }
        return result;
    }
}
