/*
 * Holds a logback turbo filter that lets ALWAYS_PRINT messages through regardless of the logger
 * level.
 */
package io.velradex.onpremise.agents.infra.logging.logback.markers;

import io.velradex.dependencies.ch.qos.logback.classic.Level;
import io.velradex.dependencies.ch.qos.logback.classic.Logger;
import io.velradex.dependencies.ch.qos.logback.classic.turbo.TurboFilter;
import io.velradex.dependencies.ch.qos.logback.core.spi.FilterReply;
import io.velradex.dependencies.org.slf4j.Marker;

import lombok.experimental.UtilityClass;

@UtilityClass
public class SlTurboFilters {

    /**
     * Accepts every event marked {@link SlMarkers#ALWAYS_PRINT}, bypassing the logger level; leaves
     * the others to the level.
     */
    public static class AlwaysPrintTurboFilter extends TurboFilter {
        @Override
        public FilterReply decide(Marker marker, Logger logger, Level level, String format, Object[] params, Throwable t) {
            if (marker != null && marker.contains(SlMarkers.ALWAYS_PRINT)) {
                // ACCEPT makes logback log the event without checking the logger's level.
                return FilterReply.ACCEPT;
            }
            // NEUTRAL leaves the event to the logger's effective level and to any later filters.
            return FilterReply.NEUTRAL;
        }
    }
}
