/*
 * Hands out consecutive ints starting at 0: the first call returns 0, the next returns 1, and so
 * on.
 */
package io.velradex.onpremise.agents.android.instrumentation.bytecode;

public class MethodCounter {

    int value = 0;

    public int getAndInc() {
        return value++;
    }
}
