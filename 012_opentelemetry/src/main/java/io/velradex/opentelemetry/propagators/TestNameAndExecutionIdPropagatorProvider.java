package io.velradex.opentelemetry.propagators;

import io.opentelemetry.context.propagation.TextMapPropagator;
import io.opentelemetry.sdk.autoconfigure.spi.ConfigProperties;
import io.opentelemetry.sdk.autoconfigure.spi.ConfigurablePropagatorProvider;
import com.google.auto.service.AutoService;
import io.velradex.dependencies.org.jetbrains.annotations.NotNull;

/**
 * Registered as a ConfigurablePropagatorProvider service so OTel autoconfigure can find it;
 * listing the name "sl-debug" among configured propagators selects it, and each getPropagator call
 * returns a new logging propagator.
 */
@AutoService(ConfigurablePropagatorProvider.class)
public class TestNameAndExecutionIdPropagatorProvider implements ConfigurablePropagatorProvider {

    @Override
    public TextMapPropagator getPropagator(@NotNull ConfigProperties config) {
        return new TestNameAndExecutionIdPropagator();
    }

    @Override
    public String getName() {
        return "sl-debug";
    }
}
