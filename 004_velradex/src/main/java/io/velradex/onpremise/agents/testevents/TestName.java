package io.velradex.onpremise.agents.testevents;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A test referred to by name, e.g. a test another test depends on.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TestName {
	private String testName;
}
