/*
 * Wraps an object that must not be null and reaches its methods and fields by reflection through
 * ReflectionUtils, so subclasses can read values from objects they hold only as Object. The
 * two-argument method call logs a warning, notifies AgentLifeCycle and rethrows any failure as a
 * RuntimeException. The overloads taking a default value either catch that exception or use the
 * safe ReflectionUtils call, and return the default. Field reads go through ReflectionUtils' safe
 * getters, one of them silent, and buildErrorMsg builds the messages passed to these calls.
 */
package io.velradex.onpremise.agents.integrations.infra;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ReflectionUtils;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

/**
 * An abstract wrapper designated for operations like invoking fields/methods on the wrapped object.
 */
public abstract class AbstractObjectWrapper {

    private static final Logger LOG = LogFactory.getLogger(AbstractObjectWrapper.class);

    public static int UNDEFINED_LOCATION = -1;

    protected final Object wrappedObject;

    /**
     * The reference is stored before the null check, but a null argument still ends construction
     * with a NullPointerException, so no instance ever holds null.
     */
    protected AbstractObjectWrapper(Object wrappedObject) {
        this.wrappedObject = wrappedObject;
        if (wrappedObject == null) throw new NullPointerException("'null' wrapped object");
    }

    /**
     * A failure is logged, reported and rethrown with the original exception as cause; the cast to
     * T is unchecked, so a wrong T only surfaces as a ClassCastException at the caller.
     */
    protected <T> T invokeObjectMethod(String methodName, String errorMsg) {
        try {
            return (T) ReflectionUtils.invokeInstanceMethod(wrappedObject, methodName);
        } catch (Exception e) {
            LOG.warn(errorMsg);
            AgentLifeCycle.notifyException(getClass(), errorMsg, e);
            throw new RuntimeException(errorMsg, e);
        }
    }

    /**
     * Calls the throwing overload, so a failure has already been logged and reported to
     * AgentLifeCycle before this catch swaps it for defaultValue.
     */
    protected <T> T invokeObjectMethod(String methodName, T defaultValue, String errorMsg) {
        try {
            return invokeObjectMethod(methodName, errorMsg);
        } catch (Exception e) {
            LOG.warn("Assigned the default value '{}' due to exception", defaultValue);
            return defaultValue;
        }
    }

    /**
     * Like invokeObjectMethod; the method may be declared non-public by the wrapped class or one of
     * its superclasses.
     */
    protected <T> T invokeObjectDeclaredMethod(String methodName, String errorMsg) {
        return invokeObjectMethod(methodName, errorMsg);
    }

    /**
     * For a method the wrapped class may lack: its absence or failure is only logged, and
     * defaultValue is returned.
     */
    protected <T> T invokeObjectDeclaredMethod(String methodName, T defaultValue, String errorMsg) {
        return ReflectionUtils.invokeInstanceMethodSafe(wrappedObject, methodName, defaultValue, errorMsg);
    }

    protected <T> T getObjectField(String fieldName) {
        return ReflectionUtils.getFieldSafe(this.wrappedObject, fieldName);
    }

    protected <T> T getObjectFieldSilent(String fieldName) {
        return ReflectionUtils.getFieldSafeSilent(this.wrappedObject, fieldName);
    }

    /**
     * Uses the wrapped object's simple class name as scope: failure "getName" on a FooTest gives
     * "failed to resolve 'getName' from 'FooTest'".
     */
    protected String buildErrorMsg(String failure) {
        return buildErrorMsg(failure, (wrappedObject != null) ? wrappedObject.getClass().getSimpleName() : "wrapped object is 'null'");
    }

    protected String buildErrorMsg(String failure, String scope) {
        return String.format("failed to resolve '%s' from '%s'", failure, scope);
    }

}
