package io.velradex.onpremise.agents.infra.logging.logback.markers;

import io.velradex.dependencies.org.slf4j.Marker;
import io.velradex.dependencies.org.slf4j.MarkerFactory;

import lombok.experimental.UtilityClass;

/**
 * Markers the agents put on log messages.
 */
@UtilityClass
public class SlMarkers {

    /**
     * A message with this marker is written whatever the configured log level.
     */
    public static final Marker ALWAYS_PRINT = MarkerFactory.getMarker("ALWAYS_PRINT");
}
