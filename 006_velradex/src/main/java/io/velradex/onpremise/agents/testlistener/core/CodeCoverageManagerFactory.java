/*
 * Picks and builds the code coverage manager that the test listener will use, based on the version
 * in the configuration's features data. The public method reads that version and hands off to one
 * of three private builders. The V2 and V3 builders go through a static init call followed by
 * getInstance, passing the clock dispatcher, the exclusions manager, the context factory and the
 * per-thread coverage flag. Any other version value, including null, falls through to a new plain
 * CodeCoverageManager that uses none of the passed collaborators.
 */
package io.velradex.onpremise.agents.testlistener.core;

import lombok.experimental.UtilityClass;
import io.velradex.dependencies.org.jetbrains.annotations.NotNull;
import io.velradex.onpremise.agents.infra.time.sync.utils.TimeClockDispatcher;
import io.velradex.onpremise.agents.java.footprints.ICodeCoverageManager;
import io.velradex.onpremise.agents.java.footprints.codecoverage.CodeCoverageManager;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.CodeCoverageManagerV2;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.CodeCoverageManagerV3;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.OtelExclusionsManager;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.CodeCoverageContextFactory;
import io.velradex.onpremise.agents.testlistener.config.CodeCoverageManagerVersion;
import io.velradex.onpremise.agents.testlistener.config.FeaturesData;
import io.velradex.onpremise.agents.testlistener.config.TestListenerConfiguration;

@UtilityClass
public class CodeCoverageManagerFactory {

    /**
     * Callers get back only the interface type, so nothing they do depends on which version was
     * chosen.
     */
    public ICodeCoverageManager createCodeCoverageManager(TestListenerConfiguration configuration,
                                                                 TimeClockDispatcher timeClockDispatcher,
                                                                 OtelExclusionsManager otelExclusionsManager,
                                                                 CodeCoverageContextFactory codeCoverageContextFactory) {
        FeaturesData featuresData = configuration.getFeaturesData();
        CodeCoverageManagerVersion codeCoverageManagerVersion = featuresData.getCodeCoverageManagerVersion();
        ICodeCoverageManager codeCoverageManager;
        // The comparison is written as V2.equals(value), so a null version does not throw and ends
        // up in the default branch. Example: with version V3 this test fails, the next one passes,
        // and the configuration's per-thread coverage flag reaches CodeCoverageManagerV3.init.
        if (CodeCoverageManagerVersion.V2.equals(codeCoverageManagerVersion)) {
            codeCoverageManager = createCodeCoverageManagerV2(timeClockDispatcher, codeCoverageContextFactory, otelExclusionsManager, configuration.isEnablePerThreadCoverage());
        } else if (CodeCoverageManagerVersion.V3.equals(codeCoverageManagerVersion)) {
            codeCoverageManager = createCodeCoverageManagerV3(timeClockDispatcher, codeCoverageContextFactory, otelExclusionsManager, configuration.isEnablePerThreadCoverage());
        } else {
            // This is the path for V1 and for any unrecognised or null version value.
            codeCoverageManager = createCodeCoverageManagerV1();

        }
        return codeCoverageManager;
    }

    @NotNull
    private ICodeCoverageManager createCodeCoverageManagerV1() {
        ICodeCoverageManager codeCoverageManager = new CodeCoverageManager();
        return codeCoverageManager;
    }

    private ICodeCoverageManager createCodeCoverageManagerV2(TimeClockDispatcher timeClockDispatcher,
                                                           CodeCoverageContextFactory codeCoverageContextFactory,
                                                           OtelExclusionsManager otelExclusionsManager,
                                                             boolean useThreadContext) {
        // init is called before getInstance; swapping them would fetch the instance before these
        // arguments are handed over. The argument order here differs from this method's parameter
        // order.
        CodeCoverageManagerV2.init(timeClockDispatcher, otelExclusionsManager, useThreadContext, codeCoverageContextFactory);
        ICodeCoverageManager codeCoverageManager = CodeCoverageManagerV2.getInstance();
        return codeCoverageManager;
    }


    private ICodeCoverageManager createCodeCoverageManagerV3(TimeClockDispatcher timeClockDispatcher,
                                                           CodeCoverageContextFactory codeCoverageContextFactory,
                                                           OtelExclusionsManager otelExclusionsManager,
                                                             boolean useThreadContext) {
        // Same init-then-getInstance order as the V2 builder, but against the V3 class.
        CodeCoverageManagerV3.init(timeClockDispatcher, otelExclusionsManager, useThreadContext, codeCoverageContextFactory);
        ICodeCoverageManager codeCoverageManager = CodeCoverageManagerV3.getInstance();
        return codeCoverageManager;
    }
}
