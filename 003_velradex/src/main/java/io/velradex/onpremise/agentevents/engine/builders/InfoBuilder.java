/*
 * Template for collecting one startup-info record: a subclass sets data in its constructor, build
 * runs fillData and returns data, and any Throwable thrown while filling yields getEmptyData
 * instead.
 */
package io.velradex.onpremise.agentevents.engine.builders;

import java.util.Map;

abstract class InfoBuilder<T> {

    protected T data;

    public T build() {
        try {
            fillData();
            return data;
        } catch (Throwable t) {
            // any failure while collecting falls back to the empty data
            return getEmptyData();
        }
    }

    public void fetchSystemEnv(SysEnvConsumer consumer) {
        // Passes every environment variable to the consumer once, in the map's unspecified order.
        Map<String, String> allEnvVars = System.getenv();
        for (String key : allEnvVars.keySet()) {
            consumer.consume(key, allEnvVars.get(key));
        }
    }

    protected abstract T getEmptyData();

    protected abstract void fillData();

    public interface SysEnvConsumer {
        void consume(String key, String value);
    }
}
