/*
 * Defines a callback for test id changes, plus a nested adapter that forwards each old and new id
 * pair to a supplied BiConsumer, so callers can register a lambda or method reference.
 */
package io.velradex.onpremise.agents.java.footprints.core;

import java.util.function.BiConsumer;

public interface TestIdListener {
    void testIdChanged(String oldTestIdStr, String newTestIdStr);

    class FunctionalTestIdListener implements TestIdListener {
        private BiConsumer<String, String> testIdChangedFunc;

        public FunctionalTestIdListener(BiConsumer<String, String> testIdChangedFunc) {
            this.testIdChangedFunc = testIdChangedFunc;
        }

        @Override
        public void testIdChanged(String oldTestIdStr, String newTestIdStr) {
            // A null function makes this listener do nothing.
            if (testIdChangedFunc != null) {
                testIdChangedFunc.accept(oldTestIdStr, newTestIdStr);
            }
        }
    }
}
