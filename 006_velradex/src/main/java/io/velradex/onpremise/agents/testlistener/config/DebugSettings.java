/*
 * Holds debug options for instrumentation output, with Lombok @Data supplying accessors, equals,
 * hashCode and toString. clone gives a field-by-field copy, and the nested converter renders the
 * four fields as attribute text.
 */
package io.velradex.onpremise.agents.testlistener.config;

import io.velradex.onpremise.agents.infra.configuration.stringable.TypePropertyConverter;
import lombok.Data;

@Data
public class DebugSettings implements Cloneable {

    /**
     * A boxed Boolean that starts as false, so a value never set is false rather than null.
     */
    private Boolean showBytecodeAfterInstrumentation = false;

    private Boolean showBytecodeBeforeInstrumentation = false;

    private String includedClassesLoadingStackTrace;

    private String excludedClassMethods;

    @Override
    public DebugSettings clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly; because the fields are Boolean and String, the
        // copy shares only immutable objects with the original.
        return (DebugSettings) super.clone();
    }

    static class DebugSettingsPropValueConverter extends TypePropertyConverter<DebugSettings> {

        public DebugSettingsPropValueConverter(String name, DebugSettings value) {
            super(name, value);
        }

        @Override
        protected String convertAttrs() {
            StringBuilder builder = new StringBuilder();
            builder.append(toStringAttr("showBytecodeAfterInstrumentation", getValue().getShowBytecodeAfterInstrumentation()));
            builder.append(toStringAttr("showBytecodeBeforeInstrumentation", getValue().getShowBytecodeBeforeInstrumentation()));
            builder.append(toStringAttr("includedClassesLoadingStackTrace", getValue().getIncludedClassesLoadingStackTrace()));
            builder.append(toStringAttr("excludedClassMethods", getValue().getExcludedClassMethods()));
            return builder.toString();
        }
    }
}
