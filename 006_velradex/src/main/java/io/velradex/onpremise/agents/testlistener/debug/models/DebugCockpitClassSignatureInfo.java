/*
 * Builds a flat copy of a DebugClassSignatureInfo with final fields, and asJsonString serializes
 * it to JSON. Each of the two stages keeps the superclass name and the interfaces. Each stage also
 * holds its methods and annotations as strings, produced by DebugSignatureToStringUtils with the
 * ";" separator. The copy is made once, in the constructor.
 */
package io.velradex.onpremise.agents.testlistener.debug.models;

import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.testlistener.debug.utils.DebugSignatureToStringUtils;
import lombok.Getter;

import java.util.Arrays;
import java.util.List;

/**
 * The flat form of a class signature sent as a diagnostic message: each method and annotation as
 * one "key=value;..." line, so the before and after lists can be compared line by line.
 */
@Getter
public class DebugCockpitClassSignatureInfo {

    private static final String FIELD_SEPARATOR = ";";

    private final String className;
    private final String classLoader;
    private final boolean redefined;
    private final Stage before;
    private final Stage after;

    public DebugCockpitClassSignatureInfo(DebugClassSignatureInfo classSignatureInfo) {
        this.className = classSignatureInfo.getClassName();
        this.classLoader = classSignatureInfo.getClassLoader();
        this.redefined = classSignatureInfo.isRedefined();
        this.before = new Stage(classSignatureInfo.getDataBefore());
        this.after = new Stage(classSignatureInfo.getDataAfter());
    }

    public String asJsonString() {
        return JsonObjectMapper.toJson(this);
    }

    @Getter
    public static class Stage {
        private final String superClassName;
        private final List<String> interfaces;
        private final List<String> methods;
        private final List<String> annotations;

        Stage(DebugSignatureInfo signatureInfo) {
            this.superClassName = signatureInfo.getSuperClassName();
            // A null interfaces array stays null instead of becoming an empty list. Arrays.asList
            // returns a fixed-size view backed by the same array, not a copy.
            this.interfaces = signatureInfo.getInterfaces() != null ? Arrays.asList(signatureInfo.getInterfaces()) : null;
            this.methods = DebugSignatureToStringUtils.asStringList(signatureInfo.getMethods(), FIELD_SEPARATOR);
            this.annotations = DebugSignatureToStringUtils.asStringList(signatureInfo.getAnnotations(), FIELD_SEPARATOR);
        }
    }
}
