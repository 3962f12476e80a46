package io.velradex.onpremise.agents.integrations.infra;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Value;
import lombok.experimental.NonFinal;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps instrumented classes to the methods that should be instrumented, each method described by an
 * enum-shaped instrumentation case, its own key and the key of the weaving method that handles it.
 */
@Data
@EqualsAndHashCode(callSuper = false)
abstract public class InstrumentMapping<T extends Enum<T>> {

    /**
     * Entries are looked up by exact class name, method name and descriptor; there is no wildcard
     * or overload matching.
     */
    private static Logger LOG = LogFactory.getLogger(InstrumentMapping.class);

    private final String weavingInternalClassName;
    private final Map<String, List<MethodMapping<T>>> classesInstrumentationMapping;

    /**
     * @param weavingInternalClassName name of the weaving class that is hooked into the instrumented class methods
     */
    protected InstrumentMapping(String weavingInternalClassName) {
        this.weavingInternalClassName = weavingInternalClassName;
        // Calls the abstract initMapping from the constructor, so subclass fields are not yet
        // initialized when it runs.
        classesInstrumentationMapping = initMapping();
    }

    /**
     * Checks whether method described by 'className', 'methodName', and 'descriptor' is found in the
     * instrumentation mapping of that instance
     *
     * @param className  class of method to match
     * @param methodName name of method to match
     * @param descriptor descriptor of method to match
     * @return true if matched, otherwise false
     */
    public boolean match(String className, String methodName, String descriptor) {
        MethodMapping<T> mdef = getMethodMapping(className, methodName, descriptor);
        if (mdef != null) {
            LOG.debug("Matching for instrumentation class:'{}, method '{}', desc '{}'", className, methodName, descriptor);
            return true;
        }
        LOG.trace("Ignored not-matching method '{}', desc: '{}', className: '{}'", methodName, descriptor, className);
        return false;
    }

    /**
     * Finds the matching method mapping by className, methodName and descriptor
     *
     * @param className  class of method to match
     * @param methodName name of method to match
     * @param descriptor descriptor of method to match
     * @return the matching method mapping, or null if none matches
     */
    public MethodMapping<T> getMethodMapping(String className, String methodName, String descriptor) {

        // Returns the first mapping in list order, so with duplicate method keys the earlier entry
        // wins.
        if (classesInstrumentationMapping.containsKey(className)) {
            for (MethodMapping<T> methodMapping : classesInstrumentationMapping.get(className)) {
                if (methodMapping.match(methodName, descriptor)) {
                    return methodMapping;
                }
            }
        }
        return null;
    }

    /**
     * Same lookup, but also requires an equal instrumentation case; useful when one method maps to
     * several cases.
     */
    public MethodMapping<T> getMethodMapping(String className, String methodName, String descriptor, T instrumentationCase) {

        if (classesInstrumentationMapping.containsKey(className)) {
            for (MethodMapping<T> methodMapping : classesInstrumentationMapping.get(className)) {
                if (methodMapping.match(methodName, descriptor, instrumentationCase)) {
                    return methodMapping;
                }
            }
        }
        return null;
    }

    /**
     * @return set of class names appear in that mapping
     */
    public Set<String> getMatchingClasses() {
        // The live key set of the mapping, not a copy.
        return classesInstrumentationMapping.keySet();
    }

    protected abstract Map<String, List<MethodMapping<T>>> initMapping();

    @Value
    @NonFinal
    public static class MethodKey {

        /**
         * Descriptor equality is exact, e.g. "(I)V" does not match "(J)V".
         */
        private final String methodName;
        private final String methodDescriptor;

        boolean match(String otherMethodName, String otherMethodDescriptor) {
            return methodName.equals(otherMethodName) &&
              methodDescriptor.equals(otherMethodDescriptor);
        }

    }

    /**
     * A method of the instrumented (framework) class.
     */
    public static class InstrumentedMethodKey extends MethodKey {

        public InstrumentedMethodKey(String methodName, String methodDescriptor) {
            super(methodName, methodDescriptor);
        }
    }

    /**
     * A static method of the weaving class that the woven code calls.
     */
    @Getter
    public static class WeavingMethodKey extends MethodKey {

        /**
         * Local variable slots of the instrumented method that are loaded, in this order, as the
         * call's arguments; empty when the visitor decides what to load.
         */
        private final int[] loadedVariables;

        public WeavingMethodKey(String methodName, String methodDescriptor, int... loadedVariables) {
            super(methodName, methodDescriptor);
            this.loadedVariables = loadedVariables;
        }
    }

    @Value
    public static class MethodMapping<T extends Enum<T>> {

        private final T instrumentationCase;
        private final InstrumentedMethodKey instrumentedMethodKey;
        private final WeavingMethodKey weavingMethodKey;

        boolean match(String instrumentedMethodName, String instrumentedMethodDescriptor, T instrumentationCase) {
            // The case comparison calls equals on the stored case, so a null stored case throws; a
            // null argument just does not match.
            return instrumentedMethodKey.match(instrumentedMethodName, instrumentedMethodDescriptor) &&
              this.instrumentationCase.equals(instrumentationCase);
        }

        boolean match(String instrumentedMethodName, String instrumentedMethodDescriptor) {
            return instrumentedMethodKey.match(instrumentedMethodName, instrumentedMethodDescriptor);
        }

    }

}
