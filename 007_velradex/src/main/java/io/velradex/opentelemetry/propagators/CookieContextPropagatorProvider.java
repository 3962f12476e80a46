/*
 * Registers the "sl-cookie" propagator with OpenTelemetry autoconfiguration through @AutoService.
 * getPropagator returns a new CookieContextPropagator on each call and ignores the configuration
 * passed to it.
 */
package io.velradex.opentelemetry.propagators;

import io.opentelemetry.context.propagation.TextMapPropagator;
import io.opentelemetry.sdk.autoconfigure.spi.ConfigProperties;
import io.opentelemetry.sdk.autoconfigure.spi.ConfigurablePropagatorProvider;
import com.google.auto.service.AutoService;
import io.velradex.dependencies.org.jetbrains.annotations.NotNull;

@AutoService(ConfigurablePropagatorProvider.class)
public class CookieContextPropagatorProvider implements ConfigurablePropagatorProvider {
    @Override
    public TextMapPropagator getPropagator(@NotNull ConfigProperties configProperties) {
        return new CookieContextPropagator();
    }

    @Override
    public String getName() {
        // "sl-cookie" in otel.propagators reads the test name and execution id from the Cookie header.
        return "sl-cookie";
    }
}
