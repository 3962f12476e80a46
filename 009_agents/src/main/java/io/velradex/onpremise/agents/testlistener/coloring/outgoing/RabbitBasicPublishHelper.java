package io.velradex.onpremise.agents.testlistener.coloring.outgoing;

import io.velradex.onpremise.agents.commons.ErrorsManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

public class RabbitBasicPublishHelper {
    /**
     * Non-null properties are returned as given; null is replaced by a fresh copy of the
     * MINIMAL_BASIC constant, or stays null if that cannot be loaded.
     */
    public static Object getOrCreateBasicProperties(Object basicProperties) {
        if (basicProperties == null) {
            basicProperties = tryGetDefaultProperties();
        }
        return basicProperties;
    }

    private static Object tryGetDefaultProperties() {
        try {
            Class<?> aClass = Thread.currentThread().getContextClassLoader().loadClass("com.rabbitmq.client.MessageProperties");

            Field f = aClass.getField("MINIMAL_BASIC");

            // A static field, so the target instance is null.
            Object defaults = f.get(null);
            Object builder = defaults.getClass().getMethod("builder").invoke(defaults);
            return builder.getClass().getMethod("build").invoke(builder);
        } catch (IllegalAccessException | ClassNotFoundException | NoSuchFieldException
                | NoSuchMethodException | InvocationTargetException e) {
            ErrorsManager.getInstance().setLastErrorAsString(e);
            return null;
        }
    }
}
