package io.velradex.onpremise.agents.tia.instrumentation;

import lombok.Value;

/**
 * A method of the visited class, told apart from its overloads by its descriptor.
 */
@Value
public class VisitedMethodInfo {
	/**
	 * Lombok equality on name and descriptor lets overloads be kept apart as map or set keys.
	 */
	String name;
	String desc;
}
