/*
 * Evaluates a string expression by passing it, quoted, to the injected CodeEvaluator and returning
 * the text of the result.
 */
package io.velradex.agents.infra.integration.gradle.scripts;

import io.velradex.agents.infra.integration.IntegrationLogger;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

/**
 * String expression evaluator: evaluates the string expression as a quoted code string.
 *
 */
public class StringEvaluator {

	private static final Logger LOGGER = IntegrationLogger.getLogger();
	
	private CodeEvaluator codeEvaluator;
	
	public StringEvaluator(CodeEvaluator codeEvaluator) {
		this.codeEvaluator = codeEvaluator;
	}

	public String evaluate(String stringExpression) {
		if(stringExpression == null) {
			return null;
		}
		
		try {
			// Null input returns null; any exception, including a null evaluation result failing
			// on toString, is logged and also yields null.
			return codeEvaluator.evaluate(StringUtils.inQuotes(stringExpression)).toString();
		} catch (Exception e) {
			LOGGER.error("Error during evaluation of expression: \"{}\", error: {}", stringExpression, e);
			return null;
		}
	}

}
