/*
 * Builds coverage contexts tagged init, anonymous, test, thread-test or span-test. Each context
 * gets its own method-hit collector, while every context shares the line and method-line
 * collectors given to this factory. Thread and span contexts are cached per TestId, so repeated
 * calls for one test join the same context. Merging copies a source context's method, line and
 * method-line hits into a target after ending the source's interval. reportAllThreadsHitsToContext
 * drains the cache this way.
 */
package io.velradex.onpremise.agents.java.footprints.codecoveragev2.api;

import io.velradex.dependencies.org.jetbrains.annotations.Nullable;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.time.sync.utils.TimeClockDispatcher;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.Interval;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.MethodData;
import io.velradex.onpremise.agents.java.footprints.core.TestId;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class CodeCoverageContextFactory {

    private static final Logger LOGGER = LogFactory.getLogger(CodeCoverageContextFactory.class);

    private static final String SPAN_TEST = "span-test";

    private static final String THREAD_TEST = "thread-test";

    private static final String TEST = "test";

    private static final String ANONYMOUS = "anonymous";

    private static final String INIT = "init";

    private final MethodDataCollector methodDataCollector;

    private final TimeClockDispatcher timeClockDispatcher;

    /**
     * One context per TestId, shared by the thread and span paths: a TestId first seen through
     * createThreadTestContext keeps the thread-test tag even when it is later requested through
     * createSpanTestContext.
     */
    private final ConcurrentMap<TestId, CodeCoverageContext> testIdContextMap = new ConcurrentHashMap<TestId, CodeCoverageContext>();

    private final LineHitsCollectorV2 lineHitsCollectorV2;

    private final MethodLineHitsCollectorV2 methodLineHitsCollectorV2;

    public CodeCoverageContextFactory(
        MethodDataCollector methodDataCollector,
        TimeClockDispatcher timeClockDispatcher,
        LineHitsCollectorV2 lineHitsCollectorV2,
        MethodLineHitsCollectorV2 methodLineHitsCollectorV2
    ) {
        this.methodDataCollector = methodDataCollector;
        this.timeClockDispatcher = timeClockDispatcher;
        this.lineHitsCollectorV2 = lineHitsCollectorV2;
        this.methodLineHitsCollectorV2 = methodLineHitsCollectorV2;
    }

    public CodeCoverageContext createContext(
        CodeCoverageContext previousContext,
        String tag,
        String newExecutionId,
        String testName,
        boolean initFootprints
    ) {
        final String previousExecutionId = previousContext != null ? previousContext.getExecutionId() : null;
        // A new id takes priority over the previous context's id; for example, previous "e1" with
        // new null gives "e1", and with no previous context and null the result is null.
        final String executionId = newExecutionId != null ? newExecutionId : previousExecutionId;

        LOGGER.debug(
            "create {} context executionId: {} testName: {} initFootprints: {}",
            tag,
            executionId,
            testName,
            initFootprints
        );

        // Only the method-hit collector is new per context. Line hits from every context of this
        // factory land in the same shared collectors, and the interval starts at the current clock
        // offset.
        return CodeCoverageContext
            .builder()
            .tag(tag)
            .methodHitsCollectorV2(new MethodHitsCollectorV2(methodDataCollector))
            .lineHitsCollectorV2(lineHitsCollectorV2)
            .methodLineHitsCollectorV2(methodLineHitsCollectorV2)
            .testName(testName)
            .initFootprints(initFootprints)
            .collectionInterval(new Interval(timeClockDispatcher.getOffsetMs()))
            .executionId(executionId)
            .build();
    }

    public CodeCoverageContext createInitContext() {
        return createContext(null, INIT, null, null, true);
    }

    public CodeCoverageContext createAnonymousContext(CodeCoverageContext previousContext, String executionId) {
        return createContext(previousContext, ANONYMOUS, executionId, null, false);
    }

    private CodeCoverageContext createTestContext(String tag, String executionId, String testName) {
        return createContext(null, tag, executionId, testName, false);
    }

    private CodeCoverageContext createTestContext(String tag, TestId testId) {
        return createContext(null, tag, testId.getExecutionId(), testId.getTestName(), false);
    }

    public CodeCoverageContext createThreadTestContext(TestId testId, long threadId) {
        // computeIfAbsent builds the context at most once per TestId; the thread id is added on
        // every call, including when the context already existed.
        final CodeCoverageContext codeCoverageContext = testIdContextMap.computeIfAbsent(testId, this::createThreadTestContext);
        codeCoverageContext.addThreadId(threadId);

        return codeCoverageContext;
    }

    private CodeCoverageContext createThreadTestContext(TestId testId) {
        return createTestContext(THREAD_TEST, testId.getExecutionId(), testId.getTestName());
    }

    public CodeCoverageContext createSpanTestContext(TestId testId, @Nullable String spanId) {
        // An empty TestId gets no context and no map entry, and callers receive null.
        if (testId.isEmpty()) {
            return null;
        }
        final CodeCoverageContext codeCoverageContext = testIdContextMap.computeIfAbsent(testId, this::createSpanTestContext);
        // A null span id still creates or returns the cached context, but registers no span.
        if (spanId != null) {
            codeCoverageContext.addSpanId(spanId);
        }

        return codeCoverageContext;
    }

    private CodeCoverageContext createSpanTestContext(TestId testId) {
        return createTestContext(SPAN_TEST, testId);
    }

    public CodeCoverageContext createTestContext(String executionId, String testName) {
        return createTestContext(TEST, executionId, testName);
    }

    public CodeCoverageContext initContextExecutionId(CodeCoverageContext previousContext, String newExecutionId) {
        // The id is filled in only when the previous context has none and a new one is given. The
        // copy keeps the uuid, collectors and interval but starts with empty thread and span sets;
        // in every other case the same instance is returned.
        if (previousContext.getExecutionId() == null && newExecutionId != null) {

            LOGGER.debug("set executionId {} for previousContext", newExecutionId);

            return previousContext
                .toBuilder()
                .executionId(newExecutionId)
                .build();
        }

        return previousContext;
    }

    public void reportHitsToAnotherContext(CodeCoverageContext sourceCodeCoverageContext, CodeCoverageContext targetCodeCoverageContext) {
        // The source interval is ended at the current offset before its hits are copied.
        sourceCodeCoverageContext.endCollection(timeClockDispatcher.getOffsetMs());

        sourceCodeCoverageContext
            .getMethodsHits()
            .getHittedMethods()
            .stream().map(MethodData::getMethodId)
            .forEach(methodId -> reportMethodHitToContext(targetCodeCoverageContext, methodId));

        // When both contexts came from this factory they hold the same line collector, so these
        // lines are added back into that one collector.
        sourceCodeCoverageContext
            .getLinesHits()
            .getFilesLinesHits()
            .forEach(
                fileLinesHits ->
                    reportLineHitToContext(targetCodeCoverageContext, fileLinesHits.getFileName(), fileLinesHits.getLineNumbers())
            );

        sourceCodeCoverageContext.getMethodLineHits()
            .forEach((k, v) -> reportMethodLineHitToContext(targetCodeCoverageContext, k, v));
    }

    private void reportLineHitToContext(CodeCoverageContext codeCoverageContext, String fileName, List<Integer> lineNumbers) {
        final LineHitsCollectorV2 lineHitsCollectorV2 = codeCoverageContext.getLineHitsCollectorV2();
        // addFile yields the file id under which the target collector records these line numbers.
        final int fileId = lineHitsCollectorV2.addFile(fileName);
        lineHitsCollectorV2.addLineHit(fileId, lineNumbers);
    }

    private void reportMethodHitToContext(CodeCoverageContext codeCoverageContext, int runtimeMethodId) {
        codeCoverageContext.getMethodHitsCollectorV2().addHit(runtimeMethodId);
    }

    private void reportMethodLineHitToContext(CodeCoverageContext codeCoverageContext, String fileName, Set<Integer> lines) {
        // A null or empty set adds nothing and creates no entry for the file name.
        if (lines == null || lines.isEmpty()) {
            return;
        }
        // Lines are unioned into the set kept under the file name in the target's method-line map,
        // and a new set is created on the first hit for that file.
        codeCoverageContext.getMethodLineHits().computeIfAbsent(fileName, key -> new HashSet<>()).addAll(lines);
    }

    public void reportAllThreadsHitsToContext(CodeCoverageContext targetCodeCoverageContext) {
        // Each cached thread or span context is merged into the target and then the whole cache is
        // emptied.
        testIdContextMap.values().forEach(
            ctx -> reportHitsToAnotherContext(ctx, targetCodeCoverageContext)
        );
        testIdContextMap.clear();
    }

    public MethodDataCollector getMethodDataCollector() {
        return methodDataCollector;
    }

    public ConcurrentMap<TestId, CodeCoverageContext> getTestIdContextMap() {
        return testIdContextMap;
    }

    public CodeCoverageContext getThreadContextFromMap(TestId testId) {
        return testIdContextMap.get(testId);
    }

    public void removeFromThreadMap(TestId testId) {
        // Removing a context ends its interval but does not merge its hits anywhere; a missing
        // TestId is ignored.
        final CodeCoverageContext coverageContext = testIdContextMap.remove(testId);
        if (coverageContext != null) {
            coverageContext.endCollection(timeClockDispatcher.getOffsetMs());
        }
    }

}
