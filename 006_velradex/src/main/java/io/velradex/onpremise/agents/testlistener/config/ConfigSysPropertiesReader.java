/*
 * Copies sl.* system properties into a TestListenerConfiguration by reflection, then fills in
 * values that depend on other values. read walks the sorted property names and strips the sl.
 * prefix from each one. It then hands the rest of the name to applyProperty, which follows getters
 * down the dotted path and calls the matching setter with a value produced by convert. After that
 * loop, read sets two TIA settings by hand and resolves the token and the build session id. It
 * configures OpenTelemetry last, so any server taken from the token is already in place.
 */
package io.velradex.onpremise.agents.testlistener.config;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.configuration.CIProps;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.token.TokenData;
import io.velradex.onpremise.agents.infra.token.TokenParser;
import io.velradex.onpremise.agents.infra.utils.ArgumentFileReader;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.otel.OtelConfigurationUtils;

import java.lang.reflect.Method;
import java.util.Set;
import java.util.TreeSet;

/**
 * Applies the sl.* system properties to the configuration. "sl.a.b" sets property b of property a
 * (e.g. sl.featuresData.enableLineCoverage), "sl.a" sets a; properties the configuration does not
 * have are skipped. The token (sl.token or sl.tokenFile) also gives the server and the customer
 * id, and sl.buildSessionIdFile is read when sl.buildSessionId is not given.
 */
public final class ConfigSysPropertiesReader {

    private static final Logger LOG = LogFactory.getLogger(ConfigSysPropertiesReader.class);

    /**
     * Stripped before the path reaches applyProperty, so "sl.featuresData.enableLineCoverage"
     * becomes the path "featuresData.enableLineCoverage".
     */
    private static final String SL_PREFIX = "sl.";
    /**
     * The loop in read also tries this name as the path "tia.testNgTestLevel". That only succeeds
     * if the configuration has a public getTia or isTia getter; otherwise it is logged at debug
     * and the explicit read below applies it.
     */
    static final String TIA_TEST_NG_TEST_LEVEL = "sl.tia.testNgTestLevel";
    static final String TIA_USE_MODULE_NAME = "sl.tia.useModuleName";

    private ConfigSysPropertiesReader() {
    }

    public static void read(TestListenerConfiguration configuration) {
        for (String name : slPropertyNames()) {
            String value = CIProps.getProperty(name);
            // A missing value skips the name. A false result from applyProperty is only logged at
            // debug, so an unknown sl.* name never stops the read.
            if (value != null && !applyProperty(configuration, name.substring(SL_PREFIX.length()), value)) {
                LOG.debug("System property '{}' is not a configuration property", name);
            }
        }

        // The TestNG level is passed on as it is, even when empty. useModuleName is applied only
        // when non-empty, and Boolean.parseBoolean turns anything other than "true" (in any case)
        // into false.
        String tiaTestNgTestLevel = CIProps.getProperty(TIA_TEST_NG_TEST_LEVEL);
        if (tiaTestNgTestLevel != null) {
            configuration.getTiaSettings().setTestNgTestLevelInput(tiaTestNgTestLevel);
        }
        String useModuleName = CIProps.getProperty(TIA_USE_MODULE_NAME);
        if (StringUtils.isNotEmpty(useModuleName)) {
            configuration.getTiaSettings().setUseModuleName(Boolean.parseBoolean(useModuleName));
        }

        // Must run before the OpenTelemetry step, because readToken may set the server from the
        // token, and the server decides which OpenTelemetry branch is taken.
        readToken(configuration);
        configuration.setBuildSessionId(ArgumentFileReader.resolve(configuration.getBuildSessionId(),
                CIProps.getProperty("sl.buildSessionIdFile")));

        // Without a server there is no default OpenTelemetry endpoint to derive.
        if (StringUtils.isNotEmpty(configuration.getServer())) {
            // With a server, initConfig also receives the server and the token. Without one, the
            // OpenTelemetry configuration is filled from the system properties alone.
            OtelConfigurationUtils.initConfig(System.getProperties(), configuration.getOtelConfiguration(),
                    configuration.getServer(), configuration.getToken());
        } else {
            OtelConfigurationUtils.fillByProperties(System.getProperties(), configuration.getOtelConfiguration());
        }
    }

    /**
     * A null or empty resolved token leaves the configuration untouched. The token is stored
     * before it is validated, so an invalid token is still kept and only logged. The server and
     * customer id from the token fill only blank values and never overwrite ones already set.
     */
    private static void readToken(TestListenerConfiguration configuration) {
        String token = ArgumentFileReader.resolveToken(configuration.getToken(), CIProps.getProperty("sl.tokenFile"));
        if (StringUtils.isNullOrEmpty(token)) {
            return;
        }
        configuration.setToken(token);

        TokenData tokenData = TokenParser.parseAndValidate(token);
        if (!tokenData.isValid()) {
            LOG.error("Invalid token: {}", tokenData.toStringErrors());
            return;
        }
        if (StringUtils.isNullOrEmpty(configuration.getServer())) {
            configuration.setServer(tokenData.getServer());
        }
        if (StringUtils.isNullOrEmpty(configuration.getCustomerId())) {
            configuration.setCustomerId(tokenData.getCustomerId());
        }
    }

    /**
     * The sl.* names, in order, also those given with the "ci." prefix when CI properties are on.
     */
    private static Set<String> slPropertyNames() {
        // The TreeSet applies names in alphabetical order and removes duplicates. For example,
        // with CI properties on, "ci.sl.x" and "sl.x" collapse into one "sl.x" entry, so it is
        // applied once.
        Set<String> names = new TreeSet<>();
        for (String name : System.getProperties().stringPropertyNames()) {
            // When CI properties are off, ci.-prefixed names are left as they are and then fail
            // the sl. check, so they are ignored.
            if (CIProps.useCIProperties() && CIProps.isCIProperty(name)) {
                name = name.substring(CIProps.CI_PREFIX.length());
            }
            if (name.startsWith(SL_PREFIX)) {
                names.add(name);
            }
        }
        return names;
    }

    /**
     * Follows the getters of all but the last part of the dotted path, then calls the setter of the
     * last part with the value converted to its parameter type.
     */
    static boolean applyProperty(Object target, String path, String value) {
        // The name is split on literal dots: "featuresData.enableLineCoverage" gives two parts. A
        // single-part path such as "enabled" skips the getter loop and sets the property on the
        // target itself.
        String[] parts = path.split("\\.");
        Object owner = target;
        try {
            // A missing getter, or a getter that returns null, ends the walk with owner null. The
            // result is then false rather than an exception.
            for (int i = 0; i < parts.length - 1 && owner != null; i++) {
                Method getter = findGetter(owner.getClass(), parts[i]);
                owner = getter != null ? getter.invoke(owner) : null;
            }
            if (owner == null) {
                return false;
            }
            // Only the first letter is raised, for example "enableLineCoverage" gives
            // "setEnableLineCoverage".
            String setterName = "set" + capitalize(parts[parts.length - 1]);
            // getMethods includes public inherited setters, and its order is unspecified. Among
            // overloads, the first one whose parameter type convert supports wins; a type it does
            // not support gives null, and that setter is skipped.
            for (Method method : owner.getClass().getMethods()) {
                if (method.getName().equals(setterName) && method.getParameterCount() == 1) {
                    Object converted = convert(value, method.getParameterTypes()[0]);
                    if (converted != null) {
                        method.invoke(owner, converted);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure during reflection or conversion is caught here and returns false, for
            // example "abc" for an int setter or an unknown enum constant.
            LOG.warn("Failed to apply configuration property '{}'='{}'. Error: {}", path, value, e.toString());
        }
        return false;
    }

    /**
     * Tries "get" before "is", and only public no-argument methods, because getMethod is used.
     * Returns null when neither exists.
     */
    private static Method findGetter(Class<?> type, String property) {
        for (String prefix : new String[]{"get", "is"}) {
            try {
                return type.getMethod(prefix + capitalize(property));
            } catch (NoSuchMethodException e) {
                // try the next prefix
            }
        }
        return null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(String value, Class<?> type) {
        // String values keep their surrounding whitespace; every other type is parsed from the
        // trimmed value.
        String trimmed = value.trim();
        if (type == String.class) {
            return value;
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(trimmed);
        } else if (type == int.class || type == Integer.class) {
            return Integer.valueOf(trimmed);
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(trimmed);
        } else if (type.isEnum()) {
            // The constant name must match exactly, including case: "V2" works for
            // CodeCoverageManagerVersion, but "v2" throws IllegalArgumentException, which
            // applyProperty catches.
            return Enum.valueOf((Class<Enum>) type, trimmed);
        }
        return null;
    }

    /**
     * Only the first character changes. An empty part, as produced from a path like "a..b", stays
     * empty.
     */
    private static String capitalize(String name) {
        return name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}
