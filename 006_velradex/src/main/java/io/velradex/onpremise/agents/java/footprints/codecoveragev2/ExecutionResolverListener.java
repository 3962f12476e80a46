/*
 * Callback carrying an execution id once it is resolved; the nested adapter turns a Consumer of
 * the id into a listener and forwards each call to it.
 */
package io.velradex.onpremise.agents.java.footprints.codecoveragev2;

import java.util.function.Consumer;

public interface ExecutionResolverListener {

    void onExecutionResolved(String executionId);

    class FunctionalExecutionResolverListener implements ExecutionResolverListener {

        private Consumer<String> onExecutionResolvedFunc;

        public FunctionalExecutionResolverListener(Consumer<String> onExecutionResolvedFunc) {
            this.onExecutionResolvedFunc = onExecutionResolvedFunc;
        }

        @Override
        public void onExecutionResolved(String executionId) {
            // With a null function the call does nothing.
            if (onExecutionResolvedFunc != null) {
                onExecutionResolvedFunc.accept(executionId);
            }
        }
    }
}
