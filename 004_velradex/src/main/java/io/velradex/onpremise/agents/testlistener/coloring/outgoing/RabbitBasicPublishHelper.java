/*
 * Supplies RabbitMQ basic properties for a publish, falling back to the static MINIMAL_BASIC
 * constant when the caller passes none.
 */
package io.velradex.onpremise.agents.testlistener.coloring.outgoing;

import io.velradex.onpremise.agents.commons.ErrorsManager;

import java.lang.reflect.Field;

public class RabbitBasicPublishHelper {
    public static Object getOrCreateBasicProperties(Object basicProperties) {
        // MessageProperties.MINIMAL_BASIC
        if (basicProperties == null) {
            basicProperties = tryGetDefaultProperties();
        }

        return basicProperties;
    }

    private static Object tryGetDefaultProperties() {
        try {
            // Loaded through the thread context class loader; any lookup failure is recorded in
            // ErrorsManager and null is returned, so callers can still get null.
            Class<?> aClass = Thread.currentThread().getContextClassLoader().loadClass("io.velradex.dependencies.com.rabbitmq.client.MessageProperties");
            Field f = aClass.getField("MINIMAL_BASIC");
            return f.get(null);
        } catch (IllegalAccessException | ClassNotFoundException | NoSuchFieldException e) {
            ErrorsManager.getInstance().setLastErrorAsString(e);
        }

        return null;
    }
}
