package io.velradex.onpremise.agents.tia.instrumentation;

import lombok.Value;

/**
 * A method renamed by the instrumentation: its owner class (internal name, e.g. "com/x/MyTest"),
 * its original name and its descriptor.
 */
@Value
public class RenamedMethodKey {
	/**
	 * Slash-separated internal name. Comparing it with a dotted name needs '/' replaced by '.'.
	 */
	String owner;
	String name;
	/**
	 * Part of equality, so overloads with other descriptors are separate keys.
	 */
	String desc;
}
