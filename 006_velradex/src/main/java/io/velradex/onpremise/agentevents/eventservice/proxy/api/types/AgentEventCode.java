/*
 * Numeric codes for every agent event kind. The ranges follow severity: 1xxx lifecycle, 2xxx
 * messages, 3xxx warnings, 4xxx errors and 5xxx log verbosity, and the Git codes are spread across
 * these ranges by level. Jackson writes each constant as its integer through getCode and reads it
 * back through getEnumFromValue, which matches by code, not by constant name.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonCreator;
import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonValue;
import io.velradex.onpremise.agents.infra.http.utils.EnumDeserializer;

public enum AgentEventCode {

    GENERIC_AGENT_EVENT(1000),
    AGENT_STARTED(1001),
    AGENT_SHUTDOWN(1002),
    AGENT_PING(1003),
    AGENT_CONFIG_CHANGED(1004),
    FIRST_COVERAGE_INSTRUMENTATION_PERFORMED(1005),
    ANONYMOUS_EXECUTION_FOUND(1006),
    ANONYMOUS_EXECUTION_NOT_FOUND(1007),
    AGENT_MUTED(1008),
    AGENT_UNMUTED(1009),
    FIRST_FOOTPRINTS_ADDED_TO_BUFFER(1010),
    EXECUTION_ID_CREATED(1012),
    EXECUTION_ID_DELETED(1013),
    CONTEXT_PROPAGATION_TELEMETRY(1019),

    GENERIC_MESSAGE(2000),
    GENERIC_MESSAGE_SUPERUSER(2999),

    GENERIC_WARNING(3000),
    AGENT_DID_NOT_SHUTDOWN(3001),
    AGENT_FOOTPRINTS_QUEUE_FULL_SUPERUSER(3004),
    SOME_EXECUTION_NOT_RESOLVED_BEFORE_SHUTDOWN(3008),
    PER_THREAD_COVERAGE_DISABLED(3010),
    GENERIC_WARNING_SUPERUSER(3999),

    GENERIC_ERROR(4000),
    DUPLICATE_MODULE(4001),
    DATA_PROCESSOR_NO_EXECUTIONS(4002),
    DATA_PROCESSOR_INVALID_FORMAT(4003),
    DATA_PROCESSOR_EMPTY_DATA(4004),
    BUILD_MAP_SUBMISSION_ERROR(4005),
    FOOTPRINTS_SUBMISSION_ERROR(4006),
    TEST_EVENTS_SUBMISSION_ERROR(4007),
    EXTERNAL_DATA_PROCESSOR_SUBMISSION_ERROR(4008),
    UNSUPPORTED_OS(4009),
    UNSUPPORTED_RUNTIME(4010),
    THIRD_PARTY_PACKAGE_DETECTED(4011),
    THIRD_PARTY_FILE_DETECTED(4012),
    FAILED_TO_CREATE_EXECUTION_ERROR(4016),
    INVALID_CONFIGURATION_AGENT_DISABLED(4020),
    FAILED_TO_SYNC_LOCAL_TIME(4050),
    GENERIC_ERROR_SUPERUSER(4999),

    GIT_INFO(2500),
    GIT_VERSION(2501),
    GIT_CONFIGURATION(2502),

    GIT_DEBUG(5500),
    GIT_WARNING(3500),
    GIT_ERROR(4500),

    /**
     * The two bounds of the 5001–5999 verbosity range.
     */
    LEAST_VERBOSE_LOG(5001),
    MOST_VERBOSE_LOG(5999)

    ;


    /**
     * The zero default is always overwritten by the constructor.
     */
    private int code = 0;

    private AgentEventCode(int code) {
        this.code = code;
    }

    /**
     * Makes JSON carry the bare number, e.g. AGENT_PING becomes 1003, which lines up with the
     * numeric subtype names in AgentEvent.
     */
    @JsonValue
    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        // Shows both the name and the number, e.g. "AGENT_PING(1003)".
        return String.format("%s(%d)", name(), code);
    }

    /**
     * Gives the shared EnumDeserializer its matching rule, which is equality of numeric codes.
     */
    static class Comparator implements EnumDeserializer.EnumComparator<AgentEventCode> {
        @Override
        public boolean isEqual(AgentEventCode enumValue, int code) {
            return enumValue.getCode() == code;
        }
    }

    /**
     * Takes the raw JSON value as a String, such as "1003", and hands the lookup to
     * EnumDeserializer with the code Comparator.
     */
    @JsonCreator
    public static AgentEventCode getEnumFromValue(String input) {
        return EnumDeserializer.getEnumFromValue(AgentEventCode.class, input, new Comparator());
    }
}
