/*
 * Abstract base for light controllers that turns two collection helpers into calls to the
 * inherited handleFootprints. Both pass null as the second argument and the current
 * isInitFootprints() value, differing only in the handling mode. Shutdown is delegated to the
 * subclass's onShutdown, and configuration changes go only to the footprints buffer.
 */
package io.velradex.onpremise.agents.java.footprints.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.java.footprints.codecoverage.CodeCoverageManager;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.config.FootprintsControllerApi;
import io.velradex.onpremise.agents.java.footprints.core.buffer.FootprintsBuffer;

public abstract class LightFootprintsController<T extends ConfigurationData> extends FootprintsControllerBase<T> implements FootprintsControllerApi<T>
{
    private static final Logger LOG = LogFactory.getLogger(LightFootprintsController.class);

    public LightFootprintsController(CodeCoverageManager codeCoverageManager, T configuration)
    {
        // The public constructor builds a fresh buffer from the configuration; the protected one
        // lets a caller supply its own.
        this(codeCoverageManager, configuration, new FootprintsBuffer(configuration));
    }

    protected LightFootprintsController(CodeCoverageManager codeCoverageManager, T configuration, FootprintsBuffer footprintsBuffer) {
        super(codeCoverageManager, configuration, footprintsBuffer);
    }

    protected void collectCurrentExecutionFootprints(String testName)
    {
        // The mode is fixed to collect, whereas the next method lets the caller pick a flush mode.
        handleFootprints(testName, null, isInitFootprints(), FootprintsBuffer.FootprintsHandling.collect);
    }

    protected void collectAndSendCurrentExecutionFootprints(String testName, FootprintsBuffer.FootprintsHandling footprintsHandling)
    {
        handleFootprints(testName, null, isInitFootprints(), footprintsHandling);
    }

    @Override
    public void shutDown() {
        onShutdown();
    }

    @Override
    public void onConfigurationChanged(T configuration) {
        // Only the buffer sees the new configuration; anything the subclass derived from the old
        // one at construction stays as it was.
        footprintsBuffer.onConfigurationChanged(configuration);
    }



}
