/*
 * Registers with OpenTelemetry SDK autoconfiguration through AutoService and customizes the tracer
 * from the agent's own configuration. customize first reads the TestListenerConfiguration from
 * AgentManager and stores its OtelConfiguration in a static field. The static exporter factories
 * read that field, so they depend on customize having set it. After that, customize wires the code
 * coverage context provider and registers a batch span processor plus a TopLevelSpanProcessor. It
 * also supplies the otel.propagators property and merges the service name and agent instance id
 * into the resource.
 */
package io.velradex.opentelemetry;

import io.opentelemetry.api.common.Attributes;
import io.opentelemetry.api.common.AttributesBuilder;
import io.opentelemetry.exporter.logging.LoggingSpanExporter;
import io.opentelemetry.exporter.otlp.http.trace.OtlpHttpSpanExporter;
import io.opentelemetry.exporter.otlp.trace.OtlpGrpcSpanExporter;
import io.opentelemetry.sdk.autoconfigure.spi.AutoConfigurationCustomizer;
import io.opentelemetry.sdk.autoconfigure.spi.AutoConfigurationCustomizerProvider;
import io.opentelemetry.sdk.resources.Resource;
import io.opentelemetry.sdk.trace.export.BatchSpanProcessor;
import io.opentelemetry.sdk.trace.export.SpanExporter;
import com.google.auto.service.AutoService;
import io.velradex.dependencies.org.jetbrains.annotations.NotNull;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.java.footprints.ICodeCoverageManager;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.CodeCoverageManagerV3;
import io.velradex.onpremise.agents.otel.ICodeCoverageContextProvider;
import io.velradex.onpremise.agents.otel.OtelClassLoaderUtils;
import io.velradex.onpremise.agents.otel.OtelConfiguration;
import io.velradex.onpremise.agents.otel.SlOpentelemetryExporterType;
import io.velradex.onpremise.agents.testlistener.config.TestListenerConfiguration;
import io.velradex.onpremise.agents.testlistener.core.AgentManager;
import io.velradex.opentelemetry.baggage.TopLevelSpanProcessor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@AutoService(AutoConfigurationCustomizerProvider.class)
public class SlOpenTelemetryCustomizerProvider implements AutoConfigurationCustomizerProvider {
    private static final Logger LOG = LogFactory.getLogger(SlOpenTelemetryCustomizerProvider.class);
    public static final String AUTHORIZATION_HEADER = "Authorization";
    public static final String X_OTLP_PROTOCOL_HEADER = "x-otlp-protocol";
    public static final String X_AGENT_INSTANCE_ID_HEADER = "x-agent-instance-id";
    /**
     * These names are joined in this order into the comma-separated otel.propagators value.
     */
    public static final List<String> SL_REQUIRED_PROPAGATORS_LIST = Arrays.asList("tracecontext", "baggage", "xray", "sl-cookie", "sl-code-coverage-context");
    public static final String SL_LOG_CONTEXT_PROPAGATOR = "sl-log";

    /**
     * Stays null until customize gets past the AgentManager lookup.
     */
    private static OtelConfiguration configuration;

    public static Attributes getResourceAttributes(TestListenerConfiguration testListenerConfiguration) {
        final AttributesBuilder attributesBuilder = Attributes.builder();

        String appName = testListenerConfiguration.getAppName();
        // The system property sl.otel.service.name overrides the application name as service.name
        // when it is set.
        String otelServiceName = System.getProperty("sl.otel.service.name", appName);

        attributesBuilder.put("service.name", otelServiceName);
        attributesBuilder.put("sl.agent.instance_id", AgentId.getAgentId());

        return attributesBuilder.build();
    }

    @Override
    public void customize(@NotNull AutoConfigurationCustomizer autoConfigurationCustomizer) {

        LOG.info("Start customization of opentelemetry agent");

        final AgentManager agentManager;
        // If the AgentManager cannot be obtained, customize returns without registering anything.
        // The SDK then autoconfigures with no changes from this class.
        try {
             agentManager = AgentManager.getInstance();
        } catch (Throwable t) {
            LOG.error("Skip customize opentelemetry agent because could not get AgentManager instance", t);
            return;
        }
        TestListenerConfiguration testListenerConfiguration = agentManager.getConfigurationData();
        configuration = testListenerConfiguration.getOtelConfiguration();

        initCodeCoverageContextProvider(agentManager);

        // The configured string picks the exporter. The switch below maps GRPC, HTTP, LOGGING and
        // NONE, and any other constant falls to an empty composite exporter.
        SlOpentelemetryExporterType exporterType = SlOpentelemetryExporterType.get(configuration.getExporterType());
        // The exporter is built once here, outside the lambda, so every tracer provider
        // customization shares this instance.
        SpanExporter spanExporter = getSpanExporter(exporterType);

        boolean withStartRequired = true;
        boolean withEndRequired = true;

        autoConfigurationCustomizer
                .addTracerProviderCustomizer(
                        (tracerProvider, config) -> {
                            // The batch processor, which exports spans, is added first. It is
                            // followed by a TopLevelSpanProcessor built with both its start and
                            // end flags set to true.
                            tracerProvider.addSpanProcessor(getSpanProcessor(spanExporter));
                            tracerProvider.addSpanProcessor(new TopLevelSpanProcessor(withStartRequired, withEndRequired));
                            return tracerProvider;
                        });

        // The user's otel.propagators value is only logged and reported here. The map below
        // supplies this class's list through addPropertiesSupplier, whose values autoconfiguration
        // treats as defaults beneath system properties.
        String otelPropagatorsSystemPropertyValue = System.getProperty("otel.propagators");
        if (StringUtils.isNotEmpty(otelPropagatorsSystemPropertyValue)) {
            LOG.info("System property otel.propagators: [{}]", otelPropagatorsSystemPropertyValue);
        }

        Map<String, String> map = new HashMap<>();
        String otelPropagators = concatenateOtelPropagators();
        map.put("otel.propagators", otelPropagators);

        autoConfigurationCustomizer.addPropertiesSupplier(() -> map);

        LOG.info("Added span processor for {} exporter type", exporterType);

        // The resource is built once. Resource.merge gives the argument's attributes priority, so
        // service.name and sl.agent.instance_id replace any existing values.
        Resource slResource = Resource.create(getResourceAttributes(testListenerConfiguration));

        autoConfigurationCustomizer.addResourceCustomizer((resource, configprops) -> {
            return resource.merge(slResource);
        });

        // When the system property is unset, the message shows the text null for it.
        AgentLifeCycle.notifyInfoMsg("Customized otel propagators: '" + otelPropagators + "'; " +
                "system property otel.propagators: '" + otelPropagatorsSystemPropertyValue + "'; " +
                "exporterType: '" + exporterType + "'"
        );
    }

    private String concatenateOtelPropagators() {
        // The list is copied into a LinkedList because the list from Arrays.asList is fixed-size
        // and add would throw UnsupportedOperationException.
        List<String> slRequiredPropagators = new LinkedList<>(SL_REQUIRED_PROPAGATORS_LIST);

        // A null flag counts as false. When the flag is true the result is
        // "tracecontext,baggage,xray,sl-cookie,sl-code-coverage-context,sl-log".
        if (Boolean.TRUE.equals(configuration.getLogContextPropagatorEnabled())) {
            slRequiredPropagators.add(SL_LOG_CONTEXT_PROPAGATOR);
        }

        String property =
          slRequiredPropagators
            .stream()
            .collect(Collectors.joining(","));

        LOG.info("Customized otel propagators: [{}]", property);

        return property;
    }

    @NotNull
    private SpanExporter getSpanExporter(SlOpentelemetryExporterType exporterType) {
        switch (exporterType) {
            case GRPC:
                return getOtlpGrpcSpanExporter();
            case HTTP:
                return getOtlpHttpSpanExporter();
            case LOGGING:
                return getLoggingSpanExporter();
            case NONE:
                return getNoopSnapExporter();
            default:
                // A composite built with no exporters discards every span.
                return SpanExporter.composite();
        }
    }

    /**
     * The endpoint is passed through unchanged. Each export carries a Bearer authorization header
     * built from authKey, the agent instance id and the protocol marker "grpc".
     */
    public static OtlpGrpcSpanExporter getOtlpGrpcSpanExporter() {
        return OtlpGrpcSpanExporter.builder()
                .setEndpoint(configuration.getEndpoint())
                .addHeader(AUTHORIZATION_HEADER, "Bearer " + configuration.getAuthKey())
                .addHeader(X_AGENT_INSTANCE_ID_HEADER, AgentId.getAgentId())
                .addHeader(X_OTLP_PROTOCOL_HEADER, "grpc")
                .build();
    }

    public static OtlpHttpSpanExporter getOtlpHttpSpanExporter() {
        String httpEndpoint;
        if (configuration.getEndpoint().contains("/v1/")) {
            httpEndpoint = configuration.getEndpoint();
        } else {
            httpEndpoint = configuration.getEndpoint() + "/v1/traces";
        }
        return OtlpHttpSpanExporter.builder()
                .setEndpoint(httpEndpoint)
                .addHeader(AUTHORIZATION_HEADER, "Bearer " + configuration.getAuthKey())
                .addHeader(X_AGENT_INSTANCE_ID_HEADER, AgentId.getAgentId())
                .addHeader(X_OTLP_PROTOCOL_HEADER, "http")
                .build();
    }

    public static LoggingSpanExporter getLoggingSpanExporter() {
        return LoggingSpanExporter.create();
    }

    public SpanExporter getNoopSnapExporter() {
        return NoopSpanExporter.getInstance();
    }

    /**
     * The builder's default settings are used, so spans are queued and handed to the exporter in
     * batches instead of one at a time.
     */
    public static BatchSpanProcessor getSpanProcessor(SpanExporter spanExporter) {
        return BatchSpanProcessor.builder(spanExporter).build();
    }

    public void initCodeCoverageContextProvider(AgentManager agentManager) {
        ICodeCoverageManager codeCoverageManager = agentManager.getCodeCoverageManager();
        ICodeCoverageContextProvider codeCoverageContextProvider = OtelClassLoaderUtils.getCodeCoverageContextProvider();

        // The provider is handed over only when the manager is a CodeCoverageManagerV3. For any
        // other manager the provider is fetched but left unused.
        if (codeCoverageManager instanceof CodeCoverageManagerV3) {
            ((CodeCoverageManagerV3) codeCoverageManager).initCodeCoverageContextProvider(codeCoverageContextProvider);
        }
    }
}
