/*
 * Collects method hits into swappable coverage contexts and offers three ways to read the shared
 * default context: a plain field, a volatile field or an AtomicReference. Instrumented code calls
 * the static report methods, which send each hit to the context bound to the calling thread, or
 * else to the shared default context. The reset methods swap in a fresh context, end collection on
 * the old one and turn it into a raw footprints request. Per-test thread contexts live in a map
 * keyed by TestId, so threads running the same test share one context until it is harvested.
 */
package io.velradex.onpremise.agents.java.footprints.codecoveragev2;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.time.sync.utils.TimeClockDispatcher;
import io.velradex.onpremise.agents.java.footprints.HitExceptionHandler;
import io.velradex.onpremise.agents.java.footprints.ICodeCoverageManager;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.Interval;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.CodeCoverageContext;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.MethodDataCollector;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.MethodHitsCollectorV2;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.RawFootprintsRequest;
import io.velradex.onpremise.agents.java.footprints.core.TestId;
import io.velradex.onpremise.agents.java.footprints.core.buffer.FootprintsRequestUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

public class CodeCoverageManagerV2ForPerformanceTests implements ICodeCoverageManager {

    /**
     * Selects which of the three mirrored fields getContextFunction reads. replaceContext writes
     * all three, so every mode sees the same context object and only the Java memory-visibility
     * guarantees differ.
     */
    enum Mode {
        FIELD,
        VOLATILE_FIELD,
        ATOMIC_REF_HOLDER
    }

    private static final Logger LOGGER = LogFactory.getLogger(CodeCoverageManagerV2ForPerformanceTests.class);
    /**
     * Set by init or the test initializers; getInstance returns it as is, so it is null until one
     * of them runs.
     */
    private static CodeCoverageManagerV2ForPerformanceTests instance;

    private final MethodDataCollector methodDataCollector;
    /**
     * Three copies of the shared default context, always written together in the constructor and
     * in replaceContext.
     */
    private final AtomicReference<CodeCoverageContext> contextHolder = new AtomicReference<>();
    private CodeCoverageContext context;
    private volatile CodeCoverageContext volatileContext;
    /**
     * Only created when useThreads is true. While it is null, getThreadContext returns null and
     * every hit goes to the shared default context.
     */
    private ThreadLocal<CodeCoverageContext> threadContextHolder;
    /**
     * Per-test contexts: startThreadContext adds entries and the thread harvest methods remove
     * them.
     */
    private final ConcurrentMap<TestId, CodeCoverageContext> threadContextMap = new ConcurrentHashMap<>();
    private Supplier<CodeCoverageContext> getContextFunction;
    private final TimeClockDispatcher timeClockDispatcher;

    private CodeCoverageManagerV2ForPerformanceTests(
        TimeClockDispatcher timeClockDispatcher,
        MethodDataCollector methodDataCollector,
        Mode mode,
        boolean useThreads) {

        this.timeClockDispatcher = timeClockDispatcher;
        this.methodDataCollector = methodDataCollector;
        // A single initial context, the only one created with initFootprints true, is put into all
        // three fields so that every mode starts from the same object.
        CodeCoverageContext initContext = createInitContext();
        context = initContext;
        volatileContext = initContext;
        contextHolder.set(initContext);
        switch (mode) {
            case FIELD:
                getContextFunction = () -> context;
                break;
            case VOLATILE_FIELD:
                getContextFunction = () -> volatileContext;
                break;
            case ATOMIC_REF_HOLDER:
                getContextFunction = contextHolder::get;
                break;
        }
        if (useThreads) {
            threadContextHolder = new ThreadLocal<>();
        }
    }

    /**
     * Defaults used by init: AtomicReference reads with thread contexts enabled.
     */
    private CodeCoverageManagerV2ForPerformanceTests(TimeClockDispatcher timeClockDispatcher, MethodDataCollector methodDataCollector) {
        this(timeClockDispatcher, methodDataCollector, Mode.ATOMIC_REF_HOLDER, true);
    }


    /**
     * The lock together with the null check means concurrent first calls create one instance;
     * later calls with another dispatcher are ignored.
     */
    public static synchronized void init(TimeClockDispatcher timeClockDispatcher) {
        if (instance == null) {
            instance = new CodeCoverageManagerV2ForPerformanceTests(timeClockDispatcher, new MethodDataCollector());
        }
    }

    public static CodeCoverageManagerV2ForPerformanceTests getInstance() {
        return instance;
    }

    /**
     * Every context gets its own hit collector built on the shared methodDataCollector. Its
     * collection interval starts at the dispatcher's current offset time.
     */
    private CodeCoverageContext createContext(String executionId, String testName, boolean initFootprints) {
        return CodeCoverageContext
            .builder()
            .methodHitsCollectorV2(new MethodHitsCollectorV2(methodDataCollector))
            .executionId(executionId)
            .testName(testName)
            .initFootprints(initFootprints)
            .collectionInterval(new Interval(timeClockDispatcher.getOffsetMs()))
            .build();
    }

    private CodeCoverageContext createDefaultContext() {
        return createContext(null, null, false);
    }

    private CodeCoverageContext createInitContext() {
        return createContext(null,null, true);
    }

    private CodeCoverageContext createTestContext(String executionId, String testName) {
        return createContext(executionId, testName, false);
    }

    private CodeCoverageContext createAnonymousContext(String executionId) {
        return createContext(executionId, null, false);
    }

    /**
     * Returns null both when thread contexts are disabled and when the calling thread has nothing
     * bound.
     */
    public CodeCoverageContext getThreadContext() {
        return Optional.ofNullable(threadContextHolder).map(ThreadLocal::get).orElse(null);
    }

    public CodeCoverageContext getContext() {
        // A thread-bound context takes precedence over the shared one; Optional.orElse evaluates
        // its argument eagerly, so the Mode reader also runs on every call.
        return Optional.ofNullable(getThreadContext()).orElse(getContextFunction.get());
    }


    @Override
    public void addMethodHit(int runtimeMethodId) {
        // Runs without the instance lock, so the hit lands in whatever context getContext returns
        // at that moment.
        getContext().getMethodHitsCollectorV2().addHit(runtimeMethodId);
    }

    @Override
    public int registerMethod(String uniqueId, String fileName) {
        return methodDataCollector.registerMethod(uniqueId, fileName);
    }

    @Override
    public void addLineHit(int runtimeFileId, int lineNumber) {
        // Line hits are not collected by this manager
    }

    /**
     * No file registry exists here, so every file gets id 0.
     */
    @Override
    public int addFile(String fileName) {
        return 0;
    }

    /**
     * Synchronized so interleaved resets cannot leave the three fields pointing at different
     * contexts. The old context's interval is closed at the current offset and the context is
     * returned to the caller for reporting.
     */
    public synchronized CodeCoverageContext replaceContext(CodeCoverageContext newContext) {
        context = newContext;
        volatileContext = newContext;
        CodeCoverageContext previousContext = contextHolder.getAndSet(newContext);
        previousContext.endCollection(timeClockDispatcher.getOffsetMs())
        ;
        return previousContext;
    }

    public  synchronized RawFootprintsRequest getRawFootprintsRequestAndResetContext(
        String newExecutionId,
        String newTestName){
        CodeCoverageContext previousContext = replaceContext(createTestContext(
            newExecutionId,
            newTestName
        ));
        return FootprintsRequestUtils.createRawFootprintsRequest(previousContext);
    }

    public synchronized RawFootprintsRequest getRawFootprintsRequestAndResetContext(String newExecutionId){
        CodeCoverageContext previousContext = replaceContext(createAnonymousContext(newExecutionId));
        CodeCoverageContext executionContext;
        // Stamps the report only when the outgoing context lacks an id. For example, previous id
        // null with "e2" gives a rebuilt context carrying "e2", while a previous "e1" or a null
        // newExecutionId keeps the context unchanged.
        if (previousContext.getExecutionId() == null && newExecutionId != null) {
            executionContext = previousContext.toBuilder().executionId(newExecutionId).build();
        }  else {
            executionContext = previousContext;
        }
        return FootprintsRequestUtils.createRawFootprintsRequest(executionContext);
    }

    public synchronized RawFootprintsRequest getRawFootprintsRequestAndResetContext(){
        CodeCoverageContext previousContext = replaceContext(createDefaultContext());
        return FootprintsRequestUtils.createRawFootprintsRequest(previousContext);
    }


    /**
     * Closes any earlier binding of this thread first. It then fetches or creates the test's
     * shared context from the TestId's execution id and test name, records this thread id on it
     * and binds it to the ThreadLocal.
     */
    public synchronized void startThreadContext(TestId testId) {
        LOGGER.info("startThreadContext for testId: {}", testId);
        closeThreadContext(); //Close previous context
        CodeCoverageContext codeCoverageContext = threadContextMap.computeIfAbsent(testId, k-> createTestContext(k.getExecutionId(), k.getTestName()));
        codeCoverageContext.addThreadId(Thread.currentThread().getId());
        threadContextHolder.set(codeCoverageContext);
    }

    /**
     * The context stays in threadContextMap after this, so it can still be harvested. A thread
     * with nothing bound returns immediately.
     */
    public synchronized void closeThreadContext() {
        LOGGER.info("closeThreadContext");
        CodeCoverageContext threadCodeCoverageContext = getThreadContext();
        if (threadCodeCoverageContext == null) {
            return;
        }
        threadCodeCoverageContext.endCollection(timeClockDispatcher.getOffsetMs());
        threadCodeCoverageContext.removeThreadId(Thread.currentThread().getId());
        threadContextHolder.remove();
    }

    public synchronized RawFootprintsRequest getThreadRawFootprintsRequestAndReset(TestId testId) {
        return getThreadRawFootprintsRequestAndReset(testId, true);
    }

    /**
     * With checkRelatedThreads, a context that still has registered threads stays in the map and
     * null is returned. A test spread over several threads is therefore reported only after all of
     * them have closed.
     */
    private synchronized RawFootprintsRequest getThreadRawFootprintsRequestAndReset(TestId testId, boolean checkRelatedThreads) {
        LOGGER.info("getThreadFootprintsAndReset");
        CodeCoverageContext threadContext = threadContextMap.get(testId);
        if (checkRelatedThreads) {
            if (threadContext.hasRelatedThreads()) {
                return null;
            } else {
                threadContextMap.remove(testId);
                return FootprintsRequestUtils.createRawFootprintsRequest(threadContext);
            }
        } else {
            threadContextMap.remove(testId);
            return FootprintsRequestUtils.createRawFootprintsRequest(threadContext);
        }
    }

    /**
     * Ignores bound threads and harvests every entry. Removing entries while iterating is
     * permitted by ConcurrentHashMap's weakly consistent key set.
     */
    public synchronized List<RawFootprintsRequest> getAllThreadsRawFootprintsRequestsAndReset() {
        LOGGER.info("getThreadFootprintsAndReset");
        List<RawFootprintsRequest> result = new ArrayList<>();
        for (TestId testId : threadContextMap.keySet()) {
            result.add(getThreadRawFootprintsRequestAndReset(testId, false));
        }
        return result;
    }


    // ---------- Static Reporting Functions

    public static void reportMethodHit(int runtimeMethodId) {
        // Any Throwable raised while recording goes to HitExceptionHandler instead of propagating
        // into the instrumented code.
        try {
            getInstance().addMethodHit(runtimeMethodId);
        } catch (Throwable e) {
            HitExceptionHandler.handleHitException(CodeCoverageManagerV2ForPerformanceTests.class, e, "method");
        }
    }

    public static void reportLineHit(int runtimeFileId, int lineNumber) {
        try {
            getInstance().addLineHit(runtimeFileId, lineNumber);
        } catch (Throwable e) {
            HitExceptionHandler.handleHitException(CodeCoverageManagerV2ForPerformanceTests.class, e, "line");
        }
    }

    //---------- Visible For Testing

    static void initForTests(TimeClockDispatcher timeClockDispatcher, MethodDataCollector methodDataCollector) {
        // Unlike init, this replaces any existing instance and takes no lock.
        instance = new CodeCoverageManagerV2ForPerformanceTests(timeClockDispatcher, methodDataCollector);
    }

    static void initForTests(TimeClockDispatcher timeClockDispatcher, MethodDataCollector methodDataCollector, Mode mode, boolean useThreads) {
        instance = new CodeCoverageManagerV2ForPerformanceTests(timeClockDispatcher, methodDataCollector, mode, useThreads);
    }

    static void resetInstanceForTests() {
        instance = null;
    }

    void setContextForTests(CodeCoverageContext codeCoverageContext) {
        // Unbinds the calling thread first so that getContext on this thread reads the injected
        // shared context.
        threadContextHolder.remove();
        replaceContext(codeCoverageContext);
    }
}
