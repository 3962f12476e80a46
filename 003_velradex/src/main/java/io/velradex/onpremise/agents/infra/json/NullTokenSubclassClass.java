package io.velradex.onpremise.agents.infra.json;

import lombok.Data;

/**
 * Has the maskable field names with null values, which must stay null when written.
 */
@Data
class NullTokenSubclassClass {
    /**
     * Package-private fields with Lombok accessors, so Jackson writes them as token, authKey and
     * machineName.
     */
    String token;
    String authKey;
    String machineName;
}
