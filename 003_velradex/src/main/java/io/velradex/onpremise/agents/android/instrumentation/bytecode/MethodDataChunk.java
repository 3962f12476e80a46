/*
 * Value object for one slice of {uniqueId, filePath} pairs, tagged with the class index and method
 * index within that class to which the slice belongs, as produced by MethodDataChunks. Equality,
 * hash and text form cover all three fields.
 */
package io.velradex.onpremise.agents.android.instrumentation.bytecode;

import java.util.List;

public final class MethodDataChunk {
    /**
     * This may be a subList view backed by a larger list, as MethodDataChunks creates it.
     */
    private final List<String[]> elements;
    private final int currentClassIdx;
    private final int currentMethodIdx;

    public MethodDataChunk(List<String[]> elements, int currentClassIdx, int currentMethodIdx) {
        this.elements = elements;
        this.currentClassIdx = currentClassIdx;
        this.currentMethodIdx = currentMethodIdx;
    }

    public List<String[]> getElements() {
        return this.elements;
    }

    public int getCurrentClassIdx() {
        return this.currentClassIdx;
    }

    public int getCurrentMethodIdx() {
        return this.currentMethodIdx;
    }

    /**
     * Compares the indexes first, then the lists with List.equals. The String[] elements compare
     * by reference, so two chunks with equal contents in distinct arrays are unequal.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof MethodDataChunk)) {
            return false;
        } else {
            MethodDataChunk other = (MethodDataChunk)o;
            if (this.getCurrentClassIdx() != other.getCurrentClassIdx()) {
                return false;
            } else if (this.getCurrentMethodIdx() != other.getCurrentMethodIdx()) {
                return false;
            } else {
                Object this$elements = this.getElements();
                Object other$elements = other.getElements();
                // Two null lists count as equal; a null list never equals a non-null one.
                if (this$elements == null) {
                    if (other$elements != null) {
                        return false;
                    }
                } else if (!this$elements.equals(other$elements)) {
                    return false;
                }

                return true;
            }
        }
    }

    /**
     * Uses the same fields as equals, folded in with multiplier 59, and a null list contributes
     * 43. Array elements hash by identity, which stays consistent with equals.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        result = result * 59 + this.getCurrentClassIdx();
        result = result * 59 + this.getCurrentMethodIdx();
        Object $elements = this.getElements();
        result = result * 59 + ($elements == null ? 43 : $elements.hashCode());
        return result;
    }

    /**
     * Array elements print as a type and hash, not as their contents.
     */
    public String toString() {
        return "MethodDataChunk(elements=" + this.getElements() + ", currentClassIdx=" + this.getCurrentClassIdx() + ", currentMethodIdx=" + this.getCurrentMethodIdx() + ")";
    }


}
