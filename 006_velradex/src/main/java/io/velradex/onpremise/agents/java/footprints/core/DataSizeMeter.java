package io.velradex.onpremise.agents.java.footprints.core;

import lombok.Data;

/**
 * Only an estimate built from fixed sizes per type; it measures no real object memory.
 */
@Data
public class DataSizeMeter {

    protected static int BOOLEAN_BYTES = 1;
    protected static int SHORT_OR_CHAR_SIZE_BYTES = 2;
    protected static int INT_OR_FLOAT_SIZE_BYTES = 4;
    protected static int LONG_OR_DOUBLE_SIZE_BYTES = 8;
    /**
     * A reference counts 4 bytes regardless of the JVM's real reference size.
     */
    protected static int OBJECT_REFERENCE_SIZE_BYTES = 4; // estimated size of an object reference


    private int maxSize;          // max size that can be held by the data structure

    private int totalBytes = 0;   // current value of the sum of all estimated memory usage held by the data structure

    public DataSizeMeter(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * resets the value of total bytes
     */
    public void reset() {
        this.totalBytes = 0;
    }

    /**
     * Increase the value of total bytes by a given number of bytes.
     *
     * @param bytes to be added to the sum of bytes held by the data structure
     */
    public void increaseSize(int bytes) {
        totalBytes += bytes;
    }

    /**
     * Decrease size of the capacity usage.
     *
     * @param bytes to be subtracted from the sum of bytes held by the data structure
     */
    public void decreaseSize(int bytes) {
        // Subtracting more than is held clamps to zero, so the total never goes negative.
        if (bytes <= totalBytes) {
            totalBytes -= bytes;
        } else {
            totalBytes = 0;
        }
    }


    /**
     * Increase the value of total bytes by a given string's length.
     * Each char is counted as 2 bytes.
     *
     * @param strValue the value of the string to be added to the sum of bytes held by the data structure
     */

    public void increaseByString(String strValue) {
        if (strValue != null) {
            // Counts two bytes per UTF-16 unit; "abc" adds 6. A null string adds nothing.
            totalBytes += strValue.length() * 2; // Each char is 2 bytes
        }
    }

    public void increaseBy(Object instance) {
        // Only the reference is counted, not the object's own fields.
        if (instance != null) {
            totalBytes += OBJECT_REFERENCE_SIZE_BYTES;
        }
    }

    /**
     * Increase the value of total bytes by an amount of bytes for a boolean (1 byte)
     */
    public void increaseByBoolean() {
        totalBytes += BOOLEAN_BYTES;
    }

    /**
     * Increase the value of total bytes by an amount of bytes for a short or char (2 bytes)
     */
    public void increaseByShortOrChar() {
        totalBytes += SHORT_OR_CHAR_SIZE_BYTES;
    }

    /**
     * Increase the value of total bytes by an amount of bytes for an int (or float (4 bytes))
     */
    public void increaseByIntOrFloat() {
        totalBytes += INT_OR_FLOAT_SIZE_BYTES;
    }

    /**
     * Increase the value of total bytes by an amount of bytes for a long (or double (8 bytes))
     */
    public void increaseByLongOrDouble() {
        totalBytes += LONG_OR_DOUBLE_SIZE_BYTES;
    }


    /**
     * Checks if the size of the data structure reaches or exceeds the maximum size.
     *
     * @return true if the size of the data structure reaches or exceeds the maximum size
     */
    public boolean exceedsMax() {
        // Reaching the maximum exactly already counts as exceeding, so a meter of max 100 at 100
        // bytes is full.
        return totalBytes >= maxSize;
    }

    /**
     * Checks how much available space is left in the data structure.
     *
     * @return number of bytes left in the data structure
     */
    public int availableSize()
    {
        // Can be negative once increases push the total past the maximum, since increases are not
        // clamped.
        return maxSize - totalBytes;
    }
}
