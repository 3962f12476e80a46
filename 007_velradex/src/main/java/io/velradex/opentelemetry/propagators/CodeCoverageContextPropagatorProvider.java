/*
 * Lets OpenTelemetry autoconfiguration find CodeCoverageContextPropagator by name. @AutoService
 * registers the class as a ConfigurablePropagatorProvider service. Each call to getPropagator
 * builds a new propagator and does not read the configuration it is given.
 */
package io.velradex.opentelemetry.propagators;

import io.opentelemetry.context.propagation.TextMapPropagator;
import io.opentelemetry.sdk.autoconfigure.spi.ConfigProperties;
import io.opentelemetry.sdk.autoconfigure.spi.ConfigurablePropagatorProvider;
import com.google.auto.service.AutoService;
import io.velradex.dependencies.org.jetbrains.annotations.NotNull;

@AutoService(ConfigurablePropagatorProvider.class)
public class CodeCoverageContextPropagatorProvider implements ConfigurablePropagatorProvider {
    @Override
    public TextMapPropagator getPropagator(@NotNull ConfigProperties configProperties) {
        return new CodeCoverageContextPropagator();
    }

    @Override
    public String getName() {
        // "sl-code-coverage-context" in otel.propagators ties incoming requests to a test's coverage context.
        return "sl-code-coverage-context";
    }
}
