/*
 * Event whose payload is a collection of T, starting from an empty ArrayList unless a collection
 * is supplied.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

import java.util.ArrayList;
import java.util.Collection;

public class EntityCollectionDataEvent<T> extends AgentDataEvent<Collection<T>> {
    protected EntityCollectionDataEvent( IAgentEventType type) {
        // The default payload is a fresh mutable ArrayList, so additions through getData work
        // without a null check.
        super( type, new ArrayList<>() );
    }

    protected EntityCollectionDataEvent(IAgentEventType type, Collection<T> data ){
        super( type, data );
    }

    protected EntityCollectionDataEvent(IAgentEventType type, Collection<T> data, long currentTimeMs ){
        super( type, data, currentTimeMs );
    }
}
