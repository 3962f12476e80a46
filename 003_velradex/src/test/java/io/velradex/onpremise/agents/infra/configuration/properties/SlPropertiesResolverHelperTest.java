/*
 * Checks the two static helpers the resolver relies on: collecting canonical names from the string
 * constants of a class, nested classes included, and folding a property name into a form without
 * case or separators.
 */
package io.velradex.onpremise.agents.infra.configuration.properties;

import io.velradex.onpremise.agents.infra.utils.SlCollections;

import java.util.Set;

import org.testng.Assert;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

public class SlPropertiesResolverHelperTest {

    @Test
    void resolveSlPropertyNamesTest() {
        // TestPropertiesClass holds constants at two levels, so the expected set of four names
        // shows that the private nested class is scanned too; the second argument is passed as
        // null.
        Set<String> actual = SlPropertiesResolverHelper.resolveSlPropertyNames(TestPropertiesClass.class, null);
        Set<String> expected = SlCollections.newTreeSet("sl.prop1", "sl.prop2", "sl.nested.prop1", "sl.nested.prop2");
        Assert.assertEquals(expected, actual);
    }


    private static class TestPropertiesClass {

        public static final String prop1 = "sl.prop1";
        public static final String prop2 = "sl.prop2";

        private static class TestNestedPropertiesClass {
            public static final String nestedProp1 = "sl.nested.prop1";
            public static final String nestedProp2 = "sl.nested.prop2";

        }
    }

    /**
     * Each row pairs an input with its unified form: dots and underscores vanish and case is
     * folded, so the dotted, snake, upper snake and camel spellings all meet at "slpropkey", and
     * null passes through as null.
     */
    @DataProvider(name = "unifyPropertyNameProvider")
    public static Object[][] unifyPropertyNameProvider() {
        return new Object[][]{
                {"sl.prop.key", "slpropkey"},
                {"sl_prop_key", "slpropkey"},
                {"SL_PROP_KEY", "slpropkey"},
                {"slPropKey", "slpropkey"},
                {null, null}
        };
    }

    @Test(dataProvider = "unifyPropertyNameProvider")
    void unifyPropertyNameTest(String key, String expected) {

        Assert.assertEquals(SlPropertiesResolverHelper.unifyPropertyName(key), expected);
    }


}
