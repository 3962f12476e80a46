package io.velradex.onpremise.agents.otel;

import io.opentelemetry.javaagent.bootstrap.AgentInitializer;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import lombok.experimental.UtilityClass;

/**
 * Creates, by name, the extension classes that implement the agent's OpenTelemetry interfaces;
 * they are loaded by the OpenTelemetry agent's extensions class loader (as OtelTestHandlerWrapper
 * loads OtelTestHandler), which this code is called from.
 */
@UtilityClass
public class OtelClassLoaderUtils {

    private static final Logger LOG = LogFactory.getLogger(OtelClassLoaderUtils.class);

    /**
     * Must name the extension class exactly; any mismatch means no provider and default-context
     * coverage.
     */
    public static final String CODE_COVERAGE_CONTEXT_PROVIDER_CLASS_FQN = "io.velradex.opentelemetry.CodeCoverageContextProvider";

    /**
     * @return null when the provider class is not available; coverage then goes to the default
     * context.
     */
    public static ICodeCoverageContextProvider getCodeCoverageContextProvider() {
        return newInstance(CODE_COVERAGE_CONTEXT_PROVIDER_CLASS_FQN, ICodeCoverageContextProvider.class);
    }

    private static <T> T newInstance(String className, Class<T> type) {
        try {
            // The class lives in the extensions loader, so looking it up through this class's own
            // loader would not find it.
            ClassLoader classLoader = AgentInitializer.getExtensionsClassLoader();
            // Initializing here runs the class's static initializers, whose failures are caught
            // below.
            Class<?> clazz = Class.forName(className, true, classLoader);
            // Needs an accessible no-argument constructor; otherwise newInstance throws and null
            // is returned.
            return type.cast(clazz.getDeclaredConstructor().newInstance());
        } catch (Throwable t) {
            LOG.warn("Could not create '{}': {}", className, t.toString());
            return null;
        }
    }
}
