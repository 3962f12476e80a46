/*
 * Holds one Cucumber switch, on by default, plus the shallow clone that
 * TestListenerConfiguration.cloneIt uses.
 */
package io.velradex.onpremise.agents.testlistener.config;

import lombok.Data;

/**
 * Which test framework instrumentations are on.
 */
@Data
public class InstrumentationSettings implements Cloneable {

    private Boolean cucumberEnabled = true;

    @Override
    public InstrumentationSettings clone() throws CloneNotSupportedException {
        return (InstrumentationSettings) super.clone();
    }
}
