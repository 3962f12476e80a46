/*
 * Lifecycle contract for a footprints controller that also receives configuration updates of type
 * T.
 */
package io.velradex.onpremise.agents.java.footprints.config;

import io.velradex.onpremise.agents.commons.configuration.ConfigurationListener;

public interface FootprintsControllerApi<T extends ConfigurationData> extends ConfigurationListener<T> {

    void start();
    void shutDown();
    void endFootprintsCollection();


}
