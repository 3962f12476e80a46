/*
 * Receives notice of each new IOException failure and of recovery.
 */
package io.velradex.dependencies.ch.qos.logback.core.recovery;

import java.io.IOException;

public interface RecoveryListener {
    void newFailure(IOException e);

    void recoveryOccured();
}
