/*
 * Routes method hits into coverage contexts and hands finished contexts out as raw footprints
 * requests; line hits are kept apart in one LineHitsCollector. Each method hit goes to the context
 * supplied by the injected provider when thread contexts are enabled and the provider returns one,
 * otherwise to a single default context. The reset methods get a new default context from the
 * factory, end collection on the old one and convert it. Span-scoped test contexts are held in the
 * factory's TestId map. startThreadContext and closeThreadContext attach and detach span ids on
 * them, and the harvest methods remove and convert them.
 */
package io.velradex.onpremise.agents.java.footprints.codecoveragev2;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.time.sync.utils.TimeClockDispatcher;
import io.velradex.onpremise.agents.java.footprints.HitExceptionHandler;
import io.velradex.onpremise.agents.java.footprints.ICodeCoverageManagerNgV1;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.LineHitsCollector;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.CodeCoverageContext;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.CodeCoverageContextFactory;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.MethodDataCollector;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.RawFootprintsRequest;
import io.velradex.onpremise.agents.java.footprints.core.TestId;
import io.velradex.onpremise.agents.java.footprints.core.buffer.FootprintsRequestUtils;
import io.velradex.onpremise.agents.otel.ICodeCoverageContextProvider;
import io.velradex.onpremise.agents.otel.SpanDetails;
import io.velradex.onpremise.agents.testevents.EventsDispatcherWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 *  Code Coverage Manager that collects hits into a code coverage context.
 *  There is OTEL integration, that uses thread contexts mapped to span ids.
 *  To enable OTEL integration set useThreadContext to true.
 */
public class CodeCoverageManagerV3 implements ICodeCoverageManagerNgV1 {

    private static final Logger LOGGER = LogFactory.getLogger(CodeCoverageManagerV3.class);

    /**
     * Set once by init. Until then getInstance throws InitializationException, which the static
     * reporters pass to HitExceptionHandler.
     */
    private static CodeCoverageManagerV3 instance;

    /**
     * Replaced only inside the synchronized replaceContext, but read without the lock on the hit
     * path.
     */
    private CodeCoverageContext context;
    private final TimeClockDispatcher timeClockDispatcher;
    private final MethodDataCollector methodDataCollector;
    /**
     * One collector for all line hits; line hits are never split by context.
     */
    private final LineHitsCollector lineHitsCollector;
    private final boolean useThreadContext;
    private final OtelExclusionsManager otelExclusionsManager;
    /**
     * Stays null until initCodeCoverageContextProvider is called, and while it is null every hit
     * goes to the default context.
     */
    private ICodeCoverageContextProvider codeCoverageContextProvider;
    private final CodeCoverageContextFactory contextFactory;

    private CodeCoverageManagerV3(TimeClockDispatcher timeClockDispatcher,
                                  CodeCoverageContextFactory contextFactory,
                                  LineHitsCollector lineHitsCollector,
                                  OtelExclusionsManager otelExclusionsManager,
                                  boolean useThreadContext) {

        this.timeClockDispatcher = timeClockDispatcher;
        this.lineHitsCollector = lineHitsCollector;
        this.contextFactory = contextFactory;
        // The method data collector comes from the same factory that builds the contexts, so
        // method registration and the contexts' hit collectors share it.
        this.methodDataCollector = contextFactory.getMethodDataCollector();
        this.context = contextFactory.createInitContext();
        this.otelExclusionsManager = otelExclusionsManager;
        this.useThreadContext = useThreadContext;
    }

    private CodeCoverageManagerV3(TimeClockDispatcher timeClockDispatcher, OtelExclusionsManager otelExclusionsManager, boolean useThreadContext, CodeCoverageContextFactory contextFactory) {
        this(timeClockDispatcher, contextFactory, new LineHitsCollector(), otelExclusionsManager, useThreadContext);
    }

    public static synchronized void init(TimeClockDispatcher timeClockDispatcher, OtelExclusionsManager otelExclusionsManager, boolean useThreadContext, CodeCoverageContextFactory contextFactory) {
        if (instance == null) {
            instance = new CodeCoverageManagerV3(timeClockDispatcher, otelExclusionsManager, useThreadContext, contextFactory);
        }
    }

    public void initCodeCoverageContextProvider(final ICodeCoverageContextProvider codeCoverageContextProvider) {
        // Only the first provider is kept; once the field is set, later calls skip the assignment.
        if (this.codeCoverageContextProvider == null) {
            synchronized (this) {
                this.codeCoverageContextProvider = codeCoverageContextProvider;
            }
        }
    }

    public static CodeCoverageManagerV3 getInstance() {
        if(instance == null){
            throw new EventsDispatcherWrapper.InitializationException(CodeCoverageManagerV3.class.getSimpleName());
        }
        return instance;
    }

    public boolean isUseThreadContext() {
        return useThreadContext;
    }

    private CodeCoverageContext getDefaultContext() {
        return context;
    }

    private CodeCoverageContext getThreadContext() {
        // Null when thread contexts are disabled, when no provider is set yet, or when the
        // provider has no context for the current call.
        return useThreadContext && codeCoverageContextProvider != null ? codeCoverageContextProvider.getCodeCoverageContext(): null;
    }

    private CodeCoverageContext getContext(){
        CodeCoverageContext threadContext = getThreadContext();
        return threadContext != null ? threadContext : getDefaultContext();
    }

    private void reportMethodHit(CodeCoverageContext codeCoverageContext, int runtimeMethodId){
        codeCoverageContext.getMethodHitsCollectorV2().addHit(runtimeMethodId);
    }

    @Override
    public void addMethodHit(int runtimeMethodId) {
        // Runs without the lock. For example, with useThreadContext false every hit lands in the
        // default context whatever span is active.
        reportMethodHit(getContext(), runtimeMethodId);
    }

    @Override
    public int registerMethod(String uniqueId, String fileName) {
        return methodDataCollector.registerMethod(uniqueId, fileName);
    }

    @Override
    public void addLineHit(int runtimeFileId, int lineNumber) {
        lineHitsCollector.addLineHit(runtimeFileId, lineNumber);
    }

    @Override
    public int addFile(String fileName) {
        return lineHitsCollector.addFile(fileName);
    }


    /**
     * Swaps the default context and closes the old one's collection interval at the current offset
     * time; callers turn the returned context into a request.
     */
    private synchronized CodeCoverageContext replaceContext(CodeCoverageContext newContext) {
        CodeCoverageContext previousContext = this.context;
        this.context = newContext;
        previousContext.endCollection(timeClockDispatcher.getOffsetMs());
        return previousContext;
    }

    @Override
    public synchronized RawFootprintsRequest getRawFootprintsRequestAndResetToTestContext(
            String newExecutionId,
            String newTestName){
            CodeCoverageContext previousContext = replaceContext(contextFactory.createTestContext(
               newExecutionId,
               newTestName
            ));
            // The outgoing context goes through the factory's initContextExecutionId with the new
            // execution id before conversion, so the factory decides which id the report carries.
            return FootprintsRequestUtils.createRawFootprintsRequest(contextFactory.initContextExecutionId(previousContext, newExecutionId));
    }

    @Override
    public synchronized RawFootprintsRequest getRawFootprintsRequestAndResetToAnonymousContext(String newExecutionId){
        // With thread contexts off, reportAllThreadsHitsToContext runs on the outgoing default
        // context before the swap, so whatever it adds is part of this report.
        // createAnonymousContext also receives the outgoing context.
        if (!useThreadContext) {
            contextFactory.reportAllThreadsHitsToContext(getDefaultContext());
        }
        CodeCoverageContext previousContext = replaceContext(contextFactory.createAnonymousContext(getDefaultContext(), newExecutionId));
        return FootprintsRequestUtils.createRawFootprintsRequest(contextFactory.initContextExecutionId(previousContext, newExecutionId));
    }

    @Override
    public synchronized RawFootprintsRequest getRawFootprintsRequestAndResetToAnonymousContext(){
        // The same reset with a null execution id.
        return getRawFootprintsRequestAndResetToAnonymousContext(null);
    }

    @Override
    public synchronized boolean startThreadContext(TestId testId, SpanDetails spanDetails) {
        // Returns true only when thread contexts are enabled, the span is not excluded, and the
        // factory returns a context for the test id and span id.
        if (useThreadContext && !otelExclusionsManager.isInstrumentationExcluded(spanDetails)) {
            return contextFactory.createSpanTestContext(testId, spanDetails.getSpanId()) != null;
        } else {
            return false;
        }
    }

    @Override
    public synchronized boolean closeThreadContext(TestId testId, SpanDetails spanDetails) {
        // Only detaches the span id. The context stays in the factory map with its collection
        // still open, and true is returned even when the test id has no context.
        CodeCoverageContext threadContextFromMap = contextFactory.getThreadContextFromMap(testId);
        if (threadContextFromMap != null) {
            threadContextFromMap.removeSpanId(spanDetails.getSpanId());
        }
        return true;
    }

    private RawFootprintsRequest getThreadRawFootprintsRequestAndCleanMap(TestId testId, CodeCoverageContext threadContext) {
        // The map entry is removed before conversion, so a later harvest cannot report the same
        // context again.
        contextFactory.removeFromThreadMap(testId);
        return FootprintsRequestUtils.createRawFootprintsRequest(threadContext);
    }

    private synchronized RawFootprintsRequest getThreadRawFootprintsRequestAndCleanMap(TestId testId, boolean checkRelatedSpans) {
        LOGGER.debug("getThreadFootprintsAndReset for testId {} and checkRelatedSpans {}", testId, checkRelatedSpans);
        CodeCoverageContext threadContext = contextFactory.getThreadContextFromMap(testId);
        // Returns null when the test id has no context, or when checkRelatedSpans is set and spans
        // are still attached. Otherwise it removes and converts the context.
        if (threadContext != null) {
            if (checkRelatedSpans) {
                if (threadContext.hasRelatedSpans()) {
                    LOGGER.debug("testId {} has related spans", testId);
                    return null;
                } else {
                    return getThreadRawFootprintsRequestAndCleanMap(testId, threadContext);
                }
            } else {
                return getThreadRawFootprintsRequestAndCleanMap(testId, threadContext);
            }
        } else {
            LOGGER.debug("threadContext is null for testId {}", testId);
            return null;
        }
    }

    @Override
    public synchronized RawFootprintsRequest getThreadRawFootprintsRequestAndCleanMap(TestId testId) {
        LOGGER.debug("getThreadRawFootprintsRequestAndCleanMap testId {}", testId);
        // A null test id yields null; otherwise harvesting waits until no spans remain attached.
        return testId != null ? getThreadRawFootprintsRequestAndCleanMap(testId, true) : null;
    }

    @Override
    public synchronized List<RawFootprintsRequest> getAllThreadRawFootprintsRequestAndCleanMap() {
        LOGGER.debug("getAllThreadRawFootprintsRequestAndCleanMap threadsTestIdContextMap.keySet {}", contextFactory.getTestIdContextMap().keySet());
        List<RawFootprintsRequest> result = new ArrayList<>();
        for (TestId testId : contextFactory.getTestIdContextMap().keySet()) {
            // Ignores open spans, so every test context listed in the factory map at this point is
            // removed and converted.
            result.add(getThreadRawFootprintsRequestAndCleanMap(testId, false));
        }
        return result;
    }

// ---------- Static Reporting Functions

    public static void reportMethodHit(int runtimeMethodId) {
        // Any Throwable, including InitializationException before init, goes to
        // HitExceptionHandler instead of propagating into the instrumented code.
        try {
            getInstance().addMethodHit(runtimeMethodId);
        } catch (Throwable e) {
            HitExceptionHandler.handleHitException(CodeCoverageManagerV3.class, e, "method");
        }
    }

    public static void reportLineHit(int runtimeFileId, int lineNumber) {
        try {
            getInstance().addLineHit(runtimeFileId, lineNumber);
        } catch (Throwable e) {
            HitExceptionHandler.handleHitException(CodeCoverageManagerV3.class, e, "line");
        }
    }

// ---------- Methods (Visible For Testing)

    static void initForTests(TimeClockDispatcher timeClockDispatcher,
                             CodeCoverageContextFactory contextFactory,
                             LineHitsCollector lineHitsCollector,
                             OtelExclusionsManager otelExclusionsManager,
                             boolean useThreadContext) {
        // Unlike init, this overwrites any existing instance and lets the caller supply the line
        // collector.
        instance = new CodeCoverageManagerV3(timeClockDispatcher, contextFactory, lineHitsCollector, otelExclusionsManager, useThreadContext);
    }

    static void resetInstanceForTests() {
        instance = null;
    }
}
