/*
 * Base class for wrappers that reach into framework objects by calling their methods and reading
 * their fields by name. The constructor rejects a null target. The two-argument invokeObjectMethod
 * logs, reports and rethrows any failure, while the three-argument form turns a failure into a
 * default value. Results are returned through an unchecked generic cast, so a type mismatch
 * surfaces at the caller.
 */
package io.velradex.onpremise.agents.integrations.infra;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ReflectionUtils;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

public abstract class AbstractObjectWrapper {

    private static final Logger LOG = LogFactory.getLogger(AbstractObjectWrapper.class);
    
    public static int UNDEFINED_LOCATION = -1;
    
    protected final Object wrappedObject;

    protected AbstractObjectWrapper(Object wrappedObject) {
        this.wrappedObject = wrappedObject;
        // Construction fails with a NullPointerException for a null target, so the methods below
        // can assume wrappedObject is set.
        if (wrappedObject == null) {
            throw new NullPointerException("'null' wrapped object");
        }
    }
    
    protected <T> T invokeObjectMethod(String methodName, String errorMsg) {
        try {
            // Because of erasure, this cast is not checked here; a wrong type shows up as a
            // ClassCastException where the caller assigns the result.
            return (T) ReflectionUtils.invokeInstanceMethod(wrappedObject, methodName);
        } catch (Exception e) {
            LOG.warn(errorMsg);
            AgentLifeCycle.notifyException(getClass(), errorMsg, e);
            throw new RuntimeException(errorMsg, e);
        }
    }
    
    protected <T> T invokeObjectMethod(String methodName, T defaultValue, String errorMsg) {
        try {
            // The delegate has already logged and reported the failure; this form only swallows
            // the rethrown exception and returns defaultValue.
            return invokeObjectMethod(methodName, errorMsg);
        } catch (Exception e) {
            LOG.warn("Assigned the default value '{}' due to exception", defaultValue);
            return defaultValue;
        }
    }
    
    protected <T> T getObjectField(String fieldName) {
        return ReflectionUtils.getFieldSafe(wrappedObject, fieldName);
    }

    protected String buildErrorMsg(String failure) {
        // For example, with failure "name" and a wrapped object whose class simple name is Pickle,
        // this yields "failed to resolve 'name' from 'Pickle'".
        return buildErrorMsg(failure, wrappedObject != null ? wrappedObject.getClass().getSimpleName() : "wrapped object is 'null'");
    }

    protected String buildErrorMsg(String failure, String scope) {
        return String.format("failed to resolve '%s' from '%s'", failure, scope);
    }

}
