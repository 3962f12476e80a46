package io.velradex.onpremise.agents.java.footprints.codecoverage.api;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * The methods and lines hit by one test of one execution.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TestExecutionFootprints {
	/**
	 * The all-args constructor takes its parameters in this field order.
	 */
	private String executionId;
	private String testName;
	private List<MethodData> methodsHits;
	private List<FileLinesHits> linesHits;
}
