/*
 * Callback contract for span start and end, each receiving the span's test id. The nested class
 * adapts a pair of consumers to it.
 */
package io.velradex.onpremise.agents.java.footprints.core.otel;

import io.velradex.onpremise.agents.java.footprints.core.TestId;

import java.util.function.Consumer;

public interface SpanListener {

  void startSpan(TestId testId);

  void endSpan(TestId testId);


  class FunctionalSpanListener implements SpanListener {

    Consumer<TestId> onStartSpanFunc;
    Consumer<TestId> onEndSpanFunc;

    public FunctionalSpanListener(Consumer<TestId> onStartSpanFunc, Consumer<TestId> onEndSpanFunc) {
      this.onStartSpanFunc = onStartSpanFunc;
      this.onEndSpanFunc = onEndSpanFunc;
    }

    @Override
    public void startSpan(TestId testId) {
      // Either consumer may be null, and that event is then ignored.
      if (onStartSpanFunc != null) {
        onStartSpanFunc.accept(testId);
      }
    }

    @Override
    public void endSpan(TestId testId) {
      if (onEndSpanFunc != null) {
        onEndSpanFunc.accept(testId);
      }
    }
  }
}
