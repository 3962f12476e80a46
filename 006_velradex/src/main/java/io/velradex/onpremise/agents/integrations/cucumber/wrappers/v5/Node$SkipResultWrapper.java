package io.velradex.onpremise.agents.integrations.cucumber.wrappers.v5;

import io.velradex.onpremise.agents.integrations.infra.AbstractObjectWrapper;

/**
 * Reflective view of a JUnit platform Node$SkipResult (named after its binary name), as returned by
 * the shouldBeSkipped of Cucumber's pickle descriptors.
 */
public class Node$SkipResultWrapper extends AbstractObjectWrapper {

    /**
     * Used only in the error message of isSkipped.
     */
    private static final String SKIP_RESULT = "Node$SkipResult";
    private static final String IS_SKIPPED = "isSkipped";
    private static final String SKIP = "skip";
    static final String EXCLUDED_BY_TIA_REASON = "Excluded by VelraDex test impact analysis";

    public Node$SkipResultWrapper(Object wrappedObject) {
        super(wrappedObject);
    }

    public boolean isSkipped() {
        return invokeObjectMethod(IS_SKIPPED, buildErrorMsg(IS_SKIPPED, SKIP_RESULT));
    }

    /**
     * A new SkipResult, from the same class as the wrapped one, telling JUnit to skip the node
     * because TIA excluded it.
     */
    public Object createSkipResultExcludedByTia() throws ReflectiveOperationException {
        // The static skip(String) is called reflectively with a null target, so the result comes
        // from whichever SkipResult class the wrapped object has.
        return wrappedObject.getClass().getMethod(SKIP, String.class).invoke(null, EXCLUDED_BY_TIA_REASON);
    }
}
