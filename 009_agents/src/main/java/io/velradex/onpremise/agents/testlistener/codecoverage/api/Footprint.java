package io.velradex.onpremise.agents.testlistener.codecoverage.api;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A method and how many times it was hit.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Footprint {
    private String name;
    private int hits;
}
