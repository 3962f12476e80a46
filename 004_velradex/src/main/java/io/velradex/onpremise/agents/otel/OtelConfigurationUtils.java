/*
 * Converts OpenTelemetry settings between remote-configuration objects, JVM system properties and
 * a Properties bag, and derives a default ingest endpoint from a server URL.
 * otelConfigurationToProperties copies a remote configuration's non-null fields out, and
 * updateWithSystemProperties overwrites that configuration from system properties.
 * fillByProperties reads a Properties bag into a configuration, fromProperties wraps it for a
 * fresh OtelConfiguration, and initConfig adds fallbacks afterwards. Every method is static and
 * keeps no state.
 */
package io.velradex.onpremise.agents.otel;

import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static io.velradex.onpremise.agents.infra.utils.StringUtils.isNotEmpty;
import static io.velradex.onpremise.agents.otel.SlOpentelemetryProperties.SL_OTEL_AUTH_KEY;
import static io.velradex.onpremise.agents.otel.SlOpentelemetryProperties.SL_OTEL_ENABLED;
import static io.velradex.onpremise.agents.otel.SlOpentelemetryProperties.SL_OTEL_ENDPOINT;
import static io.velradex.onpremise.agents.otel.SlOpentelemetryProperties.SL_OTEL_EXPORTER_TYPE;
import static io.velradex.onpremise.agents.otel.SlOpentelemetryProperties.SL_OTEL_LOAD_EMBEDDED_AGENT;

public class OtelConfigurationUtils {
    private static final Pattern URL_PATTERN = Pattern.compile("(?<schema>\\w+)://(?<host>[^/:]+):?(?<port>\\d+)?(?<path>/+.*)?");

    public static Properties otelConfigurationToProperties(IOtelRemoteConfiguration otelRemoteConfiguration) {
        Properties properties = new Properties();
        // Each key is written only when its field is non-null, so unset settings are absent from
        // the result rather than stored as text.
        if(otelRemoteConfiguration.getEnabled()!=null) properties.setProperty(SL_OTEL_ENABLED, Boolean.toString(otelRemoteConfiguration.getEnabled()));
        if(otelRemoteConfiguration.getLoadEmbeddedAgent()!=null) properties.setProperty(SL_OTEL_LOAD_EMBEDDED_AGENT, Boolean.toString(otelRemoteConfiguration.getLoadEmbeddedAgent()));
        if(otelRemoteConfiguration.getEndpoint()!=null) properties.setProperty(SL_OTEL_ENDPOINT, otelRemoteConfiguration.getEndpoint());
        if(otelRemoteConfiguration.getAuthKey()!=null) properties.setProperty(SL_OTEL_AUTH_KEY, otelRemoteConfiguration.getAuthKey());
        if(otelRemoteConfiguration.getExporterType()!=null) properties.setProperty(SL_OTEL_EXPORTER_TYPE, otelRemoteConfiguration.getExporterType());
        return properties;

    }

    public static void updateWithSystemProperties(IOtelRemoteConfiguration otelRemoteConfiguration) {
        // Enabled and loadEmbeddedAgent are set on every call whether or not the system property
        // exists, so earlier values are replaced by whatever the helper returns for a missing key.
        otelRemoteConfiguration.setEnabled(SystemPropertiesHelper.getBoolProperty(SL_OTEL_ENABLED, false));
        otelRemoteConfiguration.setLoadEmbeddedAgent(SystemPropertiesHelper.getBoolObjectProperty(SL_OTEL_LOAD_EMBEDDED_AGENT));

        String endpointValue = SystemPropertiesHelper.getProperty(SL_OTEL_ENDPOINT);
        // Endpoint, exporter type and auth key change only when the system property exists;
        // otherwise the current value is kept.
        if (endpointValue != null) otelRemoteConfiguration.setEndpoint(endpointValue);

        String exportTypeValue = SystemPropertiesHelper.getProperty(SL_OTEL_EXPORTER_TYPE);
        if (exportTypeValue != null) otelRemoteConfiguration.setExporterType(exportTypeValue);

        String authKeyValue = SystemPropertiesHelper.getProperty(SL_OTEL_AUTH_KEY);
        if (authKeyValue != null) otelRemoteConfiguration.setAuthKey(authKeyValue);
    }

    public static void fillByProperties(Properties properties, IOtelConfiguration otelConfiguration) {
        // The "false" default means a missing key still sets enabled to false, while a key present
        // with an empty value leaves it unchanged.
        String otelEnabledPropValue = properties.getProperty(SL_OTEL_ENABLED, "false");
        if (isNotEmpty(otelEnabledPropValue))
            otelConfiguration.setEnabled(Boolean.parseBoolean(otelEnabledPropValue));

        // For this and the later keys, a missing or empty value skips the setter and keeps what
        // the configuration already held.
        String otelLoadEmbeddedAgentPropValue = properties.getProperty(SL_OTEL_LOAD_EMBEDDED_AGENT);
        if (isNotEmpty(otelLoadEmbeddedAgentPropValue))
            otelConfiguration.setLoadEmbeddedAgent(Boolean.parseBoolean(otelLoadEmbeddedAgentPropValue));

        String endpointValue = properties.getProperty(SL_OTEL_ENDPOINT);
        if (isNotEmpty(endpointValue)) otelConfiguration.setEndpoint(endpointValue);

        String exportTypeValue = properties.getProperty(SL_OTEL_EXPORTER_TYPE);
        if (isNotEmpty(exportTypeValue)) otelConfiguration.setExporterType(exportTypeValue);

        String authKeyValue = properties.getProperty(SL_OTEL_AUTH_KEY);
        if (isNotEmpty(authKeyValue)) otelConfiguration.setAuthKey(authKeyValue);
    }

    public static IOtelConfiguration fromProperties(Properties properties){
        OtelConfiguration otelConfiguration = new OtelConfiguration();
        fillByProperties(properties, otelConfiguration);
        return otelConfiguration;
    }

    /**
     * Explicit properties win; an endpoint or auth key still null afterwards falls back to the
     * server-derived endpoint and the given token.
     */
    public static void initConfig(Properties properties, OtelConfiguration configuration, String server, String token) {
        fillByProperties(properties, configuration);

        if (configuration.getEndpoint()==null) {
            configuration.setEndpoint(getEndpointFromServer(server));
        }
        if (configuration.getAuthKey()==null) {
            configuration.setAuthKey(token);
        }
    }

    /**
     * A null server makes Pattern.matcher throw NullPointerException.
     */
    public static String getEndpointFromServer(String server) {
        Matcher matcher = URL_PATTERN.matcher(server);

        if (matcher.matches()) {
            String schema = matcher.group("schema");
            String host = matcher.group("host");
            String port = matcher.group("port");

            String portStr;
            if (port == null) portStr = "";
            else portStr = ":" + port;

            String endpointUrl = String.format("%s://ingest.%s%s", schema, host, portStr);
            return endpointUrl;
        } else {
            // Input the pattern does not fully match, such as text without "://", is returned
            // unchanged.
            return server;
        }
    }
}
