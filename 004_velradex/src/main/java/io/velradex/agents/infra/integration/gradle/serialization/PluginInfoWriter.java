/*
 * Builds one Jackson writer per dialect and uses it to turn a VelraDexPluginInfo into Gradle DSL
 * text. The factory picks a module of custom serializers for Groovy or Kotlin. prepareObjectWriter
 * then adds the mixin, that module and the non-null rule, and freezes them into an ObjectWriter.
 * asString reuses that writer for every call.
 */
package io.velradex.agents.infra.integration.gradle.serialization;

import io.velradex.agents.infra.integration.VelraDexPluginInfo;
import io.velradex.agents.infra.integration.gradle.serialization.groovy.StringToGroovyStringMapSerializer;
import io.velradex.agents.infra.integration.gradle.serialization.kotlin.BooleanKotlinSerializer;
import io.velradex.agents.infra.integration.gradle.serialization.kotlin.StringToKotlinStringMapSerializer;
import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonInclude;
import io.velradex.dependencies.com.fasterxml.jackson.databind.Module;
import io.velradex.dependencies.com.fasterxml.jackson.databind.ObjectMapper;
import io.velradex.dependencies.com.fasterxml.jackson.databind.ObjectWriter;
import io.velradex.dependencies.com.fasterxml.jackson.databind.module.SimpleModule;
import io.velradex.dependencies.com.fasterxml.jackson.dataformat.javaprop.JavaPropsMapper;

/**
 * Renders a VelraDexPluginInfo as Gradle DSL text, using the Java-properties mapper plus custom
 * raw serializers for each dialect.
 */
public class PluginInfoWriter {

    private final ObjectWriter objectWriter;

    private PluginInfoWriter(ObjectWriter objectWriter) {
        this.objectWriter = objectWriter;
    }

    public static PluginInfoWriter forGroovy() {
        return new PluginInfoWriter(prepareObjectWriter(getConfigForGroovy()));
    }

    public static PluginInfoWriter forKotlin() {
        return new PluginInfoWriter(prepareObjectWriter(getConfigForKotlin()));
    }


    public String asString(VelraDexPluginInfo pluginInfo) throws Exception {
        return objectWriter.writeValueAsString(pluginInfo);
    }

    private static ObjectWriter prepareObjectWriter(Module config) {
        // JavaPropsMapper writes properties-style output rather than JSON, and the custom
        // serializers place their raw DSL fragments into that output.
        ObjectMapper objectMapper = new JavaPropsMapper();
        // The mixin supplies the output names and the excluded fields without touching
        // VelraDexPluginInfo itself.
        objectMapper.addMixIn(VelraDexPluginInfo.class, VelraDexPluginInfoMixin.class);
        objectMapper.registerModule(config);
        // Null fields are dropped entirely, so unset plugin settings never reach the script as
        // null assignments.
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        return objectMapper.writer();
    }

    private static Module getConfigForGroovy() {
        SimpleModule simpleModule = new SimpleModule();
        // Groovy keeps the default boolean output; only strings, string maps and the two enums get
        // custom handling.
        simpleModule.addSerializer(new StringSerializer());
        simpleModule.addSerializer(new StringToGroovyStringMapSerializer());
        simpleModule.addSerializer(LogDestinationSerializer.forGroovy());
        simpleModule.addSerializer(ExecutionTypeSerializer.forGroovy());
        return simpleModule;
    }

    private static Module getConfigForKotlin() {
        SimpleModule simpleModule = new SimpleModule();
        simpleModule.addSerializer(new StringSerializer());
        simpleModule.addSerializer(new StringToKotlinStringMapSerializer());
        simpleModule.addSerializer(LogDestinationSerializer.forKotlin());
        simpleModule.addSerializer(ExecutionTypeSerializer.forKotlin());
        // Kotlin needs its own boolean writer. It is registered for both the primitive and the
        // boxed class, because they are distinct types, so fields declared either way are covered.
        simpleModule.addSerializer(boolean.class, new BooleanKotlinSerializer());
        simpleModule.addSerializer(Boolean.class, new BooleanKotlinSerializer());
        return simpleModule;
    }

}
