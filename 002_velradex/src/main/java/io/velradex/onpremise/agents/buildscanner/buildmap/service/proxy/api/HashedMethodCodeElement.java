package io.velradex.onpremise.agents.buildscanner.buildmap.service.proxy.api;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A code element of the build map identified by its hash and the index of the method it belongs to.
 */
@Data
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public abstract class HashedMethodCodeElement {
    private String hash;
    private int methodIndex;

    /**
     * For subclasses only. The no-argument constructor is protected and exists for
     * deserialization.
     */
    protected HashedMethodCodeElement(String hash, int methodIndex) {
        this.hash = hash;
        this.methodIndex = methodIndex;
    }

    /**
     * Subclasses build their toString on this, so both fields print the same way everywhere.
     */
    protected String toStringData() {
        return String.format("hash=%s, methodIndex=%s", hash, methodIndex);
    }
}
