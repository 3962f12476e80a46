package io.velradex.onpremise.agents.testlistener.codecoverage.api;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * The lines hit in one source file.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class LineData {
    private String fileName;
    /**
     * A List, so duplicate line numbers and their order are kept as given.
     */
    private List<Integer> lines;
}
