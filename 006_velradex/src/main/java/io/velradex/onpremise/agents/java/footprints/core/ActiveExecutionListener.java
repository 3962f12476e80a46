/*
 * Receives the outcome of looking up an active execution: either the execution that was found, or
 * a signal that none was found. The nested class builds a listener from a Consumer and a Runnable,
 * so callers can pass lambdas instead of writing a class.
 */
package io.velradex.onpremise.agents.java.footprints.core;

import io.velradex.onpremise.agents.infra.types.ExecutionData;

import java.util.function.Consumer;

public interface ActiveExecutionListener {

    void onExecutionFound(ExecutionData executionData);

    void onExecutionNotFound();

    class FunctionalActiveExecutionListener implements ActiveExecutionListener {
        private Consumer<ExecutionData> onExecutionFoundFunc;
        private Runnable onExecutionNotFoundFunc;

        /**
         * Either function may be null; the matching callback then does nothing.
         */
        public FunctionalActiveExecutionListener(Consumer<ExecutionData> onExecutionFoundFunc, Runnable onExecutionNotFoundFunc) {
            this.onExecutionFoundFunc = onExecutionFoundFunc;
            this.onExecutionNotFoundFunc = onExecutionNotFoundFunc;
        }

        @Override
        public void onExecutionFound(ExecutionData executionData) {
            if(onExecutionFoundFunc != null) {
                onExecutionFoundFunc.accept(executionData);
            }
        }

        @Override
        public void onExecutionNotFound() {
            if(onExecutionNotFoundFunc != null) {
                onExecutionNotFoundFunc.run();
            }
        }
    }
}
