/*
 * Exercises JsonObjectMapper's conversions between JSON text and Java values: parsing fixed JSON
 * into maps and lists through Jackson TypeReference tokens, round-tripping a polymorphic vehicle
 * list, trimming padded strings on read, and hiding sensitive fields of a nested test class. Two
 * class-level JSON constants feed the parsing tests. The round-trip and masking tests instead
 * build their input by serializing objects with toJson and reading the text back with toObject or
 * toList. The two masking tests share the JVM-wide system property sl.maskData: the second
 * switches it on and puts the saved value back at its end, while the first runs with whatever
 * value the process already has.
 */
package io.velradex.onpremise.agents.infra.json;

import io.velradex.dependencies.com.fasterxml.jackson.core.type.TypeReference;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.java.agent.test.infra.junit.JUnitTestBase;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import static java.util.Arrays.asList;
import static org.hamcrest.core.IsInstanceOf.instanceOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;

public class JsonObjectMappperTests extends JUnitTestBase{

    /**
     * A single JSON object that mixes strings, integers, a null and a string array. It is used
     * only to check that parsing into a Map<String,Object> yields a result.
     */
    private static final String MAP_OF_OBJECTS_JSON = "{\"environmentName\":\"Unit Tests\",\"labId\":\"4f74394e72404039b2a030fa8d524067\",\"testStage\":\"Unit Tests\",\"lastError\":null,\"osVersion\":\"10.0\",\"processId\":19336,\"agentVersion\":\"1.0.0-SNAPSHOT\",\"agentType\":\"Java\",\"machineName\":\"workstation-01\",\"agentId\":\"9669b1be-77fc-4339-bd12-6c1a2394e558\",\"jvmName\":\"Java HotSpot(TM) 64-Bit Server VM\",\"javaVersion\":\"1.8.0_171\",\"javaVendor\":\"Oracle Corporation\",\"os\":\"Windows 10\",\"arch\":\"amd64\",\"ipAddress\":[\"127.0.0.1\",\"0:0:0:0:0:0:0:1\",\"fe80:0:0:0:a873:59c2:c38e:5845%wlan0\",\"192.168.3.68\",\"fe80:0:0:0:1126:7999:9a32:8b6f%eth0\",\"192.168.56.1\",\"fe80:0:0:0:2960:948:c1ce:fef3%eth2\",\"fe80:0:0:0:4954:e7e0:6ef0:9464%eth5\",\"fe80:0:0:0:9d78:7769:bd5a:ae40%wlan1\",\"fe80:0:0:0:78ef:f213:5090:f510%wlan2\"]}}";
    /**
     * An array of event objects, each with a nested meta object whose counters field is either
     * null or an object holding two integers. Other fields appear only on some events: result and
     * duration are present only on testEnd entries, and executionId is absent from the first
     * element. The list parse therefore has to cope with elements of differing shapes.
     */
    private static final String LIST_OF_OBJECTS_JSON =  "[{\"timestamp\":1536047346691,\"meta\":{\"counters\":null},\"threadId\":1,\"type\":\"agentStarted\"},{\"timestamp\":1536047346990,\"meta\":{\"counters\":{\"testStart\":0,\"testEnd\":0}},\"threadId\":1,\"executionId\":\"33ed2af8-bd2a-460b-aab2-e12351922844\",\"framework\":\"TestNG\",\"type\":\"executionIdStarted\"},{\"timestamp\":1536047346991,\"meta\":{\"counters\":{\"testStart\":1,\"testEnd\":0}},\"threadId\":1,\"executionId\":\"33ed2af8-bd2a-460b-aab2-e12351922844\",\"testName\":\"component.tests.ClassesUnderTest.TestngForComponentTests.failedExceptionTest\",\"type\":\"testStart\"},{\"timestamp\":1536047346995,\"meta\":{\"counters\":{\"testStart\":1,\"testEnd\":1}},\"threadId\":1,\"executionId\":\"33ed2af8-bd2a-460b-aab2-e12351922844\",\"testName\":\"component.tests.ClassesUnderTest.TestngForComponentTests.failedExceptionTest\",\"result\":\"failed\",\"duration\":7,\"type\":\"testEnd\"},{\"timestamp\":1536047346995,\"meta\":{\"counters\":{\"testStart\":2,\"testEnd\":1}},\"threadId\":1,\"executionId\":\"33ed2af8-bd2a-460b-aab2-e12351922844\",\"testName\":\"component.tests.ClassesUnderTest.TestngForComponentTests.failedTest\",\"type\":\"testStart\"},{\"timestamp\":1536047346997,\"meta\":{\"counters\":{\"testStart\":2,\"testEnd\":2}},\"threadId\":1,\"executionId\":\"33ed2af8-bd2a-460b-aab2-e12351922844\",\"testName\":\"component.tests.ClassesUnderTest.TestngForComponentTests.failedTest\",\"result\":\"failed\",\"duration\":2,\"type\":\"testEnd\"},{\"timestamp\":1536047346997,\"meta\":{\"counters\":{\"testStart\":3,\"testEnd\":2}},\"threadId\":1,\"executionId\":\"33ed2af8-bd2a-460b-aab2-e12351922844\",\"testName\":\"component.tests.ClassesUnderTest.TestngForComponentTests.passedTest\",\"type\":\"testStart\"},{\"timestamp\":1536047346997,\"meta\":{\"counters\":{\"testStart\":3,\"testEnd\":3}},\"threadId\":1,\"executionId\":\"33ed2af8-bd2a-460b-aab2-e12351922844\",\"testName\":\"component.tests.ClassesUnderTest.TestngForComponentTests.passedTest\",\"result\":\"passed\",\"duration\":0,\"type\":\"testEnd\"},{\"timestamp\":1536047346997,\"meta\":{\"counters\":{\"testStart\":4,\"testEnd\":3}},\"threadId\":1,\"executionId\":\"33ed2af8-bd2a-460b-aab2-e12351922844\",\"testName\":\"component.tests.ClassesUnderTest.TestngForComponentTests.skippedTest\",\"type\":\"testStart\"},{\"timestamp\":1536047346997,\"meta\":{\"counters\":{\"testStart\":4,\"testEnd\":4}},\"threadId\":1,\"executionId\":\"33ed2af8-bd2a-460b-aab2-e12351922844\",\"testName\":\"component.tests.ClassesUnderTest.TestngForComponentTests.skippedTest\",\"result\":\"skipped\",\"duration\":-1,\"type\":\"testEnd\"},{\"timestamp\":1536047346999,\"meta\":{\"counters\":{\"testStart\":5,\"testEnd\":4}},\"threadId\":1,\"executionId\":\"33ed2af8-bd2a-460b-aab2-e12351922844\",\"testName\":\"component.tests.ClassesUnderTest.TestngForComponentTestsThrowClass.testOne\",\"type\":\"testStart\"},{\"timestamp\":1536047346999,\"meta\":{\"counters\":{\"testStart\":5,\"testEnd\":5}},\"threadId\":1,\"executionId\":\"33ed2af8-bd2a-460b-aab2-e12351922844\",\"testName\":\"component.tests.ClassesUnderTest.TestngForComponentTestsThrowClass.testOne\",\"result\":\"skipped\",\"duration\":-1,\"type\":\"testEnd\"},{\"timestamp\":1536047346999,\"meta\":{\"counters\":{\"testStart\":6,\"testEnd\":5}},\"threadId\":1,\"executionId\":\"33ed2af8-bd2a-460b-aab2-e12351922844\",\"testName\":\"component.tests.ClassesUnderTest.TestngForComponentTestsThrowClass.testTwo\",\"type\":\"testStart\"},{\"timestamp\":1536047346999,\"meta\":{\"counters\":{\"testStart\":6,\"testEnd\":6}},\"threadId\":1,\"executionId\":\"33ed2af8-bd2a-460b-aab2-e12351922844\",\"testName\":\"component.tests.ClassesUnderTest.TestngForComponentTestsThrowClass.testTwo\",\"result\":\"skipped\",\"duration\":-1,\"type\":\"testEnd\"},{\"timestamp\":1536047347357,\"meta\":{\"counters\":null},\"threadId\":7,\"executionId\":\"33ed2af8-bd2a-460b-aab2-e12351922844\",\"type\":\"executionIdEnded\"}]";

    @Test
    @SuppressWarnings("unchecked")
    public void toCollection_jsonWithMapOfObjects_convertsToMapOfObjects() {
        // toCollection's result must be cast to the map shape, which is why the unchecked warning
        // is suppressed. The anonymous subclass (the trailing {}) captures the generic argument
        // Map<String,Object> at runtime, which a plain class literal cannot do.
        Map<String,Object> values = (Map<String,Object>) JsonObjectMapper.toCollection(MAP_OF_OBJECTS_JSON, new TypeReference<Map<String,Object>>() {});
        // Asserts only that a result came back, not the number of keys or any of their values.
        assertNotNull(values);
    }

    @Test
    public void toList_jsonWithList_convertsToGenericType() {
        // toList returns the list directly, so unlike the toCollection tests it needs no cast and
        // no unchecked suppression.
        List<Object> values = JsonObjectMapper.toList(LIST_OF_OBJECTS_JSON, new TypeReference<List<Object>>() {});
        assertNotNull(values);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void toCollection_jsonWithList_convertsToListOfObjects() {
        // Uses the same fixture and TypeReference as the toList test, but goes through
        // toCollection, which needs the cast to List<Object>.
        List<Object> values = (List<Object>) JsonObjectMapper.toCollection(LIST_OF_OBJECTS_JSON, new TypeReference<List<Object>>() {});
        assertNotNull(values);
    }

    @Test
    public void toList_createJsonFromList_originalListRestored() {
        // Holds one element of each Vehicle subtype in a fixed order, so the restored list can be
        // checked position by position for the right concrete class.
        List<Vehicle> origList = asList(new Car("Mercedes-Benz", "S500", 5, 250.0), new Truck("Isuzu", "NQR", 7500.0));
        // The TypeReference below names only Vehicle. For the read-back to recover Car and Truck,
        // the JSON produced here must therefore record each element's subtype.
        String json = JsonObjectMapper.toJson(origList);

        List<Vehicle> restoredList = JsonObjectMapper.toList(json, new TypeReference<List<Vehicle>>() { });

        // Checks the size first, then the concrete class at each index: index 0 must come back as
        // Car and index 1 as Truck, confirming that both subtype and order survived.
        assertEquals("Restored list size is different", origList.size(), restoredList.size());
        assertThat(restoredList.get(0), instanceOf(Car.class));
        assertThat(restoredList.get(1), instanceOf(Truck.class));
    }

    @Test
    public void toObject_stringsWithExtraSpaces_spacesAreTrimmed() {
        // The make gets two leading and three trailing spaces, and the model one leading and two
        // trailing. This tests trimming on both sides with uneven padding.
        String NAME = "Mercedes-Benz";
        String MODEL = "S500";
        // The "type":"car" entry is what the test relies on for toObject, asked only for Vehicle,
        // to produce a concrete subtype. seatingCapacity and topSpeed fill that subtype's
        // remaining fields.
        String json = "{\"make\":\"  " + NAME + "   \",\"model\":\" " + MODEL + "  \"," +
                        "\"type\":\"car\",\"seatingCapacity\":5,\"topSpeed\":250.0}";

        Vehicle object = JsonObjectMapper.toObject(json, Vehicle.class);

        // Compares against the unpadded constants, so the padding must be removed on read, not
        // merely preserved.
        assertEquals(NAME, object.getMake());
        assertEquals(MODEL, object.getModel());
    }

    @Test
    public void shouldTruncatedTokenFieldsValues() throws Exception {
        // Serializes a freshly built MaskedDataClass with sl.maskData left as the process has it,
        // then parses the text back. Every assertion below therefore checks what the serialized
        // text held for each sensitive field.
        String restoredList = JsonObjectMapper.toJson(new MaskedDataClass());

        MaskedDataClass maskedDataClass = JsonObjectMapper.toObject(restoredList, MaskedDataClass.class);

        // Every non-null token, authKey and machineName field is expected to come back as this
        // same fixed text, however deeply it is nested.
        String expectedValue = "..._BE_HIDDEN";
        // Each block walks the same positions: the top-level field, a nested object, both list
        // elements, an element of the set, and both map entries by key. It ends with a nested
        // object whose fields must stay null, showing that a null value is written as null rather
        // than replaced.
        assertEquals(expectedValue, maskedDataClass.getToken());
        assertEquals(expectedValue, maskedDataClass.getMaskedDataClass().getToken());
        // List, set and map elements are read back as a common supertype, so each must be cast to
        // MaskedDataSubclassClass to reach the getters. A ClassCastException here would mean the
        // element's subtype was lost in the round trip.
        assertEquals(expectedValue, ((MaskedDataSubclassClass) maskedDataClass.getListOfMaskedObjects().get(0)).getToken());
        assertEquals(expectedValue, ((MaskedDataSubclassClass) maskedDataClass.getListOfMaskedObjects().get(1)).getToken());
        assertEquals(expectedValue, ((MaskedDataSubclassClass) maskedDataClass.getSetOfMaskedObjects().iterator().next()).getToken());
        assertEquals(expectedValue, ((MaskedDataSubclassClass) maskedDataClass.getSetOfMaskedObjects().iterator().next()).getToken());
        assertEquals(expectedValue, ((MaskedDataSubclassClass) maskedDataClass.getMapOfObjects().get("first")).getToken());
        assertEquals(expectedValue, ((MaskedDataSubclassClass) maskedDataClass.getMapOfObjects().get("second")).getToken());
        assertNull(maskedDataClass.getNullTokenSubclassClass().getToken());

        // authKey is expected to be hidden in exactly the same positions as token.
        assertEquals(expectedValue, maskedDataClass.getAuthKey());
        assertEquals(expectedValue, maskedDataClass.getMaskedDataClass().getAuthKey());
        assertEquals(expectedValue, ((MaskedDataSubclassClass) maskedDataClass.getListOfMaskedObjects().get(0)).getAuthKey());
        assertEquals(expectedValue, ((MaskedDataSubclassClass) maskedDataClass.getListOfMaskedObjects().get(1)).getAuthKey());
        assertEquals(expectedValue, ((MaskedDataSubclassClass) maskedDataClass.getSetOfMaskedObjects().iterator().next()).getAuthKey());
        assertEquals(expectedValue, ((MaskedDataSubclassClass) maskedDataClass.getSetOfMaskedObjects().iterator().next()).getAuthKey());
        assertEquals(expectedValue, ((MaskedDataSubclassClass) maskedDataClass.getMapOfObjects().get("first")).getAuthKey());
        assertEquals(expectedValue, ((MaskedDataSubclassClass) maskedDataClass.getMapOfObjects().get("second")).getAuthKey());
        assertNull(maskedDataClass.getNullTokenSubclassClass().getAuthKey());

        // machineName is expected to be hidden at every position as well, with the same null
        // exception at the end.
        assertEquals(expectedValue, maskedDataClass.getMachineName());
        assertEquals(expectedValue, maskedDataClass.getMaskedDataClass().getMachineName());
        assertEquals(expectedValue, ((MaskedDataSubclassClass) maskedDataClass.getListOfMaskedObjects().get(0)).getMachineName());
        assertEquals(expectedValue, ((MaskedDataSubclassClass) maskedDataClass.getListOfMaskedObjects().get(1)).getMachineName());
        assertEquals(expectedValue, ((MaskedDataSubclassClass) maskedDataClass.getSetOfMaskedObjects().iterator().next()).getMachineName());
        assertEquals(expectedValue, ((MaskedDataSubclassClass) maskedDataClass.getSetOfMaskedObjects().iterator().next()).getMachineName());
        assertEquals(expectedValue, ((MaskedDataSubclassClass) maskedDataClass.getMapOfObjects().get("first")).getMachineName());
        assertEquals(expectedValue, ((MaskedDataSubclassClass) maskedDataClass.getMapOfObjects().get("second")).getMachineName());
        assertNull(maskedDataClass.getNullTokenSubclassClass().getMachineName());
    }

    @Test
    public void shouldReturnFieldValuesWithAsterisk() throws Exception {
        // Saves the current setting before overriding it. Passing false as the fallback leaves a
        // non-null string to restore even when the property was never set; System.setProperty
        // throws on a null value.
        String initialMaskDataProperty = SystemPropertiesHelper.getStrProperty("sl.maskData", "false");
        // Turns masking on for the whole JVM, so the serialization below takes the masked path
        // rather than the default one checked in the previous test.
        System.setProperty("sl.maskData", "true");

        String restoredList = JsonObjectMapper.toJson(new MaskedDataClass());

        MaskedDataClass maskedDataClass = JsonObjectMapper.toObject(restoredList, MaskedDataClass.class);

        // With masking on, the expected text for each sensitive field differs from the
        // default-mode result. The fields of the null-valued nested object must still stay null.
        String expectedValue = "";
        // The walk over token, authKey and machineName repeats the previous test's positions and
        // casts, so each sensitive field is checked under both settings.
        assertEquals(expectedValue, maskedDataClass.getToken());
        assertEquals(expectedValue, maskedDataClass.getMaskedDataClass().getToken());
        assertEquals(expectedValue, ((MaskedDataSubclassClass) maskedDataClass.getListOfMaskedObjects().get(0)).getToken());
        assertEquals(expectedValue, ((MaskedDataSubclassClass) maskedDataClass.getListOfMaskedObjects().get(1)).getToken());
        assertEquals(expectedValue, ((MaskedDataSubclassClass) maskedDataClass.getSetOfMaskedObjects().iterator().next()).getToken());
        assertEquals(expectedValue, ((MaskedDataSubclassClass) maskedDataClass.getSetOfMaskedObjects().iterator().next()).getToken());
        assertEquals(expectedValue, ((MaskedDataSubclassClass) maskedDataClass.getMapOfObjects().get("first")).getToken());
        assertEquals(expectedValue, ((MaskedDataSubclassClass) maskedDataClass.getMapOfObjects().get("second")).getToken());
        assertNull(maskedDataClass.getNullTokenSubclassClass().getToken());

        assertEquals(expectedValue, maskedDataClass.getAuthKey());
        assertEquals(expectedValue, maskedDataClass.getMaskedDataClass().getAuthKey());
        assertEquals(expectedValue, ((MaskedDataSubclassClass) maskedDataClass.getListOfMaskedObjects().get(0)).getAuthKey());
        assertEquals(expectedValue, ((MaskedDataSubclassClass) maskedDataClass.getListOfMaskedObjects().get(1)).getAuthKey());
        assertEquals(expectedValue, ((MaskedDataSubclassClass) maskedDataClass.getSetOfMaskedObjects().iterator().next()).getAuthKey());
        assertEquals(expectedValue, ((MaskedDataSubclassClass) maskedDataClass.getSetOfMaskedObjects().iterator().next()).getAuthKey());
        assertEquals(expectedValue, ((MaskedDataSubclassClass) maskedDataClass.getMapOfObjects().get("first")).getAuthKey());
        assertEquals(expectedValue, ((MaskedDataSubclassClass) maskedDataClass.getMapOfObjects().get("second")).getAuthKey());
        assertNull(maskedDataClass.getNullTokenSubclassClass().getAuthKey());

        assertEquals(expectedValue, maskedDataClass.getMachineName());
        assertEquals(expectedValue, maskedDataClass.getMaskedDataClass().getMachineName());
        assertEquals(expectedValue, ((MaskedDataSubclassClass) maskedDataClass.getListOfMaskedObjects().get(0)).getMachineName());
        assertEquals(expectedValue, ((MaskedDataSubclassClass) maskedDataClass.getListOfMaskedObjects().get(1)).getMachineName());
        assertEquals(expectedValue, ((MaskedDataSubclassClass) maskedDataClass.getSetOfMaskedObjects().iterator().next()).getMachineName());
        assertEquals(expectedValue, ((MaskedDataSubclassClass) maskedDataClass.getSetOfMaskedObjects().iterator().next()).getMachineName());
        assertEquals(expectedValue, ((MaskedDataSubclassClass) maskedDataClass.getMapOfObjects().get("first")).getMachineName());
        assertEquals(expectedValue, ((MaskedDataSubclassClass) maskedDataClass.getMapOfObjects().get("second")).getMachineName());
        assertNull(maskedDataClass.getNullTokenSubclassClass().getMachineName());

        // Puts back the saved value so that later tests, including the default-mode masking test,
        // see the setting they started with. A property that was unset comes back as the string
        // false rather than being cleared.
        System.setProperty("sl.maskData", initialMaskDataProperty);
    }
}
