package io.velradex.plugins.engine.lifecycle;

import lombok.Data;

/**
 * How the build ended, as reported with the end-of-build event.
 */
@Data
public class BuildEndInfo {
    private boolean success;
    private long buildDurationMSec;
    private String failureReason;
}
