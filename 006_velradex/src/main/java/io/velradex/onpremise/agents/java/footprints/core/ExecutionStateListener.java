/*
 * Defines the three callbacks fired as an execution opens, changes or closes, plus an adapter that
 * forwards each callback to a function given at construction. A null function turns its callback
 * into a no-op, so a caller supplies only the events it cares about.
 */
package io.velradex.onpremise.agents.java.footprints.core;

import io.velradex.onpremise.agents.infra.types.ExecutionData;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

public interface ExecutionStateListener {
    void onExecutionOpened(ExecutionData executionData);

    /**
     * Gets both the previous and the new execution data, so an implementation can compare them or
     * use either one.
     */
    void onExecutionChanged(ExecutionData oldExecutionData, ExecutionData newExecutionData);

    void onExecutionClosed(ExecutionData currentExecutionData);

    /**
     * Fields are package-private and set only in the constructor; any of them may be null.
     */
    class FunctionalExecutionStateListener implements ExecutionStateListener {

        Consumer<ExecutionData> onExecutionOpenedFunc;
        BiConsumer<ExecutionData, ExecutionData> onExecutionChangedFunc;

        Consumer<ExecutionData> onExecutionClosedFunc;

        public FunctionalExecutionStateListener(Consumer<ExecutionData> onExecutionOpenedFunc,
                                                BiConsumer<ExecutionData, ExecutionData> onExecutionChangedFunc,
                                                Consumer<ExecutionData> onExecutionClosedFunc) {
            this.onExecutionOpenedFunc = onExecutionOpenedFunc;
            this.onExecutionChangedFunc = onExecutionChangedFunc;
            this.onExecutionClosedFunc = onExecutionClosedFunc;
        }

        @Override
        public void onExecutionOpened(ExecutionData executionData) {
            if (onExecutionOpenedFunc != null) {
                onExecutionOpenedFunc.accept(executionData);
            }
        }

        @Override
        public void onExecutionChanged(ExecutionData oldExecutionData, ExecutionData newExecutionData) {
            // Both arguments are passed on unchanged and in the same order.
            if (onExecutionChangedFunc != null) {
                onExecutionChangedFunc.accept(oldExecutionData, newExecutionData);
            }
        }

        @Override
        public void onExecutionClosed(ExecutionData currentExecutionData) {
            if (onExecutionClosedFunc != null) {
                onExecutionClosedFunc.accept(currentExecutionData);
            }
        }
    }
}
