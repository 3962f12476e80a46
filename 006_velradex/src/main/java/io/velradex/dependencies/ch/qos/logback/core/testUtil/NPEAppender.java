/*
 * Appender whose append method throws a NullPointerException for every event it receives.
 */
package io.velradex.dependencies.ch.qos.logback.core.testUtil;

import io.velradex.dependencies.ch.qos.logback.core.AppenderBase;

public class NPEAppender<E> extends AppenderBase<E> {
    @Override
    protected void append(E eventObject) {
        throw new NullPointerException();
    }
}
