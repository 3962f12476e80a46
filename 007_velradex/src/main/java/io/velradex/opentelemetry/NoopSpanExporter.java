package io.velradex.opentelemetry;

import io.opentelemetry.sdk.common.CompletableResultCode;
import io.opentelemetry.sdk.trace.data.SpanData;
import io.opentelemetry.sdk.trace.export.SpanExporter;

import java.util.Collection;

/**
 * Exporter for the NONE exporter type: spans are still processed (so top-level spans reach the
 * coverage tracking) but are sent nowhere.
 */
public final class NoopSpanExporter implements SpanExporter {

    /**
     * The exporter holds no state, so one shared instance serves every caller.
     */
    private static final SpanExporter INSTANCE = new NoopSpanExporter();

    private NoopSpanExporter() {
    }

    public static SpanExporter getInstance() {
        return INSTANCE;
    }

    @Override
    public CompletableResultCode export(Collection<SpanData> spans) {
        // Spans are dropped but success is reported, so callers never see an export failure.
        return CompletableResultCode.ofSuccess();
    }

    @Override
    public CompletableResultCode flush() {
        return CompletableResultCode.ofSuccess();
    }

    @Override
    public CompletableResultCode shutdown() {
        // There is nothing to release, so shutdown always succeeds at once.
        return CompletableResultCode.ofSuccess();
    }

    @Override
    public String toString() {
        return "NoopSpanExporter{}";
    }
}
