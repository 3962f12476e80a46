/*
 * Drives SlPropertiesResolver with Mockito spies of the environment and system-property sources,
 * each with getPropertiesMap stubbed to a small map. Every test builds the resolver with the
 * environment source first and the system source second, which is why system properties win
 * conflicts. Only names declared in TestSlProperties are recognised. Each test calls resolve()
 * before reading, since lookups see nothing until then.
 */
package io.velradex.onpremise.agents.infra.configuration.properties;

import io.velradex.onpremise.agents.infra.configuration.properties.sources.EnvPropertiesSource;
import io.velradex.onpremise.agents.infra.configuration.properties.sources.SlPropertiesSource;
import io.velradex.onpremise.agents.infra.configuration.properties.sources.SystemPropertiesSource;
import io.velradex.onpremise.agents.infra.utils.SlCollections;

import java.util.HashMap;
import java.util.Map;

import org.mockito.Mockito;
import org.testng.Assert;
import org.testng.annotations.Test;

public class SlPropertiesResolverTest {

    @Test
    void valueFromSystemPropertyResolvingIfDefinedOnlyAsSystemPropertyTest() {
        // A mixed-case key still matches "sl.test.key" because unification ignores case and dots;
        // the expected SlProperty keeps the raw key "Sl.Test.Key" and the source name "sysProps".
        String sysPropsKey = "Sl.Test.Key";
        String valueFromSysProps = "value-from-system-properties";
        Map<String, String> sysProps = SlCollections.newHashMap(sysPropsKey, valueFromSysProps);
        SystemPropertiesSource systemPropertiesSource = prepareSystemPropertiesSource(sysProps);
        EnvPropertiesSource envPropertiesSourceMock = prepareEnvPropertiesSource(SlCollections.newHashMap());
        SlPropertiesResolver slPropertiesResolver = createSlPropertiesResolver(systemPropertiesSource, envPropertiesSourceMock);

        slPropertiesResolver.resolve();

        SlProperty expectedSlProperty = new SlProperty("sl.test.key", sysPropsKey, valueFromSysProps, "sysProps");
        Assert.assertEquals(expectedSlProperty, slPropertiesResolver.getSlProperty("sl.test.key"));
        Assert.assertEquals(valueFromSysProps, slPropertiesResolver.getProperty("sl.test.key"));

    }

    @Test
    void valueFromEnvironmentVariablesResolvingIfDefinedOnlyAsEnvironmentVariableTest() {
        SystemPropertiesSource systemPropertiesSource = prepareSystemPropertiesSource(SlCollections.newHashMap());
        // An underscored env name unifies to "sltestkey", the same form as the canonical
        // "sl.test.key".
        String envVarsKey = "sl_test_key";
        String valueFromEnvVars = "value-from-environment-variables";
        Map<String, String> envProps = SlCollections.newHashMap(envVarsKey, valueFromEnvVars);
        EnvPropertiesSource envPropertiesSourceMock = prepareEnvPropertiesSource(envProps);
        SlPropertiesResolver slPropertiesResolver = createSlPropertiesResolver(systemPropertiesSource, envPropertiesSourceMock);

        slPropertiesResolver.resolve();

        SlProperty expectedSlProperty = new SlProperty("sl.test.key", envVarsKey, valueFromEnvVars, "envVars");
        Assert.assertEquals(expectedSlProperty, slPropertiesResolver.getSlProperty("sl.test.key"));
        Assert.assertEquals(valueFromEnvVars, slPropertiesResolver.getProperty("sl.test.key"));
    }

    @Test
    void handlingValuesFromEnvironmentVariablesResolvedToTheSamePropertyNameTest() {
        SystemPropertiesSource systemPropertiesSource = prepareSystemPropertiesSource(SlCollections.newHashMap());
        // Once underscores are dropped both keys unify to "sltestkey", so they collide on one
        // canonical name and the resolver's merge keeps one of them.
        String envVarKey = "sl_test_key";
        String envVarKey2 = "sl_testkey";
        String envVarValue = "value1";
        String envVarValue2 = "value2";
        Map<String, String> envVars = new HashMap<>();
        envVars.put(envVarKey, envVarValue);
        envVars.put(envVarKey2, envVarValue2);
        EnvPropertiesSource envPropertiesSourceMock = prepareEnvPropertiesSource(envVars);
        SlPropertiesResolver slPropertiesResolver = createSlPropertiesResolver(systemPropertiesSource, envPropertiesSourceMock);

        slPropertiesResolver.resolve();

        SlProperty resolvedSlProperty = slPropertiesResolver.getSlProperty("sl.test.key");
        // environment variables are resolving inside a Map, and we cannot guaranty the order!
        Assert.assertEquals("sl.test.key", resolvedSlProperty.getCanonicalName());
        Assert.assertTrue(envVarValue.equals(resolvedSlProperty.getValue()) || envVarValue2.equals(resolvedSlProperty.getValue()));
    }

    @Test
    void systemPropertyHasHigherPriorityThanEnvironmentVariableTest() {
        // The same property is given in both sources; because the system source is listed last in
        // createSlPropertiesResolver, its entry overwrites the env one.
        String sysPropsKey = "Sl.Test.Key";
        String valueFromSysProps = "value-from-system-properties";
        Map<String, String> sysProps = SlCollections.newHashMap(sysPropsKey, valueFromSysProps);
        SystemPropertiesSource systemPropertiesSource = prepareSystemPropertiesSource(sysProps);
        String envVarsKey = "sl_test_key";
        String valueFromEnvVars = "value-from-environment-variables";
        Map<String, String> envProps = SlCollections.newHashMap(envVarsKey, valueFromEnvVars);
        EnvPropertiesSource envPropertiesSourceMock = prepareEnvPropertiesSource(envProps);
        SlPropertiesResolver slPropertiesResolver = createSlPropertiesResolver(systemPropertiesSource, envPropertiesSourceMock);

        slPropertiesResolver.resolve();

        SlProperty expectedSlProperty = new SlProperty("sl.test.key", sysPropsKey, valueFromSysProps, "sysProps");
        Assert.assertEquals(expectedSlProperty, slPropertiesResolver.getSlProperty("sl.test.key"));
        Assert.assertEquals(valueFromSysProps, slPropertiesResolver.getProperty("sl.test.key"));
    }


    @Test
    void returnsNullValueForUndefinedKeyTest() {
        // "sl.key" is not declared in TestSlProperties, so resolve filters it out even though the
        // source supplies it.
        SlPropertiesResolver slPropertiesResolver = createSlPropertiesResolver(
                prepareSystemPropertiesSource(SlCollections.newHashMap("sl.key", "value")),
                prepareEnvPropertiesSource(SlCollections.newHashMap()));

        slPropertiesResolver.resolve();

        Assert.assertNull(slPropertiesResolver.getProperty("sl.key"));
        Assert.assertNull(slPropertiesResolver.getSlProperty("sl.key"));
    }

    @Test
    void returnsNullValueForNullKeyTest() {
        SlPropertiesResolver slPropertiesResolver = createSlPropertiesResolver(
                prepareSystemPropertiesSource(SlCollections.newHashMap()),
                prepareEnvPropertiesSource(SlCollections.newHashMap()));

        slPropertiesResolver.resolve();

        // A HashMap lookup with a null key returns null rather than throwing, so both getters
        // simply return null.
        Assert.assertNull(slPropertiesResolver.getProperty(null));
        Assert.assertNull(slPropertiesResolver.getSlProperty(null));
    }

    @Test
    void updateSystemPropertiesTest() {
        SystemPropertiesSource systemPropertiesSource = prepareSystemPropertiesSource(SlCollections.newHashMap());
        // The env key is already in canonical form, so updateSystemProperties pushes it to the
        // system source under the same name.
        SlPropertiesResolver slPropertiesResolver = createSlPropertiesResolver(
                systemPropertiesSource,
                prepareEnvPropertiesSource(SlCollections.newHashMap("sl.test.key", "value")));
        slPropertiesResolver.resolve();

        slPropertiesResolver.updateSystemProperties();

        // Verification works on this spy because the constructor picked this same object as the
        // resolver's system-property source.
        Mockito.verify(systemPropertiesSource).setPropertyIfNotSet("sl.test.key", "value");
    }

    @Test
    void tokenFileFromSysPropsUseInsteadOfTokenEnvVarTest() {
        String systemPropertiesTokenFile = "systemPropertiesTokenFile";
        // "sl.tokenFile" from system properties together with "sl.token" from env triggers the
        // conflict rule, so "sl.token" is removed while "sl.tokenFile" stays.
        SystemPropertiesSource systemPropertiesSource = prepareSystemPropertiesSource(SlCollections.newHashMap(
                "sl.tokenFile",
                systemPropertiesTokenFile));

        String tokenEnvironmentVariable = "tokenEnvironmentVariable";
        EnvPropertiesSource envPropertiesSource = prepareEnvPropertiesSource(
                SlCollections.newHashMap("sl.token", tokenEnvironmentVariable));

        SlPropertiesResolver slPropertiesResolver = createSlPropertiesResolver(systemPropertiesSource, envPropertiesSource);
        slPropertiesResolver.resolve();

        Assert.assertNull(slPropertiesResolver.getProperty("sl.token"));
        Assert.assertEquals(systemPropertiesTokenFile, slPropertiesResolver.getProperty("sl.tokenFile"));

    }


    private static SlPropertiesResolver createSlPropertiesResolver(SystemPropertiesSource systemPropertiesSource, EnvPropertiesSource envPropertiesSource) {
        // The env source comes before the system source; swapping them would let environment
        // values overwrite system-property values in resolve().
        return new SlPropertiesResolver(
                SlCollections.newArrayList(TestSlProperties.class),
                SlCollections.newArrayList(envPropertiesSource, systemPropertiesSource)
        );
    }

    private SystemPropertiesSource prepareSystemPropertiesSource(Map<String, String> sysPropMap) {
        // A spy keeps the real getName, so resolved properties carry the source names the
        // expectations use, such as "sysProps"; only getPropertiesMap is stubbed.
        SystemPropertiesSource systemPropertiesSource = Mockito.spy(SystemPropertiesSource.class);
        Mockito.when(systemPropertiesSource.getPropertiesMap()).thenReturn(sysPropMap);
        return systemPropertiesSource;
    }

    private static EnvPropertiesSource prepareEnvPropertiesSource(Map<String, String> envProps) {
        EnvPropertiesSource envPropertiesSourceMock = Mockito.spy(EnvPropertiesSource.class);
        Mockito.when(envPropertiesSourceMock.getPropertiesMap()).thenReturn(envProps);
        return envPropertiesSourceMock;
    }

    /**
     * These are the only canonical names the resolver recognises in these tests; "sl.tokenFile"
     * has to be listed so the token-file conflict test can resolve it.
     */
    private static class TestSlProperties {
        public static final String TEST_KEY = "sl.test.key";
        public static final String SL_TOKEN = "sl.token";
        public static final String SL_TOKEN_FILE = "sl.tokenFile";
    }
}
