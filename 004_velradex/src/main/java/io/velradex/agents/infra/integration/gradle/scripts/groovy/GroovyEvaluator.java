/*
 * Evaluates a Groovy code string by first rewriting ${env:NAME} placeholders into System.getenv
 * calls through the shared resolver, then running the result in one long-lived GroovyShell.
 */
package io.velradex.agents.infra.integration.gradle.scripts.groovy;

import io.velradex.agents.infra.integration.gradle.scripts.CodeEvaluator;
import io.velradex.agents.infra.integration.gradle.serialization.EnvVarPlaceholderResolver;
import io.velradex.dependencies.groovy.lang.GroovyShell;

public class GroovyEvaluator implements CodeEvaluator {

    private GroovyShell groovyShell = new GroovyShell();

    @Override
    public Object evaluate(String code) {
        return groovyShell.evaluate(EnvVarPlaceholderResolver.ENVIRONMENT_VARIABLE_RESOLVER.resolve(code));
    }


}
