/*
 * Adapts a RabbitMQ basic publish, given as exchange, routing key and a properties object, to
 * IOutgoingRequest. Adding a header rebuilds the headers map. The existing entries are read from
 * the properties object's private headers field, copied into a new HashMap, and the new pair is
 * added. The new map is written back into the same field, replacing the field's value instead of
 * mutating the old map. Failures inside setHeader are logged and recorded with ErrorsManager
 * rather than thrown.
 */
package io.velradex.onpremise.agents.testlistener.coloring.outgoing;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.coloring.IOutgoingRequest;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class RabbitMQBasicPublishRequest implements IOutgoingRequest {
    private static Logger LOG = LogFactory.getLogger(RabbitMQBasicPublishRequest.class);

    /**
     * When null, setHeader does nothing and hasRequest returns false.
     */
    private Object basicProperties;
    private String exchange;
    private String routingKey;

    public RabbitMQBasicPublishRequest(String exchange, String routingKey, Object basicProperties) {
        this.exchange = exchange;
        this.routingKey = routingKey;
        this.basicProperties = basicProperties;
    }

    // basicProperties is a com.rabbitmq.client.BasicProperties held as Object and accessed by reflection.
    @Override
    public void setHeader(String header, String value) {
        try {
            if (basicProperties == null) {
                LOG.info("Cannot set header since basicProperties is null.");
                return;
            }

            Map<String, Object> newHeaders = new HashMap<>();
            Object existingHeaders = tryGetHeaders();
            if (existingHeaders != null) {
                // The raw cast assumes the field holds a Map; any other type throws
                // ClassCastException, which the catch below handles.
                copyExistingHeadersToNewHeaders(newHeaders, (Map) existingHeaders);
            }
            LOG.info("Adding header:" + header + ", value:" + value );
            // A key that already exists is overwritten; for example, an existing header "x" of 1
            // becomes the new String value.
            newHeaders.put(header, value);
            trySetHeaders(newHeaders);
            LOG.info("Headers are set!");
        }
        catch (Exception e) {
            LOG.error("Failed setting header. Error:", e);
            ErrorsManager.getInstance().setLastErrorAsString(e);
        }
    }

    /**
     * Every copied value keeps its original type; for example an Integer 5 stays an Integer.
     */
    private void copyExistingHeadersToNewHeaders(Map<String, Object> newHeaders, Map<String, Object> o) {
        for (Map.Entry<String, Object> currentHeader : o.entrySet()) {
            // Null values are copied as null.
            Object currentValue = currentHeader.getValue();
            newHeaders.put(currentHeader.getKey(), currentValue);
        }
    }

    private Object tryGetHeaders() {
        try {
            // getDeclaredField searches only the runtime class itself, not its superclasses, so
            // the field must be declared there; setAccessible is needed because it may be private.
            Field f = this.basicProperties.getClass().getDeclaredField("headers");
            f.setAccessible(true);
            Object headers = f.get(basicProperties);
            return headers;
        } catch (Exception e) {
            String message = "RabbitMQBasicPublishRequest.tryGetHttpMessage - Failed to get the 'headers' field.";
            // Wrapped unchecked so that setHeader's catch handles it.
            throw new RuntimeException(message, e);
        }

    }

    private void trySetHeaders(Object headers) {
        try {
            LOG.info("About to set headers on object with hashcode:" + this.basicProperties.hashCode());
            Field f = this.basicProperties.getClass().getDeclaredField("headers");
            f.setAccessible(true);
            // Replaces the whole field value, so entries that were not copied would be lost.
            f.set(this.basicProperties, headers);
            LOG.info("Done setting headers on object with hashcode:" + this.basicProperties.hashCode());
        } catch (Exception e) {
            String message = "RabbitMQBasicPublishRequest.trySetHttpMessage - Failed to Set the 'headers' field.";
            throw new RuntimeException(message, e);
        }
    }

    @Override
    public String getUrl() {
        StringBuilder sb = new StringBuilder();
        // For exchange "orders" and routing key "new" this gives Exchange:'orders',
        // RoutingKey:'new'; null parts print as null.
        sb.append("Exchange:'").append(exchange).append("'").append(", RoutingKey:'").append(routingKey).append("'");
        String url = sb.toString();
        return url;
    }

    @Override
    public String getName() {
        return "RabbitMQBasicPublishRequest";
    }

    @Override
    public boolean hasRequest() {
        return basicProperties != null;
    }

    @Override
    public boolean shouldIgnoreRequest() {
        return false;
    }
}
