package io.velradex.onpremise.agents.testlistener.coloring.outgoing;

import io.velradex.onpremise.agents.commons.ErrorsManager;

import java.lang.reflect.Field;

public class RabbitBasicPublishHelper {
    /**
     * Non-null properties are returned as given; null is replaced by the shared MINIMAL_BASIC
     * constant, or stays null if that cannot be loaded.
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
            return f.get(null);
        } catch (IllegalAccessException | ClassNotFoundException | NoSuchFieldException e) {
            ErrorsManager.getInstance().setLastErrorAsString(e);
            return null;
        }
    }
}
