/*
 * An immutable record of one coverage collection, built through a Lombok builder, that holds its
 * own hit collectors, the test and execution it belongs to, and the time interval it covers. The
 * hit accessors and endCollection pass through to those collectors and to the interval. Two
 * synchronized sets record which thread ids and span ids currently point at the context, and they
 * can be changed after construction.
 */
package io.velradex.onpremise.agents.java.footprints.codecoveragev2.api;

import io.velradex.onpremise.agents.java.footprints.codecoverage.api.Interval;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.LinesHits;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.MethodsHits;
import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder(toBuilder = true)
@EqualsAndHashCode
@ToString
public final class CodeCoverageContext {

    /**
     * Each build gets a fresh random uuid by default; toBuilder passes the current value on, so a
     * copy keeps the same uuid.
     */
    @Getter
    @Builder.Default
    private final UUID uuid = UUID.randomUUID();

    @Getter
    private final String tag;

    @Getter
    private final MethodHitsCollectorV2 methodHitsCollectorV2;

    @Getter
    private final LineHitsCollectorV2 lineHitsCollectorV2;

    @Getter
    private final MethodLineHitsCollectorV2 methodLineHitsCollectorV2;

    @Getter
    private final String executionId;

    @Getter
    private final String testName;

    @Getter
    private final boolean initFootprints;

    @Getter
    private final Interval collectionInterval;

    /**
     * An initialized final field is left out of the Lombok constructor and builder, so a toBuilder
     * copy starts with an empty set; the synchronized wrapper lets add, remove and isEmpty run
     * from different threads.
     */
    @Getter(AccessLevel.PRIVATE)
    private final Set<Long> threadIds = Collections.synchronizedSet(new HashSet<>());

    @Getter(AccessLevel.PRIVATE)
    private final Set<String> spanIds = Collections.synchronizedSet(new HashSet<>());

    public MethodsHits getMethodsHits() {
        return methodHitsCollectorV2.getMethodsHits();
    }

    public LinesHits getLinesHits() {
        return lineHitsCollectorV2.getLineFootprints();
    }

    public Map<String, Set<Integer>> getMethodLineHits() {
        return methodLineHitsCollectorV2.getMethodLines();
    }

    /**
     * Closes the collection interval at the given clock offset; the factory passes the current
     * offset from its time dispatcher.
     */
    public void endCollection(long offset) {
        collectionInterval.end(offset);
    }

    public void addThreadId(long threadId) {
        threadIds.add(threadId);
    }

    public void removeThreadId(long threadId) {
        threadIds.remove(threadId);
    }

    /**
     * True while at least one registered thread id remains; removing an id that was never added
     * changes nothing.
     */
    public boolean hasRelatedThreads() {
        return !threadIds.isEmpty();
    }

    public void addSpanId(String spanId) {
        spanIds.add(spanId);
    }

    public void removeSpanId(String spanId) {
        spanIds.remove(spanId);
    }

    public boolean hasRelatedSpans() {
        return !spanIds.isEmpty();
    }

}
