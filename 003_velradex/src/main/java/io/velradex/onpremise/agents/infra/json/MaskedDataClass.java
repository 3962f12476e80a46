/*
 * Bean whose fields mix primitives, a char array and plain strings with the token, authKey and
 * machineName strings that JsonObjectMapper matches by name. The same names also appear nested in
 * an object, a list, a set and a map. Lombok @Data supplies the getters Jackson serializes
 * through, along with equals and hashCode.
 */
package io.velradex.onpremise.agents.infra.json;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Data;

@Data
class MaskedDataClass {
    int intValue=0;
    long longValue=0;
    char[] charArray = {'c','h','a','r','s'};
    String stringValue = "string value";
    String nullStringValue = "null string value";
    String token = "TOKEN_VALUE_THAT_SHOULD_BE_HIDDEN";
    String authKey = "AUTHKEY_VALUE_THAT_SHOULD_BE_HIDDEN";
    String machineName = "MACHINE_VALUE_THAT_SHOULD_BE_HIDDEN";
    String proxy = "PROXY_VALUE_THAT_SHOULD_NOT_BE_HIDDEN";
    MaskedDataSubclassClass maskedDataClass = new MaskedDataSubclassClass();
    List<MaskedDataSubclassClass> listOfMaskedObjects = Arrays.asList(new MaskedDataSubclassClass(), new MaskedDataSubclassClass());
    Set<MaskedDataSubclassClass> setOfMaskedObjects = new HashSet<>(Arrays.asList(new MaskedDataSubclassClass(), new MaskedDataSubclassClass()));
    Map<String, MaskedDataSubclassClass> mapOfObjects;
    NullTokenSubclassClass nullTokenSubclassClass = new NullTokenSubclassClass();

    public MaskedDataClass() {
        mapOfObjects = new HashMap<>();
        mapOfObjects.put("first", new MaskedDataSubclassClass());
        mapOfObjects.put("second", new MaskedDataSubclassClass());
        // The null entry makes the map serialize with a "null" key mapped to a JSON null.
        mapOfObjects.put("null", null);
    }
}
