/*
 * Holds a single hash string, set through the one-argument constructor or setHash; the no-argument
 * constructor leaves it null.
 */
package io.velradex.javaBuildAgent.entity.v3;

public class CodeElementWIthHash {
    private String hash;

    public CodeElementWIthHash(String hash) {
        this.hash = hash;
    }

    public CodeElementWIthHash() {
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}
