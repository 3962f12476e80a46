/*
 * Nested bean with the same fields as MaskedDataClass, including token, authKey and machineName,
 * so the name-based serializer modifier meets those names inside objects, lists, sets and maps.
 */
package io.velradex.onpremise.agents.infra.json;

import lombok.Data;

@Data
class MaskedDataSubclassClass {
    int intValue=0;
    long longValue=0;
    char[] charArray = {'c','h','a','r','s'};
    String stringValue = "string value";
    String nullStringValue = "null string value";
    String token = "TOKEN_VALUE_THAT_SHOULD_BE_HIDDEN";
    String authKey = "AUTHKEY_VALUE_THAT_SHOULD_BE_HIDDEN";
    String machineName = "MACHINE_VALUE_THAT_SHOULD_BE_HIDDEN";
    String proxy = "PROXY_VALUE_THAT_SHOULD_BE_HIDDEN";

}
