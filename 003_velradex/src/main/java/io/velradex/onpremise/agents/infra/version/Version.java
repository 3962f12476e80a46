/*
 * Turns a dotted version string into a trimmed text kept for printing and an array of numbers used
 * for ordering. Equality and hashing both follow compareTo, so versions that compare equal also
 * hash alike.
 */
package io.velradex.onpremise.agents.infra.version;

import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * A numeric dotted version such as "3.1.12". Versions compare part by part as numbers, and missing
 * parts count as zero, so "1.2" equals "1.2.0".
 */
public final class Version implements Comparable<Version> {

    /**
     * One or more digit runs joined by single dots. Signs, letters and empty parts such as "1..2"
     * or "1." do not match.
     */
    private static final Pattern VALID_VERSION = Pattern.compile("\\d+(\\.\\d+)*");

    private final String text;
    private final long[] parts;

    public Version(String version) {
        if (!isValidVersion(version)) {
            throw new IllegalArgumentException(String.format("Invalid version '%s'", version));
        }
        this.text = version.trim();
        // A part too large for a long makes parseLong throw NumberFormatException.
        this.parts = Arrays.stream(text.split("\\.")).mapToLong(Long::parseLong).toArray();
    }

    public static boolean isValidVersion(String version) {
        return version != null && VALID_VERSION.matcher(version.trim()).matches();
    }

    @Override
    public int compareTo(Version other) {
        int length = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < length; i++) {
            // The comparison is numeric, not textual: for "1.10" against "1.9" it stops at index 1
            // with 10 > 9, so "1.10" is greater.
            int cmp = Long.compare(part(i), other.part(i));
            if (cmp != 0) {
                return cmp;
            }
        }
        return 0;
    }

    private long part(int index) {
        return index < parts.length ? parts[index] : 0;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Version && compareTo((Version) obj) == 0;
    }

    @Override
    public int hashCode() {
        int last = parts.length;
        // Trailing zero parts are dropped before hashing, so "1.2" and "1.2.0", which are equal,
        // get the same hash.
        while (last > 0 && parts[last - 1] == 0) {
            last--;
        }
        return Arrays.hashCode(Arrays.copyOf(parts, last));
    }

    @Override
    public String toString() {
        // The trimmed input is returned as given, so equal versions like "1.2" and "1.2.0" still
        // print differently.
        return text;
    }
}
