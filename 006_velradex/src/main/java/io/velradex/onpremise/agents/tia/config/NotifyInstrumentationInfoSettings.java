package io.velradex.onpremise.agents.tia.config;

import lombok.Data;

/**
 * Diagnostics of the instrumentation itself: the classes whose signature before and after
 * instrumentation is reported, and the classes/methods whose exceptions are reported (pattern
 * "classPattern:method1,method2;classPattern2"). All empty (off) by default.
 */
@Data
public class NotifyInstrumentationInfoSettings implements Cloneable {

    private String debugInstrumentationIncludeNamespace;
    private String debugInstrumentationExcludeNamespace;
    private String exceptionsNotifierIncludesNamespace;
    /**
     * Stack frames reported per exception; 0 means no limit.
     */
    private int exceptionStackTraceSizeLimit = 0;

    @Override
    public NotifyInstrumentationInfoSettings clone() throws CloneNotSupportedException {
        // A shallow copy is a full copy here, since every field is a String or an int.
        return (NotifyInstrumentationInfoSettings) super.clone();
    }
}
