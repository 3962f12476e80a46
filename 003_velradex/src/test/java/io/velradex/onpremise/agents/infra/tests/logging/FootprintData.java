package io.velradex.onpremise.agents.infra.tests.logging;

import java.util.List;

import lombok.Data;

/**
 * A method's footprints: its hits, each with the thread that made it.
 */
@Data
class FootprintData {
    private String uniqueId;
    /**
     * One element per hit, unlike FootprintsItem, which keeps only times.
     */
    private List<HitTimeToThreadId> hits;
}
