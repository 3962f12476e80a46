package io.velradex.opentelemetry;

import io.opentelemetry.api.GlobalOpenTelemetry;
import io.opentelemetry.api.trace.Span;
import io.opentelemetry.api.trace.SpanBuilder;
import io.opentelemetry.api.trace.Tracer;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.otel.IOtelTestHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Created by name (OtelTestHandlerWrapper) from the OpenTelemetry agent's extensions class loader:
 * one top-level span per test, from test start to test end. The span carries the test name and
 * execution id under the attributes TopLevelSpanProcessor reads, plus the test listener's map.
 * The span is not made current.
 */
public class OtelTestHandler implements IOtelTestHandler {

    private static final Logger LOG = LogFactory.getLogger(OtelTestHandler.class);

    public static final String INSTRUMENTATION_NAME = "io.velradex.opentelemetry";
    public static final String TEST_NAME_ATTRIBUTE = "sl.test.name";
    public static final String EXECUTION_ID_ATTRIBUTE = "sl.test.execution_id";
    public static final String TEST_FRAMEWORK_ATTRIBUTE = "sl.test.framework";
    public static final String TEST_RESULT_ATTRIBUTE = "sl.test.result";
    public static final String TEST_DURATION_ATTRIBUTE = "sl.test.duration";

    /**
     * The tracer is taken from the global OpenTelemetry once, when this handler is created.
     */
    private final Tracer tracer = GlobalOpenTelemetry.getTracer(INSTRUMENTATION_NAME);

    /**
     * Open spans by "executionId/testName".
     */
    private final ConcurrentMap<String, Span> openSpans = new ConcurrentHashMap<>();

    /**
     * A second start of the same test ends the span still open for it.
     *
     * @return the new span's id.
     */
    @Override
    public String pushTestStartEvent(String executionId, String testName, String testFramework, Map<String, Object> baseMap) {
        // With no parent the span is top-level, whatever context is current when the test starts.
        SpanBuilder spanBuilder = tracer.spanBuilder(testName).setNoParent();
        // The map goes first so the name, execution id and framework set below overwrite any of
        // its entries with the same keys.
        setAttributes(spanBuilder, baseMap);
        // Set after the map, whose execution id is the configured one, not necessarily this test's.
        setAttribute(spanBuilder, TEST_NAME_ATTRIBUTE, testName);
        setAttribute(spanBuilder, EXECUTION_ID_ATTRIBUTE, executionId);
        setAttribute(spanBuilder, TEST_FRAMEWORK_ATTRIBUTE, testFramework);

        Span span = spanBuilder.startSpan();
        // The key is, for example, "exec-1/com.acme.LoginTest.login". put replaces the old span in
        // one step, and that span is then ended so it does not stay open.
        Span previousSpan = openSpans.put(getKey(executionId, testName), span);
        if (previousSpan != null) {
            LOG.debug("test '{}' started again, ending its previous span", testName);
            previousSpan.end();
        }
        return span.getSpanContext().getSpanId();
    }

    /**
     * Ignored when no span is open for the test.
     */
    @Override
    public void pushTestEndEvent(String executionId, String testName, String result, long duration, Map<String, Object> currentMap) {
        // Removing the span means a second end for the same test finds nothing and is ignored.
        Span span = openSpans.remove(getKey(executionId, testName));
        if (span == null) {
            LOG.debug("no open span for test '{}' of execution '{}'", testName, executionId);
            return;
        }
        // End-time map values overwrite start attributes with the same key. Null values are
        // skipped and the rest become strings.
        if (currentMap != null) {
            currentMap.forEach((key, value) -> {
                if (value != null) {
                    span.setAttribute(key, String.valueOf(value));
                }
            });
        }
        // As at start, the test's own execution id wins over the map's.
        if (executionId != null) {
            span.setAttribute(EXECUTION_ID_ATTRIBUTE, executionId);
        }
        if (result != null) {
            span.setAttribute(TEST_RESULT_ATTRIBUTE, result);
        }
        // The duration is always set, even 0, as the long the caller passed.
        span.setAttribute(TEST_DURATION_ATTRIBUTE, duration);
        // Ending comes last, because attributes set on an ended span are ignored.
        span.end();
    }

    private static void setAttributes(SpanBuilder spanBuilder, Map<String, Object> map) {
        if (map != null) {
            map.forEach((key, value) -> setAttribute(spanBuilder, key, value));
        }
    }

    /**
     * Null values are left out.
     */
    private static void setAttribute(SpanBuilder spanBuilder, String key, Object value) {
        // Null keys are skipped as well, and every value is stored as its string form.
        if (key != null && value != null) {
            spanBuilder.setAttribute(key, String.valueOf(value));
        }
    }

    private static String getKey(String executionId, String testName) {
        // A null execution id gives a key such as "null/com.acme.LoginTest.login".
        return executionId + "/" + testName;
    }
}
