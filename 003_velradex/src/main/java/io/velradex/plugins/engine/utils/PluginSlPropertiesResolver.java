/*
 * Builds one shared resolver when the class loads, from the SLProperties constant class and two
 * sources: environment variables, then system properties. The single public method runs that
 * resolver and then writes its results into the JVM system properties.
 */
package io.velradex.plugins.engine.utils;

import io.velradex.onpremise.agents.infra.configuration.properties.SlPropertiesResolver;
import io.velradex.onpremise.agents.infra.configuration.properties.sources.EnvPropertiesSource;
import io.velradex.onpremise.agents.infra.configuration.properties.sources.SlPropertiesSource;
import io.velradex.onpremise.agents.infra.configuration.properties.sources.SystemPropertiesSource;
import io.velradex.onpremise.agents.infra.constants.SLProperties;
import io.velradex.onpremise.agents.infra.utils.SlCollections;

import java.util.List;

import lombok.experimental.UtilityClass;

/**
 * Resolves properties for plugins from environment variables and system properties.
 */
@UtilityClass
public class PluginSlPropertiesResolver {

    /**
     * The class whose property definitions the resolver is given.
     */
    private static final List<Class<?>> SL_PROPERTIES_CLASSES = SlCollections.unmodifiableList(new Class[]{SLProperties.class});

    private static final List<SlPropertiesSource> SL_PROPERTIES_SOURCES = SlCollections.unmodifiableList(new SlPropertiesSource[]{
            new EnvPropertiesSource(),
            new SystemPropertiesSource()});

    /**
     * Declared after both lists, so static initialization order guarantees they are non-null when
     * passed here.
     */
    private static final SlPropertiesResolver SL_PROPERTIES_RESOLVER =
            new SlPropertiesResolver(SL_PROPERTIES_CLASSES, SL_PROPERTIES_SOURCES);

    public static void resolveAndUpdateSystemProperties() {
        SL_PROPERTIES_RESOLVER.resolve();
        // Called only after resolve, so the update step comes after resolution on every call.
        SL_PROPERTIES_RESOLVER.updateSystemProperties();
    }

}
