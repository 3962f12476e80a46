/*
 * Routes coverage hits from instrumented code into the current collection context and turns that
 * context into a raw footprints request when it is swapped out. Each hit goes to the calling
 * thread's own context when thread contexts are enabled and one is set; otherwise it goes to the
 * shared default context. The swap methods replace the default context with a test or anonymous
 * one, end collection on the old one, and return it as a request. Thread contexts are opened and
 * closed around spans, and a test id mismatch adds the span's instrumentation to the runtime
 * exclusions and reports all threads' hits into the default context. init must run before
 * getInstance, and the static report methods pass any Throwable to HitExceptionHandler.
 */
package io.velradex.onpremise.agents.java.footprints.codecoveragev2;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.time.sync.utils.TimeClockDispatcher;
import io.velradex.onpremise.agents.java.footprints.HitExceptionHandler;
import io.velradex.onpremise.agents.java.footprints.ICodeCoverageManagerNgV1;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.CodeCoverageContext;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.CodeCoverageContextFactory;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.MethodDataCollector;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.RawFootprintsRequest;
import io.velradex.onpremise.agents.java.footprints.core.TestId;
import io.velradex.onpremise.agents.java.footprints.core.buffer.FootprintsRequestUtils;
import io.velradex.onpremise.agents.otel.SpanDetails;
import io.velradex.onpremise.agents.testevents.EventsDispatcherWrapper;

import java.util.ArrayList;
import java.util.List;

public class CodeCoverageManagerV2 implements ICodeCoverageManagerNgV1 {

    private static final Logger LOGGER = LogFactory.getLogger(CodeCoverageManagerV2.class);
    /**
     * Set once by init or by the test hooks; until then getInstance throws.
     */
    private static CodeCoverageManagerV2 instance;

    /**
     * Receives hits whenever the calling thread has no context of its own; not final because
     * replaceContext swaps it.
     */
    private CodeCoverageContext context;
    private final TimeClockDispatcher timeClockDispatcher;
    private final MethodDataCollector methodDataCollector;
    private final boolean useThreadContext;
    /**
     * Consulted only when useThreadContext is true; set by startThreadContext and cleared by
     * verifyContextState.
     */
    private final ThreadLocal<CodeCoverageContext> threadContextHolder = new ThreadLocal<>();
    private final OtelExclusionsManager otelExclusionsManager;
    private final CodeCoverageContextFactory contextFactory;

    /**
     * Takes the method data collector from the factory once and starts with the factory's init
     * context, so hits that arrive before the first swap have a context to go to.
     */
    private CodeCoverageManagerV2(TimeClockDispatcher timeClockDispatcher,
                                  CodeCoverageContextFactory contextFactory,
                                  OtelExclusionsManager otelExclusionsManager,
                                  boolean useThreadContext) {

        this.timeClockDispatcher = timeClockDispatcher;
        this.contextFactory = contextFactory;

        methodDataCollector = contextFactory.getMethodDataCollector();
        context = contextFactory.createInitContext();

        this.otelExclusionsManager = otelExclusionsManager;
        this.useThreadContext = useThreadContext;
    }

    /**
     * Same as the other constructor, with the parameters in init's order.
     */
    private CodeCoverageManagerV2(TimeClockDispatcher timeClockDispatcher,
                               OtelExclusionsManager otelExclusionsManager,
                               boolean useThreadContext,
                               CodeCoverageContextFactory contextFactory) {
        this(timeClockDispatcher, contextFactory, otelExclusionsManager, useThreadContext);
    }

    /**
     * Only the first call builds the instance; later calls are ignored even if their arguments
     * differ.
     */
    public static synchronized void init(TimeClockDispatcher timeClockDispatcher,
                                         OtelExclusionsManager otelExclusionsManager,
                                         boolean useThreadContext,
                                         CodeCoverageContextFactory contextFactory) {
        if (instance == null) {
            instance = new CodeCoverageManagerV2(timeClockDispatcher, otelExclusionsManager, useThreadContext, contextFactory);
        }
    }

    public static CodeCoverageManagerV2 getInstance() {
        if (instance == null) throw new EventsDispatcherWrapper.InitializationException(CodeCoverageManagerV2.class.getSimpleName());
        return instance;
    }

    public boolean isUseThreadContext() {
        return useThreadContext;
    }

    private CodeCoverageContext getDefaultContext() {
        return context;
    }

    private CodeCoverageContext getThreadContext() {
        // With thread contexts disabled this returns null, so getContext always falls back to the
        // default context.
        return (useThreadContext) ? threadContextHolder.get() : null;
    }

    private CodeCoverageContext getContext() {
        // it's order is important - thread context is more specified
        CodeCoverageContext threadContext = getThreadContext();
        return (threadContext != null) ? threadContext : getDefaultContext();
    }

    private void reportMethodHit(CodeCoverageContext codeCoverageContext, int runtimeMethodId) {
        codeCoverageContext.getMethodHitsCollectorV2().addHit(runtimeMethodId);
    }

    @Override
    public void addMethodHit(int runtimeMethodId) {
        reportMethodHit(getContext(), runtimeMethodId);
    }

    @Override
    public int registerMethod(String uniqueId, String fileName) {
        // Registration goes to a collector held for the instance's whole life rather than to the
        // current context, so it is unaffected by context swaps.
        return methodDataCollector.registerMethod(uniqueId, fileName);
    }

    @Override
    public void addLineHit(int fileId, int line) {
        getContext().getLineHitsCollectorV2().addLineHit(fileId, line);
    }

    public void addMethodLineHit(String methodName, int line) {
        getContext().getMethodLineHitsCollectorV2().addMethodLineHit(methodName, line);
    }

    @Override
    public int addFile(String fileName) {
        // The id comes from the current context's line collector, the same collector that
        // addLineHit writes to while that context is current.
        return getContext().getLineHitsCollectorV2().addFile(fileName);
    }

    private synchronized CodeCoverageContext replaceContext(CodeCoverageContext newContext) {
        // order of the operations is important
        CodeCoverageContext previousContext = context;
        // Publishing the new context before ending the old one means hits that arrive meanwhile go
        // to the new context rather than to one whose collection has already ended.
        context = newContext;
        previousContext.endCollection(timeClockDispatcher.getOffsetMs());
        return previousContext;
    }

    @Override
    public synchronized RawFootprintsRequest getRawFootprintsRequestAndResetToTestContext(String newExecutionId, String newTestName) {
        CodeCoverageContext previousContext = replaceContext(contextFactory.createTestContext(newExecutionId, newTestName));
        // The replaced context is passed through the factory's initContextExecutionId with the new
        // execution id before it becomes the request.
        return FootprintsRequestUtils.createRawFootprintsRequest(contextFactory.initContextExecutionId(previousContext, newExecutionId));
    }

    @Override
    public synchronized RawFootprintsRequest getRawFootprintsRequestAndResetToAnonymousContext(String newExecutionId) {
        if (!useThreadContext) {
            // Without thread contexts, the factory reports all threads' hits into the default
            // context before it is replaced, so those hits end up in the returned request.
            contextFactory.reportAllThreadsHitsToContext(getDefaultContext());
        }
        // The anonymous context is built from the current default context, and that same default
        // context is the one replaced and returned.
        CodeCoverageContext previousContext = replaceContext(contextFactory.createAnonymousContext(getDefaultContext(), newExecutionId));
        return FootprintsRequestUtils.createRawFootprintsRequest(contextFactory.initContextExecutionId(previousContext, newExecutionId));
    }

    @Override
    public synchronized RawFootprintsRequest getRawFootprintsRequestAndResetToAnonymousContext() {
        // A null execution id is passed straight through to the factory.
        return getRawFootprintsRequestAndResetToAnonymousContext(null);
    }


    private TestId createTestIdFromContext(CodeCoverageContext codeCoverageContext) {
        return new TestId(codeCoverageContext.getTestName(), codeCoverageContext.getExecutionId());
    }

    /**
     * Runs after a test id mismatch. Later startThreadContext calls for the excluded
     * instrumentation return false, and the hits already gathered per thread are reported into the
     * default context.
     */
    private synchronized void finalizeThreadContextUse(String reason, SpanDetails spanDetails) {
        excludeInstrumentation(spanDetails);
        LOGGER.warn(reason);
        AgentLifeCycle.notifyMsgEvent(AgentEventCode.PER_THREAD_COVERAGE_DISABLED, reason);
        contextFactory.reportAllThreadsHitsToContext(getDefaultContext());
    }

    @Override
    public synchronized boolean startThreadContext(TestId testId, SpanDetails spanDetails) {
        // Returning false leaves this thread's hits on the default context; an instrumentation
        // excluded by an earlier mismatch lands here too.
        if (!useThreadContext || otelExclusionsManager.isInstrumentationExcluded(spanDetails)) {
            return false;
        }
        // Any context already on this thread is removed first. UNEXPECTED means that context still
        // carried a test id, so no new context is opened; a leftover context with an empty test id
        // is ended and comes back as VALID, and the new context replaces it.
        ContextStatus contextStatus = verifyContextState(testId, true, spanDetails);
        if (contextStatus == ContextStatus.UNEXPECTED) {
            return false;
        }
        // The context records the current thread id, which verifyContextState removes from it when
        // the thread closes the context.
        CodeCoverageContext codeCoverageContext = contextFactory.createThreadTestContext(testId, Thread.currentThread().getId());
        threadContextHolder.set(codeCoverageContext);
        return true;
    }

    /**
     * Shared by start and close, with isNewContextStarted selecting the check. It returns
     * NULL_COVERAGE_CONTEXT if the thread has no context, UNEXPECTED on a mismatch, and VALID
     * after ending collection on the context.
     */
    private ContextStatus verifyContextState(TestId testId, boolean isNewContextStarted, SpanDetails spanDetails) {
        CodeCoverageContext threadCodeCoverageContext = getThreadContext();
        TestId testIdFromContext = (threadCodeCoverageContext != null) ? createTestIdFromContext(threadCodeCoverageContext) : null;
        LOGGER.debug("try to close thread context isNewContextStarted: {},  testId: {}, testIdFromContext: {}, current thread : {}", isNewContextStarted, testId, testIdFromContext, Thread.currentThread());
        if (threadCodeCoverageContext == null) {
            return ContextStatus.NULL_COVERAGE_CONTEXT;
        }
        // remove at first
        threadContextHolder.remove();

        // On start, an open context with a non-empty test id counts as a mismatch; one with an
        // empty test id falls through and is simply ended below.
        boolean tryReuseAlreadyOpenedContext = isNewContextStarted && !testIdFromContext.isEmpty();
        if (tryReuseAlreadyOpenedContext) {
            String reason = "Try reuse already opened context, context testId: " + "'" +  testIdFromContext + "'" +
                    ", new testId: " + "'" + testId + "'" + ", debug span info: " + spanDetails;
            finalizeThreadContextUse(reason, spanDetails);
            return ContextStatus.UNEXPECTED;
        }

        // On close, the given test id must equal the stored one. For example, closing test B while
        // test A's context is open is a mismatch.
        boolean threadContextTestIdWasChanged = !isNewContextStarted && !testIdFromContext.equals(testId);
        if (threadContextTestIdWasChanged) {
            String reason = "Thread context testId was changed from " + "'" +  testIdFromContext + "'" + " to " + "'" + testId + "'"
                    + ", debug span info: " + spanDetails;
            finalizeThreadContextUse(reason, spanDetails);
            return ContextStatus.UNEXPECTED;
        }
        LOGGER.debug("close thread context for testId: {}", testId);

        // Collection ends here, but the context is not turned into a request; that happens in
        // getThreadRawFootprintsRequestAndCleanMap.
        threadCodeCoverageContext.endCollection(timeClockDispatcher.getOffsetMs());
        threadCodeCoverageContext.removeThreadId(Thread.currentThread().getId());
        return ContextStatus.VALID;
    }


    private void excludeInstrumentation(SpanDetails spanDetails) {
        // The instrumentation's name is excluded, not the individual span.
        otelExclusionsManager.addRuntimeExcludeInstrumentationName(spanDetails.getInstrumentationInfo().getName());
    }

    @Override
    public synchronized boolean closeThreadContext(TestId testId, SpanDetails spanDetails) {
        ContextStatus contextStatus = verifyContextState(testId, false, spanDetails);
        // True only for VALID, so a thread that has no context also gets false.
        return contextStatus == ContextStatus.VALID;
    }

    private RawFootprintsRequest getThreadRawFootprintsRequestAndCleanMap(TestId testId, CodeCoverageContext threadContext) {
        // The test id's entry is removed from the factory's map before the request is built from
        // the context.
        contextFactory.removeFromThreadMap(testId);
        return FootprintsRequestUtils.createRawFootprintsRequest(threadContext);
    }

    /**
     * Returns null when no context is mapped for the test id, or when checkRelatedThreads is set
     * and the context still has related threads; in that second case the entry stays in the map
     * for a later call.
     */
    private synchronized RawFootprintsRequest getThreadRawFootprintsRequestAndCleanMap(TestId testId, boolean checkRelatedThreads) {
        LOGGER.debug("getThreadFootprintsAndReset for testId {} and checkRelatedThreads {}", testId, checkRelatedThreads);
        CodeCoverageContext threadContext = contextFactory.getThreadContextFromMap(testId);
        if (threadContext == null) {
            LOGGER.debug("threadContext is null for testId {}", testId);
            return null;
        }
        if (checkRelatedThreads) {
            if (threadContext.hasRelatedThreads()) {
                // a context that still has related threads is not collected here
                LOGGER.debug("testId {} has related threads", testId);
                return null;
            }
            else {
                return getThreadRawFootprintsRequestAndCleanMap(testId, threadContext);
            }
        } else {
            return getThreadRawFootprintsRequestAndCleanMap(testId, threadContext);
        }
    }

    @Override
    public synchronized RawFootprintsRequest getThreadRawFootprintsRequestAndCleanMap(TestId testId) {
        LOGGER.debug("getThreadRawFootprintsRequestAndCleanMap testId {}", testId);
        // Public callers always check related threads, and a null test id yields null.
        return testId != null ? getThreadRawFootprintsRequestAndCleanMap(testId, true) : null;
    }

    @Override
    public synchronized List<RawFootprintsRequest> getAllThreadRawFootprintsRequestAndCleanMap() {
        LOGGER.debug("getAllThreadRawFootprintsRequestAndCleanMap threadsTestIdContextMap.keySet {}", contextFactory.getTestIdContextMap().keySet());
        List<RawFootprintsRequest> result = new ArrayList<>();
        for (TestId testId : contextFactory.getTestIdContextMap().keySet()) {
            // Drains without the related-threads check, so each mapped context is returned even if
            // other threads are still related to it; a key whose context is null adds a null
            // entry.
            result.add(getThreadRawFootprintsRequestAndCleanMap(testId, false));
        }
        return result;
    }

    /*================   Static methods for agent as a java agent (called from jvm) ===============*/

    public static void reportMethodHit(int runtimeMethodId) {
        // These are entry points called from instrumented code. Any Throwable, including the one
        // getInstance throws before init, goes to HitExceptionHandler, so the instrumented code
        // does not see it.
        try {
            getInstance().addMethodHit(runtimeMethodId);
        } catch (Throwable e) {
            HitExceptionHandler.handleHitException(CodeCoverageManagerV2.class, e, "method");
        }
    }

    public static void reportLineHit(int runtimeFileId, int line) {
        try {
            getInstance().addLineHit(runtimeFileId, line);
        } catch (Throwable e) {
            HitExceptionHandler.handleHitException(CodeCoverageManagerV2.class, e, "line");
        }
    }

    public static void reportMethodLineHit(String methodKey, int line) {
        try {
            getInstance().addMethodLineHit(methodKey, line);
        } catch (Throwable e) {
            HitExceptionHandler.handleHitException(CodeCoverageManagerV2.class, e, "methodLine");
        }
    }

    /*================   Methods for testing only ===============*/

    static void initForTests(TimeClockDispatcher timeClockDispatcher,
                                              CodeCoverageContextFactory contextFactory,
                                              OtelExclusionsManager otelExclusionsManager,
                                              boolean useThreadContext) {
        // Unlike init, this replaces any existing instance.
        instance = new CodeCoverageManagerV2(timeClockDispatcher, contextFactory, otelExclusionsManager, useThreadContext);
    }

    static void resetInstanceForTests() {
        // After this, getInstance throws and a new init call builds a fresh instance.
        instance = null;
    }
}
