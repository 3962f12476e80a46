/*
 * Contract for turning a code string into its evaluated value.
 */
package io.velradex.agents.infra.integration.gradle.scripts;

public interface CodeEvaluator {
	Object evaluate(String content) throws Exception;
}
