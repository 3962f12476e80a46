/*
 * Connects test id changes to footprint flushing by registering a listener on the shared
 * TestIdTracker when constructed. On each change after the init test is done, it fetches the raw
 * footprints request for the new test and resets collection to that test's context. It then adds
 * that request, and the per-thread footprints kept under the old test id, to the inherited
 * footprints buffer.
 */
package io.velradex.onpremise.agents.java.footprints.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.java.footprints.ICodeCoverageManagerNgV1;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.RawFootprintsController;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.RawFootprintsRequest;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.config.FootprintsSettings;
import io.velradex.onpremise.agents.java.footprints.telemetry.ContextPropagationTelemetryCollector;

import java.util.function.BiConsumer;

public class TestRunnerFootprintsController<T extends ConfigurationData> extends FootprintsControllerV2 <T> {

    private static final Logger LOGGER = LogFactory.getLogger(TestRunnerFootprintsController.class);

    private final TestIdTracker testIdTracker;

    public TestRunnerFootprintsController(FootprintsSettings footprintsSettings,
                                          TestIdTracker testIdTracker,
                                          ICodeCoverageManagerNgV1 codeCoverageManagerNgV1,
                                          RawFootprintsController rawFootprintsController,
                                          ContextPropagationTelemetryCollector contextPropagationTelemetryCollector)
    {
        super(LOGGER, footprintsSettings, codeCoverageManagerNgV1, rawFootprintsController, contextPropagationTelemetryCollector);

        this.testIdTracker = testIdTracker;

        // The tracker calls listeners while holding its own lock, so onTestIdChanged always runs
        // with that lock held.
        this.testIdTracker.addTestIdListener(new TestRunnerFootprintsControllerTestIdListener(this::onTestIdChanged));
    }

    private void onTestIdChanged(String oldTestIdStr, String newTestIdStr) {
        // Changes during the init phase produce no flush, and that includes the switch into the
        // init test made by initTestsExecution.
        if (!testIdTracker.isInitTestDone()) {
            return;
        }

        TestId newTestId = TestId.parseToTestId(newTestIdStr);

        RawFootprintsRequest rawFootprintsRequest = codeCoverageManagerNgV1.getRawFootprintsRequestAndResetToTestContext(newTestId.getExecutionId(), newTestId.getTestName());
        addDataToFootprintsBuffer(rawFootprintsRequest);

        // The old id is parsed separately, so footprints that threads recorded under the previous
        // test are collected and their map cleared after the new test's context is set.
        RawFootprintsRequest threadRawFootprintsRequest = codeCoverageManagerNgV1.getThreadRawFootprintsRequestAndCleanMap(TestId.parseToTestId(oldTestIdStr));
        addDataToFootprintsBuffer(threadRawFootprintsRequest);
    }

    private static class TestRunnerFootprintsControllerTestIdListener extends TestIdListener.FunctionalTestIdListener {

        public TestRunnerFootprintsControllerTestIdListener(BiConsumer<String, String> testIdChangedFunc) {
            super(testIdChangedFunc);
        }
    }

}
