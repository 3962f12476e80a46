package io.velradex.onpremise.agents.java.footprints.core.otel;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.events.AgentInternalEvent;
import io.velradex.onpremise.agents.events.AgentInternalEventsNotifier;
import io.velradex.onpremise.agents.java.footprints.ICodeCoverageManagerNgV1;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.OtelExclusionsManager;
import io.velradex.onpremise.agents.java.footprints.core.TestId;
import io.velradex.onpremise.agents.otel.SpanDetails;
import lombok.Value;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * The class <code>SpanTracker</code> handles footprints context according to spans life cycle.
 */
public class SpanTracker {
  /**
   * This stays null until init is called, and every static entry point returns early while it is
   * null.
   */
  private static SpanTracker instance;

  // concurrent map to store span to test id mapping
  private final ConcurrentMap<String, TestId> spanIdIdMap = new ConcurrentHashMap<>();
  private static final Logger LOGGER = LogFactory.getLogger(SpanTracker.class);
  private final ICodeCoverageManagerNgV1 codeCoverageManager;
  private final OtelExclusionsManager otelExclusionsManager;
  private final AgentInternalEventsNotifier agentInternalEventsNotifier;

  /**
   * These plain lists are not synchronized, so listeners should be added before spans start
   * flowing.
   */
  private final List<SpanListener> spanListeners = new ArrayList<>();
  private final List<SpanListener> properlyHandledSpansListener = new ArrayList<>();

  private SpanTracker(ICodeCoverageManagerNgV1 codeCoverageManager, OtelExclusionsManager otelExclusionsManager,
                      AgentInternalEventsNotifier agentInternalEventsNotifier) {
    this.codeCoverageManager = codeCoverageManager;
    this.otelExclusionsManager = otelExclusionsManager;
    this.agentInternalEventsNotifier = agentInternalEventsNotifier;
  }

  /**
   * Calling init again replaces the tracker, which drops all tracked spans and registered
   * listeners.
   */
  public static synchronized void init(ICodeCoverageManagerNgV1 codeCoverageManager, OtelExclusionsManager otelExclusionsManager,
                                       AgentInternalEventsNotifier agentInternalEventsNotifier) {
    instance = new SpanTracker(codeCoverageManager, otelExclusionsManager, agentInternalEventsNotifier);
  }

  public static SpanTracker getInstance() {
    return instance;
  }

  public void addSpanListener(SpanListener spanListener) {
    spanListeners.add(spanListener);
  }
  public void addProperlyHandledSpanListener(SpanListener spanListener) {
    properlyHandledSpansListener.add(spanListener);
  }

  /**
   * Starts a new span and initiate footprint context the thread context is opened only if we have a
   * testId Span that does not contain a testId - still being tracked, for telemetry purposes
   *
   * @param spanId  - the span id
   * @param testId - the parsed context. in case of a test, the testId will be non-empty
   */
  public static synchronized void startSpan(String spanId, TestId testId) {
    if (instance == null) {
      return;
    }
    LOGGER.debug("startSpan for testId {}", testId);
    // Spans with an empty test id are still recorded, so they count as active and still notify the
    // general listeners.
    instance.spanIdIdMap.put(spanId, testId);

    // Properly-handled listeners fire only when a thread context was actually opened, and they
    // fire before the general listeners.
    if (handleStarSpanEvent(spanId, testId)) {
      instance.properlyHandledSpansListener.forEach(l -> l.startSpan(testId));
    }
    instance.spanListeners.forEach(l -> l.startSpan(testId));
  }

  /**
   * starts ThreadContext in case the span has baggage
   * @param testId - test Id
   * @return true if the thread was opened, false otherwise
   */
  private static boolean handleStarSpanEvent(String spanId, TestId testId) {
    // Short-circuit evaluation means an empty test id never reaches the coverage manager.
    SpanDetails spanDetails = new SpanDetails(spanId);
    return !testId.isEmpty() && !instance.otelExclusionsManager.isInstrumentationExcluded(spanDetails)
        && instance.codeCoverageManager.startThreadContext(testId, spanDetails);
  }

  /**
   * Ends a span. In case we have a testId, close the thread context
   *
   * @param spanId the span id
   */
  public static synchronized void endSpan(String spanId) {
    if (instance == null) {
      return;
    }
    // For an unknown or already-ended span id this is null, and that null is passed on to
    // closeThreadContext and to every listener.
    TestId testId = instance.spanIdIdMap.remove(spanId);
    LOGGER.debug("endSpan: for testId '{}'", testId);

    if (handleEndSpanEvent(spanId, testId)) {
      instance.properlyHandledSpansListener.forEach(l -> l.endSpan(testId));
      instance.agentInternalEventsNotifier.notifyListeners(new ProperlyHandledEndSpanEvent(testId));
    }
    instance.spanListeners.forEach(l -> l.endSpan(testId));
  }

  /**
   * Closes the thread context of the given test id
   *
   * @param testId - test Id
   * @return true if the thread context was closed, false otherwise
   */
  private static boolean handleEndSpanEvent(String spanId, TestId testId) {
    // Unlike the start path, there is no empty-id check here, so the coverage manager decides what
    // happens for empty or null ids.
    return instance.codeCoverageManager.closeThreadContext(testId, new SpanDetails(spanId));
  }

  /**
   * Sent when a span's thread context was closed, so the footprints of its test can be flushed.
   */
  @Value
  public static class ProperlyHandledEndSpanEvent implements AgentInternalEvent {
    TestId testId;
  }

  static void resetInstanceForTests() {
    instance = null;
  }

  public int getActiveSpansCount() {
    return spanIdIdMap.size();
  }
}
