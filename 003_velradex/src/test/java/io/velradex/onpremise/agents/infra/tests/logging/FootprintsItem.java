package io.velradex.onpremise.agents.infra.tests.logging;

import java.util.List;

import lombok.Data;

/**
 * One entry of footprints.json: a method and the times it was hit.
 */
@Data
class FootprintsItem {
    private String uniqueId;
    /**
     * Hit times only; FootprintData also keeps the hitting thread.
     */
    private List<Long> hits;
}
