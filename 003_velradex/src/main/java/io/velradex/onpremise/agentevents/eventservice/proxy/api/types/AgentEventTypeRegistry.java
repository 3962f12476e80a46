/*
 * Keeps a static map from numeric event code to event type constant, filled from enum classes that
 * implement IAgentEventType. At class load it tries each listed class name, and loading such an
 * enum also runs its own registration. Lookups return null for unknown codes. The typed variants
 * cast the stored constant to the requested class. The map is a plain HashMap shared through
 * static methods, and a later registration under an existing code replaces the earlier constant.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class AgentEventTypeRegistry {

    // Event type enums that are registered when present on the classpath
    private static final String[] KNOWN_EVENT_TYPE_CLASSES = new String[]{
            "io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode",
            "io.velradex.onpremise.agents.events.cockpit.TestListenerEventTypes",
    };

    private static final Map<Integer, IAgentEventType> codeToAgentEventMap = new HashMap<>();

    static {
        // Classes missing from the classpath are skipped, so only the enums actually present get
        // registered.
        tryLoadKnownEventTypeClasses();
    }

    public static void registerAgentEventTypeClass(Class<? extends IAgentEventType> agentEventCode) {
        // Non-enum classes are ignored silently, since only enums provide a fixed set of constants
        // to register.
        if (agentEventCode.isEnum()) {
            for (IAgentEventType enumConstant : agentEventCode.getEnumConstants()) {
                codeToAgentEventMap.put(enumConstant.getCode(), enumConstant);
            }
        }
    }

    public static IAgentEventType resolveByCode(int code) {
        return codeToAgentEventMap.get(code);
    }

    public static <T> T resolveByCode(int code, Class<T> eventClass) {
        // An unknown code gives null, which passes the cast; a stored constant of another type
        // throws ClassCastException.
        return eventClass.cast(codeToAgentEventMap.get(code));
    }

    public static <T> T resolveByType(IAgentEventType type, Class<T> eventClass) {
        return resolveByCode(type.getCode(), eventClass);
    }

    private static void tryLoadKnownEventTypeClasses() {
        for (String knownEventClass : KNOWN_EVENT_TYPE_CLASSES) {
            tryLoadKnownEventTypeClass(knownEventClass)
                    .ifPresent(AgentEventTypeRegistry::registerAgentEventTypeClass);
        }
    }

    private static Optional<Class<IAgentEventType>> tryLoadKnownEventTypeClass(String knownEventTypeClass) {
        try {
            // Class.forName also initialises the class, so an enum's own static registration block
            // runs here.
            return Optional.ofNullable((Class<IAgentEventType>) Class.forName(knownEventTypeClass));
        } catch (Throwable t) {
            // Throwable is caught, so linkage errors as well as a missing class simply leave that
            // name unregistered.
            return Optional.empty();
        }
    }

}
