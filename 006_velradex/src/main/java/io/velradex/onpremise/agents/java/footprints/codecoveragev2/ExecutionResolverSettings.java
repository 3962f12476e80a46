package io.velradex.onpremise.agents.java.footprints.codecoveragev2;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.concurrent.TimeUnit;

/**
 * How often unresolved execution ids are looked up, how long an ended execution still takes
 * footprints (in the timer's unit) and how many resolutions are cached.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ExecutionResolverSettings implements Cloneable {

    private int timerInterval = 10;
    private TimeUnit timerTimeUnit = TimeUnit.SECONDS;
    /**
     * Uses timerTimeUnit too, so the defaults are a lookup every 10 seconds and expiry after 60
     * seconds.
     */
    private int expirationDelay = 60;
    private int lruCacheCapacity = 100;

    @Override
    public ExecutionResolverSettings clone() throws CloneNotSupportedException {
        // super.clone copies the fields as they are; all of them are primitives or an enum
        // constant, so the copy shares nothing mutable.
        return (ExecutionResolverSettings) super.clone();
    }
}
